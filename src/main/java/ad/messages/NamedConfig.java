package ad.messages;

public final class NamedConfig extends com.google.protobuf.GeneratedMessageLite<
        NamedConfig, NamedConfig.Builder>
    implements com.google.protobuf.MessageLiteOrBuilder {
  private NamedConfig() {
    name_ = "";
    config_ = com.google.protobuf.ByteString.EMPTY;
  }

  public static final int NAME_FIELD_NUMBER = 1;
  private String name_;

  public static final int CONFIG_FIELD_NUMBER = 2;
  private com.google.protobuf.ByteString config_;

  private static final NamedConfig DEFAULT_INSTANCE;
  static {
    NamedConfig defaultInstance = new NamedConfig();
    DEFAULT_INSTANCE = defaultInstance;
  }

  static {
    com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
        NamedConfig.class, DEFAULT_INSTANCE);
  }

  public com.google.protobuf.ByteString getConfig() {
    return config_;
  }

  public String getName() {
    return name_;
  }

  public static final class Builder extends
      com.google.protobuf.GeneratedMessageLite.Builder<
        NamedConfig, NamedConfig.Builder>
      implements com.google.protobuf.MessageLiteOrBuilder {
    private Builder() {
      super(DEFAULT_INSTANCE);
    }
  }
  @Override
  @SuppressWarnings({"unchecked", "fallthrough"})
  protected final Object dynamicMethod(
      com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new NamedConfig();
      }
      case NEW_BUILDER: {
        return new NamedConfig.Builder();
      }
      case BUILD_MESSAGE_INFO: {
          Object[] objects = new Object[] {
            "name_",
            "config_",
          };
          String info =
              "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u0208\u0002"
              + "\n";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        com.google.protobuf.Parser newParser = PARSER;
        if (newParser == null) {
          synchronized (NamedConfig.class) {
            newParser = PARSER;
            if (newParser == null) {
              PARSER = newParser =
                  new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<NamedConfig>(DEFAULT_INSTANCE);
            }
          }
        }
        return newParser;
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

  private volatile static com.google.protobuf.Parser PARSER;
}
