/*
 * Binds a Handler to a given looper and tags it with a kind number.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

/** A Handler bound to the given looper: what it is posted runs on that looper's thread. */
public final class LooperHandler extends Handler {
    public final int kind;

    public LooperHandler(Looper looper, int kind) {
        super(looper);
        this.kind = kind;
    }
}
