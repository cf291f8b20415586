/*
 * Lists the files of the isolated space through a MediaStore query, saves their metadata as a JSON
 * mapping keyed by path, and later re-creates MediaStore rows from that mapping while deciding
 * whether each owner app gets a restriction. Capability flags are loaded by initOldDeviceInfo from
 * the local device and by initNewDeviceInfo from a JSON string, and app selections are loaded by
 * initTransferApps; the is* checks then combine those flags. getIsolateFileList writes
 * iso_mapping.json under rootDir, so initRootDir must succeed first, and restoreIsoFiles reads
 * that same file for each path. All state is static and shared between calls until reset clears
 * most of it.
 */
package com.vivo.xspace.transfer.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.RequiresApi;

import app.compat.util.EnvironmentUtils;
import app.compat.util.XSpaceLog;
import app.devicecompat.DeviceCompatInfo;
import app.fileutil.ProfileUserUtils;

import com.vivo.xspace.XSpaceApp;
import com.vivo.xspace.common.data.utils.FileUtils;
import com.vivo.xspace.common.data.utils.XSpaceUtils;
import com.vivo.xspace.utils.CommonUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import vivo.util.VLog;

public class IsoFileTransferTools {
    private static final String TAG = "IsoFileTransferTools";
    /**
     * Static copy of the checked hidden-app list, in the form "pkg,userId;pkg,userId";
     * prepareAppContent reads it only when the shared-preference copy is empty, and
     * restoreIsoFiles reads it directly.
     */
    private static String hideAppsChecked = "";
    /**
     * Static copy of the app list for the new device, same "pkg,userId;..." form, kept next to its
     * shared-preference copy by initTransferApps.
     */
    private static String newAppsTotal = "";
    /**
     * Hidden apps of the new device in the same form; nothing in this class writes it, and
     * prepareAppContent appends it to the new-device app list when the preference value is empty.
     */
    public static String newAppsHide = "";
    /**
     * Directory that holds iso_mapping.json; initRootDir, getIsolateFileList and restoreIsoFiles
     * all build paths from it, so it must be set before any of them.
     */
    public static String rootDir;
    private static boolean oldXspaceEnabled = false;
    private static boolean newXspaceEnabled = false;
    private static boolean oldIsoEnabled = false;
    private static boolean newSpatialIsoStatus = false;
    private static boolean oldOwnerSetSupported = false;
    private static boolean newOwnerSetSupported = false;
    private static float oldOsVersion = 0.0f;
    private static float newOsVersion = 0.0f;
    /**
     * Columns asked of the xspace_all_file provider; getIsolateFileList reads them by index, so
     * the order here fixes which index holds which value.
     */
    private static String[] queryProjection = {
            "_id, _data, _size, mime_type, owner_package_name, _user_id, date_added, date_modified" };
    private static boolean isSdk34Plus = false;

    /**
     * Matches the storage root at the start of a path, case-insensitively:
     * "/storage/emulated/<digits>/" or "/storage/<one segment>/". The match end marks where a
     * relative path begins.
     */
    private static final Pattern sStorageRoot = Pattern.compile(
            "(?i)^/storage/(?:emulated/[0-9]+/|[^/]+/)");

    /**
     * Owner/user pairs already passed to PermissionUtils.addRestrict during a restore, so each
     * pair is restricted at most once until reset clears the list.
     */
    private static List<Map<String, Integer>> settedHideAppList = new ArrayList<>();

    /**
     * Path-to-Uri entries for each row restoreIsoFiles inserted without the invalid-hide case;
     * nothing in this class reads or clears it.
     */
    public static List<Map<String, Uri>> restoredUriMaps = new ArrayList<>();

    /**
     * Fallback old-device info JSON used by prepareAppContent when the "old_DeviceInfo" preference
     * is empty.
     */
    public static String defaultOldDeviceInfo = "";

    /**
     * Format for the pending file name: a leading dot, the prefix, a deadline in seconds, then the
     * display name, e.g. ".pending-1234-a.jpg".
     */
    private static final String PRE_FIX_PENDING = ".%s-%d-%s";
    private static final String PREFIX_PENDING = "pending";
    private static final long TIME_DELAY = 604800000; // 1000 * 60 * 60 * 24 * 7 (7 day)
    /**
     * Byte limit for a single file name, applied to the UTF-8 form of the pending name.
     */
    private static final int MAX_FILENAME_BYTES = 255;

