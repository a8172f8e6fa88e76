/*
 * Links suspended calls into a chain, each one pointing to the caller it resumes when it ends.
 */
package unnamed;

/** A suspended call's state; completion is the caller's continuation, resumed when this one ends. */
public abstract class BaseContinuation {
    public final BaseContinuation completion;

    public BaseContinuation(BaseContinuation completion) {
        this.completion = completion;
    }

    // Resumes the suspended call with the result it waited for.
    public abstract Object invokeSuspend(Object result);
}
