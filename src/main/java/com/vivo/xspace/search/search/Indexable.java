package com.vivo.xspace.search.search;

import android.content.Context;

import java.util.List;

/**
 * A screen that Settings search can index. The screen exposes its data through a static
 * SearchIndexProvider field named SEARCH_INDEX_DATA_PROVIDER.
 */
public interface Indexable {

    interface SearchIndexProvider {
        /** Keys that must not show in the search results now, or null for none. */
        List<String> getNonIndexableKeys(Context context);

        /** The entries to index. */
        List<SearchIndexableRaw> getRawDataToIndex(Context context, boolean enabled);

        /** Parent-child pairs of screens for the search site map. */
        List<SearchIndexableSite> getSiteMapToIndex(Context context);
    }
}
