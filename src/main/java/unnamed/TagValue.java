/*
 * Immutable pair of a protobuf tag number and its IntEncoding.
 */
package unnamed;

/**
 * A field's protobuf tag and how its integers are encoded.
 */
public final class TagValue {
    public final int tag;
    public final IntEncoding encoding;

    public TagValue(int tag, IntEncoding encoding) {
        this.tag = tag;
        this.encoding = encoding;
    }
}
