package com.vivo.xspace.filecheck.space;

import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import app.filecleaner.FileMetaUtils;
import app.filecleaner.FileTypeUtils;
import app.filecleaner.OwnFileChecker;
import app.filecleaner.SizeFormatter;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import app.compat.util.FfpmReporter;
import app.compat.util.PackageManagerCompat;
import app.fileutil.ProfileUserUtils;

import vivo.util.VLog;

public class SpaceStorageHelper {
    private static final String TAG = "SpaceStorageHelper";
    private StorageStatsManager storageStatsManager;
    private Field storageUuidField;
    private Method queryStatsForPackageWithFlagMethod;
    private Field codeBytesField;
    private Field dataBytesField;
    private Field cacheBytesField;
    private Method userHandleOfMethod;
    /**
     * Cache of UserHandle objects keyed by user id, filled lazily by getAppDataSize so that
     * UserHandle.of is reflected once per user.
     */
    private SparseArray<Object> userHandles = new SparseArray<>();
    /**
     * Resolves the reflective handles in order, so one failed lookup leaves it and every later
     * handle null. getAppDataSize then hits an exception inside its try block and returns 0.
     */
    protected SpaceStorageHelper(Context context) {
        try {
            Class<?> cls = Class.forName("android.app.usage.StorageStatsManager");
            storageStatsManager = (StorageStatsManager) context.getSystemService(cls);
            storageUuidField = ApplicationInfo.class.getField("storageUuid");
            queryStatsForPackageWithFlagMethod = cls.getMethod("queryStatsForPackageWithFlag",
                    UUID.class, String.class, UserHandle.class, int.class);
            cls = Class.forName("android.app.usage.StorageStats");
            codeBytesField = cls.getField("codeBytes");
            dataBytesField = cls.getField("dataBytes");
            cacheBytesField = cls.getField("cacheBytes");
            userHandleOfMethod = UserHandle.class.getMethod("of", int.class);
        } catch (ClassNotFoundException | NoSuchFieldException | NoSuchMethodException e) {
            VLog.e(TAG, "Android26StorageUtils: " + e.getMessage(), e);
        }
    }

