/*
 * Works with the permission manager package: it reads a support flag from that package's manifest
 * metadata, opens the system app-details screen or the manager's picture-control screen, and
 * queries image-access state through the manager's content provider. Only
 * openAppPermissionSettings lets a startActivity failure propagate; the other methods log it and
 * fall back to false.
 */
package app.compat.util;

import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import vivo.util.VLog;

public class PermissionManagerUtil {
    public static boolean isMediaFileAccessSupported(Context context) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().
                    getApplicationInfo("com.vivo.permissionmanager", PackageManager.GET_META_DATA);
            // Bundle.getInt gives 0 for a missing key, so the result is false. A missing package
            // or a null metaData throws, and the catch also returns false.
            int value = applicationInfo.metaData.getInt("vivo.support.get.mediafile.access.state");
            VLog.i("PermissionManagerUtil", "get value is : " + value);
            return value >= 1;
        } catch (Exception e) {
            VLog.e("PermissionManagerUtil", "get exception is : " + e.getMessage());
            return false;
        }
    }

    public static void openAppPermissionSettings(Context context, String pkgName) {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                Uri.fromParts("package", pkgName, null));
        Bundle args = new Bundle();
        args.putString(":settings:fragment_args_key", "permission_settings");
        intent.putExtra(":settings:show_fragment_args", args);
        // FLAG_ACTIVITY_NEW_TASK is required when the context is not an Activity. CLEAR_TASK
        // replaces any existing task for that screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }


    public static void openPicControlPage(Context context, String pkgName, String appName,
                                                                boolean isDual) {
        try {
            Intent intent = new Intent("com.vivo.permissionmanager.pic.control");
            intent.setPackage("com.vivo.permissionmanager");
            intent.putExtra("pkg_name", pkgName);
            intent.putExtra("app_label", appName);
            intent.putExtra("is_clone", isDual);
            intent.putExtra("highlight_pos", 0);
            context.startActivity(intent);
        } catch (Exception e) {
            VLog.e("PermissionManagerUtil", "get exception : " + e.getMessage());
        }
    }

    /**
     * Returns {supported, restricted}, with both values false when the provider is missing, the
     * call throws, or the reply bundle is null.
     */
    public static boolean[] getImgAccessState(Context context, String pkgName, boolean isDualApp) {
        Bundle inputBundle = new Bundle();
        inputBundle.putString("pkgName", pkgName);
        inputBundle.putBoolean("isClone", isDualApp);
        boolean[] supNRes = new boolean[2];
        ContentProviderClient client = null;
        try {
            Uri uri = Uri.parse("content://com.vivo.permissionmanager.provider.imgaccess");
            client = context.getContentResolver().acquireUnstableContentProviderClient(uri);
            // acquireUnstableContentProviderClient returns null when no provider matches. The call
            // then throws, and the catch returns both flags as false.
            Bundle outputBundle = client.call("method_get_app_img_access_state", null,
                    inputBundle);
            if (outputBundle != null) {
                boolean supportImgAccessControl =
                        outputBundle.getBoolean("supportImgAccessControl", false);
                boolean imgAccessRestricEnabled =
                        outputBundle.getBoolean("imgAccessRestricEnabled", false);
                VLog.i("PermissionManagerUtil", " get support : " +
                        supportImgAccessControl + " ; restrict : " + imgAccessRestricEnabled);
                supNRes[0] = supportImgAccessControl;
                supNRes[1] = imgAccessRestricEnabled;
            }
        } catch (Exception e) {
            VLog.e("PermissionManagerUtil", e.toString());
        } finally {
            // The client is closed in finally so it is released on both the success and the
            // failure paths.
            if (client != null) {
                client.close();
            }
        }
        return supNRes;
    }
}
