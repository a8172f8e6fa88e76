/*
 * Gives fragment lifecycle hooks as empty methods, so a subclass overrides only the ones it needs
 * and the rest do nothing.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;

/**
 * Receives a fragment's lifecycle calls; subclasses override the hooks they need.
 */
public abstract class LifecycleCallback {
  /** Set by the fragment when it starts. */
  public boolean started;

  /** savedInstanceState is this callback's own saved bundle, or null. */
  public void onCreate(Bundle savedInstanceState) {}

  public void onStart() {}

  public void onStop() {}

  /**
   * Passes on an activity result with its request code, result code and intent; the default
   * ignores it.
   */
  public void onActivityResult(int requestCode, int resultCode, Intent data) {}

  /** outState is this callback's own bundle, saved under its key. */
  public void onSaveInstanceState(Bundle outState) {}
}
