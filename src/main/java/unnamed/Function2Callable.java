/*
 * Declares a two-argument call whose arguments and result are untyped.
 */
package unnamed;

/**
 * A function of two arguments.
 */
public interface Function2Callable {
    Object invoke(Object first, Object second);
}
