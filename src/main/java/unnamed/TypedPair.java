package unnamed;

/**
 * A two element pair.
 */
public final class TypedPair<FirstType, SecondType> {
  /** The first element. */
  public final FirstType first;
  /** The second element. */
  public final SecondType second;

  /**
   * Creates a new immutable pair.
   *
   * @param first The first element of the pair.
   * @param second The second element of the pair.
   */
  public TypedPair(FirstType first, SecondType second) {
    // Both elements are stored as given, null included. Only the references are final.
    this.first = first;
    this.second = second;
  }


}
