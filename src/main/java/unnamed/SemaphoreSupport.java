/*
 * Holds the fixed segment size for a semaphore's waiting queue.
 */
package unnamed;

public final class SemaphoreSupport {
    /** Permit slots per segment of a semaphore's waiting queue. */
    public static final int segmentSize = 16;
}
