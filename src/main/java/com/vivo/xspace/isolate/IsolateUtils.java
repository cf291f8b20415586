/*
 * Moves single media files into or out of an isolated area by asking the MediaStore provider to
 * rewrite a file's path, and registers packages for physical isolation. Each move first finds the
 * missing half of the (_id, _data) pair in the external files table. It then takes destPath or a
 * path from RouteConvertUtils.convertPath, passes it through UniquePathResolver, and sends the old
 * and new paths in one update to a custom provider URI. Every outcome, including lookup failures
 * and exceptions, comes back as an IsolateResult instead of a thrown exception.
 */
package com.vivo.xspace.isolate;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.torviria.core.utils.VStringUtils;
import com.vivo.xspace.XSpaceApp;

import app.compat.util.FfpmReporter;
import app.compat.util.XSpaceLog;

import vivo.util.VLog;

public class IsolateUtils {
    public static final String[] IGNORED_PACKAGES = new String[]{"com.android.intentresolver","com.android.printspooler","com.android.bips","com.vivo.upnpserver"};

    /**
     * Delegates with "IsolateUtils" as the log tag; the result rules are those of
     * moveFileByMediaIdWithName.
     */
    @RequiresApi(api = Build.VERSION_CODES.R)
    public static @NonNull IsolateResult moveFileByMediaId(Context context, long mediaId, int status, @Nullable String destPath) {
        return moveFileByMediaIdWithName(context, mediaId, status, destPath, "IsolateUtils");
    }

    /**
     * callerName only tags log lines. isSuccess is true only when the provider update reports at
     * least one changed row.
     */
    @RequiresApi(api = Build.VERSION_CODES.R)
    public static @NonNull IsolateResult moveFileByMediaIdWithName(Context context, long mediaId, int status, @Nullable String destPath,
                                                                   @NonNull String callerName) {

        String path = null;
        Cursor cursor = null;
        IsolateResult result = null;
        boolean isSuccess = false;
        try {
            cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                    new String[]{MediaStore.Files.FileColumns.DATA}, "_id = ?", new String[]{mediaId + ""}, null);
            // The loop keeps the last row's value; when no row matches, path stays null and the
            // empty check below ends the call.
            while (cursor != null && cursor.moveToNext()) {
                path = cursor.getString(0);
            }
        } catch (Exception prepareE) {
            String errorMsg = prepareE.getMessage();
            XSpaceLog.logError(callerName, "acrossUserFileMove prepare error :" + prepareE.getMessage());
            result = new IsolateResult(mediaId, path, null, destPath, status, isSuccess, errorMsg);
            return result;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (TextUtils.isEmpty(path)) {
            XSpaceLog.logInfo(callerName, "acrossUserFileMove path = null!");
            result = new IsolateResult(mediaId, path, null, destPath, status, isSuccess, "get _data == null from mediaProvider database");
            return result;
        }

        // A non-empty destPath wins; otherwise the path is mapped by status, e.g. status 1 turns
        // /storage/emulated/0/DCIM/a.jpg into /storage/emulated/P/DCIM/a.jpg, where P is
        // ProfileUserUtils.profileUserId. The resolved path, not the converted one, is what gets
        // sent and reported.
        String convertedPath = !VStringUtils.isEmpty(destPath) ? destPath : RouteConvertUtils.convertPath(path, status);
        String uniquePath = UniquePathResolver.INSTANCE.resolveUniquePath(convertedPath);

        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Files.FileColumns._ID, mediaId);
            values.put(MediaStore.Files.FileColumns.DATA, path);
            // The provider gets the current path under _data and the target under the extra
            // "_data_new" key, with is_single_file carrying the status.
            values.put(MediaStore.Files.FileColumns.DATA + "_new", uniquePath);
            values.put("is_single_file", status);
            // The failure text is set before the update so a zero-row result keeps it; it is
            // cleared only on success.
            String errorMsg = "mediaProvider single file isolate fail";
            // The update goes through the application context, not the context used for the query.
            isSuccess = XSpaceApp.getAppContext().getContentResolver().update(
                    Uri.parse("content://media/external/xspace_single_file"),
                    values, null, null) > 0;

