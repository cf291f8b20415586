/*
 * Copies and deletes directory trees and decides whether a profile user's cache may be cleaned.
 * copyDirectory recurses through folders and hands each plain file to copyFile, which streams it
 * and logs instead of throwing on failure. deleteDirectory removes children depth-first.
 * canCleanCache combines the profile user's state with a start time kept in shared preferences,
 * which isCacheStale measures, so a call that finds a not-ready user records a time and later
 * calls compare against it.
 */
package app.fileutil;

import android.content.Context;
import android.content.pm.UserInfo;

import com.vivo.xspace.XSpaceApp;
import com.vivo.xspace.common.data.utils.XSpaceSPUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import app.compat.util.XSpaceLog;

import vivo.util.VLog;

public class FileUtils {
    public static boolean debugFlag = false;
    public static boolean releaseFlag = false;
    public static List<String> skipPaths = new ArrayList<String>();

    public static boolean enabled = true;

    /**
     * Creates target folders as needed and recurses into subdirectories. Directories whose
     * absolute path begins with the fixed Android prefix are logged and not copied, and a failing
     * file copy does not stop the rest of the tree.
     */
    public static void copyDirectory(File source, File target) {
        if (!source.exists()) {
            VLog.d("ExcUtils", "copyDirectory, Source directory does not exist.");
        }
        if (!target.exists()) {
            target.mkdirs();
        }

        File[] files = source.listFiles();
        for (File file : files) {
            File targetFile = new File(target, file.getName());
            if (file.isDirectory()) {
                //跳过Android目录
                if (file.getAbsolutePath().startsWith("/storage/emulated/666/Android")) {
                    VLog.d("ExcUtils", "Directory-useless:" + file.getAbsolutePath());
                } else {
                    copyDirectory(file, targetFile);
                }
            } else {
                try {
                    copyFile(file, targetFile);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Both streams are closed in finally even when the copy aborts. A failure part-way leaves the
     * bytes already written in target.
     */
    private static void copyFile(File source, File target) {
        if (!source.exists()) {
            VLog.d("ExcUtils", "copyFile, Source file does not exist.");
        }

        if (!target.getParentFile().exists()) {
            target.getParentFile().mkdirs();
        }
        InputStream inStream = null;
        OutputStream outStream = null;
        try {
            inStream = new FileInputStream(source);
            outStream = new FileOutputStream(target);
            byte[] buffer = new byte[1024];
            int len = 0;
            // read returns -1 at end of stream, which ends the loop, and each pass writes only the
            // len bytes actually read.
            while ((len = inStream.read(buffer)) > 0) {
                outStream.write(buffer, 0, len);
            }
        } catch (Exception e) {
            VLog.e("ExcUtils", "copyFile abort:" + e);
            VLog.e("ExcUtils", "copyFile abort item:" + source.getAbsolutePath());
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (Exception e) {
                    XSpaceLog.logThrowable("ExcUtils", e);
                }
            }
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (Exception e) {
                    XSpaceLog.logThrowable("ExcUtils", e);
                }
            }
        }
    }

    /**
     * Children are deleted first, so each directory is empty by the time delete is called on it.
     * The first child that fails aborts the walk with false and leaves later siblings in place.
     */
    public static boolean deleteDirectory(File file) {
        VLog.d("ExcUtils", "deleteDirectory:" + file.getAbsolutePath());
        if (file.isDirectory()) {
            String[] children = file.list();
            //递归删除目录中的子目录下
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDirectory(new File(file, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return file.delete();
    }

    /**
     * Returns false only when the recorded start time is at least ten minutes away, a time is
     * recorded, and the user is not initialized or not unlocked. Trace with 0 stored: isCacheStale
     * sees a huge gap, so the current time is recorded for a not-ready user and true is returned.
     * Calls within the next ten minutes skip the check and return true. After that, lastGap is
     * nonzero and false is returned.
     */
    public static boolean canCleanCache() {
        boolean canClean = true;
        UserInfo userInfo = null;
        boolean isunlocked = true;
        //第一步：检测user是否存在
        try {
            userInfo = ProfileUserUtils.getUserInfo(XSpaceApp.getAppContext(), ProfileUserUtils.profileUserId);
            if (userInfo == null) {
                return canClean;
            }
            //第二步：检测是否初始化
            isunlocked = userInfo.isInitialized();
        } catch (Exception e) {
            // If the lookup throws, userInfo stays null and isunlocked stays true, so only the
            // unlock check can block cleaning, and no start time is recorded.
            VLog.d("ExcUtils", "User-Init-error:" + e);
        }

        //检测是否需要挂起cache清理
        if (isCacheStale(XSpaceApp.getAppContext())) {
            VLog.d("ExcUtils", "User-Init:" + isunlocked);
            long lastGap = XSpaceSPUtils.getProUserStartedDate(XSpaceApp.getAppContext());
            VLog.d("ExcUtils", "detect-gap-cache:" + lastGap);

            if (!isunlocked) {
                //未初始化且已有记录时间时不删除cache
                if (lastGap != 0) {
                    canClean = false;
                    return canClean;
                }

                if (lastGap == 0 && (userInfo != null)) {
                    //计时
                    XSpaceSPUtils.setProUserStartedDate(XSpaceApp.getAppContext(), System.currentTimeMillis());
                }
            }
            if (isunlocked) {
                //未解锁状态下，已有记录时间时不删除cache
                if (!ProfileUserUtils.isUserUnlocked(XSpaceApp.getAppContext(), ProfileUserUtils.profileUserId)) {
                    if (lastGap != 0) {
                        canClean = false;
                        return canClean;
                    }

                    if (lastGap == 0 && (userInfo != null)) {
                        //计时
                        XSpaceSPUtils.setProUserStartedDate(XSpaceApp.getAppContext(), System.currentTimeMillis());
                    }
                }
            }
        }
        return canClean;
    }

    //距记录时间超过10分钟
    public static boolean isCacheStale(final Context context) {
        // 600000 ms is ten minutes. Math.abs also counts a future start time by its distance. A
        // stored 0 gives a gap equal to the current epoch time, so it reads as stale.
        long havingTime = XSpaceSPUtils.getProUserStartedDate(context);
        long gap = Math.abs(System.currentTimeMillis() - havingTime);
        return gap >= 600000;
    }
}
