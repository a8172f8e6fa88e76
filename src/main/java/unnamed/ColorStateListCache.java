/*
 * Looks up a cached color state list under a lock, inflates one from XML on a miss, stores it for
 * later calls, and otherwise defers to Resources.getColorStateList. The cache maps a
 * resources-and-theme key to a SparseArray of entries by id. Both locked sections use the same
 * lock, and the inflation between them runs unlocked.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import java.util.WeakHashMap;

/**
 * Loads a {@link ColorStateList} for a resource id, caching inflated lists per resources and
 * theme and falling back to the framework when inflation is not possible.
 */
public abstract class ColorStateListCache {
  public static ColorStateList loadColorStateList(Context context, int id) {
    Resources resources = context.getResources();
    Resources.Theme theme = context.getTheme();
    ThemedResourcesKey key = new ThemedResourcesKey(resources, theme);
    ColorStateList tint = null;
    synchronized (ColorStateListStore.lock) {
      SparseArray entries = (SparseArray) ColorStateListStore.cache.get(key);
      if (entries != null && entries.size() > 0) {
        CachedColorStateList entry = (CachedColorStateList) entries.get(id);
        if (entry != null) {
          // A hit needs the same configuration and a matching theme, and a null theme matches only
          // a stored hash of 0. A stale entry is removed, so the id is inflated again below.
          if (entry.configuration.equals(resources.getConfiguration())
                  && (theme == null && entry.themeHash == 0
                      || theme != null && entry.themeHash == theme.hashCode())) {
            tint = entry.value;
          } else {
            entries.remove(id);
          }
        }
      }
    }
    if (tint != null) {
      return tint;
    }

    ColorStateList list = null;
    // Plain color values skip XML inflation and go straight to the framework call below.
    if (!isColorInt(resources, id)) {
      XmlResourceParser parser = resources.getXml(id);
      try {
        // A failed inflation is only logged; list stays null and the framework loads the resource
        // instead.
        list = ColorStateListParser.inflate(resources, parser, theme);
      } catch (Exception e) {
        Log.w("ResourcesCompat", "Failed to inflate ColorStateList, leaving it to the framework", e);
      } finally {
        parser.close();
      }
    }

    if (list != null) {
      synchronized (ColorStateListStore.lock) {
        WeakHashMap cache = ColorStateListStore.cache;
        // Looked up again because the map may have changed while no lock was held.
        SparseArray entries = (SparseArray) cache.get(key);
        if (entries == null) {
          entries = new SparseArray<>();
          cache.put(key, entries);
        }
        entries.append(id, new CachedColorStateList(list, key.resources.getConfiguration(), theme));
      }
    } else {
      // Framework results are not cached, so such ids take this path on every call.
      list = resources.getColorStateList(id, theme);
    }
    return list;
  }

  // Whether the resource resolves to a plain color value instead of a color state list XML.
  private static boolean isColorInt(Resources resources, int resId) {
    TypedValue value = (TypedValue) ColorStateListStore.typedValueHolder.get();
    if (value == null) {
      value = new TypedValue();
      ColorStateListStore.typedValueHolder.set(value);
    }

    resources.getValue(resId, value, /* resolveRefs= */ true);
    return value.type >= TypedValue.TYPE_FIRST_COLOR_INT
            && value.type <= TypedValue.TYPE_LAST_COLOR_INT;
  }
}
