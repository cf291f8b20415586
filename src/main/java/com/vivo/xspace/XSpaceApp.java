package com.vivo.xspace;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.vivo.xspace.appwidget.UpdateWidgetReceiver;
import com.vivo.xspace.common.FromSettingActivity;
import com.vivo.xspace.common.TipsVerifyActivity;
import com.vivo.xspace.common.VerifyActivity;
import com.vivo.xspace.common.data.utils.PermissionUtils;
import com.vivo.xspace.common.data.utils.UserHandleUtils;
import com.vivo.xspace.common.data.utils.XSpaceSPUtils;
import com.vivo.xspace.common.data.utils.XSpaceUtils;
import com.vivo.xspace.common.setting.NewFromSettingActivity;
import com.vivo.xspace.isolate.SdcardChangeReceiver;
import com.vivo.xspace.transfer.BackupRestoreDataChunk;
import com.vivo.xspace.utils.CommonUtils;

import app.fileutil.ProfileAppUtils;
import app.fileutil.ProfileUserUtils;

import app.widget2.WidgetUpdater;

import net.weldavik.NetUtils;

import sdk.spserver.SuperSdk;

import startup.AppInitializer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.compat.util.CloneAppHelper;
import app.compat.util.CropUtil;
import app.compat.util.EnvironmentUtils;
import app.compat.util.FfpmReporter;
import app.compat.util.IsolationAppUtils;
import app.compat.util.KeyguardMonitor;
import app.compat.util.PackageManagerCompat;
import app.compat.util.PreloadUtils;
import app.compat.util.SecureSettings;
import app.compat.util.SystemPropertiesCompat;
import app.compat.util.ThreadPools;
import app.compat.util.XSpaceLog;

import vivo.util.VLog;

/**
 * A class extending {@link Application} and providing singleton.
 */
public class XSpaceApp extends Application {

    private static final String TAG = "XSpaceApp";

    /**
     * Created and started only in onCreate's main-process branch and stopped by exitApp; it stays
     * null in other processes, which is why exitApp checks it first.
     */
    private static KeyguardMonitor screenOffMonitor;

    /**
     * Defaults to the main process name, so if Application.getProcessName throws, onCreate treats
     * the process as the main one and runs the full setup.
     */
    private String mProcessName = "com.vivo.xspace";
    /**
     * registerWidget creates and registers this receiver only while it is null; exitApp
     * unregisters it.
     */
    private static UpdateWidgetReceiver mWidgetReceiver;
    private static StateReceiver mStateReceiver;

    /**
     * Bound to the main looper in onCreate; the content observer built in registerWidget posts to
     * it, so it must exist before registerWidget runs.
     */
    private static Handler mainHandler;
    /**
     * Set in attachBaseContext, so getAppContext and getInstance already work during onCreate;
     * onCreate assigns it again only if it is still null.
     */
    public static Application appContext;

    /**
     * Static, so once init returns 0, later onCreate calls in the same process skip SuperSdk init;
     * any other code leaves it false and the next onCreate tries again.
     */
    public static boolean superSdkInitialized;
    /**
     * Filled only in the main process; it stays false in every other process.
     */
    public static boolean privacyLauncherInstalled;
    /**
     * Written as a side effect of isWallpaperReloadNeeded and read by reloadWallpaper and the
     * inner-wallpaper step, so it holds a fresh value only if that check ran earlier in the same
     * initWallpapers call; otherwise it stays false.
     */
    private boolean wallPaperReload = false;

    /**
     * Undoes registerWidget: it unregisters the widget receiver if one was created, and always
     * drops the password observer.
     */
    private static void unregisterWidgetReceiver() {
        XSpaceLog.logDebug(TAG, "unRegisterWidget >>");
        if (mWidgetReceiver != null) {
            getAppContext().unregisterReceiver(mWidgetReceiver);
        }
        SecureSettings.unregisterPasswordObserver(getAppContext());
    }

    /**
     * Counterpart of registerStateReceiver; it also removes the observer that IsolationAppUtils
     * keeps.
     */
    private static void unregisterStateReceiver() {
        XSpaceLog.logDebug(TAG, "unRegisterWidget >>");
        if (mStateReceiver != null) {
            getAppContext().unregisterReceiver(mStateReceiver);
        }

        IsolationAppUtils.unregisterObserver();
    }

