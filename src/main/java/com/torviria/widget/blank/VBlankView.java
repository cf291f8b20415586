/*
 * Shows a scrollable empty-state page with an icon (static or animated), a main text, an assist
 * text, up to two center buttons and one bottom-only button, faded in on demand. Content comes
 * from XML attributes in the constructor or from the nested Builder. onAttachedToWindow resolves
 * dimensions and then calls initViews, which rebuilds the button views from those fields, and
 * Builder.build calls initViews again. show, showPost and showNoAnim make the page visible; show
 * and showPost also run a 0-to-1 alpha fade on the texts and buttons, while dismiss and any
 * visibility change away from VISIBLE stop the icon and cancel that fade. The vertical placement
 * of the center block is shared state that initViews, onLayout and updatePictureMode all rewrite
 * through its RelativeLayout margins and CENTER_VERTICAL rule, using centerBottom and the
 * picture-mode flags.
 */
package com.torviria.widget.blank;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.torviria.core.utils.VCollectionUtils;
import com.torviria.core.utils.VDeviceUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VNavigationBarUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VTextWeightUtils;
import com.torviria.core.utils.VViewUtils;
import com.torviria.widget.responsive.IResponsive;
import com.torviria.widget.responsive.ModuleInfo;
import com.torviria.widget.responsive.ResponsiveState;

import java.lang.reflect.Method;
import java.util.List;

/**
 * 空白页视图控件，
 * 为用户提示空白页的文案以及引导用户下一步动作
 */
public class VBlankView extends ScrollView implements IResponsive {

    private static final String TAG = "VBlankView";
    /**
     * blank view淡入时长
     */
    private static final int mShowInteraval = 250;
    /**
     * This flag belongs to each VBlankView. A change made through its Builder, or a detach of this
     * view, forces its next initIconDrawable to rebuild.
     */
    private boolean mInitIconDrawable = false;
    /**
     * context
     */
    private Context mContext;
    /**
     * activity
     */
    private Activity mActivity;
    /**
     * 空白页顶部图片资源id
     */
    private int mBlankIconResource;
    /**
     * 空白页顶部动画资源
     */
    private String mIconLottieJson;

    /**
     * 顶部图片
     */
    private Drawable mBlankIconDrawable;
    /**
     * 空白页文字
     */
    private CharSequence mBlankText;
    /**
     * 空白页辅助文字
     */
    private CharSequence mBlankAssistText;
    /**
     * 第一个提示按钮文案
     */
    private CharSequence mFirstCenterButtonText;
    /**
     * 第二个提示按钮文案
     */
    private CharSequence mSecondCenterButtonText;
    /**
     * 底部操作按钮文案
     */
    private CharSequence mBottomButtonText;
    /**
     * 操作提示按钮显示方向
     */
    private int mCenterButtonOrientation = 1;
    /**
     * 设置顶部图片(或者动画)和文字、按钮是否整体垂直居中，垂直居中是页面的垂直居中
     */
    private boolean mPageCenterVertical = false;
    /**
     * Space reserved under the center block for the bottom-only button. initViews sets it to that
     * button's min height plus the default bottom margin resource, and resets it to 0 whenever
     * there is no such button. initViews, onLayout and updatePictureMode use it as the block's
     * bottom margin and as its minimum top margin, to keep the block above the button.
     */
    private int centerBottom = 0;
    /**
     * 非底部操作提示按钮的颜色
     */
    private int mCenterButtonColor;
    /**
     * 底部操作提示按钮的颜色
     */
    private int mBottomButtonColor;
    /**
     * 使用动画资源的宽、高
     */
    private int mBlankIconDimens;
    /**
     * 空白页文字距离顶部图片距离
     */
    private int mBlankTextMarginTop;
    /**
     * 空白页文字大小
     */
    private int mBlankTextSize;
    /**
     * 空白页辅助文字大小
     */
    private int mBlankAssistTextSize;
    /**
     * 非底部操作提示按钮距离空白页辅助文字之间的距离
     */
    private int mOperationButtonMarginTop;
    /**
     * 非底部操作提示按钮高度
     */
    private int mOperationButtonMinHeight;
    /**
     * 非底部操作提示按钮宽度
     */
    private int mOperationButtonMinWidth;
    /**
     * 非底部操作提示按钮的最大宽度
     */
    private int mOperationButtonMaxWidth;
    /**
     * 底部操作提示按钮距离底部的距离
     */
    private int mBottomButtonMarginBottom;
    /**
     * 底部操作提示按钮距离空白页按钮之间的距离
     */
    private int mBottomButtonMarginTop;
    /**
     * 底部操作提示按钮的颜色是否跟随系统变化
     */
    private boolean buttonFollowColor = true;
    /**
     * 按钮的颜色是否是和系统主题色一致
     */
    private boolean mFollowSystemColor = true;
    /**
     * 自定义文字大小，-1表示未设置
     */
    private int mCustomBlankTextSize = -1;
    /**
     * -1 means use the phone or pad default read in initDimensions; any other value is applied in
     * pixels by initViews.
     */
    private int mCustomBlankAssistTextSize = -1;
    /**
     * 文字颜色自定义，-1表示未设置
     */
    private int mBlankViewTextColor = -1;
    /**
     * Follows the same -1 rule as the main text color. Because -1 is also the ARGB value of opaque
     * white, passing that color leaves the layout's color in place.
     */
    private int mBlankViewAssistTextColor = -1;
    /**
     * view,包含了空白页内的所有布局
     */
    private View mBlankLayout;
    /**
     * 图片、文字、按钮的父容器
     */
    private RelativeLayout mBlankCenterLayout;
    /**
     * 空白页的ImageView
     */
    private ImageView mBlankIcon;
    /**
     * 空白页主标，可以设置多行，居中显示
     */
    private TextView mBlankTextView;

