/*
 * Stops the watch service when it runs, unless keep is set.
 */
package unnamed;

import qa.snapsos.app.WatchService;

/** After the task was removed: the watch stops unless the member chose to keep alerts. */
public final class FlagRunnable implements Runnable {
    public final int kind;
    public final WatchService service;
    public final boolean keep;

    public FlagRunnable(WatchService service, boolean keep, int kind) {
        this.kind = kind;
        this.service = service;
        this.keep = keep;
    }

    @Override
    public final void run() {
        if (!keep) {
            // stopSelf ends the service; with keep true, run does nothing and the service goes on
            // running.
            service.stopSelf();
        }
    }
}
