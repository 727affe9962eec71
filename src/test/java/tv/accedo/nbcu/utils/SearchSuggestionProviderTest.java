package tv.accedo.nbcu.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchSuggestionProviderTest {

    private static void insert(ContentResolver resolver, int id, String title, String subtitle) {
        // the row SearchActivity inserts for each catch-up title
        ContentValues values = new ContentValues();
        values.put(BaseColumns._ID, id);
        values.put(SearchManager.SUGGEST_COLUMN_TEXT_1, title);
        values.put(SearchManager.SUGGEST_COLUMN_TEXT_2, subtitle);
        resolver.insert(SearchSuggestionProvider.CONTENT_URI, values);
    }

    @Test
    public void typedTextFindsTheTitlesWithTheIdAsIntentExtra() {
        Robolectric.setupContentProvider(SearchSuggestionProvider.class, SearchSuggestionProvider.AUTHORITY);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        insert(resolver, 3, "Old Show", "Drama");
        resolver.delete(SearchSuggestionProvider.CONTENT_URI, null, null);
        insert(resolver, 12, "The Night Shift", "Season 2");
        insert(resolver, 40, "Nightfall", "Movie");
        insert(resolver, 41, "Morning Tales", "Kids");

        Uri uri = SearchSuggestionProvider.CONTENT_URI.buildUpon()
                .appendPath(SearchManager.SUGGEST_URI_PATH_QUERY).appendPath("NIGHT").build();
        Cursor cursor = resolver.query(uri, null, null, null, null);

        assertEquals(2, cursor.getCount());
        assertTrue(cursor.moveToFirst());
        assertEquals("The Night Shift", cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA)));
        assertEquals("12", cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA)));
        assertEquals("Season 2", cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_2)));
        assertTrue(cursor.moveToNext());
        assertEquals("40", cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA)));
        cursor.close();
    }
}
