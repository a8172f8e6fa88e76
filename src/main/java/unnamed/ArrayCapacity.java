package unnamed;

public abstract class ArrayCapacity {

  /**
   * Grows the capacity by half plus one, or to the next power of two that holds the requested
   * minimum, saturating at Integer.MAX_VALUE.
   */
  public static int newCapacity(int oldCapacity, int minCapacity) {
    // A negative minimum means the needed count went past Integer.MAX_VALUE.
    if (minCapacity < 0) {
      Throws.fail("cannot store more than Integer.MAX_VALUE elements");
      return 0;
    } else if (minCapacity <= oldCapacity) {
      return oldCapacity;
    } else {
      int expanded = oldCapacity + (oldCapacity >> 1) + 1;
      if (expanded < minCapacity) {
        // For example, old 10 and min 100: 10+5+1=16 is too small, so highestOneBit(99)=64 doubles
        // to 128.
        int highestOneBit = Integer.highestOneBit(minCapacity - 1);
        expanded = highestOneBit + highestOneBit;
      }
      // Doubling 2^30 overflows to negative, which saturates here.
      return expanded < 0 ? Integer.MAX_VALUE : expanded;
    }
  }
}