    // add missed isolated records
    private void addMissedIsoRecords(boolean clonActive, boolean isolationActive) {
        Cursor cursor = null;
        // Both flags must be true, or the method returns before the try, so no cursor is opened
        // and nothing is changed.
        if (!clonActive || !isolationActive) {
            return;
        }
        try {
            // check app whether has isolated record or not
            List<Integer> enableInfos = new ArrayList<>();
            // Each provider row gives a package name in column 1 and a dual flag in column 2,
            // which counts as true only for the exact string "true"; each pair becomes a uid, and
            // these are the uids that already have a record. A null cursor or any failure below is
            // caught and logged, and the method ends.
            cursor = getAppContext().getContentResolver().query(
                    Uri.parse("content://media/external/xspace_package"), null, null, null);
            while (cursor.moveToNext()) {
                String strPkg = cursor.getString(1);
                boolean strDual = TextUtils.equals(cursor.getString(2), "true");
                int uid = PackageManagerCompat.getPkgUid(getAppContext(),
                        strPkg, strDual);
                enableInfos.add(uid);
            }
            // add all isolated apps
            List<Integer> allInfos = new ArrayList<>();
            // The hidden-app uids form the full set; removeAll drops every one that has a record.
            // Example: hidden {10100, 10200} and recorded {10100} leave {10200}, which gets one
            // addRestrict call and one report event.
            int[] allApps = PermissionUtils.getHideAppUids(getAppContext());
            for (int i = 0; i < allApps.length; i++) {
                allInfos.add(allApps[i]);
            }
            allInfos.removeAll(enableInfos);
            for (int i = 0; i < allInfos.size(); i++) {
                // Each leftover uid is mapped back to a package and a clone flag, so addRestrict
                // gets the same package and flag pair that the provider rows store.
                PermissionUtils.addRestrict(
                        CloneAppHelper.getPackageByUid(allInfos.get(i)),
                        CloneAppHelper.isCloneUid(allInfos.get(i)));
                FfpmReporter.recordEvent(3, 1, "10113_21", "ADD");
            }
        } catch (Exception e) {
            XSpaceLog.logError(TAG,
                    "addMissedIsoRecord error:" + e.toString());
        } finally {
            // The cursor is closed on both success and failure; an error on close is only logged.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    VLog.i(TAG,
                            "addMissedIsoRecord release resource Exception : "
                                    + e.toString());
                }
            }
        }
    }

    /**
     * Compares the stored reload marker with the current marker string; any other stored value,
     * including none, means the wallpapers must be reloaded. loadDefaultWallpaper writes this
     * marker after a successful copy, so the check passes until the marker string changes.
     */
    private boolean isWallpaperReloadNeeded() {
        String wallPaperReloadVersion = XSpaceSPUtils
                .getWallpaperReloadVersion(getAppContext());
        XSpaceLog.logDebug(TAG, "wallPaperReloadVersion: "
                + wallPaperReloadVersion + "; XSPACE_WALLPAPER_RELOAD_VERSION: "
                + "xspace_wallpaper_reload_version_2");
        // The result is also kept in wallPaperReload, where later wallpaper steps of the same run
        // read it.
        wallPaperReload = !"xspace_wallpaper_reload_version_2".equals(wallPaperReloadVersion);
        return wallPaperReload;
    }

    // clear dirty isolated records
    @RequiresApi(api = Build.VERSION_CODES.R)
    private void clearDirtyIsoRecords() {
        Cursor cursor = null;
        try {
            // Rows are split by their dual flag: non-dual uids go to enableInfos and clone uids go
            // to dualEnableInfos, and the two lists are checked by different loops below.
            List<Integer> enableInfos = new ArrayList<>();
            List<Integer> dualEnableInfos = new ArrayList<>();
            cursor = getAppContext().getContentResolver().query(
                    Uri.parse("content://media/external/xspace_package"), null, null, null);
            while (cursor.moveToNext()) {
                String strPkg = cursor.getString(1);
                boolean strDual = TextUtils.equals(cursor.getString(2), "true");
                int uid = PackageManagerCompat.getPkgUid(getAppContext(),
                        strPkg, strDual);
                if (strDual) {
                    dualEnableInfos.add(uid);
                } else {
                    enableInfos.add(uid);
                }
            }
            List<Integer> allInfos = new ArrayList<>();
            Context appContext = getAppContext();
            // Uids of all visible installed apps; the list stays empty when the package list is
            // null or empty.
            List<ApplicationInfo> packages = PackageManagerCompat.getVisibleInstalledApplications(appContext, 0);
            if (packages != null && packages.size() != 0) {
                for (int i = 0; i < packages.size(); i++) {
                    allInfos.add(packages.get(i).uid);
                }
            }

            // Keeps only the recorded non-dual uids that still appear among the visible installed
            // apps, so an empty installed list clears nothing in the next loop. Example: recorded
            // {10100, 10300} and installed {10100} leave {10100} to check.
            allInfos.retainAll(enableInfos);
            for (int i = 0; i < allInfos.size(); i++) {
                String strPkg = CloneAppHelper.getPackageByUid(allInfos.get(i));
                boolean strDual = CloneAppHelper.isCloneUid(allInfos.get(i));
                // A restriction is removed only when the package is not installed for that uid's
                // clone flag and is not listed in PermissionUtils.selfPackages; otherwise it is
                // logged and kept.
                if (PackageManagerCompat.isInstalled(getAppContext(), strPkg, strDual)
                        || PermissionUtils.selfPackages.contains(strPkg)) {
                    XSpaceLog.logDebug(TAG, "removeRestrict continue, pkg:" + strPkg + " ,dual:" + strDual);
                } else {
                    XSpaceLog.logDebug(TAG, "removeRestrict, pkg:" + strPkg + " ,dual:" + strDual);
                    PermissionUtils.removeRestrict(strPkg, strDual);
                    FfpmReporter.recordEvent(3, 1, "10113_21", "CLEAR");
                }
            }

            // Clone records skip the installed-list filter and are checked one by one; a uid that
            // maps to an empty or null package name is left alone.
            for (int i = 0; i < dualEnableInfos.size(); i++) {
                String strPkg = CloneAppHelper.getPackageByUid(dualEnableInfos.get(i));
                boolean strDual = CloneAppHelper.isCloneUid(dualEnableInfos.get(i));
                if (!TextUtils.isEmpty(strPkg)) {
                    if (PackageManagerCompat.isInstalled(getAppContext(), strPkg, strDual)
                            || PermissionUtils.selfPackages.contains(strPkg)) {
                        XSpaceLog.logDebug(TAG, "clone-removeRestrict continue, pkg:" + strPkg + " ,dual:" + strDual);
                    } else {
                        XSpaceLog.logDebug(TAG, "clone-removeRestrict, pkg:" + strPkg + " ,dual:" + strDual);
                        PermissionUtils.removeRestrict(strPkg, strDual);
                        FfpmReporter.recordEvent(3, 1, "10113_21", "CLEAR");
                    }
                }
            }

        } catch (Exception e) {
            // Any exception, including one caused by a null cursor, stops the remaining checks;
            // restrictions already removed stay removed.
            XSpaceLog.logError(TAG,
                    "clearDirtyIsoRecord error:" + e.toString());
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    VLog.i(TAG,
                            "clearDirtyIsoRecord release resource Exception : "
                                    + e.toString());
                }
            }
        }
    }

    /**
     * Stops the keyguard monitor and unregisters both receivers together with their observers; all
     * of these are set up only in onCreate's main-process branch.
     */
    public static void exitApp() {
        if (screenOffMonitor != null) {
            screenOffMonitor.stop();
        }
        unregisterWidgetReceiver();
        unregisterStateReceiver();
    }

    private void finishActivities() {
        try {
            // Finishes each activity in SecureSettings.activityStack in order, then empties the
            // stack. If finishing one throws, the rest are not finished, the stack is not cleared,
            // and the error is only logged.
            for (int i = 0; i < SecureSettings.activityStack.size(); i++) {
                Activity activity = SecureSettings.activityStack.get(i);
                activity.finish();
            }
            SecureSettings.activityStack.clear();
        } catch (Exception e) {
            XSpaceLog.logError(TAG,
                    "onActivityResult pop error:" + e.toString());
        }
    }

    // delete files of wallpaper folders other than the given versions
    public static void deleteOldWallpaperVersions(String...versions) {
        // Inside the app's private "wallpaper" directory, loose files are deleted, subfolders
        // named by any argument are kept, and every other subfolder loses its direct files while
        // the folder itself and any nested folders remain. Example: with the argument "2.0_res"
        // and folders 1.0_res and 2.0_res, only 1.0_res is emptied; with no arguments, every
        // subfolder is emptied.
        File appWallPaperFolder = getAppContext().getDir("wallpaper", 0);

        File [] fs= appWallPaperFolder.listFiles();
        if (fs != null && fs.length > 0) {
            XSpaceLog.logDebug(TAG, "delete old version folders");
            for (File f : fs) {
                if (f.isFile()) {
                    f.delete();
                }
                if (f.isDirectory()) {
                    // deleted becomes true when the folder name equals one of the given versions,
                    // and only folders where it stays false are emptied.
                    Boolean deleted = false;
                    for (String version : versions) {
                        if (f.getName().equals(version)) {
                            deleted = true;
                            break;
                        }
                    }

                    if (!deleted) {
                        File[] fds = f.listFiles();
                        if (fds != null && fds.length > 0) {
                            for (File fd : fds) {
                                if (fd.isFile()) {
                                    fd.delete();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies the bundled default image into the given folder as default.png, then records now as
     * the loaded version and writes the reload marker. Both markers are written only if the copy
     * ends without an IOException, so after a failed copy isWallpaperReloadNeeded stays true and
     * the next start tries again. When isMoveNeeded is true, the saved wallpaper path is pointed
     * at the new default.png and observers of changeWallpaperUri are notified.
     */
    @SuppressLint("WrongConstant")
    private void loadDefaultWallpaper(String appWallPaperResPath, String now, boolean isMoveNeeded) {
        InputStream inputStream = null;
        FileOutputStream fos = null;
        try {
            String defaultDesktopWallPaper = "default.png";
            // Fold devices read default_fold.png from the assets and other devices read
            // default.png, but the output file is always named default.png, so saved paths that
            // end in default.png stay valid.
            String DefaultDesktopWallPaperFile = "wallpaper/" + (CommonUtils.sFoldDevice ? "default_fold.png" : "default.png");
            inputStream = getAssets().open(DefaultDesktopWallPaperFile);
            fos = new FileOutputStream(new File(appWallPaperResPath,
                    defaultDesktopWallPaper));
            byte[] buffer = new byte[1024];

            int byteCount = 0;
            while ((byteCount = inputStream.read(buffer)) != -1) {
                fos.write(buffer, 0, byteCount);
            }
            // The streams are closed here on success; the finally block closes them on the failure
            // path.
            inputStream.close();
            fos.close();

            // On fold devices the small default is copied as well; copyDefaultSmallWallpaper logs
            // its own errors, so they do not stop the markers below from being written.
            if (CommonUtils.sFoldDevice) {
                //default_small
                copyDefaultSmallWallpaper(appWallPaperResPath);
            }

            XSpaceSPUtils.setWallpaperLoadVersionName(getAppContext(), now);
            XSpaceSPUtils.setWallpaperReloadVersion(getAppContext(), "xspace_wallpaper_reload_version_2");

            if (isMoveNeeded) {
                XSpaceSPUtils.setWallpaperPath(getAppContext(), appWallPaperResPath
                        + File.separator + defaultDesktopWallPaper);
                Uri networkChangeNotifyUri = XSpaceUtils.changeWallpaperUri;
                getAppContext().getContentResolver().notifyChange(
                        networkChangeNotifyUri, null,
                        32768);
            }
        } catch (IOException e) {
            XSpaceLog.logThrowable(TAG, e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    XSpaceLog.logThrowable(TAG, e);
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    XSpaceLog.logThrowable(TAG, e);
                }
            }
        }
    }

    /**
     * Copies the asset wallpaper/default_small.png to default_small.png in the given folder; an
     * IOException is logged, and a file already opened for writing is kept even if the copy stops
     * partway.
     */
    private void copyDefaultSmallWallpaper(String appWallPaperResPath) {
        InputStream inputStream = null;
        FileOutputStream fos = null;
        try {
            String defaultDesktopWallPaperFile = "wallpaper/default_small.png";
            inputStream = getAssets().open(defaultDesktopWallPaperFile);
            fos = new FileOutputStream(new File(appWallPaperResPath,
                    "default_small.png"));
            byte[] buffer = new byte[1024];

            int byteCount = 0;
            while ((byteCount = inputStream.read(buffer)) != -1) {
                fos.write(buffer, 0, byteCount);
            }
            inputStream.close();
            fos.close();
        } catch (IOException e) {
            XSpaceLog.logThrowable(TAG, e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    XSpaceLog.logThrowable(TAG, e);
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    XSpaceLog.logThrowable(TAG, e);
                }
            }
        }
    }

    /**
     * Opens the theme resource package with createPackageContext and reads its string array
     * "wall", which lists drawable names. For each name, the raw bytes of the drawables
     * "<name>_small" and "<name>" are written to files with exactly those names, without
     * extensions, in the given folder. If the package is missing or any step throws, the error is
     * logged and reported, and files copied up to then are kept.
     */
    private void initWallpaperFromTheme(String appWallPaperResPath) {
        InputStream inputStream = null;
        FileOutputStream fos = null;
        FileOutputStream bitOus = null;
        InputStream smallInputStream = null;

        try {
            String bitSkinExternalPackage = "com.evmerel.theme.resources";
            Context context = createPackageContext(bitSkinExternalPackage,
                    Context.CONTEXT_IGNORE_SECURITY);
            Resources bres = context.getResources();

            int resIdIs3D = bres.getIdentifier("wall", "array",
                    bitSkinExternalPackage);
            XSpaceLog.logDebug(TAG, "string-array wall id=" + resIdIs3D);
            // getIdentifier returns 0 when the array does not exist, so a theme package without it
            // copies nothing.
            if (resIdIs3D > 0) {
                String[] wallpaperList = bres.getStringArray(resIdIs3D);
                if (wallpaperList != null && wallpaperList.length > 0) {
                    XSpaceLog.logDebug(TAG, "wallpaperlist="
                            + Arrays.toString(wallpaperList));
                    for (String wp : wallpaperList) {
                        // On fold devices, a name that has a crop flag also gets a cropped bitmap
                        // saved through CropUtil with the matching entry of cropFlagValues; an
                        // index of -1 means that name is not cropped.
                        if (CommonUtils.sFoldDevice) {
                            // set wallpaper size
                            int sizeIndex = EnvironmentUtils.getCropFlagIndex(wp);
                            if (sizeIndex > -1) {
                                int id = bres.getIdentifier(wp, "drawable",
                                        bitSkinExternalPackage);
                                if (id > 0) {
                                    inputStream = bres.openRawResource(id);
                                    CropUtil.saveCroppedBitmap(appWallPaperResPath,
                                            wp, EnvironmentUtils.cropFlagValues[sizeIndex],
                                            BitmapFactory.decodeStream(inputStream));
                                }
                            }
                        }

                        // The small variant is written before the full one; a drawable id of 0
                        // means that drawable is missing and its file is skipped.
                        int id = bres.getIdentifier(wp + "_small",
                                "drawable", bitSkinExternalPackage);
                        if (id > 0) {
                            smallInputStream = bres.openRawResource(id);
                            File file = new File(appWallPaperResPath, wp + "_small");
                            fos = new FileOutputStream(file);
                            byte[] buf = new byte[1024];
                            int len = -1;
                            while ((len = smallInputStream.read(buf)) != -1) {
                                fos.write(buf, 0, len);
                            }
                            smallInputStream.close();
                            fos.close();
                        }
                        id = bres.getIdentifier(wp, "drawable", bitSkinExternalPackage);
                        if (id > 0) {
                            inputStream = bres.openRawResource(id);
                            File file = new File(appWallPaperResPath, wp);
                            bitOus = new FileOutputStream(file);
                            byte[] buf = new byte[1024];
                            int len = -1;
                            while ((len = inputStream.read(buf)) != -1) {
                                bitOus.write(buf, 0, len);
                            }
                            inputStream.close();
                            bitOus.close();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // The catch covers every exception, including a missing theme package, so
            // initWallpapers still goes on to the default and inner wallpaper steps.
            XSpaceLog.logErrorWithCause(TAG, "initWallpaper", e);
            FfpmReporter.recordEvent(2, 1, "10113_1", VLog.getStackTraceString(e));
        }finally{
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    XSpaceLog.logThrowable(TAG, e);
                }
            }
            if (bitOus != null) {
                try {
                    bitOus.close();
                } catch (IOException e) {
                    XSpaceLog.logThrowable(TAG, e);
                }
            }
            if (smallInputStream != null) {
                try {
                    smallInputStream.close();
                } catch (IOException e) {
                    XSpaceLog.logThrowable(TAG, e);
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    XSpaceLog.logThrowable(TAG, e);
                }
            }
        }
    }

    /**
     * Returns the Application set in attachBaseContext; it is null before that callback runs.
     */
    public static Context getAppContext() {
        return appContext;
    }

    /**
     * The cast holds because appContext is only ever assigned this XSpaceApp instance.
     */
    public static XSpaceApp getInstance() {
        return (XSpaceApp) appContext;
    }

    public static UpdateWidgetReceiver getWidgetReceiver() {
        return mWidgetReceiver;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * Copies every asset under wallpaper/inner into "<appWallPaperPath>/<version>_res" and creates
     * that folder if it is missing. It returns true only when the asset list is non-null and every
     * file is copied without an IOException; on false the caller does not store the inner marker,
     * so the next start tries again.
     */
    private boolean loadInnerWallpapers(String appWallPaperPath, String wallpaperVersion, boolean isMoveNeeded) {
        InputStream inputStream = null;
        FileOutputStream fos = null;
        String path = appWallPaperPath + File.separator + wallpaperVersion + "_res";
        File dir = new File(path);
        if (!dir.exists()) {
            // mkdir creates only the last level of the path, which works because callers pass the
            // directory returned by getDir, and getDir creates that directory.
            dir.mkdir();
        }
        try {
            String[] wallpaperList = getAssets().list("wallpaper/inner");
            if (wallpaperList != null) {
                for (String wp : wallpaperList) {
                    inputStream = getAssets().open("wallpaper/inner" + File.separator + wp);
                    File file = new File(path, wp);
                    fos = new FileOutputStream(file);
                    byte[] buf = new byte[1024];
                    int len = -1;
                    while ((len = inputStream.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    inputStream.close();
                    fos.close();
                    // default wallpaper move
                    if (isMoveNeeded && TextUtils.equals(wp, "inner_wallpaper_01.png")) {
                        XSpaceSPUtils.setWallpaperPath(getAppContext(), path + File.separator + wp);
                        Uri networkChangeNotifyUri = XSpaceUtils.changeWallpaperUri;
                        getAppContext().getContentResolver().notifyChange(
                                networkChangeNotifyUri, null,
                                32768);
                    }
                }
                return true;
            }
        } catch (IOException e) {
            XSpaceLog.logThrowable(TAG, e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    XSpaceLog.logThrowable(TAG, e);
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    XSpaceLog.logThrowable(TAG, e);
                }
            }
        }

        return false;
    }

    // reload wallpapers
    private void reloadWallpaper(String appWallPaperPath, String now) {
        // Used when there is no usable current wallpaper or the reload marker differs: the
        // "<now>_res" folder is created or emptied of files, then the theme wallpapers and the
        // default wallpaper are copied into it.
        String appWallPaperResPath = appWallPaperPath + File.separator + now + "_res";

        File appWallPaperResPathFile = new File(appWallPaperResPath);
        if (!appWallPaperResPathFile.exists()) {
            appWallPaperResPathFile.mkdir();
        }

        File [] fs= appWallPaperResPathFile.listFiles();
        if (fs != null && fs.length > 0) {
            XSpaceLog.logDebug(TAG, "delete cache wallpaper file for reload");
            for (File f : fs) {
                if (f.isFile()) {
                    f.delete();
                }
            }
        }

        XSpaceLog.logDebug(TAG, "ready to load new version wallpaper");
        initWallpaperFromTheme(appWallPaperResPath);

        // Clearing the inner marker makes the second step of initWallpapers copy the inner
        // wallpapers again whenever EnvironmentUtils.isFtRom141Plus is set.
        if (EnvironmentUtils.isFtRom141Plus) {
            XSpaceSPUtils.setInnerWallpaperLoadVersionName(getAppContext(), "");
        }

        // The default image becomes the current wallpaper only when wallPaperReload is false.
        // Example: with no saved wallpaper file, initWallpapers never calls
        // isWallpaperReloadNeeded, so the flag stays false and the path moves to default.png; with
        // a saved file and a changed marker, the flag is true and the user's saved path is kept.
        loadDefaultWallpaper(appWallPaperResPath, now, !wallPaperReload);
        XSpaceLog.logDebug(TAG, "load new theme wallPaper complete");
    }

    // init xspace wallpapers
    private void initWallpapers() {
        // True for a non-fresh install that has no inner marker stored yet. It is computed before
        // any other step because later steps clear or set that marker.
        boolean isUpgradeFormRom14 =
                (!EnvironmentUtils.isFreshInstall())
                        && TextUtils.isEmpty(XSpaceSPUtils.getInnerWallpaperLoadVersionName(getAppContext()));

        XSpaceLog.logDebug(TAG, "isUpgradeFormRom14: " + isUpgradeFormRom14);

        try {
            String currentWallPaperPath = XSpaceSPUtils.getWallpaperPath(getAppContext());
            String wallPaperFolderName = XSpaceSPUtils.getWallpaperLoadVersionName(getAppContext());
            EnvironmentUtils.sThemeWallPaperFolderName = wallPaperFolderName;
            XSpaceLog.logDebug(TAG, "CurrentWallpaperPath: " + currentWallPaperPath + "; ThemeWallPaperFolderName: " + wallPaperFolderName);
            // When a theme version is recorded but the saved path is not inside "<version>_res",
            // the path is rebuilt with the same file name in that folder, and other version
            // folders are emptied. Example: a saved path ".../1.0_res/default.png" with version
            // "2.0" becomes "<wallpaper dir>/2.0_res/default.png".
            if (!TextUtils.isEmpty(EnvironmentUtils.sThemeWallPaperFolderName) && !currentWallPaperPath.contains(EnvironmentUtils.sThemeWallPaperFolderName + "_res")) {
                String wallPaperFileName = currentWallPaperPath.substring(currentWallPaperPath
                        .lastIndexOf(File.separatorChar) + 1);
                currentWallPaperPath = getAppContext().getDir("wallpaper", 0)
                        .getPath() + File.separator + EnvironmentUtils.sThemeWallPaperFolderName
                        + "_res" + File.separator + wallPaperFileName;
                XSpaceSPUtils.setWallpaperPath(getAppContext(),
                        currentWallPaperPath);

                deleteOldWallpaperVersions(EnvironmentUtils.sThemeWallPaperFolderName + "_res");

                XSpaceLog.logDebug(TAG, "CurrentWallpaperPath: " + currentWallPaperPath);
            }

            // isWallpaperReloadNeeded runs only when the saved file exists, and the same call sets
            // wallPaperReload for the steps below.
            if (!TextUtils.isEmpty(currentWallPaperPath) &&
                    new File(currentWallPaperPath).exists() && !isWallpaperReloadNeeded()) {
                XSpaceLog.logDebug(TAG, "wallpaper have been released");
                String NowResApkVersion = EnvironmentUtils.getThemeResVersionName();
                XSpaceLog.logDebug(TAG, "NowResApkVersion: " + NowResApkVersion + "; LoadResApkVersion: " + wallPaperFolderName);
                // A newer theme is loaded when no version was recorded, or when the installed
                // theme version is non-empty, differs from the recorded one, and compareVersion
                // returns true for the pair; otherwise the existing files are kept.
                if (TextUtils.isEmpty(wallPaperFolderName) ||
                        (!TextUtils.isEmpty(NowResApkVersion) && !wallPaperFolderName.equals(EnvironmentUtils.getThemeResVersionName()) && CommonUtils.compareVersion(NowResApkVersion, wallPaperFolderName))) {
                    loadNewVersionWallpaper(getAppContext().getDir("wallpaper", 0)
                            .getPath(), NowResApkVersion);
                }
            } else {
                // A missing wallpaper file or a changed reload marker leads to a full reload under
                // the current theme version.
                reloadWallpaper(getAppContext().getDir("wallpaper", 0)
                        .getPath(), EnvironmentUtils.getThemeResVersionName());
            }
        } catch (Exception e1) {
            XSpaceLog.logErrorWithCause(TAG, "initWallpaper", e1);
            FfpmReporter.recordEvent(2, 1, "10113_1", VLog.getStackTraceString(e1));
        }

        try {
            String currentWallPaperPath = XSpaceSPUtils.getWallpaperPath(getAppContext());
            String innerWallPaperLoadVersion = XSpaceSPUtils.getInnerWallpaperLoadVersionName(getAppContext());
            XSpaceLog.logDebug(TAG, "innerWallPaper innerWallPaperLoadVersion: " + innerWallPaperLoadVersion
                    + "; INNER_WALLPAPER_LOAD_VERSION: " + "os4.1_apk_slimming_down");
            // This step runs only when isFtRom141Plus is set and the stored inner marker differs
            // from the current marker string. It reads the saved path again because the first
            // block may have changed it.
            if (EnvironmentUtils.isFtRom141Plus && (TextUtils.isEmpty(innerWallPaperLoadVersion)
                    || !"os4.1_apk_slimming_down".equals(innerWallPaperLoadVersion))) {
                XSpaceLog.logDebug(TAG, "CustWallpaperPath: " + XSpaceSPUtils.getCustWallpaperPath()
                        + "; currentWallpaperPath: " + currentWallPaperPath);

                boolean loadSuccess = false;
                // On an upgrade with no inner marker, the first inner wallpaper replaces the
                // current one only when no custom wallpaper path is set and the current path
                // points at a default.png.
                if (isUpgradeFormRom14) {
                    loadSuccess = loadInnerWallpapers(getAppContext().getDir(
                            "wallpaper", 0).getPath(),
                            EnvironmentUtils.getThemeResVersionName(),
                            (TextUtils.isEmpty(XSpaceSPUtils.getCustWallpaperPath()))
                                    && (!TextUtils.isEmpty(currentWallPaperPath))
                                    && (currentWallPaperPath.contains("default.png")));
                } else {
                    // other update
                    boolean isMoveNeeded = !wallPaperReload
                            && TextUtils.isEmpty(innerWallPaperLoadVersion)
                            && TextUtils.isEmpty(XSpaceSPUtils.getCustWallpaperPath())
                            && !TextUtils.isEmpty(currentWallPaperPath)
                            && currentWallPaperPath.contains("default.png");

                    // Other updates add two conditions before the move: no reload happened in this
                    // run, and no inner marker was stored.
                    loadSuccess = loadInnerWallpapers(getAppContext().getDir(
                            "wallpaper", 0).getPath(),
                            EnvironmentUtils.getThemeResVersionName(),
                            isMoveNeeded);
                }

                // The marker is stored only after a complete copy, so a failure leaves it unset
                // and the copy is retried on the next start.
                if (loadSuccess) {
                    XSpaceSPUtils.setInnerWallpaperLoadVersionName(getAppContext(), "os4.1_apk_slimming_down");
                }
            }
        } catch (Exception e2) {
            XSpaceLog.logErrorWithCause(TAG, "initInnerWallpaper", e2);
            FfpmReporter.recordEvent(2, 1, "10113_1", VLog.getStackTraceString(e2));
        }
    }

    // load new version wallpaper
    private void loadNewVersionWallpaper(String appWallPaperPath, String now) {
        // Used when the installed theme is newer: the "<now>_res" folder is emptied of files and
        // refilled from the theme, from the inner assets and from the default image. None of these
        // calls moves the current wallpaper.
        String appWallPaperResPath = appWallPaperPath + File.separator + now + "_res";

        File appWallPaperResPathFile = new File(appWallPaperResPath);
        if (!appWallPaperResPathFile.exists()) {
            appWallPaperResPathFile.mkdir();
        }

        File [] fs= appWallPaperResPathFile.listFiles();
        if (fs != null && fs.length > 0) {
            XSpaceLog.logDebug(TAG, "delete cache wallpaper file for reload");
            for (File f : fs) {
                if (f.isFile()) {
                    f.delete();
                }
            }
        }
        XSpaceLog.logDebug(TAG, "ready to load new version wallpaper");
        initWallpaperFromTheme(appWallPaperResPath);

        // The inner assets go into the same "<now>_res" folder; the inner marker is not changed
        // here.
        if (EnvironmentUtils.isFtRom141Plus) {
            // load inner wallpaper
            loadInnerWallpapers(getAppContext().getDir(
                            "wallpaper", 0).getPath(),
                    now, false);
        }
        // This also records now as the loaded version, so the next start treats this theme version
        // as already loaded.
        loadDefaultWallpaper(appWallPaperResPath, now, false);
        XSpaceLog.logDebug(TAG, "load new theme wallPaper complete");
    }

    /**
     * True when more than one day separates now from the last stored handling time, in either
     * direction: 24 × 60 × 60 × 1000 = 86,400,000 ms, which fits in an int. Because of Math.abs, a
     * clock set back by more than a day also triggers the check, and a stored time of 0 gives
     * true.
     */
    private boolean needsDailyCheck(Context context) {
        long lastPriviledIsoHandle = XSpaceSPUtils.getLastHandleXspaceRestrict(context);
        return Math.abs(System.currentTimeMillis() - lastPriviledIsoHandle) > 24 * 60 * 60 * 1000;
    }

    /**
     * Keeps SecureSettings.secretLockSet in step with the lock screen and fingerprint broadcasts.
     * A showing keyguard clears the flag and a hidden keyguard leaves it unchanged; a fingerprint
     * broadcast sets it true only when it reports success with type 4, and false in every other
     * case.
     */
    private static class StateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.vivo.action.KEYGUARD_STATE_CHANGED":
                    // Defaults to false when the extra is missing, so such a broadcast leaves the
                    // flag unchanged.
                    boolean showing = intent.getBooleanExtra("showing", false);
                    VLog.d(TAG, "lock state:" + showing);
                    // 有锁屏的时候，先禁止隐私入口免密进入
                    if (showing) {
                        SecureSettings.secretLockSet = false;
                    }
                    break;
                case "com.vivo.fingerprint.action_authorized":
                    boolean isFingerprintSuccess = intent.getBooleanExtra("isFingerprintSuccess", false);
                    // A missing type extra reads as -1, which never equals 4, so the flag is
                    // cleared.
                    int fingerprintType = intent.getIntExtra("fingerprintType", -1);
                    if (isFingerprintSuccess && fingerprintType == 4) {
                        SecureSettings.secretLockSet = true;
                    } else {
                        SecureSettings.secretLockSet = false;
                    }
                    XSpaceLog.logDebug(TAG,
                            "isFingerprintSuccess " + isFingerprintSuccess + " fingerprintType " + fingerprintType +
                                    " ,SecureUtils.sPrivacyFingerEnter:"+SecureSettings.secretLockSet);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Each call creates a new receiver and replaces the static reference. Because the scheduler is
     * null, onReceive runs on the main thread.
     */
    private static void registerStateReceiver() {
        mStateReceiver = new StateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.vivo.fingerprint.action_authorized");
        filter.addAction("com.vivo.action.KEYGUARD_STATE_CHANGED");
        // Only the system's keyguard and fingerprint senders hold this permission, so no other app
        // can mark the entry as unlocked by fingerprint.
        getAppContext().registerReceiver(mStateReceiver, filter, "android.permission.USE_BIOMETRIC_INTERNAL", null);
    }

    /**
     * The widget receiver is created and registered once per process, but every call creates and
     * registers a new password observer; the observer refreshes the widgets through WidgetUpdater.
     */
    private void registerWidget() {
        XSpaceLog.logDebug(TAG, "registerWidget >>");
        if (mWidgetReceiver == null) {
            mWidgetReceiver = new UpdateWidgetReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.vivo.xspace.action.FACE_DETECT_ACTION");
            filter.addAction("com.vivo.xspace.action.FILE_STATISTIC_ACTION");
            filter.addAction("com.vivo.xspace.action.FIRST_APPLICATION_ACTION");
            filter.addAction("com.vivo.xspace.action.FILE_TYPE_ENTRANCE_ACTION");
            registerReceiver(mWidgetReceiver, filter);
        }
        XSpaceLog.logDebug(TAG, "FIRST_APPLICATION_ACTION >>");
        // The observer posts to mainHandler, so onCreate must create that handler before it calls
        // this method.
        ContentObserver applicationChangeObserver = new ContentObserver(XSpaceApp.getMainHandler()) {
            @Override
            public void onChange(boolean selfChange, @Nullable Uri uri) {
                super.onChange(selfChange, uri);
                WidgetUpdater.getInstance(getAppContext()).update(getAppContext());
            }
        };
        SecureSettings.registerPasswordObserver(this, applicationChangeObserver);
    }

    /**
     * Runs before onCreate and before the app's content providers are created, so setting
     * appContext here lets the static accessors work that early.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        if (appContext == null) {
            appContext = this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (appContext == null) {
            appContext = this;
        }

        // Every step from here to the process-name check runs in all of the app's processes.
        AppInitializer.init(this);
        AppInitializer.start();
        SdcardChangeReceiver.Companion.registerReceiver(this);
        XSpaceUtils.prepareDataPath();
        // Must come before registerWidget, whose observer uses this handler.
        mainHandler=new Handler(Looper.getMainLooper());

        VLog.i(TAG, "versionName = 3.0.2.3, versionCode = 3000203, git commit = 139b9f42, area = demestic");

        // Fold form check
        CommonUtils.sFoldDevice = CommonUtils.isFoldableDevice();

        // true only when the system property equals "yes"; a missing or empty property gives
        // false.
        NetUtils.enabled = TextUtils.equals(
                SystemPropertiesCompat.get("ro.vivo.uninstallable.in.launcher.support"), "yes");
        XSpaceLog.logDebug(TAG, "uninstall-prd:" + NetUtils.enabled);

        try {
            // Application.getProcessName needs API level 28; if the call fails, the process is
            // treated as the main process.
            mProcessName = Application.getProcessName();
        } catch (Exception e) {
            mProcessName = "com.vivo.xspace";
            XSpaceLog.logError(TAG, "getProcessName error:" + e.toString());
        }

        XSpaceLog.logDebug(TAG, "current process:" + mProcessName);
        // Only the main process sets up restrictions, components, the keyguard monitor, receivers
        // and background threads; every process still runs the SuperSdk init below.
        if (TextUtils.equals(mProcessName, "com.vivo.xspace")) {
            PermissionUtils.addXspaceRestrict();

            privacyLauncherInstalled =
                    NetUtils.isPackageInstalled("com.vivo.privacylauncher", this);
            // set double-up-entrance default show wanted start
            try {
                // Runs once per install: the record is written before the optional switch change,
                // so a later failure is not retried, while a failure when reading the current
                // state leaves no record and the next start tries again. The switch is set to 0
                // only when the entrance was off and the launcher supports the double slide.
                if (!XSpaceUtils.getBooleanKeyData("xspace_double_up_entrance_show_set")) {
                    boolean show = SecureSettings.isDoubleUpSlideEnabled(getAppContext());
                    XSpaceUtils.addRecord("xspace_double_up_entrance_show_set", true);
                    if (!show && EnvironmentUtils.isLauncherSupportDoubleSlide(getAppContext())) {
                        SecureSettings.setDoubleUpSlideSwitch(getAppContext(), 0);
                    }
                }
            } catch (Exception e) {
                XSpaceLog.logError(TAG, "double-up-switch set error:" + e.toString());
            }

            // Set double-up-entrance default show wanted end

            VLog.i(TAG, "UserHandleUtils.isHostUser():" + UserHandleUtils.isHostUser()
                    + "SecureUtils.isSysRoot():" + SecureSettings.isRootSelinuxEnforcing());

            // For the host user, VerifyActivity is enabled and the other entry activities follow
            // stored preferences; for any other user, all four entry activities are disabled.
            // DONT_KILL_APP keeps this process alive while the component states change.
            if (UserHandleUtils.isHostUser()) {
                getPackageManager().setComponentEnabledSetting(
                        new ComponentName(getAppContext(), VerifyActivity.class),
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP);
                //freme otherEntranceShow value
                boolean otherEntranceShow = XSpaceSPUtils.isOtherEntranceShow(getAppContext());
                // freme privacyShowEntranceFromSettings value
                boolean privacyShowFromSettingsFlag = XSpaceSPUtils.isSettingsRawEntranceShow(getAppContext());

                // TipsVerifyActivity is enabled only when otherEntranceShow is true.
                boolean hideAllPrivacyIcon = otherEntranceShow ? false : true;
                VLog.i(TAG, "otherEntranceShow:" + otherEntranceShow + " ,needHide:" + hideAllPrivacyIcon);
                if (hideAllPrivacyIcon) {
                    getPackageManager().setComponentEnabledSetting(
                            new ComponentName(getAppContext(), TipsVerifyActivity.class),
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                            PackageManager.DONT_KILL_APP);
                } else {
                    getPackageManager().setComponentEnabledSetting(
                            new ComponentName(getAppContext(), TipsVerifyActivity.class),
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                            PackageManager.DONT_KILL_APP);
                }

                // FromSettingActivity is enabled only when the settings entrance flag is set and
                // the settings version is not new; otherwise it is disabled.
                if (privacyShowFromSettingsFlag && !EnvironmentUtils.isNewSettingsVersion()) {
                    getPackageManager().setComponentEnabledSetting(
                            new ComponentName(getAppContext(), FromSettingActivity.class),
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                            PackageManager.DONT_KILL_APP);
                } else {
                    getPackageManager().setComponentEnabledSetting(
                            new ComponentName(getAppContext(), FromSettingActivity.class),
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                            PackageManager.DONT_KILL_APP);
                }

                // With new settings, NewFromSettingActivity follows the flag; with older settings,
                // its state is left unchanged for the host user.
                if (EnvironmentUtils.isNewSettingsVersion()) {
                    // new_settings
                    if (privacyShowFromSettingsFlag) {
                        getPackageManager().setComponentEnabledSetting(
                                new ComponentName(getAppContext(), NewFromSettingActivity.class),
                                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                                PackageManager.DONT_KILL_APP);
                    } else {
                        getPackageManager().setComponentEnabledSetting(
                                new ComponentName(getAppContext(), NewFromSettingActivity.class),
                                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                                PackageManager.DONT_KILL_APP);
                    }
                }
            } else {
                getPackageManager().setComponentEnabledSetting(
                        new ComponentName(getAppContext(), NewFromSettingActivity.class),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);
                getPackageManager().setComponentEnabledSetting(
                        new ComponentName(getAppContext(), FromSettingActivity.class),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);
                getPackageManager().setComponentEnabledSetting(
                        new ComponentName(getAppContext(), VerifyActivity.class),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);
                getPackageManager().setComponentEnabledSetting(
                        new ComponentName(getAppContext(), TipsVerifyActivity.class),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);
            }

            // Read once per start into static fields of EnvironmentUtils, where other code can
            // read them.
            EnvironmentUtils.sFeatureState = EnvironmentUtils.readFeatureState();
            EnvironmentUtils.sConfigState = EnvironmentUtils.readConfigState();

            EnvironmentUtils.sDeviceState = EnvironmentUtils.readDeviceState();

            XSpaceSPUtils.isExitAfterLockScreen(appContext);

            screenOffMonitor = new KeyguardMonitor(appContext);
            screenOffMonitor.start(new KeyguardMonitor.StateCallback() {
                @Override
                public void onKeyguardShowing() {
                    // 升级时收发存在还原窗口，忽略本次屏幕事件
                    try {
                        VLog.d(TAG, "sTransfering: "
                                + BackupRestoreDataChunk.active);
                        // While a transfer is active, the global exchange state decides what
                        // happens. A value of 0 or 5, where a missing setting reads as 0, clears
                        // the transfer flag and the callback goes on; any other value ends the
                        // callback, so the space is not exited during the transfer.
                        if (BackupRestoreDataChunk.active) {
                            int exchangeState = Settings.Global.getInt(
                                    appContext.getContentResolver(),
                                    "easy_share_exchange_state",
                                    0);
                            VLog.d(TAG, "exchange_state : "
                                    + exchangeState);
                            if (exchangeState == 0 || exchangeState
                                    == 5) {
                                BackupRestoreDataChunk.active = false;
                            } else {
                                // 系统转储状态确定中，无法ache准确状态. So,
                                // do nothing.
                                return;
                            }
                        }

                        // 提前还原对收发验证的标志位
                        XSpaceUtils.sTransferVerifying = false;

                        // The space is exited only when exit-after-lock is enabled and a space
                        // user id greater than 0 exists. Apps are hidden, the dock is notified
                        // through dockHideUri, the dock pause gap is set to -10000, and each
                        // tracked activity is finished.
                        if (XSpaceSPUtils.isExitAfterLockScreen(appContext)) {
                            if (XSpaceUtils.getXSpaceUserId(appContext)
                                    <= 0) {
                                VLog.d(TAG, "onScreenOff return");
                                return;
                            }

                            PackageManagerCompat.makeAllStartingHiddenToHidden(getAppContext());
                            getAppContext().getContentResolver().notifyChange(
                                    XSpaceUtils.dockHideUri,
                                    null);
                            XSpaceSPUtils.setLauncherDockPauseGap(getAppContext(),
                                    -10000L);
                            finishActivities();
                        }
                    } catch (Exception e) {
                        // Any failure in the callback is only logged; the monitor keeps running.
                        VLog.e(TAG,
                                "exit xspace error:" + e.toString());
                    }
                }
            });

            // Register widget
            registerWidget();

            // restrictProUserDelete is called on every start, before the checks; the rest of the
            // work runs at most once a day, and not after a reset is marked done.
            Thread checkIso = (ThreadPools
                    .namedThreadFactory("xspace-ISO-reset")
                    .newThread(new Runnable() {
                        @RequiresApi(api = Build.VERSION_CODES.R)
                        @Override
                        public void run() {
                            ProfileUserUtils.restrictProUserDelete(appContext, false);

                            if (!needsDailyCheck(appContext) || XSpaceSPUtils.isResetDone(appContext)) {
                                return;
                            }

                            // The timestamp is saved before the cleanup, so a run that fails still
                            // waits a full day before the next attempt.
                            XSpaceSPUtils.setLastHandleXspaceRestrict(appContext, System.currentTimeMillis());
                            // clear invalid isolation record info for xspace
                            boolean xspaceActive = XSpaceUtils.getXSpaceUserId(appContext) > 0;
                            boolean cloneActive = XSpaceSPUtils.isCloneActive(appContext);

                            // Dirty records are cleared only while the space user exists; missed
                            // records are added only when both flags are true.
                            if (xspaceActive) {
                                clearDirtyIsoRecords();
                            }

                            addMissedIsoRecords(xspaceActive, cloneActive);
                        }
                    }));
            checkIso.start();

            PreloadUtils.initWeChatUids();

            PreloadUtils.registerProcessObserver();

            // register state receiver
            registerStateReceiver();

            // init wallpaper
            Thread wallpaper = (ThreadPools
                    .namedThreadFactory("wallpaper")
                    .newThread(new Runnable() {
                        @Override
                        public void run() {
                            // Wallpaper setup runs on its own thread because it copies image files
                            // and reads another package's resources.
                            initWallpapers();
                        }
                    }));
            wallpaper.start();
        }

        XSpaceLog.logDebug(TAG, "init-status sInitSuperSdkStatus:" + superSdkInitialized);
        // Runs in every process; a non-zero code leaves the flag false, so the next onCreate in
        // this process tries again.
        if (!superSdkInitialized) {
            int code = SuperSdk.getInstance().init(appContext);
            XSpaceLog.logDebug(TAG, "init-status:" + code);
            superSdkInitialized = (code == 0);
        }

        // 复位PRO智核版本外层应用
        if (EnvironmentUtils.isFtRom141Plus
                && UserHandleUtils.isHostUser()
                && EnvironmentUtils.isProVersion() &&
                !XSpaceSPUtils.isResetDone(appContext)) {
            // Runs only for the host user when isFtRom141Plus is set, the build is a pro version,
            // and the reset is not marked done. If the space user exists, each package that has a
            // launcher activity for ProfileUserUtils.profileUserId and is not in
            // ProfileAppUtils.allApps is deleted for that user; any exception stops the remaining
            // deletions and is logged.
            Thread checkApp = (ThreadPools
                    .namedThreadFactory("xspace-PRO-app-reset")
                    .newThread(new Runnable() {
                        @RequiresApi(api = Build.VERSION_CODES.R)
                        @Override
                        public void run() {
                            try {
                                boolean enabled = XSpaceUtils.getXSpaceUserId(appContext)
                                        > 0;
                                if (enabled) {
                                    PackageManager packageManager = appContext
                                            .getPackageManager();
                                    Intent intent = new Intent(Intent.ACTION_MAIN);
                                    intent.addCategory(Intent.CATEGORY_LAUNCHER);

                                    List<ResolveInfo> resolveInfoList = packageManager
                                            .queryIntentActivitiesAsUser(intent,
                                                    256,
                                                    ProfileUserUtils.profileUserId);
                                    int size = resolveInfoList.size();

                                    // The allowed packages are copied into a list so each activity
                                    // can be checked with contains. Example: allowed {A, B} and
                                    // launcher packages A and C cause only C to be deleted.
                                    List<String> pros = new ArrayList<>();
                                    for (String pro : ProfileAppUtils.allApps) {
                                        pros.add(pro);
                                    }
                                    for (int i = 0; i < size; i++) {
                                        ResolveInfo info = resolveInfoList.get(i);
                                        ActivityInfo activityInfo = info.activityInfo;
                                        // Entries without activityInfo are skipped; a package with
                                        // several launcher activities is checked once for each
                                        // activity.
                                        if (activityInfo != null) {
                                            String packageName = activityInfo.packageName;
                                            if (!pros.contains(packageName)) {
                                                packageManager.deletePackageAsUser(
                                                        packageName, null,
                                                        ProfileUserUtils.deleteSystemAppFlag, ProfileUserUtils.profileUserId);
                                            }
                                        }
                                    }

                                }
                            } catch (Exception e) {
                                XSpaceLog.logError(TAG,
                                        "xspace-PRO-app-reset abort:" + e);
                            }
                        }
                    }));
            checkApp.start();
        }
    }
}
