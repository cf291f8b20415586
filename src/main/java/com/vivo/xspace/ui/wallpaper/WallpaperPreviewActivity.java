/*
 * Full-screen pager that previews the files passed in the "wallpaper" list extra, starting at the
 * "index" extra, and applies the one on screen. onCreate makes the system bars transparent, moves
 * the toolbar below the status bar, and sets up a ViewPager2 with WallpaperPagerAdapter and a snap
 * helper. currentIndex follows the selected page. The apply button saves that path as the
 * wallpaper, notifies observers of XSpaceUtils.changeWallpaperUri, and returns the index as
 * "currentPos" with RESULT_OK before finishing.
 */
package com.vivo.xspace.ui.wallpaper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.loader.R;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.VivoPagerSnapHelper;
import androidx.viewpager2.widget.ViewPager2;

import com.torviria.widget.button.VButton;
import com.torviria.widget.toolbar.VToolbar;
import com.vivo.springkit.nestedScroll.NestedScrollLayout;
import com.vivo.springkit.nestedScroll.NestedScrollLayout3;
import com.vivo.xspace.XSpaceApp;
import com.vivo.xspace.common.BaseActivity;
import com.vivo.xspace.common.data.utils.XSpaceSPUtils;
import com.vivo.xspace.common.data.utils.XSpaceUtils;

import java.util.ArrayList;

import widget.WallpaperPagerAdapter;

import app.compat.util.EnvironmentUtils;
import app.compat.util.SecureSettings;
import app.compat.util.UiUtils;
import app.compat.util.XSpaceLog;

public class WallpaperPreviewActivity extends BaseActivity {
    private VButton applyButton;
    private VToolbar toolbar;
    private RelativeLayout bottomBar;
    private ViewPager2 viewPager;
    private int statusBarHeight;
    private int navigationBarHeight;
    private ArrayList<String> imagePaths;
    /**
     * Index into imagePaths of the page on screen. It starts from the "index" extra, is updated by
     * onPageSelected, and is read by the apply button.
     */
    private int currentIndex;

