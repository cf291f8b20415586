/*
 * Computes screen sizes in pixels and keeps them in static state shared by the whole process.
 * getRealScreenHeight picks a cached Display by the primary or secondary id read through
 * reflection at class load, reads its real metrics, and returns the longer of the two sides.
 * getScreenWidth reads the app's current display width, looks up a height for it in a fixed
 * width-to-height table, and turns a landscape reading into its portrait short side.
 * getScreenHeight only returns what that method last stored, so at least one getScreenWidth call
 * must come first.
 */
package com.vivo.xspace.ui.wallpaper.crop;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Display;

import com.vivo.xspace.XSpaceApp;

import vivo.util.VLog;

public class ScreenMetrics {
    /**
     * -1 until the first getScreenWidth call; after that, the width that call settled on.
     */
    private static int screenWidth = -1;
    private static int screenHeight = -1;
    /**
     * Kept between calls, so when no Display matches the requested id, getRealScreenHeight returns
     * the previous result, or -1 if there is none.
     */
    private static int realScreenHeight = -1;
    /**
     * Maps a portrait width to its height, for example 720 to 1280; initScreenSizeMapIfNeeded
     * fills it on first use.
     */
    private static SparseIntArray screenSizeMap = new SparseIntArray();
    private static int displayId = -1;
    /**
     * Display objects keyed by display id, filled by initDisplays and cast back to Display on
     * lookup.
     */
    private static SparseArray<Object> displayMap = new SparseArray<>();

    private static int primaryDisplayId = -1;
    private static int secondaryDisplayId = -1;

    static {
        // If the class or fields are missing, both display ids stay -1; the primary lookup below
        // then uses the default display and the secondary lookup finds nothing.
        try {
            Class<?> multiDisplayManager = Class.forName("android.multidisplay.MultiDisplayManager");
            primaryDisplayId = (int) multiDisplayManager.getField("DISPLAY_ID_PRIMARY").get(null);
            secondaryDisplayId = (int) multiDisplayManager.getField("DISPLAY_ID_SECONDARY").get(null);
        } catch (Exception e) {
            VLog.e("Display-XSpace", "isDoubleScreen exp:" + e.toString());
        }
    }

    /**
     * SparseIntArray.get yields 0 for a width with no entry, so both callers read 0 as "not in the
     * table".
     */
    private static int getHeightForWidth(int width) {
        int height = 0;
        try {
            if (screenSizeMap != null) {
                height = screenSizeMap.get(width);
            }
        } catch (Exception e) {
            VLog.e("Display-XSpace", "getHeightValue exp:" + e.toString());
        }
        return height;
    }

    /**
     * Fills the cache only while it is empty, so displays that appear after the first call are
     * never added.
     */
    private static void initDisplays() {
        if (displayMap.size() > 0) {
            return;
        }

        DisplayManager mDisplayManager = (DisplayManager) XSpaceApp.getAppContext().getSystemService(Context.DISPLAY_SERVICE);
        Display[] displays = mDisplayManager.getDisplays();
        for (Display display : displays) {
            displayMap.put(display.getDisplayId(), display);
        }
    }

    private static void initScreenSizeMapIfNeeded() {
        try {
            // put overwrites an existing key, so refilling a partly filled map never adds
            // duplicates; once all six entries exist, this block is skipped.
            if (screenSizeMap.size() != 6) {
                screenSizeMap.put(320, 480);
                screenSizeMap.put(480, 800);
                screenSizeMap.put(540, 960);
                screenSizeMap.put(720, 1280);
                screenSizeMap.put(1080, 1920);
                screenSizeMap.put(1440, 2560);
            }
        } catch (Exception e) {
            VLog.e("Display-XSpace", "initScreenSizeMapIfNeeded exp:" + e.toString());
        }
    }

    public static int getPrimaryRealScreenHeight() {
        return getRealScreenHeight(primaryDisplayId);
    }

    public static int getRealScreenHeight(int id) {
        initDisplays();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display curDisplay;
        // Any id that differs from primaryDisplayId selects the secondary display.
        if (id == primaryDisplayId) {
            curDisplay = (Display) displayMap.get(primaryDisplayId == -1 ? Display.DEFAULT_DISPLAY : primaryDisplayId);
        } else {
            curDisplay = (Display) displayMap.get(secondaryDisplayId);
        }

        if (curDisplay != null) {
            curDisplay.getRealMetrics(displayMetrics);
            realScreenHeight = displayMetrics.heightPixels;
        }

        // With no matching Display the fresh metrics stay zeroed, so the width is 0 and this check
        // is skipped. A display that reports width 2400 and height 1080 returns 2400.
        int tempWidth = displayMetrics.widthPixels;
        if (tempWidth > realScreenHeight && tempWidth != 0) {
            VLog.d("Display-XSpace", "realScreenHeight maybe error: screenWidth:" + tempWidth
                    + "," + realScreenHeight);
            realScreenHeight = tempWidth;
        }

        return realScreenHeight;
    }

    public synchronized static int getScreenWidth() {
        int width = XSpaceApp.getAppContext().getResources().getDisplayMetrics().widthPixels;
        // Recomputes only on the first call or when the resource width changes, for example after
        // a rotation; otherwise the cached pair is reused.
        if (screenWidth < 0 || screenWidth != width) {
            initScreenSizeMapIfNeeded();
            screenWidth = width;
            screenHeight = getHeightForWidth(screenWidth);

            // A width that is not in the table, such as 1200, falls back to the resource height.
            if (screenHeight == 0) {
                screenHeight = XSpaceApp.getAppContext().getResources().getDisplayMetrics().heightPixels;
            }

            // In landscape, swaps to the shorter side. A 1920 x 1080 reading becomes width 1080
            // and height 1920 from the table; a width that is not in the table takes the long side
            // that was read as the width.
            if (screenWidth > screenHeight && screenWidth != 0) {
                VLog.d("Display-XSpace", "screenWidth maybe error: screenWidth:" + screenWidth + "," + screenHeight);
                int longSide = screenWidth;
                screenWidth = screenHeight;
                screenHeight = getHeightForWidth(screenWidth);
                if (screenHeight == 0) {
                    screenHeight = longSide;
                }
            }
            VLog.d("Display-XSpace", "screenWidth:" + screenWidth + "," + screenHeight);
        }

        return screenWidth;
    }

    /** The height that the last getScreenWidth() call computed with the width. */
    public synchronized static int getScreenHeight() {
        return screenHeight;
    }
}
