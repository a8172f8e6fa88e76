/*
 * Holds one constant log tag for the player.
 */
package unnamed;

public final class PlatformUtil {
    /** Log tag of the player. */
    public static final String TAG = "AudioPlayer";
}
