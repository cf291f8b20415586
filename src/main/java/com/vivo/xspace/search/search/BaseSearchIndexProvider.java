/*
 * Answers every SearchIndexProvider query with null. XSpaceSearchIndexablesProvider turns a null
 * list into an empty cursor, so a subclass overrides only the methods it has data for.
 */
package com.vivo.xspace.search.search;

import android.content.Context;

import java.util.List;

/**
 * Indexes nothing until a screen overrides what it offers.
 */
public class BaseSearchIndexProvider implements Indexable.SearchIndexProvider {

    @Override
    public List<String> getNonIndexableKeys(Context context) {
        return null;
    }

    @Override
    public List<SearchIndexableRaw> getRawDataToIndex(Context context, boolean enabled) {
        return null;
    }

    @Override
    public List<SearchIndexableSite> getSiteMapToIndex(Context context) {
        return null;
    }
}
