/*
 * Array search and clamping helpers for long values.
 */
package unnamed;

import java.util.Arrays;

public final class Util {

    /**
     * Index of the largest element below value (or equal to it when inclusive), the first of
     * equal elements. Never negative: a value below the first element gives 0, so the result can
     * index the array directly.
     */
    public static int binarySearchFloor(long[] array, long value, boolean inclusive) {
        // The array must be sorted ascending. When the value is missing, {10, 20, 30} and 25 give
        // -3 from binarySearch, then -(-3 + 2) = 1, pointing at 20. A value of 5 gives -1, which
        // is clamped to 0.
        int index = Arrays.binarySearch(array, value);
        if (index < 0) {
            // Not found: -(insertion point) - 1, so the element before the insertion point.
            index = -(index + 2);
        } else {
            // Found: step back past the run of equal elements.
            while (--index >= 0 && array[index] == value) {
            }
            // With {10, 20, 20, 30} and 20, the loop stops at 0 whichever 20 was found. Inclusive
            // then gives 1, the first 20; exclusive stays at 0.
            if (inclusive) {
                index++;
            }
        }
        return Math.max(0, index);
    }

    /** Value limited to min..max. */
    public static long clamp(long value, long min, long max) {
        // If min exceeds max, min wins.
        return Math.max(min, Math.min(value, max));
    }
}
