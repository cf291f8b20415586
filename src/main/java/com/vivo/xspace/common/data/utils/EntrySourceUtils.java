package com.vivo.xspace.common.data.utils;

/**
 * Keeps where the last entry into the space came from (the from_source value of the entry intent).
 */
public class EntrySourceUtils {
    private static final String KEY_ENTRY_SOURCE = "xspace_entry_source";

    public static void saveEntrySource(String fromSource) {
        XSpaceUtils.addStringRecord(KEY_ENTRY_SOURCE, fromSource);
    }
}
