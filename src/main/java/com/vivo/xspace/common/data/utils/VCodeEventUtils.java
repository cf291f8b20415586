/*
 * Builds string maps for analytics events and sends each one through reportEvent. reportEvent adds
 * a random uuid and passes the map, the app id and the current time to
 * EventTransferProxy.singleEvent. Most public methods are synchronous wrappers that put one to
 * five arguments under fixed keys. reportInfinityAppList, reportFileNumbers and
 * reportViewSwitchStatus first gather data on pool threads. uploadFileSizeEvent starts a thread
 * that works out a used-space flag and calls reportFileStatistics. That method sends file counts
 * when the stored run date differs from today, and a batch of switch states after a seven-day gap,
 * both tracked through timestamps in XSpaceSPUtils.
 */
package com.vivo.xspace.common.data.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import androidx.annotation.WorkerThread;
import androidx.core.content.ContextCompat;

import app.filecleaner.FileScanHelper;
import app.filecleaner.FileTypeUtils;

import app.compat.util.BiometricsUtils;
import app.compat.util.CloneAppHelper;
import app.compat.util.EnvironmentUtils;
import app.compat.util.PackageManagerCompat;
import app.compat.util.SecureSettings;
import app.compat.util.ThreadPools;
import app.compat.util.XSpaceLog;
import app.compat.util.XSpaceUtils;

import model.AppItem;
import model.AppListLoader;

import com.vivo.vcode.transbaseproxy.EventTransferProxy;
import com.vivo.xspace.XSpaceApp;
import com.vivo.xspace.filecheck.data.FileEntity;
import com.vivo.xspace.filecheck.space.SpaceCategory;
import com.vivo.xspace.filecheck.space.SpaceItemType;
import com.vivo.xspace.filecheck.space.StorageManager2;
import com.vivo.xspace.filecheck.space.StorageInfo;
import com.vivo.xspace.utils.CommonUtils;
import com.vivo.xspace.utils.SizeResult;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vivo.util.VLog;

/**
 * @Describe Xspace中VCode埋点事件工具类
 */
public class VCodeEventUtils {

    /**
     * Log tag shared by every XSpaceLog and VLog call in this class.
     */
    private static final String TAG = "XSpaceVCodeUtils";
    private static final String KEY_EXP = "exp";
    /**
     * Key under which reportEvent writes a fresh random UUID into each outgoing map, replacing any
     * value a caller put under the same key.
     */
    private static final String KEY_UUID = "uuid";
    /**
     * App id passed as the first argument of every EventTransferProxy.singleEvent call; the event
     * id strings repeat it before the bar.
     */
    private static final String APPID = "A684";
    /**
     * Match these constants by their string values, which are what get sent; several methods below
     * pass inline literals of the same form instead of a constant.
     */
    private static final String EVENT_ID_A100276 = "A684|10001";
    private static final String EVENT_ID_A100277 = "A684|10002";
    private static final String EVENT_ID_A100278 = "A684|10003";
    private static final String EVENT_ID_A100279 = "A684|10004";
    private static final String EVENT_ID_A100281 = "A684|10006";
    private static final String EVENT_ID_A100282 = "A684|10007";
    private static final String EVENT_ID_A100283 = "A684|10008";
    private static final String EVENT_ID_A100284 = "A684|10009";
    private static final String EVENT_ID_A100285 = "A684|10010";
    private static final String EVENT_ID_A100286 = "A684|10011";
    private static final String EVENT_ID_A100287 = "A684|10012";
    private static final String EVENT_ID_A100288 = "A684|10013";
    private static final String EVENT_ID_A100289 = "A684|10014";
    private static final String EVENT_ID_A100290 = "A684|10015";
    private static final String EVENT_ID_A100291 = "A684|10016";
    private static final String EVENT_ID_A100292 = "A684|10017";
    private static final String EVENT_ID_A100293 = "A684|10019";
    private static final String EVENT_ID_A100294 = "A684|10020";
    private static final String EVENT_ID_A100295 = "A684|10021";
    private static final String EVENT_ID_A100296 = "A684|10022";
    private static final String EVENT_ID_A100297 = "A684|10024";
    private static final String EVENT_ID_A100298 = "A684|10025";
    private static final String EVENT_ID_A100299 = "A684|10026";
    private static final String EVENT_ID_A100300 = "A684|10027";
    private static final String EVENT_ID_A100301 = "A684|10028";
    private static final String EVENT_ID_A100302 = "A684|10043";
    private static final String EVENT_ID_A100303 = "A684|10044";
    private static final String EVENT_ID_A100304 = "A684|10045";
    private static final String EVENT_ID_A100305 = "A684|10046";
    private static final String EVENT_ID_A100308 = "A684|10055";
    private static final String EVENT_ID_A100309 = "A684|10056";
    /**
     * The string values are the parameter names sent with each event, so renaming a constant is
     * harmless, but editing its value changes what is reported.
     */
    private static final String KEY_ENA_HAVE_NUMBER = "ena_have_number";
    private static final String KEY_EXP_PATH = "exp_Path";
    private static final String KEY_MOVE_OF = "move_of";
    private static final String KEY_MOVE_PATH = "move_Path";
    private static final String KEY_PKG = "pkg";
    private static final String KEY_PACKAGE_NAME = "pkg_name";
    private static final String KEY_FILE_NAME = "file_name";
    private static final String KEY_FILE_PATH = "file_path";
    private static final String KEY_INFINITY = "infinity";
    private static final String KEY_IS_FROM = "is_from";
    private static final String KEY_IS_CLICK = "is_click";
    private static final String KEY_QY_IF_WIN = "qy_if_win";
    private static final String KEY_TYPE = "type";
    private static final String KEY_SUFFIX = "suffix";
    private static final String KEY_APP_SIGNATURE = "app_sign";
    private static final String KEY_CLICK = "click";
    private static final String KEY_CLICK_IS = "click_is";
    private static final String KEY_APP_LIST = "app_list";
    private static final String KEY_INFINITY_APP_LIST = "infinity_app_list";
    private static final String KEY_VERIFICATION = "verify";
    private static final String KEY_FROM = "from";
    private static final String KEY_LOCK_SCREEN = "Lock_scr";
    private static final String KEY_ICON = "icon";
    private static final String KEY_SW_ST = "sw_st";
    private static final String KEY_HT_SW = "ht_sw";
    private static final String KEY_YR_SW = "yr_sw";
    private static final String KEY_CLICK_ST = "click_st";
    private static final String KEY_BUILT_ST = "built_st";
    private static final String KEY_SECRECY_ST = "secrecy_st";
    private static final String KEY_CHECK_ST = "check_st";
    private static final String KEY_LIST_NUM = "list_num";
    private static final String KEY_CELL_NUM = "cell_num";
    private static final String KEY_PATH = "path";
    private static final String KEY_RESULT = "result";
    private static final String KEY_SUCC_DOC_TYPE = "succ_doc_type";
    private static final String KEY_LOSE_DOC_TYPE = "lose_doc_type";

    /**
     * Filled only by reportFileNumbers; on the isFtRom141Plus branch each count value holds two
     * comma-separated parts instead of one number.
     */
    private static final String KEY_PICTURE_NUMBER = "picture_number";
    private static final String KEY_VIDEO_NUMBER = "video_number";
    private static final String KEY_DOCUMENT_NUMBER = "document_number";
    private static final String KEY_FILE_NUMBER = "file_number";
    private static final String KEY_PACKAGE_NUMBER = "package_number";
    private static final String KEY_APK_NUMBER = "apk_number";
    private static final String KEY_AUDIO_NUMBER = "audio_number";
    private static final String KEY_SUFFIX_NUMBER = "suffix_number";
    private static final String KEY_PHOTO_ALBUM_NUMBER = "photo_album_number";
    /**
     * Size breakdown keys, set only on the isFtRom141Plus branch of reportFileNumbers.
     */
    private static final String KEY_DATABASE = "database";
    private static final String KEY_SHIFT_DATABASE = "shift_database";
    private static final String KEY_SAVE_DATABASE = "save_database";
    private static final String KEY_PKG_BASE = "pkg_base";

