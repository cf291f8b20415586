package com.vivo.xspace.search.search;

import android.content.Context;

/**
 * One search entry: its title, the screen it belongs to and the intent that opens it.
 */
public class SearchIndexableRaw {
    public final Context context;
    public int rank;
    public String title;
    public String screenTitle;
    public String className;
    public String key;
    public String intentAction;
    public String intentTargetPackage;

    public SearchIndexableRaw(Context context) {
        this.context = context;
    }
}
