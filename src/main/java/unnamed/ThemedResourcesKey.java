/*
 * Key pairing a Resources with a theme, compared on both so it can serve in hash maps.
 */
package unnamed;

import android.content.res.Resources;

import java.util.Objects;

/**
 * Cache key for a resources object together with the theme it is used with.
 */
public final class ThemedResourcesKey {
  public final Resources resources;
  public final Resources.Theme theme;

  public ThemedResourcesKey(Resources resources, Resources.Theme theme) {
    this.resources = resources;
    this.theme = theme;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof ThemedResourcesKey)) {
      return false;
    }
    ThemedResourcesKey other = (ThemedResourcesKey) o;
    // resources must not be null, since equals is called on it directly. theme may be null, so two
    // keys with the same resources and null themes are equal.
    return resources.equals(other.resources) && Objects.equals(theme, other.theme);
  }

  @Override
  public int hashCode() {
    // Hashes the same two fields that equals compares, which keeps equal keys in the same bucket.
    return Objects.hash(resources, theme);
  }
}
