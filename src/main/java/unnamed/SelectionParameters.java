package unnamed;

/** The parameters a track selection is made with; passed on as they are. */
public final class SelectionParameters {
}
