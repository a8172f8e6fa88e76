/*
 * Stores an inflated color state list together with what it was inflated for, so that a cache can
 * tell when an entry no longer fits.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * An inflated list with the configuration and theme it was inflated for.
 */
public final class CachedColorStateList {
  public final ColorStateList value;
  public final Configuration configuration;
  /** The theme's hash, 0 for no theme. */
  public final int themeHash;

  public CachedColorStateList(ColorStateList value, Configuration configuration, Resources.Theme theme) {
    this.value = value;
    // A copy, since the resources update their configuration in place.
    this.configuration = new Configuration(configuration);
    // Only the hash is kept, so a later theme is matched by comparing hashes rather than the theme
    // objects.
    this.themeHash = theme == null ? 0 : theme.hashCode();
  }
}
