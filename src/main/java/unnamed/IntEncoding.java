/*
 * Lists the ways an integer field may be encoded; only the default exists.
 */
package unnamed;

/**
 * How integers are written; DEFAULT is the plain varint.
 */
public enum IntEncoding {
    DEFAULT
}
