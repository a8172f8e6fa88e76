package unnamed;

/** Session error definitions. */
public enum SessionError {
  /** A surface problem occurred that needs to be reset. */
  SESSION_ERROR_SURFACE_NEEDS_RESET,

  /**
   * Used for errors that match no more specific constant.
   */
  SESSION_ERROR_UNKNOWN;
}
