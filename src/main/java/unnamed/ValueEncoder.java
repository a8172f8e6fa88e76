/*
 * Single-method contract that writes an object through an untyped encoder.
 */
package unnamed;

/**
 * Writes one value through an encoder context.
 */
public interface ValueEncoder {
    void encode(Object obj, Object encoder);
}
