package unnamed;

/**
 * The format of a track an audio event is about.
 */
public final class TrackFormat {
}
