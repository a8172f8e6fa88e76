/*
 * Runnable that polls the watch's alerts and then its notes through WatchService, each in its own
 * try so a failure in one does not skip the other. It reposts itself on the service's handler only
 * while the static running flag holds.
 */
package unnamed;

import android.util.Log;

import qa.snapsos.app.WatchService;

/** The watch loop: polls alerts, then notes, and comes back every 30 s while the watch runs. */
public final class PollTask implements Runnable {
    public final int kind;
    public final WatchService service;

    public PollTask(int kind, WatchService service) {
        this.kind = kind;
        this.service = service;
    }

    @Override
    public final void run() {
        // A failed poll (no network, a bad answer) must not end the loop.
        try {
            WatchService.pollAlerts(service);
        } catch (Throwable t) {
            Log.w("SnapSOSWatch", "poll alerts: " + t);
        }
        try {
            WatchService.pollNotes(service);
        } catch (Throwable t) {
            Log.w("SnapSOSWatch", "poll notes: " + t);
        }
        // The flag is checked after polling, so clearing running still lets a pending round poll
        // once, but that round does not repost.
        if (WatchService.running) {
            service.handler.postDelayed(this, 30_000L);
        }
    }
}
