/*
 * Records when each event id was last sent and fans each event out to every registered listener.
 */
package unnamed;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stamps player events and passes them on to the analytics listeners.
 */
public final class EventCollector {
    /** Time each event id was last sent. */
    public final Map<Integer, Long> eventTimes = new HashMap<>();
    public final List<AnalyticsListener> listeners = new ArrayList<>();

    /** Now, in SystemClock.elapsedRealtime milliseconds: counts through sleep, unlike wall time. */
    public long eventTime() {
        return SystemClock.elapsedRealtime();
    }

    public void sendEvent(long time, int id, ListenerEvent event) {
        // The time is stored before any listener runs, so a listener that reads eventTimes sees
        // this event; a repeated id overwrites its old time.
        eventTimes.put(id, time);
        for (AnalyticsListener listener : listeners) {
            event.invoke(listener);
        }
    }
}
