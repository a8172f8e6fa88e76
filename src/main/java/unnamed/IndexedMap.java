/*
 * Stores key-value pairs in two arrays that share an index, so keyAt, valueAt, setValueAt and
 * removeAt address the same entry. put appends new keys at the end and grows both arrays together,
 * and removeAt closes the gap. Only the first size slots hold live entries.
 */
package unnamed;

import java.util.Arrays;

/**
 * A small map kept in two parallel arrays in insertion order, so entries can be reached by index;
 * lookups scan, which is cheap at the sizes it holds.
 */
public final class IndexedMap {
    public Object[] keys;
    public Object[] values;
    public int size;

    /**
     * A capacity of 0 also works, because the first put grows the arrays through ArrayCapacity.
     */
    public IndexedMap(int capacity) {
        keys = new Object[capacity];
        values = new Object[capacity];
    }

    public Object keyAt(int index) {
        return keys[index];
    }

    public Object valueAt(int index) {
        return values[index];
    }

    public Object setValueAt(int index, Object value) {
        Object old = values[index];
        values[index] = value;
        return old;
    }

    /**
     * index must be below size. For example, with size 3 and removeAt(0), entries 1 and 2 move to
     * 0 and 1, and slot 2 is set to null.
     */
    public Object removeAt(int index) {
        Object old = values[index];
        // Later entries move down one place; the freed last slot is cleared.
        System.arraycopy(keys, index + 1, keys, index, size - index - 1);
        System.arraycopy(values, index + 1, values, index, size - index - 1);
        size--;
        keys[size] = null;
        values[size] = null;
        return old;
    }

    private int indexOfKey(Object key) {
        for (int i = 0; i < size; i++) {
            // Checks.equal allows a null key, which matches only a null key.
            if (Checks.equal(keys[i], key)) {
                return i;
            }
        }
        return -1;
    }

    public Object get(Object key) {
        int index = indexOfKey(key);
        // A missing key and a key mapped to null both give null.
        return index < 0 ? null : values[index];
    }

    // Returns the value the key had, or null when it is new.
    public Object put(Object key, Object value) {
        int index = indexOfKey(key);
        if (index >= 0) {
            return setValueAt(index, value);
        }
        if (size == keys.length) {
            int capacity = ArrayCapacity.newCapacity(keys.length, size + 1);
            keys = Arrays.copyOf(keys, capacity);
            values = Arrays.copyOf(values, capacity);
        }
        keys[size] = key;
        values[size] = value;
        size++;
        return null;
    }
}
