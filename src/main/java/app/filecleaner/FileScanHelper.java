/*
 * Scans the external media provider for files owned by packages from
 * PermissionUtils.getAllPackageNames or by hidden-app uids, and turns them into item lists,
 * per-owner groups, counts and size stats. Each of the seven single-category get…Data methods
 * queries one provider table and keeps a row only if its size is positive, OwnFileChecker does not
 * claim the path, its owner is in the package list, getFileCategory gives the wanted number and
 * needFilterMainFile does not drop it; the kept items are then sorted newest first. On API 30 most
 * of them also read a second provider URI and merge its rows. needFilterMainFile keeps per-package
 * lookups in two static maps until clearCaches empties them. The eight static category lists are
 * not filled by the scans: callers store results through the setters, and findEntityInCategory and
 * the getters read back whatever was last set.
 */
package app.filecleaner;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.vivo.xspace.XSpaceApp;
import com.vivo.xspace.common.data.utils.PermissionUtils;
import com.vivo.xspace.filecheck.data.FileEntity;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.compat.util.CloneAppHelper;
import app.compat.util.FfpmReporter;
import app.compat.util.IndexUtils;
import app.compat.util.PackageManagerCompat;
import app.compat.util.XSpaceLog;

import vivo.util.VLog;

/**
 * All members are static, so the caches and stored lists below are shared by every caller in the
 * process.
 */
public class FileScanHelper {
    private static final String TAG = "FileScanHelper";
    /**
     * Stored category lists, one per kind of file; each starts empty and is swapped out wholesale
     * by its setter, so a getter hands back the very list object the caller last stored, not a
     * copy.
     */
    private static List<FileEntity.ItemEntity> documentList = new ArrayList<>();
    private static List<FileEntity.ItemEntity> imageList = new ArrayList<>();
    private static List<FileEntity.ItemEntity> videoList = new ArrayList<>();
    private static List<FileEntity.ItemEntity> audioList = new ArrayList<>();
    private static List<FileEntity.ItemEntity> otherList = new ArrayList<>();
    private static List<FileEntity.ItemEntity> mediaList = new ArrayList<>();
    private static List<FileEntity.ItemEntity> apkList = new ArrayList<>();
    private static List<FileEntity.ItemEntity> compressList = new ArrayList<>();

    /**
     * Per-package cache of PackageManagerCompat.getDualPkgUid results used by needFilterMainFile;
     * a package missing from the map has not been looked up since the last clearCaches, and
     * results of zero or below are cached as well.
     */
    private static final Map<String, Integer> filterCounts = new HashMap<>();
    /**
     * Per-package cache of the combined isVHidden test in needFilterMainFile; it only gets entries
     * for packages whose cached count is above zero.
     */
    private static final Map<String, Boolean> filterFlags = new HashMap<>();

    /**
     * Returns the stored reference itself, like the other getters, so changes the caller makes to
     * it are seen by findEntityInCategory.
     */
    public static List<FileEntity.ItemEntity> getCompressList() {
        return compressList;
    }

    /**
     * Decides whether a row owned by pkg is dropped from scans and counts. It returns true only
     * when the cached getDualPkgUid value is above zero, isVHidden is false when called with false
     * and true when called with true, and the path is non-empty and outside /storage/emulated/999/
     * and /storage/caf-999/. Any exception is logged and gives false, so the row is kept rather
     * than lost.
     */
    private static boolean needFilterMainFile(String pkg, String path) {
        try {
            int count;
            Integer exist = filterCounts.get(pkg);
            // The first row seen for a package does the lookup and stores its result; later rows
            // from the same owner reuse it, so each package costs one package-manager call per
            // cache lifetime.
            if (exist == null) {
                count = PackageManagerCompat.getDualPkgUid(XSpaceApp.getAppContext(), pkg);
                filterCounts.put(pkg, count);
            } else {
                count = exist.intValue();
            }
            // Packages with a count of zero or below return here before filterFlags is read, so
            // their isVHidden calls are never made or cached.
            if (count <= 0) {
                return false;
            }
            boolean pkgHid;
            Boolean exist1 = filterFlags.get(pkg);
            if (exist1 == null) {
                // Two isVHidden calls fold into one flag: false then true gives true, while true
                // then true, or false then false, gives false and keeps the package's files.
                pkgHid = !PackageManagerCompat.isVHidden(XSpaceApp.getAppContext(), pkg, false) && PackageManagerCompat.isVHidden(XSpaceApp.getAppContext(), pkg, true);
                filterFlags.put(pkg, Boolean.valueOf(pkgHid));
            } else {
                pkgHid = exist1.booleanValue();
            }
            if (!pkgHid) {
                return false;
            }
            // Example: for a package that passed both checks, a path under /storage/emulated/999/
            // returns false and is kept, while /storage/emulated/0/x.jpg returns true and is
            // filtered; an empty path always returns false.
            return (TextUtils.isEmpty(path) || path.startsWith("/storage/emulated/999/") || path.startsWith("/storage/caf-999/")) ? false : true;
        } catch (Exception e) {
            XSpaceLog.logError(TAG, "needFilterMainFile error:" + e.toString());
            return false;
        }
    }

