/*
 * Checked I/O exception carrying only a message, with no cause.
 */
package to_do_o.core.io;

import java.io.IOException;

public final class FileNotFoundException extends IOException {
  public FileNotFoundException(String message) {
    super(message);
  }
}
