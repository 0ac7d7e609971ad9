package ad.messages;

public final class Size extends com.google.protobuf.GeneratedMessageLite<
        Size, Size.Builder>
    implements com.google.protobuf.MessageLiteOrBuilder {
  private Size() {
  }

  public static final int WIDTH_FIELD_NUMBER = 1;
  private int width_;
  public static final int HEIGHT_FIELD_NUMBER = 2;
  private int height_;

  private static final Size DEFAULT_INSTANCE;
  static {
    Size defaultInstance = new Size();
    DEFAULT_INSTANCE = defaultInstance;
  }

  static {
    com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
        Size.class, DEFAULT_INSTANCE);
  }
  public static Size.Builder newBuilderInstance() {
    return (Size.Builder) DEFAULT_INSTANCE.createBuilder();
  }

  public static final class Builder extends
      com.google.protobuf.GeneratedMessageLite.Builder<
        Size, Size.Builder>
      implements com.google.protobuf.MessageLiteOrBuilder {
    private Builder() {
      super(DEFAULT_INSTANCE);
    }

    /**
     * <code>int32 height = 2;</code>
     * @param value The height to set.
     */
    public Size.Builder setHeight(int value) {
      copyOnWrite();
      instance.setHeight(value);
      return this;
    }

    /**
     * <code>int32 width = 1;</code>
     * @param value The width to set.
     */
    public Size.Builder setWidth(int value) {
      copyOnWrite();
      instance.setWidth(value);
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
        return new Size();
      }
      case NEW_BUILDER: {
        return new Size.Builder();
      }
      case BUILD_MESSAGE_INFO: {
          Object[] objects = new Object[] {
            "width_",
            "height_",
          };
          String info =
              "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u0004\u0002"
              + "\u0004";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        com.google.protobuf.Parser newParser = PARSER;
        if (newParser == null) {
          synchronized (Size.class) {
            newParser = PARSER;
            if (newParser == null) {
              PARSER = newParser =
                  new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<Size>(DEFAULT_INSTANCE);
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

  private void setHeight(int value) {
    height_ = value;
  }
  private void setWidth(int value) {
    width_ = value;
  }

  private volatile static com.google.protobuf.Parser PARSER;
}
