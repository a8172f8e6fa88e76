/*
 * Index-addressed store backed by an AtomicReferenceArray that grows when a write goes past its
 * end. Reads past the end return null instead of throwing. Growth copies every slot into a larger
 * array and swaps it in through the volatile field.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceArray;

public final class GrowableArray<Value> {

    private volatile AtomicReferenceArray array;

    public GrowableArray(int size) {
        this.array = new AtomicReferenceArray(size);
    }

    public final int size() {
        return this.array.length();
    }

    public final Object get(int i) {
        AtomicReferenceArray ref = this.array;
        if (i < ref.length()) {
            return ref.get(i);
        } else {
            return null;
        }
    }

    public final void set(int i, Value v) {
        AtomicReferenceArray<Object> ref = array;
        int oldSize = ref.length();
        if (i < oldSize) {
            ref.set(i, v);
        } else {
            int n = ref.length();
            int newSize = i + 1;
            // The new length is at least double the old one. A length-4 array written at index 5
            // becomes length 8, while a write at index 20 gives length 21.
            if (newSize < n * 2) {
                newSize = n * 2;
            }
            AtomicReferenceArray<Object> copy = new AtomicReferenceArray<>(newSize);
            for (int j = 0; j < n; j++) {
                copy.set(j, ref.get(j));
            }
            copy.set(i, v);
            array = copy;
        }
    }
}
