/*
 * Answers Settings search's queries by turning the entries and hidden keys of
 * FromSettingActivity.SEARCH_INDEX_DATA_PROVIDER into cursors with the contract's column layouts.
 * Each query builds a fresh MatrixCursor, so the results show the provider's data at query time.
 * The projection argument is never read, and every column of the layout comes back. No XML
 * resources are offered, so that query returns an empty cursor.
 */
package com.vivo.xspace.search.search;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.SearchIndexablesContract;
import android.provider.SearchIndexablesProvider;

import com.vivo.xspace.common.FromSettingActivity;

import java.util.List;

/**
 * What Settings search reads from this app: the raw entries and the keys to hide, both from
 * FromSettingActivity.SEARCH_INDEX_DATA_PROVIDER.
 */
public class XSpaceSearchIndexablesProvider extends SearchIndexablesProvider {

    @Override
    public boolean onCreate() {
        // There is nothing to set up; returning true reports that the provider loaded.
        return true;
    }

    @Override
    public Cursor queryXmlResources(String[] projection) {
        return new MatrixCursor(SearchIndexablesContract.INDEXABLES_XML_RES_COLUMNS);
    }

    @Override
    public Cursor queryRawData(String[] projection) {
        MatrixCursor cursor = new MatrixCursor(SearchIndexablesContract.INDEXABLES_RAW_COLUMNS);
        // The list is always requested with enabled set to true. A null list leaves the cursor
        // empty rather than returning null.
        List<SearchIndexableRaw> raws = FromSettingActivity.SEARCH_INDEX_DATA_PROVIDER
                .getRawDataToIndex(getContext(), true);
        if (raws != null) {
            for (SearchIndexableRaw raw : raws) {
                // The row is sized to the full raw column set. Columns this loop does not fill
                // stay null.
                Object[] row = new Object[SearchIndexablesContract.INDEXABLES_RAW_COLUMNS.length];
                row[SearchIndexablesContract.COLUMN_INDEX_RAW_RANK] = raw.rank;
                row[SearchIndexablesContract.COLUMN_INDEX_RAW_TITLE] = raw.title;
                row[SearchIndexablesContract.COLUMN_INDEX_RAW_SCREEN_TITLE] = raw.screenTitle;
                row[SearchIndexablesContract.COLUMN_INDEX_RAW_CLASS_NAME] = raw.className;
                row[SearchIndexablesContract.COLUMN_INDEX_RAW_INTENT_ACTION] = raw.intentAction;
                row[SearchIndexablesContract.COLUMN_INDEX_RAW_INTENT_TARGET_PACKAGE] = raw.intentTargetPackage;
                row[SearchIndexablesContract.COLUMN_INDEX_RAW_KEY] = raw.key;
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    @Override
    public Cursor queryNonIndexableKeys(String[] projection) {
        MatrixCursor cursor = new MatrixCursor(SearchIndexablesContract.NON_INDEXABLES_KEYS_COLUMNS);
        List<String> keys = FromSettingActivity.SEARCH_INDEX_DATA_PROVIDER
                .getNonIndexableKeys(getContext());
        if (keys != null) {
            for (String key : keys) {
                // Each key becomes one single-column row, in list order; duplicates are added as
                // they come.
                cursor.addRow(new Object[]{key});
            }
        }
        return cursor;
    }
}
