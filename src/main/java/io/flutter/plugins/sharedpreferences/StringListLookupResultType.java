/*
 * Names three ways a stored string list can be found, each with a fixed int that the codec writes
 * instead of the constant.
 */
package io.flutter.plugins.sharedpreferences;

/** How a stored string list was found: the raw value is what travels over the channel. */
public enum StringListLookupResultType {
  PLATFORM_ENCODED(0),
  JSON_ENCODED(1),
  UNEXPECTED_STRING(2);

  private final int raw;

  StringListLookupResultType(int raw) {
    this.raw = raw;
  }

  public int getRaw() {
    return raw;
  }

  public static final class Companion {
    // An unknown raw value has no type.
    public static StringListLookupResultType ofRaw(int raw) {
      // Scans the constants in declaration order; for example, ofRaw(2) gives UNEXPECTED_STRING
      // and ofRaw(3) gives null.
      for (StringListLookupResultType type : values()) {
        if (type.raw == raw) {
          return type;
        }
      }
      return null;
    }
  }
}
