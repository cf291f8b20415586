/*
 * An abstract ViewGroup base for a list row that shows a title, optional icon, subtitle, summary
 * and badge, and one trailing widget chosen by type: none, a right arrow, a switch or a custom
 * view. Subclasses create the views in initView, fill in the lazy add hooks and do the layout.
 * This base class handles switching the widget type, enabled state with alpha dimming, and passing
 * follow-system-color to the switch, and it provides measuring helpers. The four-argument
 * constructor sets the margins and device flags before it calls initView. setTitle relies on
 * mTitleView and setWidgetType relies on mArrowView, both created there. The static margins and
 * the sIsRom14 and sIsPad flags are shared by all instances and rewritten whenever one is built.
 */
package com.torviria.widget.listitem;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torviria.core.utils.VDeviceUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VPixelUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VThemeIconUtils;

import java.lang.reflect.Method;

public abstract class VListBase extends ViewGroup {

    protected static final String TAG = "vlistitem_4.1.0.7";

    public static final int WIDGET_NONE = 1;
    public static final int WIDGET_ARROW_RIGHT = 2;
    public static final int WIDGET_SWITCH = 3;
    public static final int WIDGET_CUSTOM = 4;

    protected static final boolean LIST_DEBUG = VLogUtils.sIsDebugOn;

    protected static final float MAX_WIDTH_RATIO = 0.35f;

    protected Context mContext;

    protected ImageView mIconView;

    protected TextView mTitleView;

    protected TextView mSubtitleView;

    protected TextView mSummaryView;

    protected ImageView mArrowView;

    protected ImageView mBadgeView;

    protected ProgressBar mLoadingView;

    protected View mSwitchView;

    protected View mCustomWidget;

    protected boolean mFollowSystemColor = VThemeIconUtils.getFollowSystemColor();

    /**
     * Starts at WIDGET_NONE, so asking for WIDGET_NONE on a fresh item returns early in
     * setWidgetType.
     */
    protected int mWidgetType = 1;

    /**
     * The end margin used beside an arrow or custom widget, used by getWidgetWidth and changed
     * through setMarginStartAndEnd.
     */
    protected int mItemMarginStartEnd;

    /**
     * The switch gets its own margin, 4dp smaller than the item margin by default on both phone
     * and pad.
     */
    protected  int mSwitchMarginStartEnd;

    public static int MARGIN_START_END_24;
    public static int MARGIN_START_END_30;
    protected  int mMarginIconTitle12;
    protected boolean mIsGlobalTheme = false;
    protected static boolean sIsRom14 = false;
    protected static boolean sIsPad = false;

    protected  int MIDDLE_MARGIN;//中间间距,有两个值：30 pad 20 phone
    protected  int SUMMARY_WIDGET_MARGIN_10;//summary和widget的间距10dp

    public VListBase(Context context) {
        super(context);
    }

    public VListBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VListBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VListBase(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // All setup happens here and in no other constructor. initView runs last, after margins
        // and device flags are known. Because it is called from the constructor, subclass field
        // initializers have not yet run when it executes.
        mContext = context;
        mMarginIconTitle12 = VPixelUtils.dp2Px(12);
        MARGIN_START_END_24 = VPixelUtils.dp2Px(24);
        MARGIN_START_END_30 = VPixelUtils.dp2Px(30);
        sIsRom14 = VRomVersionUtils.getMergedRomVersion(context) >= 14.0f;
        sIsPad = VDeviceUtils.isPad();
        MIDDLE_MARGIN = VPixelUtils.dp2Px(sIsPad ? 30 : 20);
        SUMMARY_WIDGET_MARGIN_10 = VPixelUtils.dp2Px(10);
        initMarginStartEnd();
        initView();
        VLogUtils.d("VListBase", TAG);
    }

    protected abstract void initView();

    private void initMarginStartEnd() {
        // Pad uses 30dp for items and 26dp for the switch, and phone uses 24dp and 20dp.
        // setMarginStartAndEnd later replaces both values.
        if (VDeviceUtils.isPad()) {
            mItemMarginStartEnd = VPixelUtils.dp2Px(30);
            mSwitchMarginStartEnd = VPixelUtils.dp2Px(26);
        } else {
            mItemMarginStartEnd = VPixelUtils.dp2Px(24);
            mSwitchMarginStartEnd = VPixelUtils.dp2Px(20);
        }
    }

