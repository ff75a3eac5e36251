/*
 * Copies every byte from an InputStream to an OutputStream through one reusable buffer and returns
 * the total count. copyTo$default fills in the buffer size when a caller's mask asks for the
 * default.
 */
package app.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ob.n_2;

public abstract class ByteStreamsKt {
    public static final long copyTo(InputStream $this$copyTo, OutputStream out, int bufferSize) throws IOException {
        n_2.e($this$copyTo, "<this>");
        n_2.e(out, "out");
        long bytesCopied = 0L;
        final byte[] buffer = new byte[bufferSize];

        // read returns -1 only at end of stream, so the loop stops there; any other count,
        // including 0, is written and added to the total.
        for(int bytes = $this$copyTo.read(buffer); bytes >= 0; bytes = $this$copyTo.read(buffer)) {
            out.write(buffer, 0, bytes);
            bytesCopied += (long)bytes;
        }

        return bytesCopied;
    }

    // Uses a buffer size of 8192 when bit 2 of the mask is set
    public static long copyTo$default(InputStream input, OutputStream out, int bufferSize, int mask, Object marker) throws IOException {
        if ((mask & 2) != 0) {
            bufferSize = 8192;
        }

        return copyTo(input, out, bufferSize);
    }
}
