/*
 * Gathers device, OS and app identity for request parameters and offers small display helpers, all
 * as static methods with no shared mutable state. Values come from system properties read through
 * ReflectUtil, a reflective call on android.os.FtBuild, PackageManager, the Bluetooth adapter and
 * resources. getDeviceInfo puts brand, model, product and ROM version into a HashMap.
 * getCommonParams extends that same map with system version, locale, Android version, tips version
 * and an estimated boot time. Many lookups fall back to another source or a default instead of
 * throwing.
 */
package app.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.view.ViewCompat;

import com.vivo.tipshelper.util.common.ReflectUtil;
import com.vivo.tipshelper.util.common.SLog;
import com.vivo.tipshelper.util.common.TipsUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import device.TipsServerConfig;

public final class SystemInfoUtil {
    private static final String[] SOS_PACKAGES = {
            "com.vivo.sos",
            "com.vivo.smartanswer",
    };

    private static final String[] SOS_ONLY_PACKAGES = {
            "com.vivo.sos",
    };
    private static String getAndroidVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    private static String getOsVersion() {
        return ReflectUtil.getSystemProperties("ro.vivo.os.version");
    }

    /**
     * Returns "<package>,<versionCodeForTips>", or an empty string for a null context. The version
     * part is 0 when the manifest lacks that metadata or the lookup fails, since that exception is
     * swallowed; for example the result is "pkg,0".
     */
    public static String getMetaDataInfo(Context context) {
        if (context == null) {
            return "";
        }
        String myPackageName = context.getPackageName();
        if (TextUtils.equals("com.vivo.tipssdk.app", myPackageName) &&
                !TextUtils.equals(TipsServerConfig.getServerUrl(), "https://tips.example")){
            // 非该服务地址时使用固定包名
            myPackageName = "com.iqoo.secure";
        }

        StringBuilder sb = new StringBuilder(myPackageName);

        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(myPackageName, PackageManager.GET_META_DATA);
        } catch (Exception e) {
        }
        int versionCodeForTips = 0;
        if (applicationInfo != null && applicationInfo.metaData != null) {
            versionCodeForTips = applicationInfo.metaData.getInt("versionCodeForTips", 0);
        }

        sb.append(",").append(versionCodeForTips);

