/*
 * Chooses the Typeface for text from the ROM version, the system font in use and a font-size
 * setting, and applies it to TextViews. getTypeface is the single decision point. On ROM 14 or
 * later it asks a hidden Typeface method through reflection; earlier ROMs build variable-font
 * typefaces from font files with a 'wght' and optional 'wdth' axis. The reflective path and the
 * file path each cache results in a static ConcurrentHashMap keyed by string, so equal requests
 * reuse one Typeface. The fixed-weight helpers pass isBbkFont and isAdapt as true, and the apply
 * methods leave a TextView unchanged when the result is null.
 */
package app.compat.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.provider.Settings;
import android.system.Os;
import android.widget.TextView;

import com.vivo.xspace.utils.CommonUtils;

import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;

import vivo.util.VLog;

public class FontCompat {
    /**
     * Cache for reflective lookups, keyed by the tag string plus the weight, for example
     * "default90".
     */
    private static final ConcurrentHashMap<String, Typeface> vivoTypefaceCache;
    private static volatile FontCompat instance;
    /**
     * Symlink read by isBbkFontInUse; the static block sets it once according to SDK level.
     */
    private static final String fontPath;
    /**
     * When this property is "yes", isBbkFontInUse reports false without reading the link.
     */
    private static final boolean overseas = "yes".equals(SystemPropertiesCompat.getWithDefault("ro.vivo.product.overseas", "no"));
    /**
     * Cache for file-built typefaces, keyed by path plus variation string.
     */
    private static final ConcurrentHashMap<String, Typeface> typefaceCache = new ConcurrentHashMap<>();
    /**
     * Denominator of the size ratio in getTypeface, 550 when the property is unset.
     */
    private static final int defaultSize = SystemPropertiesCompat.getInt("persist.vivo.defaultsize", 550);

