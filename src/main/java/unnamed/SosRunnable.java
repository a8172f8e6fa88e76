/*
 * Runs on a push. It takes alert, title and body from the push data and asks the service to show
 * the alarm at once. Without an alert id nothing happens; a missing title falls back to a fixed
 * one and a missing body to empty text.
 */
package unnamed;

import qa.snapsos.app.WatchService;

/** Rings the SOS of a push at once, at full volume, without waiting for the poll. */
public final class SosRunnable implements Runnable {
    public final int kind;
    public final IndexedMap data;
    public final WatchService service;

    public SosRunnable(int kind, IndexedMap data, WatchService service) {
        this.kind = kind;
        this.data = data;
        this.service = service;
    }

    @Override
    public final void run() {
        // Each value is cast to String, so a non-string entry throws ClassCastException.
        String id = (String) data.get("alert");
        if (id == null) {
            return;
        }
        String title = (String) data.get("title");
        String body = (String) data.get("body");
        service.showAlarm(id, title == null ? "SnapSOS" : title, body == null ? "" : body, true, 1.0f);
    }
}
