/*
 * Closes a Closeable after a block has ended. A failure from close either propagates or is handed,
 * together with an earlier failure passed in as cause, to a_2.a.
 */
package app.io;

import java.io.Closeable;

import bb.a_2;

public abstract class CloseablesKt {

    /**
     * The cast to T is unchecked and erased, so t is thrown unchanged whatever its type. This lets
     * closeFinally rethrow checked exceptions without declaring them; the return type only lets
     * callers write throw.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    public static final void closeFinally(Closeable closeable, Throwable cause) {
        try {
            if (closeable != null) {
                // With no earlier failure, an exception from close escapes to the caller.
                if (cause == null) {
                    closeable.close();
                } else {
                    try {
                        closeable.close();
                    } catch (Throwable closeException) {
                        a_2.a(cause, closeException);
                    }
                }
            }
        } catch (Throwable rethrownThrowable) {
            throw rethrow(rethrownThrowable);
        }
    }
}
