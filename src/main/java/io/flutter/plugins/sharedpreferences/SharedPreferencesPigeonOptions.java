/*
 * Carries a preferences call's file name and data store flag across the channel as a two-element
 * list.
 */
package io.flutter.plugins.sharedpreferences;

import java.util.Arrays;
import java.util.List;

/** The options of a call; a record so that it compares by value, like the data class it was. */
public record SharedPreferencesPigeonOptions(String fileName, boolean useDataStore) {
  // Order is the one the codec reads: name, then flag.
  public List<Object> toList() {
    return Arrays.asList(fileName, useDataStore);
  }
}
