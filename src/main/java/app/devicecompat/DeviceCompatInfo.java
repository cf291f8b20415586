/*
 * Snapshot of device capabilities gathered once at construction and serialized to a JSON string.
 * The constructor reads each value from platform and utility helpers into fields, and toJson
 * writes them under the public key names, so any reader must use those same names. The hidden-list
 * string is only read when needHideinfo is true and is otherwise written as an empty string.
 */
package app.devicecompat;

import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import app.compat.util.EnvironmentUtils;
import app.compat.util.PackageManagerCompat;

import com.vivo.xspace.common.data.utils.XSpaceUtils;
import com.vivo.xspace.transfer.ModuleInfo;
import com.vivo.xspace.transfer.SystemAppTransferDelegate;
import com.vivo.xspace.transfer.tools.IsoFileTransferTools;
import com.vivo.xspace.utils.CommonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import vivo.util.VLog;

public class DeviceCompatInfo {
    private boolean xspaceDevices = false;

    // 针对iso提供接口兼容适配
    private boolean ownerSet = false;

    private float osVersion = 0;

    private String oldhideinfoStr = "";

    private boolean xspaceSpatialIsoStatus = true;

    private String deviceModel = "";

    private boolean supportMultiuser = false;

    private JSONArray systemAppList = new JSONArray();


    /**
     * These strings are the JSON keys written by toJson. The spatial-isolation flag has no
     * constant and uses its literal key in both the constructor and toJson.
     */
    public static String xspaceEnabled = "xspace_enabled";
    public static String ownerSetKey = "owner_set";
    public static String osVersionKey = "os_version";
    public static String oldHideinfoKey = "old_hideinfo";
    public static String deviceInfo = "device_info";
    public static String easyshareSupportMultiuser = "easyshare_support_multiuser";
    public static String supportTransferSystemApps = "support_transfer_system_apps";

    @RequiresApi(api = Build.VERSION_CODES.Q)
    public DeviceCompatInfo(Context context, boolean needHideinfo) {
        // 是否有元界设备数据 hasXspaceDevices
        xspaceDevices = XSpaceUtils.getFuncStatus(context) > 0;
        // 是否支持Int属性设置
        ownerSet = IsoFileTransferTools.isSupportOwnerSet();
        // os版本
        osVersion = CommonUtils.getFtRomVersion();
        // 智能空间共享数据状态
        xspaceSpatialIsoStatus = XSpaceUtils.getBooleanKeyData("xspace_spatial_iso_status");
        if (needHideinfo) {
            // hideinfo原始数据
            oldhideinfoStr = PackageManagerCompat.getAllHiddenListString(context);
        }
        // 支持分身隔离文件分享的机型
        deviceModel = EnvironmentUtils.getProductModel();
        // 是否支持多用户系统应用分享data数据
        supportMultiuser = SystemAppTransferDelegate.isMultiuserTransferSupported();
        // 支持分享系统应用的包名列表
        for (ModuleInfo moduleInfo : SystemAppTransferDelegate.obtain(context).getTransferAppList()) {
            // Each transferable module contributes its buildKey result as one array entry, in the
            // order the delegate returns them; duplicates are kept.
            systemAppList.put(moduleInfo.buildKey());
        }
    }

    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(xspaceEnabled, xspaceDevices);
            jsonObject.put(ownerSetKey, ownerSet);
            // JSONObject.put widens osVersion to double, so a float like 13.5 is stored as 13.5,
            // and a NaN or infinite value makes put throw.
            jsonObject.put(osVersionKey, osVersion);
            jsonObject.put(oldHideinfoKey, oldhideinfoStr);
            jsonObject.put("xspace_spatial_iso_status", xspaceSpatialIsoStatus);
            jsonObject.put(deviceInfo, deviceModel);
            jsonObject.put(easyshareSupportMultiuser, supportMultiuser);
            jsonObject.put(supportTransferSystemApps, systemAppList);
        } catch (Exception e) {
            VLog.e("DeviceCompatInfo", "DeviceCompatInfo abort:" + e);
        }
        return jsonObject.toString();
    }
}
