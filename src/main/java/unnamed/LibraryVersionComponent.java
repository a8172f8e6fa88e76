/*
 * Builds components that supply a LibraryVersion. create returns one fixed instance from its
 * factory. createWithContext declares a required Context dependency and computes the version from
 * that Context each time the factory runs.
 */
package unnamed;

import android.content.Context;

public abstract class LibraryVersionComponent {

  public static Component create(String name, String version) {
    LibraryVersion lib = new LibraryVersion(name, version);
    ComponentBuilder builder = Component.builder(LibraryVersion.class);
    builder.type = 1;
    builder.factory = c -> lib;
    return builder.build();
  }

  public static Component createWithContext(
          String name, VersionProvider versionProvider) {
    ComponentBuilder builder = Component.builder(LibraryVersion.class);
    builder.type = 1;
    builder.add(Dependency.required(Context.class));
    builder.factory = c -> new LibraryVersion(name, versionProvider.getVersion(c.get(Context.class)));
    return builder.build();
  }
}
