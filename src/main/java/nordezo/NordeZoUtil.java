/*
 * Finds hidden apps and profile-user clients that are playing audio or recording, kills their
 * packages, and tells the multi-window manager service which freeform windows of hidden or
 * profile-user apps to treat as private. clearRunningHideApps drives the main path. It reads the
 * running hidden list of "package,uid;" entries and persists it, then asks AudioManager for
 * playing and recording clients and kills exact matches through killProcess. It then removes a
 * hidden pinned task, collects freeform task info with getPipInfo and sends it with
 * sendSmartWindowState. The audio parsers fill the shared static audioClientList and
 * recordClientList as a side effect, so those lists hold only what the latest getPlayTraceInfo or
 * getRecordInfo call found. getRunningHideAppType reads the cached runningHideAppList without
 * loading it, so it reports nothing until that field has been set.
 */
package nordezo;

import android.app.ActivityTaskManager;
import android.app.Application;
import android.app.IActivityTaskManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.IWindowManager;
import android.view.WindowManagerGlobal;

import com.vivo.xspace.XSpaceApp;
import com.vivo.xspace.common.data.utils.XSpaceSPUtils;
import com.vivo.xspace.common.data.utils.XSpaceUtils;
import com.vivo.xspace.utils.CommonUtils;

import app.fileutil.ProfileAppUtils;
import app.fileutil.ProfileUserUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import app.compat.util.EnvironmentUtils;
import app.compat.util.FfpmReporter;
import app.compat.util.PackageManagerCompat;
import app.compat.util.XSpaceLog;

import org.json.JSONArray;
import org.json.JSONObject;

import sdk.spserver.SuperSdk;

import vivo.util.VLog;

import app.superprocess.kill.DefaultKillDispatcher;

import reflect.ReflectUtils;

/**
 * @Description 活动进程保活工具类。
 */
public class NordeZoUtil {
    private static final String TAG = "NordeZoUtil";
    /**
     * Settings.Secure key under which saveRunningList stores the running hidden list string.
     */
    private static final String PROCESS_KEEP_LIST = "xspace_process_keep_list";

    /**
     * 隐藏应用类型 - 正在播放
     */
    private static final String AUDIO_KILL = "audio";
    /**
     * 隐藏应用类型 - 正在录音
     */
    private static final String MICROPHONE_KILL = "microphone";
    /**
     * 隐藏应用类型 - 普通多开
     */
    private static final String NORMAL_KILL = "normal";
    /**
     * FtRom 版本是否不低于 14。
     */
    public static boolean ftRomAtLeast14 = CommonUtils.getFtRomVersion() >= 14.0;
    /**
     * 运行中的隐藏应用列表（包名,uid;）
     */
    public static String runningHideAppList = null;
    /**
     * Read only by getRunningHideAppType: when it is empty on isFtRom141Plus and there are no
     * profile recent tasks, the reported type is empty instead of normal.
     */
    public static String extraHideAppList = null;
    public static long lastKeepTime = 0;

    /**
     * 分身用户中正在播放的客户端包名
     */
    private static List<String> audioClientList = new ArrayList<>();
    /**
     * 分身用户中正在录音的客户端包名
     */
    private static List<String> recordClientList = new ArrayList<>();
    /**
     * 用于窗口管理
     */
    private static IWindowManager windowManager;
    /**
     * 用于窗口管理
     */
    private static IActivityTaskManager taskManager = null;

