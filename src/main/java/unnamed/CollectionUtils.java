/*
 * Small collection helpers: copying into an insertion-ordered set, sorting into a new list, and
 * keeping only the newest entries.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public abstract class CollectionUtils {
    // How many told keys are kept once the set is trimmed.
    public static final int KEEP = 300;

    public static <T> Set<T> toMutableSet(Iterable<? extends T> items) {
        // LinkedHashSet drops duplicates and keeps the place where each item first appeared.
        Set<T> set = new LinkedHashSet<>();
        for (T item : items) {
            set.add(item);
        }
        return set;
    }

    public static <T extends Comparable<? super T>> List<T> sorted(Iterable<T> items) {
        List<T> list = new ArrayList<>();
        for (T item : items) {
            list.add(item);
        }
        Collections.sort(list);
        return list;
    }

    public static <T> List<T> keepLast(List<T> list) {
        // Returns a view, not a copy. With 350 elements this is subList(50, 350), the last 300,
        // still backed by the original list. A list of 300 or fewer comes back unchanged.
        return list.size() > KEEP ? list.subList(list.size() - KEEP, list.size()) : list;
    }
}