    /**
     * 空白页副标，设置灰色，可以设置多行，居中显示
     */
    private TextView mBlankAssistTextView;
    /**
     * 提示按钮的父容器，可以设置按钮是竖排呈现还是横排呈现
     */
    private LinearLayout mBlankOperate;
    /**
     * 第一个提示按钮
     */
    private com.torviria.widget.blank.BlankOperateButton mCenterOperate;
    /**
     * 第二个提示按钮
     */
    private com.torviria.widget.blank.BlankOperateButton mCenterOperate1;
    /**
     * 底部操作按钮的父容器
     */
    private RelativeLayout mBottomLayout;
    /**
     * 底部操作按钮
     */
    private com.torviria.widget.blank.BlankOperateButton mBottomOperate;
    /**
     * 第一个提示按钮的点击回调
     */
    private View.OnClickListener mFirstCenterButtonListener;
    /**
     * 第二个提示按钮的点击回调
     */
    private View.OnClickListener mSecondCenterButtonListener;
    /**
     * 底部提示按钮的点击回调
     */
    private View.OnClickListener mBottomButtonListener;
    /**
     * 空白页图片管理器
     */
    private BlankIconDrawable mIconDrawable;
    /**
     * blank view渐现动画
     */
    private ValueAnimator mAlphaAnimator;
    /**
     * initViews binds this view to it, and onConfigurationChanged forwards each new configuration
     * to it.
     */
    private ModuleInfo mBaseStateManager = new ModuleInfo();
    /**
     * True while the last responsive state reported one of the two window statuses tested in
     * updatePictureMode. When true, it turns off page-centred placement in initViews and onLayout.
     */
    private boolean isPictureMode = false;
    /**
     * Set by the animator listener from start until end or cancel. show ignores calls while it is
     * true, and isAnimating exposes it.
     */
    private boolean mIsAlphaAnimating = false;
    /**
     * True until the first updatePictureMode call with a non-null state finishes, so a switch into
     * picture mode on that first call skips the free-mode top calculation.
     */
    private boolean mFirstUpdatePictureMode = true;
    /**
     * 支持全屏模式下屏幕居中显示
     */
    private boolean mForcePictureModeScreenCenter = false;
    /**
     * Controls visibility for the fade: the view becomes VISIBLE only when the animator actually
     * starts. End and cancel both force full alpha, so a cancelled fade never leaves the texts or
     * buttons half transparent.
     */
    private Animator.AnimatorListener mGuideAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            mIsAlphaAnimating = true;
            // show and showPost hide the view just before starting the animator, so this is the
            // point where the page reappears.
            setVisibility(VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            mIsAlphaAnimating = false;
            setFinalAlpha();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            mIsAlphaAnimating = false;
            // dismiss and onVisibilityChanged cancel the animator, and that path ends here.
            setFinalAlpha();
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * Applies the animated value from 0 to 1 to both texts and to whichever buttons exist. The
     * icon is not faded here; it runs its own animation through BlankIconDrawable.
     */
    private ValueAnimator.AnimatorUpdateListener mGuideUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            final float alpha = (float) animation.getAnimatedValue();
            mBlankTextView.setAlpha(alpha);
            mBlankAssistTextView.setAlpha(alpha);
            // Button fields are null when the last initViews created no button for that slot.
            if (mCenterOperate != null) {
                mCenterOperate.getView().setAlpha(alpha);
            }
            if (mCenterOperate1 != null) {
                mCenterOperate1.getView().setAlpha(alpha);
            }
            if (mBottomOperate != null) {
                mBottomOperate.getView().setAlpha(alpha);
            }
        }
    };

    public VBlankView(Context context) {
        this(context, null);
    }

    public VBlankView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VBlankView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        // Unwraps the context to the hosting activity, which getResponsiveSubject returns; the
        // result is null if the chain holds no Activity.
        mActivity = getActivityFromContext(context);
        // Attributes are read only when the view is inflated from XML. Programmatic construction
        // keeps the field defaults and relies on the Builder.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VBlankView, defStyle, 0);
            mBlankIconResource = a.getResourceId(R.styleable.VBlankView_iconImageResource, 0);
            mIconLottieJson = a.getString(R.styleable.VBlankView_iconLottieJson);
            mBlankText = a.getString(R.styleable.VBlankView_blankText);
            mBlankAssistText = a.getString(R.styleable.VBlankView_blankAssistText);
            mFirstCenterButtonText = a.getString(R.styleable.VBlankView_firstCenterButtonText);
            mSecondCenterButtonText = a.getString(R.styleable.VBlankView_secondCenterButtonText);
            mBottomButtonText = a.getString(R.styleable.VBlankView_bottomButtonText);
            // Passed to LinearLayout.setOrientation in initViews, where 1 is VERTICAL, so buttons
            // stack by default.
            mCenterButtonOrientation = a.getInteger(R.styleable.VBlankView_centerButtonOrientation, 1);
            mPageCenterVertical = a.getBoolean(R.styleable.VBlankView_pageCenterVertical, false);
            // A color of 0 is passed unchanged to BlankOperateButton.setButtonStyle together with
            // buttonFollowColor.
            mCenterButtonColor = a.getColor(R.styleable.VBlankView_centerButtonColor, 0);
            mBottomButtonColor = a.getColor(R.styleable.VBlankView_bottomButtonColor, 0);
            mForcePictureModeScreenCenter = a.getBoolean(R.styleable.VBlankView_forcePictureModeScreenCenter, false);
            a.recycle();
        }
        // Stretches the child to the viewport height, so the RelativeLayout can center its block
        // vertically when the content is short.
        setFillViewport(true);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // With attachToRoot true, inflate returns the root, so mBlankLayout is this view itself
        // and its width is this view's width.
        mBlankLayout = inflater.inflate(R.layout.vigour_default_blank_layout, this, true);
        mBlankCenterLayout = (RelativeLayout) mBlankLayout.findViewById(R.id.blank_center);
        mBlankIcon = mBlankLayout.findViewById(R.id.blank_icon);
        mBlankTextView = mBlankLayout.findViewById(R.id.blank_text);
        mBlankAssistTextView = mBlankLayout.findViewById(R.id.blank_assist_text);
        mBlankOperate = mBlankLayout.findViewById(R.id.blank_operate);
        mBottomLayout = mBlankLayout.findViewById(R.id.blank_bottom_operate);
        // One animator is reused by show and showPost. It runs from 0 to 1 over mShowInteraval
        // milliseconds with a symmetric cubic ease.
        mAlphaAnimator = ValueAnimator.ofFloat(0, 1f);
        mAlphaAnimator.setDuration(mShowInteraval);
        mAlphaAnimator.setInterpolator(new PathInterpolator(0.33f, 0, 0.67f, 1));
        mAlphaAnimator.addUpdateListener(mGuideUpdateListener);
        mAlphaAnimator.addListener(mGuideAnimatorListener);
        // Stays hidden until one of the show methods runs.
        setVisibility(GONE);
        VLogUtils.d(TAG, "vblank_4.1.0.8");
    }

    /**
     * Returns the top margin, in unscaled view pixels, that puts the center block at the vertical
     * middle of the scaled display of the first freeform task, or -1 when no task bundle is found.
     * Example: heightPixels 2400, scale 0.5, window y 100 and block height 400 give a display
     * height of 1200 and a scaled block of 200, so (600 - 50 - 100) / 0.5 = 900.
     */
    private int calculateFreeModeTop() {
        int screenTop = -1;
        Bundle bundle = getFreeModeBundle();
        if (bundle == null) {
            return screenTop;
        }
        // The cast requires a Float stored under this key; the scale converts between the task
        // window and the full display.
        float freformScale = (float) bundle.get("vivo_freeform_scale");
        int newDisplayHeight = (int) (mContext.getResources().getDisplayMetrics().heightPixels * freformScale);
        int[] locationOnScreen = new int[]{0, 0};
        // The window y is scaled by the freeform factor before it is compared with the scaled
        // display middle.
        getLocationInWindow(locationOnScreen);
        int blankCenterHeight = (int) (mBlankCenterLayout.getHeight() * freformScale);
        return (int) ((newDisplayHeight / 2 - locationOnScreen[1] * freformScale - blankCenterHeight / 2) / freformScale);
    }

    /**
     * Sets mBottomButtonMarginBottom from a dimension chosen by device class, orientation and
     * navigation-bar visibility. Phones, and pads whose context is not directly an Activity, use
     * the default.
     */
    private void getBottomButtonMargin() {
        int bottomHeightResId = R.dimen.torviria_blank_bottom_button_marginb_rom13_5;
        // Only a context that is itself an Activity qualifies, not one wrapped around an Activity,
        // because the cast to Activity follows.
        if (VDeviceUtils.isPad() && getContext() instanceof Activity) {
            int orientation = getContext().getResources().getConfiguration().orientation;
            boolean isBarShow = VNavigationBarUtils.isNavigationBarShow((Activity) getContext());

            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (isBarShow) {
                    bottomHeightResId = R.dimen.torviria_pad_blank_bottom_button_marginb_has_navigation_landscape_rom13_5;
                } else {
                    bottomHeightResId = R.dimen.torviria_pad_blank_bottom_button_marginb_no_navigation_landscape_rom13_5;
                }
            } else {
                if (isBarShow) {
                    bottomHeightResId = R.dimen.torviria_pad_blank_bottom_button_marginb_has_navigation_portrait_rom13_5;
                } else {
                    bottomHeightResId = R.dimen.torviria_pad_blank_bottom_button_marginb_no_navigation_portrait_rom13_5;
                }
            }
        }
        mBottomButtonMarginBottom = mContext.getResources().getDimensionPixelSize(bottomHeightResId);
    }

    /**
     * Reads the window manager service through the hidden WindowManagerGlobal class and asks it,
     * by reflection, for a list of freeform task bundles. It returns the first bundle, or null.
     */
    private Bundle getFreeModeBundle() {
        Bundle bundle = null;
        // Any reflection failure, including the method not existing on this system, is logged and
        // yields null, so calculateFreeModeTop returns -1.
        try {
            Class windowManagerGlobalClass = Class.forName("android.view.WindowManagerGlobal");
            Method getWindowManagerService = windowManagerGlobalClass.getDeclaredMethod("getWindowManagerService");
            getWindowManagerService.setAccessible(true);
            Object wms = getWindowManagerService.invoke(windowManagerGlobalClass);
            Method getFreeformTasks = wms.getClass().getDeclaredMethod("getVivoFreeformTasks");
            getFreeformTasks.setAccessible(true);
            List<Bundle> list = (List<Bundle>) getFreeformTasks.invoke(wms);
            if (!VCollectionUtils.isEmpty(list)) {
                bundle = list.get(0);
            }
        } catch (Exception e) {
            VLogUtils.d(TAG, "getFreeModeBundle error");
        }
        return bundle;
    }

    /**
     * 设置view的一些文字、图片距离等
     */
    private void initDimensions() {
        // Each dimension has a phone resource and a pad resource, picked by VDeviceUtils.isPad.
        // All of them must be resolved before initViews reads these fields, so onAttachedToWindow
        // calls this first.
        mBlankIconDimens = mContext.getResources().getDimensionPixelSize(
                VDeviceUtils.isPad() ? R.dimen.torviria_pad_blank_icon_min_rom13_5 : R.dimen.torviria_blank_icon_min_rom13_5);
        mBlankTextMarginTop = mContext.getResources().getDimensionPixelSize(
                VDeviceUtils.isPad() ? R.dimen.torviria_pad_blank_text_margin_top_rom13_5 : R.dimen.torviria_blank_text_margin_top_rom13_5);
        mBlankTextSize = mContext.getResources().getDimensionPixelSize(
                VDeviceUtils.isPad() ? R.dimen.torviria_pad_blank_text_size_rom13_5 : R.dimen.torviria_blank_text_size_rom13_5);
        mBlankAssistTextSize = mContext.getResources().getDimensionPixelSize(
                VDeviceUtils.isPad() ? R.dimen.torviria_pad_blank_assist_text_size_rom13_5 : R.dimen.torviria_blank_assist_text_size_rom13_5);
        mOperationButtonMarginTop = mContext.getResources().getDimensionPixelSize(
                VDeviceUtils.isPad() ? R.dimen.torviria_pad_blank_button_margin_top_rom13_5 : R.dimen.torviria_blank_button_margin_top_rom13_5);
        mOperationButtonMinWidth = mContext.getResources().getDimensionPixelSize(
                VDeviceUtils.isPad() ? R.dimen.torviria_pad_blank_center_button_min_width_rom13_5 : R.dimen.torviria_blank_center_button_min_width_rom13_5);
        mOperationButtonMaxWidth = mContext.getResources().getDimensionPixelSize(
                VDeviceUtils.isPad() ? R.dimen.torviria_pad_blank_center_button_max_width_rom13_5 : R.dimen.torviria_blank_center_button_max_width_rom13_5);
        mOperationButtonMinHeight = mContext.getResources().getDimensionPixelSize(
                VDeviceUtils.isPad() ? R.dimen.torviria_pad_blank_center_button_min_height_rom13_5 : R.dimen.torviria_blank_center_button_min_height_rom13_5);
        mBottomButtonMarginTop = mContext.getResources().getDimensionPixelSize(
                VDeviceUtils.isPad() ? R.dimen.torviria_pad_blank_bottom_button_margint_rom13_5 : R.dimen.torviria_blank_bottom_button_margint_rom13_5);
        // The bottom margin also depends on orientation and the navigation bar, so it has its own
        // method, which updateBottomButton reuses.
        getBottomButtonMargin();
    }

    /**
     * Builds the icon only once while the flag is set and this instance already has a
     * drawable. A custom drawable is used only when no resource id and no lottie string are set.
     */
    private void initIconDrawable() {
        // The flag is cleared by onDetachedFromWindow and by the three icon setters of the
        // Builder. Otherwise repeated shows reuse the existing drawable.
        if (mInitIconDrawable && mIconDrawable != null) {
            return;
        }
        // A non-zero resource id or a non-empty lottie string takes precedence. Only when both are
        // unset is the Builder's custom drawable used, and that drawable may be null.
        if (mBlankIconResource == 0 && TextUtils.isEmpty(mIconLottieJson)) {
            mIconDrawable = BlankIconDrawable.fromDrawable(mContext, mBlankIconDrawable);//支持自定义动画资源
        } else {
            mIconDrawable = BlankIconDrawable.fromResource(mContext, mBlankIconResource, mIconLottieJson);
        }
        mBlankIcon.setImageDrawable(mIconDrawable.getDrawable());
        mInitIconDrawable = true;
    }

    /**
     * 初始化view
     */
    private void initViews() {
        // Starts from scratch on each call: all buttons are removed and the button fields nulled,
        // so attach and Builder.build can both run this without leaving duplicate buttons.
        mBlankOperate.removeAllViews();
        mBottomLayout.removeAllViews();
        mBlankOperate.setVisibility(GONE);
        mBottomLayout.setVisibility(GONE);
        mCenterOperate = null;
        mCenterOperate1 = null;
        mBottomOperate = null;
        centerBottom = 0;
        // The icon is at least the phone or pad icon size in both directions.
        VViewUtils.setMinimumHeight(mBlankIcon, mBlankIconDimens);
        VViewUtils.setMinimumWidth(mBlankIcon, mBlankIconDimens);
        if (!TextUtils.isEmpty(mBlankText)) {
            // 优先使用自定义的字体大小
            if (mCustomBlankTextSize != -1) {
                mBlankTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mCustomBlankTextSize);
            } else {
                mBlankTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mBlankTextSize);
            }
            mBlankTextView.setText(mBlankText);
            mBlankTextView.setVisibility(VISIBLE);
            // -1 keeps the layout's color; see the field comment.
            if (mBlankViewTextColor != -1) {
                mBlankTextView.setTextColor(mBlankViewTextColor);
            }
            VViewUtils.setMarginTop(mBlankTextView, mBlankTextMarginTop);
            // The text view is hidden from accessibility, and the page itself carries the main
            // text as its content description, so accessibility services get the text from the
            // page rather than from the text view.
            mBlankTextView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            setContentDescription(mBlankText);
        } else {
            mBlankTextView.setVisibility(GONE);
        }
        if (!TextUtils.isEmpty(mBlankAssistText)) {
            mBlankAssistTextView.setText(mBlankAssistText);
            // 优先使用自定义的字体大小
            if (mCustomBlankAssistTextSize != -1) {
                mBlankAssistTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mCustomBlankAssistTextSize);
            } else {
                mBlankAssistTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mBlankAssistTextSize);
            }
            if (mBlankViewAssistTextColor != -1) {
                mBlankAssistTextView.setTextColor(mBlankViewAssistTextColor);
            }
            mBlankAssistTextView.setVisibility(VISIBLE);
            mBlankAssistTextView.setContentDescription(mBlankAssistText);
        } else {
            mBlankAssistTextView.setVisibility(GONE);
        }
        // The bottom-only button appears only when both center texts are empty. Any center text
        // switches to the center button row, and the bottom text is then not shown.
        if (TextUtils.isEmpty(mFirstCenterButtonText) && TextUtils.isEmpty(mSecondCenterButtonText)) {
            if (!TextUtils.isEmpty(mBottomButtonText)) {
                // The reserve uses the default bottom margin resource, not the device-specific
                // mBottomButtonMarginBottom that is applied to the layout just below.
                centerBottom = mContext.getResources().getDimensionPixelSize(R.dimen.torviria_blank_bottom_button_min_height_rom13_5) + mContext.getResources().getDimensionPixelSize(R.dimen.torviria_blank_bottom_button_marginb_rom13_5);
                mBottomLayout.setVisibility(VISIBLE);
                VViewUtils.setMarginBottom(mBottomLayout, mBottomButtonMarginBottom);
                VViewUtils.setMarginTop(mBottomLayout, mBottomButtonMarginTop);
                mBottomOperate = BlankOperateButton.create(mContext, 3);
                mBottomOperate.setButtonStyle(mBottomButtonColor, mContext.getResources().getDimensionPixelSize(R.dimen.torviria_blank_bottom_button_corner_rom13_5), buttonFollowColor);
                mBottomOperate.setMinHeight(mContext.getResources().getDimensionPixelSize(R.dimen.torviria_blank_bottom_button_min_height_rom13_5));
                mBottomOperate.setMinWidth(mContext.getResources().getDimensionPixelSize(R.dimen.torviria_blank_bottom_button_min_width_rom13_5));
                // Min and max width come from the same resource, so the bottom button has one
                // fixed width, which matches the layout params below.
                mBottomOperate.setMaxWidth(mContext.getResources().getDimensionPixelSize(R.dimen.torviria_blank_bottom_button_min_width_rom13_5));
                mBottomOperate.setText(mBottomButtonText);
                mBottomOperate.getView().setOnClickListener(mBottomButtonListener);
                mBottomOperate.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                RelativeLayout.LayoutParams bottomLayoutParams = new RelativeLayout.LayoutParams(mContext.getResources().getDimensionPixelSize(R.dimen.torviria_blank_bottom_button_min_width_rom13_5), LayoutParams.WRAP_CONTENT);
                bottomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                mBottomLayout.addView(mBottomOperate.getView(), bottomLayoutParams);
            }
        } else {
            // Center row: mCenterButtonOrientation goes straight to LinearLayout.setOrientation,
            // so 1 stacks the buttons vertically and 0 lays them out side by side.
            mBlankOperate.setVisibility(VISIBLE);
            VViewUtils.setMarginTop(mBlankOperate, mOperationButtonMarginTop);
            mBlankOperate.setOrientation(mCenterButtonOrientation);
            if (!TextUtils.isEmpty(mFirstCenterButtonText)) {
                mCenterOperate = BlankOperateButton.create(mContext,
                        VDeviceUtils.isPad() ? 4 : 2);
                mCenterOperate.setButtonStyle(mCenterButtonColor, mContext.getResources().getDimensionPixelSize(R.dimen.torviria_blank_button_corner_rom13_5), buttonFollowColor);
                mCenterOperate.setMinHeight(mOperationButtonMinHeight);
                mCenterOperate.setMinWidth(mOperationButtonMinWidth);
                mCenterOperate.setText(mFirstCenterButtonText);
                mCenterOperate.getView().setOnClickListener(mFirstCenterButtonListener);
                // In vertical layout the button stretches to the row width, capped by the vertical
                // max width. In horizontal layout it wraps its content, with the horizontal cap.
                FrameLayout.LayoutParams centerLinearLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                if (mCenterButtonOrientation == 1) {
                    mCenterOperate.setMaxWidth(mContext.getResources().getDimensionPixelSize(R.dimen.torviria_blank_center_button_max_width_rom13_5));
                } else {
                    centerLinearLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    mCenterOperate.setMaxWidth(mContext.getResources().getDimensionPixelSize(R.dimen.torviria_blank_center_button_horizontal_max_width_rom13_5));
                }
                mCenterOperate.getView().setLayoutParams(centerLinearLayoutParams);
                mCenterOperate.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                mBlankOperate.addView(mCenterOperate.getView());
            }
            if (!TextUtils.isEmpty(mSecondCenterButtonText)) {
                mCenterOperate1 = BlankOperateButton.create(mContext,
                        VDeviceUtils.isPad() ? 4 : 2);
                mCenterOperate1.setButtonStyle(mCenterButtonColor, mContext.getResources().getDimensionPixelSize(R.dimen.torviria_blank_button_corner_rom13_5), buttonFollowColor);
                mCenterOperate1.setMinHeight(mOperationButtonMinHeight);
                mCenterOperate1.setMinWidth(mOperationButtonMinWidth);
                mCenterOperate1.setText(mSecondCenterButtonText);
                mCenterOperate1.getView().setOnClickListener(mSecondCenterButtonListener);
                MarginLayoutParams centerLinearLayoutParams;
                centerLinearLayoutParams = new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                if (mCenterButtonOrientation == 1) {
                    // Stacked buttons are separated by the same gap that is used above the row.
                    centerLinearLayoutParams.topMargin = mOperationButtonMarginTop;
                    mCenterOperate1.setMaxWidth(mOperationButtonMaxWidth);
                } else {
                    centerLinearLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    // The gap between side-by-side buttons goes on the start side of the second
                    // button, mirrored for right-to-left layouts.
                    if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
                        centerLinearLayoutParams.rightMargin = mContext.getResources().getDimensionPixelSize(R.dimen.torviria_blank_button_margin_left_rom13_5);
                    } else {
                        centerLinearLayoutParams.leftMargin = mContext.getResources().getDimensionPixelSize(R.dimen.torviria_blank_button_margin_left_rom13_5);
                    }
                    mCenterOperate1.setMaxWidth(mContext.getResources().getDimensionPixelSize(R.dimen.torviria_blank_center_button_horizontal_max_width_rom13_5));
                    // When both buttons sit side by side, this one-shot listener gives them equal
                    // widths after the first layout in which either of them has been measured.
                    if (mCenterOperate != null) {
                        mCenterOperate1.getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                            @Override
                            public void onGlobalLayout() {
                                // Waits until at least one button has a width; until then the
                                // listener stays registered and runs again on the next layout.
                                if (mCenterOperate1 != null && mCenterOperate != null && (mCenterOperate1.getView().getWidth() > 0 || mCenterOperate.getView().getWidth() > 0)) {
                                    VLogUtils.d("mCenterOperate : " + mCenterOperate.getView().getWidth() + " , mCenterOperate1 : " + mCenterOperate1.getView().getWidth() + " , mBlankCenterLayout : " + mBlankLayout.getWidth() + " , getWidth : " + getWidth() + "_vblank_4.1.0.8");
                                    if ((mCenterOperate != null) && (mCenterOperate.getView().getWidth() > 0) && (mCenterOperate.getView().getWidth() != mCenterOperate1.getView().getWidth())) {
                                        // Half of the row width left after both side margins and
                                        // the gap between the buttons. Example: a 1080 px page
                                        // with 48 px margins and a 16 px gap gives (1080 - 96 -
                                        // 16) / 2 = 484.
                                        int maxWidth = (mBlankLayout.getWidth() - mContext.getResources().getDimensionPixelSize(R.dimen.torviria_blank_margin_rom13_5) * 2 - mContext.getResources().getDimensionPixelSize(R.dimen.torviria_blank_button_margin_left_rom13_5)) / 2;
                                        // If either button already reaches half, both are set to
                                        // exactly half. Otherwise the narrower button is widened
                                        // to match the wider one; for example, 300 and 220 become
                                        // 300 and 300.
                                        if ((maxWidth <= mCenterOperate.getView().getWidth()) || (maxWidth <= mCenterOperate1.getView().getWidth())) {
                                            ViewGroup.LayoutParams lp = mCenterOperate.getView().getLayoutParams();
                                            lp.width = maxWidth;
                                            mCenterOperate.getView().setLayoutParams(lp);
                                            ViewGroup.LayoutParams lp2 = mCenterOperate1.getView().getLayoutParams();
                                            lp2.width = maxWidth;
                                            mCenterOperate1.getView().setLayoutParams(lp2);
                                        } else {
                                            if ((mCenterOperate.getView().getWidth() > mCenterOperate1.getView().getWidth())) {
                                                ViewGroup.LayoutParams lp = mCenterOperate1.getView().getLayoutParams();
                                                lp.width = mCenterOperate.getView().getWidth();
                                                mCenterOperate1.getView().setLayoutParams(lp);
                                            } else {
                                                ViewGroup.LayoutParams lp = mCenterOperate.getView().getLayoutParams();
                                                lp.width = mCenterOperate1.getView().getWidth();
                                                mCenterOperate.getView().setLayoutParams(lp);
                                            }
                                        }
                                    }
                                    // Removed only after a pass with a measured width, even if no
                                    // width change was needed.
                                    mCenterOperate1.getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }
                            }
                        });
                    }
                }
                mCenterOperate1.getView().setLayoutParams(centerLinearLayoutParams);
                mCenterOperate1.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                mBlankOperate.addView(mCenterOperate1.getView());
            }
        }
        // Both margins start at centerBottom. Page-centred mode outside picture mode instead drops
        // CENTER_VERTICAL and uses a zero top margin, so onLayout can compute the real offset.
        final ViewGroup.LayoutParams layoutParams = mBlankCenterLayout.getLayoutParams();
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
            params.bottomMargin = centerBottom;
            params.topMargin = centerBottom;
            if (mPageCenterVertical && !isPictureMode) {
                params.topMargin = 0;
                params.removeRule(RelativeLayout.CENTER_VERTICAL);
            } else {
                params.topMargin = centerBottom;
                params.addRule(RelativeLayout.CENTER_VERTICAL);
            }
            mBlankCenterLayout.setLayoutParams(params);
        }
        mBaseStateManager.bindResponsive(this);
    }

    /**
     * Texts and existing buttons start fully transparent before a fade; the icon keeps its alpha.
     */
    private void setDefaultAlpha() {
        mBlankTextView.setAlpha(0);
        mBlankAssistTextView.setAlpha(0);
        if (mCenterOperate != null) {
            mCenterOperate.getView().setAlpha(0);
        }
        if (mCenterOperate1 != null) {
            mCenterOperate1.getView().setAlpha(0);
        }
        if (mBottomOperate != null) {
            mBottomOperate.getView().setAlpha(0);
        }
    }

    private void setFinalAlpha() {
        mBlankTextView.setAlpha(1);
        mBlankAssistTextView.setAlpha(1);
        if (mCenterOperate != null) {
            mCenterOperate.getView().setAlpha(1);
        }
        if (mCenterOperate1 != null) {
            mCenterOperate1.getView().setAlpha(1);
        }
        if (mBottomOperate != null) {
            mBottomOperate.getView().setAlpha(1);
        }
    }

    /**
     * Passes 0 to the reflection helper for the icon and both text views; this runs on every
     * attach.
     */
    private void setNightMode() {
        VReflectionUtils.setNightMode(mBlankIcon, 0);
        VReflectionUtils.setNightMode(mBlankTextView, 0);
        VReflectionUtils.setNightMode(mBlankAssistTextView, 0);
    }

    /**
     * 设置字体粗细
     */
    private void setTextWeight() {
        // Pads use the weight API with an explicit 60, and phones use the fixed-60 helper; both
        // text views get the same weight.
        if (VDeviceUtils.isPad()) {
            VTextWeightUtils.setTextWeightRom14(mBlankTextView, 60);
            VTextWeightUtils.setTextWeightRom14(mBlankAssistTextView, 60);
        } else {
            VTextWeightUtils.setTextWeight60(mBlankTextView);
            VTextWeightUtils.setTextWeight60(mBlankAssistTextView);
        }
    }


    /**
     * Refreshes only the bottom margin, not the reserved centerBottom, and only when a bottom text
     * is set; the state argument is not read.
     */
    private void updateBottomButton(ResponsiveState responsiveState) {
        if (!TextUtils.isEmpty(mBottomButtonText)) {
            getBottomButtonMargin();
            VViewUtils.setMarginBottom(mBottomLayout, mBottomButtonMarginBottom);
        }
    }

    /**
     * 深色模式改变了刷新item一些颜色
     */
    public void darkModeChange() {
        // Rebuilds the icon from the resource id and lottie string and starts it at once, whether
        // or not the page is visible.
        mIconDrawable = BlankIconDrawable.fromResource(mContext, mBlankIconResource, mIconLottieJson);
        mBlankIcon.setImageDrawable(mIconDrawable.getDrawable());
        mIconDrawable.start();
        int vblankTextColorId = R.color.torviria_vblank_text_color_rom13_5;
        VLogUtils.d("darkModeChange : " + vblankTextColorId + ", color : " + mContext.getResources().getColor(vblankTextColorId) + "_vblank_4.1.0.8");
        // Only the main text color is reset to the theme resource. A custom color from the Builder
        // stays overwritten until initViews runs again.
        mBlankTextView.setTextColor(mContext.getResources().getColor(vblankTextColorId));
    }

    /**
     * 隐藏空白页
     */
    public void dismiss() {
        // Stops the icon and any fade before hiding. setVisibility(GONE) also reaches
        // onVisibilityChanged, by which point the animator is no longer running.
        if (mIconDrawable != null) {
            mIconDrawable.stop();
        }
        if (mAlphaAnimator != null && mAlphaAnimator.isRunning()) {
            mAlphaAnimator.cancel();
        }
        setVisibility(GONE);
    }

    public Activity getActivityFromContext(Context context) {
        // Walks the ContextWrapper chain down to the first Activity; a plain Context, or a chain
        // with no Activity, gives null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * 获取空白页辅助文字的TextView
     *
     * @return TextView
     */
    public TextView getBlankAssistTextView() {
        return mBlankAssistTextView;
    }

    /**
     * 获取空白页主文字的TextView
     *
     * @return TextView
     */
    public TextView getBlankTextView() {
        return mBlankTextView;
    }

    /**
     * 获取底部按钮View
     *
     * @return View
     */
    public View getBottomButtonView() {
        // Null when initViews created no bottom button, that is, when a center text is set or the
        // bottom text is empty.
        if (mBottomOperate != null && mBottomOperate.getView() != null) {
            return mBottomOperate.getView();
        }
        return null;
    }

    /**
     * 获取第一个按钮的View
     *
     * @return View
     */
    public View getFirstCenterButtonView() {
        // Null when the first center text was empty at the last initViews.
        if (mCenterOperate != null && mCenterOperate.getView() != null) {
            return mCenterOperate.getView();
        }
        return null;
    }

    /**
     * 获取顶部图标的View
     *
     * @return View
     */
    public View getIconView() {
        return mBlankIcon;
    }

    @Override
    public Activity getResponsiveSubject() {
        // The activity found in the constructor; it may be null for a non-Activity context.
        return mActivity;
    }

    /**
     * 获取第二个按钮的View
     *
     * @return View
     */
    public View getSecondCenterButtonView() {
        if (mCenterOperate1 != null && mCenterOperate1.getView() != null) {
            return mCenterOperate1.getView();
        }
        return null;
    }

    public boolean isAnimating() {
        return mIsAlphaAnimating;
    }

    /**
     * 内容超出范围，可以滑动
     *
     * @return true可以滑动，false不可滑动
     */
    public boolean isCanScroll() {
        // Compares this view's height with the child's height plus the start and bottom padding;
        // true means the content overflows and touches go on to ScrollView.
        boolean result = false;
        // The inflated layout is the ScrollView's single child.
        View childView = getChildAt(0);
        if (childView != null) {
            int childHeight = childView.getHeight();
            if (getHeight() < childHeight + getPaddingStart() + getPaddingBottom()) {
                result = true;
            }
        }
        return result;
    }

    @Override
    protected void onAttachedToWindow() {
        // Order matters: initDimensions fills the size fields that initViews reads. Night mode and
        // text weight are applied before the views are rebuilt.
        super.onAttachedToWindow();
        setNightMode();
        setTextWeight();
        initDimensions();
        initViews();
    }

    @Override
    public void onBindResponsive(ResponsiveState responsiveState) {
        // Handled the same way as onResponsiveLayout.
        updatePictureMode(responsiveState);
        updateBottomButton(responsiveState);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mBaseStateManager.onConfigurationChanged(newConfig);
    }

    /**
     * Clears this view's icon flag so the icon is rebuilt when it is shown again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mInitIconDrawable = false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Page-centred mode outside picture mode tries to put the center block at the vertical
        // middle of the physical screen rather than the middle of this view.
        if (mPageCenterVertical && !isPictureMode) {
            int blankCenterLayoutHeight = mBlankCenterLayout.getHeight();
            // layoutViewHeight is this view's height. The block must fit in that height minus the
            // bottom reserve; otherwise the top margin goes to 0.
            int layoutViewHeight = b - t;
            int layoutViewHeightWithOutBottom = layoutViewHeight - centerBottom;
            if (layoutViewHeightWithOutBottom > blankCenterLayoutHeight) {
                int getLocationOnScreenLocation[] = new int[]{0, 0};
                Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                Rect rect = new Rect();
                Point point = new Point();
                // The real display size includes system bars, so its half is the physical screen
                // middle.
                display.getRealSize(point);
                rect.set(0, 0, point.x, point.y);
                getLocationOnScreen(getLocationOnScreenLocation);
                // Screen centring is tried only if this view spans the screen's middle line.
                if (getLocationOnScreenLocation[1] < rect.height() / 2 && getLocationOnScreenLocation[1] + layoutViewHeight > rect.height() / 2) {
                    int mBlankCenterScreenLocation[] = new int[]{0, 0};
                    mBlankCenterLayout.getLocationOnScreen(mBlankCenterScreenLocation);
                    int pageCenterY = rect.height() / 2;
                    int contentCenterY = blankCenterLayoutHeight / 2;
                    // Example: display height 2000, view top at 200 on screen, view height 1600
                    // and block height 400 give 1000 - 200 - 200 = 600. That lies between 0 and
                    // 1600 - 400 = 1200, so the top margin becomes 600.
                    int topMargin = rect.height() / 2 - getLocationOnScreenLocation[1] - contentCenterY;
                    VLogUtils.d(" displayHeight : " + rect.height() + " layoutHeight : " + layoutViewHeight + " contentHeight : " + blankCenterLayoutHeight
                            + " layoutScreenY : " + getLocationOnScreenLocation[1] + " | contentScreenY : " + mBlankCenterScreenLocation[1] + " pageCenterY : " + (pageCenterY - contentCenterY) + " centerMarginTop : " + topMargin + "_vblank_4.1.0.8");
                    // The margin must leave room below for the block and the bottom reserve;
                    // otherwise the block falls back to centring within the view.
                    if (topMargin > 0 && topMargin < layoutViewHeightWithOutBottom - blankCenterLayoutHeight) {
                        final ViewGroup.LayoutParams layoutParams = mBlankCenterLayout.getLayoutParams();
                        if (layoutParams instanceof RelativeLayout.LayoutParams) {
                            final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
                            // Params are reapplied only when the margin changes, because
                            // setLayoutParams requests another layout; unconditional updates would
                            // relayout on every pass.
                            if (params.topMargin != topMargin) {
                                params.bottomMargin = centerBottom;
                                params.topMargin = topMargin;
                                params.removeRule(RelativeLayout.CENTER_VERTICAL);
                                mBlankCenterLayout.setLayoutParams(params);
                            }
                        }
                    } else {
                        final ViewGroup.LayoutParams layoutParams = mBlankCenterLayout.getLayoutParams();
                        if (layoutParams instanceof RelativeLayout.LayoutParams) {
                            final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
                            // Centres the block within the view. If that leaves no more than
                            // centerBottom above it, the block moves so that its bottom meets the
                            // reserve. Example: height 1000, block 700 and reserve 200 give 150,
                            // which is at most 200, so the margin becomes 1000 - 700 - 200 = 100.
                            int topMargin2 = (layoutViewHeight - blankCenterLayoutHeight) / 2;
                            if (topMargin2 <= centerBottom) {
                                topMargin2 = layoutViewHeight - blankCenterLayoutHeight - centerBottom;
                            }
                            if (params.topMargin != topMargin2) {
                                params.bottomMargin = centerBottom;
                                params.topMargin = topMargin2;
                                params.removeRule(RelativeLayout.CENTER_VERTICAL);
                                mBlankCenterLayout.setLayoutParams(params);
                            }
                        }
                    }
                } else {
                    final ViewGroup.LayoutParams layoutParams = mBlankCenterLayout.getLayoutParams();
                    if (layoutParams instanceof RelativeLayout.LayoutParams) {
                        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
                        // Same fallback as above, used when the view does not span the screen
                        // middle.
                        int topMargin2 = (layoutViewHeight - blankCenterLayoutHeight) / 2;
                        if (topMargin2 <= centerBottom) {
                            topMargin2 = layoutViewHeight - blankCenterLayoutHeight - centerBottom;
                        }
                        if (params.topMargin != topMargin2) {
                            params.bottomMargin = centerBottom;
                            params.topMargin = topMargin2;
                            params.removeRule(RelativeLayout.CENTER_VERTICAL);
                            mBlankCenterLayout.setLayoutParams(params);
                        }
                    }
                }
            } else {
                final ViewGroup.LayoutParams layoutParams = mBlankCenterLayout.getLayoutParams();
                if (layoutParams instanceof RelativeLayout.LayoutParams) {
                    final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
                    // The block is taller than the available space, so it is pinned to the top.
                    if (params.topMargin != 0) {
                        params.bottomMargin = centerBottom;
                        params.topMargin = 0;
                        params.removeRule(RelativeLayout.CENTER_VERTICAL);
                        mBlankCenterLayout.setLayoutParams(params);
                    }
                }
            }
        } else if (centerBottom > 0) {
            int layoutViewHeightWithTop = b - t - mBlankCenterLayout.getHeight();
            // Example: height 1000 and block 500 leave 500 free, which is at least 2 × 200, so the
            // block is simply centred. With a block of 700 only 300 is free, less than 400, so the
            // top margin is 300 - 200 = 100.
            if (layoutViewHeightWithTop >= centerBottom * 2) {
                final ViewGroup.LayoutParams layoutParams = mBlankCenterLayout.getLayoutParams();
                if (layoutParams instanceof RelativeLayout.LayoutParams) {
                    final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
                    // -1 marks the centred state, so this comparison skips repeated
                    // setLayoutParams calls; CENTER_VERTICAL does the actual positioning.
                    if (params.topMargin != -1) {
                        params.bottomMargin = centerBottom;
                        params.topMargin = -1;
                        params.addRule(RelativeLayout.CENTER_VERTICAL);
                        mBlankCenterLayout.setLayoutParams(params);
                    }
                }
            } else {
                final ViewGroup.LayoutParams layoutParams = mBlankCenterLayout.getLayoutParams();
                if (layoutParams instanceof RelativeLayout.LayoutParams) {
                    final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
                    int topMargin = layoutViewHeightWithTop - centerBottom;
                    // Clamped at 0 when the block plus the reserve exceed the view height.
                    if (topMargin < 0) {
                        topMargin = 0;
                    }
                    if (params.topMargin != topMargin) {
                        params.bottomMargin = centerBottom;
                        params.topMargin = topMargin;
                        params.removeRule(RelativeLayout.CENTER_VERTICAL);
                        mBlankCenterLayout.setLayoutParams(params);
                    }
                }
            }
        } else {
            // Without a bottom reserve, only forced picture-mode screen centring needs a computed
            // margin. When no freeform task is found, the -1 from calculateFreeModeTop is applied
            // as is.
            if (isPictureMode && mForcePictureModeScreenCenter) {
                int topMargin = calculateFreeModeTop();
                final ViewGroup.LayoutParams layoutParams = mBlankCenterLayout.getLayoutParams();
                if (layoutParams instanceof RelativeLayout.LayoutParams) {
                    final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
                    if (params.topMargin != topMargin) {
                        params.bottomMargin = centerBottom;
                        params.topMargin = topMargin;
                        params.removeRule(RelativeLayout.CENTER_VERTICAL);
                        mBlankCenterLayout.setLayoutParams(params);
                    }
                }
            }
        }
    }

    @Override
    public void onResponsiveLayout(Configuration newConfig, ResponsiveState responsiveState, boolean forceUpdate) {
        // Both responsive callbacks go to the same two updates; the configuration and the
        // forceUpdate flag are not used.
        updatePictureMode(responsiveState);
        updateBottomButton(responsiveState);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When the content fits, the event is consumed without reaching ScrollView, so no drag
        // scrolling happens; children still receive touches through normal dispatch.
        if (isCanScroll()) {
            return super.onTouchEvent(ev);
        }
        return true;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Hiding this view or any ancestor stops the icon and the fade. The cancel ends in
        // onAnimationCancel, which restores full alpha.
        if (visibility != VISIBLE) {
            if (mIconDrawable != null) {
                mIconDrawable.stop();
            }
            if (mAlphaAnimator != null && mAlphaAnimator.isRunning()) {
                mAlphaAnimator.cancel();
            }
        }
    }

    /**
     * 设置空白页辅助文字
     *
     * @param blankAssistText 辅助文字
     */
    public void setBlankAssistText(CharSequence blankAssistText) {
        // Updates the view at once but keeps its current size and color;
        // Builder.setBlankAssistText2 only stores the text for the next initViews.
        mBlankAssistText = blankAssistText;
        if (!TextUtils.isEmpty(mBlankAssistText)) {
            mBlankAssistTextView.setText(mBlankAssistText);
            mBlankAssistTextView.setVisibility(VISIBLE);
            mBlankAssistTextView.setContentDescription(mBlankAssistText);
        } else {
            mBlankAssistTextView.setVisibility(GONE);
        }
    }

    /**
     * 设置空白页主文字
     *
     * @param blankText
     */
    public void setBlankText(CharSequence blankText) {
        // Unlike initViews, this applies no size, color or margin. An empty text hides the view,
        // and the page's content description is still set to that text.
        mBlankText = blankText;
        mBlankTextView.setText(mBlankText);
        mBlankTextView.setVisibility(TextUtils.isEmpty(mBlankText) ? GONE : VISIBLE);
        setContentDescription(mBlankText);
    }

    /**
     * 设置底部按钮的点击事件
     *
     * @param listener 点击事件
     */
    public void setBottomButtonClickListener(View.OnClickListener listener) {
        // Stored for later initViews calls, and also applied to the live button if one exists.
        mBottomButtonListener = listener;
        if (mBottomOperate != null && mBottomOperate.getView() != null) {
            mBottomOperate.getView().setOnClickListener(mBottomButtonListener);
        }
    }

    /**
     * 设置第一个和第二个按钮的点击事件
     *
     * @param firstListener  第一个按钮的点击事件
     * @param secondListener 第二个按钮的点击事件
     */
    public void setCenterButtonClickListener(View.OnClickListener firstListener, View.OnClickListener secondListener) {
        // Each listener is stored and, when its button currently exists, applied to it right away.
        mFirstCenterButtonListener = firstListener;
        if (mCenterOperate != null && mCenterOperate.getView() != null) {
            mCenterOperate.getView().setOnClickListener(mFirstCenterButtonListener);
        }
        mSecondCenterButtonListener = secondListener;
        if (mCenterOperate1 != null && mCenterOperate1.getView() != null) {
            mCenterOperate1.getView().setOnClickListener(mSecondCenterButtonListener);
        }
    }

    /**
     * 展示空白页，需要执行透明度渐变动画，空白页辅助文字是否设置生效取决于文本内容是否为空
     */
    public void show() {
        // Ignored while a fade runs, so repeated calls do not restart it; showPost has no such
        // guard.
        if (!mIsAlphaAnimating) {
            initIconDrawable();
            setDefaultAlpha();
            // Hiding first makes onAnimationStart the moment the page appears. This must come
            // before the icon starts, because a change to GONE stops the icon in
            // onVisibilityChanged.
            setVisibility(GONE);
            // Each show starts scrolled to the top.
            scrollTo(0, 0);
            if (mIconDrawable != null) {
                mIconDrawable.start();
            }
            mAlphaAnimator.start();
        }
    }


    /**
     * 展示空白页，不需要执行透明度渐变动画，空白页辅助文字是否设置生效取决于文本内容是否为空
     */
    public void showNoAnim() {
        // Shows the icon in its non-animated form, cancels any running fade and applies full alpha
        // before the page becomes visible.
        initIconDrawable();
        if (mIconDrawable != null) {
            mIconDrawable.showNoAnim();
        }
        if (mAlphaAnimator != null && mAlphaAnimator.isRunning()) {
            mAlphaAnimator.cancel();
        }
        setFinalAlpha();
        setVisibility(VISIBLE);
        scrollTo(0, 0);
    }

    /**
     * 延时展示空白页
     */
    public void showPost() {
        // Same steps as show, posted to the view's message queue and without the mIsAlphaAnimating
        // guard.
        post(new Runnable() {
            @Override
            public void run() {
                initIconDrawable();
                setDefaultAlpha();
                setVisibility(GONE);
                scrollTo(0, 0);
                if (mIconDrawable != null) {
                    mIconDrawable.start();
                }
                mAlphaAnimator.start();
            }
        });
    }

    public void updatePictureMode(ResponsiveState responsiveState) {
        if (responsiveState == null) {
            return;
        }
        // Picture mode means either of the two window-status values tested here; only a change of
        // the resulting flag does any work below.
        boolean isInPictureMode = (responsiveState.getWindowStatus() == 256 ||
                responsiveState.getWindowStatus() == 2);
        if (isPictureMode != isInPictureMode) {
            isPictureMode = isInPictureMode;
            // Only page-centred mode changes the block here; otherwise just the flag changes, and
            // onLayout reads it.
            if (mPageCenterVertical) {
                VLogUtils.i(" updatePictureMode :" + responsiveState.toString() + "_vblank_4.1.0.8");
                final ViewGroup.LayoutParams layoutParams = mBlankCenterLayout.getLayoutParams();
                if (layoutParams instanceof RelativeLayout.LayoutParams) {
                    final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
                    // Both margins are reset to the reserve first, so the comparisons below test
                    // against centerBottom.
                    params.topMargin = params.bottomMargin = centerBottom;
                    if (isPictureMode) {
                        if (mForcePictureModeScreenCenter) {
                            // The first call skips the freeform calculation; it leaves the block
                            // at the reserve margins with its centring rule unchanged.
                            if (!mFirstUpdatePictureMode) {
                                int topMargin = calculateFreeModeTop();
                                // A negative value means no freeform task was found, so the block
                                // falls back to centring within this view.
                                if (topMargin < 0) {
                                    if (params.topMargin != topMargin) {
                                        params.addRule(RelativeLayout.CENTER_VERTICAL);
                                    }
                                } else {
                                    if (params.topMargin != topMargin) {
                                        params.bottomMargin = centerBottom;
                                        params.topMargin = topMargin;
                                        params.removeRule(RelativeLayout.CENTER_VERTICAL);
                                        mBlankCenterLayout.setLayoutParams(params);
                                    }
                                }
                            }
                        } else {
                            params.addRule(RelativeLayout.CENTER_VERTICAL);
                        }
                    } else {
                        // On leaving picture mode the block gets a zero margin and no rule, so
                        // onLayout recomputes the screen-centred offset.
                        params.topMargin = 0;
                        params.removeRule(RelativeLayout.CENTER_VERTICAL);
                    }
                    mBlankCenterLayout.setLayoutParams(params);
                }
            }
        }
        // Cleared on every call that has a non-null state, even one that changes nothing.
        mFirstUpdatePictureMode = false;
    }

    /**
     * Writes configuration straight into the wrapped view's fields; nothing reaches the screen
     * until build calls initViews or the view is attached. Every setter tolerates a null view and
     * returns this for chaining.
     */
    public static class Builder {
        private VBlankView blankView;

        public Builder(VBlankView view) {
            blankView = view;
        }

        public VBlankView build() {
            // Rebuilds the text and button views from the fields. The icon is rebuilt separately,
            // at the next show, and only if an icon setter cleared its flag.
            blankView.initViews();
            return blankView;
        }

        public Builder reset() {
            // Restores the defaults: empty texts, no listeners, vertical buttons, colors 0,
            // follow-color on, no custom drawable, and -1 for custom sizes and colors. The three
            // icon setters called here also force an icon rebuild.
            setIconLottieJson("");
            setBlankIconResource(0);
            setBlankText2("");
            setBlankAssistText2("");
            setCenterButton("", "", null, null);
            setCenterButtonOrientation(1);
            setPageCenterVertical(false);
            setCenterButtonColor(0);
            setBottomButton("", null);
            setBottomButtonColor(0);
            setButtonFollowColor(true);
            setBlankIconDrawable(null);
            setBlankTextSize(-1);
            setBlankAssistTextSize(-1);
            setBlankTextColor(-1);
            setBlankAssistTextColor(-1);
            return this;
        }

        public Builder setBlankAssistText2(CharSequence assistText) {
            if (blankView != null) {
                blankView.mBlankAssistText = assistText;
            }
            return this;
        }

        /**
         * 辅助文字颜色自定义 0xff000000
         *
         * @param color
         * @return
         */
        public Builder setBlankAssistTextColor(@ColorInt int color) {
            if (blankView != null) {
                // -1 keeps the layout's color when initViews runs.
                blankView.mBlankViewAssistTextColor = color;
            }
            return this;
        }

        /**
         * 辅助文字大小自定义
         *
         * @param size 辅助文字字体大小
         */
        public Builder setBlankAssistTextSize(int size) {
            if (blankView != null) {
                // -1 falls back to the phone or pad assist size from initDimensions.
                blankView.mCustomBlankAssistTextSize = size;
            }
            return this;
        }

        public Builder setBlankIconDrawable(Drawable bd) {
            if (blankView != null) {
                blankView.mBlankIconDrawable = bd;
                // Clears the flag so the next show rebuilds the icon from the new drawable.
                blankView.mInitIconDrawable = false;
            }
            return this;
        }

        /**
         * 主标题文字颜色自定义 0xff000000
         *
         * @param color
         * @return
         */
        public Builder setBlankTextColor(@ColorInt int color) {
            if (blankView != null) {
                blankView.mBlankViewTextColor = color;
            }
            return this;
        }

        /**
         * 主标题文字大小自定义
         *
         * @param size 文字字体大小
         */
        public Builder setBlankTextSize(int size) {
            if (blankView != null) {
                blankView.mCustomBlankTextSize = size;
            }
            return this;
        }

        public Builder setBottomButton(CharSequence text, View.OnClickListener listener) {
            if (blankView != null) {
                blankView.mBottomButtonText = text;
                blankView.mBottomButtonListener = listener;
            }
            return this;
        }

        public Builder setBottomButtonColor(int color) {
            if (blankView != null) {
                blankView.mBottomButtonColor = color;
            }
            return this;
        }

        /**
         * 底部按钮颜色是否跟随系统变化
         *
         * @param buttonFollowColor true是跟随变化，false是不跟随变化
         */
        @Deprecated
        public Builder setButtonFollowColor(boolean buttonFollowColor) {
            // Takes effect only while mFollowSystemColor is true; that field starts true and
            // nothing in this class changes it.
            if (blankView != null && blankView.mFollowSystemColor) {
                blankView.buttonFollowColor = buttonFollowColor;
            }
            return this;
        }

        public Builder setCenterButtonOrientation(int orientation) {
            if (blankView != null) {
                // 1 stacks the buttons vertically; the value goes straight to
                // LinearLayout.setOrientation in initViews.
                blankView.mCenterButtonOrientation = orientation;
            }
            return this;
        }

        public Builder setCenterButton(CharSequence
                                               firstText, CharSequence secondText, View.OnClickListener FirstListener, View.OnClickListener SecondListener) {
            if (blankView != null) {
                // An empty or null text means no button in that slot. Any non-empty center text
                // suppresses the bottom button.
                blankView.mFirstCenterButtonText = firstText;
                blankView.mSecondCenterButtonText = secondText;
                blankView.mFirstCenterButtonListener = FirstListener;
                blankView.mSecondCenterButtonListener = SecondListener;
            }
            return this;
        }

        public Builder setCenterButtonColor(int color) {
            if (blankView != null) {
                blankView.mCenterButtonColor = color;
            }
            return this;
        }

        public Builder setBlankIconResource(int resource) {
            if (blankView != null) {
                blankView.mBlankIconResource = resource;
                // Changing the resource or the lottie string clears the icon flag, so the next
                // show rebuilds the icon.
                blankView.mInitIconDrawable = false;
            }
            return this;
        }

        public Builder setIconLottieJson(String lottieJson) {
            if (blankView != null) {
                blankView.mIconLottieJson = lottieJson;
                blankView.mInitIconDrawable = false;
            }
            return this;
        }

        public Builder setPageCenterVertical(boolean vertical) {
            if (blankView != null) {
                // Read by initViews, onLayout and updatePictureMode.
                blankView.mPageCenterVertical = vertical;
            }
            return this;
        }

        public Builder setBlankText2(CharSequence text) {
            if (blankView != null) {
                // Only stored until build or the next attach; VBlankView.setBlankText updates a
                // page that is already shown.
                blankView.mBlankText = text;
            }
            return this;
        }
    }
}
