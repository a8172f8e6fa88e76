/*
 * Builds an insertion-ordered map from pairs.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class MapBuilders {
    // Keeps the pairs' order, as the Dart side sees them.
    public static Map<Object, Object> mapOf(TypedPair... pairs) {
        Map<Object, Object> map = new LinkedHashMap<>();
        for (TypedPair pair : pairs) {
            // A repeated key keeps the place it first had but takes the last value given.
            map.put(pair.first, pair.second);
        }
        return map;
    }
}
