package unnamed;

public abstract class DefaultsHolder {

  /**
   * Refers to DefaultValue.INSTANCE itself; no new value is created.
   */
  public static final DefaultValue defaultInstance =
      DefaultValue.INSTANCE;

  static {
    // Read only to make sure RuntimeConstants is initialized.
    int unused = RuntimeConstants.value;
  }
}
