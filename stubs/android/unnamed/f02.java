// Stand-in for Firebase's push message (the messaging library cannot be had here): the push's
// extras, and the data map PushService builds from them on first use.
package unnamed;

import android.os.Bundle;

public final class f02 {
    public final Bundle X;
    public IndexedMap Y;

    public f02(Bundle extras) {
        X = extras;
    }
}
