/*
 * Relays the fragment's lifecycle events to every LifecycleCallback held in the registry's map
 * under a string key. Saved state round-trips per key: onSaveInstanceState writes each callback's
 * bundle under its key, and onCreate hands each callback the bundle stored under that same key.
 * onStart marks each callback as started before calling it, and onResume also calls each
 * callback's onStart.
 */
package unnamed;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * UI-less {@link Fragment} to forward its lifecycle calls to {@link LifecycleCallback} objects.
 */
public final class LifecycleCallbackFragment extends Fragment {

  /**
   * Callbacks live in callbacks.map, read here as a map from a string key to a LifecycleCallback;
   * the same keys name the bundles saved for each callback.
   */
  public final CallbackRegistry callbacks = new CallbackRegistry(17);

  static {
    new WeakHashMap<>();
  }

  /** Lifecycle method hook. */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A callback with no bundle under its key gets null, and so does every callback when
    // savedInstanceState is null.
    for (Map.Entry entry : (Set<Map.Entry>) ((Map) callbacks.map).entrySet()) {
      ((LifecycleCallback) entry.getValue())
              .onCreate(savedInstanceState != null ? savedInstanceState.getBundle((String) entry.getKey()) : null);
    }
  }

  /** Lifecycle method hook. */
  @Override
  public void onStart() {
    super.onStart();
    for (LifecycleCallback callback : (Collection<LifecycleCallback>) ((Map) callbacks.map).values()) {
      // started is set before onStart runs, so the callback already counts as started inside that
      // call.
      callback.started = true;
      callback.onStart();
    }
  }

  /** Lifecycle method hook. */
  @Override
  public void onStop() {
    super.onStop();
    for (LifecycleCallback callback : (Collection<LifecycleCallback>) ((Map) callbacks.map).values()) {
      callback.onStop();
    }
  }

  /** Lifecycle method hook. */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Iterator iterator = ((Map) callbacks.map).values().iterator();
    while (iterator.hasNext()) {
      ((LifecycleCallback) iterator.next()).onActivityResult(requestCode, resultCode, data);
    }
  }

  /** Lifecycle method hook. */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // A null outState is skipped, so no callback is asked to save anything.
    if (outState != null) {
      Iterator iterator = ((Map) callbacks.map).entrySet().iterator();
      // Each callback saves into its own bundle, kept under its key for onCreate.
      while (iterator.hasNext()) {
        Map.Entry entry = (Map.Entry) iterator.next();
        Bundle bundle = new Bundle();
        ((LifecycleCallback) entry.getValue()).onSaveInstanceState(bundle);
        outState.putBundle((String) entry.getKey(), bundle);
      }
    }
  }

  /** Lifecycle method hook. */
  @Override
  public void onDestroy() {
    super.onDestroy();
    for (LifecycleCallback callback : (Collection<LifecycleCallback>) ((Map) callbacks.map).values()) {
      callback.getClass();
    }
  }

  /** Lifecycle method hook. */
  @Override
  public void onResume() {
    super.onResume();
    for (LifecycleCallback callback : (Collection<LifecycleCallback>) ((Map) callbacks.map).values()) {
      callback.onStart();
    }
  }

  @Override
  public void dump(
          String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
    super.dump(prefix, fd, writer, args);
    for (LifecycleCallback callback : (Collection<LifecycleCallback>) ((Map) callbacks.map).values()) {
      callback.getClass();
    }
  }
}
