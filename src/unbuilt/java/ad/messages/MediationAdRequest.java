package ad.messages;

import java.util.Collections;
import java.util.Map;

public final class MediationAdRequest extends com.google.protobuf.GeneratedMessageLite<MediationAdRequest, MediationAdRequest.Builder> implements com.google.protobuf.MessageLiteOrBuilder {
    public static final int AD_FORMAT_FIELD_NUMBER = 5;
    public static final int CONFIGURATION_TOKEN_FIELD_NUMBER = 1;
    public static final int EXTRAS_FIELD_NUMBER = 7;
    public static final int IMPRESSION_OPPORTUNITY_ID_FIELD_NUMBER = 4;
    public static final int MEDIATION_AD_UNIT_ID_FIELD_NUMBER = 6;
    public static final int MEDIATION_INFO_FIELD_NUMBER = 8;
    public static final int PLACEMENT_ID_FIELD_NUMBER = 2;
    public static final int WEBVIEW_VERSION_FIELD_NUMBER = 9;
    private static final MediationAdRequest DEFAULT_INSTANCE;
    private static volatile com.google.protobuf.Parser<MediationAdRequest> PARSER;
    private int adFormat_;
    private int bitField0_;
    private com.google.protobuf.ByteString configurationToken_;
    private com.google.protobuf.MapFieldLite<String, String> extras_;
    private com.google.protobuf.ByteString impressionOpportunityId_;
    private String mediationAdUnitId_;
    private MediationInfo mediationInfo_;
    private String placementId_;
    private int webviewVersion_;

    static {
        DEFAULT_INSTANCE = new MediationAdRequest();
        com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(MediationAdRequest.class, DEFAULT_INSTANCE);
    }

    private MediationAdRequest() {
        extras_ = com.google.protobuf.MapFieldLite.emptyMapField();
        configurationToken_ = com.google.protobuf.ByteString.EMPTY;
        placementId_ = "";
        impressionOpportunityId_ = com.google.protobuf.ByteString.EMPTY;
        mediationAdUnitId_ = "";
    }

    private void setMediationInfo(MediationInfo value) {
        value.getClass();
        mediationInfo_ = value;
        bitField0_ |= 8;
    }

    private void setPlacementId(String value) {
        value.getClass();
        placementId_ = value;
    }

    private Map<String, String> mutableExtrasMap() {
        return getMutableExtras();
    }

    private com.google.protobuf.MapFieldLite<String, String> internalGetExtras() {
        return extras_;
    }

    private com.google.protobuf.MapFieldLite<String, String> getMutableExtras() {
        if (!extras_.isMutable()) {
            extras_ = extras_.mutableCopy();
        }
        return extras_;
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    private void setAdFormat(AdFormat value) {
        adFormat_ = value.getNumber();
        bitField0_ |= 2;
    }

    private void setConfigurationToken(com.google.protobuf.ByteString value) {
        value.getClass();
        configurationToken_ = value;
    }

    private void setImpressionOpportunityId(com.google.protobuf.ByteString value) {
        value.getClass();
        impressionOpportunityId_ = value;
    }

    private void setMediationAdUnitId(String value) {
        value.getClass();
        bitField0_ |= 4;
        mediationAdUnitId_ = value;
    }

    @Override
    protected final Object dynamicMethod(com.google.protobuf.GeneratedMessageLite.MethodToInvoke methodToInvoke, Object arg0, Object arg1) {
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE: {

                return new MediationAdRequest();
            }
            case NEW_BUILDER: {

                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {

                Object[] objects = new Object[]{"bitField0_", "configurationToken_", "placementId_", "impressionOpportunityId_", "adFormat_", "mediationAdUnitId_", "extras_", MapDefaultEntryHolder.defaultEntry, "mediationInfo_", "webviewVersion_"};
                return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0008\u0000\u0001\u0001\t\b\u0001\u0000\u0000\u0001\n\u0002\u0208\u0004\n\u0005\u100c\u0001\u0006\u1208\u0002\u00072\b\u1009\u0003\t\u1004\u0000", objects);
            }

            case GET_DEFAULT_INSTANCE: {

                return DEFAULT_INSTANCE;
            }

            case GET_PARSER: {

                com.google.protobuf.Parser<MediationAdRequest> parser = PARSER;
                if (parser == null) {
                    synchronized (MediationAdRequest.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser(DEFAULT_INSTANCE);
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
        }
        throw new UnsupportedOperationException();
    }

    public Map<String, String> getExtras() {
        return Collections.unmodifiableMap(internalGetExtras());
    }

    public String getMediationAdUnitId() {
        return mediationAdUnitId_;
    }

    public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<MediationAdRequest, Builder> implements com.google.protobuf.MessageLiteOrBuilder {
        public Map<String, String> getExtras() {
            return Collections.unmodifiableMap(instance.getExtras());
        }

        public String getMediationAdUnitId() {
            return instance.getMediationAdUnitId();
        }

        public Builder putAllExtras(Map<String, String> values) {
            copyOnWrite();
            instance.mutableExtrasMap().putAll(values);
            return this;
        }

        public Builder setAdFormat(AdFormat value) {
            copyOnWrite();
            instance.setAdFormat(value);
            return this;
        }

        public Builder setConfigurationToken(com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setConfigurationToken(value);
            return this;
        }

        public Builder setImpressionOpportunityId(com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setImpressionOpportunityId(value);
            return this;
        }

        public Builder setMediationAdUnitId(String value) {
            copyOnWrite();
            instance.setMediationAdUnitId(value);
            return this;
        }

        public Builder setMediationInfo(MediationInfo value) {
            copyOnWrite();
            instance.setMediationInfo(value);
            return this;
        }

        public Builder setPlacementId(String value) {
            copyOnWrite();
            instance.setPlacementId(value);
            return this;
        }

        private Builder() {
            super(DEFAULT_INSTANCE);
        }
    }

    private static abstract class MapDefaultEntryHolder {
        static final com.google.protobuf.MapEntryLite<String, String> defaultEntry;

        static {
            com.google.protobuf.WireFormat.FieldType wireType = com.google.protobuf.WireFormat.FieldType.STRING;
            defaultEntry = com.google.protobuf.MapEntryLite.newDefaultInstance(wireType, "", wireType, "");
        }
    }
}
