/*
 * Exposes a report file on disk as a ReportSource. openStream opens the file only when it exists
 * as a regular file. toReport reads it through readAndCompress, gzip-compresses the bytes in
 * memory and builds an m3_2 that carries them together with the session id. A missing or
 * unreadable file yields null from both.
 */
package crashreport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPOutputStream;

import y7.m3_2;

class GzipReportFile implements ReportSource {
    private final String sessionId;
    private final String fileName;
    private final File file;

    GzipReportFile(String sessionId, String fileName, File file) {
        this.sessionId = sessionId;
        this.fileName = fileName;
        this.file = file;
    }

    // Returns the gzip-compressed file contents, or null if the file can't be read.
    private byte[] readAndCompress() {
        // Reads in 8192-byte chunks; read returns -1 at end of stream, which ends the loop.
        byte[] buffer = new byte[8192];
        try (InputStream inputStream = openStream();
             ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
             GZIPOutputStream gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream)) {
            // try-with-resources accepts a null resource, so a missing file reaches this check
            // without error and returns null.
            if (inputStream == null) {
                return null;
            }
            while (true) {
                int read = inputStream.read(buffer);
                if (read > 0) {
                    gzipOutputStream.write(buffer, 0, read);
                } else {
                    // finish writes the remaining compressed data and the gzip trailer before the
                    // array is copied. The streams close only after the return value is taken, so
                    // without finish the bytes would be incomplete.
                    gzipOutputStream.finish();
                    return byteArrayOutputStream.toByteArray();
                }
            }
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public String getFileName() {
        return this.fileName;
    }

    @Override
    public InputStream openStream() {
        if (this.file.exists() && this.file.isFile()) {
            try {
                return new FileInputStream(this.file);
            } catch (FileNotFoundException e) {
            }
        }
        return null;
    }

    @Override
    public m3_2 toReport() {
        byte[] compressed = readAndCompress();
        // An empty file still compresses to a non-null gzip array, so only a read failure gives
        // null; the bytes go to b and the session id to c.
        return compressed != null ? m3_2.a().b(compressed).c(this.sessionId).a() : null;
    }
}
