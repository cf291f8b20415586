/*
 * Wraps a VTabLayout in a RelativeLayout, with up to two icon buttons and a fading mask view
 * overlaid at its end. Both icons start GONE. Setting a drawable makes an icon visible, and each
 * visibility change re-anchors the mask, recomputes the tab layout's end padding and, on pads,
 * refreshes hover targets. Accessibility delegates record when an icon loses accessibility focus.
 * If the tab layout gains focus within 20 ms of that, it is asked to request end focus. Only the
 * constructors given non-null attrs call initView; otherwise initView must be called before any
 * icon method.
 */
package com.torviria.widget.tabs;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torviria.core.utils.VDeviceUtils;
import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VResUtils;
import com.vivo.widget.hover.HoverEffect;
import com.vivo.widget.hover.scene.SingleScene;

public class VTabLayoutWithIcon extends RelativeLayout {
    private static final String TAG = "VTabLayoutWithIcon";
    private Context mContext;
    private VTabLayout mVTabLayout;
    private ImageView mFirstIcon;
    private ImageView mSecondIcon;
    private View mMaskView;
    private HoverEffect mHoverEffect;

    /**
     * Read once at construction; it picks the icon background color resource and decides whether
     * the mask gradient is recolored.
     */
    private boolean mIsGlobalTheme = false;//是否启用全局主题

    public VTabLayoutWithIcon(Context context) {
        this(context, null);
    }