            if (!isSuccess) {
                // The failure event is tagged "IN" for status 1 and "OUT" for any other status.
                FfpmReporter.recordEvent(2, 1, "10113_19", status == 1 ? "IN" : "OUT");
            } else {
                errorMsg = null;
            }
            result = new IsolateResult(mediaId, path, uniquePath, destPath, status, isSuccess, errorMsg);
        } catch (Exception e) {
            XSpaceLog.logError(callerName, "acrossUserFileMove error, id:" + mediaId + " ,error info:" + e.toString());
            FfpmReporter.recordEvent(2, 1, "10113_19", VLog.getStackTraceString(e));

            result = new IsolateResult(mediaId, path, uniquePath, destPath, status, isSuccess, e.getMessage());
        }

        return result;
    }

    /**
     * Delegates with "IsolateUtils" as the log tag; the result rules are those of
     * moveFileByPathWithName.
     */
    @RequiresApi(api = Build.VERSION_CODES.R)
    public static @NonNull IsolateResult moveFileByPath(Context context, String path, int status, @Nullable String destPath) {
        return moveFileByPathWithName(context, path, status, destPath, "IsolateUtils");
    }

    /**
     * Mirrors moveFileByMediaIdWithName but looks up the media id from the path. The update and
     * result steps are the same.
     */
    @RequiresApi(api = Build.VERSION_CODES.R)
    public static @NonNull IsolateResult moveFileByPathWithName(Context context, String path, int status, @Nullable String destPath,
                                                                @NonNull String callerName) {
        // -1 marks "not found"; any value <= 0 after the query stops the move.
        long mediaId = -1;
        String errorMsg = null;
        Cursor cursor = null;
        IsolateResult result = null;
        boolean isSuccess = false;
        try {
            cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                    new String[]{MediaStore.Files.FileColumns._ID}, "_data = ?", new String[]{path + ""}, null);
            while (cursor != null && cursor.moveToNext()) {
                mediaId = cursor.getLong(0);
            }
        } catch (Exception prepareE) {
            errorMsg = prepareE.getMessage();
            XSpaceLog.logError(callerName, "acrossUserFileMove prepare error :" + prepareE.getMessage());
            result = new IsolateResult(mediaId, path, null, destPath, status, isSuccess, errorMsg);
            return result;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (mediaId <= 0) {
            XSpaceLog.logInfo(callerName, "acrossUserFileMove path = null!");
            result = new IsolateResult(mediaId, path, null, destPath, status, isSuccess, "get _id <= 0 from mediaProvider database");
            return result;
        }

        String convertedPath = !VStringUtils.isEmpty(destPath) ? destPath : RouteConvertUtils.convertPath(path, status);
        String uniquePath = UniquePathResolver.INSTANCE.resolveUniquePath(convertedPath);

        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Files.FileColumns._ID, mediaId);
            values.put(MediaStore.Files.FileColumns.DATA, path);
            values.put(MediaStore.Files.FileColumns.DATA + "_new", uniquePath);
            values.put("is_single_file", status);
            // errorMsg may still hold nothing from the lookup; it is reset here so a zero-row
            // update reports the failure text.
            errorMsg = "mediaProvider single file isolate fail";
            isSuccess = XSpaceApp.getAppContext().getContentResolver().update(
                    Uri.parse("content://media/external/xspace_single_file"),
                    values, null, null) > 0;

            if (!isSuccess) {
                FfpmReporter.recordEvent(2, 1, "10113_19", status == 1 ? "IN" : "OUT");
            } else {
                errorMsg = null;
            }
            result = new IsolateResult(mediaId, path, uniquePath, destPath, status, isSuccess, errorMsg);
        } catch (Exception e) {
            XSpaceLog.logError(callerName, "acrossUserFileMove error, id:" + mediaId + " ,error info:" + e.toString());
            FfpmReporter.recordEvent(2, 1, "10113_19", VLog.getStackTraceString(e));

            result = new IsolateResult(mediaId, path, uniquePath, destPath, status, isSuccess, e.getMessage());
        }

        return result;
    }

    /**
     * Inserts a row into the provider's xspace_package table with is_cloneapp false and
     * is_physics_isolate true. Returns true only when insert returns a non-null Uri; exceptions
     * are logged and give false.
     */
    public static boolean restrictPackage(String pkgName) {
        boolean isSuccess = false;
        try {
            ContentValues values = new ContentValues();
            values.put("package_name", pkgName);
            values.put("is_cloneapp", false);
            values.put("is_physics_isolate", true);
            Uri result = XSpaceApp.getAppContext().getContentResolver().insert(Uri.parse("content://media/external/xspace_package"),
                    values);
            if (result != null) {
                isSuccess = true;
            }

        } catch (Exception e) {
            XSpaceLog.logError("IsolateUtils", "appRestrict error, pkgName:" + pkgName + " ,error info:" + e.toString());
        }
        return isSuccess;

    }

    /**
     * Outcome of one move attempt, filled only through the constructor; mode is not set there, so
     * it stays 0 unless a caller assigns it.
     */
    public static class IsolateResult {
        public long mediaId;
        public int mode;
        public String ramPath;
        public String desPath;
        public String targetPath;
        public int isoState;
        public boolean isSuccess;
        public String errorMsg;

        /**
         * Argument order matters: ramPath is the source path, desPath is the resolved target (null
         * when the call stopped before resolving), and targetPath is the caller's destPath as
         * given.
         */
        public IsolateResult(long id, String ramPath, String desPath, String targetPath, int isoStatus, boolean isSuccess, String errorMsg) {
            this.mediaId = id;
            this.ramPath = ramPath;
            this.desPath = desPath;
            this.targetPath = targetPath;
            this.isoState = isoStatus;
            this.isSuccess = isSuccess;
            this.errorMsg = errorMsg;
        }

        @NonNull
        @Override
        public String toString() {
            // mode is not included in the text.
            return "{" +
                    "mediaId:" + mediaId +
                    ", ramPath:" + ramPath +
                    ", desPath:" + desPath +
                    ", targetPath:" + targetPath +
                    ", isoState:" + isoState +
                    ", isSuccess:" + isSuccess +
                    ", errorMsg:" + errorMsg +
                    "}";
        }
    }
}
