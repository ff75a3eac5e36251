/*
 * Takes a File's final name component (getName, without parent directories) and returns whatever
 * vb.h_2.g0 gives for it with '.' and an empty string.
 */
package app.io;

import java.io.File;

import app.io.g_2;

import ob.n_2;

abstract class FileNameKt extends g_2 {
    public static String nameWithoutExtension(File $this$nameWithoutExtension) {
        n_2.e($this$nameWithoutExtension, "<this>");
        String name = $this$nameWithoutExtension.getName();
        n_2.d(name, "name");
        return vb.h_2.g0(name, '.', "");
    }
}
