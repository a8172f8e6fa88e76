/*
 * Gives a null-tolerant equality test, which IndexedMap uses for key lookups.
 */
package unnamed;

public abstract class Checks {
  /**
   * Checks if two objects are "equal", being careful of {@code null} values in case the {@link
   * Object#equals} method is not {@code null} safe.
   */
  public static boolean equal(Object objectA, Object objectB) {
    // The identity check covers both-null, so equal(null, null) is true and equal(null, x) is
    // false without calling equals.
    return objectA == objectB || (objectA != null && objectA.equals(objectB));
  }

}
