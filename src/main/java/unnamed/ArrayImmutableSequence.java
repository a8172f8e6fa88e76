/*
 * Exposes an array as a fixed-size list, read by index, whose size is the array's length.
 */
package unnamed;

/** An immutable sequence over an array that nobody else holds. */
public final class ArrayImmutableSequence extends ImmutableSequence {
    /**
     * The array is kept, not copied; ImmutableSequenceBuilder passes in a trimmed copy.
     */
    public final Object[] array;

    public ArrayImmutableSequence(Object[] array) {
        this.array = array;
    }

    @Override
    public Object get(int index) {
        return array[index];
    }

    @Override
    public int size() {
        return array.length;
    }
}