    public VTabLayoutWithIcon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VTabLayoutWithIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mIsGlobalTheme = VGlobalThemeUtils.isApplyGlobalTheme(context);
        if (attrs != null) {
            // Uses the XML "style" attribute when present, falling back to the default title
            // style; the value is handed to the VTabLayout constructor.
            int style = attrs.getAttributeResourceValue(null, "style", R.style.Vigour_Widget_VTabLayout_Title);

            initView(style);
        }
    }

    /**
     * Elapsed-realtime milliseconds at which an icon last lost accessibility focus; 0 means no
     * loss is pending. Both the icon delegates and the tab layout delegate read and write it.
     */
    private long timeIconLostFocus = 0;

    private void checkButtonFocusLost(View view) {
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void sendAccessibilityEventUnchecked(View host, AccessibilityEvent event) {
                super.sendAccessibilityEventUnchecked(host, event);
                // Losing focus stamps the time; gaining focus clears it, so a stale stamp is not
                // matched later.
                if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED) {
                    timeIconLostFocus = SystemClock.elapsedRealtime();
                } else if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
                    timeIconLostFocus = 0;
                }
            }
        });
    }

    private void checkTabLayoutFocusGet(VTabLayout tabLayout) {
        tabLayout.setAccessibilityDelegate(new View.AccessibilityDelegate() {

            @Override
            public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
                boolean requestResult = super.onRequestSendAccessibilityEvent(host, child, event);
                if (AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED == event.getEventType()) {
                    // Example: an icon loses focus at 10000 ms and a tab gains it at 10012 ms,
                    // giving a gap of 12, which is below 20 and calls requestEndFocus. With no
                    // pending stamp the gap is the whole elapsed realtime, far above 20.
                    long time = SystemClock.elapsedRealtime() - timeIconLostFocus;
                    // Reset right away, so only the first focus event after an icon loss is
                    // matched.
                    timeIconLostFocus = 0;
                    if (time < 20) {
                        tabLayout.requestEndFocus();
                    }
                    VLogUtils.i(TAG, "onRequestSendAccessibilityEvent(), time gap:" + time);
                }
                return requestResult;
            }
        });
    }

    public ImageView getFirstIconView() {
        return mFirstIcon;
    }

    public View getMaskView() {
        return mMaskView;
    }

    public ImageView getSecondIconView() {
        return mSecondIcon;
    }

    public VTabLayout getVTabLayout() {
        return mVTabLayout;
    }

    /**
     * Converts with the system display density and rounds, e.g. 144 px at density 3.0 gives 48 dp.
     */
    private int px2dp(int pxValue) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        return Math.round(pxValue / scale);
    }

    public void initView(int style) {
        // Added first and spanning the full width, so the icons and mask added later are drawn
        // over the tab layout's end.
        mVTabLayout = new VTabLayout(mContext, null, 0, style);
        mVTabLayout.setId(R.id.vigour_tabLayout);
        LayoutParams tabLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        tabLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        addView(mVTabLayout, tabLayoutParams);

        // getTabLayoutHeight is in dp, so the icons and mask all share the tab bar's pixel height.
        int height = VResUtils.dp2Px(mVTabLayout.getTabLayoutHeight());
        int padding = VResUtils.getDimensionPixelSize(mContext, R.dimen.torviria_vtablayout_icon_padding);

        int paddingEnd = VResUtils.getDimensionPixelSize(mContext, R.dimen.torviria_vtablayout_first_icon_padding_end);
        mFirstIcon = new ImageView(mContext);
        mFirstIcon.setId(R.id.vigour_first_icon);
        int bgColorId = VGlobalThemeUtils.getGlobalIdentifier(mContext, R.color.torviria_vtablayout_icon_bg_color_rom13_0, mIsGlobalTheme, "vivo_window_statusbar_bg_color");
        int bgColor = VResUtils.getColor(mContext, bgColorId);
        mFirstIcon.setBackgroundColor(bgColor);
        // The first icon takes its own end padding, while the second uses the same padding on all
        // sides.
        mFirstIcon.setPaddingRelative(padding, padding, paddingEnd, padding);
        mFirstIcon.setVisibility(GONE);

        LayoutParams lp = new LayoutParams(VResUtils.getDimensionPixelSize(mContext, R.dimen.torviria_vtablayout_first_icon_width), height);
        lp.addRule(RelativeLayout.ALIGN_PARENT_END);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(mFirstIcon, lp);

        mSecondIcon = new ImageView(mContext);
        mSecondIcon.setId(R.id.vigour_second_icon);
        mSecondIcon.setBackgroundColor(bgColor);
        mSecondIcon.setPaddingRelative(padding, padding, padding, padding);
        mSecondIcon.setVisibility(GONE);
        lp = new LayoutParams(VResUtils.getDimensionPixelSize(mContext, R.dimen.torviria_vtablayout_second_icon_width), height);
        // The second icon sits to the start of the first, which is pinned to the parent's end.
        lp.addRule(RelativeLayout.START_OF, mFirstIcon.getId());
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(mSecondIcon, lp);

        checkButtonFocusLost(mFirstIcon);
        checkButtonFocusLost(mSecondIcon);
        checkTabLayoutFocusGet(mVTabLayout);

        // The mask starts anchored before the first icon. setTabLayoutPaddingEnd moves its
        // START_OF rule as the icons' visibility changes.
        mMaskView = new View(mContext);
        mMaskView.setId(R.id.vigour_icon_mask);
        if (mIsGlobalTheme) {
            // mutate() keeps the recolor from changing other users of the same drawable resource;
            // the gradient runs from the background color to its fully transparent form.
            GradientDrawable gradientDrawable = (GradientDrawable) VResUtils.getDrawable(mContext, R.drawable.torviria_vtablayout_icon_mask_bg_rom13_0).mutate();
            int colorEnd = VResUtils.setAlphaComponent(bgColor, 0);
            gradientDrawable.setColors(new int[]{bgColor, colorEnd});
            mMaskView.setBackground(gradientDrawable);
        } else {
            mMaskView.setBackgroundResource(R.drawable.torviria_vtablayout_icon_mask_bg_rom13_0);
        }
        lp = new LayoutParams(VResUtils.getDimensionPixelSize(mContext, R.dimen.torviria_vtablayout_mask_view_width), height);
        lp.addRule(RelativeLayout.START_OF, mFirstIcon.getId());
        // When the anchor icon is GONE, RelativeLayout uses the parent as the anchor, so with no
        // icons the mask sits at the parent's end.
        lp.alignWithParent = true;

        addView(mMaskView, lp);
        // Passes the current hover effect, which is null unless setHoverEffect ran before this
        // call.
        mVTabLayout.setHoverEffect(mHoverEffect);
    }

    public void setFirstIconDrawableAndContentDes(Drawable drawable, String contentDes) {
        setFirstIconVisible(VISIBLE);
        mFirstIcon.setImageDrawable(drawable);
        mFirstIcon.setContentDescription(contentDes);
    }

    public void setFirstIconListener(OnClickListener onClickListener) {
        mFirstIcon.setOnClickListener(onClickListener);
    }

    public void setFirstIconVisible(int visible) {
        // Works only on a real change, so repeated calls skip the padding and hover updates.
        if (mFirstIcon.getVisibility() != visible) {
            mFirstIcon.setVisibility(visible);
            setTabLayoutPaddingEnd();
            updateIconHoverEffect(mFirstIcon);
        }
    }

    public void setHoverEffect(HoverEffect hoverEffect) {
        // End padding is not recomputed here; the extra hover padding applies from the next icon
        // visibility change.
        mHoverEffect = hoverEffect;
        if (mVTabLayout != null) {
            mVTabLayout.setHoverEffect(mHoverEffect);
        }
        updateIconHoverEffect(mFirstIcon);
        updateIconHoverEffect(mSecondIcon);
    }

    public void setSecondIconDrawableAndContentDes(Drawable drawable, String contentDes) {
        setSecondIconVisible(VISIBLE);
        mSecondIcon.setImageDrawable(drawable);
        mSecondIcon.setContentDescription(contentDes);
    }

    public void setSecondIconListener(OnClickListener onClickListener) {
        mSecondIcon.setOnClickListener(onClickListener);
    }

    public void setSecondIconVisible(int visible) {
        if (mSecondIcon.getVisibility() != visible) {
            mSecondIcon.setVisibility(visible);
            setTabLayoutPaddingEnd();
            updateIconHoverEffect(mSecondIcon);
        }
    }

    private void setTabLayoutPaddingEnd() {
        boolean firstIconVisible = mFirstIcon.getVisibility() == VISIBLE;
        boolean secondIconVisible = mSecondIcon.getVisibility() == VISIBLE;
        int rightPadding = 0;
        LayoutParams lp = (LayoutParams) mMaskView.getLayoutParams();
        // The mask stays just before whichever icon is nearest the tabs, which is the second icon
        // when it is shown and the first otherwise.
        lp.addRule(RelativeLayout.START_OF, secondIconVisible ? R.id.vigour_second_icon : R.id.vigour_first_icon);
        mMaskView.setLayoutParams(lp);
        // rightPadding holds a dimen resource id, resolved to pixels below; both, neither or
        // exactly one visible icon each pick a different dimen.
        if (firstIconVisible && secondIconVisible) {
            rightPadding = R.dimen.torviria_vtablayout_padding_end_two_icon;
        } else if (!firstIconVisible && !secondIconVisible) {
            rightPadding = R.dimen.torviria_vtablayout_padding_no_icon;
        } else {
            rightPadding = R.dimen.torviria_vtablayout_padding_one_icon;
        }
        // Example: if the chosen dimen resolves to 40 px and the mask is 24 px wide, a set hover
        // effect gives an end padding of 64 px, and without one it stays 40 px.
        int hoverRightPadding = mHoverEffect != null ? lp.width : 0;
        getVTabLayout().setTabLayoutPaddingEnd(VResUtils.getDimensionPixelSize(mContext, rightPadding) + hoverRightPadding);
    }

   private void updateIconHoverEffect(View iconView) {
    // Hover targets are managed only on pad devices, only with a hover effect set and a non-null
    // view.
    if (!VDeviceUtils.isPad()) {
        return;
    }
        if (mHoverEffect == null) {
        return;
    }

    if (iconView == null) {
        return;
    }

    // Hidden icons drop their hover targets, and positions are refreshed.
    if (!(iconView.getVisibility() == VISIBLE)) {
        mHoverEffect.clearTargetsByParent(iconView);
        mHoverEffect.updateTargetsPosition(iconView);
        return;
    }

    ViewGroup.LayoutParams lp = iconView.getLayoutParams();
    int viewWidth = iconView.getWidth();
    // Before layout the width is 0, so the layout-param width is used instead; MATCH_PARENT and
    // WRAP_CONTENT are negative and are skipped.
    if (viewWidth < 1 && lp.width > 0) {
        viewWidth = lp.width;
    }
    
    int viewHeight = iconView.getHeight();
    if (viewHeight < 1 && lp.height > 0) {
        viewHeight = lp.height;
    }

    int viewWidthDp = px2dp(viewWidth);
    int viewHeightDp = px2dp(viewHeight);
    // Below 1 dp in either direction, no target is added.
    if (viewWidthDp < 1 || viewHeightDp < 1) {
        return;
    }

    // The hover target is a square on the shorter side, e.g. 48×56 dp becomes 48×48 dp.
    viewHeightDp = Math.min(viewWidthDp, viewHeightDp);
    viewWidthDp = viewHeightDp;
    mHoverEffect.addHoverTarget(iconView, new SingleScene(), viewWidthDp, viewHeightDp, 8);
    mHoverEffect.updateTargetsPosition(iconView);
}
}