    /**
     * On a "homekey" reason it finishes and removes the task outside split screen, and in every
     * case it overrides the exit transition.
     */
    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            if (reason != null && reason.equals("homekey")) {
                if (!EnvironmentUtils.isInSplitScreen(WallpaperPreviewActivity.this)) {
                    finishAndRemoveTask();
                }
                overridePendingTransition(0, 2130771980);
            }
        }
    };

    /**
     * 获取底部导航栏高度值
     */
    private int getNavigationBarHeight() {
        // Returns the system "navigation_bar_height" dimension only when gesture navigation is
        // off, and 0 otherwise.
        int height = 0;
        if (isGestureNavigationOff()) {
            Resources resources = getResources();
            height = resources.getDimensionPixelSize(resources.getIdentifier("navigation_bar_height", "dimen", "android"));
        }
        return height;
    }

    /**
     * Looks up the system "status_bar_height" dimension by name through the application context.
     * If no such resource exists (id 0), it returns 1 pixel.
     */
    private static int getStatusBarHeight() {
        Resources resources = XSpaceApp.getAppContext().getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return XSpaceApp.getAppContext().getResources().getDimensionPixelSize(resourceId);
        }
        return 1;
    }

    private boolean isGestureNavigationOff() {
        // A missing "navigation_gesture_on" setting reads as 0, so gesture navigation counts as
        // off unless the setting is non-zero.
        return Settings.Secure.getInt(getContentResolver(), "navigation_gesture_on", 0) == 0;
    }

    /**
     * 设置状态栏和底部导航栏透明
     */
    private void setTransparentSystemBars() {
        Window window = getWindow();
        if (window != null) {
            View decorView = window.getDecorView();
            if (decorView != null) {
                // These flags let the content draw behind the status and navigation bars. For that
                // reason, onCreate offsets the toolbar by the status bar height.
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }

            window.setNavigationBarColor(Color.TRANSPARENT);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebinds every page so the images are laid out again for the new configuration. viewPager
        // is assigned in onCreate.
        viewPager.getAdapter().notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_wallpaper_preview);
        SecureSettings.activityStack.add(this);
        navigationBarHeight = getNavigationBarHeight();
        boolean navStatus = isGestureNavigationOff();
        XSpaceLog.logDebug("WallpaperPreviewActivity", "navi height=" + navigationBarHeight + ", navStatus=" + navStatus);
        setTransparentSystemBars();
        XSpaceLog.logDebug("WallpaperPreviewActivity", "navi height dp=" + UiUtils.px2dp(this, navigationBarHeight));
        statusBarHeight = getStatusBarHeight();
        XSpaceLog.logDebug("WallpaperPreviewActivity", "statusbar height=" + statusBarHeight);
        imagePaths = getIntent().getStringArrayListExtra("wallpaper");
        currentIndex = getIntent().getIntExtra("index", 0);
        toolbar = (VToolbar) findViewById(R.id.title);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
        // The transparent bars let the layout start at the top of the screen, so the toolbar is
        // pushed down by the status bar height.
        layoutParams.topMargin = statusBarHeight;
        toolbar.setLayoutParams(layoutParams);
        toolbar.setNavigationIcon(3859);
        toolbar.setTitleMarginDimen(48);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        applyButton = findViewById(R.id.btn_wallpaper_apply);
        int strokeColor = getColor(R.color.wallpaper_apply_btn_stroke_color);
        applyButton.setStrokeColor(strokeColor);
        applyButton.setFollowColor(false);
        bottomBar = findViewById(R.id.wallpaper_preview_bottom);
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
        layoutParams1.bottomMargin = UiUtils.dp2px(this, 48.0f);
        bottomBar.setLayoutParams(layoutParams1);
        viewPager = findViewById(R.id.wallpaper_preview_pager);
        // Keeps one page on each side of the current one built, so the neighbours are ready while
        // swiping.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Only page selection changes state; the other two callbacks just call super.
                currentIndex = position;
            }
        });
        ViewPager2 viewPager2 = viewPager;
        WallpaperPagerAdapter pagerAdapter = new WallpaperPagerAdapter(this, imagePaths, viewPager2);
        viewPager2.setAdapter(pagerAdapter);
        // Jumps to the tapped wallpaper without animation. If the extra was missing, the first
        // page is shown.
        viewPager.setCurrentItem(currentIndex, false);
        this.viewPager.setMotionEventSplittingEnabled(false);
        // ViewPager2 holds its pages in a RecyclerView as its first child. The snap helper is
        // attached to that view and handed to the NestedScrollLayout container, which is told it
        // wraps a pager.
        View recyclerView = viewPager.getChildAt(0);
        NestedScrollLayout scrollLayout = (NestedScrollLayout3) findViewById(R.id.container);
        scrollLayout.setIsViewPager(true);
        if (recyclerView instanceof RecyclerView) {
            VivoPagerSnapHelper pagerSnapHelper = new VivoPagerSnapHelper();
            pagerSnapHelper.attachToRecyclerView((RecyclerView) recyclerView);
            scrollLayout.setVivoPagerSnapHelper(pagerSnapHelper);
        }
        applyButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                try {
                    XSpaceLog.logDebug("WallpaperPreviewActivity", "apply current position=" + currentIndex);
                    // A null list or an out-of-range index throws here and is caught below. In
                    // that case no result is set, the activity still finishes, and the list screen
                    // keeps its selection.
                    final String wallpaperPath = imagePaths.get(currentIndex);
                    final Context appContext = XSpaceApp.getAppContext();
                    // Saves the path through the application context, then notifies observers of
                    // changeWallpaperUri that the wallpaper changed.
                    XSpaceSPUtils.setWallpaperPath(appContext, wallpaperPath);
                    appContext.getContentResolver().notifyChange(XSpaceUtils.changeWallpaperUri, null, 32768);
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.xspace_setting_wallpaper_success), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    // The list screen reads "currentPos" in onActivityResult to move its
                    // highlight.
                    intent.putExtra("currentPos", currentIndex);
                    setResult(Activity.RESULT_OK, intent);
                } catch (Exception e) {
                    XSpaceLog.logError("WallpaperPreviewActivity", "wallpaperList is null? "+(imagePaths == null)+"; " + e.toString());
                }
                finish();
            }
        });
        registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the receiver registration and the activityStack entry made in onCreate.
        unregisterReceiver(homeKeyReceiver);
        SecureSettings.activityStack.remove(this);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        // Any exception thrown while restoring the saved state is caught and ignored.
        try {
            super.onRestoreInstanceState(savedInstanceState);
        } catch (Exception e) {
        }
    }
}
