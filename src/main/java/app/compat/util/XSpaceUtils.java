/*
 * Builds intents that open the file manager's XSpace screen and asks the file manager's provider
 * for used and total storage. Sizes are rescaled when the settings app offers a thousand-based
 * storage screen. That check queries the package manager once and keeps the answer in a static
 * field for the life of the process.
 */
package app.compat.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.BaseBundle;

import androidx.annotation.NonNull;

import com.vivo.xspace.utils.SizeResult;

import java.util.List;

public class XSpaceUtils {
    private static Boolean settingsActivityCache;

    /**
     * Same as createOpenXSpaceIntentForJump(5). NEW_TASK together with CLEAR_TASK starts the file
     * manager in a fresh task, clearing that task's existing activities.
     */
    public static Intent createOpenXSpaceIntent() {
        Intent xSpaceIntent = new Intent();
        xSpaceIntent.setAction("com.vivo.filemanager.intent.action.OPEN_XSPACE");
        xSpaceIntent.setPackage("com.android.filemanager");
        xSpaceIntent.putExtra("from", "com.vivo.xspace");
        xSpaceIntent.putExtra("jump_dest", "5");
        xSpaceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        xSpaceIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        return xSpaceIntent;
    }
    public static Intent createOpenXSpaceIntentForJump(int jumpDest) {
        Intent xSpaceIntent = new Intent();
        xSpaceIntent.setAction("com.vivo.filemanager.intent.action.OPEN_XSPACE");
        xSpaceIntent.setPackage("com.android.filemanager");
        xSpaceIntent.putExtra("from", "com.vivo.xspace");
        // The destination travels as a string, so 3 becomes "3".
        xSpaceIntent.putExtra("jump_dest", ""+jumpDest);
        xSpaceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        xSpaceIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return xSpaceIntent;
    }
    @NonNull
    public static SizeResult getSizeFromFileManager(Context context) {
        String xSpaceUseSize = null;
        String xSpacePhoneSize = null;
        long xSpaceUseSizeLong = 0;
        long xSpacePhoneSizeLong = 0;
        // Returned even when the call fails or the bundle is null, with its fields left at their
        // defaults.
        SizeResult result = new SizeResult();
        Uri uri = Uri.parse("content://com.android.fileManager.XSpaceProvider");
        try {
            BaseBundle bundle = context.getContentResolver().call(uri, "method_xspace_use", null, null);
            if (bundle != null) {
                xSpaceUseSize = bundle.getString("xSpaceUseSize", "");
                xSpacePhoneSize = bundle.getString("xSpacePhoneSize", "");
                xSpaceUseSizeLong = bundle.getLong("xSpaceUseSizeLong", 0);
                xSpacePhoneSizeLong = bundle.getLong("xSpacePhoneSizeLong", 0);

                XSpaceLog.logDebug("SafeBoxUtils", "xSpaceUseSizeLong:" + xSpaceUseSizeLong + ", xSpacePhoneSizeLong:" + xSpacePhoneSizeLong);
                boolean support1000 = supportsThousandUnit(context);
                // Values are multiplied by 1.024 and truncated. Example: total 64000 becomes 65536
                // and used 1000 becomes 1024. Used is scaled only when total is at least 1000: for
                // total 500 and used 100, total becomes 512 and used stays 100.
                if (support1000) {
                    if (xSpacePhoneSizeLong >= 1000) {
                        xSpaceUseSizeLong = (long) (xSpaceUseSizeLong * 1.024);
                    }
                    xSpacePhoneSizeLong = (long) (xSpacePhoneSizeLong * 1.024);
                }
                // Both totals are stored before the display string is parsed, so they survive a
                // parse failure below.
                result.totalSize = xSpacePhoneSizeLong;
                result.usedSize =  xSpaceUseSizeLong;
                XSpaceLog.logDebug("SafeBoxUtils", "getSizeFromFileManager >> xSpaceUseSize:" + xSpaceUseSize
                        + ", xSpacePhoneSize:" + xSpacePhoneSize
                        + ", xSpaceUseSizeLong:" + xSpaceUseSizeLong
                        + ", xSpacePhoneSizeLong:" + xSpacePhoneSizeLong
                        + ", support1000:" + support1000);
                // Expects "number unit" separated by a space. A string without a space, such as
                // the "" default, makes showUse[1] throw; the exception is caught and logged, and
                // showSize is already set while showUnit is not.
                String[] showUse = xSpaceUseSize.split(" ");
                result.showSize = showUse[0];
                result.showUnit = showUse[1];
            }

        } catch (Exception e) {
            XSpaceLog.logErrorWithCause("SafeBoxUtils", "", e);
        }
        return result;
    }

    public static boolean hasInternalStorageSettings(Context context) {
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(new Intent("com.vivo.settings.INTERNAL_STORAGE_SETTINGS_THOUSAND"), 65536);
        if (list == null || list.isEmpty()) {
            return false;
        }
        return true;
    }

    public static boolean supportsThousandUnit(Context context) {
        // The first context passed decides the cached answer for all later calls.
        if (settingsActivityCache == null) {
            settingsActivityCache = hasInternalStorageSettings(context);
        }
        return settingsActivityCache;
    }
}
