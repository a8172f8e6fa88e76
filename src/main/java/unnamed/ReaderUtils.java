/*
 * Reads a Reader to its end in 8192-char chunks and returns the whole text; it does not close the
 * reader.
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;

public abstract class ReaderUtils {
    public static String readText(Reader reader) throws IOException {
        StringBuilder text = new StringBuilder();
        char[] buffer = new char[8192];
        for (int n; (n = reader.read(buffer)) != -1; ) {
            text.append(buffer, 0, n);
        }
        return text.toString();
    }
}
