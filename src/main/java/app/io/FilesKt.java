/*
 * Gathers File helpers in one class: byte reading and writing pass straight to f_2, and
 * nameWithoutExtension forwards to the FileNameKt version it inherits.
 */
package app.io;

import java.io.File;
import java.io.IOException;

import app.io.f_2;

public abstract class FilesKt extends FileNameKt {

    public static byte[] readBytes(File $this$readBytes) throws IOException {
        return f_2.a($this$readBytes);
    }

    public static void writeBytes(File $this$writeBytes, byte[] array) throws IOException {
        f_2.b($this$writeBytes, array);
    }

    public static String nameWithoutExtension(File $this$nameWithoutExtension) {
        return FileNameKt.nameWithoutExtension($this$nameWithoutExtension);
    }

}