    /**
     * A684|10001
     */
    public static void reportHaveNumber(String haveNumber) {
        // haveNumber is sent as given; reportFileStatistics passes "1" or "0" from its fileStatus
        // flag.
        Map<String, String> values = new HashMap<>();
        values.put(KEY_ENA_HAVE_NUMBER, haveNumber);
        reportEvent(EVENT_ID_A100276, values);
        XSpaceLog.logDebug(TAG, "singleEvent >> eventId = " + EVENT_ID_A100276 + " ,enaHaveNumber = " +
                haveNumber);
    }

    /**
     * A684|10002
     */
    public static void reportExpPath(String expPath) {
        // The broadcast goes out before any event logic, so it is sent even when expPath is empty.
        // setPackage limits delivery to receivers in that package, and a failure to send is only
        // logged.
        try {
            Intent intent = new Intent("com.vivo.xspace.action.FIRST_APPLICATION_ACTION");
            intent.setPackage("com.vivo.xspace");
            XSpaceApp.getAppContext().sendBroadcast(intent);
        }catch (Exception e){
            XSpaceLog.logError(TAG, "update-widget error:"+e.toString());
        }
        // The event is skipped for a null or empty path and for the exact string "99"; the debug
        // log below still runs in every case.
        if (!TextUtils.isEmpty(expPath) && !TextUtils.equals(expPath, "99")) {
            Map<String, String> values = new HashMap<>();
            // exp is always "1" for this event; only exp_Path varies.
            values.put(KEY_EXP, "1");
            values.put(KEY_EXP_PATH, expPath);
            reportEvent(EVENT_ID_A100277, values);
        }
        XSpaceLog.logDebug(TAG, "singleEvent >> eventId = " + EVENT_ID_A100277 + " ,expPath = " + expPath);
    }


    /**
     * A684|10003
     */
    public static void reportMoveEvent(String moveOf, String movePath, String pkg, String infinity) {
        // All four arguments are stored unchecked; HashMap accepts null values, so a null argument
        // reaches reportEvent as a null entry.
        Map<String, String> values = new HashMap<>();
        values.put(KEY_MOVE_OF, moveOf);
        values.put(KEY_MOVE_PATH, movePath);
        values.put(KEY_PKG, pkg);
        values.put(KEY_INFINITY, infinity);
        reportEvent(EVENT_ID_A100278, values);
        XSpaceLog.logDebug(TAG, "singleEvent >> eventId = " + EVENT_ID_A100278 + " ," + KEY_MOVE_OF + " = " + moveOf
                + " ," + KEY_MOVE_PATH + " = " + movePath + " ," + KEY_PKG + " = " + pkg + " ," + KEY_INFINITY
                + " = " + infinity);
    }

    /**
     * A684|10004
     */
    public static void reportAppWay(String packageName, String infinityPkgState, String pkgWay) {
        // way is a literal key with no constant; keep the string exactly as sent.
        Map<String, String> values = new HashMap<>();
        values.put(KEY_PKG, packageName);
        values.put(KEY_INFINITY, infinityPkgState);
        values.put("way", pkgWay);
        reportEvent(EVENT_ID_A100279, values);
        XSpaceLog.logDebug(TAG, "singleEvent >> eventId = " + EVENT_ID_A100279 + " ," + KEY_PKG + " = " + packageName 
                +" ,"+ KEY_INFINITY + " = " + infinityPkgState + " ,way" + " = " + pkgWay);
    }

    /**
     * A684|10014
     */
    public static void reportTypeSelect(String type) {
        // The type key is shared by 10014, 10040, 10046, 10053, 10054, 10055 and 10056, so only
        // the event id tells these payloads apart.
        Map<String, String> values = new HashMap<>();
        values.put(KEY_TYPE, type);
        reportEvent(EVENT_ID_A100289, values);
        XSpaceLog.logDebug(TAG, "singleEvent >> eventId = " + EVENT_ID_A100289 + " ," + KEY_TYPE + " = " + type);
    }

    /**
     * A684|10006
     */
    public static void reportQyIfWin(String qyIfWin) {
        // The value is forwarded unchanged as the only payload besides the uuid that reportEvent
        // adds.
        Map<String, String> values = new HashMap<>();
        values.put(KEY_QY_IF_WIN, qyIfWin);
        reportEvent(EVENT_ID_A100281, values);
        XSpaceLog.logDebug(TAG, "singleEvent >> eventId = " + EVENT_ID_A100281 + " ," + KEY_QY_IF_WIN + " = " + qyIfWin);
    }

    /**
     * A684|10007
     */
    public static void reportClick(String click) {
        // The click key is shared by 10007, 10009, 10010, 10043 and 10055. reportClick,
        // reportSecondaryClick, reportClickEvent and reportClickTertiary differ only in event id,
        // so choose by the id the event must carry.
        Map<String, String> values = new HashMap<>();
        values.put(KEY_CLICK, click);
        reportEvent(EVENT_ID_A100282, values);
        XSpaceLog.logDebug(TAG, "singleEvent >> eventId = " + EVENT_ID_A100282 + " ," + KEY_CLICK + " = " + click);
    }

    /**
     * A684|10008
     */
    public static void reportOnOffState(DeviceStatus deviceStatus) {
        // The sent value is whatever deviceStatus.toString() returns; a null deviceStatus throws
        // NullPointerException here, before anything is sent.
        Map<String, String> values = new HashMap<>();
        values.put("on_off_state", deviceStatus.toString());
        reportEvent(EVENT_ID_A100283, values);
        XSpaceLog.logDebug(TAG, "singleEvent >> eventId = " + EVENT_ID_A100283 + " ," + "on_off_state" + " = " + deviceStatus.toString());
    }

    /**
     * A684|10009
     */
    public static void reportSecondaryClick(String click) {
        Map<String, String> values = new HashMap<>();
        values.put(KEY_CLICK, click);
        reportEvent(EVENT_ID_A100284, values);
        XSpaceLog.logDebug(TAG, "singleEvent >> eventId = " + EVENT_ID_A100284 + " ," + KEY_CLICK + " = " + click);
    }

    /**
     * A684|10010
     */
    public static void reportClickEvent(String click) {
        Map<String, String> values = new HashMap<>();
        values.put(KEY_CLICK, click);
        reportEvent(EVENT_ID_A100285, values);
        XSpaceLog.logDebug(TAG, "singleEvent >> eventId = " + EVENT_ID_A100285 + " ," + KEY_CLICK + " = " + click);
    }

    /**
     * A684|10011
     */
    public static void reportIconClick(String icon) {
        Map<String, String> values = new HashMap<>();
        values.put(KEY_ICON, icon);
        reportEvent(EVENT_ID_A100286, values);
        XSpaceLog.logDebug(TAG, "singleEvent >> eventId = " + EVENT_ID_A100286 + " ," + KEY_ICON + " = " + icon);
    }

    /**
     * A684|10012
     */
    public static void reportVerify(String verify) {
        // verify is sent unchanged as the only payload besides the uuid.
        Map<String, String> values = new HashMap<>();
        values.put(KEY_VERIFICATION, verify);
        reportEvent(EVENT_ID_A100287, values);
        XSpaceLog.logDebug(TAG, "singleEvent >> eventId = " + EVENT_ID_A100287 + " ," + KEY_VERIFICATION + " = "
                + verify);
    }

