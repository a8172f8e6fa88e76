/*
 * Runs suggestion queries for an adapter. performFiltering runs on the filter's worker thread and
 * asks the adapter for a cursor only while the search view and its window are both visible.
 * publishResults then hands a new non-null cursor to the adapter. A query that throws, or a hidden
 * view, yields zero results and null values, which publishResults ignores, so the adapter keeps
 * its current cursor.
 */
package unnamed;

import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.Filter;

/**
 * Custom {@link Filter} implementation that is used to filter constraints results.
 */
public final class SuggestionsFilter extends Filter {
    public SuggestionsAdapterBase adapter;

    public SuggestionsFilter() {
    }

    @Override
    public CharSequence convertResultToString(Object resultValue) {
        // adapter must be set before use, and resultValue must be a Cursor.
        return adapter.convertCursorToString((Cursor) resultValue);
    }

    @Override
    public FilterResults performFiltering(CharSequence constraint) {
        // Query the adapter only while its search view is shown.
        SuggestionsAdapter a = (SuggestionsAdapter) adapter;
        View searchView = a.searchView;
        FilterResults results = new FilterResults();
        // A null constraint is queried as the empty string.
        final String query = constraint != null ? constraint.toString() : "";
        Cursor cursor = null;
        if (searchView.getVisibility() == View.VISIBLE
                && searchView.getWindowVisibility() == View.VISIBLE) {
            try {
                cursor = a.queryCursor(a.searchContext, query);
                if (cursor != null) {
                    // Ensure that the cursor window is filled.
                    cursor.getCount();
                }
            } catch (RuntimeException e) {
                Log.w("SuggestionsAdapter", "Search suggestions query threw an exception.", e);
                cursor = null;
            }
        }
        if (cursor != null) {
            results.count = cursor.getCount();
            results.values = cursor;
        } else {
            results.count = 0;
            results.values = null;
        }
        return results;
    }

    @Override
    public void publishResults(CharSequence constraint, FilterResults results) {
        SuggestionsAdapterBase a = adapter;
        Cursor oldCursor = a.cursor;
        if (results.values != null && results.values != oldCursor) {
            a.changeCursor((Cursor) results.values);
        }
    }
}