    /**
     * 清理活动的隐私进程。
     *
     * @param extraClean 是否缓存画中画窗口列表
     */
    public static void clearRunningHideApps(boolean extraClean) {
        // Loads the running hidden list only when the cache is null; later calls reuse the cached
        // string until the field is reset to null.
        if (runningHideAppList == null) {
            runningHideAppList = PackageManagerCompat.getAllRunningHiddenList(XSpaceApp.getAppContext()).second;
        }
        String runningContent = runningHideAppList;

        // Null or empty content returns before the keep list, the audio state or any window is
        // touched.
        if (TextUtils.isEmpty(runningContent)) {
            XSpaceLog.logDebug(TAG, "clearRunningHideApp no-running app.");
            return;
        }

        // 更新保活名单
        XSpaceLog.logDebug(TAG, "running-hideapp-Content:" + runningContent);
        // The list is persisted before any killing, and only when the feature status is positive
        // (see saveRunningList).
        saveRunningList(runningContent);

        // 初始化运行中的隐藏应用包名以及uid
        String[] statusArr = runningContent.split(";");
        // Each entry is "package,uid", e.g. "com.a,10123", the same format the audio parsers emit,
        // so membership below is a plain string comparison.
        List<String> statusList = new ArrayList<>();
        for (String str : statusArr) {
            statusList.add(str);
        }

        // 获取播放和录音信息
        String playTraceInfo = getPlayTraceInfo(false);
        // Splitting "com.a,10123;com.b,10124;" on ';' gives ["com.a,10123","com.b,10124"];
        // String.split drops the trailing empty piece.
        String[] traceInfoArr = playTraceInfo.split(";");
        List<String> traceList = new ArrayList<>();
        for (String str : traceInfoArr) {
            traceList.add(str);
        }

        // Same refresh for recording; this call also rebuilds recordClientList.
        String recordInfo = getRecordInfo(false);
        String[] recordArr = recordInfo.split(";");
        List<String> recordList = new ArrayList<>();
        for (String str : recordArr) {
            recordList.add(str);
        }

        // Holds single-entry package to userId maps for every app killed here, so getPipInfo can
        // skip their windows; map equality makes contains() compare package and user together.
        List<Map<String, Integer>> playAndRecordList = new ArrayList<>();
        //  清理正在播放的进程
        List<String> clearPlayList = statusList.stream()
                .filter(item -> isInPlayTrace(traceList, item))
                .collect(Collectors.toList());
        VLog.i(TAG, "clearPlayList:" + clearPlayList.toString());
        // Matching is exact: "com.a,10123" is killed only if the same package and the same uid
        // appear in the play trace.
        for (String pkg : clearPlayList) {
            // Each entry must contain a comma; one without throws here, and nothing in this method
            // catches it, so the rest of the clean-up is skipped.
            String pkgName = pkg.split(",")[0];
            int appUid = Integer.valueOf(pkg.split(",")[1]);
            // The user id is derived from the uid so the kill targets the user the app runs in.
            int userId = PackageManagerCompat.getUserIdFromUid(appUid);
            Map<String, Integer> map = new HashMap<>();
            map.put(pkgName, userId);
            playAndRecordList.add(map);
            // An app that both plays and records appears in both lists, so it is killed twice and
            // its map added twice; the duplicate does not change the contains() check later.
            killProcess(pkgName, appUid, userId);
        }

        //  清理正在录音的进程
        List<String> clearRecordList = statusList.stream()
                .filter(item -> isInRecordTrace(recordList, item))
                .collect(Collectors.toList());
        VLog.i(TAG, "clearRecordList:" + clearRecordList.toString());
        for (String pkg : clearRecordList) {
            String pkgName = pkg.split(",")[0];
            int appUid = Integer.valueOf(pkg.split(",")[1]);
            int userId = PackageManagerCompat.getUserIdFromUid(appUid);
            Map<String, Integer> map = new HashMap<>();
            map.put(pkgName, userId);
            playAndRecordList.add(map);
            killProcess(pkgName, appUid, userId);
        }

        // Profile-user clients are collected by the parsers only under this same flag, so this
        // branch reuses what getPlayTraceInfo and getRecordInfo just gathered.
        if (EnvironmentUtils.isFtRom141Plus) {
            //  清理分身用户中正在播放的客户端
            if (!audioClientList.isEmpty()) {
                for (String item : audioClientList) {
                    Map<String, Integer> map = new HashMap<>();
                    map.put(item, ProfileUserUtils.profileUserId);
                    playAndRecordList.add(map);
                    int profileUserId = ProfileUserUtils.profileUserId;
                    // The profile user id is passed as both uid and userId; killProcess forwards
                    // only userId to the kill dispatcher and uses uid just for logging.
                    killProcess(item, profileUserId, profileUserId);
                }
            }
            //  清理分身用户中正在录音的客户端
            if (!recordClientList.isEmpty()) {
                for (String item : recordClientList) {
                    Map<String, Integer> map = new HashMap<>();
                    map.put(item, ProfileUserUtils.profileUserId);
                    playAndRecordList.add(map);
                    int profileUserId = ProfileUserUtils.profileUserId;
                    killProcess(item, profileUserId, profileUserId);
                }
            }
        }
        // Pinned tasks of hidden apps are removed before freeform windows are scanned.
        removeRawPipTasks(XSpaceApp.getAppContext());
        // Windows of apps just killed are excluded through playAndRecordList, so the service hears
        // only about the remaining hidden or profile-user windows.
        String smartWindowList = getPipInfo(XSpaceApp.getAppContext(), playAndRecordList);
        // Only with extraClean is the window list persisted; cacheWindowList persists it every
        // time.
        if (extraClean) {
            XSpaceSPUtils.setPriPipList(XSpaceApp.getAppContext(), smartWindowList);
        }
        // bySettings true sends an exit_privacy notice carrying every cached task id.
        sendSmartWindowState(XSpaceApp.getAppContext(), smartWindowList, true);
    }

