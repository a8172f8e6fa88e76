/*
 * Keeps a fragment's lifecycle callbacks by key, tagged with a kind number.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The lifecycle callbacks of a fragment, by key, in the order they were added.
 */
public final class CallbackRegistry {
  public final int kind;
  /**
   * LinkedHashMap keeps insertion order, and putting an existing key replaces the callback but
   * keeps its place.
   */
  public final Map<String, LifecycleCallback> map = new LinkedHashMap<>();

  public CallbackRegistry(int kind) {
    this.kind = kind;
  }
}
