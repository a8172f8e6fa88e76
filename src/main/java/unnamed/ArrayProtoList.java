/*
 * Holds a repeated field's elements in an array of which only the first size slots count.
 */
package unnamed;

import java.util.Arrays;

/**
 * A repeated field backed by an array; lists parsed or built as final are not modifiable.
 */
public final class ArrayProtoList implements ProtoList {
  public final Object[] array;
  public final int size;
  public final boolean modifiable;

  public ArrayProtoList(Object[] array, int size, boolean modifiable) {
    this.array = array;
    this.size = size;
    this.modifiable = modifiable;
  }

  /** A modifiable copy of the elements in an array of the given capacity. */
  public ArrayProtoList copyWithCapacity(int capacity) {
    // Arrays.copyOf pads the new slots with null, so with size 3 and capacity 8, slots 3 to 7 are
    // null and free for added elements.
    return new ArrayProtoList(Arrays.copyOf(array, capacity), size, true);
  }
}