    /**
     * A684|10013
     */
    public static void reportLockScreen(boolean lockScreen) {
        Map<String, String> values = new HashMap<>();
        // The map gets "1" or "0", while the debug log prints true or false, so log text and sent
        // value differ in form.
        values.put(KEY_LOCK_SCREEN, lockScreen ? "1" : "0");
        reportEvent(EVENT_ID_A100288, values);
        XSpaceLog.logDebug(TAG, "singleEvent >> eventId = " + EVENT_ID_A100288 + " ," + KEY_LOCK_SCREEN
                + " = " + lockScreen);
    }

    /**
     * A684|10015
     */
    public static void reportSeventhSwitch(String spatialIso) {
        // sw_st is the key for this and the other switch events 10017, 10019, 10020, 10024 to
        // 10029 and 10033; the event id alone identifies which switch is meant.
        Map<String, String> values = new HashMap<>();
        values.put(KEY_SW_ST, spatialIso);
        reportEvent(EVENT_ID_A100290, values);
        XSpaceLog.logDebug(TAG, "singleEvent >> eventId = " + EVENT_ID_A100290 + " ," + KEY_SW_ST + " = " + spatialIso);
    }

    /**
     * A684|10016
     */
    public static void reportClickFrom(String shortcutKey, String outDesktopFrom) {
        // Both keys are literals; "click_st" is the same string as KEY_CLICK_ST, used by 10051 and
        // 10052.
        Map<String, String> values = new HashMap<>();
        values.put("click_from", shortcutKey);
        values.put("click_st", outDesktopFrom);
        reportEvent(EVENT_ID_A100291, values);
        XSpaceLog.logDebug(TAG, "singleEvent >> eventId = " + EVENT_ID_A100291 + " ,click_from = "
                + shortcutKey + " ,click_st = " + outDesktopFrom);
    }

    /**
     * A684|10017
     */
    public static void reportThirdSwitch(String faceIdIsOn) {
        Map<String, String> values = new HashMap<>();
        values.put(KEY_SW_ST, faceIdIsOn);
        reportEvent(EVENT_ID_A100292, values);
        XSpaceLog.logDebug(TAG, "singleEvent >> eventId = " + EVENT_ID_A100292 + " ," + KEY_SW_ST + " = " + faceIdIsOn);
    }

    /**
     * A684|10019
     */
    public static void reportFourthSwitch(String allowedResetVerification) {
        Map<String, String> values = new HashMap<>();
        values.put(KEY_SW_ST, allowedResetVerification);
        reportEvent(EVENT_ID_A100293, values);
        XSpaceLog.logDebug(TAG, "singleEvent >> eventId = " + EVENT_ID_A100293 + " ," + KEY_SW_ST + " = " + allowedResetVerification);
    }

    /**
     * A684|10020
     */
    public static void reportEighthSwitch(String value) {
        // reportFileStatistics passes the launcher icon verify time as a decimal string, so this
        // sw_st can carry values other than "1" and "0".
        Map<String, String> values = new HashMap<>();
        values.put(KEY_SW_ST, value);
        reportEvent(EVENT_ID_A100294, values);
        XSpaceLog.logDebug(TAG, "singleEvent >> eventId = " + EVENT_ID_A100294 + " ," + KEY_SW_ST + " = " + value);
    }

    /**
     * A684|10021
     */
    public static void reportAppSignature(Context mContext, String packageName) {
        try {
            // Signature lookup, hashing and sending all sit inside one try, so any failure along
            // the way ends in the catch with no event sent.
            PackageManager pm = mContext.getPackageManager();
            PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            // Only the first signature is hashed. A null array leaves sign empty, and an empty
            // array makes signatures[0] throw, which the catch handles.
            Signature signature = signatures == null ? null : signatures[0];
            String sign = "";
            if (null != signature) {
                byte[] signatureByte = signature.toByteArray();
                // The hash helper's string is reported as app_sign; a package with no signature
                // array still reports, with an empty sign.
                sign = CommonUtils.getSHA256(signatureByte);
            }
            Map<String, String> values = new HashMap<>();
            // is_from is fixed to "2" for this event.
            values.put(KEY_IS_FROM, "2");
            values.put(KEY_PKG, packageName);
            values.put(KEY_APP_SIGNATURE, sign);
            reportEvent(EVENT_ID_A100295, values);
            XSpaceLog.logDebug(TAG, "singleEvent >> eventId = " + EVENT_ID_A100295 + " ," + KEY_IS_FROM + " = 2" + " ,"
                    + KEY_PKG + " = " + packageName + " ," + KEY_APP_SIGNATURE + " = " + sign);
        } catch (Exception e) {
            // getPackageInfo throws NameNotFoundException for a package that is not installed;
            // that and every other exception end here and only get logged.
            XSpaceLog.logErrorWithCause(TAG, "singleEvent >> eventId = " + EVENT_ID_A100295 + e.getMessage(), e);
        }
    }

    /**
     * A684|10022
     */
    public static void reportInfinityAppList(final Context context) {
        // Returns at once; loading and reporting run in a Runnable on a pool thread, which holds
        // the given context until the task runs.
        ThreadPools.newThreadPool("whenEnteringAppInfo", 10L).submit(new Runnable() {
            @Override
            public void run() {
                try {
                    List<AppItem> appItemList = AppListLoader.loadApps(context);
                    JSONObject jsonObject;
                    JSONArray appListArray = new JSONArray();
                    JSONArray infinityAppListArray = new JSONArray();
                    // Only hidden items are reported: dual ones go to infinity_app_list, the rest
                    // to app_list. Example: hidden non-dual a and hidden dual b give app_list
                    // [{"pgk":"a"}] and infinity_app_list [{"pgk":"b"}]; a visible app appears in
                    // neither.
                    for (AppItem appItem : appItemList) {
                        if (appItem.hidden) {
                            if (appItem.dual) {
                                jsonObject = new JSONObject();
                                // Entries use the key pgk exactly as written; changing it changes
                                // the JSON that is sent.
                                jsonObject.put("pgk", appItem.packageName);
                                infinityAppListArray.put(jsonObject);
                            } else {
                                jsonObject = new JSONObject();
                                jsonObject.put("pgk", appItem.packageName);
                                appListArray.put(jsonObject);
                            }
                        }
                    }

                    Map<String, String> values = new HashMap<>();
                    // Both arrays are sent as JSON text, "[]" when empty, because map values must
                    // be strings.
                    values.put(KEY_APP_LIST, appListArray.toString());
                    values.put(KEY_INFINITY_APP_LIST, infinityAppListArray.toString());
                    reportEvent(EVENT_ID_A100296, values);
                    XSpaceLog.logDebug(TAG, "singleEvent >> eventId = " + EVENT_ID_A100296 + " ," + KEY_APP_LIST
                            + " = " + appListArray);
                } catch (Exception e) {
                    // Any exception, including a JSONException from put or a failure in loadApps,
                    // drops the whole event; it is only logged.
                    XSpaceLog.logErrorWithCause(TAG, "singleEvent >> eventId = " + EVENT_ID_A100295 + e.getMessage(), e);
                }
            }
        });
    }


    /**
     * A684|10024
     */
    public static void reportFirstSwitch(String firstSwitch) {
        Map<String, String> values = new HashMap<>();
        values.put(KEY_SW_ST, firstSwitch);
        reportEvent(EVENT_ID_A100297, values);
        XSpaceLog.logDebug(TAG, "singleEvent >> eventId = " + EVENT_ID_A100297 + " ," + KEY_SW_ST + " = " + firstSwitch);
    }

    /**
     * A684|10025
     */
    public static void reportSecondSwitch(String secondSwitch) {
        Map<String, String> values = new HashMap<>();
        values.put(KEY_SW_ST, secondSwitch);
        reportEvent(EVENT_ID_A100298, values);
        XSpaceLog.logDebug(TAG, "singleEvent >> eventId = " + EVENT_ID_A100298 + " ," + KEY_SW_ST + " = " + secondSwitch);
    }

