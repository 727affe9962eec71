/*
 * Serves search suggestions from an in-memory list of rows held by this provider. insert copies
 * each row, delete empties the whole list, and query filters the titles by the typed text,
 * ignoring case, and maps each match into SearchManager's suggestion columns. These three methods
 * are synchronized on the provider, so filling and querying from different threads do not
 * interleave. Nothing is persisted, so the list starts empty in each new process.
 */
package tv.accedo.nbcu.utils;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Content-title suggestions for the search box. SearchActivity fills it with rows of id, title and
 * subtitle; a query returns the rows whose title contains the typed text, with the title as the
 * intent data and the id as the intent extra data, as SearchActivity.handleIntent reads them.
 */
public class SearchSuggestionProvider extends ContentProvider {

    public final static String AUTHORITY = "com.nbcuni.ucplay.SearchSuggestionProvider";
    public final static Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * The column order must match the Object[] built in query.
     */
    private static final String[] COLUMNS = {BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1,
            SearchManager.SUGGEST_COLUMN_TEXT_2, SearchManager.SUGGEST_COLUMN_INTENT_DATA,
            SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA};

    private final ArrayList<ContentValues> rows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The search box asks for .../search_suggest_query/<typed text>.
        List<String> segments = uri.getPathSegments();
        String typed = "";
        // Any other path, or a path with no text, leaves typed empty, and every row with a title
        // then matches.
        if (segments.size() > 1 && SearchManager.SUGGEST_URI_PATH_QUERY.equals(segments.get(0))) {
            typed = segments.get(1).toLowerCase(Locale.getDefault());
        }
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        for (ContentValues row : rows) {
            String title = row.getAsString(SearchManager.SUGGEST_COLUMN_TEXT_1);
            if (title != null && title.toLowerCase(Locale.getDefault()).contains(typed)) {
                // Rows without a title are skipped. The id is sent twice: as _ID, and as text in
                // the extra-data column.
                cursor.addRow(new Object[]{row.getAsInteger(BaseColumns._ID), title,
                        row.getAsString(SearchManager.SUGGEST_COLUMN_TEXT_2), title,
                        String.valueOf(row.getAsInteger(BaseColumns._ID))});
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return SearchManager.SUGGEST_MIME_TYPE;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        // Copied, so later changes to the caller's ContentValues do not alter the stored row.
        rows.add(new ContentValues(values));
        return Uri.withAppendedPath(CONTENT_URI, String.valueOf(values.getAsInteger(BaseColumns._ID)));
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        // The selection is ignored: every delete clears all rows and returns how many there were.
        int count = rows.size();
        rows.clear();
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
