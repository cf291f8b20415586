/*
 * Shows a horizontal menu bar whose items live in a RecyclerView, and moves items that do not fit
 * behind a generated "more" entry that opens a VListPopupWindow. Callers fill listMenu with
 * addMenu or setMenuItems and then call init(). init() sorts listMenu and splits it into
 * listBottomMenu (shown in the bar) and listPopMenu (shown in the popup), hands the bar list to
 * MenuAdapter, sizes the container, and builds or refreshes the popup. MenuAdapter's bind step
 * works out each item's width from the RecyclerView's measured width, and shows a gradient dim
 * layer when the content overflows. Clicks update selection through updateMenuSelectedByClick
 * before reaching the ItemClickListener; configuration changes refresh colors, the max item count
 * and the corner radius.
 */
package com.torviria.widget.vlinearmenu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torviria.core.utils.VCollectionUtils;
import com.torviria.core.utils.VDisplayUtils;
import com.torviria.core.utils.VFontSizeLimitUtils;
import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.VViewUtils;
import com.torviria.widget.popup.PopupMenuItem;
import com.torviria.widget.popup.VListPopupWindow;
import com.torviria.widget.responsive.ResponsiveState;
import com.torviria.widget.responsive.ResponsiveStateProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * <p>
 * 自定义菜单栏,支持的文案模式：icon_only_item（icon模式）/title_bottom_item（底部文案）/title_right_item（左右布局）共三种模式。
 * <p>
 */
@SuppressLint("CustomViewStyleable")
public class VLinearMenuView extends LinearLayout {
    /**
     * Item layout modes accepted by setItemLayoutUIMode; only the values 1 to 3 pass its range
     * check, and itemTypeMode starts at 1, which is ICON_ONLY.
     */
    public static final int TITLE_BUTTOM = 2;
    public static final int TITLE_RIGHT = 3;
    public static final int ICON_ONLY = 1;
    /**
     * Default cap passed to VFontSizeLimitUtils for item titles; the maxFontLevel attribute or
     * setMaxFontLevel replaces it.
     */
    private static final int DEFAULT_MAX_FONTLEVEL = 4;

    /**
     * Selection modes: NONE makes a click clear every selection, SINGLE selects only the clicked
     * item, and MULTIPLE toggles the clicked item alone.
     */
    public static final int MENU_SELECTED_CHOICE_MODE_NONE = 0;
    public static final int MENU_SELECTED_CHOICE_MODE_SINGLE = 1;
    public static final int MENU_SELECTED_CHOICE_MODE_MULTIPLE = 2;
    
    /**
     * Menu types: IMMERSIVE drops the outer paddings from width math and margins, zeroes the
     * background corner radius and negates the background inset; FLOAT keeps them.
     */
    public static final int VLINEAR_MENU_TYPE_FLOAT = 0;
    public static final int VLINEAR_MENU_TYPE_IMMERSIVE = 1;
    
    private static final String TAG = "VLinearMenuView";

    /**
     * Stays true until setMaxItems is called; while it is true, onConfigurationChanged recomputes
     * maxItemCount from the responsive state.
     */
    private boolean isUseDefaultMaxItemCount = true;
    /**
     * Overflow threshold: when listMenu holds more items than this, the bar shows maxItemCount-1
     * items plus the "more" entry.
     */
    private int maxItemCount;

    protected Context mContext = null;
    private RecyclerView mRecyclerView;
    private VLinearMenuMaxWidthLayout mRecyclerViewContainer;
    /**
     * Source list filled by the caller; listBottomMenu and listPopMenu below are derived from it
     * by classifyListMenu and are cleared on every init().
     */
    private List<MenuItem2> listMenu = new ArrayList<>();
    private List<MenuItem2> listBottomMenu = new ArrayList<>();
    private List<MenuItem2> listPopMenu = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    private ItemClickListener listener;
    /**
     * item样式类型，默认为icon only模式
     */
    private int itemTypeMode = 1;
    /**
     * 在icon only模式下的item效果布局
     */
    private int icon_only_itemLayout = 0;
    /**
     * 在title bottom模式下的item效果布局
     */
    private int title_bottom_itemLayout = 0;
    /**
     * 在title right模式下的item效果布局
     */
    private int title_right_itemLayout = 0;
    
    /**
     * Created once by refreshRecyclerViewAdapter and reused for the life of the view.
     */
    private MenuAdapter mLinearMenuAdapter;
    /**
     * Icon for the generated "more" entry; read only when classifyListMenu builds that entry.
     */
    private Drawable moreItemIcon;
    private int maxPopWidth;
    private int minPopWidth;
    /**
     * These flags stay true until setMenuIconTint or setMenuTitleTint is called; while true, a
     * night-mode change regenerates the tints from the resource ids.
     */
    private boolean useDefaultMenuItemIconTint = true;
    private boolean useDefaultMenuItemTitleTint = true;
    private ColorStateList menuItemIconTint;
    private ColorStateList menuItemTitleTint;
    private String moreContentDescription = null;
    /**
     * Start margin, in pixels, given to each visible item after the first; it also takes part in
     * the width calculation.
     */
    private int mItemSpace = 0;
    private int mMaxFontLevel = DEFAULT_MAX_FONTLEVEL;

    /**
     * Null whenever the current items fit in the bar, because initPopWindow drops the popup in
     * that case.
     */
    private VListPopupWindow popupWindow;

    /**
     * Set by init() when listMenu is larger than maxItemCount; it steers both classifyListMenu and
     * initPopWindow.
     */
    private boolean needPopShow = false;
    private int mMenuSelectedChoiceMode = MENU_SELECTED_CHOICE_MODE_NONE;

    /**
     * A value of zero switches the popup to automatic offset for that axis each time the "more"
     * entry is clicked.
     */
    private int popVerticalOffset;
    private int popHorizontalOffset;
    private boolean showPopItemIcon = true;
    private int popAnimationStyle = 0;
    private Drawable popupMenuBackground = null;

    /**
     * Start margin of the first item and end margin of the last item in float mode; both are also
     * subtracted from the width available to items.
     */
    private int mPaddingStart = 0;
    private int mPaddingEnd = 0;
    @ColorRes
    private int menuItemIconTintResId;
    @ColorRes
    private int menuItemTitleTintResId;

    private int mCornerRadius = 0;
    private boolean mCornerFilletEnable = true;
    
    private int mLinearMenuType = VLINEAR_MENU_TYPE_FLOAT;
    private MenuAnimationManager mViewAnimationMananger;
    private int mCurrentUiMode;
    private int mBackgroundResId;
    /**
     * Color resource for the opaque end of the dim gradient; setDimLayerEndColor rewrites it.
     */
    private int dimLayerStartColorResId = R.color.torviria_vlinearmenu_item_dim_layer_end_color_rom13_5;
    /**
     * Written by cacluteItemWidthAndDimLayerVisiable; when false, the scroll listener does
     * nothing.
     */
    private boolean isRecyclerViewCanScroll = false;
    private View dimLayerView;
    private boolean isApplyGlobalTheme = false;
    
    /**
     * When false, a night-mode change leaves the background, dim layer and tints as they are.
     */
    private boolean isNightModeFollowConfigurationChange = true;
    
    /**
     * Built at field initialisation, so it exists before the constructor attaches it to the
     * inflated RecyclerView.
     */
    private MenuHoverController mHoverMananger = new MenuHoverController(this);
    
    private ResponsiveState mResponsiveState;
    /**
     * Minimum item width set by the caller; MenuStyleResolver.getMinItemWidth adjusts it before
     * the width calculation.
     */
    private int menuItemMinWidth;
    
    public VLinearMenuView(Context context) {
        this(context, null);
    }

