/*
 * Wraps an event kind so that EventCollector can pass it to each listener's onEvent; a listener
 * that is not an AnalyticsListener makes the cast throw.
 */
package unnamed;

/**
 * An analytics event that tells each listener its kind.
 */
public final class IndexedAction implements ListenerEvent {
    public final int kind;

    public IndexedAction(int kind) {
        this.kind = kind;
    }

    @Override
    public void invoke(Object listener) {
        ((AnalyticsListener) listener).onEvent(kind);
    }
}
