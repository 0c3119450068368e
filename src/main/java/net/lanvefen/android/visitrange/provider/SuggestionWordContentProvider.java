/*
 * Recent-search suggestion provider. Its constructor registers AUTHORITY, which is built from the
 * application id, in DATABASE_MODE_QUERIES so only query text is recorded. The Companion returns
 * that same AUTHORITY string through getAuthority.
 */
package net.lanvefen.android.visitrange.provider;

import android.content.SearchRecentSuggestionsProvider;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class SuggestionWordContentProvider extends SearchRecentSuggestionsProvider {

    public static final Companion Companion = new Companion(null);

    public static final String AUTHORITY;

    static {
        AUTHORITY = "net.lanvefen.android.visitrange" + ".provider.suggestionword";
    }

    public SuggestionWordContentProvider() {
        setupSuggestions(AUTHORITY, DATABASE_MODE_QUERIES);
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker $constructor_marker) {
        }

        public final String getAuthority() {
            return AUTHORITY;
        }
    }
}
