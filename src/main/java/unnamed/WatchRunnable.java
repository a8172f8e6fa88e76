/*
 * Runnable that calls stopSiren on its WatchService when run, so posting it with a delay bounds
 * how long the siren rings.
 */
package unnamed;

import qa.snapsos.app.WatchService;

/** The siren's backstop: stops it when it has rung for its full time. */
public final class WatchRunnable implements Runnable {
    public final int kind;
    public final WatchService service;

    public WatchRunnable(WatchService service, int kind) {
        this.kind = kind;
        this.service = service;
    }

    @Override
    public final void run() {
        service.stopSiren();
    }
}
