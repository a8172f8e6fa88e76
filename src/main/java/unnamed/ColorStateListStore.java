package unnamed;

import android.util.SparseArray;
import android.util.TypedValue;

import java.util.WeakHashMap;

/**
 * Shared state of ColorStateListCache.
 */
public final class ColorStateListStore {
  /** Guards cache. */
  public static final Object lock = new Object();
  /** Inflated lists per resources and theme, by resource id; weak so that old resources go. */
  public static final WeakHashMap<ThemedResourcesKey, SparseArray<CachedColorStateList>> cache =
      new WeakHashMap<>();
  /** One TypedValue per thread for resource lookups. */
  public static final ThreadLocal<TypedValue> typedValueHolder = new ThreadLocal<>();
}