    /**
     * A684|10026
     */
    public static void reportSixthSwitch(String sixthSwitch) {
        Map<String, String> values = new HashMap<>();
        values.put(KEY_SW_ST, sixthSwitch);
        reportEvent(EVENT_ID_A100299, values);
        XSpaceLog.logDebug(TAG, "singleEvent >> eventId = " + EVENT_ID_A100299 + " ," + KEY_SW_ST + " = " + sixthSwitch);
    }

    /**
     * A684|10027
     */
    public static void reportSwitchStates(String isOn, String yrSw, String htSw) {
        Map<String, String> values = new HashMap<>();
        // Arguments map by position: isOn to sw_st, yrSw to yr_sw, htSw to ht_sw.
        // reportFileStatistics passes the settings raw entrance flag, the file move entrance flag
        // and the app back entrance flag in that order.
        values.put(KEY_HT_SW, htSw);
        values.put(KEY_SW_ST, isOn);
        values.put(KEY_YR_SW, yrSw);
        reportEvent(EVENT_ID_A100300, values);
        XSpaceLog.logDebug(TAG, "singleEvent >> eventId = " + EVENT_ID_A100300 + " ," + KEY_SW_ST + " = " + htSw);
    }

    /**
     * A684|10028
     */
    public static void reportFifthSwitch(String sw_st) {
        Map<String, String> values = new HashMap<>();
        values.put(KEY_SW_ST, sw_st);
        reportEvent(EVENT_ID_A100301, values);
        XSpaceLog.logDebug(TAG, "singleEvent >> eventId = " + EVENT_ID_A100301 + " ," + KEY_SW_ST + " = " + sw_st);
    }

    /**
     * A684|10029
     */
    public static void reportSwitchStatus() {
        // Nothing is sent unless privacy-name support is reported; otherwise sw_st is 1 or 0 from
        // the stored status.
        if (EnvironmentUtils.isPrivacyNameSupported()) {
            Map<String, String> values = new HashMap<>();
            int nameStatus = XSpaceSPUtils.isPrivacyNameStatus() ? 1 : 0;
            values.put(KEY_SW_ST, String.valueOf(nameStatus));
            reportEvent("A684|10029", values);
            XSpaceLog.logDebug(TAG, "singleEvent >> eventId = " + "A684|10029" + " ," + KEY_SW_ST + " = " + (nameStatus != 0));
        }
    }

    /**
     * A684|10030
     */
    public static void reportClickIs(String clickIs) {
        Map<String, String> values = new HashMap<>();
        values.put(KEY_CLICK_IS, clickIs);
        reportEvent("A684|10030", values);
        XSpaceLog.logDebug(TAG, "singleEvent >> eventId = " + "A684|10030" + " ," + KEY_CLICK_IS + " = " + clickIs);
    }

    /**
     * A684|10031
     */
    public static void reportFileDelete(FileEntity.ItemEntity itemEntity) {
        Map<String, String> values = new HashMap<>();
        // owner serves both as the reported pkg and as the package whose uid is looked up for the
        // app name.
        values.put(KEY_PKG, itemEntity.owner);
        // This lookup is outside the try below, so its exceptions reach the caller. Its result is
        // kept when the dual lookup is skipped or fails.
        String name = CloneAppHelper.getAppName(PackageManagerCompat.getPkgUid(XSpaceApp.getAppContext(), itemEntity.owner, false));
        try {
            // Paths under either of these two roots take the name from the dual-app uid; other
            // paths, and null or empty ones, keep the primary name.
            if (!TextUtils.isEmpty(itemEntity.path) && (itemEntity.path.startsWith("/storage/emulated/999/") || itemEntity.path.startsWith("/storage/caf-999/"))) {
                name = CloneAppHelper.getAppName(PackageManagerCompat.getDualPkgUid(XSpaceApp.getAppContext(), itemEntity.owner));
            }
        }catch (Exception e){
            // A failing dual lookup keeps the primary name instead of aborting the report.
            XSpaceLog.logError(TAG, "collectXSpaceIsoFileDelete get-dual-name error:"+e.toString());
        }
        values.put(KEY_PACKAGE_NAME, name);
        values.put(KEY_FILE_NAME, itemEntity.name);
        values.put(KEY_FILE_PATH, itemEntity.path);
        reportEvent("A684|10031", values);
        // The debug line prints only the resolved name, not the full payload.
        XSpaceLog.logDebug(TAG, "singleEvent >> eventId = " + "A684|10031" +" ,name:"+name);
    }

