/*
 * Delivers its stored kind to an AnalyticsListener; invoking it on any other object throws
 * ClassCastException.
 */
package unnamed;

/**
 * An analytics event that tells each listener its kind.
 */
public final class ListenerInvocation implements ListenerEvent {
    public final int kind;

    public ListenerInvocation(int kind) {
        this.kind = kind;
    }

    @Override
    public void invoke(Object listener) {
        ((AnalyticsListener) listener).onEvent(kind);
    }
}
