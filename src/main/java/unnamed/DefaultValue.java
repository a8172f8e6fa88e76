/*
 * Offers one shared marker instance; the private constructor stops others from being made.
 */
package unnamed;

/**
 * The one shared default value.
 */
public final class DefaultValue {
  public static final DefaultValue INSTANCE = new DefaultValue();

  private DefaultValue() {}
}
