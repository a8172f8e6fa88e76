/*
 * Tells whether the device runs Android 8.0 (API level 26) or later.
 */
package unnamed;

import android.os.Build;

public abstract class AndroidVersion {
    public static boolean isAtLeastO() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
