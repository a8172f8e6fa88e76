/*
 * Works like IndexedAction: passes its kind to the onEvent of each AnalyticsListener it is invoked
 * on.
 */
package unnamed;

/**
 * An analytics event that tells each listener its kind.
 */
public final class ListenerCall implements ListenerEvent {
    public final int kind;

    public ListenerCall(int kind) {
        this.kind = kind;
    }

    @Override
    public void invoke(Object listener) {
        ((AnalyticsListener) listener).onEvent(kind);
    }
}
