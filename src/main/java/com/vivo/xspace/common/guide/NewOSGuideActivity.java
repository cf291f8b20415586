/*
 * Runs a paged feature guide shown on entry to the private space, then either hands off to a
 * launcher intent or simply finishes. onCreate requires a nested intent under "intent_from_verify"
 * and finishes without one. Otherwise it decides needGuide (profile environment not ready yet) and
 * the page count, then builds views before the pager, because the pager's page callback changes
 * the skip and next buttons. currentPage is the shared cursor that the page callback, the next
 * button and back navigation all move. Two receivers live from onCreate to onDestroy: one removes
 * the task on the home key, the other ends the loading state once initialization is reported done.
 */
package com.vivo.xspace.common.guide;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.VivoPagerSnapHelper;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.widget.button.VButton;
import com.torviria.widget.components.progress.VProgressBar;
import com.torviria.widget.pageindicator.VPageIndicator;
import com.vivo.springkit.nestedScroll.NestedScrollLayout;
import com.vivo.springkit.nestedScroll.NestedScrollLayout3;
import com.vivo.xspace.R;
import com.vivo.xspace.XSpaceApp;
import com.vivo.xspace.common.BaseActivity;
import com.vivo.xspace.common.data.utils.XSpaceSPUtils;
import com.vivo.xspace.common.data.utils.XSpaceUtils;
import com.vivo.xspace.utils.CommonUtils;

import sdk.guidetip.GuideTipFragment;
import app.compat.util.EnvironmentUtils;
import app.compat.util.PreloadUtils;
import app.compat.util.SecureSettings;
import app.compat.util.UiUtils;
import app.fileutil.ProInitUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import vivo.util.VLog;

public class NewOSGuideActivity extends BaseActivity {
    private static final String TAG = "NewOSGuideActivity";

    public ViewPager2 viewPager;
    private TextView skipButton;
    private VButton nextButton;
    private LinearLayout contentLayout;
    private TextView statusText;
    private VProgressBar progressBar;
    private FragmentStateAdapter pagerAdapter;
    /**
     * Starts at 2 and is reset in onCreate before initViewPager, since the adapter's item count,
     * the indicator count and the last-page checks all read it.
     */
    private int pageCount = 2;
    /**
     * Mirrors the pager's selected page; onPageSelected writes it for swipes, while the next
     * button and back navigation change it and then move the pager to match.
     */
    private int currentPage;
    /**
     * True when neither the in-memory ready flag nor the saved profile flag was set at onCreate;
     * the init-done broadcast does not reset it, so the next button keeps finishing the guide
     * directly.
     */
    private boolean needGuide;
    private Context context;

    /**
     * These three values are copied from the verify intent and passed unchanged to
     * startVirtualLauncher in finishGuide.
     */
    private String fromSource;
    private float fromRadius;
    private boolean funcSwitchCheck;

    private Intent fromIntent;

