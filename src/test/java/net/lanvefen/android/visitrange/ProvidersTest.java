/*
 * Checks two content providers through the app's content resolver. The update provider keeps rows
 * with one dummy column: inserts answer with the new row's URI, item URIs narrow queries, updates
 * and deletes to one row, observers are told which URI changed, and unknown URIs throw. The
 * suggestion provider stores recent search queries and clears them.
 */
package net.lanvefen.android.visitrange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.SearchRecentSuggestions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lanvefen.android.visitrange.provider.SuggestionWordContentProvider;
import net.lanvefen.android.visitrange.provider.UpdateContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {
    /**
     * The table's directory URI; a single row is addressed as this URI plus "/id".
     */
    private static final Uri ALL = UpdateContentProvider.Table01.CONTENT_URI;
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private static ContentValues dummy(int value) {
        ContentValues values = new ContentValues();
        values.put("dummy", value);
        return values;
    }

    private String dummies(Uri uri, String selection, String... args) {
        StringBuilder out = new StringBuilder();
        // Reads column 1 of COLUMNS from each row, so the result is the dummy values joined in the
        // order the cursor returns them, such as "57".
        try (Cursor c = resolver.query(uri, UpdateContentProvider.COLUMNS, selection, args, null)) {
            while (c.moveToNext()) {
                out.append(c.getInt(1));
            }
        }
        return out.toString();
    }

    @Test
    public void updateProviderWritesReadsAndNotifies() {
        List<Uri> changes = new ArrayList<>();
        // Registered for descendants as well, so changes reported on item URIs reach this observer
        // too.
        resolver.registerContentObserver(ALL, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                changes.add(uri);
            }
        });
        // An insert with null values still adds a row, with id 1; later reads show its dummy as 0.
        Uri first = resolver.insert(ALL, null);
        assertEquals(Uri.parse(ALL + "/1"), first);
        Uri second = resolver.insert(ALL, dummy(5));
        assertEquals("05", dummies(ALL, null));
        assertEquals("5", dummies(second, null));
        // Only row 1 changes, so the listing goes from "05" to "57".
        assertEquals(1, resolver.update(first, dummy(7), null, null));
        assertEquals("57", dummies(ALL, null));
        // Updating the directory URI touches both rows, while each delete below removes one row.
        assertEquals(2, resolver.update(ALL, dummy(1), null, null));
        assertEquals(1, resolver.delete(first, null, null));
        assertEquals(1, resolver.delete(ALL, null, null));
        assertEquals("", dummies(ALL, null));
        // One notification per change: each insert and each item operation reports its item URI,
        // and each table-wide operation reports ALL.
        assertEquals(Arrays.asList(first, second, first, ALL, first, ALL), changes);
    }

    @Test
    public void updateProviderTypesItemSelectionsAndUnknownUris() {
        // The directory URI and an item URI answer with the dir and item cursor types
        // respectively.
        assertEquals("vnd.android.cursor.dir/net.lanvefen.android.visitrange", resolver.getType(ALL));
        Uri one = resolver.insert(ALL, dummy(1));
        resolver.insert(ALL, dummy(2));
        assertEquals("vnd.android.cursor.item/net.lanvefen.android.visitrange", resolver.getType(one));
        String either = "dummy = ? OR dummy = ?";
        // On an item URI the selection is combined with the id match. Row 1 has dummy 1, so the OR
        // on 3 or 2 matches nothing and query, update and delete touch no row.
        assertEquals("", dummies(one, either, "3", "2"));
        assertEquals(0, resolver.update(one, dummy(9), either, new String[] {"3", "2"}));
        assertEquals(0, resolver.delete(one, either, new String[] {"3", "2"}));
        assertEquals("12", dummies(ALL, null));
        // A selection that row 1 does match lets the delete go through, leaving only row 2.
        assertEquals(1, resolver.delete(one, "dummy = ?", new String[] {"1"}));
        assertEquals("2", dummies(ALL, null));

        Uri other = Uri.parse("content://" + UpdateContentProvider.AUTHORITY + "/other");
        // Inserting into an item URI is rejected, and so is every call on a path the provider does
        // not match.
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(one, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(other, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.query(other, null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.update(other, dummy(1), null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.delete(other, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.getType(other));
    }

    @Test
    public void suggestionProviderKeepsAndClearsRecentQueries() throws Exception {
        SearchRecentSuggestions suggestions = new SearchRecentSuggestions(
                RuntimeEnvironment.getApplication(), SuggestionWordContentProvider.AUTHORITY, 1);
        Uri uri = Uri.parse("content://" + SuggestionWordContentProvider.AUTHORITY + "/suggestions");
        suggestions.saveRecentQuery("tokyo", null);
        // saveRecentQuery writes on a background thread, so the test polls until the query
        // appears.
        TestSupport.waitFor(() -> {
            try (Cursor c = resolver.query(uri, new String[] {"query"}, null, null, null)) {
                return c.moveToFirst() && "tokyo".equals(c.getString(0));
            }
        });
        // The count is read straight after clearHistory with no wait.
        suggestions.clearHistory();
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }
}
