package app;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * Package-private. Implementations may throw only these checked exceptions.
 */
interface ThrowingTask {
  /** Same signature as Runnable.run() but allowed to throw exception */
  void run() throws IOException, GeneralSecurityException;
}
