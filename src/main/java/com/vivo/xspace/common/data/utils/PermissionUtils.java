/*
 * Moves apps into and out of a hidden, isolated state and drives the firewall and sensor-privacy
 * settings for those apps. handleMoveAppIn and handleMoveAppOut are the entry points: they call
 * hideAndRestrict or showAndRestrict, then send network broadcasts and update the OAID block list.
 * The hide and show calls go through PackageManagerCompat, and the isolation rows are inserted
 * into or deleted from the xspace_package media table, for the main user and for the user-prefixed
 * 999@ authority. Network rules are sent either through NetUtils or as broadcasts, and the global
 * access switches live in Settings.Global.
 */
package com.vivo.xspace.common.data.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.vivo.xspace.XSpaceApp;
import com.vivo.xspace.ui.main.HideAppInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import app.compat.util.CloneAppHelper;
import app.compat.util.EnvironmentUtils;
import app.compat.util.PackageManagerCompat;
import app.compat.util.XSpaceLog;
import net.weldavik.NetUtils;
import app.fileutil.ProfileAppUtils;

import vivo.util.VLog;

/**
 * 权限控制工具类
 */
public class PermissionUtils {
    private static final String TAG = "PermissionUtils";


    /**
     * Packages listed here get isolation rows on the 999@ authority too, below Android 12.
     * addRestrict and removeRestrict both check this list, and removeRestrict also uses it to
     * decide which delete counts are needed for success.
     */
    public static List<String> selfPackages = new ArrayList<>();

    // 目前仅添加xspace自己的包
    static {
        selfPackages.add("com.vivo.xspace");
    }

    /**
     * 联网控制，同时允许wifi和移动数据
     */
    public static void sendFirewallUids(Context context, int[] ids) {
        // When NetUtils is enabled, the ids argument is ignored and applyFirewall works out the
        // rules itself. Otherwise the same array is sent as both the wifi and the data allow list.
        if (NetUtils.enabled) {
            NetUtils.applyFirewall();
        } else {
            Intent ii = new Intent("iqoo.secure.action_fire_wall_changed");
            ii.setPackage("com.iqoo.secure");
            ii.putExtra("pkg_name", context.getPackageName());
            ii.putExtra("wifi_allow_uids", ids);
            ii.putExtra("data_allow_uids", ids);
            context.sendBroadcast(ii);
        }
    }

    /*
     * 设置移动网络空间隔离状态
     */
    public static boolean setMobileAccess(Context context, boolean status) {
        // Returns the result of Settings.Global.putInt. isMobileAccessAllowed reads the same key
        // and treats a missing key as 1, meaning allowed.
        return Settings.Global.putInt(context.getContentResolver(), "vhidden_apps_mobile_access",
                status ? 1 : 0);
    }

    /**
     * 设置wlan网络空间隔离状态
     */
    public static boolean setWlanAccess(Context context, boolean switchStatus) {
        return Settings.Global.putInt(context.getContentResolver(), "vhidden_apps_wlan_access",
                switchStatus ? 1 : 0);
    }

    /**
     * 设置传感器隐私授权状态，通过VivoPermissionManager反射调用
     */
    public static boolean setXspacePrivacy(String tag, boolean isPrivacy) {
        try {
            // The class is loaded and instantiated by reflection on every call. Any exception,
            // such as the class or method being absent, is logged and turns into a false return.
            Class clazz = Class.forName("com.vivo.services.security.client.VivoPermissionManager");
            Method method = clazz.getMethod("setXspacePrivacy", String.class, boolean.class);
            Object object = clazz.newInstance();
            method.invoke(object, tag, isPrivacy);
        } catch (Exception e) {
            VLog.e(TAG, "setXspacePrivacy func:" + tag);
            VLog.e(TAG, "setXspacePrivacy error:" + e.toString());
            return false;
        }
        return true;
    }

