/*
 * Collects small UI helpers: dp and px conversion, vendor drawable lookups by name or reflection,
 * language and dark-mode checks, and turning off a view's night mode. The static block resolves
 * once which class carries night mode, and setNightMode does nothing when that class was not
 * found. The reflective lookups return null or 0 instead of throwing.
 */
package app.compat.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.view.View;

import androidx.annotation.Nullable;

import com.vivo.xspace.R;

import java.lang.reflect.Constructor;
import java.util.Locale;

import reflect.ReflectUtils;

@SuppressWarnings("unused")
public class UiUtils {
	private static Class viewClass;
	private static Class vivoBaseViewClass;
	private static final Class NIGHT_MODE_CLASS;
	private static final boolean NIGHT_MODE_SUPPORTED;

	static {
		// From SDK 29 night mode is looked up on View, and on the vendor base view class before
		// that. A missing class leaves its field null, which makes NIGHT_MODE_SUPPORTED false.
		try {
			viewClass = Class.forName("android.view.View");
		} catch (ClassNotFoundException ignore) {
		}
		try {
			vivoBaseViewClass = Class.forName("android.view.VivoBaseView");
		} catch (ClassNotFoundException ignore) {
		}
		NIGHT_MODE_CLASS = VersionUtils.getSdkInt() >= 29 ? viewClass : vivoBaseViewClass;
		NIGHT_MODE_SUPPORTED = NIGHT_MODE_CLASS != null;

	}

	/**
	 * Passes mode 0 to the view's setNightMode through reflection.
	 */
	public static void disableNightMode(View view) {
		setNightMode(view, 0);
	}

	/**
	 * Adds 0.5 before truncating, which rounds: density 2.75 and 10 dp give 27.5 + 0.5 = 28 px.
	 */
	public static int dp2px(Context context, float dp) {
		return (int)(context.getResources().getDisplayMetrics().density * dp + 0.5);
	}

	@Nullable
	public static Drawable getVivoDrawable(Context context, String name) {
		int resId = UiUtils.getVivoDrawableId(name);
		if (resId == 0) {
			return null;
		}
		try {
			return context.getResources().getDrawable(resId);
		} catch (Exception e) {
			XSpaceLog.logErrorWithCause("UiUtils", "getVivoDrawable", e);
		}
		return null;
	}

	/**
	 * Reads the static int field called name from the framework drawable class; any failure gives
	 * 0, which getVivoDrawable treats as no resource.
	 */
	public static int getVivoDrawableId(String name) {
		try {
			return (int) ReflectUtils.onClass(vivo.R.drawable.class).field(name).get();
		} catch (Exception e) {
			XSpaceLog.logErrorWithCause("UiUtils", "getVivoDrawableId", e);
		}
		return 0;
	}

	@Nullable
	public static Drawable getVivoSelectorDrawable(Context context) {
		try {
			// getIdentifier returns 0 for an unknown name, so the resId > 0 check skips loading.
			int resId = context.getResources().getIdentifier("vigour_list_background_selector_light", "drawable", "vivo");
			if (resId > 0) {
				Drawable drawable = context.getResources().getDrawable(resId);
				if (drawable != null) {
					return drawable;
				}
			}
		} catch (Exception e) {
			XSpaceLog.logErrorWithCause("UiUtils", "getVivoSelectorDrawable", e);
		}

		return null;
	}

	public static Drawable getListViewSelectorDrawable(Context context) {
		try {
			Class vListViewDrawable = Class.forName("android.graphics.drawable.VivoListViewSelectorDrawable");
			Constructor listViewDrawableConstructor = vListViewDrawable.getConstructor(int.class);
			// Builds the selector reflectively with the app's own color resource; any reflection
			// failure is logged and returns null.
			Object listViewDrawableObject = listViewDrawableConstructor.newInstance(context.getColor(R.color.color_D8D8D8));
			if (listViewDrawableObject != null && listViewDrawableObject instanceof Drawable) {
				return (Drawable) listViewDrawableObject;
			}
		} catch (ClassNotFoundException e) {
			XSpaceLog.logDebug("UiUtils","refDrawable ClassNotFoundException d:" + e.getMessage());
		} catch (NoSuchMethodException e) {
			XSpaceLog.logDebug("UiUtils","refDrawable NoSuchMethodException d:" + e.getMessage());
		} catch (Exception e) {
			XSpaceLog.logDebug("UiUtils","refDrawable Exception d:" + e.getMessage());
		}

		return null;
	}

	public static boolean isChineseLanguage() {
		return "zh".equalsIgnoreCase(Locale.getDefault().getLanguage());
	}

	public static boolean isDarkMode(Context context) {
		int flags = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
		return  flags == Configuration.UI_MODE_NIGHT_YES;
	}

	public static boolean isNightModeUsed(Context context) {
		// An unset key gives -2, so only an explicit 1 counts as used.
		return Settings.System.getInt(context.getContentResolver(), "vivo_nightmode_used", -2) == 1;
	}

	/**
	 * Truncates instead of rounding: 28 px at density 2.75 is about 10.18, giving 10.
	 */
	public static int px2dp(Context context, float pxValue) {
		return (int)(pxValue / context.getResources().getDisplayMetrics().density);
	}

	private static void setNightMode(View view, int mode) {
		if (view == null) {
			return;
		}
		if (!NIGHT_MODE_SUPPORTED) {
			return;
		}
		// A view without setNightMode throws, and the exception is swallowed.
		try {
			ReflectUtils.on(view).call("setNightMode", mode);
		} catch (Exception ignore) {
		}
	}

}