    protected void measureTextView(TextView textView, int remainWidth) {
        // The width is capped at remainWidth and the height is left free, so the text wraps to fit
        // the space and reports its natural height.
        textView.measure(MeasureSpec.makeMeasureSpec(remainWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    public ImageView getIconView() {
        // The add hooks are empty here, so unless a subclass creates the view lazily these getters
        // return null.
        addIconView();
        return mIconView;
    }

    public TextView getTitleView() {
        return mTitleView;
    }

    public TextView getSubtitleView() {
        addSubtitleView();
        return mSubtitleView;
    }

    public TextView getSummaryView() {
        addSummaryView();
        return mSummaryView;
    }

    protected abstract void addSummaryView();

    public View getCustomWidget() {
        return mCustomWidget;
    }

    public ImageView getBadgeView() {
        addBadgeView();
        return mBadgeView;
    }

    public ImageView getArrowView() {
        return mArrowView;
    }

    private void addSwitchView() {
        // The switch is created once, on first use, and added hidden. setWidgetType makes it
        // visible. A disabled row passes its disabled state to the new switch.
        if (null == mSwitchView) {
            mSwitchView = ListItemViewFactory.createLoadingSwitch(mContext);
            if (!isEnabled()) {
                mSwitchView.setEnabled(false);
            }
            ListItemViewFactory.applyFollowSystemColor(mSwitchView, mFollowSystemColor);
            mSwitchView.setId(R.id.switch_btn);
            mSwitchView.setVisibility(View.GONE);
            ViewGroup.LayoutParams switchLayoutParams = generateDefaultLayoutParams();
            addView(mSwitchView, switchLayoutParams);
        }
    }

    protected void addIconView() {

    }

    protected void addBadgeView() {
    }

    protected void addSubtitleView() {
    }

    private void addCustomWidget(int id) {
        // Detaches the view from any earlier parent first, because addView throws for a child that
        // already has one. Views without layout params get this group's defaults.
        if (mCustomWidget == null) {
            return;
        }
        if (mCustomWidget.getParent() instanceof ViewGroup) {
            ((ViewGroup) mCustomWidget.getParent()).removeView(mCustomWidget);
        }
        mCustomWidget.setId(id);
        ViewGroup.LayoutParams layoutParams = mCustomWidget.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = generateDefaultLayoutParams();
        }
        addView(mCustomWidget, layoutParams);
    }

    public void setMarginStartAndEnd(int marginStartEnd) {
        mItemMarginStartEnd = marginStartEnd;
        // Example: a margin of 72px on a 3x density screen gives the switch 72 − 12 = 60px.
        // requestLayout then applies the new values.
        mSwitchMarginStartEnd = marginStartEnd - VPixelUtils.dp2Px(4);
        requestLayout();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setSubViewEnable(mTitleView, enabled);
        setSubViewEnable(mSubtitleView, enabled);
        setSubViewEnable(mSummaryView, enabled);
        setSubViewEnable(mIconView, enabled);
        setSubViewEnable(mBadgeView, enabled);
        setSubViewEnable(mLoadingView, enabled);
        setSubViewEnable(mArrowView, enabled);
        // The switch and custom widget are handled apart from the other sub-views: the switch is
        // only enabled or disabled and never dimmed, and the custom widget is dimmed only while
        // enableCustomWidgetAlpha is on.
        if (mSwitchView != null) {
            mSwitchView.setEnabled(enabled);
        }
        if (mCustomWidget != null) {
            if (mEnableCustomWidgetAlpha) {
                setViewAlpha(mCustomWidget, enabled);
            }
            mCustomWidget.setEnabled(enabled);
        }
    }

    private boolean mEnableCustomWidgetAlpha = true;

    public void enableCustomWidgetAlpha(boolean enable) {
        mEnableCustomWidgetAlpha = enable;
    }

    protected void setSubViewEnable(View view, boolean enabled) {
        if (view != null) {
            setViewAlpha(view, enabled);
            view.setEnabled(enabled);
        }
    }

    private void setViewAlpha(View view, boolean enabled) {
        // Disabled views are dimmed to 0.4 alpha in night mode and 0.3 otherwise, and enabled
        // views go back to full alpha.
        if (VThemeIconUtils.isNightMode(mContext)) {
            view.setAlpha(enabled ? 1f : 0.4f);
        } else {
            view.setAlpha(enabled ? 1f : 0.3f);
        }
    }

    public void setFollowSystemColor(boolean follow) {
        // Does nothing when the value is unchanged. Otherwise the subclass updateColor hook runs
        // first, then the switch, if it exists, gets the new setting.
        if (mFollowSystemColor != follow) {
            mFollowSystemColor = follow;
            updateColor();
            if (mSwitchView != null) {
                ListItemViewFactory.applyFollowSystemColor(mSwitchView, mFollowSystemColor);
            }
        }
    }

    protected void updateColor() {
    }

    public void setSummary(CharSequence summary) {
        // A summary view is only created for non-empty text. Empty or null text hides an existing
        // one and never creates one.
        if (!TextUtils.isEmpty(summary)) {
            addSummaryView();
        }
        if (mSummaryView != null) {
            mSummaryView.setVisibility(TextUtils.isEmpty(summary) ? GONE : VISIBLE);
            mSummaryView.setText(summary);
        }
    }

    public void setTitle(CharSequence title) {
        // Empty or null text hides the title, and then updateTitlePosition lets the subclass
        // rearrange around it.
        mTitleView.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
        mTitleView.setText(title);
        updateTitlePosition();
    }

    protected abstract void updateTitlePosition();

    public void setTitleAndColor(CharSequence title, ColorStateList color) {
        mTitleView.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
        mTitleView.setText(title);
        mTitleView.setTextColor(color);
        updateTitlePosition();
    }

    public void setWidgetType(int type) {
        // WIDGET_CUSTOM needs a view, so it is refused here and must go through an overload that
        // takes one.
        if (type == WIDGET_CUSTOM) {
            throw new IllegalArgumentException("this interface can only pass default types");
        }
        setWidgetType(type, null);
    }

    public void setWidgetType(int type, int customWidget) {
        // The layout is inflated with no parent, so its root carries no layout params, and
        // addCustomWidget gives it default ones.
        View customWidgetView = LayoutInflater.from(mContext).inflate(customWidget, null);
        if (customWidgetView == null) {
            return;
        }
        setWidgetType(type, customWidgetView);
    }

    public void setCustomWidgetView(int customWidget) {
        setWidgetType(WIDGET_CUSTOM, customWidget);
    }

    public void setCustomWidgetView(View customWidget) {
        setWidgetType(WIDGET_CUSTOM, customWidget);
    }

    public void setWidgetType(int type, View customWidget) {
        if (type == WIDGET_CUSTOM && customWidget == null) {
            throw new IllegalArgumentException("custom view can't be null");
        }
        // A repeated non-custom type is ignored, but WIDGET_CUSTOM always runs again so that a new
        // custom view can replace the old one.
        if (mWidgetType == type && type != WIDGET_CUSTOM) {
            return;
        }
        mWidgetType = type;
        // Each widget starts as GONE and only the chosen one is made visible. Example: switching
        // from custom to arrow leaves mCustomWidget attached but GONE.
        int switchView = View.GONE;
        int arrowView = View.GONE;
        int customWidgetView = View.GONE;
        if (WIDGET_ARROW_RIGHT == mWidgetType) {
            arrowView = View.VISIBLE;
        } else if (WIDGET_SWITCH == mWidgetType) {
            addSwitchView();
            switchView = View.VISIBLE;
        } else if (WIDGET_CUSTOM == mWidgetType) {
            // The previous custom view is detached before it is replaced, so it does not stay in
            // the row.
            if (mCustomWidget != null && mCustomWidget.getParent() instanceof ViewGroup) {
                ((ViewGroup) mCustomWidget.getParent()).removeView(mCustomWidget);
            }
            mCustomWidget = customWidget;
            // A custom view added to a disabled row takes on the disabled state and, if allowed,
            // the dimmed alpha, just as setEnabled would apply.
            if (!isEnabled()) {
                if (mEnableCustomWidgetAlpha) {
                    setViewAlpha(mCustomWidget, false);
                }
                mCustomWidget.setEnabled(false);
            }
            // The view keeps its own id if it has one. A view with no id (-1) gets R.id.widget.
            addCustomWidget(mCustomWidget.getId() != -1 ? mCustomWidget.getId() : R.id.widget);
            customWidgetView = View.VISIBLE;
        }
        if (mSwitchView != null) {
            mSwitchView.setVisibility(switchView);
        }
        mArrowView.setVisibility(arrowView);
        if (mCustomWidget != null) {
            mCustomWidget.setVisibility(customWidgetView);
        }
    }

    protected void childMeasure(View child, int parentBoundsWidth, int parentBoundsHeight) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        int width, height;
        // MATCH_PARENT uses this group's already measured size minus padding as an exact spec, so
        // the call must come after setMeasuredDimension. Example: measured width 1080 with 48px
        // padding on each side gives exactly 984.
        if (lp.width == LayoutParams.MATCH_PARENT) {
            width = MeasureSpec.makeMeasureSpec(Math.max(0, getMeasuredWidth() - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY);
        } else {
            width = getChildMeasureSpec(parentBoundsWidth, getPaddingLeft() + getPaddingRight(), lp.width);
        }
        if (lp.height == LayoutParams.MATCH_PARENT) {
            height = MeasureSpec.makeMeasureSpec(Math.max(0, getMeasuredHeight() - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY);
        } else {
            height = getChildMeasureSpec(parentBoundsHeight, getPaddingTop() + getPaddingBottom(), lp.height);
        }
        child.measure(width, height);
    }

    protected float measureTextWidth(TextView textView) {
        float result;
        Paint paint = textView.getPaint();
        String str = textView.getText().toString();
        // Above API 33 it calls a hidden Paint method through reflection. The method is looked up
        // once and cached in sMeasureTextMethod. Any failure falls back to measureText and logs
        // the error.
        if (Build.VERSION.SDK_INT > 33) {
            try {
                if (sMeasureTextMethod == null) {
                    Method measureTextMethod = Paint.class.getDeclaredMethod("measureTextUseFLayout", String.class);
                    measureTextMethod.setAccessible(true);
                    sMeasureTextMethod = measureTextMethod;
                }
                result = Float.parseFloat(sMeasureTextMethod.invoke(paint, str).toString());
            } catch (Exception e) {
                result = paint.measureText(str);
                VLogUtils.e("VListBase", "measureTextUseFLayout error:" + e.getMessage());
            }
        } else {
            result = paint.measureText(str);
        }
        // The compound drawables come in left, top, right, bottom order. Only the left and right
        // ones add width, each plus the padding. Example: 100px of text with a 24px left icon and
        // 8px padding gives 132.
        Drawable[] drawables = textView.getCompoundDrawables();
        int compoundDrawablePadding = textView.getCompoundDrawablePadding();
        Drawable leftDrawables = drawables[0];
        if (leftDrawables != null) {
            result = result + leftDrawables.getIntrinsicWidth() + compoundDrawablePadding;
        }
        Drawable rightDrawables = drawables[2];
        if (rightDrawables != null) {
            result = result + rightDrawables.getIntrinsicWidth() + compoundDrawablePadding;
        }
        return result;
    }

    // 返回可见 widget 的宽度加上边距，没有可见 widget 时返回 0
    protected int getWidgetWidth() {
        // The margin added depends on the type. Example: a visible switch measured at 150px with a
        // 60px switch margin gives 210, while an arrow or custom widget adds mItemMarginStartEnd
        // instead.
        int result = 0;
        if (this.mWidgetType == WIDGET_SWITCH) {
            if (mSwitchView != null && mSwitchView.getVisibility() != GONE) {
                result = mSwitchView.getMeasuredWidth() + mSwitchMarginStartEnd;
            }
        } else if (this.mWidgetType == WIDGET_CUSTOM) {
            if (mCustomWidget != null && mCustomWidget.getVisibility() != View.GONE) {
                result = mCustomWidget.getMeasuredWidth() + mItemMarginStartEnd;
            }
        } else if (this.mWidgetType == WIDGET_ARROW_RIGHT) {
            if (mArrowView != null && mArrowView.getVisibility() != View.GONE) {
                result = mArrowView.getMeasuredWidth() + mItemMarginStartEnd;
            }
        }
        return result;
    }

    public boolean isLayoutRtl() {
        return getLayoutDirection() == LAYOUT_DIRECTION_RTL;
    }

    /**
     * Shared by all instances and filled the first time measureTextWidth runs on API 34 or higher.
     */
    private static Method sMeasureTextMethod = null;
}
