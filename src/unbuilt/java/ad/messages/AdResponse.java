package ad.messages;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

/**
 * Protobuf lite message. The field names below are looked up by name
 * through the message info built in {@link #dynamicMethod}.
 */
public final class AdResponse extends
        GeneratedMessageLite<AdResponse, AdResponse.Builder> implements
        MessageLiteOrBuilder {
  private AdResponse() {
  }

  private static volatile Parser<AdResponse> PARSER;

  private static final AdResponse DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new AdResponse();
    GeneratedMessageLite.registerDefaultInstance(AdResponse.class, DEFAULT_INSTANCE);
  }

  public static AdResponse getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private int bitField0_;
  public static final int TRACKING_TOKEN_FIELD_NUMBER = 1;
  private ByteString trackingToken_ =
      ByteString.EMPTY;
  /**
   * <code>bytes tracking_token = 1;</code>
   */
  public ByteString getTrackingToken() {
    return trackingToken_;
  }

  public static final int IMPRESSION_CONFIGURATION_FIELD_NUMBER = 2;
  private ByteString impressionConfiguration_ =
      ByteString.EMPTY;
  /**
   * <code>bytes impression_configuration = 2;</code>
   */
  public ByteString getImpressionConfiguration() {
    return impressionConfiguration_;
  }

  public static final int IMPRESSION_CONFIGURATION_VERSION_FIELD_NUMBER = 3;
  private int impressionConfigurationVersion_;
  /**
   * <code>int32 impression_configuration_version = 3;</code>
   */
  public int getImpressionConfigurationVersion() {
    return impressionConfigurationVersion_;
  }

  public static final int WEBVIEW_CONFIGURATION_FIELD_NUMBER = 4;
  private WebviewConfiguration webviewConfiguration_;
  /**
   * Field 4; the default instance when unset.
   */
  public WebviewConfiguration getWebviewConfiguration() {
    return webviewConfiguration_ == null ? WebviewConfiguration.getDefaultInstance() : webviewConfiguration_;
  }

  public static final int AD_DATA_REFRESH_TOKEN_FIELD_NUMBER = 5;
  private ByteString adDataRefreshToken_ =
      ByteString.EMPTY;
  /**
   * <code>bytes ad_data_refresh_token = 5;</code>
   */
  public ByteString getAdDataRefreshToken() {
    return adDataRefreshToken_;
  }

  public static final int ERROR_FIELD_NUMBER = 6;
  private AdError error_;
  /**
   * Field 6; the default instance when unset.
   */
  public AdError getError() {
    return error_ == null ? AdError.getDefaultInstance() : error_;
  }

  /**
   * Whether field 6 is set (has-bit 1 of bitField0_).
   */
  public boolean hasError() {
    return ((bitField0_ & 2) != 0);
  }

  public static final int AD_DATA_FIELD_NUMBER = 7;
  private ByteString adData_ =
      ByteString.EMPTY;
  /**
   * <code>bytes ad_data = 7;</code>
   */
  public ByteString getAdData() {
    return adData_;
  }

  public static final int AD_DATA_VERSION_FIELD_NUMBER = 8;
  private int adDataVersion_;
  /**
   * <code>int32 ad_data_version = 8;</code>
   */
  public int getAdDataVersion() {
    return adDataVersion_;
  }

  public static final int CAMPAIGN_METADATA_FIELD_NUMBER = 9;
  private CampaignMetadata campaignMetadata_;
  /**
   * Field 9; the default instance when unset.
   */
  public CampaignMetadata getCampaignMetadata() {
    return campaignMetadata_ == null ? CampaignMetadata.getDefaultInstance() : campaignMetadata_;
  }

  @Override
  protected final Object dynamicMethod(
      GeneratedMessageLite.MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new AdResponse();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
        Object[] objects = new Object[] {
            "bitField0_",
            "trackingToken_",
            "impressionConfiguration_",
            "impressionConfigurationVersion_",
            "webviewConfiguration_",
            "adDataRefreshToken_",
            "error_",
            "adData_",
            "adDataVersion_",
            "campaignMetadata_",
        };
        String info =
            "\0\t\0\u0001\u0001\t\t\0\0\0\u0001\n\u0002\n\u0003\u0004\u0004\u1009\0\u0005\n\u0006\u1009\u0001\u0007\n\b\u0004\t\u1009\u0002";
        return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        Parser<AdResponse> parser = PARSER;
        if (parser == null) {
          synchronized (AdResponse.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new GeneratedMessageLite.DefaultInstanceBasedParser<AdResponse>(
                      DEFAULT_INSTANCE);
              PARSER = parser;
            }
          }
        }
        return parser;
      }
      case GET_MEMOIZED_IS_INITIALIZED: {
        return (byte) 1;
      }
      case SET_MEMOIZED_IS_INITIALIZED: {
        return null;
      }
      default:
        throw new UnsupportedOperationException();
    }
  }

  public static final class Builder extends
      GeneratedMessageLite.Builder<
          AdResponse, Builder> implements
      MessageLiteOrBuilder {
    private Builder() {
      super(DEFAULT_INSTANCE);
    }
  }
}
