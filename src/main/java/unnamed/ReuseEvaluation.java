package unnamed;

/**
 * The decoder's verdict on whether it can be reused for a new format.
 */
public final class ReuseEvaluation {
}