    /**
     * A close-system-dialogs broadcast carries a "reason" extra; only the "homekey" reason removes
     * the whole task, and any other reason is ignored.
     */
    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            if ("homekey".equals(reason)) {
                finishAndRemoveTask();
            }
        }
    };

    /**
     * Only hides the loading state; needGuide and the visible layout stay as they are.
     */
    private BroadcastReceiver initDoneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            VLog.d(TAG, "InitInnerAppReceiver_state===>action:" + action);
            if (action != null && action.equals("com.vivo.xspace.PROUSER_INIT_DONE")) {
                // 初始化完成，隐藏进度
                showInitLoading(false);
            }
        }
    };

    /**
     * Clears the first-entry flag before either exit path. When privacyVerified is set, it
     * preloads apps, sets launcher status 1 and notifies dock observers, then finishes after a
     * short delay. Otherwise it starts the intent built from the saved verify values and finishes
     * at once.
     */
    private void finishGuide() {
        XSpaceSPUtils.setFirstEnterXspaceOs41(false);
        if (XSpaceUtils.privacyVerified) {
            PreloadUtils.preloadPriApps(context);
            EnvironmentUtils.setLauncherStatus(context, 1);
            XSpaceApp.getAppContext().getContentResolver().notifyChange(
                        XSpaceUtils.dockShowSlideUri, null);
            // What 1 is the only message FinishActivityHandler acts on; it holds the activity
            // weakly, so the 100 ms delay cannot keep a destroyed activity alive.
            new FinishActivityHandler(this).sendEmptyMessageDelayed(1, 100);
            return;
        }
        Intent intent = EnvironmentUtils
                .startVirtualLauncher(context, fromIntent, fromSource,
                        funcSwitchCheck, fromRadius);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back steps one page toward the start, e.g. from page 2 to page 1. Only on page 0 does it
        // clear privacyVerified and notify dock observers before the default back handling
        // finishes the activity.
        if (currentPage > 0) {
            currentPage--;
            viewPager.setCurrentItem(currentPage, true);
        } else {
            XSpaceUtils.privacyVerified = false;
            XSpaceApp.getAppContext().getContentResolver().notifyChange(XSpaceUtils.dockShowSlideUri, null);
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_os_guide);
        // Both receivers are registered before the intent checks that may call finish, so the
        // unregister calls in onDestroy always have a matching registration.
        registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        registerReceiver(initDoneReceiver, new IntentFilter("com.vivo.xspace.PROUSER_INIT_DONE"));
        SecureSettings.activityStack.add(this);
        context = this;

        Intent intent = getIntent();
        try {
            // A missing extra leaves fromIntent null, and a non-Intent parcelable throws on the
            // cast; both end in finish().
            fromIntent = null != intent ? (Intent) intent.getParcelableExtra("intent_from_verify") : null;
            if (null != fromIntent) {
                fromSource = fromIntent.getStringExtra("from_source");
                funcSwitchCheck = fromIntent.getBooleanExtra("func_switch_check", false);
                fromRadius = fromIntent.getFloatExtra("from_radius", 0);
                VLog.d(TAG, "onCreate: sProfileEnvSetted: " + ProInitUtils.proUserReady + "; " +
                        "XSpaceSPUtils.getProUserSetted: " + XSpaceSPUtils.isProUserSetted(this));
                // 如果未初始化或者初始化未完成，需等待初始化完成，显示“正在初始化”后再重新开始。
                needGuide = !(ProInitUtils.proUserReady || XSpaceSPUtils.isProUserSetted(this));
                // With drag support the pager gets a third page; initViewPager adds that page's
                // data only when the count is exactly 3.
                pageCount = EnvironmentUtils.isGallerySupportDrag() ? 3 : 2;
                initViews();
                initViewPager();
            } else {
                finish();
            }
        } catch (Exception e) {
            VLog.d(TAG, "intent error = " + e.getMessage());
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SecureSettings.activityStack.remove(this);
        unregisterReceiver(homeKeyReceiver);
        unregisterReceiver(initDoneReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        VLog.d(TAG, "onResume: sProfileEnvSetted: " + ProInitUtils.proUserReady + "; XSpaceSPUtils.getProUserSetted: " + XSpaceSPUtils.isProUserSetted(this));
        // Readiness is checked again on every resume, so the next button fades back in if
        // initialization finished while the activity was not in front; with needGuide false the
        // status views sit inside the hidden content layout.
        showInitLoading(!(ProInitUtils.proUserReady || XSpaceSPUtils.isProUserSetted(this)));
    }

    private void initViews() {
        skipButton = findViewById(R.id.skip);
        // In system color mode the skip text uses palette index 1 in dark mode and index 2
        // otherwise, falling back to the primary color when no palette list is returned.
        if (VThemeIconUtils.isSystemColorModeEnable()) {
            final int color;
            final int[] colorArr = VThemeIconUtils.getSystemColorList();
            int systemColor = VThemeIconUtils.getSystemPrimaryColor();
            if (colorArr != null) {
                if (UiUtils.isDarkMode(context)) {
                    color = colorArr[1];
                } else {
                    color = colorArr[2];
                }
            } else {
                color = systemColor;
            }
            skipButton.setTextColor(color);
        }

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishGuide();
            }
        });

        nextButton = findViewById(R.id.next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With the guide pages active, next advances until the last page and then
                // finishes. For example, with pageCount 3, page 1 moves to page 2, and on page 2
                // the check 3 < 3 fails, so it calls finishGuide. With needGuide it always
                // finishes.
                if (!needGuide) {
                    if (currentPage + 1 < pageCount) {
                        currentPage++;
                        viewPager.setCurrentItem(currentPage, true);
                    } else {
                        finishGuide();
                    }
                } else {
                    finishGuide();
                }
            }
        });
        contentLayout = findViewById(R.id.content);
        statusText = findViewById(R.id.tv_status);
        progressBar = findViewById(R.id.progressBar);

        // In the loading case skip is removed and the status content is shown;
        // showInitLoading(true) hides the next button until the done broadcast or a later resume
        // reports readiness.
        if (needGuide) {
            skipButton.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            showInitLoading(true);
        } else {
            skipButton.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        }
    }

    private void showInitLoading(boolean show) {
        // Does nothing until initViews has looked up all three views, so a broadcast or resume
        // that arrives after an early finish in onCreate has no effect.
        if (nextButton != null && progressBar != null && statusText != null) {
            if (show) {
                // INVISIBLE rather than GONE keeps the button's space, so the layout does not
                // shift when it fades back in.
                nextButton.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                statusText.setText(getString(R.string.profile_env_loadding));
            } else {
                nextButton.setVisibility(View.VISIBLE);
                // The button is made visible first and then faded from alpha 0 to 1 over 250 ms
                // along a cubic easing curve.
                ObjectAnimator animator = ObjectAnimator.ofFloat(nextButton, "alpha", 0f, 1f);
                animator.setDuration(250);
                PathInterpolator pathInterpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1);
                animator.setInterpolator(pathInterpolator);
                animator.start();
                progressBar.setVisibility(View.INVISIBLE);
                statusText.setText(R.string.profile_env_loadding_done);
            }
        }
    }

    public void initViewPager() {
        viewPager = findViewById(R.id.viewpager);
        List<String> titles = new ArrayList<>();
        List<String[]> contents = new ArrayList<>();
        List<Integer> icons = new ArrayList<>();
        ////////////////////////////// 准备数据 //////////////////////////////////////
        titles.add(getString(R.string.profile_guide_func_switch));
        contents.add(new String[]{getString(R.string.profile_guide_func_switch_xspace_open), getString(R.string.profile_guide_func_switch_xspace_close)});
        icons.add(R.mipmap.vspace_page_guidetip_flow_switch);
        titles.add(getString(R.string.profile_guide_func_side_list_bar));
        // Pages with a single description pass an empty second line.
        contents.add(new String[]{getString(R.string.profile_guide_func_side_list_bar_desc), ""});
        icons.add(R.mipmap.vspace_page_guidetip_side_operation);
        if (pageCount == 3) {
            titles.add(getString(R.string.profile_guide_func_drag_to_vspace));
            contents.add(new String[]{getString(R.string.profile_guide_func_drag_to_vspace_desc), ""});
            icons.add(R.mipmap.vspace_page_guidetip_move_files);
        }
        ///////////////////////////////////////////////////////////////////////////

        pagerAdapter = new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                // ViewPager2's adapter tags the fragments it adds as "f" followed by the item id,
                // which by default is the position; reusing a fragment already under that tag
                // avoids building a second one for the same page.
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("f" + position);
                if (fragment != null) {
                    return fragment;
                } else {
                    GuideTipFragment guideTipFragment = new GuideTipFragment();
                    String[] content = contents.get(position);
                    // needGuide is passed to each page so the fragment can match the loading or
                    // guide mode.
                    guideTipFragment.setContent(needGuide, titles.get(position), content[0], content[1], icons.get(position));
                    return guideTipFragment;
                }
            }

            @Override
            public int getItemCount() {
                return pageCount;
            }
        };

        viewPager.setOffscreenPageLimit(1);//ViewPager缓存界面数，默认缓存下一个界面
        viewPager.setAdapter(pagerAdapter);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps currentPage in step with swipes as well as button moves. On the last page
                // skip is hidden and next reads as start; with needGuide the label is always
                // start.
                currentPage = position;
                VPageIndicator indicator = findViewById(R.id.indicator);
                indicator.setLevel(position);
                if (!needGuide) {
                    if (currentPage == pageCount - 1) {
                        skipButton.setVisibility(View.INVISIBLE);
                        nextButton.setText(getString(R.string.virtual_main_btn_start));
                    } else {
                        skipButton.setVisibility(View.VISIBLE);
                        nextButton.setText(getString(com.vivo.xspace.common.R.string.vspace_common_next));
                    }
                } else {
                    nextButton.setText(getString(R.string.virtual_main_btn_start));
                }
            }
        });
        // currentPage is 0 here, so this jumps to the first page without animation and triggers
        // the first onPageSelected call.
        viewPager.setCurrentItem(currentPage, false);

        // 设置指示器
        VPageIndicator mVPageIndicator = findViewById(R.id.indicator);
        mVPageIndicator.setCount(pageCount);

        if (CommonUtils.isRtl()) {
            // Mirrors the indicator around its vertical axis so the page dots follow right-to-left
            // order.
            mVPageIndicator.setRotationY(180f);
        }

        // 设置viewpager与SnapHelper
        NestedScrollLayout mNestedScrollLayout = (NestedScrollLayout3) findViewById(R.id.nestedscroll);
        mNestedScrollLayout.setIsViewPager(true);

        // ViewPager2's first child is its internal RecyclerView; the type check means the snap
        // helper is attached only when that holds.
        View viewPagerRv = viewPager.getChildAt(0);
        if (viewPagerRv instanceof RecyclerView) {
            VivoPagerSnapHelper mVivoPagerSnapHelper = new VivoPagerSnapHelper();
            mVivoPagerSnapHelper.attachToRecyclerView((RecyclerView) viewPagerRv);

            // Please set the VivoPagerSnapHelper to the NestedScrollLayout
            mNestedScrollLayout.setVivoPagerSnapHelper(mVivoPagerSnapHelper);
        }
    }

    /**
     * Static, so the pending delayed message keeps no strong reference to the activity; the
     * no-argument Handler uses the looper of the thread that creates it, which in finishGuide is
     * the UI thread.
     */
    private static class FinishActivityHandler extends Handler {
        private final WeakReference<Activity> activityRef;

        FinishActivityHandler(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == 1) {
                Activity activity = activityRef.get();
                if (activity != null) {
                    activity.finish();
                }
            }
            super.handleMessage(msg);
        }
    }
}
