package ad.messages;

public final class MethodRef extends com.google.protobuf.GeneratedMessageLite<
        MethodRef, MethodRef.Builder>
    implements com.google.protobuf.MessageLiteOrBuilder {
  private MethodRef() {
    name_ = "";
    params_ = com.google.protobuf.ByteString.EMPTY;
    className_ = "";
  }

  public static final int NAME_FIELD_NUMBER = 1;
  private String name_;
  public static final int PARAMS_FIELD_NUMBER = 2;
  private com.google.protobuf.ByteString params_;

  public static final int CLASS_NAME_FIELD_NUMBER = 3;
  private String className_;

  private static final MethodRef DEFAULT_INSTANCE;
  static {
    MethodRef defaultInstance = new MethodRef();
    DEFAULT_INSTANCE = defaultInstance;
  }

  static {
    com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
        MethodRef.class, DEFAULT_INSTANCE);
  }
  public static MethodRef.Builder newBuilderInstance() {
    return (MethodRef.Builder) DEFAULT_INSTANCE.createBuilder();
  }

  public static final class Builder extends
      com.google.protobuf.GeneratedMessageLite.Builder<
        MethodRef, MethodRef.Builder>
      implements com.google.protobuf.MessageLiteOrBuilder {
    private Builder() {
      super(DEFAULT_INSTANCE);
    }

    /**
     * <code>string name = 1;</code>
     * @param value Sets the name.
     */
    public MethodRef.Builder setName(
        String value) {
      copyOnWrite();
      instance.setName(value);
      return this;
    }

    /**
     * <code>bytes params = 2;</code>
     */
    public MethodRef.Builder setParams(com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.setParams(value);
      return this;
    }

    /**
     * <code>string class_name = 3;</code>
     * @param value Sets the className.
     */
    public MethodRef.Builder setClassName(
        String value) {
      copyOnWrite();
      instance.setClassName(value);
      return this;
    }
  }
  @Override
  @SuppressWarnings({"unchecked", "fallthrough"})
  protected final Object dynamicMethod(
      com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new MethodRef();
      }
      case NEW_BUILDER: {
        return new MethodRef.Builder();
      }
      case BUILD_MESSAGE_INFO: {
          Object[] objects = new Object[] {
            "name_",
            "params_",
            "className_",
          };
          String info =
              "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0000\u0000\u0001\u0208\u0002"
              + "\n\u0003\u0208";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        com.google.protobuf.Parser newParser = PARSER;
        if (newParser == null) {
          synchronized (MethodRef.class) {
            newParser = PARSER;
            if (newParser == null) {
              PARSER = newParser =
                  new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<MethodRef>(DEFAULT_INSTANCE);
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

  private void setName(
      String value) {
    value.getClass();
  
    name_ = value;
  }
  private void setParams(com.google.protobuf.ByteString value) {
    value.getClass();
    params_ = value;
  }
  private void setClassName(
      String value) {
    value.getClass();
  
    className_ = value;
  }

  private volatile static com.google.protobuf.Parser PARSER;
}
