/*
 * Immutable track group whose only state is its track count.
 */
package unnamed;

/** A group of tracks; length is how many tracks it holds. */
public final class TrackGroupInfo {
    public final int length;

    public TrackGroupInfo(int length) {
        this.length = length;
    }
}
