// Stand-in for the device's media provider (authority "media", package com.android.providers.media),
// including the vendor's private-space paths that the app calls: external/file,
// external/xspace_single_file (move one file into or out of the space), external/xspace_all_file
// (the files in the space) and external/xspace_package (isolated packages). A file's _user_id is the
// user whose emulated storage holds it (/storage/emulated/<user>/: 666 in the space, 0 in the owner's;
// 0 for other paths), set on insert and on a move. It keeps its rows in an
// in-memory SQLite database. Tests register it with Robolectric.setupContentProvider(
// MediaProvider.class, "media"); it is not in the app's manifest.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaProvider extends ContentProvider {
    private static final String FILES = "files";
    private static final String PACKAGES = "xspace_package";

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + FILES + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                + " _display_name TEXT, mime_type TEXT, media_type INTEGER DEFAULT 0, _size INTEGER DEFAULT 0,"
                + " date_added INTEGER DEFAULT 0, date_modified INTEGER DEFAULT 0,"
                + " relative_path TEXT, owner_package_name TEXT, is_pending INTEGER DEFAULT 0,"
                + " is_single_file INTEGER DEFAULT 0, duration INTEGER DEFAULT 0, artist TEXT,"
                + " orientation INTEGER DEFAULT 0, datetaken INTEGER DEFAULT 0, width INTEGER DEFAULT 0,"
                + " height INTEGER DEFAULT 0, color_transfer INTEGER DEFAULT 0, _video_codec_type TEXT,"
                + " _user_id INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE " + PACKAGES + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " package_name TEXT, is_cloneapp INTEGER DEFAULT 0, is_physics_isolate INTEGER DEFAULT 0)");
        return true;
    }

    /** images/media, audio/media and video/media are the files of that media_type (1, 2, 3). */
    private static final String[] MEDIA_KINDS = {"images", "audio", "video"};

    /** "file", "images", "audio", "video", "xspace_single_file", "xspace_all_file", "xspace_package" or null for other paths. */
    private static String kind(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 2) {
            return null;
        }
        return segments.get(1);
    }

    private static String table(Uri uri) {
        String kind = kind(uri);
        if ("xspace_package".equals(kind)) {
            return PACKAGES;
        }
        if ("file".equals(kind)) {
            return FILES;
        }
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if ("xspace_all_file".equals(kind(uri))) {
            String where = "is_single_file = 1" + (selection == null ? "" : " AND (" + selection + ")");
            return db.query(FILES, projection, where, selectionArgs, null, null, sortOrder);
        }
        for (int i = 0; i < MEDIA_KINDS.length; i++) {
            if (MEDIA_KINDS[i].equals(kind(uri))) {
                String where = "media_type = " + (i + 1) + (selection == null ? "" : " AND (" + selection + ")");
                return db.query(FILES, projection, where, selectionArgs, null, null, sortOrder);
            }
        }
        String table = table(uri);
        if (table == null) {
            return null;
        }
        return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    private static final Pattern USER_STORAGE = Pattern.compile("^/storage/emulated/([0-9]+)/");

    /** The user whose emulated storage holds the path; 0 for other paths. */
    private static int userOf(String path) {
        Matcher matcher = USER_STORAGE.matcher(path);
        return matcher.find() ? Integer.parseInt(matcher.group(1)) : 0;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        if (table == null) {
            return null;
        }
        if (FILES.equals(table)) {
            values.put("_user_id", userOf(values.getAsString("_data")));
        }
        long id = db.insert(table, null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    /**
     * For xspace_single_file the values carry _id, _data (the current path), _data_new (the path
     * inside or outside the space) and is_single_file (1 in the space, 0 out). The row must match
     * _id and _data; an existing file is moved on disk, and the row records the new path, its user
     * and the state. Returns the number of rows changed.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if ("xspace_single_file".equals(kind(uri))) {
            Long id = values.getAsLong("_id");
            String from = values.getAsString("_data");
            String to = values.getAsString("_data_new");
            Integer state = values.getAsInteger("is_single_file");
            if (id == null || from == null || to == null || state == null) {
                return 0;
            }
            File source = new File(from);
            if (source.exists()) {
                File target = new File(to);
                File parent = target.getParentFile();
                if (parent != null && !parent.exists() && !parent.mkdirs()) {
                    return 0;
                }
                if (!source.renameTo(target)) {
                    return 0;
                }
            }
            ContentValues row = new ContentValues();
            row.put("_data", to);
            row.put("_display_name", new File(to).getName());
            row.put("is_single_file", state);
            row.put("_user_id", userOf(to));
            return db.update(FILES, row, "_id = ? AND _data = ?", new String[]{String.valueOf(id), from});
        }
        String table = table(uri);
        if (table == null) {
            return 0;
        }
        return db.update(table, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = table(uri);
        if (table == null) {
            return 0;
        }
        return db.delete(table, selection, selectionArgs);
    }

    /** xspace_package rows of one app: extras package_name and is_cloneapp select them. */
    @Override
    public int delete(Uri uri, Bundle extras) {
        if (PACKAGES.equals(table(uri)) && extras != null && extras.containsKey("package_name")) {
            return db.delete(PACKAGES, "package_name = ? AND is_cloneapp = ?", packageArgs(extras));
        }
        return super.delete(uri, extras);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, Bundle queryArgs, CancellationSignal signal) {
        if (PACKAGES.equals(table(uri)) && queryArgs != null && queryArgs.containsKey("package_name")) {
            return db.query(PACKAGES, projection, "package_name = ? AND is_cloneapp = ?", packageArgs(queryArgs),
                    null, null, null);
        }
        return super.query(uri, projection, queryArgs, signal);
    }

    private static String[] packageArgs(Bundle extras) {
        return new String[]{extras.getString("package_name"), extras.getBoolean("is_cloneapp") ? "1" : "0"};
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** "support_share_xspace_data": whether the provider shares the space's files with the owner user (it does). */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if ("support_share_xspace_data".equals(method)) {
            Bundle result = new Bundle();
            result.putBoolean("support_share_xspace_data", true);
            return result;
        }
        return null;
    }
}
