/*
 * Builds a content URI from a SearchableInfo's suggestion settings and queries it through the
 * search view's ContentResolver. The returned cursor is the caller's, to hand to changeCursor or
 * to close.
 */
package unnamed;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

/**
 * Suggestions of a search view, read from the suggestions provider its searchable names.
 */
public final class SuggestionsAdapter extends SuggestionsAdapterBase {
    public View searchView;
    public SearchableInfo searchContext;

    /**
     * Queries content://authority[/path]/search_suggest_query: with a suggest selection the query is
     * its argument, else it is the last path segment. Null without a searchable or an authority.
     */
    public Cursor queryCursor(SearchableInfo searchable, String query) {
        if (searchable == null || searchable.getSuggestAuthority() == null) {
            return null;
        }
        Uri.Builder uri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(searchable.getSuggestAuthority());
        if (searchable.getSuggestPath() != null) {
            // appendEncodedPath keeps the configured path as given, slashes included, while
            // appendPath below encodes each segment.
            uri.appendEncodedPath(searchable.getSuggestPath());
        }
        uri.appendPath(SearchManager.SUGGEST_URI_PATH_QUERY);
        String selection = searchable.getSuggestSelection();
        String[] selectionArgs = null;
        if (selection != null) {
            selectionArgs = new String[] {query};
        } else {
            uri.appendPath(query);
        }
        // searchView must be set before this runs, since its Context supplies the resolver.
        return searchView.getContext().getContentResolver()
                .query(uri.build(), null, selection, selectionArgs, null);
    }
}
