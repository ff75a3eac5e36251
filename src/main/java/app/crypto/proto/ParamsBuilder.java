/*
 * Builder for ParamsMessage that starts from its default instance and offers chained setters for a
 * version number and parameter data. Each setter calls n() before passing its value on, then
 * returns this.
 */
package app.crypto.proto;

public final class ParamsBuilder extends com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite.Builder implements com.google.crypto.tink.shaded.protobuf.MessageLiteOrBuilder {
    ParamsBuilder() {
        super(ParamsMessage.DEFAULT_INSTANCE);
    }

    public ParamsBuilder setVersion(int value) {
        n();
        ((ParamsMessage) b).setVersion(value);
        return this;
    }

    public ParamsBuilder setParams(RawBytes value) {
        n();
        ((ParamsMessage) b).setParams(value);
        return this;
    }

    public ParamsBuilder mergeParams(com.google.crypto.tink.shaded.protobuf.ByteString value) {
        n();
        ((ParamsMessage) b).mergeParams(value);
        return this;
    }
}
