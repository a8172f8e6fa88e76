/*
 * Contract for seeking in a stream. It maps byte positions to times and times to seek points, and
 * reports seekability, duration, bitrate and the data bounds.
 */
package unnamed;

/**
 * Maps between playback times and byte positions in a stream, for seeking.
 */
public interface SeekMap {

    /** Time in microseconds of the frame at the given byte position. */
    long getTimeUs(long position);

    boolean isSeekable();

    /** Where to start reading to seek to the given time. */
    SeekPoints getSeekPoints(long timeUs);

    long getDurationUs();

    int getBitrate();

    /** Byte position where the data ends, or -1 when unknown. */
    long getDataEndPosition();

    long getFirstFramePosition();
}
