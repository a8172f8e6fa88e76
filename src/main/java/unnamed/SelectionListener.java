/*
 * Callback that receives the new SelectionParameters whenever they change.
 */
package unnamed;

/** Told when the selection parameters change. */
public interface SelectionListener {
    void onParametersChanged(SelectionParameters parameters);
}
