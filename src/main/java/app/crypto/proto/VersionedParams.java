/*
 * Protobuf lite message holding an integer version as field 1 and a nested KeyParams as field 2.
 * The static block creates and registers one default instance. dynamicMethod answers the runtime's
 * requests for new instances, builders, the field layout and a parser built from that default
 * instance. Values go in through the package-private setters and come back out through the
 * getters, and parseFrom decodes serialized bytes into a new message.
 */
package app.crypto.proto;

public final class VersionedParams extends com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite implements com.google.crypto.tink.shaded.protobuf.MessageLiteOrBuilder {
    private VersionedParams() {
    }

    public static final int PARAMS_FIELD_NUMBER = 2;
    public static final int VERSION_FIELD_NUMBER = 1;
    static final VersionedParams DEFAULT_INSTANCE;
    private static volatile com.google.crypto.tink.shaded.protobuf.Parser PARSER;
    // Field names are looked up by the message info in dynamicMethod.
    private KeyParams params_;
    private int version_;

    /**
     * Rejects null up front, because getClass() throws NullPointerException on null, so params_ is
     * null only while it has never been set.
     */
    final void setParams(KeyParams keyParams) {
        keyParams.getClass();
        this.params_ = keyParams;
    }

    final void setVersion(int i) {
        this.version_ = i;
    }

    @Override // com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite
    protected final Object dynamicMethod(com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.MethodToInvoke methodToInvoke, Object arg0, Object arg1) {
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE:
                return new VersionedParams();
            case NEW_BUILDER:
                return new VersionedParamsBuilder();
            case BUILD_MESSAGE_INFO:
                return com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"version_", "params_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                // Double-checked locking: the volatile read skips the lock once PARSER is set, and
                // the second read inside the lock stops two threads from each creating a parser.
                com.google.crypto.tink.shaded.protobuf.Parser parser = PARSER;
                if (parser == null) {
                    synchronized (VersionedParams.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            // Always reports the message as initialized, so the matching setter below has nothing
            // to store.
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }

    static {
        // Runs once at class load, so DEFAULT_INSTANCE exists before newBuilder, parseFrom or the
        // parser use it.
        VersionedParams defaultInstance = new VersionedParams();
        DEFAULT_INSTANCE = defaultInstance;
        com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.registerDefaultInstance(VersionedParams.class, defaultInstance);
    }

    public static VersionedParamsBuilder newBuilder() {
        return (VersionedParamsBuilder) DEFAULT_INSTANCE.o();
    }

    public KeyParams getParams() {
        KeyParams keyParams = this.params_;
        // An unset field reads as the KeyParams default instance, never null.
        return keyParams == null ? KeyParams.getDefaultInstance() : keyParams;
    }

    public int getVersion() {
        return this.version_;
    }

    /**
     * Parsing goes through the shared default instance, and malformed bytes raise
     * InvalidProtocolBufferException.
     */
    public static VersionedParams parseFrom(com.google.crypto.tink.shaded.protobuf.ByteString data, com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite extensionRegistry) throws com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException {
        return (VersionedParams) com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
}
