/*
 * Single-method lookup that returns a version string for a Context.
 */
package unnamed;

import android.content.Context;

/** Reads a library's version from the app's Context. */
public interface VersionProvider {
    String getVersion(Context context);
}
