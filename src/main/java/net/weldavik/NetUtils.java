/*
 * Applies per-uid network rules to a set of apps. applyFirewall gathers the uid list from
 * PermissionUtils and, on ROMs where isFtRom141Plus holds, appends the uids from ProfileAppUtils.
 * It then tells com.iqoo.secure about the list by broadcast when that package is installed, and
 * passes the list to setFirewall with mobile and WLAN restriction flags taken from the access
 * settings. setFirewall picks a system service by SDK level, reaches it through a reflective proxy
 * cached in a static field, and sets one uid chain per network type; below Android 10 it does
 * nothing.
 */
package net.weldavik;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.ServiceManager;
import android.text.TextUtils;

import com.vivo.xspace.XSpaceApp;
import com.vivo.xspace.common.data.utils.PermissionUtils;

import java.util.ArrayList;

import app.compat.util.EnvironmentUtils;
import app.compat.util.XSpaceLog;
import app.fileutil.ProfileAppUtils;

import vivo.util.VLog;

public class NetUtils {

    /**
     * Each proxy is created on first use and reused, and each one serves a single SDK range in
     * setFirewall.
     */
    private static VivoNetworkProxy vivoAssistProxy = null;
    private static NetworkPolicyProxy netPolicyProxy = null;

    public static boolean enabled = false;

    /**
     * Returns false for a null or empty name, or when PackageManager has no ApplicationInfo for
     * it; any other outcome counts as installed.
     */
    public static boolean isPackageInstalled(String packageName, Context context) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        try {
            pm.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * Boxes the uids in their original order, because the proxies pass an ArrayList of Integer to
     * the reflective call; each uid is also logged.
     */
    private static ArrayList<Integer> toIntegerList(int[] ints) {
        ArrayList<Integer> result = new ArrayList<>();
        for (int app : ints) {
            VLog.d("NetUtils", "app info:" + app);
            result.add(app);
        }
        return result;
    }

    /**
     * Sends the same uid list to the chain of each restricted network and an empty list to the
     * chain of each unrestricted one. Failures, including a missing service, are caught and
     * logged, so callers get no error back.
     */
    private static void setFirewall(int[] allowedUids, boolean mobileRestricted, boolean wlanRestricted) {
        int sdk = Build.VERSION.SDK_INT;
        XSpaceLog.logDebug("NetUtils", "sdk version:" + sdk);
        // Android 13 and later use the vendor network-assistance service; Android 10 through 12
        // use the netpolicy service.
        if (sdk >= Build.VERSION_CODES.TIRAMISU) {
            try {
                // If wrap throws, the field stays null and the lookup is tried again on the next
                // call.
                if (vivoAssistProxy == null)
                    vivoAssistProxy = VivoNetworkProxy.Factory.wrap(ServiceManager
                            .getService("vivo_network_assistance"));
                ArrayList<Integer> allowedUidList = toIntegerList(allowedUids);
                // The result of the call with 1 is logged as the mobile result and the call with 2
                // as the WLAN result. For example, with mobile restricted and WLAN allowed, 1 gets
                // the list and 2 gets an empty list.
                boolean r1 = vivoAssistProxy.setUidFirewall(1, "NetBanForXSpace",
                        mobileRestricted ? allowedUidList : new ArrayList<>());
                boolean r2 = vivoAssistProxy.setUidFirewall(2, "NetBanForXSpace",
                        wlanRestricted ? allowedUidList : new ArrayList<>());
                VLog.d("NetUtils", "setUidFirewall >= 33 " +
                        "forbidData: " + mobileRestricted +
                        " ,forbidWifi: " + wlanRestricted +
                        " ,setMobile: " + r1 +
                        " ,setWifi: " + r2);
            } catch (Exception e) {
                VLog.e("NetUtils", "setFirewall: " + e);
            }

        } else if (sdk >= Build.VERSION_CODES.Q){
            try {
                if (netPolicyProxy == null)
                    netPolicyProxy = NetworkPolicyProxy.Factory.wrap(
                            ServiceManager.getService("netpolicy"));
                ArrayList<Integer> allowedUidList = toIntegerList(allowedUids);
                boolean r1 = netPolicyProxy.setUidFirewall(1, "NetBanForXSpace",
                        mobileRestricted ? allowedUidList : new ArrayList<>());
                boolean r2 = netPolicyProxy.setUidFirewall(2, "NetBanForXSpace",
                        wlanRestricted ? allowedUidList : new ArrayList<>());
                VLog.d("NetUtils", "setUidFirewall >= 29 " +
                        "forbidData: " + mobileRestricted +
                        " ,forbidWifi: " + wlanRestricted +
                        " ,setMobile: " + r1 +
                        " ,setWifi: " + r2);
            } catch (Exception e) {
                VLog.e("NetUtils", "setFirewall: " + e);
            }
        }
    }

    // 广播通知 com.iqoo.secure 防火墙的允许列表已变化
    private static void broadcastFirewall(int[] appUids) {
        Intent intent = new Intent(
                "iqoo.secure.action_fire_wall_changed");
        intent.setPackage("com.iqoo.secure");
        intent.putExtra("pkg_name", XSpaceApp.getAppContext().getPackageName());
        intent.putExtra("wifi_allow_uids", appUids);
        intent.putExtra("data_allow_uids", appUids);
        XSpaceApp.getAppContext().sendBroadcast(intent);
    }

    /**
     * Example where isFtRom141Plus holds: hidden uids [10100, 10101] and profile uids [10200] give
     * [10100, 10101, 10200]. Duplicates are not removed.
     */
    public static void applyFirewall() {
        int[] hideAppUids = PermissionUtils.getHideAppUids(XSpaceApp.getAppContext());
        int[] proAppUids;
        if (EnvironmentUtils.isFtRom141Plus) {
            // getProAppContent is called twice; a null result means there are no profile uids, so
            // an empty array is appended.
            if (ProfileAppUtils.getProAppContent(XSpaceApp.getAppContext()) != null) {
                proAppUids = ProfileAppUtils.getProAppContent(
                        XSpaceApp.getAppContext()).second;
            } else {
                proAppUids = new int[0];
            }
            int[] allowedUids = new int[hideAppUids.length + proAppUids.length];
            System.arraycopy(hideAppUids, 0, allowedUids, 0, hideAppUids.length);
            System.arraycopy(proAppUids, 0, allowedUids, hideAppUids.length, proAppUids.length);
            hideAppUids = allowedUids;
        }
        // The broadcast goes out before the rules are set, and only when the receiving package is
        // installed.
        if (isPackageInstalled("com.iqoo.secure", XSpaceApp.getAppContext())) {
            broadcastFirewall(hideAppUids);
        }

        // Each flag is the negation of the matching access setting, so allowed access means that
        // network is not restricted.
        setFirewall(hideAppUids, !PermissionUtils.isMobileAccessAllowed(XSpaceApp.getAppContext()),
                !PermissionUtils.isWlanAccessAllowed(XSpaceApp.getAppContext()));
    }
}
