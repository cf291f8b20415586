// Stand-in for the file manager app's provider at authority com.android.fileManager.XSpaceProvider
// (another app, package com.android.filemanager): it answers the private space's calls about the
// file manager's safe box (method_safe_box_file_state) and its migration (method_migrate_state).
// Tests register it with Robolectric.setupContentProvider(FileManagerXSpaceProvider.class,
// "com.android.fileManager.XSpaceProvider"); it is not in the app's manifest.
package com.android.filemanager;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

public class FileManagerXSpaceProvider extends ContentProvider {
    /** The safe box's folder; the run puts its files there. */
    public static File safeBox;
    /** The file manager's migration state, as XSpaceMigrateHost leaves it. */
    static int migrateState;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        if ("method_safe_box_file_state".equals(method)) {
            File[] files = safeBox == null ? null : safeBox.listFiles(File::isFile);
            result.putInt("safeFileCount", files == null ? 0 : files.length);
        } else if ("method_migrate_state".equals(method)) {
            result.putInt("migrateState", migrateState);
        } else {
            return null;
        }
        return result;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
