/*
 * Copies characters from a Reader to a Writer through one reusable buffer and returns the count.
 * readText builds on that copy to collect a whole Reader into a String. copyTo$default supplies a
 * buffer size when the mask asks for it.
 */
package app.io;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

import ob.n_2;

public abstract class ReadersKt {

    public static final long copyTo(Reader $this$copyTo, Writer out, int bufferSize)
            throws IOException
    {
        n_2.e($this$copyTo, "<this>");
        n_2.e(out, "out");
        long charsCopied = 0L;
        final char[] buffer = new char[bufferSize];

        // read returns -1 only at the end of the stream; every other count, including 0, is
        // written and added to the total.
        for(int chars = $this$copyTo.read(buffer); chars >= 0; chars = $this$copyTo.read(buffer))
        {
            out.write(buffer, 0, chars);
            charsCopied += (long)chars;
        }

        return charsCopied;
    }

    // Uses a buffer size of 8192 when bit 2 of the mask is set
    public static long copyTo$default(Reader reader, Writer writer, int bufferSize, int mask, Object marker) throws IOException
    {
        if ((mask & 2) != 0) {
            bufferSize = 8192;
        }

        return copyTo(reader, writer, bufferSize);
    }

    public static final String readText(Reader $this$readText) throws IOException
    {
        n_2.e($this$readText, "<this>");
        StringWriter buffer = new StringWriter();
        // Mask 2 makes copyTo$default replace the 0 passed here with 8192, so the text is copied
        // in chunks of up to 8192 characters.
        copyTo$default($this$readText, buffer, 0, 2, null);
        String text = buffer.toString();
        n_2.d(text, "buffer.toString()");
        return text;
    }

}
