/*
 * Holds one compatibility-query answer: a support flag, a result code, a data value, optional
 * permission names and a free-form extra. Callers fill it through the setters and then write it
 * out with dump into a JSON object they supply. The constants give the values used for support,
 * code and data, but only the setters decide which ones a result carries.
 */
package com.vivo.xspace.transfer.entity;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompatResult implements Serializable {
    // 支持兼容查询
    public static final int SUPPORT_DISABLE = 0;
    public static final int SUPPORT_ENABLED = 1;
    // 兼容性查询返回码
    // 版本兼容判断
    public static final int CODE_DISABLE_VERSION_COMPAT_OLD = -1;
    public static final int CODE_DISABLE_VERSION_COMPAT_NEW = -2;
    // data兼容性判断
    public static final int CODE_DISABLE_DATA_COMPAT_NEW = -8;
    public static final int CODE_DISABLE_DATA_COMPAT_OLD = 4;
    // device兼容性判断
    public static final int CODE_DISABLE_DEVICE_COMPAT_NEW = -32;
    public static final int CODE_DISABLE_DEVICE_COMPAT_OLD = -16;
    // 兼容性判断通过
    public static final int CODE_ENABLED = 1;
    public static final int CODE_DEFAULT = 0;
    public static final int DATA_CONTAINS = 1;
    public static final int DATA_EMPTY = 0;
    public static final int DATA_OTHERS = -1;

    /**
     * Starts as SUPPORT_ENABLED, while data and code start at 0, which equals CODE_DEFAULT and
     * DATA_EMPTY.
     */
    private int support = SUPPORT_ENABLED;

    private int data;
    private String[] permissions;
    private Object extra; // 扩展字段

    private int code;

    public void setSupport(int support) {
        this.support = support;
    }

    public int getSupport() {
        return support;
    }

    public void setData(int data) {
        this.data = data;
    }

    public int getData() {
        return data;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    public Object getExtra() {
        return extra;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Adds keys to the given object rather than building a new one; a JSONException is only
     * printed, so any keys put before it stay in the object.
     */
    public void dump(JSONObject jsonObject) {
        try {
            jsonObject.put("support", support);
            jsonObject.put("code", code);
            jsonObject.put("data", data);
            // The permissions key is left out entirely when the array is null or empty, so a
            // missing key means no permissions were set.
            if (permissions != null && permissions.length > 0) {
                JSONArray permissionsArray = new JSONArray();
                for (String key : permissions) {
                    permissionsArray.put(key);
                }
                jsonObject.put("permissions", permissionsArray);
            }
            // With org.json, putting a null extra removes the "extra" key instead of storing a
            // null value.
            jsonObject.put("extra", extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setPermissions(String[] permissions) {
        this.permissions = permissions;
    }

    public String[] getPermissions() {
        return permissions;
    }
}
