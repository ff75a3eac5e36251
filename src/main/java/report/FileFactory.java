/*
 * Creates a File for a name and the byte range given by offset and length.
 */
package report;

import java.io.File;

public interface FileFactory {

    File createFile(String name, long offset, long length);

}
