package unnamed;

/** Only the type of a local the continuation keeps across suspension. */
public interface Source {
}