    public VLinearMenuView(Context context, AttributeSet attrs) {
        super(context, attrs, 0, R.style.VLinearMenu_Widget);
        VLogUtils.d(TAG, "VLinearMenuView: vlinearmenu_4.1.0.3-\u5468\u4e00 \u4e0b\u5348 2023-12-18 17:03:25.750 CST +0800");
        mContext = context;
        isApplyGlobalTheme = VGlobalThemeUtils.isApplyGlobalTheme(mContext);
        // The responsive state must be read before maxItemCount, because the count is derived from
        // it.
        mResponsiveState = ResponsiveStateProvider.getResponsiveState(mContext);
        maxItemCount = MenuStyleResolver.getMaxItemCount(mContext, mResponsiveState);
        // init inflates the RecyclerView, so it must run before the hover controller is attached
        // to mRecyclerView below.
        init(attrs, 0, R.style.VLinearMenu_Widget);
        mHoverMananger.attachRecyclerView(mRecyclerView);
        mHoverMananger.bindHoverManager();
        mViewAnimationMananger = new MenuAnimationManager(this);
        mViewAnimationMananger.setHoverController(mHoverMananger);
		VReflectionUtils.setNightMode(this, 0);
    }

    /**
     * 计算每个按钮的宽度，并判断内容是否超出可见范围（超出时显示渐变遮罩并可滚动）
     */
    private int cacluteItemWidthAndDimLayerVisiable(int measuredWidth, int minWidth, int size, int itemSpace, int paddingStart, int paddingEnd, int menuType) {
        // Gives all items an equal share of the spare width. Example: measured 1000, min 150, 4
        // items, space 20, paddings 40/40: 1000-600-60-80 leaves 260, so each item gets 150+65 =
        // 215. In immersive mode the paddings are added back, leaving 340 and giving 235 each.
        // With a measured width of 600 the remainder is -140, so scrolling is flagged and items
        // keep 150. Integer division drops any leftover pixels.
        int itemWidth = minWidth;
        // With no visible items the dim layer is hidden and the scroll flag keeps its last value.
        if (size <= 0) {
            VViewUtils.setVisibility(dimLayerView, View.GONE);
            return itemWidth;
        }
        // 按钮间隔也要加上的
        int remainWidth = measuredWidth - itemWidth * size - itemSpace * (size - 1) - paddingStart - paddingEnd;
        // 沉浸式模式需要把多出来的默认paddingStart，paddingEnd值减掉
        if(menuType == VLINEAR_MENU_TYPE_IMMERSIVE){
            remainWidth = remainWidth + paddingStart + paddingEnd;
        }
        isRecyclerViewCanScroll = remainWidth < 0;
        // 算上内容文本最大间隔后还有剩余，此时按钮需要有伸展吧
        if (remainWidth <= 0) {
            return itemWidth;
        }
        itemWidth += (remainWidth / size);
        return itemWidth;
    }

    /**
     * 根据实际情况重新组织显示的list
     * <p>
     * listMenu数量<=需要显示的按钮数时，直接把listMenu全部放进listBottomMenu中
     * <p>
     * listMenu数量>需要显示的按钮数时，取listMenu的前maxShowCount-1个数放进listBottomMenu中，
     * 再添加更多按钮，其余的放进listPopMenu中
     */
    private void classifyListMenu() {
        // Sorts by id, so the bar order follows ids rather than insertion order; each index is
        // then reset to the item's sorted position.
        Collections.sort(listMenu, new Comparator<MenuItem2>() {
            @Override
            public int compare(MenuItem2 o1, MenuItem2 o2) {
                return (o1.getId() - o2.getId());
            }
        });
        for (int i = 0; i < VCollectionUtils.size(listMenu); i++) {
            MenuItem2 item = VCollectionUtils.getItem(listMenu, i);
            // Null entries are skipped but still use up an index i, so they count toward the split
            // point.
            if (item == null) {
                continue;
            }
            item.setIndex(i);
            if (!needPopShow) {
                listBottomMenu.add(item);
            } else {
                // Example with maxItemCount 5 and 7 items: indices 0 to 3 go to the bar, then at
                // index 4 a "more" entry (item type 1, id 4) is added, and items 4 to 6 go to the
                // popup. The bar ends up with 5 slots.
                int maxShowCount = maxItemCount;
                if (i < maxShowCount - 1) {
                    listBottomMenu.add(item);
                } else {
                    if (i == maxShowCount - 1) {
                        MenuItem2 more = new MenuItem2(moreItemIcon, moreContentDescription, maxShowCount - 1);
                        more.setItemType(1);
                        listBottomMenu.add(more);
                    }
                    listPopMenu.add(item);
                }
            }
        }
    }

	/**
     * 生成状态选择器，非正常状态使用30%透明度的颜色
	 */
    private static ColorStateList generateStateListColorsNoPressEd(Context context, int iconColorId) {
        // Returns null when no usable color resource is given, so the tint fields may stay null.
        if (VResUtils.isAvailableResId(iconColorId) == false){
            return null;
        }
        int originColor = VResUtils.getColor(context, iconColorId);

        // Puts the full color in two of the five slots and 30% alpha in the other three; which
        // state each slot stands for is set by VViewUtils.generateStateListColors.
        return VViewUtils.generateStateListColors(VViewUtils.colorPlusAlpha(originColor, 0.3f),
                VViewUtils.colorPlusAlpha(originColor, 0.3f), originColor,
                VViewUtils.colorPlusAlpha(originColor, 0.3f), originColor);
    }

    private void init(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Attributes come from the view's XML with VLinearMenu_Widget as the default style; the
        // array is recycled once every value has been read.
        final TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.VLinearMenuView, defStyleAttr, defStyleRes);
        mLinearMenuType = a.getInt(R.styleable.VLinearMenuView_vLinearMenuType, VLINEAR_MENU_TYPE_FLOAT);
        icon_only_itemLayout = a.getResourceId(R.styleable.VLinearMenuView_icon_only_itemLayout, R.layout.torviria_vlinearmenu_icon_only_item_rom13_5);
        title_bottom_itemLayout = a.getResourceId(R.styleable.VLinearMenuView_title_buttom_itemLayout, R.layout.torviria_vlinearmenu_title_bottom_item_float_rom13_5);
        title_right_itemLayout = a.getResourceId(R.styleable.VLinearMenuView_title_right_itemLayout, R.layout.torviria_vlinearmenu_title_right_item_rom13_5);

        // Remembered so that refreshVLinearMenuViewBg restyles only the library's default
        // background drawable.
        mBackgroundResId = a.getResourceId(R.styleable.VLinearMenuView_android_background, 0);
        menuItemIconTintResId = a.getResourceId(R.styleable.VLinearMenuView_menuItemIconTint, 0);
        menuItemTitleTintResId = a.getResourceId(R.styleable.VLinearMenuView_menuItemTitleTint, 0);
        menuItemIconTint = generateStateListColorsNoPressEd(mContext, menuItemIconTintResId);
        menuItemTitleTint = generateStateListColorsNoPressEd(mContext, menuItemTitleTintResId);
        // Dimensions are read as floats and truncated to int pixels; each default comes from a
        // library dimension resource.
        mItemSpace = (int) a.getDimension(R.styleable.VLinearMenuView_itemSpace, VResUtils.getDimensionPixelSize(mContext, R.dimen.torviria_vlinearmenu_item_space_rom13_5));