    /**
     * A684|10032
     */
    public static void reportFileNumbers() {
        // Returns before scheduling anything when the file entrance is not shown, so no 10032
        // event is produced then.
        if(!EnvironmentUtils.isNeedShowIsoFileEntrance(XSpaceApp.getAppContext())){
            return;
        }
        // The scan runs on a pool thread; reportFileNumbers returns before any count is known.
        ThreadPools.newThreadPool("collectXSpaceIsoFileNum", 10L).submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // Cleared before every FileScanHelper query that follows in this run.
                    FileScanHelper.clearCaches();
                    Map<String, String> values = new HashMap<>();

                    // The isFtRom141Plus branch adds the four size breakdown keys from
                    // StorageManager2; the counts further down are gathered on both branches.
                    if (EnvironmentUtils.isFtRom141Plus) {
                        SparseArray<SpaceCategory> spaceCategories = new SparseArray<>();
                        // Keys and names are passed as given. SparseArray iterates in ascending
                        // key order, so the loop further down visits keys 1 to 7 in that order,
                        // not in this insertion order.
                        spaceCategories.put(1, new SpaceCategory("1"));
                        spaceCategories.put(2, new SpaceCategory("2"));
                        spaceCategories.put(3, new SpaceCategory("3"));
                        spaceCategories.put(7, new SpaceCategory("6"));
                        spaceCategories.put(4, new SpaceCategory("7"));
                        spaceCategories.put(6, new SpaceCategory("8"));
                        spaceCategories.put(5, new SpaceCategory("9"));

                        // Registered before computeSizes. The loop below reads sizes back from
                        // these same SpaceCategory objects, so it sees whatever StorageManager2
                        // has set on them.
                        StorageManager2.getInstance(XSpaceApp.getAppContext()).setProgressCallbacks(spaceCategories);
                        LinkedHashMap<SpaceItemType, Long> spacePriorityProportion = new LinkedHashMap<>();
                        spacePriorityProportion.put(SpaceItemType.TYPE_SUPER_SECRET, 0L);
                        // Entry 6 of the result, defaulting to 0 when absent, becomes
                        // thirdPartySize. It is added into the overall total and also reported on
                        // its own under the 5_ prefix.
                        long thirdPartySize = StorageManager2.getInstance(XSpaceApp.getAppContext()).computeSizes(spacePriorityProportion).get(6, Long.valueOf(0L));

                        // Megabyte divisor: 1000 × 1000 = 1,000,000 when thousand units apply,
                        // otherwise 1024 × 1024 = 1,048,576.
                        long unitValue = XSpaceUtils.supportsThousandUnit(XSpaceApp.getAppContext()) ? 1000 : 1024;
                        long mbSize = unitValue * unitValue;
                        long dbSpaceSize = 0;
                        long spaceShiftSize = 0;
                        long spaceStorageSize = 0;

                        StringBuilder dbSpaceStringBuilder = new StringBuilder();
                        StringBuilder spaceShiftStringBuilder = new StringBuilder();
                        StringBuilder spaceStorageStringBuilder = new StringBuilder();
                        StringBuilder thirdPartySb = new StringBuilder();

                        List<StorageInfo> appSizeDetailList = StorageManager2.getInstance(XSpaceApp.getAppContext()).getAppSizeDetails();
                        long appTotal = 0L;
                        // A null or empty detail list leaves appTotal at 0 and pkg_base empty.
                        if (appSizeDetailList != null && !appSizeDetailList.isEmpty()) {
                            for (int i = 0; i < appSizeDetailList.size(); i++) {
                                StorageInfo info = appSizeDetailList.get(i);
                                appTotal += info.size;
                                // Size in MB rounded half-up to two places, e.g. 1,572,864 bytes
                                // with the 1024 unit gives 1.5, printed as "1.50". The division
                                // runs in float, so very large sizes lose float precision before
                                // rounding.
                                BigDecimal sizeBigDecimal = new BigDecimal(((info.size * 1.0f) / mbSize)).setScale(2, BigDecimal.ROUND_HALF_UP);
                                String sizeText = sizeBigDecimal.toPlainString();
                                // Each entry reads title_flag_size, with flag 0 when checked and 1
                                // otherwise. Entries are joined by commas with none after the
                                // last, e.g. "A_0_1.50,B_1_0.25".
                                thirdPartySb.append(info.title + "_" + (info.checked ? 0 : 1) + "_" + sizeText);
                                if (i < appSizeDetailList.size() - 1) {
                                    thirdPartySb.append(",");
                                }
                            }
                        }

                        // dbSpaceSize starts from third-party plus per-app totals, and the loop
                        // adds each category's total on top.
                        dbSpaceSize += thirdPartySize + appTotal;
                        for (int i = 0; i < spaceCategories.size(); i++) {
                            SpaceCategory category = spaceCategories.valueAt(i);
                            dbSpaceSize += category.getTotalSize();
                            // usedSize feeds shift_database and cacheSize feeds save_database,
                            // each with its own running sum for the 0_ total.
                            spaceShiftSize += category.usedSize;
                            spaceStorageSize += category.cacheSize;
                            dbSpaceStringBuilder.append(category.getCategoryName() + "_" + new BigDecimal(((category.getTotalSize() * 1.0f) / mbSize)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
                            spaceShiftStringBuilder.append(category.getCategoryName() + "_" + new BigDecimal(((category.usedSize * 1.0f) / mbSize)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
                            spaceStorageStringBuilder.append(category.getCategoryName() + "_" + new BigDecimal(((category.cacheSize * 1.0f) / mbSize)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
                            // Commas go only between categories, so each builder ends on a
                            // category value before the totals are appended.
                            if (i < spaceCategories.size() - 1) {
                                dbSpaceStringBuilder.append(",");
                                spaceShiftStringBuilder.append(",");
                                spaceStorageStringBuilder.append(",");
                            }

                        }
                        // After the per-category list, the database value appends the overall
                        // total under 0_, then appTotal under 4_, then thirdPartySize under 5_,
                        // each in MB with two decimals.
                        values.put(KEY_DATABASE, dbSpaceStringBuilder.append(",0_" + new BigDecimal(((dbSpaceSize * 1.0f) / mbSize)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + ",").append(",4_" + new BigDecimal(((appTotal * 1.0f) / mbSize)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + ",").append(",5_" + new BigDecimal(((thirdPartySize * 1.0f) / mbSize)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()).toString());
                        // Shift and save values append only their own 0_ total after the category
                        // list, e.g. "...,0_12.34".
                        values.put(KEY_SHIFT_DATABASE, spaceShiftStringBuilder.append(",0_" + new BigDecimal(((spaceShiftSize * 1.0f) / mbSize)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()).toString());
                        values.put(KEY_SAVE_DATABASE, spaceStorageStringBuilder.append(",0_" + new BigDecimal(((spaceStorageSize * 1.0f) / mbSize)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()).toString());
                        values.put(KEY_PKG_BASE, thirdPartySb.toString());
                    }

                    // Counts come from FileScanHelper by numeric type code, and each result is
                    // stored under the key matching the variable it is assigned to.
                    int imageCount = FileScanHelper.getTotalFileCount(XSpaceApp.getAppContext(), 1);
                    int videoCount = FileScanHelper.getTotalFileCount(XSpaceApp.getAppContext(), 2);
                    int docCount = FileScanHelper.getTotalFileCount(XSpaceApp.getAppContext(), 3);
                    int fileCount = FileScanHelper.getTotalFileCount(XSpaceApp.getAppContext(), 0);
                    int pkgCount = FileScanHelper.getTotalFileCount(XSpaceApp.getAppContext(), 5);
                    int apkCount = FileScanHelper.getTotalFileCount(XSpaceApp.getAppContext(), 6);
                    int audioCount = FileScanHelper.getTotalFileCount(XSpaceApp.getAppContext(), 4);
                    Map<String, Integer> suffixCountsMap = FileScanHelper.getDocumentNameCounts(XSpaceApp.getAppContext());
                    // The album count is the size of the group list returned for this query
                    // argument.
                    int numberOfPhotoAlbums = FileScanHelper.getImageVideoData(XSpaceApp.getAppContext(), -10000).size();

                    if (EnvironmentUtils.isFtRom141Plus) {
                        // On isFtRom141Plus a second set of counts comes from getSpaceStats and is
                        // reported next to the scan counts.
                        FileScanHelper.SpaceStats ss = FileScanHelper.getSpaceStats(XSpaceApp.getAppContext());
                        int imageAllCount = ss.picNum;
                        int videoAllCount = ss.videoNum;
                        int docAllCount = ss.docNum;
                        int zipAllCount = ss.zipNum;
                        int apkAllCount = ss.apkNum;
                        int audioAllCount = ss.audioNum;
                        int totalCount = ss.totalNum;

                        List<String> docNames = ss.documentNames;
                        Map<String, Integer> suffixCounts = new HashMap<>();
                        // Tallies documentNames by the string getFileExtension returns; three
                        // names yielding pdf, pdf and doc give {pdf=2, doc=1}.
                        for (String name : docNames) {
                            String suffix = FileTypeUtils.getFileExtension(name);
                            Integer count = suffixCounts.get(suffix);
                            if (count == null) {
                                suffixCounts.put(suffix, 1);
                            } else {
                                suffixCounts.put(suffix, count + 1);
                            }
                        }

                        // Each count becomes "0_<scan count>,1_<stats count>", with negatives
                        // replaced by 0: imageCount 12 and picNum 30 give "0_12,1_30", and
                        // imageCount -1 gives "0_0,1_30". file_number pairs fileCount with
                        // totalNum, and package_number pairs pkgCount with zipNum.
                        values.put(KEY_PICTURE_NUMBER, new StringBuilder().append(imageCount < 0 ? "0_0" : "0_" + String.valueOf(imageCount)).append(",").append(imageAllCount < 0 ? "1_0" : "1_" + String.valueOf(imageAllCount)).toString());
                        values.put(KEY_VIDEO_NUMBER, new StringBuilder().append(videoCount < 0 ? "0_0" : "0_" + String.valueOf(videoCount)).append(",").append(videoAllCount < 0 ? "1_0" : "1_" + String.valueOf(videoAllCount)).toString());
                        values.put(KEY_DOCUMENT_NUMBER, new StringBuilder().append(docCount < 0 ? "0_0" : "0_" + String.valueOf(docCount)).append(",").append(docAllCount < 0 ? "1_0" : "1_" + String.valueOf(docAllCount)).toString());
                        values.put(KEY_FILE_NUMBER, new StringBuilder().append(fileCount < 0 ? "0_0" : "0_" + String.valueOf(fileCount)).append(",").append(totalCount < 0 ? "1_0" : "1_" + String.valueOf(totalCount)).toString());
                        values.put(KEY_PACKAGE_NUMBER, new StringBuilder().append(pkgCount < 0 ? "0_0" : "0_" + String.valueOf(pkgCount)).append(",").append(zipAllCount < 0 ? "1_0" : "1_" + String.valueOf(zipAllCount)).toString());
                        values.put(KEY_APK_NUMBER, new StringBuilder().append(apkCount < 0 ? "0_0" : "0_" + String.valueOf(apkCount)).append(",").append(apkAllCount < 0 ? "1_0" : "1_" + String.valueOf(apkAllCount)).toString());
                        values.put(KEY_AUDIO_NUMBER, new StringBuilder().append(audioCount < 0 ? "0_0" : "0_" + String.valueOf(audioCount)).append(",").append(audioAllCount < 0 ? "1_0" : "1_" + String.valueOf(audioAllCount)).toString());
                        // Two JSON objects joined by ";": the first is keyed 0_<suffix> from
                        // getDocumentNameCounts, the second 1_<suffix> from the tally above, e.g.
                        // {"0_pdf":2};{"1_pdf":5}.
                        values.put(KEY_SUFFIX_NUMBER, buildSuffixJson(suffixCountsMap, false) + ";" + buildSuffixJson(suffixCounts, true));
                    } else {
                        // Without isFtRom141Plus each key holds one number, negatives become "0",
                        // and suffix_number holds only the 0_ object.
                        values.put(KEY_PICTURE_NUMBER, imageCount < 0 ? "0" : String.valueOf(imageCount));
                        values.put(KEY_VIDEO_NUMBER, videoCount < 0 ? "0" : String.valueOf(videoCount));
                        values.put(KEY_DOCUMENT_NUMBER, docCount < 0 ? "0" : String.valueOf(docCount));
                        values.put(KEY_FILE_NUMBER, fileCount < 0 ? "0" : String.valueOf(fileCount));
                        values.put(KEY_PACKAGE_NUMBER, pkgCount < 0 ? "0" : String.valueOf(pkgCount));
                        values.put(KEY_APK_NUMBER, apkCount < 0 ? "0" : String.valueOf(apkCount));
                        values.put(KEY_AUDIO_NUMBER, audioCount < 0 ? "0" : String.valueOf(audioCount));
                        values.put(KEY_SUFFIX_NUMBER, buildSuffixJson(suffixCountsMap, false));
                    }
                    values.put(KEY_PHOTO_ALBUM_NUMBER, numberOfPhotoAlbums < 0 ? "0" : String.valueOf(numberOfPhotoAlbums));

                    // An exception anywhere earlier in run skips this call, so a failed scan sends
                    // nothing.
                    reportEvent("A684|10032", values);
                    XSpaceLog.logDebug(TAG, "singleEvent >> eventId = " + "A684|10032" + values);
                }catch (Exception e){
                    // Only e.toString() is logged, without the stack trace that logErrorWithCause
                    // records elsewhere in this class.
                    XSpaceLog.logError(TAG, "collectXSpaceIsoFileNum error:"+e.toString());
                }
            }
        });
    }

    /**
     * A684|10033
     *
     * @description 存储权限的开启状态埋点
     */
    public static void reportStoragePermission() {
        // Uses the same entrance check as reportFileNumbers, so both events are absent together
        // when the entrance is not shown.
        if (!EnvironmentUtils.isNeedShowIsoFileEntrance(XSpaceApp.getAppContext())) {
            return;
        }
        // Only WRITE_EXTERNAL_STORAGE is checked; a granted result is sent as "1", anything else
        // as "0".
        boolean state = ContextCompat.checkSelfPermission(XSpaceApp.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        Map<String, String> values = new HashMap<>();
        values.put(KEY_SW_ST, state ? "1" : "0");
        reportEvent("A684|10033", values);
        XSpaceLog.logDebug(TAG, "singleEvent >> eventId = " + "A684|10033" + values);
    }

    /**
     * A684|10053
     */
    public static void reportFileResult(boolean type, String successType, int result, String succDocType, String loseDocType) {
        Map<String, String> values = new HashMap<>();
        // successType goes under path, and result is sent as its decimal string, e.g. 3 becomes
        // "3". The two doc-type keys are left out entirely when null or empty rather than sent
        // empty.
        values.put(KEY_TYPE, type ? "1" : "0");
        values.put(KEY_PATH, successType);
        values.put(KEY_RESULT, result + "");
        if (!TextUtils.isEmpty(succDocType)) {
            values.put(KEY_SUCC_DOC_TYPE, succDocType);
        }
        if (!TextUtils.isEmpty(loseDocType)) {
            values.put(KEY_LOSE_DOC_TYPE, loseDocType);
        }
        reportEvent("A684|10053", values);
        XSpaceLog.logDebug(TAG, "singleEvent >> eventId = " + "A684|10053" + values);
    }

    /**
     * A684|10034
     */
    public static void reportExpState(int type) {
        Map<String, String> values = new HashMap<>();
        // exp carries the remapped type from mapExpType, not the raw int, e.g. 16 is sent as "0"
        // and 5 as "4".
        values.put(KEY_EXP, mapExpType(type) + "");
        reportEvent("A684|10034", values);
        XSpaceLog.logDebug(TAG, "singleEvent >> eventId = " + "A684|10034" + values);
    }

    /**
     * A684|10035
     */
    public static void reportFromType(int type, int isClick) {
        Map<String, String> values = new HashMap<>();
        // is_from is remapped through mapExpType as well, while isClick is sent as its raw decimal
        // string.
        values.put(KEY_IS_FROM, mapExpType(type) + "");
        values.put(KEY_IS_CLICK, isClick + "");
        reportEvent("A684|10035", values);
        XSpaceLog.logDebug(TAG, "singleEvent >> eventId = " + "A684|10035" + values);
    }

    /**
     * A684|10036
     */
    public static void reportFromTypeClick(int type, int isClick) {
        // Same payload shape as reportFromType, sent under 10036 instead of 10035.
        Map<String, String> values = new HashMap<>();
        values.put(KEY_IS_FROM, mapExpType(type) + "");
        values.put(KEY_IS_CLICK, isClick + "");
        reportEvent("A684|10036", values);
        XSpaceLog.logDebug(TAG, "singleEvent >> eventId = " + "A684|10036" + values);
    }

    /**
     * A684|10037
     */
    public static void reportExpTypeOnly(int type) {
        Map<String, String> values = new HashMap<>();
        // exp_type is the raw int, unlike reportExpState, which remaps through mapExpType.
        values.put("exp_type", type + "");
        reportEvent("A684|10037", values);
        XSpaceLog.logDebug(TAG, "singleEvent >> eventId = " + "A684|10037" + values);
    }

    /**
     * A684|10038
     */
    public static void reportExpTypeClick(int exp, int isClick) {
        Map<String, String> values = new HashMap<>();
        values.put("exp_type", exp + "");
        values.put(KEY_IS_CLICK, isClick + "");
        reportEvent("A684|10038", values);
        XSpaceLog.logDebug(TAG, "singleEvent >> eventId = " + "A684|10038" + values);
    }


    /**
     * A684|10039
     */
    public static void reportExpTypeClickAlt(int exp, int isClick) {
        Map<String, String> values = new HashMap<>();
        values.put("exp_type", exp + "");
        values.put(KEY_IS_CLICK, isClick + "");
        reportEvent("A684|10039", values);
        XSpaceLog.logDebug(TAG, "singleEvent >> eventId = " + "A684|10039" + values);
    }

    /**
     * A684|10040
     */
    public static void reportSuffixType(int exp, int isFrom, String suffixName) {
        Map<String, String> values = new HashMap<>();
        values.put(KEY_TYPE, exp + "");
        values.put(KEY_IS_FROM, isFrom + "");
        // Only the extension of suffixName is sent, as returned by FileTypeUtils.getFileExtension.
        values.put(KEY_SUFFIX, FileTypeUtils.getFileExtension(suffixName));
        reportEvent("A684|10040", values);
        XSpaceLog.logDebug(TAG, "singleEvent >> eventId = " + "A684|10040" + values);
    }

    /**
     * A684|10041
     */
    public static void reportExpValue(String value) {
        Map<String, String> values = new HashMap<>();
        values.put(KEY_EXP, value);
        reportEvent("A684|10041", values);
        XSpaceLog.logDebug(TAG, "singleEvent >> eventId = " + "A684|10041" + " ," + KEY_EXP + " = " + value);
    }


    /**
     * A684|10043
     */
    public static void reportClickTertiary(String click) {
        Map<String, String> values = new HashMap<>();
        values.put(KEY_CLICK, click);
        reportEvent(EVENT_ID_A100302, values);
        XSpaceLog.logDebug(TAG, "singleEvent >> eventId = " + EVENT_ID_A100302 + " ," + KEY_CLICK + " = " + click);
    }



    /**
     * A684|10044
     */
    public static void reportExpEvent(String exp) {
        Map<String, String> values = new HashMap<>();
        values.put(KEY_EXP, exp);
        reportEvent(EVENT_ID_A100303, values);
        XSpaceLog.logDebug(TAG, "singleEvent >> eventId = " + EVENT_ID_A100303 + " ," + KEY_EXP + " = " + exp);
    }

    /**
     * A684|10045
     */
    public static void reportIsClick(String isClick) {
        Map<String, String> values = new HashMap<>();
        values.put(KEY_IS_CLICK, isClick);
        reportEvent(EVENT_ID_A100304, values);
        XSpaceLog.logDebug(TAG, "singleEvent >> eventId = " + EVENT_ID_A100304 + " ," + KEY_IS_CLICK + " = " + isClick);
    }

    /**
     * A684|10046
     */
    public static void reportTypeEvent(String type) {
        Map<String, String> values = new HashMap<>();
        values.put(KEY_TYPE, type);
        reportEvent(EVENT_ID_A100305, values);
        XSpaceLog.logDebug(TAG, "singleEvent >> eventId = " + EVENT_ID_A100305 + " ," + KEY_TYPE + " = " + type);
    }


    /**
     * A684|10047
     */
    public static void reportReminderClick(int click, int type, int reminderClick) {
        // All three ints become decimal strings under literal keys; "click" and "type" equal
        // KEY_CLICK and KEY_TYPE.
        Map<String, String> values = new HashMap<>();
        values.put("click", click + "");
        values.put("type", type + "");
        values.put("reminder_click", reminderClick + "");
        reportEvent("A684|10047", values);
        XSpaceLog.logDebug(TAG, "singleEvent >> eventId = " + "A684|10047" + values);
    }


    /**
     * A684|10048
     */
    public static void reportViewSwitchStatus() {
        // Counting and sending run on a pool thread, and the method returns at once. The run body
        // has no try, so an exception there stops the task before any report is made.
        ThreadPools.newThreadPool("collectViewSwitchStatus", 10L).submit(new Runnable() {
            @Override
            public void run() {
                int cellNum = 0;
                int listNum = 0;
                // Each returned group is counted once: as a list when its owner uid has list mode
                // stored, as a cell otherwise.
                List<Pair<FileEntity.ItemEntity.OwnerEntity, List<FileEntity.ItemEntity>>> iv = FileScanHelper.getImageVideoData(XSpaceApp.getAppContext(), -10000);
                for (int i = 0; i < iv.size(); i++) {
                    FileEntity.ItemEntity.OwnerEntity owner = iv.get(i).first;
                    boolean isList = XSpaceSPUtils.isLastViewMode(owner.uid);
                    if (isList) {
                        listNum++;
                    } else {
                        cellNum++;
                    }
                }

                List<FileEntity.ItemEntity> images = FileScanHelper.getImageData(XSpaceApp.getAppContext());
                List<FileEntity.ItemEntity> videos = FileScanHelper.getVideoData(XSpaceApp.getAppContext());

                // The image and video lists each add one more group when non-empty, using ids 1
                // and 2 for their mode; an empty list adds nothing. Example: three owners (two
                // list, one cell), images in list mode and no videos give list_num 3 and cell_num
                // 1.
                if (images.size() > 0 && XSpaceSPUtils.isLastViewMode(1)) {
                    listNum++;
                } else if (images.size() > 0) {
                    cellNum++;
                }
                if (videos.size() > 0 && XSpaceSPUtils.isLastViewMode(2)) {
                    listNum++;
                } else if (videos.size() > 0) {
                    cellNum++;
                }

                Map<String, String> values = new HashMap<>();
                values.put(KEY_LIST_NUM, listNum + "");
                values.put(KEY_CELL_NUM, cellNum + "");
                reportEvent("A684|10048", values);
                XSpaceLog.logDebug(TAG, "singleEvent >> eventId = " + "A684|10048" + values);
            }
        });
    }

    /**
     * Runs off the main thread, as the annotation requires; uploadFileSizeEvent calls it from its
     * own thread. fileStatus becomes the 10001 value. The daily and weekly parts are checked
     * separately, so either, both or neither may run in one call.
     */
    @WorkerThread
    public static void reportFileStatistics(Context context, boolean fileStatus) {
        // A null context returns before either check, leaving the stored timestamps untouched.
        if (context == null) {
            return;
        }
        // isSameDayByTimestamp stores the current time when it returns false, so a second call on
        // the same day skips reportFileNumbers.
        if (!isSameDayByTimestamp(context)) {
            reportFileNumbers();
        }
        // The weekly batch needs more than a week since the stored collection time and a positive
        // getFuncStatus. The fully qualified name picks the class in this package, because the
        // import of app.compat.util.XSpaceUtils shadows it.
        if (isStatisticsExpired(context) && com.vivo.xspace.common.data.utils.XSpaceUtils.getFuncStatus(context) > 0) {
            // type for 10046 is "1" when no custom wallpaper path is stored and "0" otherwise.
            String custWallpaper = TextUtils.isEmpty(XSpaceSPUtils.getCustWallpaperPath()) ? "1" : "0";
            reportTypeEvent(custWallpaper);
            reportHaveNumber(fileStatus ? "1" : "0");
            reportStoragePermission();
            // The collection time is saved after the first three reports and before the rest, so
            // the seven-day window restarts even if a later call in this block throws.
            XSpaceSPUtils.setLastCollectXspaceUsage(context, System.currentTimeMillis());
            reportSeventhSwitch(XSpaceSPUtils.isSpatialIsoStatus(context) ? "1" : "0");
            reportThirdSwitch(XSpaceSPUtils.isFaceDetectEnable(context) ? "1" : "0");
            reportFourthSwitch(XSpaceSPUtils.isExitAfterLockScreen(context) ? "1" : "0");
            reportEighthSwitch(String.valueOf(XSpaceSPUtils.getLauncherIconVerifyTime(context)));
            // These two only schedule pool tasks; their events arrive after this method returns.
            reportInfinityAppList(context);
            reportViewSwitchStatus();
            reportFirstSwitch(XSpaceSPUtils.isDockSlideEntranceShow(context) ? "1" : "0");
            reportSecondSwitch(SecureSettings.isDoubleUpSlideEnabled(context) ? "1" : "0");
            reportSixthSwitch(BiometricsUtils.isXspaceFingerprintVerifyEnabled(context) ? "1" : "0");
            reportFifthSwitch(XSpaceSPUtils.isOtherEntranceShow(context) ? "1" : "0");
            // Three entrance flags read together and sent as one 10027 event through
            // reportSwitchStates.
            String ztSw = XSpaceSPUtils.isSettingsRawEntranceShow(context) ? "1" : "0";
            String showEntranceInit = XSpaceSPUtils.isAppBackEntranceShow() ? "1" : "0";
            String yrSw = XSpaceSPUtils.isFileMoveEntranceShow() ? "1" : "0";
            reportSwitchStates(ztSw, yrSw, showEntranceInit);
            reportSwitchStatus();
        }
    }

    /**
     * A684|10050
     */
    public static void reportFromSource(String from) {
        Map<String, String> values = new HashMap<>();
        values.put(KEY_FROM, from);
        reportEvent("A684|10050", values);
        XSpaceLog.logDebug(TAG, "singleEvent >> eventId = " + "A684|10050" + values);
    }


    /**
     * A684|10051
     */
    public static void reportFromStates(String from, boolean clickSt, boolean builtSt, boolean secrecySt, boolean checkSt) {
        Map<String, String> values = new HashMap<>();
        values.put(KEY_FROM, from);
        values.put(KEY_CLICK_ST, (clickSt ? 1 : 0) + "");
        values.put(KEY_BUILT_ST, (builtSt ? 1 : 0) + "");
        values.put(KEY_SECRECY_ST, (secrecySt ? 1 : 0) + "");
        values.put(KEY_CHECK_ST, (checkSt ? 1 : 0) + "");
        reportEvent("A684|10051", values);
        XSpaceLog.logDebug(TAG, "singleEvent >> eventId = " + "A684|10051" + values);
    }

    /**
     * A684|10052
     */
    public static void reportClickState(int clickSt) {
        Map<String, String> values = new HashMap<>();
        values.put(KEY_CLICK_ST, clickSt + "");
        reportEvent("A684|10052", values);
        XSpaceLog.logDebug(TAG, "singleEvent >> eventId = " + "A684|10052" + values);
    }

    /**
     * A684|10054
     */
    public static void reportTypeOnly(String type) {
        Map<String, String> values = new HashMap<>();
        values.put(KEY_TYPE, type);
        reportEvent("A684|10054", values);
        XSpaceLog.logDebug(TAG, "singleEvent >> eventId = " + "A684|10054" + values);
    }


    /**
     * A684|10055
     */
    public static void reportClickType(String click, String type) {
        Map<String, String> values = new HashMap<>();
        values.put(KEY_CLICK, click);
        values.put(KEY_TYPE, type);
        reportEvent(EVENT_ID_A100308, values);
        XSpaceLog.logDebug(TAG, "singleEvent >> eventId = " + EVENT_ID_A100308 + values);
    }

    /**
     * A684|10056
     */
    public static void reportTypeResult(String type, String result) {
        Map<String, String> values = new HashMap<>();
        values.put(KEY_TYPE, type);
        values.put(KEY_RESULT, result);
        reportEvent(EVENT_ID_A100309, values);
        XSpaceLog.logDebug(TAG, "singleEvent >> eventId = " + EVENT_ID_A100309 + values);
    }

    private static boolean isSameDayByTimestamp(Context context) {
        try {
            // Compares calendar dates as yyyy-MM-dd strings in the default time zone, so 23:59 and
            // 00:01 the next day differ although only two minutes apart.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            long lastRun = XSpaceSPUtils.getLastRunDate(context);
            Calendar calendar1 = Calendar.getInstance();
            calendar1.setTimeInMillis(lastRun);
            String lastDate = sdf.format(calendar1.getTime());

            Calendar calendar2 = Calendar.getInstance();
            calendar2.setTimeInMillis(System.currentTimeMillis());
            String currentDate = sdf.format(calendar2.getTime());
            VLog.d(TAG, "checkSameDayByTimestamp, last:" + lastDate + " ,current:" + currentDate);
            if (lastDate.equalsIgnoreCase(currentDate)) {
                return true;
            }
            // The current time is stored only on a mismatch, which makes the next call on the same
            // date return true.
            XSpaceSPUtils.setLastRunDate(context, System.currentTimeMillis());
            return false;
        } catch (Exception e) {
            VLog.d(TAG, "checkSameDayByTimestamp:" + e);
            // On any exception it returns false without storing, so each later call also counts as
            // a new day until the lookup succeeds.
            return false;
        }
    }

    private static boolean isStatisticsExpired(Context context) {
        long lastTime = XSpaceSPUtils.getLastCollectXspaceUsage(context);
        // The absolute difference means a stored time in the future also expires once the gap
        // grows past the limit; the comparison is strict.
        long diff = Math.abs(System.currentTimeMillis() - lastTime);
        // 7 天
        return (diff > 604800000L);
    }

    /**
     * 16 maps to 0, 17 to 1 and every other value to type - 1, e.g. 5 gives 4. So 1 and 16 both
     * give 0, and 2 and 17 both give 1.
     */
    private static int mapExpType(int type) {
        if (type == 16) {
            return 0;
        } else if (type == 17) {
            return 1;
        } else {
            return type - 1;
        }
    }

    /**
     * Prefixes every key with "1_" when isDocFile is true and "0_" otherwise, e.g. {pdf=2} with
     * true gives {"1_pdf":2}; an empty map gives "{}". A put that throws JSONException is logged
     * and skipped, keeping the other entries.
     */
    private static String buildSuffixJson(Map<String, Integer> suffixCounts, boolean isDocFile) {
        JSONObject jsonObject = new JSONObject();
        for (Map.Entry<String, Integer> next : suffixCounts.entrySet()) {
            try {
                String key = isDocFile ? "1_" + next.getKey() : "0_" + next.getKey();
                jsonObject.put(key, next.getValue());
            } catch (JSONException e) {
                XSpaceLog.logError(TAG, "parseJsonObject error: " + e);
            }
        }
        return jsonObject.toString();
    }

    public static void uploadFileSizeEvent(final Context context) {
        // Starts a dedicated thread from the named factory and returns at once;
        // reportFileStatistics then runs on that thread, as its @WorkerThread annotation requires.
        ThreadPools.optionalNamedThreadFactory("xspace-getSizeFromFileManager").newThread(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean userSpace = false;
                    if (EnvironmentUtils.isFtRom141Plus) {
                        // Entry 7 from computeDefaultSizes, defaulting to 0, decides the flag: a
                        // positive value gives true, and zero still goes on to
                        // reportFileStatistics with false.
                        Long useSpace = StorageManager2.getInstance(context).computeDefaultSizes().get(7, Long.valueOf(0L));
                        if (useSpace > 0) {
                            userSpace = true;
                        } else {
                            XSpaceLog.logDebug(TAG, "updateFileStatisticsWidget >> sizeResult is null");
                        }
                    } else {
                        // A null SizeResult here returns early and skips reportFileStatistics
                        // entirely, unlike a zero size on the other branch.
                        SizeResult sizeResult = XSpaceUtils.getSizeFromFileManager(context);
                        if (sizeResult == null) {
                            XSpaceLog.logDebug(TAG, "updateFileStatisticsWidget >> sizeResult is null");
                            return;
                        }
                        userSpace = sizeResult.usedSize > 0;
                    }
                    reportFileStatistics(context, userSpace);
                } catch (Exception e) {
                    // Exceptions from the size lookup or from reportFileStatistics are only
                    // logged.
                    XSpaceLog.logError(TAG, "upload file size event failed: " + e);
                }
            }
        }).start();
    }


    /**
     * 上报单个事件，附带随机 uuid
     */
    public static void reportEvent(String eventId, Map<String, String> values) {
        // Changes the caller's map: the uuid is added before sending, so later debug logs of
        // values include it. The map must therefore be non-null and mutable, and because this put
        // is outside the try, its failure reaches the caller.
        values.put(KEY_UUID, UUID.randomUUID().toString());
        try {
            // Catching Throwable keeps every proxy failure, errors included, from reaching
            // callers; the event is then lost and only logged. The timestamp is taken at the
            // moment of sending.
            EventTransferProxy.singleEvent(APPID, eventId, System.currentTimeMillis(), 0L, values);
        } catch (Throwable e1) {
            XSpaceLog.logErrorWithCause(TAG, e1.getMessage(), e1);
        }
    }
}