    static {
        String path;
        // From API 31 onward the link lives under /data/vfonts, and under /data/fonts before that.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            path = "/data/vfonts/VivoFont.ttf";
        } else {
            path = "/data/fonts/VivoFont.ttf";
        }
        fontPath = path;
        vivoTypefaceCache = new ConcurrentHashMap<>();
    }

    private FontCompat() {
    }

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to other
     * threads.
     */
    public static FontCompat getInstance() {
        if (instance == null) {
            synchronized (FontCompat.class) {
                if (instance == null) {
                    instance = new FontCompat();
                }
            }
        }
        return instance;
    }

    /**
     * Checks the name of the link target. If readlink throws, readlink stays empty and the result
     * is false.
     */
    private static boolean isBbkFontInUse() {
        String readlink = "";
        if (!overseas) {
            try {
                String readlink2 = Os.readlink(fontPath);
                readlink = readlink2;
                VLog.d("FontCompat", "Font Path: " + readlink2);
            } catch (Exception e) {
                VLog.e("FontCompat", " readlink : error " + e.getMessage());
            }
            return readlink.contains("DroidSansFallbackBBK");
        }
        return false;
    }

    public Typeface getTypeface(int weight, int width, boolean isBbkFont, boolean isAdapt, Context context) {
        // From ROM 14 the width, isBbkFont and isAdapt arguments are ignored. A global setting of
        // 1 picks the reflective typeface under its second tag, and any other value gives
        // Typeface.DEFAULT.
        if (CommonUtils.getFtRomVersion() >= 14.0f) {
            if (isBbkFontInUse()) {
                return getVivoTypeface(weight, "default");
            }
            return Settings.Global.getInt(context.getContentResolver(), "cur_old_def_font_type", 0) == 1 ? getVivoTypeface(weight, "vivoqihei") : Typeface.DEFAULT;
        } else if (isBbkFont) {
            if (isBbkFontInUse()) {
                if (isAdapt) {
                    // Scales the weight by current font size over default size. For example,
                    // weight 70 with fontsize 1100 and default 550 gives 70 * 2.0 = 140; the int
                    // cast drops fractions.
                    int baseSize = defaultSize;
                    weight = (int) (weight * ((SystemPropertiesCompat.getInt("persist.system.vivo.fontsize", baseSize) * 1.0f) / baseSize));
                }
                return buildVariationTypeface(weight, width);
            }
            // Below ROM 14 with isBbkFont set, any other system font in use yields the platform
            // default.
            return Typeface.DEFAULT;
        } else {
            return buildVariationTypeface(weight, width);
        }
    }

    private Typeface getTypefaceWeight70(Context context) {
        return getTypeface(70, 0, true, true, context);
    }

    private Typeface getTypefaceWeight75(Context context) {
        return getTypeface(75, 0, true, true, context);
    }

    private Typeface getTypefaceWeight85(Context context) {
        return getTypeface(85, 0, true, true, context);
    }

    public Typeface getTypefaceWeight90(Context context) {
        return getTypeface(90, 0, true, true, context);
    }

    public Typeface getTypefaceWeight95(Context context) {
        return getTypeface(95, 0, true, true, context);
    }

    /**
     * Weight is multiplied by 10 and width by 100 for the axis values. Weight 90 with width 0
     * gives "'wght' 900", and weight 90 with width 1 gives "'wght' 900,'wdth' 100". When both are
     * zero, the empty variation is requested.
     */
    private Typeface buildVariationTypeface(int weight, int width) {
        if (weight == 0 && width == 0) {
            return getFallbackTypeface("");
        }
        if (width == 0) {
            return getFallbackTypeface("'wght' " + (weight * 10));
        } else if (weight != 0) {
            return getFallbackTypeface("'wght' " + (weight * 10) + ",'wdth' " + (width * 100));
        } else {
            return getFallbackTypeface("'wght' " + (width * 100));
        }
    }

    /**
     * An empty variation loads a separate file without variation settings; any other string goes
     * to the variable font file.
     */
    private Typeface getFallbackTypeface(String variation) {
        return variation.isEmpty() ? loadTypeface("system/fonts/HYLiLiangHeiJ.ttf", "") : loadTypeface("system/fonts/DroidSansFallbackMonster.ttf", variation);
    }

    /**
     * Only the weight reaches the reflective call, and locale serves only to separate cache
     * entries. A thrown call or a non-Typeface result returns Typeface.DEFAULT uncached, so the
     * lookup is tried again next time.
     */
    private Typeface getVivoTypeface(int weight, String locale) {
        String vivoTypefaceKey = locale + weight;
        ConcurrentHashMap<String, Typeface> concurrentHashMap = vivoTypefaceCache;
        if (concurrentHashMap.containsKey(vivoTypefaceKey)) {
            return concurrentHashMap.get(vivoTypefaceKey);
        }
        try {
            Class<?> typefaceClass = Class.forName("android.graphics.Typeface");
            Method method = typefaceClass.getDeclaredMethod("getVivoTypeface", Integer.TYPE);
            method.setAccessible(true);
            Object typeface = method.invoke(typefaceClass, Integer.valueOf(weight));
            if (typeface instanceof Typeface) {
                Typeface vivoTypeface = (Typeface) typeface;
                concurrentHashMap.put(vivoTypefaceKey, vivoTypeface);
                return vivoTypeface;
            }
        } catch (Exception e) {
            VLog.e("FontCompat", "getVivoTypeface error :" + e.getMessage());
        }
        return Typeface.DEFAULT;
    }

    /**
     * Returns null when building throws, and the failure is not cached, so the next call tries
     * again.
     */
    @SuppressLint({"SecDev_Quality_DR_31"})
    private Typeface loadTypeface(String path, String variation) {
        String typefaceKey = path + variation;
        ConcurrentHashMap<String, Typeface> concurrentHashMap = typefaceCache;
        if (concurrentHashMap.containsKey(typefaceKey)) {
            return concurrentHashMap.get(typefaceKey);
        }
        try {
            Typeface build = variation.isEmpty() ? new Typeface.Builder(path).build() : new Typeface.Builder(path).setFontVariationSettings(variation).build();
            concurrentHashMap.put(typefaceKey, build);
            return build;
        } catch (Exception e) {
            VLog.d("FontCompat", "getTypeface exception: " + e.getMessage());
            return null;
        }
    }

    /**
     * Each apply method skips setTypeface on null, keeping the view's current typeface.
     */
    public void applyTypefaceWeight70(TextView textView) {
        Typeface typeface = getTypefaceWeight70(textView.getContext());
        if (typeface != null) {
            textView.setTypeface(typeface);
        }
    }

    public void applyTypefaceWeight75(TextView textView) {
        Typeface typeface = getTypefaceWeight75(textView.getContext());
        if (typeface != null) {
            textView.setTypeface(typeface);
        }
    }

    public void applyTypefaceWeight85(TextView textView) {
        Typeface typeface = getTypefaceWeight85(textView.getContext());
        if (typeface != null) {
            textView.setTypeface(typeface);
        }
    }

    public void applyTypefaceWeight95(TextView textView) {
        Typeface typeface = getTypefaceWeight95(textView.getContext());
        if (typeface != null) {
            textView.setTypeface(typeface);
        }
    }
}
