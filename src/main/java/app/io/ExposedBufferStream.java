/*
 * Exposes the live backing array of a ByteArrayOutputStream; its length is the capacity, so only
 * the first size() bytes hold written data.
 */
package app.io;

import java.io.ByteArrayOutputStream;

import ob.n_2;

final class ExposedBufferStream extends ByteArrayOutputStream {
    public ExposedBufferStream(int initialCapacity) {
        super(initialCapacity);
    }

    public final byte[] getBuffer() {
        byte[] buf = this.buf;
        n_2.d(buf, "buf");
        return buf;
    }
}
