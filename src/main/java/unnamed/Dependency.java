/*
 * Names a type a component needs and whether that type must be present.
 */
package unnamed;

/** A type a component needs from the container. */
public final class Dependency {
    public final Class<?> type;
    public final boolean required;

    public Dependency(Class<?> type, boolean required) {
        this.type = type;
        this.required = required;
    }

    /**
     * Shorthand for a dependency whose required flag is true.
     */
    public static Dependency required(Class<?> type) {
        return new Dependency(type, true);
    }
}