        mPaddingStart = (int) a.getDimension(R.styleable.VLinearMenuView_paddingStart, VResUtils.getDimensionPixelSize(mContext, R.dimen.torviria_vlinearmenu_item_first_padding_start_rom13_5));
        mPaddingEnd = (int) a.getDimension(R.styleable.VLinearMenuView_paddingEnd, VResUtils.getDimensionPixelSize(mContext, R.dimen.torviria_vlinearmenu_item_end_padding_end_rom13_5));
        moreItemIcon = a.getDrawable(R.styleable.VLinearMenuView_iconmore);
        maxPopWidth = (int) a.getDimension(R.styleable.VLinearMenuView_pop_maxPopWidth, VResUtils.getDimensionPixelSize(mContext, R.dimen.torviria_vlinearmenu_pop_item_maxWidth_rom13_5));
        minPopWidth = (int) a.getDimension(R.styleable.VLinearMenuView_pop_minPopWidth, VResUtils.getDimensionPixelSize(mContext, R.dimen.torviria_vlinearmenu_pop_item_minWidth_rom13_5));
        popVerticalOffset = (int) a.getDimension(R.styleable.VLinearMenuView_pop_verticalOffset, VResUtils.getDimensionPixelSize(mContext, R.dimen.torviria_vlinearmenu_pop_verticalOffset_rom13_5));
        popHorizontalOffset = (int) a.getDimension(R.styleable.VLinearMenuView_pop_horizontalOffset, VResUtils.getDimensionPixelSize(mContext, R.dimen.torviria_vlinearmenu_pop_horizontalOffset_rom13_5));
        popupMenuBackground = a.getDrawable(R.styleable.VLinearMenuView_pop_Background);
        mCornerFilletEnable = a.getBoolean(R.styleable.VLinearMenuView_filletEnable, true);
        // With fillet enabled, the radius follows the system fillet level and the cornerRadius
        // attribute is ignored; otherwise that attribute is used, with level 1 as its default.
        if (mCornerFilletEnable) {
        	int resId = VThemeIconUtils.getSystemFilletRadiusResIdByLevel(
        			R.dimen.torviria_vlinearmenu_corner_radius_leve0_rom13_5, 
        			R.dimen.torviria_vlinearmenu_corner_radius_leve1_rom13_5, 
        			R.dimen.torviria_vlinearmenu_corner_radius_leve2_rom13_5, 
        			R.dimen.torviria_vlinearmenu_corner_radius_leve3_rom13_5);
            mCornerRadius = VResUtils.getDimensionPixelSize(mContext, resId);
        } else {
            mCornerRadius = (int) a.getDimension(R.styleable.VLinearMenuView_cornerRadius, VResUtils.getDimensionPixelSize(mContext, R.dimen.torviria_vlinearmenu_corner_radius_leve1_rom13_5));
        }

