/*
 * Walks an IndexedMap by position and is itself the Map.Entry for the current position, so next()
 * returns the same object each time. next() sets entryValid and remove() clears it; the entry
 * accessors and remove() need it set. Keys and values are read from the map on each call, so an
 * entry kept past the next step shows the new position.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;

public final class MapEntryIterator implements Iterator, Map.Entry {
    
    // Fields
    public final IndexedMap map;
    public int end;
    /**
     * Starts at -1 so the first next() moves to position 0. With a map of size 3, end is 2 and
     * next() yields positions 0, 1 and 2.
     */
    public int index;
    public boolean entryValid;
    
    
    // Constructors
    
    public MapEntryIterator(final IndexedMap map) {
        this.map = map;
        this.end = map.size - 1;
        this.index = -1;
    }
    
    
    // Methods
    
    @Override
    public final boolean hasNext() {
        return this.index < this.end;
    }
    
    @Override
    public final Object next() {
        if (!hasNext()) {
            Throws.noSuchElement();
            return null;
        }

        this.index++;
        this.entryValid = true;
        return this;
    }
    
    @Override
    public final void remove() {
        if (!this.entryValid) {
            StateErrors.illegalState();
            return;
        }
        this.map.removeAt(this.index);
        // Stepping index and end back by one makes the following next() read the same position
        // again and keeps hasNext() matched to the smaller map.
        this.index--;
        this.end--;
        // Cleared so a second remove() without a next() throws instead of removing another
        // element.
        this.entryValid = false;
    }
    
    @Override
    public final Object getKey() {
        if (!this.entryValid) {
            Throws.illegalState("This container does not support retaining Map.Entry objects");
            return null;
        }
        return this.map.keyAt(this.index);
    }
    
    @Override
    public final Object getValue() {
        if (!this.entryValid) {
            Throws.illegalState("This container does not support retaining Map.Entry objects");
            return null;
        }
        return this.map.valueAt(this.index);
    }
    
    @Override
    public final Object setValue(Object newValue) {
        if (!this.entryValid) {
            Throws.illegalState("This container does not support retaining Map.Entry objects");
            return null;
        }
        return this.map.setValueAt(this.index, newValue);
    }
    
    @Override
    public final boolean equals(Object other) {
        if (!this.entryValid) {
            Throws.illegalState("This container does not support retaining Map.Entry objects");
            return false;
        }
        if (!(other instanceof Map.Entry)) {
            return false;
        }
        return Checks.equal(((Map.Entry) other).getKey(), this.map.keyAt(this.index)) && Checks.equal(((Map.Entry) other).getValue(), this.map.valueAt(this.index));
    }
    
    @Override
    public final int hashCode() {
        if (!this.entryValid) {
            Throws.illegalState("This container does not support retaining Map.Entry objects");
            return 0;
        }
        Object key = this.map.keyAt(this.index);
        Object value = this.map.valueAt(this.index);
        return (key != null ? key.hashCode() : 0) ^ (value != null ? value.hashCode() : 0);
    }
    
    @Override
    public final String toString() {
        // Goes through getKey(), so it throws when no entry is valid.
        return getKey() + "=" + getValue();
    }
}
