/*
 * Helper that always throws a bare IllegalStateException with no message.
 */
package unnamed;

/** Throws IllegalStateException for a call made in the wrong state. */
public final class StateErrors {
    public static void illegalState() {
        throw new IllegalStateException();
    }
}
