/*
 * Holds one mutable static int shared across the program.
 */
package unnamed;

public final class RuntimeConstants {
  /** Not a compile-time constant, so reading it initializes the class. */
  public static int value;
}
