/*
 * Lets EventCollector hand one event to each listener in turn.
 */
package unnamed;

/** An event told to one listener at a time. */
public interface ListenerEvent {
    void invoke(Object listener);
}
