/*
 * Holds the current cursor. changeCursor swaps it in and closes the replaced one, so the adapter
 * owns every cursor it is given.
 */
package unnamed;

import android.database.Cursor;

/**
 * Adapter over the rows of a cursor.
 */
public class SuggestionsAdapterBase {
    public Cursor cursor;

    /** Switches to the new cursor and closes the old one. */
    public void changeCursor(Cursor newCursor) {
        // Passing the current cursor again does nothing, so a cursor still in use is never closed.
        if (newCursor == cursor) {
            return;
        }
        Cursor old = cursor;
        cursor = newCursor;
        if (old != null) {
            old.close();
        }
    }

    public CharSequence convertCursorToString(Cursor cursor) {
        return cursor == null ? "" : cursor.toString();
    }
}