    /**
     * 是否包含可见的窗口
     */
    public static boolean isAnyVisible(String smartWindowList) {
        if (TextUtils.isEmpty(smartWindowList)) {
            return false;
        }
        String[] smartArr = smartWindowList.split(";");
        boolean[] isVisible = new boolean[smartArr.length];
        for (int i = 0; i < smartArr.length; i++) {
            // The first field is the visibility written by getPipInfo; Boolean.valueOf is true
            // only for a case-insensitive "true". E.g. "false,5,0,a,b;true,6,10,c,d;" returns true
            // at the second entry.
            isVisible[i] = Boolean.valueOf(smartArr[i].split(",")[0]);
            if (isVisible[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * 活动窗口列表获取
     *
     * @param playAndRecordList 播放、录音列表
     */
    private static String getPipInfo(Context context, List<Map<String, Integer>> playAndRecordList) {
        StringBuilder pipInfo = new StringBuilder();
        List<Bundle> vivoFreeformBundleInfo = new ArrayList<>();
        // The window manager binder is fetched once and kept in the static field for later calls.
        if (windowManager == null) {
            //用于窗口管理
            windowManager = WindowManagerGlobal.getWindowManagerService();
        }
        try {
            // 获取自由窗口任务
            vivoFreeformBundleInfo = (List<Bundle>) ReflectUtils.on(windowManager).call("getVivoFreeformTasks").get();
        } catch (Exception e) {
            XSpaceLog.logDebug(TAG, "getVivoFreeformTasksInfo exception, " + e);
        }


        // A null from the reflective call is handled by this check before iterating.
        if (vivoFreeformBundleInfo != null && vivoFreeformBundleInfo.size() > 0) {
            for (Bundle item : vivoFreeformBundleInfo) {
                try {
                    Parcelable vivoFreeformTaskInfo = item.getParcelable("vivo_freeform_task_info");
                    // Bundles without the task-info parcelable are skipped.
                    if (vivoFreeformTaskInfo == null) {
                        continue;
                    }
                    // Fields are read reflectively; a missing field or wrong type throws inside
                    // the per-item try, so only that window is skipped and the loop goes on.
                    Object topActivity = ReflectUtils.on(vivoFreeformTaskInfo).field("topActivity").get();
                    int userId = (int) ReflectUtils.on(vivoFreeformTaskInfo).field("userId").get();
                    String pkgName = (String) ReflectUtils.on(topActivity).call("getPackageName").get();
                    XSpaceLog.logDebug(TAG, "vivoFreeformBundleInfo item, pkg:" + pkgName + " ,userid:" + userId);
                    // A window matching a killed app's package and user is skipped, e.g. killed
                    // {com.a=0} skips com.a in user 0 but keeps com.a in user 10.
                    if (playAndRecordList != null && playAndRecordList.size() > 0) {
                        Map<String, Integer> pipItem = new HashMap<>();
                        pipItem.put(pkgName, userId);
                        if (playAndRecordList.contains(pipItem)) {
                            continue;
                        }
                    }
                    // 仅记录隐藏应用或分身用户的窗口任务
                    if ((PackageManagerCompat.isVHidden(context, pkgName, userId > 0)) || (EnvironmentUtils.isFtRom141Plus && userId == ProfileUserUtils.profileUserId)) {
                        // pipInfo内容：isVisible，taskId，userId，包名，全类名
                        boolean isActive = (boolean) ReflectUtils.on(vivoFreeformTaskInfo).field("isVisible").get();
                        int mId = (int) ReflectUtils.on(vivoFreeformTaskInfo).field("taskId").get();
                        Intent mFreeformTaskInfoIntent = (Intent) ReflectUtils.on(vivoFreeformTaskInfo).field("baseIntent").get();
                        // Package and class come from the base intent's component, which can
                        // differ from the top activity package used for filtering above.
                        ComponentName mFreeformTaskInfoCompontName = mFreeformTaskInfoIntent.getComponent();

                        // Entry format is visible,taskId,userId,package,class; e.g.
                        // "true,42,10,com.a,com.a.Main;", which sendSmartWindowState splits back
                        // by position.
                        pipInfo.append(isActive);
                        pipInfo.append(",");
                        pipInfo.append(mId);
                        pipInfo.append(",");
                        pipInfo.append(userId);
                        pipInfo.append(",");
                        pipInfo.append(mFreeformTaskInfoCompontName.getPackageName());
                        pipInfo.append(",");
                        pipInfo.append(mFreeformTaskInfoCompontName.getClassName());
                        pipInfo.append(";");
                    }
                } catch (Exception exception) {
                    XSpaceLog.logError(TAG, "getPipInfo abort:" + exception);
                }
            }
        }
        XSpaceLog.logDebug(TAG, "getPipInfo info:" + pipInfo);
        // Returns "" rather than null when no window matched.
        return !TextUtils.isEmpty(pipInfo) ? pipInfo.toString() : "";
    }

    /**
     * 获取播放信息 PlayTrackInfo
     *
     * @param filterActivePlayback 为 true 时不读取焦点列表
     */
    public static String getPlayTraceInfo(boolean filterActivePlayback) {
        // Clearing first makes audioClientList hold only this call's results; the parsers below
        // re-add profile-user clients.
        audioClientList.clear();
        StringBuilder sb = new StringBuilder();

        AudioManager mAudioManager = (AudioManager) XSpaceApp.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        String recordInfo = mAudioManager.getParameters("GetPlayTrackInfo");
        StringBuilder oldStringBuilder = null;
        StringBuilder newStringBuilder = null;

        //  解析AudioManager#GetPlayTrackInfo
        oldStringBuilder = parsePlayTrackInfo(recordInfo);

        // true skips the focus list so only the track info counts; getRunningHideAppType passes
        // true.
        if (!filterActivePlayback) {
            // AudioManager#getFocusList 获取焦点列表
            try {
                // The focus list is parsed as JSON with a FocusList array. A parse error, or a
                // RuntimeException from parsePlayTraceItem, is caught here; entries appended
                // before the failure are still kept.
                String focusList = mAudioManager.getParameters("audiofeature:getFocusList");
                JSONObject object = new JSONObject(focusList);
                if (object.has("FocusList")) {
                    JSONArray array = object.getJSONArray("FocusList");
                    newStringBuilder = new StringBuilder();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject playObject = array.getJSONObject(i);
                        String newPlayTraceInfo = parsePlayTraceItem(playObject).toString();
                        if (!TextUtils.isEmpty(newPlayTraceInfo)) {
                            newStringBuilder.append(newPlayTraceInfo);
                        }
                    }
                }
            } catch (Exception e) {
                XSpaceLog.logError(TAG, "getPlayTraceInfo-new error:" + e);
            }
        }

        // Track-info results come first, then focus-list results; a client in both appears twice,
        // which only repeats an entry.
        if (oldStringBuilder != null) {
            sb.append(oldStringBuilder.toString());
        }
        if (newStringBuilder != null) {
            sb.append(newStringBuilder.toString());
        }

        XSpaceLog.logDebug(TAG, "getPlayTraceInfo, old:" + (oldStringBuilder != null ? oldStringBuilder.toString() : "old null.") + " ,new:" + (newStringBuilder != null ? newStringBuilder.toString() : "old null."));
        return sb.toString();
    }

    private static StringBuilder parsePlayTrackInfo(String recordInfo) {
        StringBuilder sb = new StringBuilder();
        // Both keys must be present, otherwise nothing is scanned and an empty builder is
        // returned.
        if (recordInfo.contains("ClientName") && recordInfo.contains("ClientUid")) {
            try {
                // 构建正则表达式
                String regex = "ClientName:(.*?);ClientUid:(\\d+);";
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(recordInfo);
                while (matcher.find()) {
                    //   ClientName  ClientUid
                    String clientName = matcher.group(1);
                    // \\d+ ensures digits, but a value above Integer.MAX_VALUE makes parseInt
                    // throw; it is rethrown as RuntimeException and leaves getPlayTraceInfo,
                    // because that call sits outside its try.
                    int clientUid = Integer.parseInt(matcher.group(2));
                    if (EnvironmentUtils.isFtRom141Plus) {
                        int userId = PackageManagerCompat.getUserIdFromUid(clientUid);
                        XSpaceLog.logDebug(TAG, "GetPlayTrackInfo clientName:" + clientName + " ,userId:" + userId);
                        // Profile-user clients are recorded whether or not they pass the uid
                        // filter below.
                        if (userId == ProfileUserUtils.profileUserId) {
                            audioClientList.add(clientName);
                        }
                    }
                    // Uids below 10000, the first Android application uid, belong to system
                    // processes and are not listed.
                    if (!TextUtils.isEmpty(clientName) && clientUid >= 10000) {
                        sb.append(clientName);
                        sb.append(",");
                        sb.append(clientUid);
                        sb.append(";");
                        XSpaceLog.logDebug(TAG, "GetPlayTrackInfo clientName:" + clientName + " ,clientUid:" + clientUid);
                    } else {
                        XSpaceLog.logDebug(TAG, "GetPlayTrackInfo continue, clientName:" + clientName + " ,clientUid:" + clientUid);
                    }
                }
            } catch (Exception exception) {
                XSpaceLog.logError(TAG, "GetPlayTrackInfo abort:" + exception);
                throw new RuntimeException(exception);
            }
        }
        return sb;
    }

    private static StringBuilder parsePlayTraceItem(JSONObject playObject) {
        StringBuilder sb = new StringBuilder();
        // Same filter as parsePlayTrackInfo on JSON fields; getInt also accepts a numeric string,
        // and any error is rethrown to getPlayTraceInfo, which catches it.
        if (playObject.has("ClientName") && playObject.has("ClientUid")) {
            try {
                String clientName = playObject.getString("ClientName");
                int clientUid = playObject.getInt("ClientUid");
                if (EnvironmentUtils.isFtRom141Plus) {
                    int userId = PackageManagerCompat.getUserIdFromUid(clientUid);
                    XSpaceLog.logDebug(TAG, "getPlayTraceInfoNew clientName:" + clientName + " ,userId:" + userId);
                    if (userId == ProfileUserUtils.profileUserId) {
                        audioClientList.add(clientName);
                    }
                }
                if (!TextUtils.isEmpty(clientName) && clientUid >= 10000) {
                    sb.append(clientName);
                    sb.append(",");
                    sb.append(clientUid);
                    sb.append(";");
                    XSpaceLog.logDebug(TAG, "getPlayTraceInfoNew clientName:" + clientName + " ,clientUid:" + clientUid);
                } else {
                    XSpaceLog.logDebug(TAG, "getPlayTraceInfoNew continue, clientName:" + clientName + " ,clientUid:" + clientUid);
                }
            } catch (Exception exception) {
                XSpaceLog.logError(TAG, "getPlayTraceInfoNew abort:" + exception);
                throw new RuntimeException(exception);
            }
        }

        return sb;
    }

    /**
     * 获取录音信息 RecordInfo
     *
     * @param filterActivePlayback 为 true 时不读取焦点列表
     */
    public static String getRecordInfo(boolean filterActivePlayback) {
        // Mirrors getPlayTraceInfo for recording; clearing keeps recordClientList limited to this
        // call's results.
        recordClientList.clear();
        StringBuilder sb = new StringBuilder();

        AudioManager mAudioManager = (AudioManager) XSpaceApp.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        String recordInfo = mAudioManager.getParameters("GetRecordInfo");
        StringBuilder oldStringBuilder = null;
        StringBuilder newStringBuilder = null;

        //  解析AudioManager#GetRecordInfo
        oldStringBuilder = parseRecordInfo(recordInfo);

        if (!filterActivePlayback) {
            // AudioManager#getFocusList 获取焦点列表
            try {
                // The same audio focus list is read as in the playback path with the same fields,
                // so with false a focus holder is counted as both playing and recording.
                String focusList = mAudioManager.getParameters("audiofeature:getFocusList");
                JSONObject object = new JSONObject(focusList);
                if (object.has("FocusList")) {
                    JSONArray array = object.getJSONArray("FocusList");
                    newStringBuilder = new StringBuilder();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject playObject = array.getJSONObject(i);
                        String newPlayTraceInfo = parseRecordInfoItem(playObject).toString();
                        if (!TextUtils.isEmpty(newPlayTraceInfo)) {
                            newStringBuilder.append(newPlayTraceInfo);
                        }
                    }
                }
            } catch (Exception e) {
                XSpaceLog.logError(TAG, "getRecordInfo-new error:" + e);
            }
        }

        if (oldStringBuilder != null) {
            sb.append(oldStringBuilder.toString());
        }
        if (newStringBuilder != null) {
            sb.append(newStringBuilder.toString());
        }

        XSpaceLog.logDebug(TAG, "getRecordInfo, old:" + (oldStringBuilder != null ? oldStringBuilder.toString() : "old null.") + " ,new:" + (newStringBuilder != null ? newStringBuilder.toString() : "old null."));
        return sb.toString();
    }

    /**
     * Same regex extraction as parsePlayTrackInfo, except profile-user clients go into
     * recordClientList.
     */
    private static StringBuilder parseRecordInfo(String recordInfo) {
        StringBuilder sb = new StringBuilder();
        if (recordInfo.contains("ClientName") && recordInfo.contains("ClientUid")) {
            try {
                // 构建正则表达式
                String regex = "ClientName:(.*?);ClientUid:(\\d+);";
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(recordInfo);
                while (matcher.find()) {
                    //   ClientName  ClientUid
                    String clientName = matcher.group(1);
                    int clientUid = Integer.parseInt(matcher.group(2));

                    if (EnvironmentUtils.isFtRom141Plus) {
                        int userId = PackageManagerCompat.getUserIdFromUid(clientUid);
                        XSpaceLog.logDebug(TAG, "getRecordInfo clientName:" + clientName + " ,userId:" + userId);
                        if (userId == ProfileUserUtils.profileUserId) {
                            recordClientList.add(clientName);
                        }
                    }

                    if (!TextUtils.isEmpty(clientName) && clientUid >= 10000) {
                        sb.append(clientName);
                        sb.append(",");
                        sb.append(clientUid);
                        sb.append(";");
                        XSpaceLog.logDebug(TAG, "GetRecordInfo clientName:" + clientName + " ,clientUid:" + clientUid);
                    } else {
                        XSpaceLog.logDebug(TAG, "getRecordInfo continue, clientName:" + clientName + " ,clientUid:" + clientUid);
                    }
                }
            } catch (Exception exception) {
                XSpaceLog.logError(TAG, "getRecordInfo abort:" + exception);
                throw new RuntimeException(exception);
            }
        }
        return sb;
    }

    /**
     * JSON counterpart of parseRecordInfo; errors are rethrown and caught by getRecordInfo.
     */
    private static StringBuilder parseRecordInfoItem(JSONObject playObject) {
        StringBuilder sb = new StringBuilder();
        if (playObject.has("ClientName") && playObject.has("ClientUid")) {
            try {
                String clientName = playObject.getString("ClientName");
                int clientUid = playObject.getInt("ClientUid");
                if (EnvironmentUtils.isFtRom141Plus) {
                    int userId = PackageManagerCompat.getUserIdFromUid(clientUid);
                    XSpaceLog.logDebug(TAG, "getRecordInfoNew clientName:" + clientName + " ,userId:" + userId);
                    if (userId == ProfileUserUtils.profileUserId) {
                        recordClientList.add(clientName);
                    }
                }
                if (!TextUtils.isEmpty(clientName) && clientUid >= 10000) {
                    sb.append(clientName);
                    sb.append(",");
                    sb.append(clientUid);
                    sb.append(";");
                    XSpaceLog.logDebug(TAG, "getRecordInfoNew clientName:" + clientName + " ,clientUid:" + clientUid);
                } else {
                    XSpaceLog.logDebug(TAG, "getRecordInfoNew continue, clientName:" + clientName + " ,clientUid:" + clientUid);
                }
            } catch (Exception exception) {
                XSpaceLog.logError(TAG, "getRecordInfoNew abort:" + exception);
                throw new RuntimeException(exception);
            }
        }

        return sb;
    }

    /**
     * 获取运行中的隐藏应用类型：
     * 录音优先，其次播放，再次普通多开。
     */
    public static String getRunningHideAppType(Context context) {
        // 运行中的隐藏应用包名
        String runningContent = runningHideAppList;

        // Uses only the cached list and returns "" while it is null or empty.
        if (TextUtils.isEmpty(runningContent)) {
            XSpaceLog.logDebug(TAG, "getRunningHideAppType no-running app.");
            return "";
        }

        // 初始化运行中的隐藏应用包名以及uid
        String[] statusArr = runningContent.split(";");
        List<String> statusList = new ArrayList<>();
        for (String str : statusArr) {
            statusList.add(str);
        }

        // 正在录音 ---- 最高优先级
        String recordInfo = getRecordInfo(true);
        String[] recordArr = recordInfo.split(";");
        List<String> recordList = new ArrayList<>();
        for (String str : recordArr) {
            recordList.add(str);
        }
        List<String> isRecording = statusList.stream()
                .filter(item -> isInRecordFocus(recordList, item))
                .collect(Collectors.toList());
        // Any profile-user recording client yields microphone even when no hidden app matched.
        if ((isRecording != null && isRecording.size() > 0) || recordClientList.size() > 0) {
            return MICROPHONE_KILL;
        }

        // 正在播放 ---- 次优先级
        String playTraceInfo = getPlayTraceInfo(true);
        String[] traceInfoArr = playTraceInfo.split(";");
        List<String> traceList = new ArrayList<>();
        for (String str : traceInfoArr) {
            traceList.add(str);
        }
        List<String> isPlaying = statusList.stream()
                .filter(item -> isInPlayFocus(traceList, item))
                .collect(Collectors.toList());
        if ((isPlaying != null && isPlaying.size() > 0) || audioClientList.size() > 0) {
            return AUDIO_KILL;
        }

        // 普通多开
        if (EnvironmentUtils.isFtRom141Plus && ProfileAppUtils.getProRecentTasks().size() <= 0 && TextUtils.isEmpty(extraHideAppList)) {
            return "";
        }
        return NORMAL_KILL;
    }

    /**
     * 缓存当前的画中画窗口信息，并通知智能多窗。
     */
    public static void cacheWindowList(boolean extraClean) {
        // Passing null applies no kill list, so every hidden or profile-user window is kept, and
        // the result is persisted before notifying.
        String smartWindowList = getPipInfo(XSpaceApp.getAppContext(), null);
        XSpaceSPUtils.setPriPipList(XSpaceApp.getAppContext(), smartWindowList);
        // extraClean is forwarded as bySettings: true sends exit_privacy, false sends
        // enter_privacy.
        sendSmartWindowState(XSpaceApp.getAppContext(), smartWindowList, extraClean);
    }

    /**
     * 通知智能多窗隐私窗口状态
     *
     * @param smartWindowList 窗口列表（isVisible,taskId,userId,包名,类名;）
     * @param bySettings      true 为退出隐私，false 为进入隐私
     */
    public static void sendSmartWindowState(Context context, String smartWindowList, boolean bySettings) {
        if (TextUtils.isEmpty(smartWindowList)) {
            XSpaceLog.logDebug(TAG, "no cached-window-list");
            return;
        }

        // Entries follow getPipInfo's order; visibility, task id and user are read from every
        // entry, package and class only from visible ones.
        String[] smartArr = smartWindowList.split(";");
        boolean[] isVisible = new boolean[smartArr.length];
        int[] mIds = new int[smartArr.length];
        int[] mUsers = new int[smartArr.length];
        StringBuilder componentNamesContent = new StringBuilder();
        StringBuilder mUsersContent = new StringBuilder();
        for (int i = 0; i < smartArr.length; i++) {
            isVisible[i] = Boolean.valueOf(smartArr[i].split(",")[0]);
            // Task ids are gathered for every entry, visible or not, so exit_privacy lists all
            // cached tasks.
            mIds[i] = Integer.valueOf(smartArr[i].split(",")[1]);
            mUsers[i] = Integer.valueOf(smartArr[i].split(",")[2]);
            // Visible entries add components and users in the same order, so componentNames[i]
            // pairs with userIds[i].
            if (isVisible[i]) {
                String pkg = smartArr[i].split(",")[3];
                String className = smartArr[i].split(",")[4];
                componentNamesContent.append(pkg);
                componentNamesContent.append(",");
                componentNamesContent.append(className);
                componentNamesContent.append(";");
                mUsersContent.append(mUsers[i]);
                mUsersContent.append(",");
            }
        }

        ComponentName[] componentNames = null;
        String[] userIds = null;
        // Both arrays stay null when no entry is visible, and the enter branch then sends no map.
        if (!TextUtils.isEmpty(componentNamesContent.toString())) {
            String[] smartStatusList = componentNamesContent.toString().split(";");
            componentNames = new ComponentName[smartStatusList.length];
            for (int i = 0; i < smartStatusList.length; i++) {
                // createRelative treats a class starting with '.' as relative to the package; the
                // full names from getPipInfo are used as given.
                componentNames[i] = ComponentName.createRelative(smartStatusList[i].split(",")[0], smartStatusList[i].split(",")[1]);
            }
            userIds = mUsersContent.toString().split(",");
        }
        XSpaceLog.logDebug(TAG, "exit:" + bySettings + " ,cachedSmartWindowList:" + smartWindowList + "\ncomponentNamesContent:" + componentNamesContent.toString());
        // 通知智能多窗更新隐私状态
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("source_package_name", "com.vivo.xspace");
        // Exit sends all task ids; enter sends visible components mapped to their users.
        if (bySettings) {
            bundle.putString("privacy_type", "exit_privacy");
            bundle.putIntArray("in_privacy_task_list", mIds);
            for (int id : mIds) {
                XSpaceLog.logDebug(TAG, "taskid:" + id);
            }
        } else {
            bundle.putString("privacy_type", "enter_privacy");
            if (!TextUtils.isEmpty(componentNamesContent.toString())) {
                HashMap<ComponentName, Integer> map = new HashMap<>();
                // 构造ComponentName对应活动任务的userId或MirrorType
                for (int i = 0; i < componentNames.length; i++) {
                    ComponentName compontName = componentNames[i];
                    if (compontName == null) {
                        compontName = null;
                    }
                    // Any positive user id counts as a clone app, e.g. user 10 gives 1 and user 0
                    // gives 0; these are the values stored when isFtRom141Plus is off.
                    boolean isCloneApp = Integer.valueOf(userIds[i]) > 0 ? true : false;
                    if (EnvironmentUtils.isFtRom141Plus) {
                        map.put(compontName, Integer.valueOf(userIds[i]));
                    } else {
                        map.put(compontName, (isCloneApp ? 1 : 0));
                    }
                    XSpaceLog.logDebug(TAG, "cmp:" + compontName + " ,isCloneApp:" + isCloneApp);
                }
                // The map goes under a different key per flag, matching the two kinds of value
                // built above: raw user ids or 0/1.
                if (EnvironmentUtils.isFtRom141Plus) {
                    bundle.putSerializable("component_name_and_userid", map);
                } else {
                    bundle.putSerializable("component_name_and_mirror_type", map);
                }
            }
        }
        intent.putExtras(bundle);
        // The intent is explicit by component and package; startService failures such as
        // background-start limits are logged, not thrown.
        ComponentName mStateComponentName = new ComponentName("com.vivo.smartmultiwindow", "com.vivo.smartmultiwindow.services.ManagerStateService");
        intent.setComponent(mStateComponentName);
        intent.setAction("com.vivo.smartmultiwindow.manager_smartmultiwindow_state");
        intent.setPackage("com.vivo.smartmultiwindow");
        try {
            context.startService(intent);
        } catch (Exception exception) {
            XSpaceLog.logError(TAG, "bind SmartMultiWindow Service error:" + exception);
        }
    }

    /**
     * 清理进程
     *
     * @param pkgName 包名
     * @param uid     应用uid
     * @param userId  用户id
     */
    public static void killProcess(String pkgName, int uid, int userId) {
        XSpaceLog.logDebug(TAG, "kill-info:" + uid + " ,pkg:" + pkgName + ", init-status: " + XSpaceApp.superSdkInitialized);
        try {
            // The SDK is initialised on the first kill; a non-zero status leaves the flag false,
            // so the next call tries again.
            if (!XSpaceApp.superSdkInitialized) {
                int initStatus = SuperSdk.getInstance().init((Application) XSpaceApp.getAppContext().getApplicationContext());
                XSpaceLog.logDebug(TAG, "killPkg init-status:" + initStatus);
                XSpaceApp.superSdkInitialized = (initStatus == 0);
            }
            // The kill runs even if init failed; any exception is logged and reported through
            // FfpmReporter but not rethrown, so callers carry on with the next package.
            DefaultKillDispatcher.getInstance().killPackageForSelf(pkgName, "com.vivo.xspace", userId, false, true, true, false);
        } catch (Exception e) {
            XSpaceLog.logError(TAG, "killPkg fail: " + e.toString());
            FfpmReporter.recordEvent(2, 1, "10113_20", VLog.getStackTraceString(e));
        }
    }

    /**
     * 判断运行项是否在播放列表中
     */
    private static boolean isInPlayTrace(List<String> traceEntries, String runningEntry) {
        // Exact equality on "package,uid": the same package under another uid does not match.
        if (traceEntries.contains(runningEntry)) {
            return true;
        }
        return false;
    }

    /**
     * 判断运行项是否在录音列表中
     */
    private static boolean isInRecordTrace(List<String> traceEntries, String runningEntry) {
        if (traceEntries.contains(runningEntry)) {
            return true;
        }
        return false;
    }

    /**
     * Used by getRunningHideAppType with the same exact-match rule as the trace helpers.
     */
    private static boolean isInRecordFocus(List<String> traceEntries, String runningEntry) {
        if (traceEntries.contains(runningEntry)) {
            return true;
        }
        return false;
    }

    private static boolean isInPlayFocus(List<String> traceEntries, String runningEntry) {
        if (traceEntries.contains(runningEntry)) {
            return true;
        }
        return false;
    }

    public static void removeRawPipTasks(Context mContext) {
        // The task manager binder is fetched once and kept in the static field.
        if (taskManager == null) {
            taskManager = ActivityTaskManager.getService();
        }
        try {
            // 窗口模式 2 为画中画，活动类型 0 为未定义
            Object mInfo = ReflectUtils.on(taskManager).call("getRootTaskInfo", 2, 0).get();
            if (mInfo != null) {
                Object topActivity = ReflectUtils.on(mInfo).field("topActivity").get();
                int userId = (int) ReflectUtils.on(mInfo).field("userId").get();
                String packageName = (String) ReflectUtils.on(topActivity).call("getPackageName").get();
                if(PackageManagerCompat.isVHidden(mContext, packageName, userId > 0)) {
                    // The int[] is wrapped in Object[] so the reflective call receives it as one
                    // argument instead of spreading it.
                    ReflectUtils.on(taskManager).call("removeRootTasksInWindowingModes", new Object[]{new int[]{2}});
                }

                // 分身用户的画中画
                if (EnvironmentUtils.isFtRom141Plus && userId == ProfileUserUtils.profileUserId) {
                    // Both checks can match for the same task; each removes every pinned root
                    // task.
                    ReflectUtils.on(taskManager).call("removeRootTasksInWindowingModes", new Object[]{new int[]{2}});
                }
            }
        } catch (Exception e) {
            // Reflection failures are logged and swallowed so clearRunningHideApps continues.
            XSpaceLog.logError(TAG, "removeRawPipInfo abort:" + e.getMessage());
        }
    }

    /**
     * xspace 功能开启时，保存运行中的隐藏应用列表（包名,uid），多个以分号分隔。
     */
    public static void saveRunningList(String content) {
        boolean isEnabled = false;
        // Any positive function status counts as enabled; otherwise the setting keeps its previous
        // value.
        if (XSpaceUtils.getFuncStatus(XSpaceApp.getAppContext()) > 0) {
            isEnabled = true;
        }
        XSpaceLog.logDebug(TAG, "xspace-enabled:" + isEnabled + ", starting-list:" + content);
        if (isEnabled) {
            // Writing Settings.Secure needs a system-level permission; a SecurityException here is
            // not caught and reaches clearRunningHideApps.
            Settings.Secure.putString(XSpaceApp.getAppContext().getContentResolver(), PROCESS_KEEP_LIST, content);
        }
    }
}