        SLog.d("Util", "metaDataInfo = " + sb.toString());
        return sb.toString();
    }

    /**
     * Tries the internet name, then the market name, then ro.product.model, then Build.MODEL. The
     * first two get an "acme " prefix unless they already contain it in any case, so "X9" becomes
     * "acme X9" while "ACME X9" is returned unchanged.
     */
    static String getModel() {
        String internetName = ReflectUtil.getSystemProperties("ro.vivo.internet.name");
        if (!TextUtils.isEmpty(internetName)) {
            if (!internetName.toLowerCase(Locale.getDefault()).contains("acme")) {
                internetName = "acme " + internetName;
            }
            return internetName;
        }
        String marketName = ReflectUtil.getSystemProperties("ro.vivo.market.name");
        if (!TextUtils.isEmpty(marketName)) {
            if (!marketName.toLowerCase(Locale.getDefault()).contains("acme")) {
                marketName = "acme " + marketName;
            }
            return marketName;
        }
        String model = ReflectUtil.getSystemProperties("ro.product.model");
        return !TextUtils.isEmpty(model) ? model : Build.MODEL;
    }

    public static boolean isTablet() {
        return android.text.TextUtils.equals("tablet",
                ReflectUtil.getSystemProperties("ro.vivo.device.type", "phone"));
    }

    public static String getProductModel() {
        return ReflectUtil.getSystemProperties("ro.vivo.product.model");
    }

    /**
     * A reflected ROM version of 12 or above is returned as float text, e.g. 13.0f gives "13.0". A
     * lower value or any reflection failure, including a null result, falls through to the
     * display-id parsing below.
     */
    public static String getRomVersion() {
        try {
            Class<?> ftBuild = Class.forName("android.os.FtBuild");
            Method getRomVersion = ftBuild.getDeclaredMethod("getRomVersion");
            getRomVersion.setAccessible(true);
            Float os = (Float) getRomVersion.invoke(null);
            if (os >= 12.0) {
                String version = String.valueOf(os);
                return version;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String romVersion;
        String os = ReflectUtil.getSystemProperties("ro.vivo.os.build.display.id", "Funtouch OS_2.0");
        if (!TextUtils.isEmpty(os)) {
            // With the marker present, the id is split on "_". Exactly two parts yield the second,
            // so a suffix of 3.2 gives "3.2"; any other count gives "2.0". An id without the
            // marker is returned whole.
            if (os.contains("Funtouch OS")) {
                String[] strlist = os.split("_");
                if (strlist != null && strlist.length == 2) {
                    romVersion = strlist[1];
                } else {
                    romVersion = "2.0";
                }
            } else {
                return os;
            }
            // Spaces become underscores after trimming, e.g. "3.2 lite" gives "3.2_lite".
            if (romVersion != null && romVersion.contains(" ")) {
                // 去除空格
                romVersion = romVersion.trim().replaceAll(" ", "_");
            }
        } else {
            // An empty display id falls back to the OS version property, which is returned
            // unchanged when null or free of spaces.
            os = getOsVersion();
            if (os == null || !os.contains(" ")) {
                return os;
            }
            romVersion = os.trim().replaceAll(" ", "_");
        }
        return romVersion;
    }

    // 是否为指定系列产品（平板除外）
    public static boolean isIqooDevice() {
        if (isTablet()) {
            return false;
        }
        String productSeries = ReflectUtil.getSystemProperties("ro.vivo.product.series");

        // Compared case-insensitively; a null series gives false.
        if (productSeries != null && productSeries.equalsIgnoreCase("iqoo")) {
            return true;
        }

        return false;
    }



    /**
     * Same reflective call as getRomVersion but with a 13.0 threshold; any exception, such as a
     * missing class or a null result, yields false.
     */
    public static boolean isFtOs13OrLater() {
        boolean ret = false;
        try {
            Class<?> ftBuild = Class.forName("android.os.FtBuild");
            Method method = ftBuild.getDeclaredMethod("getRomVersion");
            method.setAccessible(true);
            Float os = (Float) method.invoke(null);
            if (os >= 13.0) {
                ret = true;
            }
        } catch (Exception e) {
        }
        return ret;
    }

    public static String getDeviceType() {
        String deviceType = ReflectUtil.getSystemProperties("ro.vivo.device.type", "phone");
        // An empty property value falls back to "phone".
        if (!TextUtils.isEmpty(deviceType)) {
            return deviceType;
        }
        return "phone";
    }

    /**
     * The second property is read only when the first is empty, and the result can still be empty.
     */
    static String getSysVersion() {
        String version = ReflectUtil.getSystemProperties("ro.build.version.bbk");
        if (TextUtils.isEmpty(version)) {
            version = ReflectUtil.getSystemProperties("ro.vivo.product.version");
        }
        return version;
    }

    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds half up for positive values: 10 dp at density 2.75 is
        // 27.5, which becomes 28. Unlike pxToDp, there is no null check.
        return (int) (dp * scale + 0.5f);
    }

    public static int pxToDp(Context context, float px) {
        if(context == null){
            return 0;
        }
        float d = context.getResources().getDisplayMetrics().density;
        // A non-positive density is replaced by 3.0, so 100 px then becomes 33.33 + 0.5, which
        // truncates to 33.
        if(d <= 0){
            d = 3.0f;
        }
        return (int)((double)(px / d) + 0.5D);
    }

    public static boolean isRtl() {
        // Uses the default locale, not any view's resolved layout direction.
        return (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) ==
                ViewCompat.LAYOUT_DIRECTION_RTL);
    }

    /**
     * 设备信息，包括品牌、机型、产品型号和系统版本。
     *
     * @return 所有相关的设备信息，全放到Map对象里
     */
    public static Map<String, String> getDeviceInfo() {
        // The returned HashMap is mutable; getCommonParams adds its entries to this same map.
        Map<String, String> deviceInfo = new HashMap<>();
        deviceInfo.put("brand", getBrand());
        deviceInfo.put("model", getModel());
        deviceInfo.put("productName", getProductModel());
        deviceInfo.put("romVer", getRomVersion());
        return deviceInfo;
    }


    public static String getBrand() {
        // Falls back to Build.BRAND when the manufacturer property is empty.
        String brandSystemProperty = ReflectUtil.getSystemProperties("ro.product.manufacturer");
        if (!TextUtils.isEmpty(brandSystemProperty)) {
            return brandSystemProperty;
        }
        return Build.BRAND;
    }

    /**
     * Returns "package,versionCode,versionName"; if the lookup throws NameNotFoundException, the
     * builder is still empty and "" is returned.
     */
    public static String getAppInfo(Context context) {
        String packageName = context.getPackageName();
        PackageManager packageManager = context.getPackageManager();
        StringBuilder sb = new StringBuilder();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_GIDS);

            if (TextUtils.equals("com.vivo.tipssdk.app", packageInfo.packageName) &&
                    !TextUtils.equals(TipsServerConfig.getServerUrl(), "https://tips.example")){
                // 非该服务地址时使用固定的包名和版本
                String quanwangtongVersionName = "8.3.4.0";
                int quanwangtongVersionCode = 834000;
                sb.append("com.iqoo.secure").append(",");
                sb.append(quanwangtongVersionCode).append(",");
                sb.append(quanwangtongVersionName);
            }else{
                sb.append(packageInfo.packageName).append(",");
                sb.append(packageInfo.versionCode).append(",");
                sb.append(packageInfo.versionName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        SLog.v("Util", "appinfo = " + sb.toString());
        return sb.toString();
    }


    /**
     * Returns the names of bonded devices joined with ";", with no trailing separator. Any
     * exception during the lookup, such as a missing adapter or permission, is logged, and the
     * names gathered so far are returned.
     */
    public static String getBluetoothDeviceNames() {
        StringBuilder deviceNames = new StringBuilder();
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        try {
            Set<BluetoothDevice> bondedDevices = defaultAdapter.getBondedDevices();
            if (bondedDevices != null && bondedDevices.size() > 0) {
                for (BluetoothDevice device : bondedDevices) {
                    if (!TextUtils.isEmpty(deviceNames)) {
                        deviceNames.append(";");
                    }
                    deviceNames.append(device.getName());
                }
            }
            SLog.v("Util", "BluetoothDeviceInfo = " + deviceNames.toString());
        } catch (Exception e) {
            SLog.e("Util", "e = " + e.getMessage());
        }
        return deviceNames.toString();
    }


    //获取状态栏高度（px）
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        if (context != null) {
            Resources resources = context.getResources();
            // Looks up the platform dimension by name; the result stays 0 when the context is null
            // or no such resource id exists.
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = resources.getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }


    public static boolean isNightMode(Context context) {
        try {
            // Only the night bits of uiMode are compared, so an undefined night mode counts as not
            // night. Any exception, such as from a null context, gives false.
            int uiModeTypeNight = context.getResources().getConfiguration().
                    uiMode & Configuration.UI_MODE_NIGHT_MASK;
            boolean isNightMode =  uiModeTypeNight == Configuration.UI_MODE_NIGHT_YES;
            return isNightMode;
        }catch (Exception e) {
            SLog.e("Util", "getNightMode: ex", e);
            return false;
        }
    }


    public static Map<String, String> getCommonParams(Context context) {
        Map<String, String> commonParams = getDeviceInfo();
        commonParams.put("sysver", getSysVersion());
        Locale locale = Locale.getDefault();
        // Formatted as language_country, e.g. zh_CN; a locale with no country gives a trailing
        // underscore such as "en_".
        commonParams.put("language", locale.getLanguage() + "_" + locale.getCountry());
        commonParams.put("androidVer", getAndroidVersion());
        commonParams.put("ucver", String.valueOf(TipsUtils.getTipsVersionCode(context)));
        // Wall-clock time minus time since boot estimates when the device booted: with the clock
        // at T ms and 3,600,000 ms since boot, the value is T − 3,600,000.
        commonParams.put("elapsedtime", String.valueOf(System.currentTimeMillis() - android.os.SystemClock.elapsedRealtime()));
        return commonParams;
    }


}
