/*
 * Describes a registered component for a container: the type it provides, the types it needs, and
 * the factory that builds its instance.
 */
package unnamed;

import java.util.List;

/** A registered component: what it provides, what it needs and how it is made. */
public final class Component {
    public final Class<?> providedType;
    public final List<Dependency> dependencies;
    // 1: the instance is contributed into the set of its provided type.
    public final int type;
    public final ComponentFactory factory;

    public Component(Class<?> providedType, List<Dependency> dependencies, int type, ComponentFactory factory) {
        this.providedType = providedType;
        this.dependencies = dependencies;
        this.type = type;
        this.factory = factory;
    }

    /**
     * Returns a builder for the provided type; dependencies, type and factory are set on it before
     * build().
     */
    public static ComponentBuilder builder(Class<?> providedType) {
        return new ComponentBuilder(providedType);
    }
}
