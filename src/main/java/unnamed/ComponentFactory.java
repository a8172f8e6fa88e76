/*
 * Builds a component instance from its resolved dependencies.
 */
package unnamed;

/** Makes a component's instance from the container that holds its dependencies. */
public interface ComponentFactory {
    Object create(ComponentContainer container);
}
