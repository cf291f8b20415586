// Stand-in for the file manager app's provider at authority com.android.fileManager.XSpaceProvider
// (another app, package com.android.filemanager): it answers the private space's calls about the
// file manager's safe box (method_safe_box_file_state: its file count; method_safe_box_use: its
// bytes), the space's use (method_xspace_use: the bytes of the space's storage against the phone's
// storage) and the safe box's migration (method_migrate_state).
// Tests register it with Robolectric.setupContentProvider(FileManagerXSpaceProvider.class,
// "com.android.fileManager.XSpaceProvider"); it is not in the app's manifest.
package com.android.filemanager;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

public class FileManagerXSpaceProvider extends ContentProvider {
    /** The safe box's folder; the run puts its files there. */
    public static File safeBox;
    /** The space's storage: the space user's (666) emulated storage; a run may point it elsewhere. */
    public static File space = new File("/storage/emulated/666");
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
        } else if ("method_safe_box_use".equals(method)) {
            result.putLong("safeBoxUseSize", sizeOf(safeBox));
        } else if ("method_xspace_use".equals(method)) {
            long used = sizeOf(space);
            long total = Environment.getDataDirectory().getTotalSpace();
            result.putString("xSpaceUseSize", format(used));
            result.putString("xSpacePhoneSize", format(total));
            result.putLong("xSpaceUseSizeLong", used);
            result.putLong("xSpacePhoneSizeLong", total);
        } else if ("method_migrate_state".equals(method)) {
            result.putInt("migrateState", migrateState);
        } else {
            return null;
        }
        return result;
    }

    /** The bytes of the files under dir; 0 when it is not there. */
    private static long sizeOf(File dir) {
        long size = 0;
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File file : files) {
                size += file.isDirectory() ? sizeOf(file) : file.length();
            }
        }
        return size;
    }

    /** A number and a unit with a space between, in steps of 1024: 1536 gives "1.5 KB". */
    private static String format(long size) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, unit == 0 ? "%.0f %s" : "%.1f %s", value, units[unit]);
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
