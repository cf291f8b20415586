/*
 * Builds a consent screen as a FrameLayout: it inflates one layout holding an app header (icon or
 * image, name, slogan, custom content), an operation area, a privacy statement, optional
 * checkboxes and a negative and a positive VButton. The constructor inflates and looks up the
 * views, then binds to a ModuleInfo, which calls back through onBindResponsive and
 * onResponsiveLayout with a ResponsiveState. Each callback runs initViewParams, which picks a
 * margin and padding set by device type, window status and split state. It then always runs
 * initButtonParams and initPadStartEndParams last, so their values override earlier ones.
 * startAnimation moves a centered copy of the header onto the real header while the other areas
 * fade in, and a static flag limits this to the first start.
 */
package com.torviria.widget.privacycompliance;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.PathInterpolator;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torviria.core.utils.VDeviceUtils;
import com.torviria.core.utils.VDisplayUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VNavigationBarUtils;
import com.torviria.core.utils.VPixelUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VTextWeightUtils;
import com.torviria.core.utils.VViewUtils;
import com.torviria.widget.button.VButton;
import com.torviria.widget.dialog.DialogBuilder;
import com.torviria.widget.listitem.ClickableSpanTextView;
import com.torviria.widget.responsive.ModuleInfo;
import com.torviria.widget.responsive.ResponsiveState;
import com.torviria.widget.responsive.IResponsive;
import com.torviria.widget.scrollbar.VFastScrollView;
import com.vivo.privacycompliance.R;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class VPrivacyComplianceView extends FrameLayout implements IResponsive {
    private static final String TAG = "vprivacycompliance_4.1.0.5";

    private RelativeLayout mRootView;
    private RelativeLayout mContentView;
    private ScrollView mScrollView;
    private LinearLayout mAppContent, mOperationArea, mPrivacyContent, mCheckboxArea, mButtonArea;
    private VButton mNegativeButton, mPositiveButton;
    private ImageView mAppIcon,mAppIconCenter,mAppImg, mAppImgCenter;
    private LinearLayout mAppCustomContent, mAppCustomContentCenter;
    private LinearLayout mAppCenter;
    private TextView mAppName, mAppNameCenter, mAppSlogan, mAppSloganCenter, mPrivacyState;
    private LinearLayout mAccessAppContent, mPrivacyStateContent;
    private TextView mEmptyBarrier;
    /**
     * Bottom padding of the centered header shown during the opening animation. It comes from the
     * start_anim_bottom attribute, or from the dp2Px(40f) default when the attribute is absent,
     * and setStartAnimBottom can replace it later.
     */
    private int mStartAnimBottom = 0;
    /**
     * Responsive state source. The constructor binds this view to it, onConfigurationChanged
     * forwards every new Configuration to it, and it delivers the ResponsiveState that the layout
     * code consumes.
     */
    private ModuleInfo mBaseStateManager = new ModuleInfo();
    /**
     * fontScale saved by initParams while it forces the shared Configuration to 1 to read unscaled
     * text sizes. It is written back afterwards, so it must hold the real system value between
     * those two steps.
     */
    private float mSystemFontScale = 1.0f;

    /**
     * Set by setAutoNightMode and setNightMode when the mode is positive. onConfigurationChanged
     * then reloads the background, text and stroke colors from resources.
     */
    private boolean shouldAutoUpdateColor = false;
    /**
     * Read by initView during construction, when it still holds its initial true, so both buttons
     * start with fillet following on. Later calls to setFollowSystemColor change only color
     * following, not fillets.
     */
    private boolean mEnableFollowColor = true;

    /**
     * 临时调整字体缩放时使用的 Resources
     */
    private Resources mDefaultResources;

    private CacheFileIo mPrivacyComplianceViewClickListener;

    /**
     * Static, so it is shared by every instance in the process. While it is true, initView hides
     * the content areas to prepare the opening animation. The first startAnimation that animates
     * sets it to false, so later instances start fully visible and never animate.
     */
    public static boolean isFirstStart = true;
    /**
     * Opening animation set, kept so releaseAnimation can end it when the view stops being
     * visible.
     */
    private AnimatorSet mStartAnimSet;
    /**
     * From the is_adapter_text_size attribute, default true. When false, initParams reads the name
     * and slogan sizes with fontScale forced to 1, so they ignore the system font size.
     */
    private boolean isAdapterTextSize;
    /**
     * Full real display height in pixels from the constructor, or 0 if reading it failed.
     * refreshMarginBottom uses 80% of it as the threshold for dropping the navigation bar spacer.
     */
    private int mDisplayHeight;

    /**
     * 是否根据导航栏高度调整底部留白
     */
    private boolean isObserverNavigationBar;

    private View mLauncherBottomSpaceNavigationbar;
    /**
     * Checkboxes in the same order as the texts last passed to setCheckbox. setCheckboxChecked
     * indexes into this list, and it is cleared whenever setCheckbox rebuilds the area.
     */
    private ArrayList<CheckBox> mCheckboxs = new ArrayList<>();
    /**
     * Current display density, used as the divisor when top margins are rescaled from the initial
     * density.
     */
    private float mDensity;
    /**
     * Starts at 3.0 from this initializer, which runs before the constructor body. The constructor
     * then replaces it with the initial display density, keeping 3.0 when that cannot be read.
     * Margins multiplied by it and divided by mDensity follow the initial density rather than the
     * current one.
     */
    private float DEFAULT_DENSITY = 3.0f;
    /**
     * Shorter side of the real display in dp, or 0 if reading the metrics failed. startAnimation
     * skips the animation and shows the final state directly when it equals 225.
     */
    private int mRealSmallWidth;
    private Context mContext;
    /**
     * Reflected embedding check, cached in a static on first successful lookup. Whichever branch
     * of isPadSplitLayout fills it first, that Method is the one every later call and every
     * instance uses.
     */
    private static Method sIsEmbeddingMethod = null;
    /**
     * Result of isPadSplitLayout for the latest responsive state. It is read by the button, pad
     * and default layout steps that follow in the same pass.
     */
    private boolean mIsPadSplit;

    public VPrivacyComplianceView(Context context) {
        this(context, null);
    }

    public VPrivacyComplianceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * The attributes must be read before init, because initView applies mStartAnimBottom when
     * isFirstStart is set. Metrics and binding come after inflation, because binding can trigger
     * onBindResponsive, which needs every view field. defStyleAttr is accepted but not passed on
     * or used.
     */
    public VPrivacyComplianceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        //定义 context
        this.mContext = context;
        // Must run before any layout pass, because initParams and the fold branches scale margins
        // by DEFAULT_DENSITY / mDensity.
        DEFAULT_DENSITY = getDefaultDisplayDensity();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.privacy_compliance_view);
        // Each attribute has a default, so a view built from code with null attrs gets 40 dp
        // bottom padding and both flags true.
        mStartAnimBottom = typedArray.getDimensionPixelSize(R.styleable.privacy_compliance_view_start_anim_bottom, VPixelUtils.dp2Px(40f));
        isObserverNavigationBar = typedArray.getBoolean(R.styleable.privacy_compliance_view_is_observer_navigationBar, true);
        isAdapterTextSize = typedArray.getBoolean(R.styleable.privacy_compliance_view_is_adapter_text_size, true);
        typedArray.recycle();
        init();

        // Density is read from this view's resources, while the metrics below come from the
        // activity's default display.
        mDensity = getResources().getDisplayMetrics().density;
        try {
            Display display = getResponsiveSubject().getWindowManager().getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getRealMetrics(displayMetrics);// ：返回整个屏幕的尺寸（适用于确定状态栏等系统修饰的存在）
            mDisplayHeight = displayMetrics.heightPixels;
            // Real metrics include system bars, and the shorter side is taken so the value does
            // not depend on rotation. For example, 1080x2400 at density 3.0 gives min 1080, so
            // mRealSmallWidth is 360 dp. If getResponsiveSubject yields no activity or the call
            // throws, only a log is written and both fields stay 0.
            int realSmallWidth = Math.min(mDisplayHeight, displayMetrics.widthPixels);//不能直接获取 displayMetrics.widthPixels。
            mRealSmallWidth = (int) (realSmallWidth / mDensity);
        } catch (Exception e) {
            //此处获取可能异常。
            VLogUtils.e(TAG,"get DisplayMetrics error:",e);
        }


        // Binding happens after every view reference is set, so the onBindResponsive callback can
        // lay them out at once.
        mBaseStateManager.bindResponsive(this);

        //这两个 view ，设置上不跟随黑夜模式变化。
        VReflectionUtils.setNightMode(mAppIcon, 0);
        VReflectionUtils.setNightMode(mAppIconCenter, 0);
    }


    /**
     * Covariant override that returns the inflated inner RelativeLayout, not the top of the view
     * hierarchy as View.getRootView does. Callers of getRootView on this type therefore get the
     * layout root.
     */
    @Override
    public RelativeLayout getRootView() {
        return mRootView;
    }


    /**
     * Ending the set on hide jumps every animator to its end value and runs onAnimationEnd. The
     * real header is then visible and all areas are opaque, even if the view was hidden
     * mid-animation.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility != VISIBLE) {
            releaseAnimation();
        }
    }

    /**
     * First layout pass, delivered once binding completes.
     */
    @Override
    public void onBindResponsive(ResponsiveState responsiveState) {
        VLogUtils.d(TAG, "onBindResponsive");
        initViewParams(responsiveState);
    }

    /**
     * Later layout passes. changed is not checked, so every callback recomputes all margins from
     * scratch.
     */
    @Override
    public void onResponsiveLayout(Configuration configuration, ResponsiveState responsiveState, boolean changed) {
        VLogUtils.d(TAG, "onResponsiveLayout");
        initViewParams(responsiveState);
    }

    /**
     * Only device type 2, marked as pad in the code's own comment, is checked; other types return
     * false without reflection. On Android 13 and later it asks the window extensions
     * SplitController whether the current activity is embedded. Earlier releases call a
     * no-argument Activity method by reflection on the context. Any reflection or cast failure
     * leaves the result false, and it is logged only when debug logging is on.
     */
    private boolean isPadSplitLayout(ResponsiveState responsiveState) {
        boolean isPadSplitLayout = false;
        // 仅 pad 判断是否为分屏嵌入
        if (responsiveState.deviceType == 2) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    Class<?> splitControllerClass = Class
                            .forName("androidx.window.extensions.embedding.SplitController");
                    Method getInstance = splitControllerClass.getDeclaredMethod("getInstance");
                    Object splitController = getInstance.invoke(null);
                    if (splitController != null) {
                        // The Method is looked up once and reused. If splitController is null, the
                        // result stays false and nothing is cached.
                        if (sIsEmbeddingMethod == null) {
                            sIsEmbeddingMethod = splitController.getClass().getDeclaredMethod("isActivityEmbedded",
                                    Activity.class);
                            sIsEmbeddingMethod.setAccessible(true);
                        }
                        isPadSplitLayout = (boolean) sIsEmbeddingMethod.invoke(splitController, getContext());
                    }
                } else {
                    // Same static cache as the branch above; a Method already cached by the other
                    // branch is reused as is.
                    if (sIsEmbeddingMethod == null) {
                        sIsEmbeddingMethod = Class.forName("android.app.Activity").getDeclaredMethod("canBeBreak");
                        sIsEmbeddingMethod.setAccessible(true);
                    }
                    isPadSplitLayout = (boolean) sIsEmbeddingMethod.invoke(getContext());
                }
            } catch (Exception e) {
                if (VLogUtils.sIsDebugOn) {
                    VLogUtils.e(TAG, "isSplitLayout error1: " + e.getMessage());
                }
            }
        }
        return isPadSplitLayout;
    }

    /**
     * Builds a full margin and padding set from the responsive state. Window status 256 scales
     * spacing by 0.625 and leaves the resource configuration alone. Any other status writes the
     * responsive orientation into this view's resources. Then one of three branches runs: fold
     * large window, fold small window, or default. Only window statuses 1, 16 and 256, or pad
     * split, reach initParams in the default branch. The button and pad steps always run last and
     * can override margins set here.
     */
    private void initViewParams(ResponsiveState responsiveState) {
        mIsPadSplit = isPadSplitLayout(responsiveState);
        float ratio;

        // Only ratio feeds the scaled dimensions. For example, a 100 px scroll top margin becomes
        // 62 px at 0.625 and stays 100 px at 1.
        if (responsiveState.getWindowStatus() == 256) {
            ratio = 0.625f;
        } else {
            Configuration configuration = mContext.getResources().getConfiguration();
            // In pad split, the orientation is derived from the rotation text in
            // Configuration.toString(): ROTATION_90 or ROTATION_270 means landscape and anything
            // else portrait. This replaces the orientation the responsive state reported.
            if (mIsPadSplit) {
                //修改方向，设置为统一的方式
                String rotation = getResources().getConfiguration().toString();
                if (rotation.contains("ROTATION_90") || rotation.contains("ROTATION_270")) {
                    responsiveState.setOrientation(Configuration.ORIENTATION_LANDSCAPE);
                }else {
                    responsiveState.setOrientation(Configuration.ORIENTATION_PORTRAIT);
                }
            }

            // Writing the orientation into the shared Configuration and calling
            // updateConfiguration makes later dimension lookups resolve against that orientation's
            // resource qualifiers.
            configuration.orientation = responsiveState.getOrientation();
            getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
            ratio = 1f;
        }
        if (VLogUtils.sIsDebugOn) {
            VLogUtils.d(TAG, "responsiveState.mWindowStatus=" +
                    responsiveState.getWindowStatus() + " config:" + mContext.getResources().getConfiguration() +
                    " mIsPadSplit:" + mIsPadSplit);
        }
        int padding = mContext.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_content_margin_rom13_5);
        // Statuses 128, 64 and 32 form the large group and 8, 4 and 2 the small group. Pad split
        // skips both groups and falls to the default branch.
        boolean isFoldLargeWindow = responsiveState.getWindowStatus() == 128 || responsiveState.getWindowStatus() == 64 || responsiveState.getWindowStatus() == 32;
        boolean isFoldSmallWindow = responsiveState.getWindowStatus() == 8 || responsiveState.getWindowStatus() == 4 || responsiveState.getWindowStatus() == 2;

        // mDeviceType：2 为 pad
        if (!mIsPadSplit && isFoldLargeWindow) {
            if (responsiveState.deviceType != 2) {
                mContentView.setPadding(VPixelUtils.dp2Px(18f), 0, VPixelUtils.dp2Px(18f), 0);
            }
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) mButtonArea.getLayoutParams();
            params.setMarginStart(0);
            params.setMarginEnd(0);
            if (responsiveState.deviceType == 2) {
                params.bottomMargin = mContext.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_buttonView_bottommargin_pad_landscape);
            }
            mButtonArea.setLayoutParams(params);
            if (responsiveState.deviceType == 1 || responsiveState.deviceType == 4) {
                //认定mScrollView的实际位置上移了
                RelativeLayout.LayoutParams scrollParams = (RelativeLayout.LayoutParams) mScrollView.getLayoutParams();
                scrollParams.topMargin = mContext.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_appContent_topmargin_rom13_5);
                mScrollView.setLayoutParams(scrollParams);
                //内部mAppContent 需要归零
                RelativeLayout.LayoutParams appParam = (RelativeLayout.LayoutParams) mAppContent.getLayoutParams();
                appParam.topMargin = 0;
                mAppContent.setLayoutParams(appParam);
            }
            // The app content top margin is the gap between the pad landscape target and the space
            // already above it: status bar plus the ratio-scaled scroll top margin. The gap is
            // then rescaled by initial over current density. For example, a 300 px target, 80 px
            // status bar and 100 px scroll margin give 120 px, and at 3.0 over 2.75 that becomes
            // 130 px.
            if (responsiveState.deviceType == 2) {
                int top = getBarHeight("status_bar_height") + (int) (mContext.getResources().getDimensionPixelSize(
                        R.dimen.origin_privacy_view_scroll_content_topMargin_rom13_5) * ratio);
                int marginTop = mContext.getResources().getDimensionPixelSize(
                        R.dimen.origin_privacy_view_content_topMargin_pad_landscape_rom13_5) - top;
                RelativeLayout.LayoutParams appParam = (RelativeLayout.LayoutParams) mAppContent.getLayoutParams();
                appParam.topMargin = (int) (marginTop * DEFAULT_DENSITY / mDensity);
                mAppContent.setLayoutParams(appParam);
            }
            // The barrier width is MATCH_PARENT (-1) on pad. Elsewhere it is two 132 dp widths
            // plus a 16 dp gap, with side margins cleared.
            if (mEmptyBarrier != null) {
                int widthMargin;
                if (responsiveState.deviceType == 2) {
                    widthMargin = -1;
                } else {
                    widthMargin = (VPixelUtils.dp2Px(132f) * 2) + VPixelUtils.dp2Px(16f);
                }
                //barier的 width 赋值。
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mEmptyBarrier.getLayoutParams();
                if (responsiveState.deviceType != 2) {
                    layoutParams.setMarginStart(0);
                    layoutParams.setMarginEnd(0);
                }
                layoutParams.width = widthMargin;
                mEmptyBarrier.setLayoutParams(layoutParams);
            }
        } else if (!mIsPadSplit && isFoldSmallWindow) {
            mContentView.setPadding(padding, 0, padding, 0);
            RelativeLayout.LayoutParams scrollParams = (RelativeLayout.LayoutParams) mScrollView.getLayoutParams();
            scrollParams.topMargin = getBarHeight("status_bar_height") + mContext.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_appContent_topmargin_rom13_5);
            mScrollView.setLayoutParams(scrollParams);


            RelativeLayout.LayoutParams appParam = (RelativeLayout.LayoutParams) mAppContent.getLayoutParams();
            appParam.topMargin = 0;
            mAppContent.setLayoutParams(appParam);

            if (responsiveState.deviceType == 2) {
                int top = getBarHeight("status_bar_height") + (int) (mContext.getResources().getDimensionPixelSize(
                        R.dimen.origin_privacy_view_scroll_content_topMargin_rom13_5) * ratio);
                int marginTop = mContext.getResources().getDimensionPixelSize(
                        R.dimen.origin_privacy_view_content_topMargin_pad_portrait_rom13_5) - top;
                RelativeLayout.LayoutParams appParam1 = (RelativeLayout.LayoutParams) mAppContent.getLayoutParams();
                appParam1.topMargin = (int) (marginTop * DEFAULT_DENSITY / mDensity);
                mAppContent.setLayoutParams(appParam1);
            }
            RelativeLayout.LayoutParams operateParams =
                    (RelativeLayout.LayoutParams) mOperationArea.getLayoutParams();
            operateParams.topMargin = mContext.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_operationArea_topmargin_rom13_5);
            mOperationArea.setLayoutParams(operateParams);

            RelativeLayout.LayoutParams scrollViewParams = (RelativeLayout.LayoutParams) mScrollView.getLayoutParams();
            scrollViewParams.bottomMargin = mContext.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_scrollView_bottommargin_rom13_5);
            mScrollView.setLayoutParams(scrollViewParams);

            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) mButtonArea.getLayoutParams();
            layoutParams1.bottomMargin = mContext.getResources().getDimensionPixelSize(
                    responsiveState.deviceType == 2 ?
                            R.dimen.origin_privacy_view_buttonView_bottommargin_pad_portrait
                            : R.dimen.origin_privacy_view_buttonView_bottommargin_rom13_5);
            // Pad keeps buttons edge to edge within the content; other devices inset them by the
            // shared start and end margin.
            int buttonOuterSpace = (responsiveState.deviceType == 2 ? 0 :
                    mContext.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_button_start_end_margin_rom13_5));
            layoutParams1.setMarginStart(buttonOuterSpace);
            layoutParams1.setMarginEnd(buttonOuterSpace);
            mButtonArea.setLayoutParams(layoutParams1);

            if (mEmptyBarrier != null && responsiveState.deviceType != 2) {
                //barier的 width 赋值。
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mEmptyBarrier.getLayoutParams();
                layoutParams.setMarginStart(padding);
                layoutParams.setMarginEnd(padding);
                layoutParams.width = -1;
                mEmptyBarrier.setLayoutParams(layoutParams);
            }
        } else {
            // Window statuses outside both fold groups and other than 1, 16 and 256 get no margin
            // changes here. They keep whatever the previous pass set, apart from the button and
            // pad steps below.
            if (responsiveState.getWindowStatus() == 1 ||
                    responsiveState.getWindowStatus() == 16 ||
                    responsiveState.getWindowStatus() == 256 || mIsPadSplit) {
                initParams(responsiveState, ratio);
            }
        }
        // These two always run after the branch above, so their bottom margins and pad widths win
        // over any set earlier in this pass.
        initButtonParams(responsiveState);
        initPadStartEndParams(responsiveState);
    }


    /**
     * 根据导航方式与窗口状态设置按钮区域的底部间距
     *
     * @param responsiveState
     */
    private void initButtonParams(ResponsiveState responsiveState) {
        // Sizes the navigation bar spacer first. The button area's own bottom margin is adjusted
        // afterwards.
        refreshMarginBottom(responsiveState.getWindowStatus());

        // Applies only with three-button navigation (gesture navigation off) and a window status
        // outside 256, 240, 128, 64, 32 and 16.
        boolean isNavigationBar =
                !isNavGesture() &&
                        responsiveState.getWindowStatus() != 256 &&
                        responsiveState.getWindowStatus() != 240 &&
                        responsiveState.getWindowStatus() != 128 &&
                        responsiveState.getWindowStatus() != 64 &&
                        responsiveState.getWindowStatus() != 32 &&
                        responsiveState.getWindowStatus() != 16;
        // With navigation buttons on a pad, any window status other than 256 also takes the
        // reduced margin.
        boolean isPortrait = !isNavGesture() &&
                responsiveState.deviceType == 2 &&
                responsiveState.getWindowStatus() != 256;

        // Pad split picks the portrait or landscape dimen by orientation. In every case the system
        // navigation bar height is subtracted and the result clamped at 0. For example, a 48 px
        // margin with a 126 px bar gives 0, while 160 px with a 126 px bar gives 34 px. If neither
        // condition holds, the margin set earlier is kept.
        if (mIsPadSplit){
            ResponsiveState responsiveState1 = responsiveState;
            int marginBottomRes = responsiveState1.getOrientation() == Configuration.ORIENTATION_PORTRAIT ?
                    R.dimen.origin_privacy_view_button_bottomMargin_pad_split_portrait_rom13_5
                    : R.dimen.origin_privacy_view_button_bottomMargin_pad_split_landscape_rom13_5;
            int marginBottomPx = mContext.getResources().getDimensionPixelOffset(marginBottomRes);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mButtonArea.getLayoutParams();
            params.bottomMargin = Math.max(marginBottomPx - getBarHeight("navigation_bar_height"),0);
            mButtonArea.setLayoutParams(params);
        } else if (isNavigationBar || isPortrait) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mButtonArea.getLayoutParams();
            int marginBottomPx = mContext.getResources().getDimensionPixelOffset(R.dimen.origin_privacy_view_button_bottomMargin_rom13_5);
            params.bottomMargin = Math.max(marginBottomPx - getBarHeight("navigation_bar_height"),0);
            mButtonArea.setLayoutParams(params);
        }

    }

    /**
     * 管理 Pad 形态下内容区域与按钮的左右间距。
     *
     * @param responsiveState
     */
    private void initPadStartEndParams(ResponsiveState responsiveState) {
        // Pad only. It either fixes the content width and centers it, or makes the content full
        // width with compact padding. The button gap and barrier width change with it.
        if (responsiveState.deviceType == 2) {
            // Fixed centered width unless the window status is 128 or 256, or the view is a
            // portrait pad split. Those cases get the full-width layout below.
            if (responsiveState.getWindowStatus() != 128 &&
                    responsiveState.getWindowStatus() != 256 && (!mIsPadSplit || responsiveState.getOrientation() != Configuration.ORIENTATION_PORTRAIT)) {
                //固定内容宽度并水平居中
                int padding51 = mContext.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_content_width_pad_rom13_5);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mContentView.getLayoutParams();
                layoutParams.width = padding51;
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                mContentView.setLayoutParams(layoutParams);
                mContentView.setPadding(0, 0, 0, 0);

                LinearLayout.LayoutParams scrollViewParams = (LinearLayout.LayoutParams) mNegativeButton.getLayoutParams();
                scrollViewParams.setMarginEnd(VResUtils.getDimensionPixelSize(mContext, R.dimen.origin_privacy_view_button_space_pad_rom13_5));
                mNegativeButton.setLayoutParams(scrollViewParams);
                // 分屏横屏时按钮区域去除左右边距
                if (mIsPadSplit && responsiveState.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                    RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) mButtonArea.getLayoutParams();
                    layoutParams1.setMarginStart(0);
                    layoutParams1.setMarginEnd(0);
                    mButtonArea.setLayoutParams(layoutParams1);
                }
                if (mEmptyBarrier != null) {
                    //barier的 width 赋值。
                    RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) mEmptyBarrier.getLayoutParams();
                    layoutParams1.setMarginStart(0);
                    layoutParams1.setMarginEnd(0);
                    layoutParams1.width = padding51;
                    mEmptyBarrier.setLayoutParams(layoutParams1);
                }
            } else {
                //内容全宽，按紧凑间距处理
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mContentView.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                int padding52 = mContext.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_content_margin_start_end_pad_landscape_one_third_rom13_5);
                mContentView.setPadding(padding52, 0, padding52, 0);

                LinearLayout.LayoutParams scrollViewParams = (LinearLayout.LayoutParams) mNegativeButton.getLayoutParams();
                scrollViewParams.setMarginEnd(VResUtils.getDimensionPixelSize(mContext, R.dimen.origin_privacy_view_button_space_pad_landscape_one_third_rom13_5));
                mNegativeButton.setLayoutParams(scrollViewParams);

                if (mEmptyBarrier != null) {
                    //barier的 width 赋值。
                    RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) mEmptyBarrier.getLayoutParams();
                    layoutParams1.width = -1;
                    layoutParams1.setMarginStart(padding52);
                    layoutParams1.setMarginEnd(padding52);
                    mEmptyBarrier.setLayoutParams(layoutParams1);
                }
            }
        }
    }


    /**
     * 默认布局参数：间距按 ratio 缩放，并处理字体大小。
     *
     * @param responsiveState
     * @param ratio
     */
    private void initParams(ResponsiveState responsiveState, float ratio) {
        // Default layout for full windows and pad split. Vertical spacing is scaled by ratio, and
        // top margins are converted by initial over current density. Button heights are set from
        // phone or pad dimens. The name and slogan text sizes can be read with font scaling
        // suppressed.
        if (responsiveState.deviceType != 2) {
            mContentView.setPadding(mContext.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_content_margin_rom13_5),
                    0, mContext.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_content_margin_rom13_5), 0);
           //barier的 width 赋值。
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mEmptyBarrier.getLayoutParams();
            layoutParams.setMarginStart(mContext.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_content_margin_rom13_5));
            layoutParams.setMarginEnd(mContext.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_content_margin_rom13_5));
            layoutParams.width = -1;
            mEmptyBarrier.setLayoutParams(layoutParams);
        }
        RelativeLayout.LayoutParams scrollParams = (RelativeLayout.LayoutParams) mScrollView.getLayoutParams();
        // top is the space the scroll view already places above its content: status bar height
        // plus the ratio-scaled scroll margin. For example, an 80 px bar and a 100 px margin at
        // ratio 0.625 give 80 + 62 = 142.
        int top = getBarHeight("status_bar_height") + (int) (mContext.getResources().getDimensionPixelSize(
                R.dimen.origin_privacy_view_scroll_content_topMargin_rom13_5) * ratio);
        // The scroll top margin is converted by initial over current density. For example, 142 px
        // at 3.0 over 3.0 stays 142, and at 3.0 over 2.625 becomes 162.
        scrollParams.topMargin = (int) (top * DEFAULT_DENSITY / mDensity);
        mScrollView.setLayoutParams(scrollParams);

        // top can be 0 only when there is no status bar dimen and the scaled margin is 0. The app
        // content margin is then left unchanged.
        if (top != 0) {
            RelativeLayout.LayoutParams contentParams =
                    (RelativeLayout.LayoutParams) mAppContent.getLayoutParams();
            // The target is the split portrait, split landscape or normal top margin. Subtracting
            // top means the header sits at the target distance from the window top, not from the
            // scroll view. A target smaller than top gives a negative margin.
            int marginTop = (mIsPadSplit ? mContext.getResources().getDimensionPixelSize(responsiveState.getOrientation() == Configuration.ORIENTATION_PORTRAIT ?
                            R.dimen.origin_privacy_view_content_topMargin_pad_split_portrait_rom13_5 : R.dimen.origin_privacy_view_content_topMargin_pad_split_landscape_rom13_5)
                    : mContext.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_content_topMargin_rom13_5)) - top;
            contentParams.topMargin = (int) (marginTop * DEFAULT_DENSITY / mDensity);
            mAppContent.setLayoutParams(contentParams);
        }

        RelativeLayout.LayoutParams operateParams =
                (RelativeLayout.LayoutParams) mOperationArea.getLayoutParams();
        operateParams.topMargin = (int) (mContext.getResources().getDimensionPixelSize(
                        R.dimen.origin_privacy_view_operation_topMargin_rom13_5) * ratio);
        mOperationArea.setLayoutParams(operateParams);

        LinearLayout.LayoutParams  appNameParams =
                (LinearLayout.LayoutParams) mAppName.getLayoutParams();
        appNameParams.topMargin =  (int) (mContext.getResources().getDimensionPixelSize(
                R.dimen.origin_privacy_view_appName_topMargin_rom13_5) * ratio);
        mAppName.setLayoutParams(appNameParams);

        RelativeLayout.LayoutParams scrollViewParams =
                (RelativeLayout.LayoutParams) mScrollView.getLayoutParams();
        scrollViewParams.bottomMargin = (int) (mContext.getResources().getDimensionPixelSize(
                R.dimen.origin_privacy_view_button_topMargin_rom13_5) * ratio);
        mScrollView.setLayoutParams(scrollViewParams);

        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) mButtonArea.getLayoutParams();
        layoutParams.bottomMargin = (int) (mContext.getResources().getDimensionPixelSize(
                R.dimen.origin_privacy_view_button_bottomMargin_rom13_5)  * ratio);
        int buttonMargins = mContext.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_button_start_end_margin_rom13_5);
        layoutParams.setMarginStart(buttonMargins);
        layoutParams.setMarginEnd(buttonMargins);
        mButtonArea.setLayoutParams(layoutParams);

        if (responsiveState.deviceType == 2){
            mButtonArea.setMinimumHeight(mContext.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_button_minHeight_pad_rom13_5));
        }

        mPositiveButton.setMinHeight(mContext.getResources().getDimensionPixelSize(responsiveState.deviceType == 2 ?R.dimen.origin_privacy_view_button_minHeight_pad_rom13_5:R.dimen.origin_privacy_view_button_minHeight_rom13_5));
        mNegativeButton.setMinHeight(mContext.getResources().getDimensionPixelSize(responsiveState.deviceType == 2 ?R.dimen.origin_privacy_view_button_minHeight_pad_rom13_5:R.dimen.origin_privacy_view_button_minHeight_rom13_5));

        LinearLayout.LayoutParams scrollViewParams1 = (LinearLayout.LayoutParams) mNegativeButton.getLayoutParams();
        scrollViewParams1.rightMargin = mContext.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_button_space_rom13_5);
        mNegativeButton.setLayoutParams(scrollViewParams1);

        // 不跟随系统字体缩放时，临时将 fontScale 置为 1 读取字号
        if (!isAdapterTextSize){
            Configuration configuration = mContext.getResources().getConfiguration();
            mDefaultResources = getResources();
            if (configuration.fontScale != 1f){
                mSystemFontScale = configuration.fontScale;
                configuration.fontScale = 1f;
                mDefaultResources.updateConfiguration(configuration,mDefaultResources.getDisplayMetrics());
            }
        }

        mAppName.setTextSize(TypedValue.COMPLEX_UNIT_PX, isAdapterTextSize ?getResources().getDimension(R.dimen.origin_privacy_view_appName_text_size_rom13_5) : mDefaultResources.getDimension(R.dimen.origin_privacy_view_appName_text_size_rom13_5));
        mAppNameCenter.setTextSize(TypedValue.COMPLEX_UNIT_PX, isAdapterTextSize ?getResources().getDimension(R.dimen.origin_privacy_view_appName_text_size_rom13_5): mDefaultResources.getDimension(R.dimen.origin_privacy_view_appName_text_size_rom13_5));
        mAppSlogan.setTextSize(TypedValue.COMPLEX_UNIT_PX, isAdapterTextSize ? getResources().getDimension(R.dimen.origin_privacy_view_appSlogan_text_size_rom13_5):mDefaultResources.getDimension(R.dimen.origin_privacy_view_appSlogan_text_size_rom13_5));
        mAppSloganCenter.setTextSize(TypedValue.COMPLEX_UNIT_PX, isAdapterTextSize ?getResources().getDimension(R.dimen.origin_privacy_view_appSlogan_text_size_rom13_5): mDefaultResources.getDimension(R.dimen.origin_privacy_view_appSlogan_text_size_rom13_5));

        // 恢复字体缩放
        if (!isAdapterTextSize){
            Configuration configuration = mContext.getResources().getConfiguration();
            mDefaultResources = getResources();
            if (configuration.fontScale == 1f){
                configuration.fontScale = mSystemFontScale;
                mDefaultResources.updateConfiguration(configuration,mDefaultResources.getDisplayMetrics());
            }
        }

        mPrivacyState.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.origin_privacy_view_private_state_text_size_rom13_5));
    }

    /**
     * Resolves every child of the inflated layout. It sets button follow flags, text weights and
     * the start state for the opening animation, sizes for older ROM versions, and scroll effects.
     * It runs once from init, before any responsive pass.
     */
    private void initView() {
        mRootView = findViewById(R.id.privacy_compliance_root);


        mContentView = findViewById(R.id.privacy_compliance_content);
        mScrollView = findViewById(R.id.scrollerContent);
        mAppContent = findViewById(R.id.appContent);

        mAppIcon = findViewById(R.id.appIcon);
        mAppName = findViewById(R.id.appName);
        mAppSlogan = findViewById(R.id.appSlogan);
        mOperationArea = findViewById(R.id.operationArea);
        mPrivacyContent = findViewById(R.id.privacyContent);
        mPrivacyState = findViewById(R.id.privacyState);

        mCheckboxArea =  findViewById(R.id.checkboxArea);

        mButtonArea = findViewById(R.id.buttonArea);

        mNegativeButton = findViewById(R.id.negativeButton);
        mPositiveButton = findViewById(R.id.positiveButton);

        // The positive button follows both system color and fillet. The negative button follows
        // only the fillet and keeps its own stroke color.
        mPositiveButton.setFollowColor(mEnableFollowColor);
        mPositiveButton.setFollowFillet(mEnableFollowColor);
        mNegativeButton.setFollowFillet(mEnableFollowColor);
        mNegativeButton.setFollowColor(false);
        VTextWeightUtils.setTextWeightCustom(mAppName, 70);
        VTextWeightUtils.setTextWeightCustom(mAppSlogan, 60);
        VTextWeightUtils.setTextWeightCustom(mPrivacyState,60 );

        mAppCenter = findViewById(R.id.appCenter);
        mAppIconCenter = findViewById(R.id.appIconCenter);
        mAppNameCenter = findViewById(R.id.appNameCenter);
        mAppSloganCenter = findViewById(R.id.appSloganCenter);

        VTextWeightUtils.setTextWeightCustom(mAppNameCenter, 70);
        VTextWeightUtils.setTextWeightCustom(mAppSloganCenter, 60);

        mPrivacyStateContent = findViewById(R.id.privacyStateContent);
        mAccessAppContent = findViewById(R.id.accessibility_app_content);
        mEmptyBarrier = findViewById(R.id.empty_barrier);

        mAppImg = findViewById(R.id.appImag);
        mAppImgCenter = findViewById(R.id.appImagCenter);
        mAppCustomContent = findViewById(R.id.appCustomContent);
        mAppCustomContentCenter = findViewById(R.id.appCustomContentCenter);

        // Before the first animation, the content, buttons and operation area are transparent. The
        // real header is invisible but keeps its layout space, so startAnimation can measure its
        // position, and the centered header shows in its place.
        if (isFirstStart) {
            //开屏动画初始化
            mPrivacyContent.setAlpha(0f);
            mButtonArea.setAlpha(0f);
            mOperationArea.setAlpha(0f);
            mAppContent.setVisibility(INVISIBLE);
            mAppCenter.setVisibility(VISIBLE);
            mAppCenter.setPadding(0, 0, 0, mStartAnimBottom);
        }
        //手势处理底部navigationbar的手势兼容处理，设置高度
        mLauncherBottomSpaceNavigationbar = findViewById(R.id.bottom_space_navigationbar);

        mNegativeButton.setStrokeColor(getResources().getColor(R.color.origin_privacy_view_negative_button_color_rom13_5));

        mNegativeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击事件不对外回调
            }
        });
        mPositiveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击事件不对外回调
            }
        });

        // Merged ROM versions below 13 get a fixed stroke color, a 1 dp stroke and 15 dp text at
        // weight 40 on both buttons.
        if (VRomVersionUtils.getMergedRomVersion(mContext) < 13) {
            mButtonArea.setMinimumWidth(VPixelUtils.dp2Px(40f));
            mPositiveButton.setStrokeColor(Color.parseColor("#456FFF"));
            mPositiveButton.setStrokeWidth(VPixelUtils.dp2Px(1f));
            //字号15
            mPositiveButton.getButtonTextView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            //字重40
            VTextWeightUtils.setTextWeightCustom(mPositiveButton.getButtonTextView(), 40);

            mNegativeButton.setStrokeColor(Color.parseColor("#456FFF"));
            mNegativeButton.setStrokeWidth(VPixelUtils.dp2Px(1f));
            //字号15
            mNegativeButton.getButtonTextView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            //字重40
            VTextWeightUtils.setTextWeightCustom(mNegativeButton.getButtonTextView(), 40);
        }

        // 回弹与惯性滑动效果
        callSpringEffect("ui.scroll.SpringEffectHelper", "setSpringEffect",
                new Class<?>[]{Context.class, View.class, boolean.class}, mContext, mScrollView, true);
        // Both effect helpers are called by name through callSpringEffect. A missing class or
        // method is logged and the scroll view keeps default behavior.
        callSpringEffect("com.vivo.springkit.nestedScroll.FlingEffectHelper", "setFlingEffect",
                new Class<?>[]{Context.class, View.class, boolean.class}, mContext, mScrollView, true);

        // Overscroll appears only when the content is taller than the viewport.
        mScrollView.setOverScrollMode(OVER_SCROLL_IF_CONTENT_SCROLLS);
        // Posting defers showing the fast scrollbar until after the current layout pass.
        if (mScrollView instanceof VFastScrollView){
            ((VFastScrollView) mScrollView).setScrollBarEnabled(true);
            //延后
            ((VFastScrollView) mScrollView).post(new Runnable() {
                @Override
                public void run() {
                    ((VFastScrollView) mScrollView).setScrollBarShow(true);
                }
            });
        }

    }

    /**
     * Calls a static method found by class name and parameter types, passing null as the receiver.
     * Any lookup, access or invocation failure, including an exception thrown by the target, is
     * caught and logged, and nothing is returned.
     */
    public static void callSpringEffect(String clsName, String methodName, Class<?>[] parameterTypes, Object... parameters) {
        try {
            Class<?> clazz = Class.forName(clsName);
            Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
            method.setAccessible(true);
            method.invoke(null, parameters);
        } catch (Exception e) {
            VLogUtils.e("callSpringEffect error:" + e);
        }
    }

    /**
     * Inflation with no parent ignores the root layout params of the inflated layout. addView then
     * gives it this FrameLayout's default params. initView must follow addView, because
     * findViewById searches only attached children.
     */
    private void init() {
        VLogUtils.d(TAG,"init");
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.torviria_layout_privacycompliance_rom14,
                null);
        addView(contentView);
        initView();
    }

    /**
     * Reads the initial display density of display 0 from the window manager service by reflection
     * and converts dpi to a scale by dividing by 160. For example, 480 dpi gives 3.0 and 420 gives
     * 2.625. A reported 0 or any reflection failure returns the current DEFAULT_DENSITY, which is
     * 3.0 when called from the constructor.
     */
    private float getDefaultDisplayDensity() {
        try {
            Class<?> windowManagerGlobal = Class.forName("android.view.WindowManagerGlobal");
            Method getWindowManagerService = windowManagerGlobal.getMethod("getWindowManagerService");
            getWindowManagerService.setAccessible(true);
            Object windowManagerService = getWindowManagerService.invoke(windowManagerGlobal);
            Method getInitialDisplayDensity = windowManagerService.getClass().getMethod("getInitialDisplayDensity", int.class);
            getInitialDisplayDensity.setAccessible(true);
            int densityDpi = (Integer) getInitialDisplayDensity.invoke(windowManagerService, 0);
            return densityDpi == 0 ? DEFAULT_DENSITY : densityDpi / 160.0f;
        } catch (Exception e) {
            VLogUtils.e(TAG, "getDefaultDisplayDensity," + e);
            return DEFAULT_DENSITY;
        }
    }

    /**
     * Looks up a platform dimen by name in the android package. If the identifier is not found (0)
     * or there is no context, the result is 0, so callers add or subtract nothing.
     */
    private int getBarHeight(String resName) {
        int height = 0;
        if (mContext != null) {
            Resources res = mContext.getResources();
            int resourceId = res.getIdentifier(resName, "dimen", "android");
            if (resourceId > 0) {
                height = res.getDimensionPixelSize(resourceId);
            }
        }
        return height;
    }
    /**
     * Sizes the bottom spacer view. It uses the navigation bar height in portrait, or when the
     * window status is 8 or 4, and only when navigation buttons are shown and observation is
     * enabled. Every other case sets it to 0. In multi-window mode, a one-shot layout check can
     * still clear it afterwards.
     */
    private void refreshMarginBottom(int windowStatus) {
        VLogUtils.d(TAG, "refreshMarginBottom isObserverNavigationBar=" + isObserverNavigationBar);
        int realHeight = 0;
        if (!isNavGesture() && isObserverNavigationBar) {
            Activity activity = VViewUtils.getActivityFromContext(mContext);
            boolean isMultiWindowMode = VDeviceUtils.isInMultiWindowMode(activity);
            boolean isScreenPortrait = VDisplayUtils.isScreenOrientationPortrait(mContext);
            boolean screenOriatationPortrait = isScreenPortrait || (windowStatus == 8 || windowStatus == 4);
            VLogUtils.d(TAG, "refreshMarginBottom screenOriatationPortrait=" + screenOriatationPortrait);
            if (screenOriatationPortrait) {
                // The activity is passed through getActivityFromContext again before the bar
                // height is read.
                int navigationHeight = VNavigationBarUtils.getNavigationBarHeight(VViewUtils.getActivityFromContext(activity));
                VLogUtils.d(TAG, "refreshMarginBottom navigationBarHeight=" + navigationHeight);
                realHeight = navigationHeight;
            } else {
                realHeight = 0;
            }
            VViewUtils.setHeight(mLauncherBottomSpaceNavigationbar, realHeight);
            // A listener is added on every call made in multi-window mode. Each one removes itself
            // after its first layout callback.
            if (isMultiWindowMode) {
                mLauncherBottomSpaceNavigationbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        //视图位于屏幕上部区域时，取消底部导航栏留白
                        int[] location = new int[]{
                                0, 0};
                        mLauncherBottomSpaceNavigationbar.getLocationOnScreen(location);
                        VLogUtils.d(TAG, "refreshMarginBottom getLocationOnScreen=" + location[1]);
                        // A spacer whose top is above 80% of the display height is not at the
                        // screen bottom, so its space is removed. For example, with a 2400 px
                        // display the threshold is 1920 px. A spacer at y = 900, as in an upper
                        // split window, drops to 0, while one at y = 2300 keeps its height.
                        if (location[1] < mDisplayHeight * 0.8) {
                            VLogUtils.d(TAG, "reset navigationBarHeight MarginBottom");
                            VViewUtils.setHeight(mLauncherBottomSpaceNavigationbar, 0);
                        }
                        mLauncherBottomSpaceNavigationbar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }
        } else {
            VViewUtils.setHeight(mLauncherBottomSpaceNavigationbar, 0);
        }
    }

    /**
     * Reads the secure setting navigation_gesture_on. Only a stored value of 0 means gesture
     * navigation is off; a missing setting makes getInt throw, which is caught and leaves the
     * default true.
     */
    private boolean isNavGesture() {
        boolean hasNavGesture = true;
        try {
            if (Settings.Secure.getInt(mContext.getContentResolver(),
                    "navigation_gesture_on") == 0) {
                hasNavGesture = false;
            }
        } catch (Exception e) {
            VLogUtils.e("isNavGesture error=" + e);
        }
        VLogUtils.d(TAG, "isNavGesture hasNavGesture=" + hasNavGesture);

        return hasNavGesture;
    }

    /**
     * Forwards the new configuration to the responsive state source first. Colors are reloaded
     * only after night mode was set to a positive value, so a theme switch otherwise keeps the
     * colors resolved earlier.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mBaseStateManager.onConfigurationChanged(newConfig);

        if (shouldAutoUpdateColor) {
            mRootView.setBackgroundColor(getResources().getColor(R.color.origin_privacy_view_background_color_rom13_5));
            mAppName.setTextColor(getResources().getColor(R.color.origin_privacy_view_app_name_color_rom13_5));
            mAppSlogan.setTextColor(getResources().getColor(R.color.origin_privacy_view_app_slogan_color_rom13_5));
            mPrivacyState.setTextColor(getResources().getColor(R.color.origin_privacy_view_state_color_rom13_5));
            mButtonArea.setBackgroundColor(getResources().getColor(R.color.origin_privacy_view_background_color_rom13_5));
            mNegativeButton.setStrokeColor(getResources().getColor(R.color.origin_privacy_view_negative_button_color_rom13_5));
        }

    }

    /**
     * The activity behind the view's context. The constructor also uses it for the window manager
     * that supplies real display metrics.
     */
    @Override
    public Activity getResponsiveSubject() {
        return VViewUtils.getActivityFromContext(mContext);
    }


    @Deprecated
    public void enableFollowSystemColor(boolean enable) {
        setFollowSystemColor(enable);
    }
    /**
     * Updates only what can change after construction: color following on both buttons, and on the
     * privacy statement when it is a ClickableSpanTextView. Fillet following keeps the value set
     * in initView.
     */
    public void setFollowSystemColor(boolean enable) {
        VLogUtils.d(TAG, "enableFollowSystemColor : " + enable);
        mEnableFollowColor = enable;
        if (mNegativeButton != null) {
            mNegativeButton.setFollowColor(enable);
        }
        if (mPositiveButton != null) {
            mPositiveButton.setFollowColor(enable);
        }
        //隐私政策文字跟随系统颜色
        if (mPrivacyState != null && mPrivacyState instanceof ClickableSpanTextView) {
            ((ClickableSpanTextView) mPrivacyState).enableFollowSystemColor(enable);
        }

    }

    public void setPositiveButtonText(String positiveString) {
        mPositiveButton.setText(positiveString);
    }

    /**
     * Text and stroke get the same color.
     */
    public void setPositiveButtonColor(int color) {
        mPositiveButton.setTextColor(color);
        mPositiveButton.setStrokeColor(color);
    }

    public void setNegativeButtonText(String negativeString) {
        mNegativeButton.setText(negativeString);
    }

    /**
     * Accepts a resource id, Drawable or Bitmap and shows it in both header copies. Any other
     * type, including null, sets no image, yet the image still becomes visible while icon, name
     * and slogan are hidden.
     */
    public void setAppImg(Object imagObj) {
        if (imagObj instanceof Integer) {
            mAppImg.setImageResource((Integer) imagObj);
            mAppImgCenter.setImageResource((Integer) imagObj);
        } else if (imagObj instanceof Drawable) {
            mAppImg.setImageDrawable((Drawable) imagObj);
            mAppImgCenter.setImageDrawable((Drawable) imagObj);
        } else if (imagObj instanceof Bitmap) {
            mAppImg.setImageBitmap((Bitmap) imagObj);
            mAppImgCenter.setImageBitmap((Bitmap) imagObj);
        }

        mAppImg.setVisibility(VISIBLE);
        mAppImgCenter.setVisibility(VISIBLE);
        mAppIcon.setVisibility(GONE);
        mAppIconCenter.setVisibility(GONE);
        mAppName.setVisibility(GONE);
        mAppNameCenter.setVisibility(GONE);
        mAppSlogan.setVisibility(GONE);
        mAppSloganCenter.setVisibility(GONE);
    }

    /**
     * Adds the view only to the main header. The centered copy used during the opening animation
     * stays empty unless setAppCustomContentCenterView is also called.
     */
    public void setAppCustomContentView(View view) {
        setAppCustomContentVisibility(true);
        mAppCustomContent.addView(view);
    }
    public void setAppCustomContentCenterView(View view) {
        setAppCustomContentVisibility(true);
        mAppCustomContentCenter.addView(view);
    }
    /**
     * Inflates the layout twice, because a View can have only one parent. Each header copy gets
     * its own instance.
     */
    public void setAppCustomContentView(int layoutId) {
        setAppCustomContentVisibility(true);
        mAppCustomContent.addView(LayoutInflater.from(mContext).inflate(layoutId, null));
        mAppCustomContentCenter.addView(LayoutInflater.from(mContext).inflate(layoutId, null));
    }
    /**
     * Custom content and the icon, name and slogan are mutually exclusive in both header copies.
     * Passing false restores the icon, name and slogan.
     */
    public void setAppCustomContentVisibility(boolean visible) {
        mAppCustomContent.setVisibility(visible ? VISIBLE : GONE);
        mAppCustomContentCenter.setVisibility(visible ? VISIBLE : GONE);
        mAppIcon.setVisibility(visible ? GONE : VISIBLE);
        mAppIconCenter.setVisibility(visible ? GONE : VISIBLE);

        mAppName.setVisibility(visible ? GONE : VISIBLE);
        mAppNameCenter.setVisibility(visible ? GONE : VISIBLE);
        mAppSlogan.setVisibility(visible ? GONE : VISIBLE);
        mAppSloganCenter.setVisibility(visible ? GONE : VISIBLE);
    }

    public void setAppIcon(Bitmap bitmap) {
        mAppIcon.setImageBitmap(bitmap);
        mAppIconCenter.setImageBitmap(bitmap);
    }

    public void setAppIcon(int resId) {
        mAppIcon.setImageResource(resId);
        mAppIconCenter.setImageResource(resId);
    }

    public void setAppIcon(Drawable drawable) {
        mAppIcon.setImageDrawable(drawable);
        mAppIconCenter.setImageDrawable(drawable);
    }

    /**
     * Only the main copy gets a content description; the centered copy shows the same text without
     * one.
     */
    public void setAppName(CharSequence appName) {
        mAppName.setText(appName);
        mAppName.setContentDescription(appName);

        mAppNameCenter.setText(appName);
    }

    /**
     * Setting a slogan makes both copies visible, undoing a hide by setAppImg or
     * setAppCustomContentVisibility.
     */
    public void setAppSlogan(CharSequence appSlog) {
        mAppSlogan.setText(appSlog);
        mAppSlogan.setVisibility(VISIBLE);
        mAppSlogan.setContentDescription(appSlog);

        mAppSloganCenter.setText(appSlog);
        mAppSloganCenter.setVisibility(VISIBLE);
    }

    public void setAppOperate(View viewGroup) {
        mOperationArea.setVisibility(VISIBLE);
        mOperationArea.addView(viewGroup);
    }

    /**
     * 设置复选框，默认均不选中
     * @param checkBoxTexts
     */
    public void setCheckbox(String... checkBoxTexts) {
        setCheckbox(-1,checkBoxTexts);
    }

    /**
     * Rebuilds the checkbox area from scratch, one row per text, with an 8 dp gap above every row
     * but the first. Only the box at position index starts checked, so -1 or any out-of-range
     * index leaves all unchecked. No texts shows an empty but visible area.
     */
    public void setCheckbox(final int index,String... checkBoxTexts) {
        setCheckBoxVisible(VISIBLE);
        mCheckboxArea.removeAllViews();
        mCheckboxs.clear();
        for (int i = 0; i < checkBoxTexts.length; i++) {
            String string = checkBoxTexts[i];
            LinearLayout linearLayout = new LinearLayout(mContext);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.START;
            if (i != 0) {
                layoutParams.topMargin = VPixelUtils.dp2Px(8f);
            }

            // The row wraps the box at full width, and a tap anywhere on the row toggles the box.
            final CheckBox checkBox = (CheckBox) DialogBuilder.from(mContext).create();
            checkBox.setPaddingRelative(VPixelUtils.dp2Px(6f), 0, 0, 0);
            checkBox.setGravity(Gravity.CENTER_VERTICAL);
            checkBox.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.origin_privacy_view_appSlogan_text_size_rom13_5));
            VTextWeightUtils.setTextWeight60(checkBox);
            checkBox.setTextColor(getResources().getColor(R.color.origin_privacy_view_checkbox_hint_color_rom13_5));
            checkBox.setText(string);
            mCheckboxs.add(checkBox);
            linearLayout.addView(checkBox, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
            linearLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkBox.setChecked(!checkBox.isChecked());
                }
            });
            checkBox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 点击事件不对外回调
                }
            });
            if (index == i){
                checkBox.setChecked(true);
            }
            mCheckboxArea.addView(linearLayout,layoutParams);
        }
    }
    /**
     * The index refers to the order of the last setCheckbox call. An index outside 0 to size-1
     * makes ArrayList.get throw IndexOutOfBoundsException.
     */
    public void setCheckboxChecked(int index,boolean checked){
        CheckBox checkBox = mCheckboxs.get(index);
        checkBox.setChecked(checked);
    }
    public void setCheckBoxVisible(int visible) {
        mCheckboxArea.setVisibility(visible);
    }

    /**
     * LinkMovementMethod lets clickable spans in the text respond to taps. The text is set before
     * toString is called, so a null argument sets empty text and then throws NullPointerException.
     */
    public void setPrivacyState(CharSequence privacyStateString) {
        mPrivacyState.setText(privacyStateString);
        mPrivacyState.setMovementMethod(LinkMovementMethod.getInstance());
        mPrivacyState.setContentDescription(privacyStateString.toString());
        mPrivacyState.setVisibility(VISIBLE);
    }

    /**
     * Adds each given view below the existing ones; earlier views are not removed.
     */
    public void setPrivacyStateView(View privacyStateView) {
        if (mPrivacyStateContent != null) {
            mPrivacyStateContent.addView(privacyStateView);
            mPrivacyStateContent.setVisibility(VISIBLE);
        }
    }

    /**
     * Any positive mode also turns on the color reload in onConfigurationChanged.
     */
    public void setAutoNightMode(int autoNightMode) {
        VReflectionUtils.setNightMode(this, autoNightMode);
        shouldAutoUpdateColor = autoNightMode > 0;
    }

    public void setNightMode(int mode) {
        try {
            // Throwable is caught so that a missing or failing platform method only logs. The
            // auto-update flag is still set afterwards. View.setNightMode exists on the vendor ROM
            // only, so it is called as super.setNightMode(mode), through a method handle.
            java.lang.invoke.MethodHandles.lookup().findSpecial(FrameLayout.class, "setNightMode", java.lang.invoke.MethodType.methodType(void.class, int.class), VPrivacyComplianceView.class).invoke(this, mode);
        } catch (Throwable e) {
            VLogUtils.e(TAG, "setNightMode error:" + e);
        }
        shouldAutoUpdateColor = mode > 0;
    }

    /**
     * 主页面和开屏页面开始动画的切换
     */
    public void startAnimation() {
        // Animates at most once per process, and only when the short side is not 225 dp. A short
        // side of exactly 225 dp skips the animation and shows the final state at once. Any other
        // call after the first animation does nothing.
        VLogUtils.d(TAG, "mRealSmallWidth=" + mRealSmallWidth);
        if (isFirstStart && mRealSmallWidth != 225) {
            isFirstStart = false;
            mStartAnimSet = new AnimatorSet();
            int positions[] = new int[]{
                    0, 0};
            int centerPositions[] = new int[]{
                    0, 0};
            mAppContent.getLocationOnScreen(positions);
            mAppCenter.getLocationOnScreen(centerPositions);
            // The offset between the real header and the centered copy is measured on screen. The
            // layout must already have run, or both positions read 0 and the copy does not move.
            float distance = positions[1] - centerPositions[1];
            if(VLogUtils.sIsDebugOn){
                VLogUtils.d(TAG,"startAnimation mAppContentPosition="+positions[1]+",mAppCenterPosition="+centerPositions[1]+",translationY="+distance);
                VLogUtils.d(TAG,"startAnimation mAppContent topMargin="+((RelativeLayout.LayoutParams)mAppContent.getLayoutParams()).topMargin);
            }
            // The centered copy slides by that offset over 400 ms. The header fade is driven by a
            // value listener setting translationY rather than an ObjectAnimator.
            ValueAnimator translationAppCenter = ValueAnimator.ofFloat(0, distance);
            translationAppCenter.setInterpolator(new PathInterpolator(0.28f, 0.4f, 0.2f, 1.0f));
            translationAppCenter.setDuration(400);
            translationAppCenter.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float value = (float) valueAnimator.getAnimatedValue();
                    mAppCenter.setTranslationY(value);
                }
            });
            translationAppCenter.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // At the end, the copy is hidden and the real header shown in the same place.
                    // Alphas are forced to 1 for the case where the set ends before the fades
                    // reach their final value. A hover event is sent to the header for
                    // accessibility services.
                    mAppContent.setVisibility(View.VISIBLE);
                    mAppCenter.setVisibility(View.GONE);
                    mAccessAppContent.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);

                    if (mPrivacyContent.getAlpha() != 1) {
                        mPrivacyContent.setAlpha(1f);
                    }
                    if (mButtonArea.getAlpha() != 1) {
                        mButtonArea.setAlpha(1f);
                    }
                    if (mOperationArea.getAlpha() != 1) {
                        mOperationArea.setAlpha(1f);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });

            Animator privacyContentAphlaAnimator = ObjectAnimator.ofFloat(mPrivacyContent, "alpha", 0f, 1f).setDuration(400);
            Animator buttonAreaAnimator = ObjectAnimator.ofFloat(mButtonArea, "alpha", 0f, 1f).setDuration(400);
            Animator operationAreaAnimator = ObjectAnimator.ofFloat(mOperationArea, "alpha", 0f, 1f).setDuration(400);
            PathInterpolator pathInterpolator = new PathInterpolator(0.33f, 0f, 0.67f, 1.0f);
            privacyContentAphlaAnimator.setInterpolator(pathInterpolator);
            buttonAreaAnimator.setInterpolator(pathInterpolator);
            operationAreaAnimator.setInterpolator(pathInterpolator);
            // The whole set starts after 300 ms, and all four animators run together for 400 ms.
            mStartAnimSet.setStartDelay(300);
            mStartAnimSet.play(translationAppCenter).with(privacyContentAphlaAnimator).with(buttonAreaAnimator).with(operationAreaAnimator);
            mStartAnimSet.start();
        }else if (mRealSmallWidth == 225){
            mAppContent.setVisibility(View.VISIBLE);
            mAppCenter.setVisibility(View.GONE);
            mButtonArea.setAlpha(1f);
            mPrivacyContent.setAlpha(1f);
            mOperationArea.setAlpha(1f);
            mAccessAppContent.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
        }
    }

    /**
     * end(), unlike cancel(), runs onAnimationEnd, so the view is left in its finished state.
     * Calling it when no animation was created does nothing.
     */
    public void releaseAnimation() {
        if (mStartAnimSet != null) {
            mStartAnimSet.end();
        }
    }


    /**
     * The padding is applied at once, in addition to the value initView used.
     */
    public void setStartAnimBottom(int startAnimBottom) {
        mStartAnimBottom = startAnimBottom;
        mAppCenter.setPadding(0, 0, 0, mStartAnimBottom);
    }
    public void registerPrivacyViewClickListener(CacheFileIo listener) {
    }

    public void unregisterPrivacyViewClickListener() {
    }

    /**
     * The getters return the live child views, so changes made through them can be overwritten by
     * the next responsive layout pass.
     */
    public LinearLayout getAppContent() {
        return mAppContent;
    }

    public LinearLayout getButtonArea() {
        return mButtonArea;
    }

    public VButton getNegativeButton() {
        return mNegativeButton;
    }

    public VButton getPositiveButton() {
        return mPositiveButton;
    }

    public ScrollView getScrollView() {
        return mScrollView;
    }

    public ImageView getAppImg() {
        return mAppImg;
    }

    public ImageView getAppImgCenter() {
        return mAppImgCenter;
    }

    public LinearLayout getAppCustomContent() {
        return mAppCustomContent;
    }

    public LinearLayout getAppCustomContentCenter() {
        return mAppCustomContentCenter;
    }

    public TextView getAppName() {
        return mAppName;
    }

    public TextView getAppSlogan() {
        return mAppSlogan;
    }

    public TextView getAppSloganCenter() {
        return mAppSloganCenter;
    }

    public TextView getAppNameCenter() {
        return mAppNameCenter;
    }

    public TextView getPrivacyStateView() {
        return mPrivacyState;
    }

    public ModuleInfo getBaseStateManager(){
        return mBaseStateManager;
    }

    /**
     * Both header copies get the same size. A later initParams pass resets it from resources.
     */
    public void setSloganSize(int unit,float size){
        mAppSlogan.setTextSize(unit,size);
        mAppSloganCenter.setTextSize(unit,size);
    }

    public void setAppNameSize(int unit,float size){
        mAppName.setTextSize(unit,size);
        mAppNameCenter.setTextSize(unit,size);
    }

    /**
     * Takes effect on the next refreshMarginBottom, which runs with each responsive layout pass;
     * the current spacer height stays until then.
     */
    public void setObserverNavigationBar(boolean observerNavigationBar) {
        isObserverNavigationBar = observerNavigationBar;
    }
}