    /**
     * xspace自身的空间隔离数据为空时重新添加
     */
    public static void addXspaceRestrict() {
        // One bundle serves both queries: rows for this app's own package, not as a clone app.
        Bundle queryParams = new Bundle();
        queryParams.putString("package_name", "com.vivo.xspace");
        queryParams.putBoolean("is_cloneapp", false);
        Cursor cursor = null;
        try {
            cursor = XSpaceApp.getAppContext().getContentResolver().query(
                    Uri.parse("content://media/external/xspace_package"), null, queryParams, null);
            // A null cursor means nothing is done. Only a cursor with zero rows makes addRestrict
            // run again.
            if (null != cursor && 0 == cursor.getCount()) {
                XSpaceLog.logDebug(TAG, "xspace restrict-data empty");
                addRestrict("com.vivo.xspace", false);
            }
        } catch (Exception e) {
            XSpaceLog.logError(TAG, "user0 add-restrict error:" + e.toString());
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    XSpaceLog.logError(TAG, "addXspaceRestrict release resource Exception : " + e.toString());
                }
            }
        }
        // The second check, against the 999@ authority, runs only when SDK_INT is exactly R. For
        // the own package below S, addRestrict already inserts on both authorities, so this second
        // call can insert again if the first pass left the clone table empty.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.R) {
            cursor = null;
            try {
                cursor = XSpaceApp.getAppContext().getContentResolver().query(
                        Uri.parse("content://999@media/external/xspace_package"), null, queryParams, null);
                if (null != cursor && 0 == cursor.getCount()) {
                    XSpaceLog.logDebug(TAG, "ard11:xspace restrict-data empty");
                    addRestrict("com.vivo.xspace", false);
                }
            } catch (Exception e1) {
                XSpaceLog.logError(TAG, "clone user add-restrict error:" + e1.toString());
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        XSpaceLog.logError(TAG,
                                "addXspaceRestrict release resource Exception clone-user : " + e.toString());
                    }
                }
            }
        }
    }

    /**
     * 隐藏应用
     */
    public static boolean hideApp(String pkgName, boolean isIphigemap) {
        boolean res;
        // With getSupHideApps below 2, setVHidden is called with no user id. Otherwise
        // setVHiddenAsUser targets either the dual user or the current user. This method passes 2
        // where showApp passes 1.
        if (PackageManagerCompat.getSupHideApps() < 2) {
            res = PackageManagerCompat.setVHidden(XSpaceApp.getAppContext().getPackageManager(), pkgName, 2);
        } else {
            if (isIphigemap) {
                res = PackageManagerCompat.setVHiddenAsUser(XSpaceApp.getAppContext().getPackageManager(), pkgName,
                        2, PackageManagerCompat.getDualUserId(XSpaceApp.getAppContext()));
            } else {
                res = PackageManagerCompat.setVHiddenAsUser(XSpaceApp.getAppContext().getPackageManager(), pkgName,
                        2, XSpaceUtils.getCurrentUserIdSafe());
            }
        }
        return res;
    }

    /**
     * 隐藏应用+设置数据隔离
     */
    public static boolean hideAndRestrict(int uid) {
        // An unresolvable uid returns false before any hide, isolation or stored state is touched.
        String pkgName = CloneAppHelper.getPackageByUid(uid);
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        //逻辑首先隐藏应用再设置空间隔离
        XSpaceLog.logDebug(TAG, "appHideAndRestrict >> app hide, uid:" + uid);
        boolean appHidestate = false;
        try {
            // An exception leaves appHidestate false, so the isVHidden re-check below still runs.
            appHidestate = hideApp(pkgName, PackageManagerCompat.isCurrentDualUser(XSpaceApp.getAppContext(), uid));
        } catch (Exception e) {
            XSpaceLog.logError(TAG, "appHideAndRestrict error:" + e.toString());
        }
        //隐藏失败时再查询一次隐藏状态
        if (!appHidestate) {
            XSpaceLog.logDebug(TAG, "appHidestate--begin:" + appHidestate);
            // If the app is already hidden for the chosen user, this re-check lets the move carry
            // on, even though setVHidden reported failure.
            appHidestate = PackageManagerCompat.isVHidden(XSpaceApp.getAppContext(), pkgName,
                    PackageManagerCompat.isCurrentDualUser(XSpaceApp.getAppContext(), uid));
            XSpaceLog.logDebug(TAG, "appHidestate--end:" + appHidestate);
        }
        XSpaceLog.logDebug(TAG, "appHidestate:" + appHidestate);

        if (appHidestate) {
            //隐藏成功后再设置空间隔离
            boolean appRestrict = addRestrict(pkgName, CloneAppHelper.isCloneUid(uid));
            XSpaceLog.logDebug(TAG, "appRestrict:" + appRestrict);
            if (appRestrict) {
                if (appHidestate && appRestrict) {
                    // On success, the stored hide-uid string is written back with this uid's entry
                    // removed by removeUidEntry.
                    XSpaceSPUtils.setHideAppUid(XSpaceApp.getAppContext(), excludeUidFromRestrictListAlt(uid));
                }
                return (appHidestate && appRestrict);
            } else {
                // Isolation failed after hiding succeeded, so the app is shown again. This keeps
                // it from being left hidden without isolation rows.
                showApp(pkgName, PackageManagerCompat.isCurrentDualUser(XSpaceApp.getAppContext(), uid));
                return false;
            }
        } else {
            // On hide failure, the stored uid list drops this uid, and observers of
            // appMoveInFailUri are notified.
            XSpaceSPUtils.setHideAppUid(XSpaceApp.getAppContext(), excludeUidFromRestrictList(uid));
            XSpaceApp.getAppContext().getContentResolver().notifyChange(XSpaceUtils.appMoveInFailUri, null);
            return false;
        }
    }

    /**
     * 设置空间隔离
     */
    public static boolean addRestrict(String pkgName, boolean isCloneApp) {
        //api 29及以下直接返回
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            // At API 29 and below there is no isolation table. Returning true lets hideAndRestrict
            // treat isolation as done.
            return true;
        }
        // While the spatial-isolation switch is off, nothing is inserted, and success is reported.
        if (!XSpaceUtils.getBooleanKeyData("xspace_spatial_iso_status")) {
            XSpaceLog.logDebug(TAG, "PREF_XSPACE_SPATIAL_ISOLATION return");
            return true;
        }

        Uri uri = null;
        Uri uriClone = null;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("package_name", pkgName);
            contentValues.put("is_cloneapp", isCloneApp);
            uri = XSpaceApp.getAppContext().getContentResolver().insert(
                    Uri.parse("content://media/external/xspace_package"), contentValues);

            /*对自己的包及分身应用同时在分身空间增加隔离策略，且只对Android 12以下生效*/
            if ((isCloneApp || selfPackages.contains(pkgName)) && Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                // Failures from insert are only logged. A null uri or uriClone then makes
                // addStatus false below.
                uriClone = XSpaceApp.getAppContext().getContentResolver().insert(
                        Uri.parse("content://999@media/external/xspace_package"), contentValues);
            }
        } catch (Exception ex) {
            XSpaceLog.logError(TAG, "appRestrict error, pkgName:" + pkgName + " ,error info:" + ex.toString());
        }
        // Example below S: a clone app needs both uri and uriClone to be non-null. For the own
        // package, uriClone is inserted but only uri decides the result. From S on, only uri
        // counts.
        boolean addStatus = false;
        if (isCloneApp) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                addStatus = (null != uri && null != uriClone);
            } else {
                addStatus = (null != uri);
            }
        } else {
            addStatus = (null != uri);
        }
        XSpaceLog.logDebug(TAG, "appRestrict pkgName:" + pkgName + " ,add-status:" + addStatus + " ,uri:"
                + uri + " ,uriClone:" + uriClone);
        return addStatus;
    }

    /**
     * 显示应用
     */
    public static boolean showApp(String pkgName, boolean isIphgiemap) {
        boolean res;
        // This mirrors hideApp but passes 1. The user is chosen by isIphgiemap the same way.
        if (PackageManagerCompat.getSupHideApps() < 2) {
            res = PackageManagerCompat.setVHidden(XSpaceApp.getAppContext().getPackageManager(), pkgName, 1);
        } else {
            if (isIphgiemap) {
                res = PackageManagerCompat.setVHiddenAsUser(XSpaceApp.getAppContext().getPackageManager(), pkgName,
                        1, PackageManagerCompat.getDualUserId(XSpaceApp.getAppContext()));
            } else {
                res = PackageManagerCompat.setVHiddenAsUser(XSpaceApp.getAppContext().getPackageManager(), pkgName,
                        1, XSpaceUtils.getCurrentUserIdSafe());
            }
        }
        return res;
    }

    /**
     * 取消应用隐藏+解除空间隔离
     */
    @RequiresApi(api = Build.VERSION_CODES.R)
    public static boolean showAndRestrict(int uid) {
        String pkgName = CloneAppHelper.getPackageByUid(uid);
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }

        //逻辑首先取消空间隔离再应用显示
        boolean restrictstate = removeRestrict(pkgName, CloneAppHelper.isCloneUid(uid));
        XSpaceLog.logDebug(TAG, "removeRestrict:" + restrictstate);
        boolean showstate = false;
        // Isolation is removed first, and the app is shown only if that succeeded.
        if (restrictstate) {
            try {
                showstate = showApp(pkgName, PackageManagerCompat.isCurrentDualUser(XSpaceApp.getAppContext(), uid));
            } catch (Exception e) {
                XSpaceLog.logError(TAG, "appShowAndRestrict error:" + e.toString());
            }
            XSpaceLog.logDebug(TAG, "appShowstate:" + showstate);
            // If the app is no longer hidden in the checked user space, the show counts as done
            // and isolation is not restored. If it is still hidden, the rows are re-added so it
            // keeps its isolation, and false is returned.
            if (!showstate) {//显示失败需要重新设置空间隔离
                if (!PackageManagerCompat.isVHidden(XSpaceApp.getAppContext(), pkgName,
                        CloneAppHelper.isCloneUid(uid))) {
                    XSpaceLog.logDebug(TAG, "current uid is not hidden-status, return.");
                    return true;
                }
                addRestrict(pkgName, CloneAppHelper.isCloneUid(uid));
                return false;
            } else {
                return showstate && restrictstate;
            }
        }
        // Reached only when removeRestrict failed, so showstate is still false and the result is
        // false.
        return (showstate && restrictstate);
    }

    /**
     * 联网控制，全部隐藏应用
     */
    public static void sendFirewallRules(Context context, boolean changeWlanState, boolean wlanSwitchStatus, boolean changeMobileState,
                                         boolean mobileSwitchStatus) {
        if (NetUtils.enabled) {
            NetUtils.applyFirewall();
            return;
        }
        // All hidden app uids, main user first and then dual user. NetUtils mode returned above
        // and never reads them.
        int[] uids = getHideAppUids(context);
        //合并配置空间应用的uid
        if (EnvironmentUtils.isFtRom141Plus) {
            int[] pkgUids;
            if (ProfileAppUtils.getProAppContent(context) != null) {
                pkgUids = ProfileAppUtils.getProAppContent(context).second;
            } else {
                pkgUids = new int[0];
            }
            // Example: uids {10100, 10101} and profile uids {10200} give {10100, 10101, 10200}.
            // When getProAppContent returns null, the array stays as it was.
            int[] result = new int[uids.length + pkgUids.length];
            System.arraycopy(uids, 0, result, 0, uids.length);
            System.arraycopy(pkgUids, 0, result, uids.length, pkgUids.length);
            uids = result;
        }
        Intent ii = new Intent("iqoo.secure.action_fire_wall_changed");
        ii.setPackage("com.iqoo.secure");
        ii.putExtra("pkg_name", context.getPackageName());
        // Keys are only added for the networks being changed. With both change flags false, the
        // broadcast carries only pkg_name.
        if (changeWlanState) {
            if (wlanSwitchStatus) {
                ii.putExtra("wifi_allow_uids", uids);
            } else {
                ii.putExtra("wifi_reject_uids", uids);
            }
        }
        if (changeMobileState) {
            if (mobileSwitchStatus) {
                ii.putExtra("data_allow_uids", uids);
            } else {
                ii.putExtra("data_reject_uids", uids);
            }
        }
        context.sendBroadcast(ii);
    }

    /**
     * 联网控制，单个uid的移动数据开关变化
     */
    public static void sendDataSwitchChanged(Context context, int uid, boolean allow) {
        // This uses the same action as sendWifiSwitchChanged and removeNetForbid, sent only to
        // this app's own package. Receivers tell them apart by which extras are present.
        Intent rejectDataIntent = new Intent("com.vivo.xspace.action.PERMISSION_CHECK_NETWORK");
        rejectDataIntent.putExtra("data_switch_on", allow);
        rejectDataIntent.putExtra("net_state_changed_uid", uid);
        rejectDataIntent.setPackage("com.vivo.xspace");
        context.sendBroadcast(rejectDataIntent);
    }

    /**
     * 联网控制，单个uid的wifi开关变化
     */
    public static void sendWifiSwitchChanged(Context context, int uid, boolean allow) {
        Intent rejectWifiIntent = new Intent("com.vivo.xspace.action.PERMISSION_CHECK_NETWORK");
        rejectWifiIntent.putExtra("wifi_switch_on", allow);
        rejectWifiIntent.putExtra("net_state_changed_uid", uid);
        rejectWifiIntent.setPackage("com.vivo.xspace");
        context.sendBroadcast(rejectWifiIntent);
    }

    /**
     * 联网控制，单个uid
     */
    public static void sendFirewallForUid(Context context, int uid, boolean changeWlanState,
                                          boolean wlanSwitchStatus, boolean changeMobileState, boolean mobileSwitchStatus) {
        if (NetUtils.enabled) {
            NetUtils.applyFirewall();
            return;
        }
        // This mirrors sendFirewallRules for a one-element uid array, with no profile-uid merge.
        int[] uids = new int[]{uid};
        Intent ii = new Intent("iqoo.secure.action_fire_wall_changed");
        ii.setPackage("com.iqoo.secure");
        ii.putExtra("pkg_name", context.getPackageName());
        if (changeWlanState) {
            if (wlanSwitchStatus) {
                ii.putExtra("wifi_allow_uids", uids);
            } else {
                ii.putExtra("wifi_reject_uids", uids);
            }
        }
        if (changeMobileState) {
            if (mobileSwitchStatus) {
                ii.putExtra("data_allow_uids", uids);
            } else {
                ii.putExtra("data_reject_uids", uids);
            }
        }
        context.sendBroadcast(ii);
    }

    /**
     * 主数据获取设备当前权限开关
     */
    public static DeviceStatus getPrivacyState(Context context) {
        // Each field is "1" or "0". The sensor queries return true when reflection fails, so their
        // fields fall back to "1".
        String wlan = isWlanAccessAllowed(context) ? "1" : "0";
        String mobile = isMobileAccessAllowed(context) ? "1" : "0";
        String location = isXspaceSensorPrivacy("location") ? "1" : "0";
        String camera = isXspaceSensorPrivacy("camera") ? "1" : "0";
        String record = isXspaceSensorPrivacy("audio") ? "1" : "0";
        return new DeviceStatus(wlan, mobile, location, camera, record);
    }

    /**
     * A null context gives an empty list. No duplicates are removed, so a package hidden for both
     * users appears twice.
     */
    public static List<String> getAllPackageNames(Context context) {
        List<String> allPackageNames = new ArrayList<>();
        if (null == context) {
            return allPackageNames;
        }
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> appSysHiddens = PackageManagerCompat.getAllHiddenApplications(pm, 14);
        List<ApplicationInfo> appDualHiddens = new ArrayList<>();
        if (PackageManagerCompat.getSupHideApps() >= 2) {
            appDualHiddens = PackageManagerCompat.getAllHiddenApplicationsAsUser(pm, 14,
                    PackageManagerCompat.getDualUserId(context));
        }

        for (ApplicationInfo app : appSysHiddens) {
            allPackageNames.add(app.packageName);
        }
        for (ApplicationInfo app : appDualHiddens) {
            allPackageNames.add(app.packageName);
        }
        return allPackageNames;
    }

    /**
     * 获取隐藏应用的uid
     */
    public static int[] getHideAppUids(Context context) {
        List<HideAppInfo> apps = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        // Dual-user hidden apps are only queried when getSupHideApps is 2 or more. Otherwise only
        // the main list counts.
        List<ApplicationInfo> appSysHiddens = PackageManagerCompat.getAllHiddenApplications(pm, 14);
        List<ApplicationInfo> appDualHiddens = new ArrayList<>();
        if (PackageManagerCompat.getSupHideApps() >= 2) {
            appDualHiddens = PackageManagerCompat.getAllHiddenApplicationsAsUser(pm, 14,
                    PackageManagerCompat.getDualUserId(context));
        }

        for (ApplicationInfo app : appSysHiddens) {
            HideAppInfo hideAppInfo = new HideAppInfo();
            hideAppInfo.setPkgName(app.packageName);
            hideAppInfo.setUid(app.uid);
            apps.add(hideAppInfo);
        }
        for (ApplicationInfo app : appDualHiddens) {
            HideAppInfo hideAppInfo = new HideAppInfo();
            hideAppInfo.setPkgName(app.packageName);
            hideAppInfo.setUid(app.uid);
            hideAppInfo.setDualApp(true);
            apps.add(hideAppInfo);
        }

        // The HideAppInfo objects are built, but only their uids reach the result. The order is
        // main-user apps, then dual-user apps.
        int[] uids = new int[apps.size()];
        for (int i = 0; i < apps.size(); i++) {
            uids[i] = apps.get(i).getUid();
        }
        return uids;
    }

    /**
     * 处理迁入的应用
     */
    public static boolean handleMoveAppIn(Context context, int uid) {
        // isDual and pkg are worked out before hiding, and used for reporting and the OAID call.
        // The last argument of reportMoveEvent is "0" for the dual user and "1" otherwise.
        boolean isDual = PackageManagerCompat.isCurrentDualUser(context, uid);
        String pkg = CloneAppHelper.getPackageByUid(uid);
        XSpaceLog.logDebug(TAG, "handleMoveAppIn >> start uid:" + uid + ", pkg:" + pkg + ", isDualApp:" + isDual);
        boolean handleState = hideAndRestrict(uid);
        //上报事件数据
        VCodeEventUtils.reportMoveEvent((handleState ? "1" : "0"), "1", pkg, (isDual ? "0" : "1"));
        // After a successful move, the OAID block list is updated, and each network switch is
        // re-broadcast for this uid using the current global access settings.
        XSpaceLog.logDebug(TAG, "appHideAndRestrict state:" + handleState);
        if (handleState) {
            //添加oaid黑名单
            PackageManagerCompat.insertOaidBlackPkg(context, pkg, isDual);
            sendWifiSwitchChanged(context, uid, isWlanAccessAllowed(context));
            sendDataSwitchChanged(context, uid, isMobileAccessAllowed(context));
            // A main-user move also moves its dual copy, if one exists and is not hidden yet. A
            // getDualPkgUid value of 0 or less is only logged.
            if (!isDual && PackageManagerCompat.hasDualPackage(context, pkg)) {
                int dualPkgUserId = PackageManagerCompat.getDualPkgUid(context, pkg);
                if (dualPkgUserId > 0) {
                    boolean isPkgHide = PackageManagerCompat.isVHidden(context, pkg, true);
                    if (!isPkgHide) {//分身未隐藏
                        boolean handleStateDual = hideAndRestrict(dualPkgUserId);
                        //上报事件数据
                        VCodeEventUtils.reportMoveEvent((handleStateDual ? "1" : "0"), "1", pkg, "0");
                        if (handleStateDual) {
                            //添加oaid黑名单
                            PackageManagerCompat.insertOaidBlackPkg(context, pkg, true);
                            sendWifiSwitchChanged(context, dualPkgUserId, isWlanAccessAllowed(context));
                            sendDataSwitchChanged(context, dualPkgUserId, isMobileAccessAllowed(context));
                        }
                        XSpaceLog.logDebug(TAG, "appHideAndRestrict handleStateDual:" + handleStateDual);
                    } else {//分身已隐藏
                        XSpaceLog.logDebug(TAG, "appHideAndRestrict >> isPkgHide is ture");
                    }
                } else {
                    XSpaceLog.logError(TAG, "appHideAndRestrict >> dualPkgUserId is " + dualPkgUserId);
                }
            }
            // The result depends only on the first uid. Failure of the dual copy is logged and
            // reported, but does not change the return value.
            return true;
        } else {
            return false;
        }
    }

    /**
     * 处理迁回的应用
     */
    @RequiresApi(api = Build.VERSION_CODES.R)
    public static boolean handleMoveAppOut(Context context, int uid) {
        // isDual and pkg are worked out before any state changes. The first report uses "0" for
        // the dual user and "1" otherwise.
        boolean isDual = PackageManagerCompat.isCurrentDualUser(context, uid);
        String pkg = CloneAppHelper.getPackageByUid(uid);
        VCodeEventUtils.reportAppWay(pkg, (isDual ? "0" : "1"), "1");
        XSpaceLog.logDebug(TAG, "handleMoveAppOut start >> uid:" + uid + ", pkg:" + pkg + ", isDualApp:" + isDual);
        // Moving a dual copy out first shows the hidden main-user copy of the same package and
        // lifts its network block and OAID entry. That outcome does not affect the return value.
        if (isDual && PackageManagerCompat.isVHidden(context, pkg, false)) {
            int mainPkgUserId = PackageManagerCompat.getPkgUid(context, pkg, false);
            boolean mainPkgState = showAndRestrict(mainPkgUserId);
            //上报事件数据
            VCodeEventUtils.reportAppWay(pkg, "1", "1");
            XSpaceLog.logDebug(TAG, "handleMoveAppOut >> cancleHideAndRestrict main state:" + mainPkgState);
            if (mainPkgState) {
                removeNetForbid(context, new int[]{mainPkgUserId});
                PackageManagerCompat.deleteOaidBlackPkg(context, pkg, false);
            }
        }
        // Only this uid's showAndRestrict result decides the return, and whether its network block
        // and OAID entry are removed.
        boolean handleState = showAndRestrict(uid);
        XSpaceLog.logDebug(TAG, "cancleHideAndRestrict state:" + handleState);
        if (handleState) {
            removeNetForbid(context, new int[]{uid});
            PackageManagerCompat.deleteOaidBlackPkg(context, pkg, CloneAppHelper.isCloneUid(uid));
            return true;
        }
        return false;
    }

    /**
     * 获取移动数据开关状态,需结合当前网络状态判断
     */
    public static boolean isMobileDataEnabled(Context context) {
        // A missing mobile_data key counts as on. The result is also false whenever isSimAvailable
        // says there is no SIM.
        boolean isMobileDataEnabled = Settings.Global.getInt(context.getContentResolver(), "mobile_data", 1)
                == 1;
        return isMobileDataEnabled && isSimAvailable(context);
    }

    /**
     * 查询主空间传感器传感器权限状态
     */
    public static boolean isMainSpaceSensorPrivacy(String tag) {
        // Starts as true, so a reflection failure reports privacy as enabled.
        boolean ret = true;
        try {
            Class clazz = Class.forName("com.vivo.services.security.client.VivoPermissionManager");
            Method method = clazz.getMethod("isMainSpaceSensorPrivacyEnabled", String.class);
            Object object = clazz.newInstance();
            ret = (boolean) (method.invoke(object, tag));
        } catch (Exception e) {
            VLog.e(TAG, "isMainSpaceSensorPrivacyEnabled func:" + tag);
            VLog.e(TAG, "isMainSpaceSensorPrivacyEnabled error:" + e.toString());
        }
        return ret;
    }

    /**
     * 获取wifi开关状态
     */
    public static boolean isWifiOn(Context context) {
        // A missing wifi_on key counts as on.
        boolean isWifiOn = Settings.Global.getInt(context.getContentResolver(), "wifi_on", 1)
                == 1;
        return isWifiOn;
    }

    /**
     * 判断是否存在SIM卡
     */
    public static boolean isSimAvailable(Context context) {
        try {
            // An absent or unknown SIM state, or any exception such as a missing telephony
            // service, gives false. Every other state counts as available.
            int simState = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimState();
            if (simState == TelephonyManager.SIM_STATE_ABSENT
                    || simState == TelephonyManager.SIM_STATE_UNKNOWN) {
                return false;
            }
        } catch (Exception e) {
            XSpaceLog.logError(TAG, "isSimAvailable error:" + e.toString());
            return false;
        }
        return true;
    }

    /**
     * 获取取空间隔离移动网络开关当前状态
     */
    public static boolean isMobileAccessAllowed(Context context) {
        ContentResolver resolver = context.getContentResolver();

        // A missing key gives 1, so access counts as allowed until setMobileAccess writes 0.
        return Settings.Global.getInt(resolver, "vhidden_apps_mobile_access", 1) == 1;
    }

    /**
     * 获取空间隔离wlan当前状态
     */
    public static boolean isWlanAccessAllowed(Context context) {
        ContentResolver reslover = context.getContentResolver();
        // The default of 1 matches isMobileAccessAllowed: unset means allowed.
        return (Settings.Global.getInt(reslover, "vhidden_apps_wlan_access", 1) == 1);
    }

    /**
     * 查询当前权限
     */
    public static boolean isXspaceSensorPrivacy(String tag) {
        // Starts as true, so a failed reflective call reports the sensor privacy as enabled.
        boolean ret = true;
        try {
            Class clazz = Class.forName("com.vivo.services.security.client.VivoPermissionManager");
            Method method = clazz.getMethod("isXspaceSensorPrivacyEnabled", String.class);
            Object object = clazz.newInstance();
            ret = (boolean) (method.invoke(object, tag));
        } catch (Exception e) {
            VLog.e(TAG, "isXspaceSensorPrivacyEnabled func:" + tag);
            VLog.e(TAG, "isXspaceSensorPrivacyEnabled error:" + e.toString());
        }
        return ret;
    }

    /**
     * Splits on commas, skips empty pieces and whole entries equal to uid, and joins the rest.
     * Example: ",5,,7" with uid 9 gives "5,7".
     */
    private static String removeUidEntry(String uids, int uid) {
        StringBuilder sb = new StringBuilder();
        for (String item : uids.split(",")) {
            if (!item.isEmpty() && !item.equals(String.valueOf(uid))) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(item);
            }
        }
        // When every entry was removed or skipped, the uid itself comes back instead of an empty
        // string.
        return sb.length() > 0 ? sb.toString() : String.valueOf(uid);
    }

    public static String excludeUidFromRestrictList(int uid) {
        String uids = XSpaceSPUtils.getHideAppUid(XSpaceApp.getAppContext());
        // Worked example: with "5,7,9" stored and uid 7, "5,9" is returned. With "7,9" stored,
        // "9" is returned. Only whole entries equal to the uid are removed.
        // If nothing is left, the uid itself is returned. So "7" with uid 7 gives "7", never an
        // empty string.
        return removeUidEntry(uids, uid);
    }

    /**
     * 移除联网黑名单
     */
    public static void removeNetForbid(Context context, int[] uids) {
        // The receiver is this app's own package, and the uid array goes under
        // remove_net_forbid_uids.
        Intent removeNetForbidIntent = new Intent("com.vivo.xspace.action.PERMISSION_CHECK_NETWORK");
        removeNetForbidIntent.putExtra("remove_net_forbid", true);
        removeNetForbidIntent.putExtra("remove_net_forbid_uids", uids);
        removeNetForbidIntent.setPackage("com.vivo.xspace");
        context.sendBroadcast(removeNetForbidIntent);
    }

    /**
     * 移除空间隔离
     */
    @RequiresApi(api = Build.VERSION_CODES.R)
    public static boolean removeRestrict(String pkgName, boolean isCloneApp) {
        //api 29及以下直接返回
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            return true;
        }

        // The delete counts start at -1, so any delete that never runs leaves its check failing.
        boolean removeStatus = false;
        int removeStatus_1 = -1;
        int removeStatus_2 = -1;
        try {
            Bundle queryParams = new Bundle();
            queryParams.putString("package_name", pkgName);
            queryParams.putBoolean("is_cloneapp", isCloneApp);
            Uri uri_add = null;
            Uri uri_add_clone = null;
            Method indirectDelete;
            try {
                uri_add = Uri.parse("content://media/external/xspace_package");
                uri_add_clone = Uri.parse("content://999@media/external/xspace_package");
                Class<?> clazz = Class.forName("android.content.ContentResolver");
                // This is the ContentResolver.delete(Uri, Bundle) overload, found by reflection.
                // Any failure here returns false right away, before the empty-table check below.
                indirectDelete = clazz.getMethod("delete", Uri.class, Bundle.class);
                removeStatus_1 = (int) (indirectDelete.invoke(XSpaceApp.getAppContext().getContentResolver(),
                        uri_add, queryParams));
                XSpaceLog.logDebug(TAG, "delete status:" + removeStatus_1);
                // The 999@ delete runs only below S, and only for clone apps or own packages.
                // Otherwise removeStatus_2 stays -1 and is not checked.
                if (isCloneApp || selfPackages.contains(pkgName)) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                        removeStatus_2 = (int) (indirectDelete.invoke(XSpaceApp.getAppContext().getContentResolver(),
                                uri_add_clone, queryParams));
                        XSpaceLog.logDebug(TAG, "clone ,delete status:" + removeStatus_2);
                    }
                }
            } catch (Exception e1) {
                VLog.e(TAG, "removeRestrict error:" + e1.toString());
                return false;
            }
            // Example below S: the own package needs counts of 1 and 1. A count of 1 and 0 fails
            // here, unless the query below finds no rows left.
            if (selfPackages.contains(pkgName)) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    removeStatus = (removeStatus_1 > 0 && removeStatus_2 > 0);
                } else {
                    removeStatus = (removeStatus_1 > 0);
                }
            } else {
                if (isCloneApp) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                        removeStatus = (removeStatus_1 > 0 && removeStatus_2 > 0);
                    } else {
                        removeStatus = (removeStatus_1 > 0);
                    }
                } else {
                    removeStatus = removeStatus_1 > 0;
                }
            }

            Bundle queryParams2 = new Bundle();
            queryParams2.putString("package_name", pkgName);
            queryParams2.putBoolean("is_cloneapp", isCloneApp);
            // This query checks the main authority only. Zero rows for this package and clone flag
            // turns the result into success, even if the delete counts failed.
            Cursor cursor = XSpaceApp.getAppContext().getContentResolver().query(
                    uri_add, null, queryParams2, null);

            // 隔离数据已清空即视为移除成功
            if (null != cursor && 0 == cursor.getCount()) {
                XSpaceLog.logDebug(TAG, "restrict data empty");
                removeStatus = true;
            }
            if (null != cursor) {
                cursor.close();
            }
        } catch (Exception ex) {
            XSpaceLog.logError(TAG, "removeRestrict error, pkgName:" + pkgName + " ,error info:" + ex.toString());
        }
        XSpaceLog.logDebug(TAG, "removeRestrict pkgName:" + pkgName +
                " ,remove-status:" + removeStatus);
        return removeStatus;
    }

    /**
     * Gives the same result as excludeUidFromRestrictList. hideAndRestrict calls this one on
     * success and the other one on failure.
     */
    public static String excludeUidFromRestrictListAlt(int uid) {
        String uids = XSpaceSPUtils.getHideAppUid(XSpaceApp.getAppContext());
        return removeUidEntry(uids, uid);
    }
}
