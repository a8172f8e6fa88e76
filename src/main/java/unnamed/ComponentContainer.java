package unnamed;

/** Hands a factory the instances of the types it declared as dependencies. */
public interface ComponentContainer {
    <T> T get(Class<T> type);
}
