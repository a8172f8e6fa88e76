/*
 * Appends elements into an array that grows as needed, then copies exactly size elements into an
 * ArrayImmutableSequence.
 */
package unnamed;

import java.util.Arrays;

/** Collects elements into a growing array, then freezes them into a sequence. */
public final class ImmutableSequenceBuilder {
    public Object[] contents = new Object[4];
    public int size;

    public void add(Object element) {
        // The array grows only when it is full; ArrayCapacity picks a new length of at least size
        // + 1.
        if (size == contents.length) {
            contents = Arrays.copyOf(contents, ArrayCapacity.newCapacity(contents.length, size + 1));
        }
        contents[size++] = element;
    }

    public ArrayImmutableSequence build() {
        // The copy is trimmed to size, so later adds don't change a sequence that was already
        // built.
        return new ArrayImmutableSequence(Arrays.copyOf(contents, size));
    }
}