    /**
     * Looks up color_transfer, and on S_V2 and later also _video_codec_type, for every item in
     * mList by media id, then writes each returned row into its item through setVideoColorInfo. It
     * does nothing below API 30 or for an empty list, and items with no returned row keep the
     * values they already had. Exceptions are logged and swallowed, leaving any items filled
     * before the failure.
     */
    private static void fillHdrInfo(Context context, List<FileEntity.ItemEntity> mList) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return;
        }
        if (!mList.isEmpty()) {
            // From S_V2 the codec column is read through the Files table; earlier releases query
            // the Video table with only the color column, so this URI and the projection below
            // have to change together.
            Uri uri = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2 ? MediaStore.Files.getContentUri("external") : MediaStore.Video.Media.getContentUri("external"));
            String[] projection = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2 ? new String[]{"_id", "color_transfer", "_video_codec_type"} : new String[]{"_id", "color_transfer"};
            StringBuilder selectionBuilder = new StringBuilder();
            // One bound placeholder is added per item, so three items give "_id in (?,?,?)" with
            // their three ids as arguments.
            selectionBuilder.append("_id").append(" in (");
            int size = mList.size();
            String[] selectionArgs = new String[size];
            for (int index = 0; index < size; index++) {
                // Ids are bound as strings because selectionArgs is a String array; the array
                // index matches the item's position in mList.
                selectionArgs[index] = "" + mList.get(index).id;
                if (index != size - 1) {
                    selectionBuilder.append("?,");
                } else {
                    selectionBuilder.append("?)");
                }
            }
            Cursor cursor = null;
            try {
                try {
                    // Cursor columns follow the projection order: 0 is _id, 1 is color_transfer
                    // and 2, present only from S_V2, is the codec type.
                    cursor = context.getContentResolver().query(uri, projection, String.valueOf(selectionBuilder), selectionArgs, null, null);
                    while (cursor != null && cursor.moveToNext()) {
                        int id = cursor.getInt(0);
                        int colorTransfer = cursor.getInt(1);
                        // The SDK is checked again per row so column 2 is only read when the
                        // projection includes it; older releases pass a null codec type.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2) {
                            String codecType = cursor.getString(2);
                            setVideoColorInfo(id, mList, colorTransfer, codecType);
                        } else {
                            setVideoColorInfo(id, mList, colorTransfer, null);
                        }
                    }
                    // On success the cursor is closed here; an exception from the query or the
                    // loop lands in the catch below, which logs it and closes the cursor instead.
                    if (cursor != null) {
                        try {
                            cursor.close();
                        } catch (Exception e) {
                            XSpaceLog.logError(TAG, "queryHDR10Data release resource Exception : " + e.toString());
                        }
                    }
                } catch (Exception e2) {
                    XSpaceLog.logError(TAG, "queryHDR10Data Exception : " + e2.toString());
                    if (cursor != null) {
                        try {
                            cursor.close();
                        } catch (Exception e3) {
                            XSpaceLog.logError(TAG, "queryHDR10Data release resource Exception : " + e3.toString());
                        }
                    }
                }
            } catch (Throwable th) {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e4) {
                        XSpaceLog.logError(TAG, "queryHDR10Data release resource Exception : " + e4.toString());
                    }
                }
                throw th;
            }
        }
    }

    /**
     * Each setter stores the given list reference as is and drops the previous one; nothing copies
     * or sorts it, so callers pass the lists they want findEntityInCategory and the getters to
     * return.
     */
    public static void setApkList(List<FileEntity.ItemEntity> list) {
        apkList = list;
    }

    public static void setAudioList(List<FileEntity.ItemEntity> list) {
        audioList = list;
    }

    public static void setImageList(List<FileEntity.ItemEntity> list) {
        imageList = list;
    }

    public static void setVideoList(List<FileEntity.ItemEntity> list) {
        videoList = list;
    }

    public static void setOtherList(List<FileEntity.ItemEntity> list) {
        otherList = list;
    }

    public static void setMediaList(List<FileEntity.ItemEntity> list) {
        mediaList = list;
    }

    public static void setDocumentList(List<FileEntity.ItemEntity> list) {
        documentList = list;
    }

    public static void setCompressList(List<FileEntity.ItemEntity> list) {
        compressList = list;
    }

    /**
     * Linear search for the first item with this media id; only that item is updated, so a
     * duplicate id later in mList is left untouched and an id with no match changes nothing. Each
     * cursor row costs up to mList.size() comparisons.
     */
    private static void setVideoColorInfo(int id, List<FileEntity.ItemEntity> mList, int colorTransfer, String codecType) {
        for (FileEntity.ItemEntity entity : mList) {
            if (entity.id == id) {
                entity.colorTransfer = colorTransfer;
                entity.videoCodecType = codecType;
                return;
            }
        }
    }

    /**
     * Without this, counts and hidden flags cached in earlier scans are reused for the life of the
     * process; after clearing, the next needFilterMainFile call per package queries the package
     * manager again.
     */
    public static void clearCaches() {
        filterCounts.clear();
        filterFlags.clear();
    }

    /**
     * Deletes rows of the external Files table whose _data equals the given path. result stays -1
     * only when delete throws, so true is returned whenever the call completes, including when no
     * row matched and 0 rows were removed.
     */
    public static boolean deleteMediaData(String data) {
        int result = -1;
        try {
            result = XSpaceApp.getAppContext().getContentResolver().delete(MediaStore.Files.getContentUri("external"), "_data = ?", new String[]{data});
        } catch (Exception e) {
            XSpaceLog.logError(TAG, "deleteMediaData error = " + e.getMessage());
        }
        return result != -1;
    }

    /**
     * Collects category 6 files from the external Files table for the listed packages, newest
     * first. An empty package list returns an empty list without querying. Each item gets type 6,
     * zero duration, a millisecond date and the owner package; its id is not assigned here.
     */
    public static List<FileEntity.ItemEntity> getApkData(Context context) {
        Exception e;
        VLog.d(TAG, "start getApkData.");
        Cursor cursor = null;
        Cursor cursor1 = null;
        List<FileEntity.ItemEntity> list = new ArrayList();
        // This list decides ownership: a row is kept only when pkgList.contains finds its
        // owner_package_name.
        List<String> pkgList = PermissionUtils.getAllPackageNames(context);
        if (pkgList.size() <= 0) {
            XSpaceLog.logDebug(TAG, "hidden-list-empty");
            return list;
        }
        // The column order fixes the cursor indices read below: 0 path, 1 display name, 2
        // date_modified, 3 size, 4 owner; the API 30 query reuses the same array.
        String[] projection = new String[]{"_data", "_display_name", "date_modified", "_size", "owner_package_name"};
        try {
            try {
                cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), projection, null, null, null, null);
                while (cursor != null && cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    String name = cursor.getString(1);
                    long dateModify = cursor.getLong(2);
                    long size = cursor.getLong(3);
                    String owner = cursor.getString(4);
                    // Because && short-circuits, getFileCategory and needFilterMainFile run only
                    // for rows that already passed the size, own-file and owner checks, so
                    // needFilterMainFile's caches only gain entries for listed owners.
                    if (size > 0 && !OwnFileChecker.isOwnFilePath(owner, path) && pkgList.contains(owner) && getFileCategory(path) == 6 && !needFilterMainFile(owner, path)) {
                        FileEntity.ItemEntity item = new FileEntity.ItemEntity();
                        item.type = 6;
                        item.name = name;
                        item.path = path;
                        // date_modified is in seconds, so multiplying by 1000 gives milliseconds;
                        // 1500 becomes 1500000.
                        item.date = dateModify * 1000;
                        item.size = size;
                        item.duration = 0;
                        item.owner = owner;
                        list.add(item);
                    }
                }
                // On API 30 the media provider of user 999 is queried as well
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.R) {
                    cursor1 = context.getContentResolver().query(Uri.parse("content://999@media/external/file"), projection, null, null, null, null);
                    while (cursor1 != null && cursor1.moveToNext()) {
                        String path2 = cursor1.getString(0);
                        String name2 = cursor1.getString(1);
                        long dateModify2 = cursor1.getLong(2);
                        long size2 = cursor1.getLong(3);
                        String owner2 = cursor1.getString(4);
                        if (size2 > 0 && !OwnFileChecker.isOwnFilePath(owner2, path2) && pkgList.contains(owner2) && getFileCategory(path2) == 6 && !needFilterMainFile(owner2, path2)) {
                            FileEntity.ItemEntity item2 = new FileEntity.ItemEntity();
                            item2.type = 6;
                            item2.name = name2;
                            item2.path = path2;
                            item2.date = dateModify2 * 1000;
                            item2.size = size2;
                            item2.duration = 0;
                            item2.owner = owner2;
                            // Rows of this second query are skipped when list.contains finds an
                            // equal item already present; rows of the first query are never
                            // checked against each other.
                            if (!list.contains(item2)) {
                                list.add(item2);
                            }
                        }
                    }
                }
                // newestFirstComparator orders by date, newest first.
                list.sort(newestFirstComparator);
                // Sorting happens only after both loops, so the list returned from the catch below
                // keeps provider order instead.
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (cursor1 != null) {
                        cursor1.close();
                    }
                } catch (Exception e1) {
                    XSpaceLog.logError(TAG, "getApkData release resource Exception : " + e1.toString());
                }
                VLog.d(TAG, "finish getApkData. size: " + list.size());
                return list;
            } catch (Exception e3) {
                // Any exception ends the scan: the rows gathered before it are returned unsorted,
                // after the stack trace is recorded with FfpmReporter and both cursors are closed.
                e = e3;
                XSpaceLog.logError(TAG, "getApkData Exception : " + e.toString());
                FfpmReporter.recordEvent(2, 1, "10113_5", VLog.getStackTraceString(e));
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (cursor1 != null) {
                        cursor1.close();
                    }
                } catch (Exception e4) {
                    XSpaceLog.logError(TAG, "getApkData release resource Exception : " + e4.toString());
                }
                VLog.d(TAG, "finish getApkData. size: " + list.size());
                return list;
            }
        } catch (Throwable th) {
            try {
                if (cursor != null) {
                    cursor.close();
                }
                if (cursor1 != null) {
                    cursor1.close();
                }
            } catch (Exception e6) {
                XSpaceLog.logError(TAG, "getApkData release resource Exception : " + e6.toString());
            }
            throw th;
        }
    }

    /**
     * Audio counterpart of getApkData: it queries the Audio table, keeps category 4 files and also
     * copies duration and artist into each item. An empty package list gives an empty list, and a
     * failure returns the rows read so far, unsorted.
     */
    public static List<FileEntity.ItemEntity> getAudioData(Context context) {
        Exception e;
        VLog.d(TAG, "start getAudioData.");
        Cursor cursor = null;
        Cursor cursor1 = null;
        List<FileEntity.ItemEntity> list = new ArrayList();
        List<String> pkgList = PermissionUtils.getAllPackageNames(context);
        if (pkgList.size() <= 0) {
            XSpaceLog.logDebug(TAG, "hidden-list-empty");
            return list;
        }
        // Index map: 0 path, 1 name, 2 duration, 3 date_modified, 4 size, 5 owner, 6 artist; the
        // API 30 query reuses this projection against the second file URI, so the same indices
        // apply to both cursors.
        String[] projection = new String[]{"_data", "_display_name", "duration", "date_modified", "_size", "owner_package_name", "artist"};
        try {
            try {
                cursor = context.getContentResolver().query(MediaStore.Audio.Media.getContentUri("external"), projection, null, null, null, null);
                while (cursor != null && cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    String name = cursor.getString(1);
                    long duration = cursor.getLong(2);
                    long dateModify = cursor.getLong(3);
                    long size = cursor.getLong(4);
                    String owerName = cursor.getString(5);
                    String artist = cursor.getString(6);
                    if (size > 0 && !OwnFileChecker.isOwnFilePath(owerName, path) && pkgList.contains(owerName) && getFileCategory(path) == 4 && !needFilterMainFile(owerName, path)) {
                        FileEntity.ItemEntity item = new FileEntity.ItemEntity();
                        item.type = 4;
                        item.name = name;
                        item.path = path;
                        // duration is stored as the provider's millisecond value, unlike date,
                        // which is scaled up from seconds.
                        item.duration = duration;
                        item.date = dateModify * 1000;
                        item.size = size;
                        item.artist = artist;
                        item.owner = owerName;
                        list.add(item);
                    }
                }
                // As in getApkData, API 30 adds rows from the second provider URI, and only those
                // rows are checked with list.contains before being added.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.R) {
                    cursor1 = context.getContentResolver().query(Uri.parse("content://999@media/external/file"), projection, null, null, null, null);
                    while (cursor1 != null && cursor1.moveToNext()) {
                        String path2 = cursor1.getString(0);
                        String name2 = cursor1.getString(1);
                        long duration2 = cursor1.getLong(2);
                        long dateModify2 = cursor1.getLong(3);
                        long size2 = cursor1.getLong(4);
                        String owerName2 = cursor1.getString(5);
                        String artist2 = cursor1.getString(6);
                        if (size2 > 0 && !OwnFileChecker.isOwnFilePath(owerName2, path2) && pkgList.contains(owerName2) && getFileCategory(path2) == 4 && !needFilterMainFile(owerName2, path2)) {
                            FileEntity.ItemEntity item2 = new FileEntity.ItemEntity();
                            item2.type = 4;
                            item2.name = name2;
                            item2.path = path2;
                            item2.duration = duration2;
                            item2.date = dateModify2 * 1000;
                            item2.size = size2;
                            item2.artist = artist2;
                            item2.owner = owerName2;
                            if (!list.contains(item2)) {
                                list.add(item2);
                            }
                        }
                    }
                }
                list.sort(newestFirstComparator);
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (cursor1 != null) {
                        cursor1.close();
                    }
                } catch (Exception e1) {
                    XSpaceLog.logError(TAG, "getAudioData release resource Exception : " + e1.toString());
                }
                VLog.d(TAG, "finish getAudioData. size: " + list.size());
                return list;
            } catch (Exception e3) {
                e = e3;
                XSpaceLog.logError(TAG, "getAudioData Exception : " + e.toString());
                FfpmReporter.recordEvent(2, 1, "10113_5", VLog.getStackTraceString(e));
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (cursor1 != null) {
                        cursor1.close();
                    }
                } catch (Exception e4) {
                    XSpaceLog.logError(TAG, "getAudioData release resource Exception : " + e4.toString());
                }
                VLog.d(TAG, "finish getAudioData. size: " + list.size());
                return list;
            }
        } catch (Throwable th) {
            try {
                if (cursor != null) {
                    cursor.close();
                }
                if (cursor1 != null) {
                    cursor1.close();
                }
            } catch (Exception e6) {
                XSpaceLog.logError(TAG, "getAudioData release resource Exception : " + e6.toString());
            }
            throw th;
        }
    }

    /**
     * Same scan as getApkData over the Files table, but keeping category 5 files and tagging them
     * type 5.
     */
    public static List<FileEntity.ItemEntity> getCompressData(Context context) {
        Exception e;
        VLog.d(TAG, "start getCompressData.");
        Cursor cursor = null;
        Cursor cursor1 = null;
        List<FileEntity.ItemEntity> list = new ArrayList();
        List<String> pkgList = PermissionUtils.getAllPackageNames(context);
        if (pkgList.size() <= 0) {
            XSpaceLog.logDebug(TAG, "hidden-list-empty");
            return list;
        }
        String[] projection = new String[]{"_data", "_display_name", "date_modified", "_size", "owner_package_name"};
        try {
            try {
                cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), projection, null, null, null, null);
                while (cursor != null && cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    String name = cursor.getString(1);
                    long dateModify = cursor.getLong(2);
                    long size = cursor.getLong(3);
                    String owner = cursor.getString(4);
                    // Only the category value differs from getApkData's filter, and it must stay
                    // in step with the numbering returned by getFileCategory.
                    if (size > 0 && !OwnFileChecker.isOwnFilePath(owner, path) && pkgList.contains(owner) && getFileCategory(path) == 5 && !needFilterMainFile(owner, path)) {
                        FileEntity.ItemEntity item = new FileEntity.ItemEntity();
                        item.type = 5;
                        item.name = name;
                        item.path = path;
                        item.date = dateModify * 1000;
                        item.size = size;
                        item.duration = 0;
                        item.owner = owner;
                        list.add(item);
                    }
                }
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.R) {
                    cursor1 = context.getContentResolver().query(Uri.parse("content://999@media/external/file"), projection, null, null, null, null);
                    while (cursor1 != null && cursor1.moveToNext()) {
                        String path2 = cursor1.getString(0);
                        String name2 = cursor1.getString(1);
                        long dateModify2 = cursor1.getLong(2);
                        long size2 = cursor1.getLong(3);
                        String owner2 = cursor1.getString(4);
                        if (size2 > 0 && !OwnFileChecker.isOwnFilePath(owner2, path2) && pkgList.contains(owner2) && getFileCategory(path2) == 5 && !needFilterMainFile(owner2, path2)) {
                            FileEntity.ItemEntity item2 = new FileEntity.ItemEntity();
                            item2.type = 5;
                            item2.name = name2;
                            item2.path = path2;
                            item2.date = dateModify2 * 1000;
                            item2.size = size2;
                            item2.duration = 0;
                            item2.owner = owner2;
                            if (!list.contains(item2)) {
                                list.add(item2);
                            }
                        }
                    }
                }
                list.sort(newestFirstComparator);
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (cursor1 != null) {
                        cursor1.close();
                    }
                } catch (Exception e1) {
                    XSpaceLog.logError(TAG, "getCompressData release resource Exception : " + e1.toString());
                }
                VLog.d(TAG, "finish getCompressData. size: " + list.size());
                return list;
            } catch (Exception e3) {
                e = e3;
                XSpaceLog.logError(TAG, "getCompressData Exception : " + e.toString());
                FfpmReporter.recordEvent(2, 1, "10113_5", VLog.getStackTraceString(e));
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (cursor1 != null) {
                        cursor1.close();
                    }
                } catch (Exception e4) {
                    XSpaceLog.logError(TAG, "getCompressData release resource Exception : " + e4.toString());
                }
                VLog.d(TAG, "finish getCompressData. size: " + list.size());
                return list;
            }
        } catch (Throwable th) {
            try {
                if (cursor != null) {
                    cursor.close();
                }
                if (cursor1 != null) {
                    cursor1.close();
                }
            } catch (Exception e6) {
                XSpaceLog.logError(TAG, "getCompressData release resource Exception : " + e6.toString());
            }
            throw th;
        }
    }

    /**
     * Same Files-table scan as getApkData, keeping category 3 files with type 3;
     * getDocumentNameCounts builds its tally on this result.
     */
    public static List<FileEntity.ItemEntity> getDocumentData(Context context) {
        Exception e;
        VLog.d(TAG, "start getDocumentData.");
        Cursor cursor = null;
        Cursor cursor1 = null;
        List<FileEntity.ItemEntity> list = new ArrayList();
        List<String> pkgList = PermissionUtils.getAllPackageNames(context);
        if (pkgList.size() <= 0) {
            XSpaceLog.logDebug(TAG, "hidden-list-empty");
            return list;
        }
        String[] projection = new String[]{"_data", "_display_name", "date_modified", "_size", "owner_package_name"};
        try {
            try {
                cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), projection, null, null, null, null);
                while (cursor != null && cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    String name = cursor.getString(1);
                    long dateModify = cursor.getLong(2);
                    long size = cursor.getLong(3);
                    String owner = cursor.getString(4);
                    if (size > 0 && !OwnFileChecker.isOwnFilePath(owner, path) && pkgList.contains(owner) && getFileCategory(path) == 3 && !needFilterMainFile(owner, path)) {
                        FileEntity.ItemEntity item = new FileEntity.ItemEntity();
                        item.type = 3;
                        item.name = name;
                        item.path = path;
                        item.date = dateModify * 1000;
                        item.size = size;
                        item.duration = 0;
                        item.owner = owner;
                        list.add(item);
                    }
                }
                // API 30 second pass, merged and deduplicated the same way as in getApkData.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.R) {
                    cursor1 = context.getContentResolver().query(Uri.parse("content://999@media/external/file"), projection, null, null, null, null);
                    while (cursor1 != null && cursor1.moveToNext()) {
                        String path2 = cursor1.getString(0);
                        String name2 = cursor1.getString(1);
                        long dateModify2 = cursor1.getLong(2);
                        long size2 = cursor1.getLong(3);
                        String owner2 = cursor1.getString(4);
                        if (size2 > 0 && !OwnFileChecker.isOwnFilePath(owner2, path2) && pkgList.contains(owner2) && getFileCategory(path2) == 3 && !needFilterMainFile(owner2, path2)) {
                            FileEntity.ItemEntity item2 = new FileEntity.ItemEntity();
                            item2.type = 3;
                            item2.name = name2;
                            item2.path = path2;
                            item2.date = dateModify2 * 1000;
                            item2.size = size2;
                            item2.duration = 0;
                            item2.owner = owner2;
                            if (!list.contains(item2)) {
                                list.add(item2);
                            }
                        }
                    }
                }
                list.sort(newestFirstComparator);
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (cursor1 != null) {
                        cursor1.close();
                    }
                } catch (Exception e1) {
                    XSpaceLog.logError(TAG, "getAudioData release resource Exception : " + e1.toString());
                }
                VLog.d(TAG, "finish getDocumentData. size: " + list.size());
                return list;
            } catch (Exception e5) {
                e = e5;
                XSpaceLog.logError(TAG, "getAudioData Exception : " + e.toString());
                FfpmReporter.recordEvent(2, 1, "10113_5", VLog.getStackTraceString(e));
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (cursor1 != null) {
                        cursor1.close();
                    }
                } catch (Exception e6) {
                    XSpaceLog.logError(TAG, "getAudioData release resource Exception : " + e6.toString());
                }
                VLog.d(TAG, "finish getDocumentData. size: " + list.size());
                return list;
            }
        } catch (Throwable th) {
            try {
                if (cursor != null) {
                    cursor.close();
                }
                if (cursor1 != null) {
                    cursor1.close();
                }
            } catch (Exception e3) {
                XSpaceLog.logError(TAG, "getAudioData release resource Exception : " + e3.toString());
            }
            throw th;
        }
    }

    /**
     * Runs a full getDocumentData scan and tallies the items by the value
     * FileTypeUtils.getFileExtension returns for each display name; two names with the same
     * extension give that key the count 2. An empty package list gives an empty map, and a failed
     * scan gives counts for the rows read before the failure.
     */
    public static Map<String, Integer> getDocumentNameCounts(Context context) {
        Map<String, Integer> map = new HashMap<>();
        for (FileEntity.ItemEntity entity : getDocumentData(context)) {
            String ext = FileTypeUtils.getFileExtension(entity.name);
            Integer exist = map.get(ext);
            // The first occurrence of an extension stores 1; every later one replaces the stored
            // count with one more.
            if (exist == null) {
                map.put(ext, 1);
            } else {
                map.put(ext, Integer.valueOf(exist.intValue() + 1));
            }
        }
        return map;
    }

    /**
     * Image scan over the Images table that keeps category 1 files and also copies orientation,
     * datetaken, media id, MIME type, width and height into each item. Unlike the Files-table
     * scans it has no API 30 second query, and unlike getVideoData it does no HDR lookup.
     */
    public static List<FileEntity.ItemEntity> getImageData(Context context) {
        String msg;
        StringBuilder sb;
        VLog.d(TAG, "start getImageData.");
        List<FileEntity.ItemEntity> mList = new ArrayList<>();
        List<String> pkgList = PermissionUtils.getAllPackageNames(context);
        if (pkgList.size() <= 0) {
            XSpaceLog.logDebug(TAG, "hidden-list-empty");
            return mList;
        }
        Cursor cursor = null;
        // Index map: 0 path, 1 name, 2 date_modified, 3 size, 4 owner, 5 orientation, 6 datetaken,
        // 7 _id, 8 mime_type, 9 width, 10 height.
        String[] projection = {"_data", "_display_name", "date_modified", "_size", "owner_package_name", "orientation", "datetaken", "_id", "mime_type", "width", "height"};
        try {
            try {
                cursor = context.getContentResolver().query(MediaStore.Images.Media.getContentUri("external"), projection, null, null, null, null);
                while (cursor != null && cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    String name = cursor.getString(1);
                    long dateModify = cursor.getLong(2);
                    long size = cursor.getLong(3);
                    String owerName = cursor.getString(4);
                    int orientation = cursor.getInt(5);
                    long dateTaken = cursor.getLong(6);
                    int mediaId = cursor.getInt(7);
                    String mimeType = cursor.getString(8);
                    int width = cursor.getInt(9);
                    int height = cursor.getInt(10);
                    if (size > 0 && !OwnFileChecker.isOwnFilePath(owerName, path) && pkgList.contains(owerName) && getFileCategory(path) == 1 && !needFilterMainFile(owerName, path)) {
                        FileEntity.ItemEntity item = new FileEntity.ItemEntity();
                        item.type = 1;
                        item.name = name;
                        item.path = path;
                        item.date = dateModify * 1000;
                        item.size = size;
                        item.duration = 0;
                        item.owner = owerName;
                        item.orientation = orientation;
                        // datetaken is stored as read, while date above is scaled from seconds to
                        // milliseconds.
                        item.datetaken = dateTaken;
                        // findEntityInCategory matches items by this media id once the list has
                        // been stored with setImageList.
                        item.id = mediaId;
                        item.mime_type = mimeType;
                        item.width = width;
                        item.height = height;
                        mList.add(item);
                    }
                }
                // The list is sorted before the cursor is closed, so even when closing fails and
                // the error is logged, the returned list is already in newest-first order.
                mList.sort(newestFirstComparator);
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        msg = e.toString();
                        sb = new StringBuilder();
                        sb.append("getImageData release resource Exception : ");
                        sb.append(msg);
                        XSpaceLog.logError(TAG, sb.toString());
                        VLog.d(TAG, "finish getImageData. size: " + mList.size());
                        return mList;
                    }
                }
            } catch (Exception e2) {
                XSpaceLog.logError(TAG, "loadPics Exception : " + e2.toString());
                FfpmReporter.recordEvent(2, 1, "10113_5", VLog.getStackTraceString(e2));
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e3) {
                        msg = e3.toString();
                        sb = new StringBuilder();
                        sb.append("getImageData release resource Exception : ");
                        sb.append(msg);
                        XSpaceLog.logError(TAG, sb.toString());
                        VLog.d(TAG, "finish getImageData. size: " + mList.size());
                        return mList;
                    }
                }
            }
            VLog.d(TAG, "finish getImageData. size: " + mList.size());
            return mList;
        } catch (Throwable th) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e4) {
                    XSpaceLog.logError(TAG, "getImageData release resource Exception : " + e4.toString());
                }
            }
            throw th;
        }
    }

    /**
     * Groups images and videos by owning app. For each uid it resolves a package and clone flag
     * through CloneAppHelper, scans the whole Images and Video tables for files owned by that
     * package, merges and sorts them newest first, and adds one owner/items pair if anything
     * matched. Pairs are finally ordered by ownerComparator. A user of -10000 scans every uid from
     * getHideAppUids; any other value scans only that uid.
     */
    public static List<Pair<FileEntity.ItemEntity.OwnerEntity, List<FileEntity.ItemEntity>>> getImageVideoData(Context context, int user) {
        String msg;
        StringBuilder errMsg;
        Exception e;
        VLog.d(TAG, "start getImageVideoData");
        List<Pair<FileEntity.ItemEntity.OwnerEntity, List<FileEntity.ItemEntity>>> datas = new ArrayList<>();
        // An empty hidden-uid list returns at once, even when a specific user is passed in.
        int[] users = PermissionUtils.getHideAppUids(context);
        if (users.length <= 0) {
            XSpaceLog.logDebug(TAG, "hidden-list-empty");
            return datas;
        }
        if (user != -10000) {
            // The given user replaces the whole array and is not checked against the hidden uids.
            users = new int[]{user};
        }
        Cursor cursor = null;
        String[] imageProjection = {"_data", "_display_name", "date_modified", "_size", "owner_package_name", "orientation", "datetaken", "_id", "mime_type", "width", "height"};
        String[] videoProjection = {"_data", "_display_name", "date_modified", "_size", "duration", "owner_package_name", "orientation", "datetaken", "_id", "mime_type", "width", "height"};
        try {
            try {
                for (int i = 0; i < users.length; i++) {
                    int uid = users[i];
                    // pkgName is compared with each row's owner through TextUtils.equals, so it
                    // alone decides which rows belong to this uid.
                    String pkgName = CloneAppHelper.getPackageByUid(uid);
                    boolean isClonApp = CloneAppHelper.isCloneUid(uid);
                    List<FileEntity.ItemEntity> mItemList = new ArrayList<>();
                    // The single cursor variable is reused across uids and both tables, so each
                    // earlier cursor is closed before being replaced; the last one is closed after
                    // the loop.
                    if (cursor != null) {
                        cursor.close();
                    }
                    // Both tables are read in full again for every uid, so the work grows with the
                    // number of uids times the number of provider rows.
                    cursor = context.getContentResolver().query(MediaStore.Images.Media.getContentUri("external"), imageProjection, null, null, null, null);
                    // count totals the images and videos accepted for this uid and becomes the
                    // group's ownerCount.
                    int count = 0;
                    while (cursor != null && cursor.moveToNext()) {
                        String path = cursor.getString(0);
                        String name = cursor.getString(1);
                        long dateModify = cursor.getLong(2);
                        long size = cursor.getLong(3);
                        String owerName = cursor.getString(4);
                        int orientation = cursor.getInt(5);
                        long dateTaken = cursor.getLong(6);
                        int mediaId = cursor.getInt(7);
                        String mimeType = cursor.getString(8);
                        int width = cursor.getInt(9);
                        int height = cursor.getInt(10);
                        // Clone apps only keep files under the clone user's storage, main apps only files outside it
                        if (size > 0 && !OwnFileChecker.isOwnFilePath(owerName, path) && TextUtils.equals(pkgName, owerName) && getFileCategory(path) == 1 && ((!isClonApp && !TextUtils.isEmpty(path) && !path.startsWith("/storage/emulated/999/") && !path.startsWith("/storage/caf-999/")) || (isClonApp && !TextUtils.isEmpty(path) && (path.startsWith("/storage/emulated/999/") || path.startsWith("/storage/caf-999/"))))) {
                            FileEntity.ItemEntity item = new FileEntity.ItemEntity();
                            item.type = 1;
                            item.name = name;
                            item.path = path;
                            item.date = dateModify * 1000;
                            item.size = size;
                            item.owner = owerName;
                            item.duration = 0;
                            item.orientation = orientation;
                            item.datetaken = dateTaken;
                            item.id = mediaId;
                            item.mime_type = mimeType;
                            item.width = width;
                            item.height = height;
                            count++;
                            mItemList.add(item);
                        }
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    // Video index map: 0 path, 1 name, 2 date_modified, 3 size, 4 duration, 5
                    // owner, 6 orientation, 7 datetaken, 8 _id, 9 mime_type, 10 width, 11 height.
                    cursor = context.getContentResolver().query(MediaStore.Video.Media.getContentUri("external"), videoProjection, null, null, null, null);
                    // This local list shadows the static videoList field within the loop; the
                    // stored field is not touched here.
                    List<FileEntity.ItemEntity> videoList = new ArrayList<>();
                    while (cursor != null && cursor.moveToNext()) {
                        String path2 = cursor.getString(0);
                        String name2 = cursor.getString(1);
                        long dateModify2 = cursor.getLong(2);
                        long size2 = cursor.getLong(3);
                        long duration = cursor.getLong(4);
                        String videoOwner = cursor.getString(5);
                        int videoOrientation = cursor.getInt(6);
                        long videoDateTaken = cursor.getLong(7);
                        int videoId = cursor.getInt(8);
                        String videoMimeType = cursor.getString(9);
                        int videoWidth = cursor.getInt(10);
                        int videoHeight = cursor.getInt(11);
                        // Neither images nor videos here go through needFilterMainFile; the clone
                        // flag and the path prefix decide instead.
                        if (size2 > 0 && !OwnFileChecker.isOwnFilePath(videoOwner, path2) && TextUtils.equals(pkgName, videoOwner) && getFileCategory(path2) == 2) {
                            // Example: for a clone uid, /storage/caf-999/v.mp4 is kept and
                            // /storage/emulated/0/v.mp4 is not; for a main uid it is the other way
                            // round, and an empty path is rejected in both cases.
                            if ((!isClonApp && !TextUtils.isEmpty(path2) && !path2.startsWith("/storage/emulated/999/") && !path2.startsWith("/storage/caf-999/")) || (isClonApp && !TextUtils.isEmpty(path2) && (path2.startsWith("/storage/emulated/999/") || path2.startsWith("/storage/caf-999/")))) {
                                FileEntity.ItemEntity item2 = new FileEntity.ItemEntity();
                                item2.type = 2;
                                item2.name = name2;
                                item2.path = path2;
                                item2.date = dateModify2 * 1000;
                                item2.size = size2;
                                item2.duration = duration;
                                item2.owner = videoOwner;
                                item2.orientation = videoOrientation;
                                item2.datetaken = videoDateTaken;
                                item2.id = videoId;
                                item2.mime_type = videoMimeType;
                                item2.width = videoWidth;
                                item2.height = videoHeight;
                                count++;
                                videoList.add(item2);
                            }
                        }
                    }
                    // HDR details are filled while the videos are still a separate list, so the
                    // _id IN query only carries video ids.
                    fillHdrInfo(context, videoList);
                    mItemList.addAll(videoList);
                    // Uids with no matching files add no pair, so the result can be shorter than
                    // the uid array.
                    if (mItemList.size() > 0) {
                        mItemList.sort(newestFirstComparator);
                        FileEntity.ItemEntity.OwnerEntity owerEntity = new FileEntity.ItemEntity.OwnerEntity();
                        // ownerName comes from CloneAppHelper.getAppName and is the value
                        // ownerComparator sorts by.
                        owerEntity.ownerName = CloneAppHelper.getAppName(uid);
                        owerEntity.uid = uid;
                        owerEntity.ownerCount = count;
                        datas.add(new Pair<>(owerEntity, mItemList));
                    }
                }
                VLog.d(TAG, "data loading\uff1a" + datas.size());
                // This orders the groups by owner name; the items inside each group were already
                // sorted newest first.
                datas.sort(ownerComparator);
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e2) {
                        msg = e2.toString();
                        errMsg = new StringBuilder();
                        errMsg.append("getImageVideoData release resource Exception : ");
                        errMsg.append(msg);
                        XSpaceLog.logError(TAG, errMsg.toString());
                        VLog.d(TAG, "finish getImageVideoData. size: " + datas.size());
                        return datas;
                    }
                }
            } catch (Exception e3) {
                e = e3;
                XSpaceLog.logError(TAG, "getImageVideoData Exception : " + e.toString());
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e4) {
                        msg = e4.toString();
                        errMsg = new StringBuilder();
                        errMsg.append("getImageVideoData release resource Exception : ");
                        errMsg.append(msg);
                        XSpaceLog.logError(TAG, errMsg.toString());
                        VLog.d(TAG, "finish getImageVideoData. size: " + datas.size());
                        return datas;
                    }
                }
                VLog.d(TAG, "finish getImageVideoData. size: " + datas.size());
                return datas;
            }
            VLog.d(TAG, "finish getImageVideoData. size: " + datas.size());
            return datas;
        } catch (Throwable th) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e5) {
                    XSpaceLog.logError(TAG, "getImageVideoData release resource Exception : " + e5.toString());
                }
            }
            throw th;
        }
    }

    /**
     * Returns whatever list setApkList last stored, or the initial empty list if it was never
     * called.
     */
    public static List<FileEntity.ItemEntity> getApkList() {
        return apkList;
    }

    public static List<FileEntity.ItemEntity> getAudioList() {
        return audioList;
    }

    public static List<FileEntity.ItemEntity> getImageList() {
        return imageList;
    }

    public static List<FileEntity.ItemEntity> getVideoList() {
        return videoList;
    }

    public static List<FileEntity.ItemEntity> getOtherList() {
        return otherList;
    }

    public static List<FileEntity.ItemEntity> getMediaList() {
        return mediaList;
    }

    /**
     * Maps a path's MIME code to the category numbers used elsewhere: 1 image, 2 video, 3
     * document, 4 audio, 6 apk, 5 compressed and 7 for anything else or for a path with no file
     * info. Unlike getFileCategory it never returns 999 for hidden files or Android/data paths.
     */
    private static int getFileType(String filePath) {
        FileMetaUtils.FileInfo mi = FileMetaUtils.getFileInfo(filePath);
        if (mi == null) {
            return 7;
        }
        int mimeCode = FileMetaUtils.getMimeCode(mi.mimeType);
        // The tests run in this order and the first match wins, so a code that passes more than
        // one test takes the earlier category.
        if (FileMetaUtils.isImageCode(mimeCode)) {
            return 1;
        }
        if (FileMetaUtils.isVideoCode(mimeCode)) {
            return 2;
        }
        if (FileMetaUtils.isDocumentCode(mimeCode)) {
            return 3;
        }
        if (FileMetaUtils.isAudioCode(mimeCode)) {
            return 4;
        }
        if (FileMetaUtils.isApkCode(mimeCode)) {
            return 6;
        }
        return FileMetaUtils.isCompressCode(mimeCode) ? 5 : 7;
    }

    /**
     * Counts files from a custom provider URI into per-category totals and collects the display
     * names of documents. Only rows with is_single_file equal to 1 and a non-empty path and name
     * are counted, each categorised by getFileType. Any exception returns the all-zero stats built
     * first, and the finally block closes the cursor on every path.
     */
    public static SpaceStats getSpaceStats(Context context) {
        SpaceStats stat = new SpaceStats(0, 0, 0, 0, 0, 0, 0, new ArrayList());
        Cursor cursor = null;
        try {
            try {
                // The projection is null so every column comes back; each column is then looked up
                // by name on every row, and when the lookup fails the value keeps its default.
                cursor = context.getContentResolver().query(Uri.parse("content://media/external/xspace_all_file"), null, null, null, null, null);
                int totalNum = 0;
                int apkNum = 0;
                int zipNum = 0;
                int docNum = 0;
                int videoNum = 0;
                int picNum = 0;
                int audioNum = 0;
                List<String> dnames = new ArrayList<>();
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        int index1 = cursor.getColumnIndex("_data");
                        int index2 = cursor.getColumnIndex("_display_name");
                        int index3 = cursor.getColumnIndex("is_single_file");
                        String data = "";
                        if (index1 > 0) {
                            data = cursor.getString(cursor.getColumnIndex("_data"));
                        }
                        String dname = "";
                        if (index2 > 0) {
                            dname = cursor.getString(cursor.getColumnIndex("_display_name"));
                        } else if (!TextUtils.isEmpty(data)) {
                            String[] path = data.split("/");
                            // Without a name column the last path segment is used, so data
                            // /a/b/c.txt gives the name c.txt.
                            dname = path[path.length - 1];
                        }
                        // A missing is_single_file column gives -1, which never equals 1, so such
                        // rows are skipped.
                        int isSingle = index3 > 0 ? cursor.getInt(cursor.getColumnIndex("is_single_file")) : -1;
                        if (isSingle == 1 && !TextUtils.isEmpty(data) && !TextUtils.isEmpty(dname)) {
                            // totalNum counts every accepted row, including category 7, which has
                            // no counter of its own, so it can exceed the sum of the six type
                            // counts.
                            totalNum++;
                            int type = getFileType(data);
                            switch (type) {
                                case 1:
                                    picNum++;
                                    break;
                                case 2:
                                    videoNum++;
                                    break;
                                case 3:
                                    docNum++;
                                    // Only documents record their names, which become
                                    // SpaceStats.documentNames.
                                    dnames.add(dname);
                                    break;
                                case 4:
                                    audioNum++;
                                    break;
                                case 5:
                                    zipNum++;
                                    break;
                                case 6:
                                    apkNum++;
                                    break;
                            }
                        }
                    }
                }
                // Returned on success; the finally block below still runs and closes the cursor.
                return new SpaceStats(picNum, videoNum, docNum, zipNum, apkNum, audioNum, totalNum, dnames);
            } catch (Exception e) {
                VLog.e(TAG, "getIsolateDetailSpace error: " + e);
                return stat;
            }
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e3) {
                    // a failed close is ignored
                }
            }
        }
    }

    /**
     * Picks a stored list by fileType code (16 image, 17 other, 32 video, 33 media, 48 apk, 49
     * audio, 64 document, 65 compressed) and searches it for the first item with the given id.
     * Returns the match, or null, together with the list; an id of -10000 skips the search and an
     * unknown code gives null for both. Example: id 5 with code 32 returns the first video whose
     * id is 5 and the video list.
     */
    public static Pair<FileEntity.ItemEntity, List<FileEntity.ItemEntity>> findEntityInCategory(int id, int fileType) {
        FileEntity.ItemEntity checkEntity = null;
        List<FileEntity.ItemEntity> listName = null;
        switch (fileType) {
            case 16:
                listName = getImageList();
                // With -10000 no item is wanted and only the list is returned; each case repeats
                // this same pattern for its own list.
                if (id != -10000) {
                    for (FileEntity.ItemEntity iter : listName) {
                        if (iter.id == id) {
                            checkEntity = iter;
                            break;
                        }
                    }
                    break;
                }
                break;
            case 17:
                listName = getOtherList();
                if (id != -10000) {
                    for (FileEntity.ItemEntity iter2 : listName) {
                        if (iter2.id == id) {
                            checkEntity = iter2;
                            break;
                        }
                    }
                    break;
                }
                break;
            case 32:
                listName = getVideoList();
                if (id != -10000) {
                    for (FileEntity.ItemEntity iter3 : listName) {
                        if (iter3.id == id) {
                            checkEntity = iter3;
                            break;
                        }
                    }
                    break;
                }
                break;
            case 33:
                listName = getMediaList();
                if (id != -10000) {
                    for (FileEntity.ItemEntity iter4 : listName) {
                        if (iter4.id == id) {
                            checkEntity = iter4;
                            break;
                        }
                    }
                    break;
                }
                break;
            case 48:
                listName = getApkList();
                if (id != -10000) {
                    for (FileEntity.ItemEntity iter5 : listName) {
                        if (iter5.id == id) {
                            checkEntity = iter5;
                            break;
                        }
                    }
                    break;
                }
                break;
            case 49:
                listName = getAudioList();
                if (id != -10000) {
                    for (FileEntity.ItemEntity iter6 : listName) {
                        if (iter6.id == id) {
                            checkEntity = iter6;
                            break;
                        }
                    }
                    break;
                }
                break;
            case 64:
                listName = getDocumentList();
                if (id != -10000) {
                    for (FileEntity.ItemEntity iter7 : listName) {
                        if (iter7.id == id) {
                            checkEntity = iter7;
                            break;
                        }
                    }
                    break;
                }
                break;
            case 65:
                listName = getCompressList();
                if (id != -10000) {
                    for (FileEntity.ItemEntity iter8 : listName) {
                        if (iter8.id == id) {
                            checkEntity = iter8;
                            break;
                        }
                    }
                    break;
                }
                break;
        }
        return new Pair<>(checkEntity, listName);
    }

    /**
     * Counts image (1), video (2) or audio (4) files of listed packages using the type's own
     * provider table, with the same size, own-file, owner, needFilterMainFile and category checks
     * as the list scans. Exceptions are logged and swallowed, so the count reached before a
     * failure is returned.
     */
    private static int countKnownType(Context context, int type, List<String> pkgList) {
        Cursor cursor = null;
        Cursor cursors = null;
        int totalNum = 0;
        try {
            try {
                // pathDatas holds every path of the first query with positive size that
                // OwnFileChecker does not claim, whatever its owner or category, so the API 30
                // audio pass can skip those paths.
                ArrayList<String> pathDatas = new ArrayList<>();
                Uri uri = MediaStore.Files.getContentUri("external");
                // getTotalFileCount only passes 1, 2 or 4 here, so one of the three cases below
                // always sets the URI and projection.
                String[] projection = null;
                switch (type) {
                    case 1:
                        uri = MediaStore.Images.Media.getContentUri("external");
                        projection = new String[]{"_data", "owner_package_name", "_size"};
                        break;
                    case 2:
                        uri = MediaStore.Video.Media.getContentUri("external");
                        projection = new String[]{"_data", "owner_package_name", "_size"};
                        break;
                    case 4:
                        uri = MediaStore.Audio.Media.getContentUri("external");
                        projection = new String[]{"_data", "owner_package_name", "_size"};
                        break;
                }
                cursor = context.getContentResolver().query(uri, projection, null, null, null, null);
                while (cursor != null && cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    String owner = cursor.getString(1);
                    if (cursor.getLong(2) > 0 && !OwnFileChecker.isOwnFilePath(owner, path)) {
                        pathDatas.add(path);
                        if (pkgList.contains(owner) && !needFilterMainFile(owner, path) && getFileCategory(path) == type) {
                            totalNum++;
                        }
                    }
                }
                // Only audio reads the second URI on API 30, matching getAudioData's extra query.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.R && type == 4) {
                    cursors = context.getContentResolver().query(Uri.parse("content://999@media/external/file"), projection, null, null, null, null);
                    while (cursors != null && cursors.moveToNext()) {
                        String path2 = cursors.getString(0);
                        String owner2 = cursors.getString(1);
                        // !pathDatas.contains keeps a path already seen in the first cursor from
                        // being counted twice; the lookup is a linear scan of the list for every
                        // row.
                        if (cursors.getLong(2) > 0 && !OwnFileChecker.isOwnFilePath(owner2, path2) && !pathDatas.contains(path2) && pkgList.contains(owner2) && !needFilterMainFile(owner2, path2) && getFileCategory(path2) == type) {
                            totalNum++;
                        }
                    }
                }
            } catch (Exception e) {
                XSpaceLog.logError(TAG, "getKnownTypeCount Exception : " + e.toString());
            }
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
                if (cursors != null) {
                    cursors.close();
                }
            } catch (Exception e1) {
                XSpaceLog.logError(TAG, "getKnownTypeCount release resource Exception : " + e1.toString());
            }
        }
        return totalNum;
    }

    /**
     * Returns 999 for a file that FileTypeUtils.isHiddenFileOrAncestor reports as hidden or under
     * a hidden directory, and for the Android/data trees of the three storage roots; otherwise it
     * gives the same MIME-based code as getFileType. The list scans and the type 0 count never
     * accept 999, so such files are left out of them.
     */
    public static int getFileCategory(String path) {
        // Example: /storage/emulated/0/Android/data/pkg/f.jpg returns 999 before its MIME type is
        // read.
        if (FileTypeUtils.isHiddenFileOrAncestor(new File(path)) || path.startsWith("/storage/emulated/0/Android/data/") || path.startsWith("/storage/emulated/999/Android/data/") || path.startsWith("/storage/caf-999/Android/data/")) {
            return 999;
        }
        FileMetaUtils.FileInfo mi = FileMetaUtils.getFileInfo(path);
        // A path with no file info falls into 7, the same code as an unrecognised MIME type.
        if (mi == null) {
            return 7;
        }
        int mimeCode = FileMetaUtils.getMimeCode(mi.mimeType);
        if (FileMetaUtils.isImageCode(mimeCode)) {
            return 1;
        }
        if (FileMetaUtils.isVideoCode(mimeCode)) {
            return 2;
        }
        if (FileMetaUtils.isDocumentCode(mimeCode)) {
            return 3;
        }
        if (FileMetaUtils.isAudioCode(mimeCode)) {
            return 4;
        }
        if (FileMetaUtils.isApkCode(mimeCode)) {
            return 6;
        }
        return FileMetaUtils.isCompressCode(mimeCode) ? 5 : 7;
    }

    /**
     * Same Files-table scan as getApkData keeping category 7 files, which covers paths with no
     * file info and MIME codes that no other test matches.
     */
    public static List<FileEntity.ItemEntity> getOtherData(Context context) {
        Exception e;
        VLog.d(TAG, "start getOtherData.");
        Cursor cursor = null;
        Cursor cursor1 = null;
        List<FileEntity.ItemEntity> list = new ArrayList();
        List<String> pkgList = PermissionUtils.getAllPackageNames(context);
        if (pkgList.size() <= 0) {
            XSpaceLog.logDebug(TAG, "hidden-list-empty");
            return list;
        }
        String[] projection = new String[]{"_data", "_display_name", "date_modified", "_size", "owner_package_name"};
        try {
            try {
                cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), projection, null, null, null, null);
                while (cursor != null && cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    String name = cursor.getString(1);
                    long dateModify = cursor.getLong(2);
                    long size = cursor.getLong(3);
                    String owner = cursor.getString(4);
                    if (size > 0 && !OwnFileChecker.isOwnFilePath(owner, path) && pkgList.contains(owner) && getFileCategory(path) == 7 && !needFilterMainFile(owner, path)) {
                        FileEntity.ItemEntity item = new FileEntity.ItemEntity();
                        item.type = 7;
                        item.name = name;
                        item.path = path;
                        item.date = dateModify * 1000;
                        item.size = size;
                        item.duration = 0;
                        item.owner = owner;
                        list.add(item);
                    }
                }
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.R) {
                    cursor1 = context.getContentResolver().query(Uri.parse("content://999@media/external/file"), projection, null, null, null, null);
                    while (cursor1 != null && cursor1.moveToNext()) {
                        String path2 = cursor1.getString(0);
                        String name2 = cursor1.getString(1);
                        long dateModify2 = cursor1.getLong(2);
                        long size2 = cursor1.getLong(3);
                        String owner2 = cursor1.getString(4);
                        if (size2 > 0 && !OwnFileChecker.isOwnFilePath(owner2, path2) && pkgList.contains(owner2) && getFileCategory(path2) == 7 && !needFilterMainFile(owner2, path2)) {
                            FileEntity.ItemEntity item2 = new FileEntity.ItemEntity();
                            item2.type = 7;
                            item2.name = name2;
                            item2.path = path2;
                            item2.date = dateModify2 * 1000;
                            item2.size = size2;
                            item2.duration = 0;
                            item2.owner = owner2;
                            if (!list.contains(item2)) {
                                list.add(item2);
                            }
                        }
                    }
                }
                list.sort(newestFirstComparator);
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (cursor1 != null) {
                        cursor1.close();
                    }
                } catch (Exception e1) {
                    XSpaceLog.logError(TAG, "getOtherData release resource Exception : " + e1.toString());
                }
                VLog.d(TAG, "finish getOtherData. size: " + list.size());
                return list;
            } catch (Exception e3) {
                e = e3;
                XSpaceLog.logError(TAG, "getOtherData Exception : " + e.toString());
                FfpmReporter.recordEvent(2, 1, "10113_5", VLog.getStackTraceString(e));
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (cursor1 != null) {
                        cursor1.close();
                    }
                } catch (Exception e4) {
                    XSpaceLog.logError(TAG, "getOtherData release resource Exception : " + e4.toString());
                }
                VLog.d(TAG, "finish getOtherData. size: " + list.size());
                return list;
            }
        } catch (Throwable th) {
            try {
                if (cursor != null) {
                    cursor.close();
                }
                if (cursor1 != null) {
                    cursor1.close();
                }
            } catch (Exception e6) {
                XSpaceLog.logError(TAG, "getOtherData release resource Exception : " + e6.toString());
            }
            throw th;
        }
    }

    /**
     * Counts the listed packages' files of one category. Returns -1 when WRITE_EXTERNAL_STORAGE is
     * not granted and 0 when the package list is empty. Types 1, 2 and 4 use their own tables, any
     * other non-zero type counts that category over the Files table, and type 0 adds the three
     * media counts to the count of categories 3, 5, 6 and 7.
     */
    public static int getTotalFileCount(Context context, int type) {
        boolean hasPermission = true;
        // checkSelfPermission returns 0, PERMISSION_GRANTED, when the permission is held; any
        // other result turns hasPermission false.
        if (ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            hasPermission = false;
        }
        if (!hasPermission) {
            XSpaceLog.logDebug(TAG, "hasPermission = " + hasPermission);
            return -1;
        }
        List<String> pkgList = PermissionUtils.getAllPackageNames(context);
        if (pkgList.size() <= 0) {
            XSpaceLog.logDebug(TAG, "hidden-list-empty");
            return 0;
        }
        XSpaceLog.logDebug(TAG, "getTotalFileCount type:" + type);
        // Example: type 4 goes to countKnownType over the Audio table, while type 5 goes to
        // countUnknownType over the Files table.
        if (type == 1 || type == 4 || type == 2) {
            int knowCount = countKnownType(context, type, pkgList);
            XSpaceLog.logDebug(TAG, "getTotalFileCount knowCount:" + knowCount);
            return knowCount;
        } else if (type != 0) {
            int unKnowCount = countUnknownType(context, type, pkgList);
            XSpaceLog.logDebug(TAG, "getTotalFileCount unKnowCount:" + unKnowCount);
            return unKnowCount;
        } else {
            // Type 0 runs four full scans; 10 images, 2 audio files, 3 videos and 5 others return
            // 20.
            int iCount = countKnownType(context, 1, pkgList);
            int aCount = countKnownType(context, 4, pkgList);
            int vCount = countKnownType(context, 2, pkgList);
            int uCount = countUnknownType(context, 0, pkgList);
            XSpaceLog.logDebug(TAG, "getTotalFileCount image:" + iCount + " ,audio:" + aCount + " ,video:" + vCount + " ,others:" + uCount);
            return iCount + aCount + vCount + uCount;
        }
    }

    /**
     * Counts rows of the Files table whose category equals type, or for type 0 any of 3, 5, 6 or
     * 7, after the same size, own-file, owner and needFilterMainFile checks as the list scans.
     * Exceptions are logged and the count so far is returned; both cursors are closed in the
     * finally block.
     */
    private static int countUnknownType(Context context, int type, List<String> pkgList) {
        Cursor cursor = null;
        Cursor cursors = null;
        int totalNum = 0;
        String[] projection = {"_data", "owner_package_name", "_size"};
        try {
            try {
                ArrayList<String> pathDatas = new ArrayList<>();
                cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), projection, null, null, null, null);
                while (cursor != null && cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    String owner = cursor.getString(1);
                    if (cursor.getLong(2) > 0 && !OwnFileChecker.isOwnFilePath(owner, path) && pkgList.contains(owner) && !needFilterMainFile(owner, path)) {
                        int category = getFileCategory(path);
                        // Unlike countKnownType, a path is remembered only after passing the owner
                        // and filter checks, whether or not its category matches.
                        pathDatas.add(path);
                        // type 0 counts documents, compressed files, apks and others together
                        if (type == 0 ? category == 3 || category >= 5 && category <= 7 : category == type) {
                            totalNum++;
                        }
                    }
                }
                // Unlike countKnownType, the second URI is read for every type on API 30, not only
                // for audio.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.R) {
                    cursors = context.getContentResolver().query(Uri.parse("content://999@media/external/file"), projection, null, null, null, null);
                    while (cursors != null && cursors.moveToNext()) {
                        String path2 = cursors.getString(0);
                        String owner2 = cursors.getString(1);
                        if (cursors.getLong(2) > 0 && !pathDatas.contains(path2) && !OwnFileChecker.isOwnFilePath(owner2, path2) && pkgList.contains(owner2) && !needFilterMainFile(owner2, path2)) {
                            int category2 = getFileCategory(path2);
                            // Example with type 0: categories 3 and 6 count while 4 and 999 do
                            // not; with type 5 only category 5 counts.
                            if (type == 0 ? category2 == 3 || category2 >= 5 && category2 <= 7 : category2 == type) {
                                totalNum++;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                XSpaceLog.logError(TAG, "getUnknowTypeCount Exception : " + e.toString());
            }
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
                if (cursors != null) {
                    cursors.close();
                }
            } catch (Exception e1) {
                XSpaceLog.logError(TAG, "getUnknowTypeCount release resource Exception : " + e1.toString());
            }
        }
        return totalNum;
    }

    /**
     * Video scan over the Video table keeping category 2 files with duration, orientation,
     * datetaken, id, MIME type, width and height, then filling HDR color and codec fields through
     * fillHdrInfo. It has no API 30 second query.
     */
    public static List<FileEntity.ItemEntity> getVideoData(Context context) {
        String msg;
        StringBuilder sb;
        VLog.d(TAG, "start getVideoData.");
        List<FileEntity.ItemEntity> mList = new ArrayList<>();
        List<String> pkgList = PermissionUtils.getAllPackageNames(context);
        if (pkgList.size() <= 0) {
            XSpaceLog.logDebug(TAG, "hidden-list-empty");
            return mList;
        }
        Cursor cursor = null;
        String[] projection = {"_data", "_display_name", "date_modified", "_size", "duration", "owner_package_name", "orientation", "datetaken", "_id", "mime_type", "width", "height"};
        try {
            try {
                cursor = context.getContentResolver().query(MediaStore.Video.Media.getContentUri("external"), projection, null, null, null, null);
                while (cursor != null && cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    String name = cursor.getString(1);
                    long dateModify = cursor.getLong(2);
                    long size = cursor.getLong(3);
                    long duration = cursor.getLong(4);
                    String owerName = cursor.getString(5);
                    int orientation = cursor.getInt(6);
                    long dateTaken = cursor.getLong(7);
                    int mediaId = cursor.getInt(8);
                    String mimeType = cursor.getString(9);
                    int width = cursor.getInt(10);
                    int height = cursor.getInt(11);
                    // needFilterMainFile sits in a nested test here but drops rows just as it does
                    // in the other scans.
                    if (size > 0 && !OwnFileChecker.isOwnFilePath(owerName, path) && pkgList.contains(owerName) && getFileCategory(path) == 2) {
                        if (!needFilterMainFile(owerName, path)) {
                            FileEntity.ItemEntity item = new FileEntity.ItemEntity();
                            item.type = 2;
                            item.name = name;
                            item.path = path;
                            item.date = 1000 * dateModify;
                            item.size = size;
                            item.duration = duration;
                            item.owner = owerName;
                            item.orientation = orientation;
                            item.datetaken = dateTaken;
                            item.id = mediaId;
                            item.mime_type = mimeType;
                            item.width = width;
                            item.height = height;
                            mList.add(item);
                        }
                    }
                }
                mList.sort(newestFirstComparator);
                // The HDR lookup runs after sorting and after the whole cursor is read; it matches
                // by id, so order does not matter, and its Exceptions are logged inside
                // fillHdrInfo without reaching this method's catch.
                fillHdrInfo(context, mList);
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        msg = e.toString();
                        sb = new StringBuilder();
                        sb.append("getVideoData release resource Exception : ");
                        sb.append(msg);
                        XSpaceLog.logError(TAG, sb.toString());
                        VLog.d(TAG, "finish getVideoData. size: " + mList.size());
                        return mList;
                    }
                }
            } catch (Exception e2) {
                XSpaceLog.logError(TAG, "getVideoData Exception : " + e2.toString());
                FfpmReporter.recordEvent(2, 1, "10113_5", VLog.getStackTraceString(e2));
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e3) {
                        msg = e3.toString();
                        sb = new StringBuilder();
                        sb.append("getVideoData release resource Exception : ");
                        sb.append(msg);
                        XSpaceLog.logError(TAG, sb.toString());
                        VLog.d(TAG, "finish getVideoData. size: " + mList.size());
                        return mList;
                    }
                }
            }
            VLog.d(TAG, "finish getVideoData. size: " + mList.size());
            return mList;
        } catch (Throwable th) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e4) {
                    XSpaceLog.logError(TAG, "getVideoData release resource Exception : " + e4.toString());
                }
            }
            throw th;
        }
    }

    public static List<FileEntity.ItemEntity> getDocumentList() {
        return documentList;
    }

    /**
     * Plain result holder for getSpaceStats; its fields are public and mutable, and toString
     * leaves out documentNames.
     */
    public static class SpaceStats {
        @Override
        @NonNull
        public String toString() {
            return "{picNum:" + this.picNum + ", videoNum:" + this.videoNum + ", docNum:" + this.docNum + ", zipNum:" + this.zipNum + ", apkNum:" + this.apkNum + ", audioNum:" + this.audioNum + ", totalNum:" + this.totalNum + '}';
        }

        public int picNum;
        public int videoNum;
        public int docNum;
        public int zipNum;
        public int apkNum;
        public int audioNum;
        public int totalNum;
        /**
         * Display names of the rows counted as documents, in provider order; when built by
         * getSpaceStats, docNum equals this list's size.
         */
        public List<String> documentNames;

        public SpaceStats(int picNum, int videoNum, int docNum, int zipNum, int apkNum, int audioNum, int totalNum, List<String> documentNames) {
            this.picNum = picNum;
            this.videoNum = videoNum;
            this.docNum = docNum;
            this.zipNum = zipNum;
            this.apkNum = apkNum;
            this.audioNum = audioNum;
            this.totalNum = totalNum;
            this.documentNames = documentNames;
        }

    }

    /**
     * Collator for Locale.CHINA, held as a raw Comparator and referenced by ownerComparator.
     */
    private static Comparator collator = Collator.getInstance(Locale.CHINA);
    /**
     * Orders items by date, largest first, so dates 1000 and 2000 sort as 2000 then 1000; equal
     * dates compare as 0 and, as List.sort is stable, keep their provider order.
     */
    private static Comparator<FileEntity.ItemEntity> newestFirstComparator = new Comparator<FileEntity.ItemEntity>() {
        @Override
        public int compare(FileEntity.ItemEntity o1, FileEntity.ItemEntity o2) {
            return Long.compare(o2.date, o1.date);
        }
    };
    /**
     * Orders owner groups by the string IndexUtils.toFullSpell produces from each ownerName,
     * compared with the default-locale Collator. A group whose converted name is empty sorts
     * before one with a name, and two empty ones compare equal.
     */
    private static Comparator<Pair> ownerComparator = new Comparator<Pair>() {
        @Override
        public int compare(Pair o1, Pair o2) {
            FileEntity.ItemEntity.OwnerEntity owner1 = (FileEntity.ItemEntity.OwnerEntity) o1.first;
            FileEntity.ItemEntity.OwnerEntity owner2 = (FileEntity.ItemEntity.OwnerEntity) o2.first;
            String spname1 = IndexUtils.toFullSpell(owner1.ownerName);
            String spname2 = IndexUtils.toFullSpell(owner2.ownerName);
            // Example: converted names abc and abd are compared by the collator, while an empty
            // name against abc returns -1 just below.
            if (!TextUtils.isEmpty(spname1) && !TextUtils.isEmpty(spname2)) {
                return Collator.getInstance().compare(spname1, spname2);
            }
            if (TextUtils.isEmpty(spname1) && TextUtils.isEmpty(spname2)) {
                return 0;
            }
            if (TextUtils.isEmpty(spname1)) {
                return -1;
            }
            if (TextUtils.isEmpty(spname2)) {
                return 1;
            }
            return collator.compare(spname1, spname2);
        }
    };
}
