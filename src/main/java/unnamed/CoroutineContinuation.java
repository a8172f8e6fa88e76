/*
 * Holds the saved locals and resume state of one suspended call to owner; each resumption stores
 * the incoming result, sets the top bit of label and re-enters owner.invoke with this object as
 * its continuation.
 */
package unnamed;

public final class CoroutineContinuation extends BaseContinuation {

  public String text;
  public Source source;
  public Request request;
  public Sink sink;
  public AutoCloseable closeable;
  public Buffer buffer;
  public long count;
  public Object result;
  public int label;
  public final Owner owner;

  public CoroutineContinuation(Owner owner, BaseContinuation completion) {
    super(completion);
    this.owner = owner;
  }

  @Override
  public final Object invokeSuspend(Object result) {
    this.result = result;
    // Mark the call as a resumption before re-entering the owner.
    this.label |= 1 << 31;
    return owner.invoke(null, null, null, this);
  }
}
