/*
 * Accumulates a component's parts in mutable fields and freezes them into a Component.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/** Collects a component's dependencies, type and factory before build(). */
public final class ComponentBuilder {
    public final Class<?> providedType;
    public final List<Dependency> dependencies = new ArrayList<>();
    /**
     * Stays 0 unless it is set; 1 makes the component a set contribution.
     */
    public int type;
    public ComponentFactory factory;

    public ComponentBuilder(Class<?> providedType) {
        this.providedType = providedType;
    }

    public void add(Dependency dependency) {
        dependencies.add(dependency);
    }

    public Component build() {
        // List.copyOf makes an unmodifiable copy, so later add calls don't reach the built
        // component; it throws if any dependency is null.
        return new Component(providedType, List.copyOf(dependencies), type, factory);
    }
}