        // canSelect only picks the default choice mode; an explicit menuChoiceMode attribute
        // overrides it.
        boolean canSelect = a.getBoolean(R.styleable.VLinearMenuView_canSelect,false);
        int defaultChoiceMode = canSelect ? MENU_SELECTED_CHOICE_MODE_SINGLE : MENU_SELECTED_CHOICE_MODE_NONE;
        mMenuSelectedChoiceMode = a.getInt(R.styleable.VLinearMenuView_menuChoiceMode,defaultChoiceMode);
        mMaxFontLevel =  a.getInteger(R.styleable.VLinearMenuView_maxFontLevel, DEFAULT_MAX_FONTLEVEL);
        a.recycle();
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setBaselineAligned(false);
        // Sets elevation and spot shadow color before the child layout is inflated.
        resetElevationShadow();
        // The container layout is attached to this view, so the findViewById calls that follow can
        // find the RecyclerView, its container and the dim layer.
        LayoutInflater.from(mContext).inflate(R.layout.torviria_vlinearmenu_container_recyclerview_rom13_5, this, true);
        mRecyclerViewContainer = findViewById(R.id.vlinearmenuview_recyclerview_container);
        mRecyclerView = findViewById(R.id.vlinearmenuview_recyclerview);
        // Clears the class name and the click action on the RecyclerView node so that
        // accessibility services expose each item rather than the list.
        mRecyclerView.setAccessibilityDelegate(new AccessibilityDelegate() {
			@Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // 无障碍上看不到RecyclerView的事件
                info.setClassName("");
                info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
            }
        });
        
        // The adapter is attached while still empty; items arrive on the first init().
        refreshRecyclerViewAdapter();
        
        // The dim layer must be looked up before setDimLayerEndColor, which sets its background.
        dimLayerView = findViewById(R.id.vlinearmenuview_dim_layer);
        setDimLayerEndColor(dimLayerStartColorResId);
        // 滚动时注意判断有没有达到滚动的底部，未达到则展示渐变过渡的View
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if(!isRecyclerViewCanScroll){
                    return;
                }
                boolean scroll = mRecyclerView.canScrollHorizontally(VDisplayUtils.isRtl(mContext)? -1 : 1);
                VViewUtils.setVisibility(dimLayerView, scroll ? VISIBLE : GONE);
                mRecyclerViewContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        mRecyclerViewContainer.requestLayout();
                    }
                });
            }
        });

        // Stores only the night-mode bits so that onConfigurationChanged can tell a real day/night
        // switch from other changes.
        mCurrentUiMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        
        // Item widths come from the measured width, so a change in horizontal bounds forces a full
        // rebind; vertical-only changes are ignored.
        addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if((left != oldLeft || right != oldRight) && mLinearMenuAdapter != null) {
                    mLinearMenuAdapter.notifyDataSetChanged();
                }
            }
        });
        
        // Under a global theme, icons and titles share one three-color list built from the global
        // menu text color, replacing the attribute tints read above.
        if(isApplyGlobalTheme){
            int id = VGlobalThemeUtils.getGlobalIdentifier(mContext, R.color.torviria_vlinearmenu_icon_normal_rom13_5, true, "text_menu_color");
    		int originColor = VResUtils.getColor(mContext, id);
            menuItemTitleTint = menuItemIconTint = VViewUtils.generateStateListColors(VViewUtils.colorPlusAlpha(originColor, 0.3f),
                    VViewUtils.colorPlusAlpha(originColor, 0.3f), originColor);
        }
        refreshVLinearMenuViewBg();
    }

    private void refreshRecyclerViewAdapter(){
        // Creates the layout manager and the adapter lazily; setting the adapter again makes the
        // RecyclerView rebind everything on its next layout.
        if (layoutManager == null) {
            layoutManager = new LinearLayoutManager(mContext);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        }
        if (mLinearMenuAdapter == null) {
            mLinearMenuAdapter = new MenuAdapter(mRecyclerView);
        }
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mLinearMenuAdapter);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Sizes the container again on attach so that it uses the current menu type and bar item
        // count.
        initWidthHeightByMenuType(mLinearMenuType);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        final int newUiMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // Runs only on an actual day/night flip, and only when following configuration changes is
        // enabled; tints that callers replaced are left alone.
        if(isNightModeFollowConfigurationChange && mCurrentUiMode != newUiMode) {
            mCurrentUiMode = newUiMode;
            setDimLayerEndColor(dimLayerStartColorResId);
            refreshVLinearMenuViewBg();
            if (useDefaultMenuItemIconTint){
                menuItemIconTint = generateStateListColorsNoPressEd(mContext, menuItemIconTintResId);
                // Pop items keep tinted icon drawables, so they must be retinted directly; the
                // popup's title colors are not touched here.
                refreshPopIconColor(popupWindow, menuItemIconTint);
            }
            if (useDefaultMenuItemTitleTint){
                menuItemTitleTint = generateStateListColorsNoPressEd(mContext, menuItemTitleTintResId);
            }
        }
        
        mResponsiveState = ResponsiveStateProvider.getResponsiveState(mContext);
        // A changed max count re-splits the menu through init(); a count set by setMaxItems is
        // kept.
        if(isUseDefaultMaxItemCount){
            int maxCount = MenuStyleResolver.getMaxItemCount(mContext, mResponsiveState);
            if(maxCount != maxItemCount){
                this.maxItemCount = maxCount;
                init();
            }
        }
        
        // The system fillet radius is re-read only in float mode with fillet enabled, and the
        // background is rebuilt only when the value differs.
        if (mCornerFilletEnable && mLinearMenuType == VLINEAR_MENU_TYPE_FLOAT) {
        	int resId = VThemeIconUtils.getSystemFilletRadiusResIdByLevel(
        			R.dimen.torviria_vlinearmenu_corner_radius_leve0_rom13_5, 
        			R.dimen.torviria_vlinearmenu_corner_radius_leve1_rom13_5, 
        			R.dimen.torviria_vlinearmenu_corner_radius_leve2_rom13_5, 
        			R.dimen.torviria_vlinearmenu_corner_radius_leve3_rom13_5);
            int systemRadius = VResUtils.getDimensionPixelSize(mContext, resId);
            if (mCornerRadius != systemRadius) {
    			mCornerRadius = systemRadius;
    			initRoundRect();
            }
        }
        // The rebind is posted so that it runs after the new configuration's layout, when item
        // widths can use the new measured width.
        post(new Runnable() {
            @Override
            public void run() {
                mLinearMenuAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mHoverMananger.clearTargets();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The XML background is set by the time inflation finishes, so corners are applied here.
        // Turning off child clipping on this view and its parent lets children draw outside the
        // bar's bounds.
        initRoundRect();
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
        	((ViewGroup) parent).setClipChildren(false);
        }
        setClipChildren(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	// Hover targets are refreshed after every measure pass so they follow item size changes.
    	updateHoverTargets();
    }
    
    private void initRoundRect() {
        Drawable drawable = getBackground();
        if (drawable == null) {
            return;
        }

        // 圆角
        int strokeWidthResId = MenuStyleResolver.getBackgroundStrokeWidth(mResponsiveState);
        // Immersive bars use square corners; Math.max clamps a negative radius to zero.
        float radius = Math.max(mLinearMenuType == VLINEAR_MENU_TYPE_FLOAT ?  mCornerRadius : 0, 0);
        if (drawable instanceof GradientDrawable) {
            GradientDrawable gradientDrawable = (GradientDrawable) drawable;
            gradientDrawable.setCornerRadius(radius);
        } else if (drawable instanceof InsetDrawable) {
            InsetDrawable insetDrawable = (InsetDrawable) drawable;

            int marginDimen = VResUtils.getDimensionPixelSize(mContext, strokeWidthResId);
            if(mLinearMenuType != VLINEAR_MENU_TYPE_FLOAT){
                marginDimen = -marginDimen;
            }

            Drawable childDrawable = insetDrawable.getDrawable();
            if(childDrawable instanceof GradientDrawable){
                GradientDrawable gradientDrawable = (GradientDrawable) childDrawable;
                gradientDrawable.setCornerRadius(radius);
                Drawable newInsetDrawable = new InsetDrawable(gradientDrawable, marginDimen, 0, marginDimen, marginDimen);
                VViewUtils.setBackground(this, newInsetDrawable);
            }

            VViewUtils.setPadding(this, 0, 0, 0, 0);
        }

        // 阴影
        VViewUtils.setViewRadius(this, radius);
    }
    


    private void invokeMenuItemClick(MenuItem2 item) {
        // Nothing is sent without a listener or an item; the deprecated id callback fires before
        // the item callback.
        if(listener!=null &&  item!=null) {
            listener.onMenuItemClickById(item.getId());
            listener.onMenuItemClick(item);
        }
    }

    private void invokeMenuItemSelected(MenuItem2 item,boolean value) {
        if(listener!=null &&  item!=null) {
            listener.onMenuItemSelected(item,value);
        }
    }

    /**
     * 底部菜单栏显示更多按钮时，超出的按钮的下拉列表。
     */
    private void initPopWindow() {
    	// 计算出来无需弹出窗菜单时，可以回收掉了
        if (needPopShow == false) {
            // With no overflow the popup reference is dropped, so the "more" click handler and
            // selection code see null.
            popupWindow = null;
            return;
        }

        // An existing popup only gets its items refreshed; width, background and animation below
        // are applied only when the popup is created.
        if (popupWindow != null) {
            updateListPopupWindowItems(listPopMenu);
            return;
        }

        popupWindow = new VListPopupWindow(mContext);
        updateListPopupWindowItems(listPopMenu);
        // A non-zero style resource wins; otherwise the popup uses its built-in animation type 1.
        if (popAnimationStyle != 0) {
        	popupWindow.setAnimationStyle(popAnimationStyle);
        }else{
        	popupWindow.setAnimationType(1);
        }
        popupWindow.setMaxWidth(maxPopWidth);
        popupWindow.setMinWidth(minPopWidth);
        if (popupMenuBackground != null) {
            popupWindow.setBackgroundDrawable(popupMenuBackground);
        }
        // The clicked position indexes listPopMenu directly. Selection is updated before the click
        // callbacks run, and the popup is dismissed afterwards.
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MenuItem2 menuItem = VCollectionUtils.getItem(listPopMenu, position);
                updateMenuSelectedByClick(menuItem);
                invokeMenuItemClick(VCollectionUtils.getItem(listPopMenu,position));
                popupWindow.dismiss();
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
    }

    public VListPopupWindow getPopupWindow() {
        return popupWindow;
    }
    
    /**
     * Retints the primary and secondary icons of the existing pop items with SRC_IN; a null popup
     * means there is nothing to update.
     */
    private static void refreshPopIconColor(VListPopupWindow popupWindowInner, ColorStateList iconTintList){
        if (popupWindowInner == null){
            return;
        }
        List<PopupMenuItem> popItemList = popupWindowInner.getItems();
        for (int i = 0; i < VCollectionUtils.size(popItemList); i++) {
            PopupMenuItem popItem = VCollectionUtils.getItem(popItemList, i);
            VViewUtils.tintDrawableColor(popItem.getIcon(), iconTintList, PorterDuff.Mode.SRC_IN);
            VViewUtils.tintDrawableColor(popItem.getSecondaryIcon(), iconTintList, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * 根据现有的menuItems更新数据显示
     */
    public void init() {
        // 初始化UI界面
        listBottomMenu.clear();
        listPopMenu.clear();
        // The check is strictly greater than: with maxItemCount 5, five items all fit in the bar
        // and no popup is built. Hidden items still count toward this size.
        needPopShow = VCollectionUtils.size(listMenu) > maxItemCount;
        classifyListMenu();

        refreshRecyclerViewAdapter();
        // updateItems does not notify on its own; the setAdapter call just above makes the
        // RecyclerView rebind from the new snapshot.
        mLinearMenuAdapter.updateItems(listBottomMenu,itemTypeMode, mItemSpace, mLinearMenuType);
        
        // Container width depends on the bar item count, so it must follow classifyListMenu.
        initWidthHeightByMenuType(mLinearMenuType);
        // Runs last because the popup items come from the freshly built listPopMenu.
        initPopWindow();
    }

    @Deprecated
    public List<MenuItem2> getListMenu() {
        // Returns the live list, so outside edits change what the next init() shows.
        return listMenu;
    }

    /**
     * 获取列表的副本数据
     */
    public List<MenuItem2> getListMenuNew() {
        // Shallow copy: editing the returned list leaves the menu unchanged, but the MenuItem2
        // objects are shared.
        List<MenuItem2> listMenuNew = new ArrayList<>();
        if(listMenu!=null){
            listMenuNew.addAll(listMenu);
        }
        return listMenuNew;
    }

    public int getMaxItemCount() {
        return maxItemCount;
    }

    public void enterOrExitImmersiveMode(boolean isSelected,int index) {
        // Hands the selected state and index to the animation manager, which drives the immersive
        // transition.
        mViewAnimationMananger.animateMenu(isSelected,index);
    }

    /**
     * 刷新背景颜色和边框
     */
    private void refreshVLinearMenuViewBg() {
        // Only the library's own background resource is restyled; any other background set through
        // the attribute is left untouched.
        if(mBackgroundResId != R.drawable.torviria_vlinearmenu_background_rom13_5){
            return;
        }
        // 背景、边框
        Drawable drawable = getBackground();
        if (drawable == null) {
            return;
        }
        ResponsiveState responsiveState = mResponsiveState;
        int bgColorResId = MenuStyleResolver.getBackgroundColor(responsiveState);
        int strokeColorResId = MenuStyleResolver.getBackgroundStrokeColor(responsiveState);
        int strokeWidthResId = MenuStyleResolver.getBackgroundStrokeWidth(responsiveState);
        
        // Under a global theme the background color id may be redirected to a globally themed
        // color.
        int bgColorId = VGlobalThemeUtils.getGlobalIdentifier(mContext, bgColorResId, isApplyGlobalTheme, "vivo_window_statusbar_bg_color");
        int bgColor = VResUtils.getColor(mContext, bgColorId);
        int strokeWidth = VResUtils.getDimensionPixelSize(mContext, strokeWidthResId);
        int strokeColor = VResUtils.getColor(mContext, strokeColorResId);
        
        // A GradientDrawable gets its stroke and fill in place, an InsetDrawable is rebuilt as in
        // initRoundRect, and any other drawable is only tinted with the background color.
        if (drawable instanceof GradientDrawable) {
            GradientDrawable gradientDrawable = (GradientDrawable) drawable;
            gradientDrawable.setStroke(strokeWidth, strokeColor);
            gradientDrawable.setColor(bgColor);
            VViewUtils.setBackground(this, gradientDrawable);
        } else if (drawable instanceof InsetDrawable) {
            InsetDrawable insetDrawable = (InsetDrawable)drawable;

            int marginDimen = strokeWidth;
            if(mLinearMenuType != VLINEAR_MENU_TYPE_FLOAT){
                marginDimen = -marginDimen;
            }

            Drawable childDrawable = insetDrawable.getDrawable();
            if(childDrawable instanceof GradientDrawable){
                GradientDrawable gradientDrawable = (GradientDrawable) childDrawable;
                gradientDrawable.setStroke(strokeWidth, strokeColor);
                gradientDrawable.setColor(bgColor);
                Drawable newInsetDrawable = new InsetDrawable(gradientDrawable, marginDimen, 0, marginDimen, marginDimen);
                VViewUtils.setBackground(this, newInsetDrawable);
            }

            VViewUtils.setPadding(this, 0,0,0,0);
        }else{
            VViewUtils.setBackgroundTintList(this, ColorStateList.valueOf(bgColor));
        }
    }
    
    private void resetElevationShadow() {
        // Elevation and spot shadow color come from fixed library resources and are applied again
        // whenever the menu type changes.
        int elevation = VResUtils.getDimensionPixelSize(mContext, R.dimen.torviria_vlinearmenu_elevation_rom13_5);
        int shadowColorId = R.color.torviria_vlinearmenu_icon_spot_shadow_rom13_5;
        int spotShadowColorId = VResUtils.getColor(mContext, shadowColorId);
        setElevation(elevation);
        setOutlineSpotShadowColor(spotShadowColorId);
    }

    /**
     * 更新popUp弹出窗的图标和文案显示
     *
     * @param items
     */
    private void updateListPopupWindowItems(List<MenuItem2> items) {
        // Builds a fresh PopupMenuItem list each time, copying enabled state, title and selection;
        // icons are dropped when showPopItemIcon is false. It is called at creation, on refresh
        // and on every show, so item changes reach the popup.
        List<PopupMenuItem> list = new ArrayList<>();
        for (int i = 0; i < VCollectionUtils.size(items); i++) {
            MenuItem2 item = VCollectionUtils.getItem(items, i);
            if (item == null) {
                continue;
            }
            PopupMenuItem popItem = new PopupMenuItem();
            list.add(popItem);
            popItem.setEnable(item.isEnable());
            popItem.setTitle(item.getTitle());
            popItem.setSelected(item.isSelected());
            Drawable iconDrawable = showPopItemIcon ? item.getIcon() : null;
            popItem.setIcon(iconDrawable);
        }
        popupWindow.setItems(list);
    }


    /**
     * item 点击事件回调类
     */
    public interface ItemClickListener {

        /**
         * 菜单点击回调，参数为菜单id
         *
         * @param id
         * @deprecated
         */
        @Deprecated
        default void onMenuItemClickById(int id){
            
        }

        /**
         * 菜单点击回调
         *
         * @param menuItem
         */
        default void onMenuItemClick(MenuItem2 menuItem){
            
        }
        
        /**
         * 选中状态变化回调
         * @param menuItem 相关菜单单元
         * @param selected 是否选中
         */
        default void onMenuItemSelected(MenuItem2 menuItem,boolean selected){
        }
    }

    /**
     * 设置item点击监听
     */
    public VLinearMenuView setItemClickListener(ItemClickListener listener) {
        // Returns this so calls can be chained; passing null stops every click and selection
        // callback.
        this.listener = listener;
        return this;
    }

    /**
     * 设置item效果模式
     *
     * @param itemTypeMode icon only模式：ICON_ONLY     ；title bottom模式：TITLE_BUTTOM   ；title right模式：TITLE_RIGHT
     */
    public void setItemLayoutUIMode(int itemTypeMode) {
        // Out-of-range values are logged and ignored. A valid mode reaches the adapter only
        // through updateItems, so it takes effect on the next init() or setLinearMenuType.
        if(itemTypeMode<1||itemTypeMode>3){
            VLogUtils.e(TAG,"set invalid mode!");
            return;
        }
        this.itemTypeMode = itemTypeMode;
    }


    /**
     * 菜单栏item的适配器
     */
    private class MenuAdapter extends RecyclerView.Adapter<MenuItemViewHolder> {

        /**
         * Copy of listBottomMenu taken in updateItems; rows bind from this copy, not from the
         * view's lists.
         */
        private List<MenuItem2> items = new ArrayList<>();
        private int itemTypeMode;
        private int menuType;
        private int itemSpace;
        private RecyclerView recyclerView;
        /**
         * Used as the divisor in the width calculation, so hidden items take no share of the spare
         * width.
         */
        private int visibleItemCount;

        public MenuAdapter(RecyclerView recyclerView){
            this.recyclerView = recyclerView;
        }

        @NonNull
        @Override
        public MenuItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // A custom title-bottom layout from the attribute is used as given for view types 3
            // and 4; only the two built-in layouts are swapped by menu type.
            int layoutId = title_bottom_itemLayout;
            // viewType：1 icon only，2 title right，3/4 title bottom（浮空/沉浸式）
            switch (viewType) {
                case 1:
                    layoutId = icon_only_itemLayout;
                    break;
                case 2:
                    layoutId = title_right_itemLayout;
                    break;
                default:
                    if(title_bottom_itemLayout == R.layout.torviria_vlinearmenu_title_bottom_item_float_rom13_5
                            || title_bottom_itemLayout == R.layout.torviria_vlinearmenu_title_bottom_item_immersive_rom13_5){
                        layoutId = menuType == VLinearMenuView.VLINEAR_MENU_TYPE_IMMERSIVE ?
                                R.layout.torviria_vlinearmenu_title_bottom_item_immersive_rom13_5 : R.layout.torviria_vlinearmenu_title_bottom_item_float_rom13_5;
                    }
                    break;
            }
            View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            return new MenuItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull MenuItemViewHolder holder, final int position) {
            final MenuItem2 item = VCollectionUtils.getItem(items,position);
            int measuredWidth = recyclerView.getMeasuredWidth();
            int itemMinWidth = menuItemMinWidth;
            itemMinWidth = MenuStyleResolver.getMinItemWidth(mContext, itemMinWidth, mResponsiveState);
            int size = getItemCount();
            // Every item in a bind pass gets the same width, because the inputs do not depend on
            // position.
            int itemWidth = cacluteItemWidthAndDimLayerVisiable(
                    measuredWidth, 
                    itemMinWidth, 
                    visibleItemCount, 
                    itemSpace,
                    mPaddingStart,
                    mPaddingEnd,
                    menuType);
            VViewUtils.setWidth(holder.itemRoot, itemWidth);
            // 左右边滚动百分比的标识，如果正好不能滚动则隐藏
            VViewUtils.setVisibility(dimLayerView, isRecyclerViewCanScroll ? VISIBLE : GONE);
            
            holder.icon.setImageDrawable(item.getIcon());
            // 图标内置选择器
            VViewUtils.setImageTintList(holder.icon, menuItemIconTint);
            // The outer padding is applied as a margin on the first and last rows only, and
            // dropped in immersive mode; hidden middle rows get no start margin, so they leave no
            // gap.
            if(position == 0){
                VViewUtils.setMarginStart(holder.itemContainer, menuType == VLINEAR_MENU_TYPE_IMMERSIVE ? 0 : mPaddingStart);
            }
            else {
                int startMargin = item.isVisible() ? itemSpace : 0;
                VViewUtils.setMarginStart(holder.itemContainer, startMargin);
            }
            if(position == size - 1){
                VViewUtils.setMarginEnd(holder.itemContainer, menuType == VLINEAR_MENU_TYPE_IMMERSIVE ? 0 : mPaddingEnd);
            }
            else {
                VViewUtils.setMarginEnd(holder.itemContainer, 0);
            }
            
            // An empty or null title hides the text view, and the text, ellipsizing, font cap and
            // color below are skipped.
            VViewUtils.setVisibility(holder.title, TextUtils.isEmpty(item.getTitle()) ? GONE : VISIBLE);
            
            if(VViewUtils.isVisibility(holder.title)){
                holder.title.setText(item.getTitle());
                holder.title.setMaxLines(1);
                holder.title.setEllipsize(TextUtils.TruncateAt.END);

                VFontSizeLimitUtils.resetFontsizeIfneeded(mContext, holder.title, mMaxFontLevel);

                // 文案内置选择器
                VViewUtils.setTextColor(holder.title, menuItemTitleTint);
            }

            // 禁用以下布局的无障碍聚焦功能
            holder.icon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            if(VViewUtils.isVisibility(holder.title)){
                holder.title.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            }

            holder.itemRoot.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            holder.itemRoot.setContentDescription(item.getTitle());
            ViewCompat.setAccessibilityDelegate(holder.itemRoot, new AccessibilityDelegateCompat(){
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setClassName(Button.class.getName());
                }
            });
            // Item type 1 marks the generated "more" entry; its click applies the current offsets,
            // anchor and choice mode and reloads the pop items before showing the popup.
            if(item.getItemType() == 1){
                holder.itemRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(popupWindow == null){
                            return;
                        }
                        popupWindow.setHorizontalOffset(popHorizontalOffset);
                        popupWindow.setAutoHorizontalOffset(popHorizontalOffset == 0);

                        popupWindow.setVerticalOffset(popVerticalOffset);
                        popupWindow.setAutoVerticalOffset(popVerticalOffset == 0);

                        // Passes the anchor view's top margin so the popup can position itself
                        // against the visible part of the entry.
                        int anchorViewMarginTop = VViewUtils.getMarginTop(holder.itemAnchorView);
                        popupWindow.setAnchorMarginTop(anchorViewMarginTop);
                        popupWindow.setAnchorView(holder.itemRoot);
                        popupWindow.setChoiceMode(mMenuSelectedChoiceMode);
                        updateListPopupWindowItems(listPopMenu);
                        popupWindow.show();
                    }
                });
                // 当前popupWindow已展示且锚点和更多按钮不一样时，onBindViewHolder之后需要让更多按钮再次触发一次点击事件
                if(popupWindow != null && popupWindow.isShowing() && holder.itemRoot != popupWindow.getAnchorView()){
                    holder.itemRoot.post(new Runnable() {
                        @Override
                        public void run() {
                            holder.itemRoot.performClick();
                        }
                    });
                }
            }else{
                holder.itemRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateMenuSelectedByClick(item);
                        invokeMenuItemClick(item);
                    }
                });
            }
            // bindViews lets the item reach its current views, which is how setMenuIconTint and
            // the other setters update rows that are already bound.
            VViewUtils.setClickAnimByTouchListener(holder.itemRoot);
            VViewUtils.setVisibility(holder.itemRoot, item.isVisible() ? VISIBLE : GONE);
            item.bindViews(holder.itemContainer, holder.itemRoot, holder.itemAnchorView, holder.icon, holder.title);
            // Calling setEnable with the item's own value applies that state to the newly bound
            // views.
            item.setEnable(item.isEnable());
            updateMenuSelectedByAdapter(item, holder.itemContainer);
            item.refreshViewState();
        }

        /**
         * Null entries and hidden items are skipped; an empty list gives zero, which makes the
         * width calculation return the minimum width.
         */
        private int countVisibleItems(){
            int size = 0;
            for (int i = 0; i < VCollectionUtils.size(items); i++) {
                MenuItem2 item = VCollectionUtils.getItem(items, i);
                if(item != null){
                    size += item.isVisible() ? 1 : 0;
                }
            }
            return size;
        }
        
        @Override
        public int getItemCount() {
            return VCollectionUtils.size(items);
        }

        @Override
        public int getItemViewType(int position) {
            // Maps modes to view types: ICON_ONLY gives 1, TITLE_RIGHT gives 2, and TITLE_BUTTOM
            // gives 3 in float mode or 4 in immersive mode. View type 2 therefore means
            // title-right, even though TITLE_BUTTOM's own value is 2.
            int type = itemTypeMode;
            if(type != ICON_ONLY){
                if(itemTypeMode == TITLE_RIGHT){
                    type = 2;
                }else{
                    type = menuType == VLINEAR_MENU_TYPE_IMMERSIVE ? 4 : 3;
                }
            }
            return type;
        }

        /**
         * Stores the settings and item snapshot and counts visible items; it does not notify, so
         * the caller must trigger the rebind.
         */
        public void updateItems(List<MenuItem2> list,int itemTypeMode,int itemSpace,int menuType) {
            this.itemTypeMode = itemTypeMode;
            this.menuType = menuType;
            this.itemSpace = itemSpace;
            VCollectionUtils.clearAndAddAll(items, list);
            visibleItemCount = countVisibleItems();
        }
    }
    private class MenuItemViewHolder extends RecyclerView.ViewHolder {
        private ImageButton icon;
        private TextView title;
        private View itemContainer;
        private View itemRoot;
        private View itemAnchorView;

        public MenuItemViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
            // itemContainer is the inflated root and carries the margins, while item_root inside
            // it receives clicks, width and visibility.
            itemContainer = itemView;
            itemRoot = itemView.findViewById(R.id.item_root);
            itemAnchorView = itemView.findViewById(R.id.item_anchorview);
        }
    }


    /**
     * 更新指定位置的菜单
     * 
     * @param updateEntry
     */
    public void updateItemMenu(int position, MenuItem2 updateEntry) {
        // The position indexes listMenu, which init() has sorted by id. The entry is replaced and
        // the whole menu is split again.
        MenuItem2 item = VCollectionUtils.getItem(listMenu, position);
        if (item == null || updateEntry == null){
            return;
        }
        VCollectionUtils.replaceIndex(listMenu, position, updateEntry);
        init();
    }

    public void updateItemEnable(int position, boolean enable) {
        MenuItem2 newItemMenu = VCollectionUtils.getItem(listMenu, position);
        if (newItemMenu == null){
            return;
        }
        // Only rebinds, without splitting again; a popup already on screen keeps its old enabled
        // state until its next show.
        newItemMenu.setEnable(enable);
        if (mLinearMenuAdapter != null){
        	mLinearMenuAdapter.notifyDataSetChanged();
        }
    }
    
    public void updateMenuVisiable(MenuItem2 item, boolean visiable) {
        if (item == null){
            return;
        }
        // A visibility change re-splits through init(), but hidden items still count toward the
        // overflow threshold.
        item.setVisible(visiable);
        init();
    }

    /**
     * 更新选中
     * 
     * @param position
     * @param selected
     */
    public void updateItemSelected(int position, boolean selected) {
        MenuItem2 item = VCollectionUtils.getItem(listMenu, position);
        if (item == null){
            return;
        }
        // Selecting goes through the click path, so choice-mode rules apply and onMenuItemSelected
        // fires; deselecting sets the flag directly with no callback.
        if (selected){
            updateMenuSelectedByClick(item);
        }else{
            item.setSelected(false);
        }
        if (mLinearMenuAdapter != null){
            mLinearMenuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 动态添加menu
     * 
     * @param menuItem
     */
    public void addMenuDynamic(MenuItem2 menuItem) {
        // Items already present (by equals) are ignored; unlike addMenu, a successful add
        // refreshes the bar at once.
        if (listMenu.contains(menuItem) == false) {
            listMenu.add(menuItem);
            init();
        }
    }

    /**
     * 动态删除menu
     * 
     * @param menuItem
     */
    public void removeMenuDynamic(MenuItem2 menuItem) {
    	if (menuItem == null){
    		return;
    	}
        // Removing an item that is not present still runs init().
        listMenu.remove(menuItem);
        init();
    }

    /**
     * 清空所有菜单数据
     */
    public void reset(){
        // Only the three lists are cleared; the adapter keeps its own snapshot, so the bar shows
        // the old rows until init() runs.
        listMenu.clear();
        listPopMenu.clear();
        listBottomMenu.clear();
    }

    public VLinearMenuView addMenu(Drawable d, String title, int id) {
        // Adds without refreshing, so several calls can be batched before one init(); duplicates
        // by equals are skipped.
        MenuItem2 i = new MenuItem2(d, title, id);
        if (listMenu.contains(i) == false) {
            listMenu.add(i);
        }
        return this;
    }
    
    public VLinearMenuView addMenu(MenuItem2 menuItem) {
        if (listMenu.contains(menuItem) == false) {
            listMenu.add(menuItem);
        }
        return this;
    }

    public VLinearMenuView setMenuItems(List<MenuItem2> menuItems) {
        // Replaces the contents of listMenu without refreshing; call init() afterwards.
        VCollectionUtils.clearAndAddAll(listMenu, menuItems);
        return this;
    }

    /**
     * 设置更多按钮的图标和文案内容
     */
    public void setMoreItemInfo(Drawable icon, String contentDescription) {
        // Used when the next init() builds the "more" entry; an entry already on screen keeps its
        // old icon and description.
        moreItemIcon = icon;
        moreContentDescription = contentDescription;
    }

    public void setLinearMenuType(int linearMenuType){
        // Reapplies sizing, corners, shadow and adapter settings for the new type, reusing the
        // current listBottomMenu without splitting it again.
        mLinearMenuType = linearMenuType;
        initWidthHeightByMenuType(linearMenuType);
        initRoundRect();
        resetElevationShadow();
        refreshRecyclerViewAdapter();
        mLinearMenuAdapter.updateItems(listBottomMenu,itemTypeMode, mItemSpace, mLinearMenuType);
        invalidate();
    }
    
    private void initWidthHeightByMenuType(int menuType){
        // Minimum height and maximum width come from the responsive state, the menu type and the
        // bar item count, which includes the "more" entry.
        VViewUtils.setMinimumHeight(mRecyclerView, MenuStyleResolver.getHeight(mContext, mResponsiveState, menuType));
        int maxWidth = MenuStyleResolver.getWidth(
                mContext,
                mResponsiveState,
                menuType,
                VCollectionUtils.size(listBottomMenu));
        mRecyclerViewContainer.setMaximumWidth(maxWidth);
        mRecyclerViewContainer.requestLayout();
    }
    public int getLinearMenuType() {
        return mLinearMenuType;
    }
    
    public MenuAnimationManager getViewAnimationMananger(){
        return mViewAnimationMananger;
    }
    
    /**
     * 切换选中模式,默认是NONE模式
     * @param choiceMode {@link VLinearMenuView#MENU_SELECTED_CHOICE_MODE_NONE}
     */
    public void setMenuSelectedChoiceMode(int choiceMode){
        // Existing selections are kept; the popup gets the new mode and the bar rebinds so
        // highlights follow the new rules.
        this.mMenuSelectedChoiceMode = choiceMode;
        if(popupWindow != null){
            popupWindow.setChoiceMode(mMenuSelectedChoiceMode);
        }
        if(mLinearMenuAdapter != null){
            mLinearMenuAdapter.notifyDataSetChanged();
        }
    }
    
    public int getMenuSelectedChoiceMode() {
        return mMenuSelectedChoiceMode;
    }
    
    private void updateMenuSelectedByClick(MenuItem2 item) {
        // The "more" entry never takes part in selection. Example in SINGLE mode with A selected:
        // clicking B fires A false, then B true; clicking B again changes nothing and fires
        // nothing. In NONE mode every selected item is cleared and reported.
        if (item == null || item.getItemType() == 1) {
            VLogUtils.w(TAG, "selectedBottomMenuNotMore: this button is null or moreMenu");
            return;
        }
        boolean isChangeState = mMenuSelectedChoiceMode == MENU_SELECTED_CHOICE_MODE_SINGLE ? true : false;
        boolean isMultiSelect = mMenuSelectedChoiceMode == MENU_SELECTED_CHOICE_MODE_MULTIPLE;
        final int size = VCollectionUtils.size(listMenu);
        if(isMultiSelect){
            item.setSelected(!item.isSelected());
            invokeMenuItemSelected(item, item.isSelected());
        }else{
            for (int i = 0; i < size; i++) {
                MenuItem2 itemMenu = VCollectionUtils.getItem(listMenu, i);
                if (itemMenu == null || itemMenu.getItemType() == 1) {
                    continue;
                }
                boolean oldState = itemMenu.isSelected();
                boolean newState = false;
                if(isChangeState && item == itemMenu){
                    newState = true;
                }
                itemMenu.setSelected(newState);
                
                if(oldState != newState){
                    invokeMenuItemSelected(itemMenu, itemMenu.isSelected());
                }
            }
        }
    }
    
    private void updateMenuSelectedByAdapter(MenuItem2 item, View itemView) {
        if (item == null) {
            VLogUtils.w(TAG, "selectedBottomMenuNotMore: this button is null or moreMenu");
            itemView.setSelected(false);
            return;
        }
        boolean isChoiceModeNone = mMenuSelectedChoiceMode == MENU_SELECTED_CHOICE_MODE_NONE ? true : false;
        boolean isChoiceModeMulti = mMenuSelectedChoiceMode == MENU_SELECTED_CHOICE_MODE_MULTIPLE;
        boolean lastChecked = false;
        // The "more" entry is highlighted exactly while the popup is showing.
        if(item.getItemType() == 1){
            // 说明是更多按钮
            if(popupWindow.isShowing()){
                item.updateViewSelected(true);
            }else{
                item.updateViewSelected(false);
            }
            return;
        }
        // In NONE and MULTIPLE modes the view mirrors the item's own flag, changing only when the
        // two differ.
        if(isChoiceModeNone){
            boolean newState = item.isSelected();
            if (itemView.isSelected() != newState) {
                item.updateViewSelected(newState);
            }
            return;
        }else if(isChoiceModeMulti){
            boolean newState = item.isSelected();
            if (itemView.isSelected() != newState) {
                item.updateViewSelected(newState);
            }
            return;
        }else{
            // In SINGLE mode the last selected item in listMenu order wins. If A and B were both
            // selected in multiple mode, only B shows as selected after switching.
            final int size = VCollectionUtils.size(listMenu);
            MenuItem2 lastCheckedMenu = null;
            for (int i = 0; i < size; i++) {
                MenuItem2 animationMenu = VCollectionUtils.getItem(listMenu, i);
                if (animationMenu == null || animationMenu.getItemType() == 1) {
                    continue;
                }
                if(animationMenu.isSelected() == true){
                    lastChecked = true;
                    lastCheckedMenu = animationMenu;
                }
            }
            boolean newState = false;
            if(lastChecked){
                newState = item == lastCheckedMenu;
            }
            if (itemView.isSelected() != newState) {
                item.updateViewSelected(newState);
            }
            return;
        }
    }
    
    /**
     * 更新指定位置菜单的可见状态
     * 
     * @param position
     * @param visiable
     * @deprecated
     */
    @Deprecated
    public void setMenuVisiable(int position, boolean visiable) {
        MenuItem2 item = VCollectionUtils.getItem(listMenu, position);
        // A position with no item becomes a null item, which updateMenuVisiable ignores.
        updateMenuVisiable(item, visiable);
    }
    
    /**
     * padding 根据实际情况设置对应的值，菜单栏的起始位置
     * @param paddingStart
     * @param paddingEnd
     */
    public void setPadding(int paddingStart,int paddingEnd) {
        // This two-argument overload only stores the start and end margins used in bind;
        // invalidate() only redraws, so the new values appear on the next rebind.
        mPaddingStart = paddingStart;
        mPaddingEnd = paddingEnd;
        invalidate();
    }
    
    /**
     * 图标着色
     * @param iconTint
     */
    @Deprecated
    public void tintMenuIcon(ColorStateList iconTint) {
        // Deprecated aliases that forward to setMenuIconTint and setMenuTitleTint.
        setMenuIconTint(iconTint);
    }
    
    /**
     * 文案着色
     * @param titlesTint
     */
    @Deprecated
    public void tintMenuTitle(ColorStateList titlesTint) {
        setMenuTitleTint(titlesTint);
    }
    
    /**
     * 图标着色
     * @param iconTint
     */
    public void setMenuIconTint(ColorStateList iconTint) {
        menuItemIconTint = iconTint;
        int size = VCollectionUtils.size(listMenu);
        // Marks the tint as caller-owned so night-mode changes keep it; bound bar rows are updated
        // now, and later binds use the stored field.
        useDefaultMenuItemIconTint = false;
        if (VCollectionUtils.isEmpty(listMenu) || mContext == null) {
            return;
        }

        for (int i = 0; i < size; i++) {
            MenuItem2 item = VCollectionUtils.getItem(listBottomMenu, i);
            if (item == null) {
                continue;
            }
            VViewUtils.setImageTintList(item.getIconView(), menuItemIconTint);
        }
    }
    
    /**
     * 文案着色
     * @param titlesTint
     */
    public void setMenuTitleTint(ColorStateList titlesTint) {
        menuItemTitleTint = titlesTint;
        int size = VCollectionUtils.size(listMenu);
        // Same rules as setMenuIconTint, applied to title text colors.
        useDefaultMenuItemTitleTint = false;

        if (VCollectionUtils.isEmpty(listMenu) || mContext == null) {
            return;
        }

        for (int i = 0; i < size; i++) {
            MenuItem2 item = VCollectionUtils.getItem(listBottomMenu, i);
            if (item != null) {
                VViewUtils.setTextColor(item.getTitleView(), menuItemTitleTint);
            }
        }
    }
    
    public void setMaxFontLevel(int maxFontLevel){
        // Applies the cap now to titles of bound bar rows; later binds read the stored level.
        mMaxFontLevel = maxFontLevel;
        if(!VCollectionUtils.isEmpty(listMenu) && mContext != null) {
            final int size = VCollectionUtils.size(listMenu);
            for (int i = 0; i < size; i++) {
                MenuItem2 item = VCollectionUtils.getItem(listBottomMenu,i);
                if(item == null){
                    continue;
                }
                VFontSizeLimitUtils.resetFontsizeIfneeded(mContext, item.getTitleView(), mMaxFontLevel);
            }
        }
    }

    /**
     * 设置是否可选中（单选），true为单选模式，false为不可选中
     * @param value
     * @deprecated
     */
    @Deprecated
    public void setSeletedState(boolean value) {
        // Unlike setMenuSelectedChoiceMode, this neither updates the popup nor rebinds the bar.
        mMenuSelectedChoiceMode = value ? MENU_SELECTED_CHOICE_MODE_SINGLE : MENU_SELECTED_CHOICE_MODE_NONE;
    }
    
    public void setItemSpace(int space){
        // The adapter keeps its own spacing copy from updateItems, so the new value reaches rows
        // on the next init() or setLinearMenuType.
        mItemSpace = space;
        requestLayout();
    }

    /**
     * @param newMode
     * @deprecated
     */
    @Deprecated
    public void setMode(int newMode) {
        setItemLayoutUIMode(newMode);
    }

    /**
     * 设置更多按钮弹窗的偏移
     * @param topPadding 垂直方向偏移
     * @param leftPadding 水平方向偏移
     */
    public void setPopOffset(int topPadding,int leftPadding) {
        // Read each time the "more" entry is clicked; zero switches that axis to automatic offset.
        popVerticalOffset = topPadding;
        popHorizontalOffset = leftPadding;
    }

    /**
     * 设置更多按钮的弹窗大小
     *
     * @param maxWidth
     * @param minWidth
     */
    public void setPopWindowSize(int maxWidth, int minWidth) {
        // Read only when the popup is created in initPopWindow.
        maxPopWidth = maxWidth;
        minPopWidth = minWidth;
    }

    /**
     * 设置弹窗是否显示小icon
     *
     * @param showPopItemIcon
     */
    public void setShowPopItemIcon(boolean showPopItemIcon) {
        // Read by updateListPopupWindowItems, so it applies on the next refresh or show.
        this.showPopItemIcon = showPopItemIcon;
    }

    /**
     * 设置pop弹窗填充的动画效果
     * @param style 弹窗动画效果样式：不需要可以传递0
     */
    public VLinearMenuView setPopAnimationStyle(int style) {
    	popAnimationStyle = style;
        // Zero leaves an existing popup's animation unchanged; at creation, zero selects animation
        // type 1.
        if (popAnimationStyle != 0 && popupWindow != null) {
        	popupWindow.setAnimationStyle(popAnimationStyle);
        }
        return this;
    }

    /**
     * 设置pop弹窗的背景
     * @param drawable
     */
    public void setPopupMenuBackground(Drawable drawable) {
        // Used only when the popup is created.
        popupMenuBackground = drawable;
    }
    
    public void setCornerRadius(int cornerRadius) {
        // With fillet enabled in float mode, the next configuration change may replace this value
        // with the system radius.
        if (mCornerRadius == cornerRadius) {
            return;
        }
        mCornerRadius = cornerRadius;
        initRoundRect();
    }

    public void setDimLayerEndColor(@ColorRes int startColorResId){
        // 滚动时注意判断有没有达到滚动的底部，未达到则展示渐变过渡的View
        dimLayerStartColorResId = startColorResId;
        // Draws a gradient from transparent white to the resource color, running toward the
        // reading end, with only the end-side corners rounded; the radii pairs run top-left,
        // top-right, bottom-right, bottom-left. It reads the current mCornerRadius, so it must run
        // after the radius is set.
        int endColor = VResUtils.getColor(mContext, dimLayerStartColorResId);
        GradientDrawable gradientDrawable = new GradientDrawable();
        GradientDrawable.Orientation orientation;
        float[] radiusArray;
        if(VDisplayUtils.isRtl(mContext)){
            radiusArray = new float[]{mCornerRadius, mCornerRadius, 0, 0, 0, 0, mCornerRadius, mCornerRadius};
            orientation = GradientDrawable.Orientation.RIGHT_LEFT;
        }else{
            radiusArray = new float[]{0, 0, mCornerRadius, mCornerRadius, mCornerRadius, mCornerRadius, 0, 0};
            orientation = GradientDrawable.Orientation.LEFT_RIGHT;
        }
        gradientDrawable.setCornerRadii(radiusArray);
        gradientDrawable.setOrientation(orientation);
        gradientDrawable.setColors(new int[]{0x00FFFFFF, endColor});
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        dimLayerView.setBackground(gradientDrawable);
    }

    /**
     * 设置悬停效果
     * @param manager
     */
    public void setHoverEffect(Object manager){
        // The hover manager object is passed straight to the hover controller.
        mHoverMananger.setHoverManager(manager);
    }
    
    public void updateHoverTargets(){
        // Only schedules the update; the controller decides when it runs.
        mHoverMananger.scheduleUpdate();
    }
    
    /**
     * 设置悬停效果是否开启(只有符合条件才会开启)
     * @param enable
     */
    public void setHoverEffectEnable(boolean enable){
        // The controller enables hover only when its own conditions allow it.
        mHoverMananger.setHoverEnabled(enable);
    }
    
    /**
     * 释放悬停效果
     */
    public void destoryHoverEffect(){
        // Same cleanup that onDetachedFromWindow performs.
        mHoverMananger.clearTargets();
    }
    
    /**
     * 设置深色模式切换时是否刷新颜色
     * @param isNightMode
     */
    public void setNightModeFollowConfigurationChange(boolean isNightMode){
        isNightModeFollowConfigurationChange = isNightMode;
    }
    
    @SuppressLint("NotifyDataSetChanged")
    public void setMenuItemMinWidth(int minWidth){
        // Repeated values are ignored; otherwise the rows rebind so widths are recomputed.
        if(this.menuItemMinWidth == minWidth){
            return;
        }
        this.menuItemMinWidth = minWidth;
        if(mLinearMenuAdapter == null){
            return;
        }
        mLinearMenuAdapter.notifyDataSetChanged();
    }

    public ResponsiveState getResponsiveState() {
        return mResponsiveState;
    }

    public void setMaxItems(int maxCount) {
        // Turns off automatic recomputation for good, even when the count is unchanged; init()
        // runs only when the value actually changes.
        isUseDefaultMaxItemCount = false;
        if (this.maxItemCount == maxCount) {
            return;
        }
        this.maxItemCount = maxCount;
        init();
    }
}
