/*
 * Declares a suspending function of three arguments plus its continuation.
 */
package unnamed;

/** The suspending function a continuation belongs to; it is re-entered with the continuation on resume. */
public interface Owner {
    Object invoke(Object first, Object second, Object third, BaseContinuation continuation);
}
