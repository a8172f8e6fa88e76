/*
 * Static helpers that always throw: NoSuchElementException, IllegalStateException with a message,
 * or AssertionError with a message.
 */
package unnamed;

import java.util.NoSuchElementException;

/** Throws the named exception; callers keep a return after the call for the compiler's sake. */
public final class Throws {
    public static void noSuchElement() {
        throw new NoSuchElementException();
    }

    public static void illegalState(String message) {
        throw new IllegalStateException(message);
    }

    // For states that cannot happen unless an invariant broke.
    public static void fail(String message) {
        // AssertionError is an Error, so handlers that catch only Exception do not stop it.
        throw new AssertionError(message);
    }
}
