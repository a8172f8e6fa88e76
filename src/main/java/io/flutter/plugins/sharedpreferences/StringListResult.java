/*
 * Pairs a JSON-encoded text with the lookup type it was found by, and flattens both into the list
 * the codec writes.
 */
package io.flutter.plugins.sharedpreferences;

import java.util.Arrays;
import java.util.List;

/** A string list lookup's answer; a record so that it compares by value, like the data class it was. */
public record StringListResult(String jsonEncodedValue, StringListLookupResultType type) {
  // Order is the one the codec reads: text, then lookup type.
  public List<Object> toList() {
    return Arrays.asList(jsonEncodedValue, type);
  }
}
