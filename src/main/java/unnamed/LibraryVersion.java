/*
 * Pairs a library's name with its version string in two final fields.
 */
package unnamed;

/** A library's name and version, as reported to the platform. */
public final class LibraryVersion {
    public final String name;
    public final String version;

    public LibraryVersion(String name, String version) {
        this.name = name;
        this.version = version;
    }
}