    static {
        // From SDK 34 the projection gains is_single_file ahead of owner_package_name, which moves
        // owner, user id and modified date one index later; isSdk34Plus tells getIsolateFileList
        // which indices to read.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            isSdk34Plus = true;
            queryProjection = new String[]{
                    "_id, _data, _size, mime_type, is_single_file, owner_package_name, _user_id, date_added, date_modified" };
        } else {
            isSdk34Plus = false;
        }
    }

    /**
     * Cached result of prepareAppContent: null means not yet computed, while an empty list means
     * computed with no invalid app. reset sets it back to null so the next call recomputes.
     */
    private static List<Map<String, Integer>> invalidHideAppList = null;

    /**
     * Creates rootDir with its parents when missing. Returns true if the directory exists or was
     * made; a failed mkdirs or any exception, including a null rootDir, yields false.
     */
    public static boolean initRootDir() {
        boolean result;
        try {
            File dir = new File(rootDir);
            if (!dir.exists()) {
                boolean success = dir.mkdirs();
                if (!success) {
                    XSpaceLog.logInfo(TAG, "initRootDir failed: create dir failed");
                }
                result = success;
            } else {
                result = true;
            }
        } catch (Exception e) {
            XSpaceLog.logInfo(TAG, "initRootDir failed: " + e);
            result = false;
        }
        if (result) {
            XSpaceLog.logInfo(TAG, "initRootDir success");
        }
        return result;
    }

    /**
     * Loads the new device's capability flags from a JSON string. Each missing key defaults to
     * false or 0. An empty string returns at once and leaves earlier values, and a parse error
     * leaves whatever fields were already assigned before it.
     */
    public static void initNewDeviceInfo(final Context context, final String deviceInfo) {
        VLog.d(TAG, "newDeviceInfo:" + deviceInfo);
        if (TextUtils.isEmpty(deviceInfo))  return;
        try {
            JSONObject jsonObject = new JSONObject(deviceInfo);
            newXspaceEnabled = jsonObject.has(DeviceCompatInfo.xspaceEnabled) ? jsonObject.getBoolean(DeviceCompatInfo.xspaceEnabled) : false;
            newOwnerSetSupported = jsonObject.has(DeviceCompatInfo.ownerSetKey) ? jsonObject.getBoolean(DeviceCompatInfo.ownerSetKey) : false;
            newSpatialIsoStatus = jsonObject.has("xspace_spatial_iso_status") ? jsonObject.getBoolean("xspace_spatial_iso_status") : false;
            newOsVersion = jsonObject.has(DeviceCompatInfo.osVersionKey) ? (float) jsonObject.getDouble(DeviceCompatInfo.osVersionKey) : 0.0f;
        } catch (Exception e) {
            VLog.e(TAG, "initNewDeviceInfo abort:" + e);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static void initOldDeviceInfo(final Context context, final String deviceInfo) {
        VLog.d(TAG, "oldDeviceInfo:" + deviceInfo);
        oldXspaceEnabled = XSpaceUtils.getFuncStatus(context) > 0 ? true : false;
        oldOwnerSetSupported = isSupportOwnerSet();
        oldOsVersion = CommonUtils.getFtRomVersion();
        oldIsoEnabled = XSpaceUtils.getBooleanKeyData("xspace_spatial_iso_status");
    }

    /**
     * Saves the checked hidden apps and the new device's installed apps both to the
     * "xspace_transfer_content" preferences and to static fields. optString gives "" for a missing
     * key, so absent values are stored as empty.
     */
    public static void initTransferApps(final Context context, final JSONObject jsonObject) {
        try {
            String hideApps = jsonObject.optString("selected_hidden_app");
            context.getSharedPreferences("xspace_transfer_content", Context.MODE_PRIVATE).edit().putString("transfer_hide_apps_checked", hideApps).apply();
            hideAppsChecked = hideApps;
            String totalApps = jsonObject.optString("new_phone_installed_app");
            context.getSharedPreferences("xspace_transfer_content", Context.MODE_PRIVATE).edit().putString("transfer_apps_total_new", totalApps).apply();
            newAppsTotal = totalApps;
        } catch (Exception e) {
            VLog.e(TAG, "initTransferApps abort:" + e);
        }
    }

    public static boolean isXspaceEnabled() {
        VLog.d(TAG, "sXspaceEnabledOld:" + oldXspaceEnabled + " ,sXspaceEnabledNew:" + newXspaceEnabled);
        // Both devices must have the space enabled; either flag false, including a default left by
        // reset, gives false.
        return oldXspaceEnabled && newXspaceEnabled;
    }

    public static boolean isIsoEnabledOld() {
        VLog.d(TAG, "sIsoEnabledOld:" + oldIsoEnabled);
        return oldIsoEnabled ? true : false;
    }

    public static boolean isOsVersionSupported() {
        VLog.d(TAG, "sOsVersionOld:" + oldOsVersion + " ,sOsVersionNew:" + newOsVersion);
        // The two clauses together reduce to newOsVersion >= 14.1 whatever oldOsVersion holds: old
        // 13.0 with new 14.1 passes, while old 14.1 with new 14.0 fails.
        return (oldOsVersion >= 14.1f && newOsVersion >= 14.1f) ||
                (oldOsVersion < 14.1f && newOsVersion >= 14.1f);
    }

    public static boolean isMediaSupportOwnerSet() {
        VLog.d(TAG, "sMediaSupportOwnerSetOld:" + oldOwnerSetSupported + " ,sMediaSupportOwnerSetNew:" + newOwnerSetSupported);
        // True only when both ends report the media owner-set support; the new-device flag comes
        // from JSON and the old one from isSupportOwnerSet.
        return (oldOwnerSetSupported && newOwnerSetSupported);
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static boolean isSupportOwnerSet() {
        boolean result = false;
        try {
            Context context = XSpaceApp.getAppContext();
            Bundle outBundle = context.getContentResolver().call("media",
                    "support_share_xspace_data", null, null);
            result = outBundle.getBoolean("support_share_xspace_data");
        } catch (Exception e) {
            VLog.e(TAG, "isSupportOwnerSet abort:" + e);
        }
        return result;
    }

    // Returns false when no invalid hidden app was found (invalidHideAppList is empty).
    private static boolean prepareAppContent(final Context context) {
        // A list already built answers at once, so later calls in one transfer reuse the first
        // result until reset.
        if (invalidHideAppList != null) {
            return invalidHideAppList.size() > 0 ? true : false;
        }
        if (invalidHideAppList == null) {
            invalidHideAppList = new ArrayList<>();
        }
        // Old-device info comes from preferences first and defaultOldDeviceInfo second; it must be
        // JSON holding the old hide list under DeviceCompatInfo.oldHideinfoKey.
        String deviceInfoOld = context.getSharedPreferences("xspace_transfer_content", Context.MODE_PRIVATE).getString("old_DeviceInfo", "");
        if (TextUtils.isEmpty(deviceInfoOld)) {
            deviceInfoOld = defaultOldDeviceInfo;
        }
        List<Map<String, Integer>> oldHideList = new ArrayList<>();
        List<Map<String, Integer>> oldHideListChecked = new ArrayList<>();
        List<Map<String, Integer>> oldHideListUnchecked = new ArrayList<>();
        List<Map<String, Integer>> transferAppNew = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(deviceInfoOld);
            // Each ";"-separated entry "pkg,userId" becomes a one-entry map, e.g.
            // "com.a,0;com.b,999" gives [{com.a=0},{com.b=999}]. A malformed entry throws, so the
            // list keeps only the entries parsed before it.
            String oldHideListStr = jsonObject.has(DeviceCompatInfo.oldHideinfoKey) ? jsonObject.getString(DeviceCompatInfo.oldHideinfoKey) : "";
            if (!TextUtils.isEmpty(oldHideListStr)) {
                String[] oldHideListString = oldHideListStr.split(";");
                for (String tmpStr : oldHideListString) {
                    Map<String, Integer> tmpMap = new HashMap<>();
                    tmpMap.put(tmpStr.split(",")[0], Integer.valueOf(tmpStr.split(",")[1]));
                    oldHideList.add(tmpMap);
                }
            }
        } catch (Exception e) {
            VLog.e(TAG, "prepareAppContent get-old-hide abort:" + e);
        }

        try {
            // Preference value first and static field as fallback, parsed the same way; these are
            // the hidden apps the user chose to carry over.
            String hideAppsCheckedTmp = context.getSharedPreferences("xspace_transfer_content", Context.MODE_PRIVATE).getString("transfer_hide_apps_checked", "");
            if (TextUtils.isEmpty(hideAppsCheckedTmp)) {
                hideAppsCheckedTmp = hideAppsChecked;
            }
            if (!TextUtils.isEmpty(hideAppsCheckedTmp)) {
                String[] hideAppsCheckedString = hideAppsCheckedTmp.split(";");
                for (String tmpStr : hideAppsCheckedString) {
                    Map<String, Integer> tmpMap = new HashMap<>();
                    tmpMap.put(tmpStr.split(",")[0], Integer.valueOf(tmpStr.split(",")[1]));
                    oldHideListChecked.add(tmpMap);
                }
            }
        } catch (Exception e) {
            VLog.e(TAG, "prepareAppContent get-old-hide_checked abort:" + e);
        }

        try {
            String newAppsTotalTmp = context.getSharedPreferences("xspace_transfer_content", Context.MODE_PRIVATE).getString("transfer_apps_total_new", "");
            VLog.d(TAG, "-----------deviceInfoNewAll:" + newAppsTotalTmp);
            VLog.d(TAG, "-----------sTransferAppsNew:" + newAppsTotal);
            if (TextUtils.isEmpty(newAppsTotalTmp)) {
                newAppsTotalTmp = newAppsTotal;
            }
            String newAppsHideTmp = context.getSharedPreferences("xspace_transfer_content", Context.MODE_PRIVATE).getString("transfer_apps_hide_new", "");
            VLog.d(TAG, "-----------deviceInfoNewHide:" + newAppsHideTmp);
            VLog.d(TAG, "-----------sTransferAppsNewHide:" + newAppsHide);
            if (TextUtils.isEmpty(newAppsHideTmp)) {
                newAppsHideTmp = newAppsHide;
            }
            // The hidden-app string of the new device is appended directly to the installed-app
            // string before the split, so both end up in one list.
            if (!TextUtils.isEmpty(newAppsHideTmp)) {
                newAppsTotalTmp += newAppsHideTmp;
            }
            if (!TextUtils.isEmpty(newAppsTotalTmp)) {
                String[] newAppsString = newAppsTotalTmp.split(";");
                for (String tmpStr : newAppsString) {
                    Map<String, Integer> tmpMap = new HashMap<>();
                    tmpMap.put(tmpStr.split(",")[0], Integer.valueOf(tmpStr.split(",")[1]));
                    transferAppNew.add(tmpMap);
                }
            }
        } catch (Exception e) {
            VLog.e(TAG, "prepareAppContent get-new_apps abort:" + e);
        }

        try {
            VLog.d(TAG, "before--oldHideList:" + oldHideList + " --oldHideListChecked:" + oldHideListChecked);
            // removeAll compares maps by content, so {com.a=0} leaves the old hide list only when
            // the checked list holds the same package with the same user id.
            oldHideList.removeAll(oldHideListChecked);
            oldHideListUnchecked = oldHideList;
            VLog.d(TAG, "after--oldHideList:" + oldHideList + " --oldHideListChecked:" + oldHideListChecked);
        } catch (Exception e) {
            VLog.e(TAG, "prepareAppContent get-old-unchecked abort:" + e);
        }

        try {
            VLog.d(TAG, "final--oldHideListUnchecked:" + oldHideListUnchecked + "-----transferAppNew:" + transferAppNew);
            // An unchecked old hidden app that the new device does not have, with the same package
            // and user, is counted as invalid; e.g. unchecked {com.b=999} with no {com.b=999} on
            // the new side is added.
            for (Map<String, Integer> item : oldHideListUnchecked) {
                if (!transferAppNew.contains(item)) {
                    invalidHideAppList.add(item);
                }
            }
        } catch (Exception e) {
            VLog.e(TAG, "prepareAppContent get-invalid abort:" + e);
        }

        return invalidHideAppList != null && invalidHideAppList.size() > 0 ? true : false;
    }

    /**
     * Clears the capability flags, the cached invalid list, the checked and new-app strings, the
     * set of restricted pairs, and their two preference values. newAppsHide, rootDir,
     * restoredUriMaps, defaultOldDeviceInfo and the "transfer_apps_hide_new" preference keep their
     * values.
     */
    public static void reset(final Context context) {
        oldOsVersion = 0.0f;
        newOsVersion = 0.0f;
        oldXspaceEnabled = false;
        newXspaceEnabled = false;
        oldOwnerSetSupported = false;
        newOwnerSetSupported = false;
        oldIsoEnabled = false;
        if (invalidHideAppList != null) {
            invalidHideAppList.clear();
            invalidHideAppList = null;
        }
        if (!TextUtils.isEmpty(hideAppsChecked)) {
            hideAppsChecked = "";
        }
        if (!TextUtils.isEmpty(newAppsTotal)) {
            newAppsTotal = "";
        }
        if (settedHideAppList != null) {
            settedHideAppList.clear();
        }
        context.getSharedPreferences("xspace_transfer_content", Context.MODE_PRIVATE).edit().putString("transfer_hide_apps_checked", "").apply();
        context.getSharedPreferences("xspace_transfer_content", Context.MODE_PRIVATE).edit().putString("transfer_apps_total_new", "").apply();
    }

    /**
     * Returns the directory part below the storage root, with a trailing slash, for MediaStore's
     * RELATIVE_PATH. "/storage/emulated/0/DCIM/Camera/a.jpg" gives "DCIM/Camera/";
     * "/storage/emulated/0/a.jpg" has its last slash just before the match end, so it gives "/". A
     * path outside /storage gives null, as does a canonicalization failure.
     */
    public static String getRelativePath(final String filePath) {
        String relativePath = null;
        if (filePath == null) {
            return null;
        }
        try {
            // Canonicalizing first resolves "." and ".." parts and links, so the regex sees the
            // real location.
            String path = new File(filePath).getCanonicalPath();
            Matcher matcher = sStorageRoot.matcher(path);
            if (matcher.find()) {
                int lastSlash = path.lastIndexOf('/');
                // The last slash sitting before the match end means the file lies directly in the
                // storage root.
                if (lastSlash != -1 && lastSlash >= matcher.end()) {
                    relativePath = path.substring(matcher.end(), lastSlash + 1);
                } else {
                    relativePath = "/";
                }
            }
            return relativePath;
        } catch (IOException e) {
            VLog.d(TAG, "Unable to get canonical path from invalid data path: " + filePath, e);
            return null;
        }
    }

    /**
     * Counts the rows of the xspace_all_file provider and sums their sizes, using the same path
     * filter as getIsolateFileList so both agree on which files are included. Zero or negative
     * sizes are logged but still counted and added.
     */
    public static Pair<Integer, Long> getIsolateFileStats(final Context context) {
        Cursor cursor = null;
        int totalCount = 0;
        long totalSize = 0L;
        try {
            cursor = context.getContentResolver().query(
                    Uri.parse("content://media/external/xspace_all_file"), queryProjection, null, null, null, null);
            while(cursor != null && cursor.moveToNext()) {
                String path = "";
                try {
                    try {
                        path = cursor.getString(1);
                    }catch (Exception e) {
                        // read again below when the path is still empty
                    }
                    if (TextUtils.isEmpty(path)) {
                        path = cursor.getString(1);
                    }
                    // Rows with no path or under Android/data of user 0, user 999 or the caf-999
                    // volume are left out of the count.
                    if (TextUtils.isEmpty(path)
                            || path.startsWith("/storage/emulated/0/Android/data/")
                            || path.startsWith("/storage/emulated/999/Android/data/")
                            || path.startsWith("/storage/caf-999/Android/data/")) {
                        VLog.i(TAG, "path invalid--data:" + path);
                        continue;
                    }
                    long size = cursor.getLong(2);
                    if (size <= 0L) {
                        VLog.i(TAG, "data:" + path + " ,size:" + size);
                    }
                    totalCount++;
                    totalSize += size;
                }catch (Exception e) {
                      VLog.e(TAG, "getIsolateFileList item abort, path:" + path + " ,error:" + e);
                }
            }
        } catch (Exception e) {
            VLog.e(TAG, "getIsolateFileList abort:" + e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    // ignore close failure
                }
            }
        }
        return Pair.create(totalCount, totalSize);
    }


    /**
     * Builds the list of isolated file paths and, as a side effect, rewrites
     * rootDir/iso_mapping.json with one JSON object per path holding id, owner, display name,
     * relative path, MIME type, user id, modified time and path. restoreIsoFiles later looks
     * entries up by the same path key.
     */
    public static List<String> getIsolateFileList(final Context context) {
        List<String> isoFileList = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    Uri.parse("content://media/external/xspace_all_file"), queryProjection, null, null, null, null);
            JSONObject jsonObjectIsoMapping = new JSONObject();
            VLog.i(TAG, "count:" + cursor.getCount());
            while(cursor != null && cursor.moveToNext()) {
                String path = "";
                try {
                    try {
                        path = cursor.getString(1);
                    }catch (Exception e) {
                        // read again below when the path is still empty
                    }
                    if (TextUtils.isEmpty(path)) {
                        path = cursor.getString(1);
                    }
                    if (TextUtils.isEmpty(path)
                            || path.startsWith("/storage/emulated/0/Android/data/")
                            || path.startsWith("/storage/emulated/999/Android/data/")
                            || path.startsWith("/storage/caf-999/Android/data/")) {
                        VLog.i(TAG, "path invalid--data:" + path);
                        continue;
                    }

                    // Id, size and MIME type sit at indices 0 to 3 in both projection forms; only
                    // the later columns move on SDK 34 and above.
                    long id = cursor.getLong(0);
                    long size = cursor.getLong(2);
                    String type = cursor.getString(3);
                    String owner;
                    int userId;
                    long modified;
                    if (isSdk34Plus) {
                        owner = cursor.getString(5);
                        userId = cursor.getInt(6);
                        modified = cursor.getLong(8);
                    } else {
                        owner = cursor.getString(4);
                        userId = cursor.getInt(5);
                        modified = cursor.getLong(7);
                    }
                    // The display name is the text after the last "/", e.g. "a.jpg" for
                    // "/storage/emulated/0/DCIM/a.jpg".
                    String[] names = path.split("/");
                    String name = names[names.length - 1];
                    String relativePath = getRelativePath(path);
                    if (size <= 0L) {
                        VLog.i(TAG, "size-invalid, data:" + path + " ,owner:" + owner);
                    }
                    // Files under /storage/emulated/666/ with no owner are credited to
                    // com.vivo.xspace, so restore always has a package to insert and restrict.
                    if (TextUtils.isEmpty(owner) && path.startsWith("/storage/emulated/666/")) {
                        owner = "com.vivo.xspace";
                    }
                    JSONObject itemJsonObject = new JSONObject();
                    itemJsonObject.put(MediaStore.MediaColumns._ID, id);
                    itemJsonObject.put(MediaStore.Files.FileColumns.OWNER_PACKAGE_NAME, owner);
                    itemJsonObject.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                    itemJsonObject.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
                    itemJsonObject.put(MediaStore.MediaColumns.MIME_TYPE, type);
                    itemJsonObject.put("_user_id", userId);
                    // DATE_MODIFIED is stored in milliseconds here, scaled up from the provider's
                    // seconds. A value of -1 is replaced by the current time.
                    itemJsonObject.put(MediaStore.MediaColumns.DATE_MODIFIED, (modified == -1) ? System.currentTimeMillis() : modified * 1000L);
                    itemJsonObject.put(MediaStore.MediaColumns.DATA, path);
                    // Keying by the full path means two rows with the same path leave only the
                    // later one in the mapping, while the returned list holds the path twice.
                    jsonObjectIsoMapping.put(path, itemJsonObject);
                    VLog.d(TAG, "back-----data:" + path + " ,owner:" + owner + " ,size:" + size + " ,name:" + name + " ," +
                            "rPath:" + relativePath + " ,type:" + type + " ,modified:" + modified);
                    isoFileList.add(path);
                }catch (Exception e) {
                    VLog.e(TAG, "getIsolateFileList item abort, path:" + path + " ,error:" + e);
                }
            }

            // Any old mapping file is deleted and a new one created, so the file holds only this
            // run's entries; a failure here is logged and the write is still tried.
            File jsonIsoFile = new File(rootDir + File.separator + "iso_mapping.json");
            try {
                if (jsonIsoFile.exists()) {
                    if (jsonIsoFile.delete()) {
                        VLog.d(TAG, "deleteRecord done");
                    }
                }
                jsonIsoFile.createNewFile();
            } catch (Exception e) {
                VLog.e(TAG, "createNewFile IOException: " + e);
            }
            FileUtils.writeFile(jsonObjectIsoMapping.toString(), jsonIsoFile);
        } catch (Exception e) {
            VLog.e(TAG, "getIsolateFileList abort:" + e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    // ignore close failure
                }
            }
        }
        return isoFileList;
    }

    /**
     * Re-creates a MediaStore row for one transferred file from its mapping entry. The first map
     * of the result pairs the final path with a success flag, and the second pairs the entry's
     * modified time with needInvalidHide. On each failure or skip, data is paired with false and
     * the second map holds the thread's CPU time paired with false. A path absent from the mapping
     * still returns success, with data and the current time.
     */
    public static Pair<Map<String, Boolean>, Map<Long, Boolean>> restoreIsoFiles(final String data, final String dataNew) {
        // Empty paths and paths under TransferTools.rootPath are not restored.
        if (TextUtils.isEmpty(data) || data.contains(TransferTools.rootPath + File.separator)) {
            XSpaceLog.logInfo(TAG, "restoreIsoFiles no need restore: " + data);
            return Pair.create(new HashMap<String, Boolean>() {{put(data, false);}}, new HashMap<Long, Boolean>() {{put(SystemClock.currentThreadTimeMillis(), false);}});
        }
        File jsonIsoFile = new File(rootDir + File.separator + "iso_mapping.json");
        String resultData = data;
        boolean needInvalidHide = false;
        // The mapping file itself is never restored as an isolated file, and without a mapping
        // there is nothing to restore.
        if (jsonIsoFile.exists() && !TextUtils.equals(data, rootDir + File.separator + "iso_mapping.json")) {
            String jsonStr = FileUtils.readFileText(jsonIsoFile);
            if (TextUtils.isEmpty(jsonStr)) {
                XSpaceLog.logInfo(TAG, "restoreIsoFiles failed: empty mapping file");
                return Pair.create(new HashMap<String, Boolean>() {{put(data, false);}}, new HashMap<Long, Boolean>() {{put(SystemClock.currentThreadTimeMillis(), false);}});
            }
            long dateModified = System.currentTimeMillis();
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                if (jsonObject.has(data)) {
                    JSONObject itemJson = jsonObject.getJSONObject(data);
                    String owner = itemJson.getString(MediaStore.Files.FileColumns.OWNER_PACKAGE_NAME);
                    String displayName = itemJson.getString(MediaStore.MediaColumns.DISPLAY_NAME);
                    String dataTmp = itemJson.getString(MediaStore.MediaColumns.DATA);
                    VLog.d(TAG, "name--before:" + displayName);
                    // When the file arrived under a different path, dataNew supplies both the path
                    // and the display name, e.g. "/x/b.jpg" gives "b.jpg"; relative path, MIME
                    // type and owner still come from the mapping.
                    if ((!TextUtils.equals(data, dataNew))) {
                        dataTmp = dataNew;
                        String[] names = dataTmp.split("/");
                        displayName = names[names.length - 1];
                    }
                    VLog.d(TAG, "name--after:" + displayName);
                    String relativePath =  itemJson.getString(MediaStore.MediaColumns.RELATIVE_PATH);
                    String mimeType = itemJson.getString(MediaStore.MediaColumns.MIME_TYPE);
                    int userId = itemJson.getInt("_user_id");
                    dateModified = itemJson.getLong(MediaStore.MediaColumns.DATE_MODIFIED);
                    VLog.d(TAG, "restore----owner:" + owner + " ,data:" + dataTmp + " ,type:" + mimeType + " ,user:" + userId
                            + " ,modified:" + dateModified + " ,os:" + EnvironmentUtils.isFtRom141Plus);

                    Uri contentUri = MediaStore.Files.getContentUri("external");
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Files.FileColumns.OWNER_PACKAGE_NAME, owner);
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
                    values.put(MediaStore.MediaColumns.DATA, dataTmp);
                    String dataFinal = dataTmp;
                    try {
                        // Tries to insert the row as pending under a hidden name in the same
                        // directory, e.g. "/storage/emulated/0/DCIM/a.jpg" becomes
                        // "/storage/emulated/0/DCIM/.pending-<deadline>-a.jpg" with IS_PENDING set
                        // to 1. If building the name fails, the row keeps its plain path.
                        String pendingName = buildPendingName(displayName);
                        VLog.d(TAG, "decorateData: " + pendingName);
                        if (!TextUtils.isEmpty(pendingName)) {
                            StringBuilder builder = new StringBuilder();
                            String pathTmp = dataTmp.substring(0, dataTmp.lastIndexOf("/"));
                            VLog.d(TAG, "pathTmp: " + pathTmp);
                            builder.append(pathTmp);
                            if (!pathTmp.endsWith("/")) {
                                builder.append("/");
                            }
                            builder.append(pendingName);
                            dataFinal = new File(builder.toString()).getCanonicalPath();
                            VLog.d(TAG, "dataFinal: " + dataFinal);
                            values.put(MediaStore.Files.FileColumns.IS_PENDING, 1);
                            values.put(MediaStore.MediaColumns.DATA, dataFinal);
                        }
                    } catch (Exception e) {
                        VLog.e(TAG, "decorateData failed: " + e);
                    }
                    // User 999 rows are flagged is_cloneapp for the provider.
                    if (userId == 999) {
                        values.put("is_cloneapp", true);
                    }

                    Map<String, Integer> newItem = new HashMap<>();
                    newItem.put(owner, userId);

                    // An owner/user pair found in the invalid hidden-app list makes this file not
                    // hidden; prepareAppContent builds that list on the first call and reuses it.
                    if (prepareAppContent(XSpaceApp.getAppContext())) {
                        Map<String, Integer> presetItem = new HashMap<>();
                        presetItem.put(owner, userId);
                        if (invalidHideAppList.contains(presetItem)) {
                            VLog.d(TAG, "invalid-case:" + invalidHideAppList);
                            needInvalidHide = true;
                        }
                    }
                    // If either static app string is empty, every file outside
                    // /storage/emulated/666/ is treated as not hidden, since there is no selection
                    // to check it against.
                    if (TextUtils.isEmpty(hideAppsChecked) || TextUtils.isEmpty(newAppsTotal)) {
                        if (!dataTmp.startsWith("/storage/emulated/666/")) {
                            VLog.d(TAG, "invalid-else-case");
                            needInvalidHide = true;
                        }
                    }

                    XSpaceLog.logDebug(TAG, "Setted-List:" + settedHideAppList);
                    // Restricts each owner/user pair once per transfer, and only for files that
                    // stay hidden. On 14.1+ files under the profile user's storage skip the call,
                    // and the flag is true only for user 999 when the profile user is not 999;
                    // before 14.1 the flag is simply userId == 999.
                    if (!settedHideAppList.contains(newItem) && !needInvalidHide) {
                        if (EnvironmentUtils.isFtRom141Plus) {
                            if (!dataTmp.startsWith("/storage/emulated/" + ProfileUserUtils.profileUserId)) {
                                com.vivo.xspace.common.data.utils.PermissionUtils.addRestrict(owner, (userId == 999 && userId != ProfileUserUtils.profileUserId) ? true : false);
                            }
                        } else {
                            com.vivo.xspace.common.data.utils.PermissionUtils.addRestrict(owner, userId == 999 ? true : false);
                        }
                        settedHideAppList.add(newItem);
                    }

                    // Files that are not hidden are inserted as normal, non-pending rows at their
                    // real path; hidden files keep the pending name built above.
                    if (needInvalidHide) {
                        values.put(MediaStore.Files.FileColumns.IS_PENDING, 0);
                        values.put(MediaStore.MediaColumns.DATA, dataTmp);
                    } else {
                        dataTmp = dataFinal;
                    }

                    Uri uri = XSpaceApp.getAppContext().getContentResolver().insert(contentUri, values);
                    VLog.d(TAG, "uri =" + uri);

                    String finalDataTmp = dataTmp;
                    // A null Uri means the insert failed, so the result reports the chosen path
                    // with false.
                    if(uri == null) {
                        return Pair.create(new HashMap<String, Boolean>() {{put(finalDataTmp, false);}}, new HashMap<Long, Boolean>() {{put(SystemClock.currentThreadTimeMillis(), false);}});
                    } else if (!needInvalidHide) {
                        restoredUriMaps.add(new HashMap<String, Uri>() {{put(finalDataTmp, uri);}});
                    }
                    resultData = dataTmp;
                }
            } catch (Exception e) {
                VLog.e(TAG, "restoreIsoFiles abort:" + e);
                return Pair.create(new HashMap<String, Boolean>() {{put(data, false);}}, new HashMap<Long, Boolean>() {{put(SystemClock.currentThreadTimeMillis(), false);}});
            }
            String finalResultData = resultData;
            long finalDateModified = dateModified;
            boolean finalNeedInvalidHide = needInvalidHide;
            return Pair.create(new HashMap<String, Boolean>() {{put(finalResultData, true);}}, new HashMap<Long, Boolean>() {{put(finalDateModified, finalNeedInvalidHide);}});
        } else {
            XSpaceLog.logInfo(TAG, "restoreIsoFiles failed: file not exist OR no need restore: " + data);
            return Pair.create(new HashMap<String, Boolean>() {{put(data, false);}}, new HashMap<Long, Boolean>() {{put(SystemClock.currentThreadTimeMillis(), false);}});
        }
    }

    /**
     * Checks whether the package and user id appear together in the old hide list inside strInfo,
     * whose entries are "pkg,userId" split by ";". Only the JSON parse is guarded: an entry
     * without a comma or with a non-numeric user id throws out of the loop to the caller.
     */
    public static boolean matchOldApp(final String strInfo, final String strPkg, final int userId) {
        boolean matched = false;
        List<String> matchedItemEntity = new ArrayList<>();
        VLog.d(TAG, "old-info:" + strInfo + "\n--pkg--:" + strPkg + " ,useId:" + userId);
        try {
            JSONObject jsonObject = new JSONObject(strInfo);
            String oldHideListStr = jsonObject.has(DeviceCompatInfo.oldHideinfoKey) ? jsonObject.getString(DeviceCompatInfo.oldHideinfoKey) : "";
            if (!TextUtils.isEmpty(oldHideListStr)) {
                String[] oldHideListString = oldHideListStr.split(";");
                for (String tmpStr : oldHideListString) {
                    matchedItemEntity.add(tmpStr);
                }
            }
        } catch (Exception e) {
            VLog.e(TAG, "appContentMatch abort:" + e);
        }
        for (String item : matchedItemEntity) {
            String pkgName = item.split(",")[0];
            int user = Integer.valueOf(item.split(",")[1]);
            if (TextUtils.equals(strPkg, pkgName) && userId == user) {
                matched = true;
                break;
            }
        }
        return matched;
    }

    /**
     * Returns ".pending-<deadline seconds>-<name>" with the deadline set seven days ahead, cut to
     * 255 UTF-8 bytes, or "" for an empty name or any error. An empty result makes restoreIsoFiles
     * keep the plain path.
     */
    private static String buildPendingName(final String data) {
        String nameResult = "";
        if (TextUtils.isEmpty(data))    return nameResult;
        try {
            String pendingPrefix = PREFIX_PENDING;
            // Milliseconds are turned into whole seconds after adding the delay, e.g. 1,000,000 ms
            // plus the delay then divided by 1000.
            long deadlineTimeSecond = (System.currentTimeMillis() + TIME_DELAY) / 1000;
            String dataPending = truncateToBytes(String.format(Locale.US, PRE_FIX_PENDING, pendingPrefix, deadlineTimeSecond, data), MAX_FILENAME_BYTES);
            nameResult = dataPending;
        } catch (Exception e) {
            VLog.e(TAG, "decorateData abort:" + e);
        }
        return nameResult;
    }

    private static String truncateToBytes(String s, int limit) {
        StringBuilder sb = new StringBuilder(s);
        truncateBuilderToBytes(sb, limit);
        return sb.toString();
    }

    /**
     * When the UTF-8 form is over limit, removes characters from the middle until it fits in limit
     * - 3 bytes, then puts "..." in the middle, so the result is at most limit bytes. A 300-byte
     * ASCII name drops 48 middle characters to 252 bytes, and the three dots bring it to 255.
     */
    private static void truncateBuilderToBytes(StringBuilder sb, int limit) {
        byte[] valueByte = sb.toString().getBytes(StandardCharsets.UTF_8);
        if (valueByte.length > limit) {
            int toTruncate = limit - 3;
            // Each pass re-encodes the whole string, since one character can take one to four
            // UTF-8 bytes, so the count of characters to drop cannot be known ahead.
            while (valueByte.length > toTruncate) {
                sb.deleteCharAt(sb.length() / 2);
                valueByte = sb.toString().getBytes(StandardCharsets.UTF_8);
            }
            sb.insert(sb.length() / 2, "...");
        }
    }
}
