package ad.messages;

public final class ContentMessage extends com.google.protobuf.GeneratedMessageLite<ContentMessage, ContentMessage.Builder> implements com.google.protobuf.MessageLiteOrBuilder {
    public static final int CONTENT_FIELD_NUMBER = 2;
    public static final int VERSION_FIELD_NUMBER = 1;
    private static final ContentMessage DEFAULT_INSTANCE;
    private static volatile com.google.protobuf.Parser<ContentMessage> PARSER;
    private com.google.protobuf.ByteString content_;
    private int version_;

    static {
        DEFAULT_INSTANCE = new ContentMessage();
        com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(ContentMessage.class, DEFAULT_INSTANCE);
    }

    private ContentMessage() {
        content_ = com.google.protobuf.ByteString.EMPTY;
    }

    public static ContentMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    protected final Object dynamicMethod(com.google.protobuf.GeneratedMessageLite.MethodToInvoke methodToInvoke, Object arg0, Object arg1) {
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE: {

                return new ContentMessage();
            }
            case NEW_BUILDER: {

                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {

                Object[] objects = new Object[]{"version_", "content_"};
                return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u0004\u0002\n", objects);
            }

            case GET_DEFAULT_INSTANCE: {

                return DEFAULT_INSTANCE;
            }

            case GET_PARSER: {

                com.google.protobuf.Parser<ContentMessage> parser = PARSER;
                if (parser == null) {
                    synchronized (ContentMessage.class) {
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

    public int getVersion() {
        return version_;
    }

    public com.google.protobuf.ByteString getContent() {
        return content_;
    }

    public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<ContentMessage, Builder> implements com.google.protobuf.MessageLiteOrBuilder {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }
    }
}
