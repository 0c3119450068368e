package net.lanvefen.android.visitrange.provider;

import android.content.SearchRecentSuggestionsProvider;

import app.utils.AppConstants;

import j.q.c.e_2;

public final class SuggestionWordContentProvider extends SearchRecentSuggestionsProvider {

    public static final Companion Companion2 = new Companion(null);

    public static final String AUTHORITY;

    static {
        AppConstants.Companion.getInstance();
        AUTHORITY = "net.lanvefen.android.visitrange" + ".provider.suggestionword";
    }

    /**
     * Query-only mode stores just the query text, with no second line. Suggestions must be saved
     * under this same AUTHORITY to be found.
     */
    public SuggestionWordContentProvider() {
        setupSuggestions(AUTHORITY, DATABASE_MODE_QUERIES);
    }

    public static final class Companion {
        public Companion(e_2 $constructor_marker) {
        }

        public final String getAuthority() {
            return AUTHORITY;
        }
    }
}
