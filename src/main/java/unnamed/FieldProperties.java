/*
 * Maps annotation types to annotation values for an encoded field, and keeps every frozen instance
 * in one static list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Properties of an encoded field, keyed by annotation type.
 */
public final class FieldProperties {
    /** Every built field, in build order. */
    public static final List<FieldProperties> registered = new ArrayList<>();

    public final Map<Class, Object> properties;

    private FieldProperties(Map<Class, Object> properties) {
        this.properties = properties;
    }

    /** Properties holding one annotation under its type. */
    public static FieldProperties of(Class annotationType, Object annotation) {
        // Each call makes a fresh map, so no two builders share entries.
        Map<Class, Object> properties = new HashMap<>();
        properties.put(annotationType, annotation);
        return new FieldProperties(properties);
    }

    /** Freezes the properties and registers the field. */
    public static FieldProperties build(FieldProperties builder) {
        // The frozen field refuses puts through its own map, but the builder's map still backs it.
        FieldProperties field = new FieldProperties(Collections.unmodifiableMap(builder.properties));
        // registered is a plain ArrayList, so every build call adds to it and nothing here removes
        // entries.
        registered.add(field);
        return field;
    }
}