    /**
     * Total capacity of the filesystem holding the data directory, as block size times block
     * count; for example 4096 × 31,250,000 gives 128,000,000,000. Returns 0 when external storage
     * is not mounted or StatFs throws.
     */
    public long getTotalSize() {
        long freeMemory = 0;
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                File path = Environment.getDataDirectory();
                StatFs stat = new StatFs(path.getAbsolutePath());
                long blockSize = stat.getBlockSizeLong();
                long totalBlocks = stat.getBlockCountLong(); //区块的总个数
                freeMemory = blockSize * totalBlocks;
            }
        } catch (Exception e) {
            VLog.e(TAG, "get  availble size error " + e);
        }
        return freeMemory;
    }

    /**
     * Space on the data filesystem available to applications, as available blocks times block
     * size. Returns 0 under the same conditions as getTotalSize.
     */
    public long getAvailableSize() {
        long freeMemory = 0;
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                File path = Environment.getDataDirectory();
                StatFs stat = new StatFs(path.getAbsolutePath());
                long blockSize = stat.getBlockSizeLong();
                long availableBlocks = stat.getAvailableBlocksLong();
                freeMemory = availableBlocks * blockSize;
            }
        } catch (Exception e) {
            VLog.e(TAG, "get total  size error " + e);
        }
        return freeMemory;
    }

    /**
     * A null context yields an empty list.
     */
    public List<String> getInstalledPackageNames(Context context, boolean needHiddenApp) {
        List<String> packageNames = new ArrayList<>();
        if (context == null) {
            return packageNames;
        }
        PackageManager packageManager = context.getPackageManager();
        if (needHiddenApp) {
            List<ApplicationInfo> packages = new ArrayList<>();
            // The hidden-app branch stays empty unless the support level reported by
            // PackageManagerCompat is at least 2; it then queries the dual user id rather than the
            // calling user.
            if (PackageManagerCompat.getSupHideApps() >= 2) {
                int uid = PackageManagerCompat.getDualUserId(context);
                packages = PackageManagerCompat.getAllHiddenApplicationsAsUser(packageManager, 14, uid);
            }

            for (ApplicationInfo packageInfo : packages) {
                packageNames.add(packageInfo.packageName);
            }
        } else {
            List<ApplicationInfo> packages = packageManager.getInstalledApplications(14);
            for (ApplicationInfo packageInfo : packages) {
                packageNames.add(packageInfo.packageName);
            }
        }
        return packageNames;
    }
    /**
     * Sums code, data and cache bytes for one package and user by calling
     * queryStatsForPackageWithFlag on StorageStatsManager by reflection.
     */
    public long getAppDataSize(ApplicationInfo pkgInfo, int userid) {
        long fullDataSize = 0;
        try {
            // The UserHandle is created once per user id and then reused from userHandles.
            Object userHandle = userHandles.get(userid);
            if (userHandle == null) {
                userHandle = userHandleOfMethod.invoke(null, userid);
                userHandles.put(userid, userHandle);
            }
            // The app's storageUuid selects the volume; the flag value is passed through
            // unchanged.
            Object statsObj = queryStatsForPackageWithFlagMethod.invoke(storageStatsManager,
                    storageUuidField.get(pkgInfo), pkgInfo.packageName, userHandle, 0x100);
            long appSize = (long) codeBytesField.get(statsObj);
            long dataSize = (long) dataBytesField.get(statsObj);
            long cacheSize = (long) cacheBytesField.get(statsObj);
            // fullDataSize is set only after all three fields are read, so any failure returns 0
            // rather than a partial sum.
            fullDataSize = appSize + dataSize + cacheSize;
            VLog.i(TAG, "getDataSpaceItem: " + pkgInfo.packageName + " " + appSize + "---" + dataSize + "--" + cacheSize + "---userId:"
                    + userid);
        } catch (Exception e) {
            VLog.e(TAG, "getDataSpaceItem Error" + pkgInfo.packageName + ": ", e);
        }
        return fullDataSize;
    }

    /**
     * Fills usedSize and cacheSize of each SpaceCategory in types from one pass over the provider
     * rows; key 0, when present, collects the total over all categories. A null or empty types
     * returns without querying.
     */
    public void calcIsolateSizeDetail(Context context, SparseArray<SpaceCategory> types) {
        if (types == null || types.size() == 0) {
            VLog.d(TAG, "get isolate files detail size ,query types is empty");
            return;
        }

        // Every entry is zeroed first, so values from an earlier call never carry over, even if
        // the query then fails.
        for (int i = 0; i < types.size(); ++i) {
            SpaceCategory categoryItem = types.valueAt(i);
            categoryItem.usedSize = 0L;
            categoryItem.cacheSize = 0L;
        }

        // key 0 holds the total over all categories
        SpaceCategory totalSize = types.get(0);
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Uri.parse("content://media/external/xspace_all_file"), null, null, null, null,null);
            while (cursor != null && cursor.moveToNext()) {
                // A missing _data, _size or is_single_file column gives index -1, and the read
                // then throws, which ends the scan through the catch block.
                String path = cursor.getString(cursor.getColumnIndex("_data"));
                long size = cursor.getLong(cursor.getColumnIndex("_size"));
                int isSingle = cursor.getInt(cursor.getColumnIndex("is_single_file"));
                String ownerPkgName = null;
                // The owner column is optional; without it, the owner test in the filter below is
                // skipped.
                int ownerIdx = cursor.getColumnIndex("owner_package_name");
                if (ownerIdx >= 0) {
                    ownerPkgName = cursor.getString(ownerIdx);
                }
                if (size <= 0L || (!TextUtils.isEmpty(ownerPkgName) && OwnFileChecker.isOwnFilePath(ownerPkgName, path))) {
                    continue;
                }
                int type = getFileCategory(path);
                if (type != 999) {
                    if (totalSize != null) {
                        // Rows with is_single_file equal to 1 go to usedSize and all others go to
                        // cacheSize. For example, a 5 MB image row with flag 1 adds 5 MB to
                        // types[0].usedSize and types[1].usedSize.
                        if (isSingle == 1) {
                            totalSize.usedSize += size;
                        } else {
                            totalSize.cacheSize += size;
                        }

                        // When the array holds only the total entry there is nothing else to
                        // update, so the per-category lookup is skipped.
                        if (types.size() == 1) {
                            continue;
                        }
                    }
                    // classifyPath only returns 1 to 7, so key 0 is never matched here and the
                    // total is not counted twice; categories absent from types are ignored.
                    SpaceCategory categoryItem = types.get(type);
                    if (categoryItem != null) {
                        if (isSingle == 1) {
                            categoryItem.usedSize += size;
                        } else {
                            categoryItem.cacheSize += size;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Sums added before the exception stay in types.
            VLog.e(TAG, "typeList=" + types.toString() + ",get isolate files size detail error: " + e);
            FfpmReporter.recordEvent(2, 1, "10113_5", VLog.getStackTraceString(e));
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                //Nothing
            }
        }
    }

    /**
     * Returns 999 for paths excluded from the isolate statistics (hidden files and
     * Android/data folders), otherwise the category of the file.
     */
    public static int getFileCategory(String path) {
        // Hidden files, files in hidden folders and Android/data trees are excluded. The
        // Android/data check covers user 0, the profile user id, user 999 and the caf-999 mount;
        // the prefix tests compare raw strings.
        if (FileTypeUtils.isHiddenFileOrAncestor(new File(path)) || path.startsWith("/storage/emulated/0/Android/data/") || path.startsWith("/storage/emulated/" + ProfileUserUtils.profileUserId + "/Android/data/") || path.startsWith("/storage/emulated/999/Android/data/") || path.startsWith("/storage/caf-999/Android/data/")) {
            return 999;
        }
        return classifyPath(path);
    }

    /**
     * Maps a path to 1 image, 2 video, 3 document, 4 audio, 5 archive, 6 apk or 7 other (the
     * numbering of FileScanHelper.getFileCategory). Apk is
     * tested before archive, so a type matching both yields 6.
     */
    private static int classifyPath(String path) {
        FileMetaUtils.FileInfo info = FileMetaUtils.getFileInfo(path);
        // 7 is the fallback category for unrecognised files
        int type = 7;
        // A path with no file info falls through to 7.
        if (info != null) {
            int mediaType = FileMetaUtils.getMediaType(info.fileType);

            if (FileMetaUtils.isImage(mediaType)) {
                type = 1;
            } else if (FileMetaUtils.isVideo(mediaType)) {
                type = 2;
            } else if (FileMetaUtils.isAudio(mediaType)) {
                type = 4;
            } else if (FileMetaUtils.isDocument(mediaType)) {
                type = 3;
            } else if (FileMetaUtils.isApk(mediaType)) {
                type = 6;
            } else if (FileMetaUtils.isArchive(mediaType)) {
                type = 5;
            }
        }
        return type;
    }

    /**
     * Increments the count for the path's category; for example, two image paths leave counts[1]
     * at 2. It calls classifyPath directly, so hidden and Android/data paths are counted too.
     */
    public static void countByCategory(SparseArray<Long> counts, String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        int type = classifyPath(path);
        counts.put(type, counts.get(type, 0L) + 1L);
    }

    /**
     * Adds path to the list of its category in typePaths (same classification as countByCategory),
     * creating the list on first use. An empty or null path is ignored.
     */
    public static void addTypePath(SparseArray<List<String>> typePaths, String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // Uses classifyPath rather than getFileCategory, so paths excluded from the cursor scans
        // are still listed here.
        int type = classifyPath(path);
        List<String> paths = typePaths.get(type);
        if (paths == null) {
            paths = new ArrayList<>();
            typePaths.put(type, paths);
        }
        paths.add(path);
    }

    /**
     * Sums the sizes of filtered provider rows whose category equals type. A type of 0 always
     * gives 0; 999 sums the excluded files. An exception returns whatever was summed before it.
     */
    public long getIsolateSizeByType(Context context, int type) {
        long size = 0L;
        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(Uri.parse("content://media/external/xspace_all_file"), null, null, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex("_data"));
                long fileSize = cursor.getLong(cursor.getColumnIndex("_size"));
                String ownerPkgName = null;
                int ownerIdx = cursor.getColumnIndex("owner_package_name");
                if (ownerIdx >= 0) {
                    ownerPkgName = cursor.getString(ownerIdx);
                }
                if (fileSize <= 0L || (!TextUtils.isEmpty(ownerPkgName) && OwnFileChecker.isOwnFilePath(ownerPkgName, path))) {
                    continue;
                }

                if (OwnFileChecker.isOwnFilePath(ownerPkgName, path)) {
                    continue;
                }
                int temp = getFileCategory(path);
                if (temp != type) {
                    continue;
                }
                size += fileSize;
            }
        } catch (Exception e) {
            VLog.e(TAG, "type=" + type + ",get single type isolate files size error:" + e);
            FfpmReporter.recordEvent(2, 1, "10113_5", VLog.getStackTraceString(e));
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }

            } catch (Exception e) {
                //Nothing
            }
        }

        return size;
    }

    /**
     * Converts a count of gigabyte units to bytes using the formatter's unit base; with a base of
     * 1024, 8 becomes 8,589,934,592.
     */
    public static long scaleToBytes(long scale) {
        long base = SizeFormatter.getUnitBase();
        long bytes = scale * (base * base * base);

        return bytes;
    }

    /**
     * Rounds a byte count up to the next nominal storage capacity, given in GB,
     * or in TB when allowed and the capacity is at least 1024 GB.
     */
    public static Pair<Long, String> getNominalCapacity(long totalBytes, boolean allowTb) {
        long base = SizeFormatter.getUnitBase();
        long gb = base * base * base;
        long[] specs = {2L, 3L, 4L, 6L, 8L, 12L, 16L, 32L, 64L, 128L, 256L, 512L, 1024L, 2048L};
        int i = 0;
        // Stops at the first size that is at least totalBytes; a value exactly equal to a size
        // keeps that size. With a base of 1000, 250,000,000,000 bytes passes 2 to 128 and stops at
        // 256.
        while (i < specs.length && totalBytes > specs[i] * gb) {
            i++;
        }
        // Anything above 2048 GB is clamped to the last entry instead of running past the array.
        if (i == specs.length) {
            i--;
        }
        // Only 1024 and 2048 qualify, giving 1 or 2 TB; otherwise, or when allowTb is false, the
        // result stays in GB.
        if (allowTb && specs[i] >= 1024L) {
            return new Pair<>(specs[i] / 1024L, "TB");
        }
        return new Pair<>(specs[i], "GB");
    }

    /**
     * Like calcIsolateSizeDetail, but it keeps one combined size per category in a
     * SparseArray<Long> and does not split the rows by is_single_file. Only keys already present
     * in types are filled.
     */
    public void calcIsolateSizes(Context context, SparseArray<Long> types) {
        if (types == null || types.size() == 0) {
            VLog.d(TAG, "get isolate files list size ,query types is empty");
            return;
        }
        // Each existing value is reset to 0 before the scan, so callers choose categories by which
        // keys they insert.
        int i = 0;
        for (; i < types.size(); ++i) {
            types.setValueAt(i, 0L);
        }

        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(Uri.parse("content://media/external/xspace_all_file"), null, null, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex("_data"));
                long size = cursor.getLong(cursor.getColumnIndex("_size"));
                String ownerPkgName = null;
                int ownerIdx = cursor.getColumnIndex("owner_package_name");
                if (ownerIdx >= 0) {
                    ownerPkgName = cursor.getString(ownerIdx);
                }
                if (size <= 0L || (!TextUtils.isEmpty(ownerPkgName) && OwnFileChecker.isOwnFilePath(ownerPkgName, path))) {
                    continue;
                }
                int type = getFileCategory(path);
                if (type != 999) {
                    // -1 marks a category key absent from types. After the reset, stored values
                    // are 0 or larger, so the sentinel cannot match a real entry.
                    long tempSize = types.get(type, -1L);
                    if (tempSize != -1L) {
                        tempSize += size;
                        types.put(type, tempSize);
                    }
                }
            }
        } catch (Exception e) {
            VLog.e(TAG, "typeList=" + types.toString() + ",get isolate files size error: " + e);
            FfpmReporter.recordEvent(2, 1, "10113_5", VLog.getStackTraceString(e));
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns true as soon as one filtered row has a category other than 999; it is false when the
     * query fails or every row is filtered out.
     */
    public boolean hasIsolateFiles(Context context) {
        boolean result = false;
        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(Uri.parse("content://media/external/xspace_all_file"), null, null, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex("_data"));
                long size = cursor.getLong(cursor.getColumnIndex("_size"));
                String ownerPkgName = null;
                int ownerIdx = cursor.getColumnIndex("owner_package_name");
                if (ownerIdx >= 0) {
                    ownerPkgName = cursor.getString(ownerIdx);
                }
                if (size <= 0L || (!TextUtils.isEmpty(ownerPkgName) && OwnFileChecker.isOwnFilePath(ownerPkgName, path))) {
                    continue;
                }

                if (OwnFileChecker.isOwnFilePath(ownerPkgName, path)) {
                    continue;
                }
                int temp = getFileCategory(path);
                if (temp != 999) {
                    result = true;
                    VLog.d(TAG, "isolate file exist >>> path=" + path);
                    // Breaking at the first match avoids reading the rest of the cursor.
                    break;
                }
            }
            if (!result) {
                VLog.d(TAG, "isolate file not exist " );
            }
        } catch (Exception e) {
            VLog.e(TAG, "get isolate files size is Empty?  error: " + e);
            FfpmReporter.recordEvent(2, 1, "10113_5", VLog.getStackTraceString(e));
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    //nothing
                }
            }
        }

        return result;
    }

    /**
     * Asks the file manager's provider, through ContentResolver.call, for the safe box usage; a
     * null bundle, a missing key or any exception gives 0.
     */
    public long getSafeBoxUseSize(Context context) {
        long performan = 0;
        try {
            String callMethod = "method_safe_box_use";
            Bundle result = context.getContentResolver()
                    .call(Uri.parse("content://com.android.fileManager.XSpaceProvider"), callMethod, null, null);
            if (result != null) {
                performan = result.getLong("safeBoxUseSize", 0);
            }
        } catch (Exception e) {
            VLog.e(TAG, "get Super secret size error:" + e);
        }
        return performan;
    }
    /**
     * Serves as the method reference that maps ApplicationInfo to package names in
     * getPackageNamesByUser.
     */
    private static String getPackageName(ApplicationInfo app) {
        return app.packageName;
    }

    /**
     * Lists package names installed for the given user through PackageManagerCompat; unlike
     * getInstalledPackageNames, there is no null-context check.
     */
    public List<String> getPackageNamesByUser(Context context, int userId) {
        PackageManager packageManager = context.getPackageManager();
        List<ApplicationInfo> packages =
                PackageManagerCompat.getInstalledApplicationsAsUser(
                        packageManager,
                        256, userId);
        return packages.stream().map(SpaceStorageHelper::getPackageName).collect(Collectors.toList());
    }
}
