/*
 * Immutable node of a backward-linked chain of queue segments, each with an id and a pointer
 * count.
 */
package unnamed;

/**
 * One segment of a semaphore's waiting queue, linked to the segment before it.
 */
public final class PermitSegment {
    public final long id;
    public final PermitSegment prev;
    /** How many pointers refer to this segment. */
    public final int pointers;

    public PermitSegment(long id, PermitSegment prev, int pointers) {
        this.id = id;
        this.prev = prev;
        this.pointers = pointers;
    }
}
