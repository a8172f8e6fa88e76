/*
 * Holds one static Boolean flag, shared process-wide, which may be null.
 */
package unnamed;

public abstract class FlagHolder {

  public static Boolean enabled;
}
