/*
 * Builds a horizontal search bar: a rounded container holding a search icon, an edit field limited
 * to 255 characters, a clear button and an optional extra image, followed by a search button
 * outside the container. The constructor reads styled attributes, then builds the children in a
 * fixed order. Clicks, long clicks, the keyboard's search action and text changes all pass through
 * private handlers. These handlers move focus, show or hide the soft keyboard and switch child
 * visibility, then forward the event to the single SearchListener. Theming works from a set of
 * recorded defaults, namely the content background, button text color and cursor color, which
 * setViewDefaultColor restores and which the system-color callbacks compare against. The last
 * applied tint colors are also recorded, so a repeated tint with the same color is skipped.
 */
package com.torviria.widget.search;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.torviria.core.utils.VFontSizeLimitUtils;
import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VPixelUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.VViewUtils;

/**
 * Implements the system color callback interface so that VThemeIconUtils, which receives this view
 * in updateIndicatorColor, can recolor the button, cursor and container.
 */
public class VSearchView2 extends LinearLayout implements VThemeIconUtils.ISystemColorRom14 {
    private static final String TAG = "VSearchView2";
    /**
     * Enforced by the LengthFilter in setupSearchEdit: typed or pasted text beyond 255 characters
     * is cut off by the filter.
     */
    private static final int MAX_TEXT_LEN = 255;
    /**
     * 默认圆角半径
     */
    private int mDefaultRadius;
    private Context mContext;
    private SearchListener mSearchListener;

    private EditText mSearchEdit;
    private ExtendSearchContent mSearchContent;//输入框外containerView
    private ImageView mSearchIndicatorImage;
    private Drawable mSearchIndicatorIcon;//搜索图标
    private Button mSearchButton;
    private ImageView mSearchClearButton;
    private Drawable mSearchClearIcon;

    private View.OnClickListener mSearchFirstImageClickListener;
    /**
     * Gate checked in the click dispatcher before the extra image's listener runs; set by
     * setSearchFirstImageVisible and true by default.
     */
    private boolean mSearchFirstImageVisible = true;
    private ImageView mSearchFirstImage;
    private Drawable mSearchFirstIcon;

    /**
     * Reused by ExtendSearchContent.onDraw for the disabled overlay bounds, so that drawing does
     * not allocate a new Rect each frame.
     */
    private final Rect mShadowRect = new Rect();
    /**
     * Drawn over the container only while the container is disabled; when null, nothing extra is
     * drawn.
     */
    private Drawable mSearchContentDisableBackground;

    /**
     * Background that setViewDefaultColor restores; the public background setters replace it, and
     * a tint replaces it only when the tint is requested with isUpdateDefaultColor set to true.
     */
    private Drawable mDefaultSearchContentBackground;
    private ColorStateList mDefaultSearchTextCursorColor;
    private int mDefaultSearchBtnTextColor;
    /**
     * Default color of the last container tint, or -1 after a null tint; it starts at 0.
     * setSearchContentBackgroundTint compares against it to skip re-tinting with the same color.
     */
    private int mDefaultSearchContentColor;
    /**
     * Default color of the last cursor tint, or -1 after a null tint; it starts at 0 and lets
     * setSearchEditTextCursorTint skip repeats.
     */
    private int mCurrentSearchTextCursorColor;

    /**
     * Cached margins let setSearchContentMarginStart and setSearchContentMarginEnd return early
     * when the value has not changed.
     */
    private int mSearchContentMarginStart = 0;
    private int mSearchContentMarginEnd = 0;
    /**
     * Font scale cap passed to VFontSizeLimitUtils in the constructor and again after
     * setSearchButtonTextSize.
     */
    private int mDefaultFontScaleLevel = 6;
    //是否跟随系统变色
    private boolean mFollowSystemColor = VThemeIconUtils.getFollowSystemColor();
    //是否跟随系统变圆角
    private boolean mFollowSystemRadius = VThemeIconUtils.getFollowSystemFillet();
    //是否应用全局主题
    private boolean mIsGlobalTheme = false;
    /**
     * Pixel text size of the button saved before onConfigurationChanged shrinks it; -1 means
     * nothing is saved and there is nothing to restore.
     */
    private float mSearchBtnMaxTextSize = -1;
    //当前圆角半径
    private int mCurrentRadius;

    /**
     * Paddings for the extra image; they are used only when setupSearchFirstImage creates the
     * image, so they must be set before that call.
     */
    private int mFirstImgPaddingStart = 0;
    private int mFirstImgPaddingEnd = 0;

    public VSearchView2(Context context) {
        this(context, null);
    }

    public VSearchView2(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.searchViewStyle2);
    }

    /**
     * Fields with initializers, including the listeners and mFollowSystemColor, are assigned
     * before this body runs, so the setup methods can attach the listeners.
     */
    public VSearchView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // Attributes are resolved with R.attr.searchViewStyle2 as the default style attribute.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VSearchView2, R.attr.searchViewStyle2, 0);
        // Read first because each setup method chooses between global-theme resources and styled
        // attributes based on this flag.
        mIsGlobalTheme = VGlobalThemeUtils.isApplyGlobalTheme(mContext);
        int paddingTop = typedArray.getDimensionPixelSize(R.styleable.VSearchView2_android_paddingTop, 0);
        int paddingBottom = typedArray.getDimensionPixelSize(R.styleable.VSearchView2_android_paddingBottom, 0);
        int paddingStart = typedArray.getDimensionPixelSize(R.styleable.VSearchView2_android_paddingStart, 0);
        int paddingEnd = typedArray.getDimensionPixelSize(R.styleable.VSearchView2_android_paddingEnd, 0);
        // Padding sides that are missing from the attributes become 0.
        setPaddingRelative(paddingStart, paddingTop, paddingEnd, paddingBottom);
        int minHeight = typedArray.getDimensionPixelOffset(R.styleable.VSearchView2_android_minHeight, VResUtils.getDimensionPixelSize(mContext, R.dimen.torviria_search_view_min_height_rom13_0));
        setMinimumHeight(minHeight);

        // Order matters. The container must exist before the icon, edit field and clear button are
        // added into it, and children are laid out in the order they are added. The search button
        // is added to this view after the container, so it sits at the end of the bar.
        setupSearchContent(typedArray);
        setupSearchImage(typedArray);
        setupSearchEdit(typedArray);
        setupSearchClearButton(typedArray);
        // Both paddings are read before setupSearchFirstImage, because that method applies them
        // only at the moment it creates the image.
        if (typedArray.hasValue(R.styleable.VSearchView2_searchFirstImgPaddingStart)) {
            mFirstImgPaddingStart = typedArray.getDimensionPixelOffset(R.styleable.VSearchView2_searchFirstImgPaddingStart, 0);
        }
        if (typedArray.hasValue(R.styleable.VSearchView2_searchFirstImgPaddingEnd)) {
            mFirstImgPaddingEnd = typedArray.getDimensionPixelOffset(R.styleable.VSearchView2_searchFirstImgPaddingEnd, 0);
        }
        if (typedArray.hasValue(R.styleable.VSearchView2_searchFirstImg)) {
            setupSearchFirstImage(typedArray.getDrawable(R.styleable.VSearchView2_searchFirstImg));
        }
        setupSearchButton(typedArray);
        // Recycled only after every setup method has finished reading from the same TypedArray.
        typedArray.recycle();

        // Under the global theme, this view's own background is replaced by a drawable looked up
        // through VGlobalThemeUtils.
        if (mIsGlobalTheme){
            int id = VGlobalThemeUtils.getGlobalIdentifier(context, "vigour_list_search_bar_bg_light", "drawable", "vivo");
            setBackground(VResUtils.getDrawable(context,id));
        }
        // Caps the font scaling of the edit field and the button at the default level, 6.
        setFontScaleLevel(mDefaultFontScaleLevel);
        VReflectionUtils.setNightMode(this,0);
        // Makes the container focusable and gives it an accessibility delegate that describes the
        // field, since the indicator icon is hidden from accessibility.
        updateSearchContentAccessibility();

        VLogUtils.d(TAG, "vsearchview_4.1.0.1");
    }

    /**
     * Creates the rounded container that later setup methods fill. Its background becomes the
     * default background, and the default radius is stored for followSystemRadius.
     */
    private void setupSearchContent(TypedArray typedArray) {
        mSearchContent = new ExtendSearchContent(mContext);
        final int minHeight = getResources().getDimensionPixelSize(R.dimen.torviria_search2_content_minHeight_rom13_0);
        mSearchContent.setMinimumHeight(minHeight);
        //圆角
        mDefaultSearchContentBackground = typedArray.getDrawable(R.styleable.VSearchView2_searchContentBackground);
        mSearchContent.setId(R.id.vigour_search_content);
        // If the attribute is absent, getDrawable returns null and the container has no
        // background, so updateRadius has nothing to reshape.
        mSearchContent.setBackground(mDefaultSearchContentBackground);
        mDefaultRadius = VResUtils.getDimensionPixelSize(mContext,R.dimen.torviria_search2_content_corner_radius_default_rom13_0);
        //Layout 宽是match，高是最小高度，居中
        LinearLayout.LayoutParams contentParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Weight 1 lets the container take the width left over after the search button is
        // measured.
        contentParams.weight = 1;
        contentParams.gravity = Gravity.CENTER_VERTICAL;
        addView(mSearchContent, contentParams);
    }

    /**
     * Adds the leading search icon as the first child of the container.
     */
    private void setupSearchImage(TypedArray typedArray) {
        mSearchIndicatorImage = new ImageView(mContext);
        Drawable searchIndicatorIcon;
        if (mIsGlobalTheme){
            int id = VGlobalThemeUtils.getGlobalIdentifier(mContext,"vigour_list_search_icon_light", "drawable", "vivo");
            searchIndicatorIcon = VResUtils.getDrawable(mContext,id);
        }else{
            searchIndicatorIcon = typedArray.getDrawable(R.styleable.VSearchView2_searchImg);
        }
        mSearchIndicatorImage.setImageDrawable(searchIndicatorIcon);
        mSearchIndicatorImage.setId(R.id.vigour_search_indicator_image);
        // Clicking the icon is handled the same way as clicking the edit field: the bar enters
        // search status and the listener is notified.
        mSearchIndicatorImage.setOnClickListener(mOnClickListener);
        // Hidden from accessibility; the container's delegate speaks for the whole field.
        mSearchIndicatorImage.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        // Keeps the untinted drawable so that setSearchIndicatorIconTint always tints from this
        // source and repeated tints do not stack.
        mSearchIndicatorIcon = mSearchIndicatorImage.getDrawable();

        // Despite the variable names, these values are applied as padding, not as margin.
        int leftImageMarginStart = typedArray.getDimensionPixelSize(R.styleable.VSearchView2_searchIconPaddingStart, 0);
        int leftImageMarginEnd = typedArray.getDimensionPixelSize(R.styleable.VSearchView2_searchIconPaddingEnd, 0);
        mSearchIndicatorImage.setPaddingRelative(leftImageMarginStart, 0, leftImageMarginEnd, 0);

        //宽度wrap，高度wrap，垂直居中
        LinearLayout.LayoutParams imageParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imageParams.gravity = Gravity.CENTER_VERTICAL;
        VViewUtils.setClickAnimByTouchListener(mSearchIndicatorImage);
        mSearchContent.addView(mSearchIndicatorImage, imageParams);
    }

    /**
     * Creates the edit field, which is the second child of the container, and records the default
     * cursor color used when the view is restored.
     */
    private void setupSearchEdit(TypedArray typedArray) {
        mSearchEdit = new EditText(mContext, null, R.attr.searchViewEditStyle);
        mSearchEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_TEXT_LEN)});
        // With no background of its own, the container's rounded background shows through behind
        // the text.
        mSearchEdit.setBackground(null);
        mSearchEdit.setId(R.id.vigour_search_edit);
        // The watcher toggles the clear button and the extra image, and forwards text changes to
        // the listener.
        mSearchEdit.addTextChangedListener(mTextWatcher);
        //默认字体颜色，字体大小都通过style配置来进行修改
        if (mIsGlobalTheme){
            int globalHintColor = VGlobalThemeUtils.getGlobalIdentifier(mContext, "edittext_hint_color_light", "color", "vivo");
            mSearchEdit.setHintTextColor(VResUtils.getColor(mContext, globalHintColor));

            int globalTextCursorColor = VGlobalThemeUtils.getGlobalIdentifier(mContext, R.color.torviria_vsearchview_text_cursor_color_rom13_0, mIsGlobalTheme, "title_btn_text_defualt_normal_light");
            // Stored as the default so that setViewDefaultColor can restore it after system colors
            // have been applied.
            mDefaultSearchTextCursorColor  = ColorStateList.valueOf(VResUtils.getColor(mContext, globalTextCursorColor));
        }else{
            // The styled hint is applied only outside the global theme; toString() requires the
            // attribute to hold text when it is present.
            if (typedArray.hasValue(R.styleable.VSearchView2_queryHint)) {
                setSearchHint(typedArray.getText(R.styleable.VSearchView2_queryHint).toString());
            }
            mDefaultSearchTextCursorColor  = ColorStateList.valueOf(VThemeIconUtils.getThemeMainColor(mContext));
        }
        mSearchEdit.setOnClickListener(mOnClickListener);
        mSearchEdit.setOnLongClickListener(mOnLongClickListener);
        // The keyboard's search action runs the same path as the search button. Returning false
        // leaves the event unconsumed, so the default editor handling still runs.
        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    onSearchButtonClicked();
                }
                return false;
            }
        });

        // Width 0 with weight 1 makes the field fill the space between the icon and the trailing
        // children.
        LinearLayout.LayoutParams editParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        editParams.weight = 1;
        editParams.gravity = Gravity.CENTER_VERTICAL;
        mSearchContent.addView(mSearchEdit, editParams);
    }

    /**
     * Adds the clear button as the third child of the container. It starts hidden, and the text
     * watcher shows it once the text is no longer empty.
     */
    private void setupSearchClearButton(TypedArray typedArray) {
        mSearchClearButton = new ImageView(mContext);
        //清除图标，默认搜索框右侧的清除图标
        Drawable clearImage;
        if (mIsGlobalTheme){
            int id = VGlobalThemeUtils.getGlobalIdentifier(mContext,"vigour_btn_list_search_delete_light", "drawable", "vivo");
            clearImage = VResUtils.getDrawable(mContext,id);
        }else{
            clearImage = typedArray.getDrawable(R.styleable.VSearchView2_clearImg);
        }
        mSearchClearButton.setImageDrawable(clearImage);
        mSearchClearButton.setId(R.id.vigour_search_clear_image);

        // Keeps the untinted drawable as the source for setClearIconTint.
        mSearchClearIcon = mSearchClearButton.getDrawable();
        final int paddingStart = typedArray.getDimensionPixelOffset(R.styleable.VSearchView2_clearIconPaddingStart, 0);
        int paddingEnd = typedArray.getDimensionPixelOffset(R.styleable.VSearchView2_clearIconPaddingStart, 0);
        mSearchClearButton.setPaddingRelative(paddingStart, 0, paddingEnd, 0);

        mSearchClearButton.setOnClickListener(mOnClickListener);
        mSearchClearButton.setVisibility(GONE);
        // The button is announced by this string, because it carries no visible label.
        mSearchClearButton.setContentDescription(mContext.getString(R.string.torviria_vsearchview_accessibility_empty_rom13_0));
        //宽度wrap，高度wrap，垂直居中
        LinearLayout.LayoutParams params0 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params0.gravity = Gravity.CENTER_VERTICAL;
        VViewUtils.setClickAnimByTouchListener(mSearchClearButton);
        mSearchContent.addView(mSearchClearButton, params0);
    }

    /**
     * Creates the extra image only once; any later call, even one with a non-null icon, does
     * nothing. It is added after the clear button, so it is the last child of the container. A
     * null icon leaves mSearchFirstIcon unchanged.
     */
    private void setupSearchFirstImage(Drawable icon) {
        if (mSearchFirstImage == null) {
            mSearchFirstImage = new ImageView(mContext);
            if (icon != null) {
                mSearchFirstImage.setImageDrawable(icon);
                mSearchFirstIcon = icon;
            }
            mSearchFirstImage.setId(R.id.vigour_search_first_image);
            mSearchFirstImage.setPaddingRelative(mFirstImgPaddingStart, 0, mFirstImgPaddingEnd, 0);
            mSearchFirstImage.setOnClickListener(mOnClickListener);
            //宽度wrap，高度wrap，垂直居中,默认无背景色，有图标
            LinearLayout.LayoutParams params0 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params0.gravity = Gravity.CENTER_VERTICAL;
            VViewUtils.setClickAnimByTouchListener(mSearchFirstImage);
            mSearchContent.addView(mSearchFirstImage, params0);
        }
    }

    /**
     * Adds the trailing search button directly to this view and records its default text color.
     */
    private void setupSearchButton(TypedArray typedArray) {
        mSearchButton = new Button(mContext, null, R.attr.searchView2SearchButtonStyle);
        mSearchButton.setId(R.id.vigour_search_btn);
        final CharSequence searchText = typedArray.getString(R.styleable.VSearchView2_searchBtnText);
        // Starts from the text color that the button style resolved.
        mDefaultSearchBtnTextColor = mSearchButton.getCurrentTextColor();
        if (mIsGlobalTheme){
            int id = VGlobalThemeUtils.getGlobalIdentifier(mContext,"vigour_title_btn_text_internet_dark", "color", "vivo");
            // Under the global theme this color is only recorded; the button shows it when
            // setViewDefaultColor applies it.
            mDefaultSearchBtnTextColor = VResUtils.getColor(mContext, id);
        }else if (mDefaultSearchBtnTextColor == VResUtils.getColor(mContext,R.color.torviria_vsearchview_2_right_button_color_rom13_0)){
            mDefaultSearchBtnTextColor = VThemeIconUtils.getThemeMainColor(mContext);
            mSearchButton.setTextColor(mDefaultSearchBtnTextColor);
        }
        mSearchButton.setOnClickListener(mOnClickListener);
        mSearchButton.setBackground(null);
        mSearchButton.setText(searchText);
        //宽度wrap，高度match，垂直居中，设置起始边距
        LinearLayout.LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        buttonParams.gravity = Gravity.CENTER_VERTICAL;
        buttonParams.setMarginStart(VResUtils.getDimensionPixelSize(mContext, R.dimen.torviria_search2_search_btn_margin_start_rom13_0));
        VViewUtils.setClickAnimByTouchListener(mSearchButton);
        addView(mSearchButton, buttonParams);
    }

    /**
     * Dispatches each click by the identity of the source view; a view that matches none of the
     * branches is ignored.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mSearchEdit
                    || v == mSearchIndicatorImage) {
                onSearchEditClicked();
            } else if (v == mSearchButton) {
                onSearchButtonClicked();
            } else if (v == mSearchClearButton) {
                onClearButtonClick();
            } else if (v == mSearchFirstImage){
                // The caller's listener runs only if the visibility flag is set and a listener
                // exists.
                if (mSearchFirstImageVisible && mSearchFirstImageClickListener != null){
                    mSearchFirstImageClickListener.onClick(mSearchFirstImage);
                }
            }
        }
    };

    /**
     * Setting empty text makes the attached watcher hide the clear button and send
     * onSearchTextChanged2 with empty text before onClearButtonClicked fires. The explicit GONE
     * still hides the button while the view is detached and the watcher has been removed.
     */
    private void onClearButtonClick() {
        mSearchEdit.setText("");
        setImeVisibility(true);
        mSearchClearButton.setVisibility(GONE);
        if (mSearchListener != null) {
            mSearchListener.onClearButtonClicked();
        }
    }

    /**
     * Moves focus to the field and asks for the keyboard before the listener is told.
     */
    private void onSearchEditClicked() {
        enterSearchStatus();
        if (mSearchListener != null) {
            mSearchListener.onSearchEditClicked2();
        }
    }

    /**
     * Clearing focus matters: dispatchKeyEvent intercepts the back key only while the edit field
     * has focus.
     */
    private void onSearchButtonClicked() {
        setImeVisibility(false);
        mSearchEdit.clearFocus();
        if (mSearchListener != null) {
            mSearchListener.onSearchButtonClicked2();
        }
    }

    /**
     * The listener's return value becomes the long-click result. Returning false, including when
     * no listener is set, leaves the edit field's default long-press behavior in place.
     */
    private final View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            if (mSearchListener != null){
                if (view == mSearchEdit){
                    return  mSearchListener.onSearchEditLongClicked();
                }
            }
            return false;
        }
    };

    /**
     * Only afterTextChanged does any work; the other two callbacks are empty.
     */
    private final TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Visibility switches only when the text crosses between empty and non-empty. For
            // example, typing "a" into empty text hides the extra image and shows the clear
            // button; typing "ab" next changes nothing; deleting back to empty hides the clear
            // button and shows the image again.
            if (TextUtils.isEmpty(s)
                    && mSearchClearButton.getVisibility() != GONE) {
                mSearchClearButton.setVisibility(GONE);
                if (mSearchFirstImage != null){
                    mSearchFirstImage.setVisibility(VISIBLE);
                }
            } else if (!TextUtils.isEmpty(s) && mSearchClearButton.getVisibility() == GONE) {
                if (mSearchFirstImage != null){
                    mSearchFirstImage.setVisibility(GONE);
                }
                mSearchClearButton.setVisibility(VISIBLE);
            }
            // The internal hook runs first, then the listener, on every change, including the
            // programmatic setText("") calls.
            onSearchTextChanged(s.toString());
            if (mSearchListener != null) {
                mSearchListener.onSearchTextChanged2(s.toString());
            }
        }
    };

    /**
     * 监听文本框的文字变化
     *
     * @param search 当前输入框中的文字
     */
    private void onSearchTextChanged(@NonNull String search) {
    }

    /**
     * Hiding uses the field's window token. Showing is requested only when the input method
     * reports the field as active; otherwise the request is skipped.
     */
    private void setImeVisibility(boolean visible) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (!visible) {
            imm.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);
        } else if (imm.isActive(mSearchEdit)) {
            imm.showSoftInput(mSearchEdit, 0);
        }
    }

    /**
     * 根据是否跟随系统色更新搜索框颜色
     */
    private void updateIndicatorColor() {
        // Hands this view to VThemeIconUtils together with the follow-system flag; the color
        // callbacks below then do the recoloring.
        VThemeIconUtils.setSystemColorOS4(mContext, mFollowSystemColor, this);
    }

    /**
     * When following the system radius, the radius changes only if the merged version is at least
     * 14. The level helper picks one of the four dimension resources given to it. Below 14, the
     * current radius stays. When not following, the default radius is applied.
     */
    private void followSystemRadius(){
        if(mFollowSystemRadius) {
            float fillet = VRomVersionUtils.getMergedRomVersion(mContext);
            if (fillet >= 14f) {
                int dimenId = VThemeIconUtils.getSystemFilletRadiusResIdByLevel(R.dimen.torviria_search2_content_corner_radius_small_rom14_0, R.dimen.torviria_search2_content_corner_radius_default_rom13_0, R.dimen.torviria_search2_content_corner_radius_default_rom13_0, R.dimen.torviria_search2_content_corner_radius_default_rom13_0);
                updateRadius(VResUtils.getDimensionPixelSize(mContext, dimenId));
            }
        } else {
            updateRadius(mDefaultRadius);
        }
    }

    /**
     * Only a GradientDrawable background gets the new corner radius; other drawable types keep
     * their shape, but mCurrentRadius is still updated. Passing the same radius again is a no-op.
     */
    private void updateRadius(int radius){
        if(radius != mCurrentRadius) {
            //更新内容区
            Drawable drawable = mSearchContent.getBackground();
            if (drawable instanceof GradientDrawable) {
                ((GradientDrawable) drawable).setCornerRadius(radius);
            }
            //记录下半径
            mCurrentRadius = radius;
        }
    }

    /**
     * 重新设置"搜索"按钮的布局参数，按当前文字内容和文字大小重新测量宽高
     */
    private void resetSearchButtonParams() {
        // Measures the button with UNSPECIFIED specs to get its natural size for the current text
        // and text size. That size is then set as explicit params, replacing the WRAP_CONTENT
        // width and MATCH_PARENT height set during setup.
        LinearLayout.LayoutParams layoutParams = (LayoutParams) mSearchButton.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            mSearchButton.setLayoutParams(layoutParams);
        }
        int widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        mSearchButton.measure(widthMeasureSpec, heightMeasureSpec);
        layoutParams.width = mSearchButton.getMeasuredWidth();
        layoutParams.height = mSearchButton.getMeasuredHeight();
        mSearchButton.setLayoutParams(layoutParams);
        mSearchButton.requestLayout();
    }

    /**
     * The getters and setters for the selection handles exist only from API 29 on; on older
     * versions this method does nothing, and any missing handle is skipped.
     */
    private void setSelectHandleTint(ColorStateList color, PorterDuff.Mode mode) {
        if (Build.VERSION.SDK_INT >= 29) {
            Drawable leftHandle = mSearchEdit.getTextSelectHandleLeft(), rightHandle = mSearchEdit.getTextSelectHandleRight(), middleHandle = mSearchEdit.getTextSelectHandle();
            if (leftHandle != null) {
                mSearchEdit.setTextSelectHandleLeft(VViewUtils.tintDrawableColor(leftHandle, color, mode));
            }
            if (rightHandle != null) {
                mSearchEdit.setTextSelectHandleRight(VViewUtils.tintDrawableColor(rightHandle, color, mode));
            }
            if (middleHandle != null) {
                mSearchEdit.setTextSelectHandle(VViewUtils.tintDrawableColor(middleHandle, color, mode));
            }
        }
    }

    private boolean isRtl(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            int rotation = windowManager.getDefaultDisplay().getRotation();
            boolean isLandScape = rotation == Surface.ROTATION_90
                    || rotation == Surface.ROTATION_270;
            boolean isLargestFont = (VFontSizeLimitUtils.getCurFontLevel(mContext) == 7);
            boolean isOneThirdMode = isLandScape && isLargestFont && isOneThirdMode();
            if (isOneThirdMode) {
                if (mSearchBtnMaxTextSize == -1) {
                    mSearchBtnMaxTextSize = mSearchButton.getTextSize();
                }
                VFontSizeLimitUtils.resetFontsizeIfneeded(mContext, mSearchButton, 5);
            } else if (mSearchBtnMaxTextSize != -1) {
                mSearchButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSearchBtnMaxTextSize);
                mSearchBtnMaxTextSize = -1;
            }
        } catch (Exception e) {
            VLogUtils.e(TAG, "reset SearchBtn text size error:" + e.getMessage());
        }
    }

    /**
     * Computes the app window width as a percentage of the real screen width and accepts the range
     * above 20 and up to 40. For example, a window 720 px wide on a screen 2400 px wide gives 30,
     * which is true; 1080 px gives 45, which is false; exactly 40 is true and exactly 20 is false.
     */
    private boolean isOneThirdMode() {
        Display defaultDisplay = getDisplay();
        Rect realScreen = new Rect();
        Point realDisplaySize = new Point();
        defaultDisplay.getRealSize(realDisplaySize);
        realScreen.set(0, 0, realDisplaySize.x, realDisplaySize.y);
        Point displaySize = new Point();
        defaultDisplay.getSize(displaySize);
        Rect curDisplay = new Rect();
        curDisplay.set(0, 0, displaySize.x, displaySize.y);
        Resources resources = mContext.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        // 当前窗口宽度占真实屏幕宽度的百分比
        float ratio = ((float) screenWidth * 1.0f / realScreen.width()) * 100;
        return (ratio > 20.0f) && (ratio <= 40.0f);
    }

    /**
     * The watcher is removed before it is added, so after repeated attaches it is registered
     * exactly once, even though the constructor already registered it.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mSearchEdit != null) {
            mSearchEdit.removeTextChangedListener(mTextWatcher);
            mSearchEdit.addTextChangedListener(mTextWatcher);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // While detached, text changes no longer reach the clear button logic or the listener.
        super.onDetachedFromWindow();
        if (mSearchEdit != null) {
            mSearchEdit.removeTextChangedListener(mTextWatcher);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if(visibility == View.VISIBLE) {
            updateIndicatorColor();
            followSystemRadius();
        }
    }

    //---------------------------------------------public api------------------------------

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every back key event is consumed while the edit field has focus, and it leaves search
        // status instead of reaching the activity. Other keys, and back without focus, go to the
        // normal dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && mSearchEdit.hasFocus()) {
            exitSearchStatus();
            //在搜索框编辑状态，捕获返回键单击事件，切换到初始状态，不交由系统处理，避免Activity被关闭
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 进入搜索状态
     */
    public void enterSearchStatus() {
        // Focusability is turned back on here because exitSearchStatus turns it off; without that,
        // requestFocus would fail.
        mSearchEdit.setFocusable(true);
        mSearchEdit.setFocusableInTouchMode(true);
        mSearchEdit.requestFocus();
        setImeVisibility(true);
    }

    /**
     * 退出搜索状态
     */
    public void exitSearchStatus() {
        // Clearing the text also runs the watcher when the view is attached, which hides the clear
        // button. The extra image is also shown directly, even if the text was already empty.
        mSearchEdit.setFocusable(false);
        if (mSearchFirstImage != null){
            mSearchFirstImage.setVisibility(View.VISIBLE);
        }
        mSearchEdit.setText("");
        setImeVisibility(false);
    }

    /**
     * 获取右侧搜索按钮视图
     */
    public Button getSearchButton() {
        return mSearchButton;
    }

    /**
     * 获取左侧搜索输入编辑视图
     */
    public EditText getSearchEdit() {
        return mSearchEdit;
    }

    /**
     * 获取左侧搜索输入编辑视图
     * @deprecated use {@link #getSearchEdit()}
     */
    @Deprecated
    public EditText getSearchEditor() {
        return mSearchEdit;
    }

    /**
     * 获取搜索文字内容
     */
    public String getSearchText() {
        // Returns the current text as a String; empty text gives an empty string.
        return mSearchEdit.getText().toString();
    }

    /**
     * 设置搜索输入框的清除图标
     */
    public void setClearIcon(Drawable searchClearImg) {
        // The new icon also becomes the source that setClearIconTint tints, so an earlier tint is
        // discarded.
        mSearchClearIcon = searchClearImg;
        mSearchClearButton.setImageDrawable(searchClearImg);
    }

    /**
     * 设置搜索按钮的文字
     */
    public void setSearchButtonText(int resId) {
        setSearchButtonText(VResUtils.getString(mContext, resId));
    }

    /**
     * 设置搜索按钮的文字
     */
    public void setSearchButtonText(CharSequence searchText) {
        // After the text changes, the button is measured again so that its fixed params match the
        // new text width.
        if (mSearchButton != null) {
            mSearchButton.setText(searchText);
            resetSearchButtonParams();
        }
    }

    /**
     * 设置搜索按钮的文字颜色
     */
    public void setSearchButtonTextColor(ColorStateList color) {
        // Only the list's default color is recorded and applied, as a single color. It also
        // becomes the baseline that the system-color callbacks compare against.
        mDefaultSearchBtnTextColor = color.getDefaultColor();
        mSearchButton.setTextColor(mDefaultSearchBtnTextColor);
    }

    /**
     * 设置"搜索"按钮的文字大小。
     */
    public void setSearchButtonTextSize(int unit, float size) {
        // The font cap at mDefaultFontScaleLevel is applied again after the new size, then the
        // button is measured again.
        if (mSearchButton != null) {
            mSearchButton.setTextSize(unit, size);
            VFontSizeLimitUtils.resetFontsizeIfneeded(mContext, mSearchButton, mDefaultFontScaleLevel);
            resetSearchButtonParams();
        }
    }

    /**
     * 设置搜索框的清除图标着色
     */
    public void setClearIconTint(ColorStateList color, PorterDuff.Mode mode) {
        // Tints the stored source icon each time, so calling this twice with different colors does
        // not stack the tints.
        mSearchClearButton.setImageDrawable(VViewUtils.tintDrawableColor(mSearchClearIcon, color, mode));
    }

    /**
     * 设置清除图标两边的空白区域的宽度
     */
    public void setClearIconPadding(int start, int end) {
        mSearchClearButton.setPaddingRelative(start, 0, end, 0);
    }

    /**
     * 设置搜索框是否跟随系统变色
     * @param followSystemColor：是否跟随系统变色
     */
    public void setFollowSystemColor(boolean followSystemColor) {
        // Colors are reapplied only when the flag actually changes.
        if(mFollowSystemColor != followSystemColor) {
            mFollowSystemColor = followSystemColor;
            updateIndicatorColor();
        }
    }

    /**
     * 设置搜索框容器是否跟随系统圆角
     * @param followSystemFillet：是否跟随系统圆角
     */
    public void setFollowSystemFillet(boolean followSystemFillet) {
        // The radius is recomputed only when the flag actually changes.
        if(mFollowSystemRadius != followSystemFillet) {
            mFollowSystemRadius = followSystemFillet;
            followSystemRadius();
        }
    }

    @Deprecated
    public void setFollowSystemRadius(boolean followSystemFillet) {
        setFollowSystemFillet(followSystemFillet);
    }

    /**
     * 设置字体缩放等级，最大字体缩放等级
     */
    public void setFontScaleLevel(int scale) {
        // Applies the same cap to the edit field and the search button.
        VFontSizeLimitUtils.resetFontsizeIfneeded(mContext,mSearchEdit,scale);
        VFontSizeLimitUtils.resetFontsizeIfneeded(mContext,mSearchButton,scale);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Propagates the state to the children; a disabled container draws
        // mSearchContentDisableBackground over its own background.
        super.setEnabled(enabled);
        mSearchEdit.setEnabled(enabled);
        mSearchContent.setEnabled(enabled);
        mSearchButton.setEnabled(enabled);
        mSearchIndicatorImage.setEnabled(enabled);
        if (mSearchFirstImage != null){
            mSearchFirstImage.setEnabled(enabled);
        }
    }

    /**
     * 设置左侧搜索图标
     */
    public void setSearchIndicatorIcon(Drawable searchIcon) {
        // The new icon also becomes the source for setSearchIndicatorIconTint.
        mSearchIndicatorIcon = searchIcon;
        mSearchIndicatorImage.setImageDrawable(searchIcon);
    }

    /**
     * 设置左侧搜索图标着色
     */
    public void setSearchIndicatorIconTint(ColorStateList color, PorterDuff.Mode mode) {
        mSearchIndicatorImage.setImageDrawable(VViewUtils.tintDrawableColor(mSearchIndicatorIcon, color, mode));
    }

    /**
     * Each background setter also replaces the default that setViewDefaultColor restores.
     */
    public void setSearchContentBackground(Drawable drawable) {
        mSearchContent.setBackground(drawable);
        mDefaultSearchContentBackground = drawable;
    }

    public void setSearchContentBackground(int resId) {
        // Read back from the container so that the stored default is the drawable actually set
        // from the resource.
        mSearchContent.setBackgroundResource(resId);
        mDefaultSearchContentBackground = mSearchContent.getBackground();
    }

    public void setSearchContentBackground(Bitmap bitmap){
        mDefaultSearchContentBackground = new BitmapDrawable(bitmap);
        mSearchContent.setBackground(mDefaultSearchContentBackground);
    }

    public void setSearchContentDisableBackground(Drawable drawable) {
        // Takes effect at the next draw of the container while it is disabled.
        mSearchContentDisableBackground = drawable;
    }

    public void setSearchContentDisableBackground(Bitmap bitmap){
        mSearchContentDisableBackground = new BitmapDrawable(bitmap);
    }

    public void setSearchContentBackgroundTint(ColorStateList color, PorterDuff.Mode mode) {
        // Public tints pass true, so the tinted background becomes the new default background.
        setSearchContentBackgroundTint(color, mode, true);
    }

    /**
     * 设置搜索内容的左边外边距
     */
    public void setSearchContentMarginStart(int margin) {
        // Returns early if the margin has not changed. Setting the params again triggers a new
        // layout with the new margin.
        if (mSearchContentMarginStart == margin) {
            return;
        }
        mSearchContentMarginStart = margin;
        LinearLayout.LayoutParams contentParams = (LayoutParams) mSearchContent.getLayoutParams();
        contentParams.setMarginStart(margin);
        mSearchContent.setLayoutParams(contentParams);
    }

    /**
     * 设置搜索内容的右边外边距
     */
    public void setSearchContentMarginEnd(int margin) {
        if (mSearchContentMarginEnd == margin) {
            return;
        }
        mSearchContentMarginEnd = margin;
        LinearLayout.LayoutParams contentParams = (LayoutParams) mSearchContent.getLayoutParams();
        contentParams.setMarginEnd(margin);
        mSearchContent.setLayoutParams(contentParams);
    }

    /**
     * 设置搜索框初始和结束的padding
     * @param start dp单位
     * @param end dp单位
     */
    public void setStartAndEndPadding(int start, int end) {
        // Inputs are in dp and converted to pixels; top and bottom padding are kept as they are.
        setPadding(VPixelUtils.dp2Px(start), getPaddingTop(), VPixelUtils.dp2Px(end), getPaddingBottom());
    }

    /**
     * 配置搜索按钮是否可见
     */
    public void setSearchButtonVisibility(boolean visible) {
        // When the button is hidden and no end margin has been set, the container's start margin
        // is set to 0 directly on its params.
        if (!visible && mSearchContentMarginEnd == 0) {
            ((LayoutParams) mSearchContent.getLayoutParams()).setMarginStart(0);
        }
        mSearchButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setSearchListener(SearchListener listener) {
        // Only one listener is kept; a new call replaces it, and null disables all callbacks.
        mSearchListener = listener;
    }

    public void setSearchEditTextCursorTint(ColorStateList color, PorterDuff.Mode mode) {
        // Passes needRecord true, so this color becomes the default cursor color that
        // setViewDefaultColor restores.
        setSearchEditTextCursorTint(color, mode, true);
    }

    /**
     * Runs when the tint is null or its default color differs from the last one applied. For
     * example, tinting red twice does nothing the second time. The tint is applied on top of the
     * current background, and a null tint is recorded as -1.
     */
    private void setSearchContentBackgroundTint(ColorStateList tint, PorterDuff.Mode tintTargetMode, boolean isUpdateDefaultColor) {
        if (tint == null || tint.getDefaultColor() != mDefaultSearchContentColor) {
            Drawable newBackground = VViewUtils.tintDrawableColor(mSearchContent.getBackground(), tint, tintTargetMode);
            mSearchContent.setBackground(newBackground);
            if (isUpdateDefaultColor) {
                mDefaultSearchContentBackground = newBackground;
            }
            mDefaultSearchContentColor = tint == null ? -1 : tint.getDefaultColor();
        }
    }

    /**
     * Cursor tinting works only on API 29 and later; the selection handles are tinted with the
     * same color. The system-color callbacks pass false, so the recorded default stays unchanged
     * for setViewDefaultColor.
     */
    private void setSearchEditTextCursorTint(ColorStateList color, PorterDuff.Mode mode, boolean needRecord) {
        if (Build.VERSION.SDK_INT >= 29) {
            if (color == null || color.getDefaultColor() != mCurrentSearchTextCursorColor) {
                Drawable cursorDrawable = mSearchEdit.getTextCursorDrawable();
                mSearchEdit.setTextCursorDrawable(VViewUtils.tintDrawableColor(cursorDrawable, color, mode));
                setSelectHandleTint(color, PorterDuff.Mode.SRC_IN);
                if (needRecord) {
                    mDefaultSearchTextCursorColor = color;
                }
                mCurrentSearchTextCursorColor = color == null ? -1 : color.getDefaultColor();
            }
        }
    }

    public void setSearchHint(String hint) {
        mSearchEdit.setHint(hint);
    }

    /**
     * Creates the extra image if it is missing, then tints the stored icon rather than the
     * drawable already shown.
     */
    public void setSearchFirstIconTint(ColorStateList colorStateList, PorterDuff.Mode mode){
        if (mSearchFirstImage == null){
            setupSearchFirstImage(null);
        }
        mSearchFirstImage.setImageDrawable(VViewUtils.tintDrawableColor(mSearchFirstIcon, colorStateList, mode));
    }

    public void setSearchFirstIconContentDescription(String contentDescription){
        // A null or empty description is ignored, and in that case no image is created.
        if (contentDescription != null && !contentDescription.isEmpty()){
        if (mSearchFirstImage == null){
            setupSearchFirstImage(null);
        }
        mSearchFirstImage.setContentDescription(contentDescription);
        }
    }

    /**
     * 设置进入搜索状态首图标点击事件
     */
    public void setSearchFirstIconOnClickListener(OnClickListener listener){
        // The listener is called only through the click dispatcher, and only while
        // mSearchFirstImageVisible is true.
        mSearchFirstImageClickListener = listener;
    }

    /**
     * 是否可见
     */
    public void setSearchFirstImageVisible(boolean visible){
        // The flag also gates the click listener; the image is created first if it does not exist
        // yet.
        mSearchFirstImageVisible = visible;
        if (mSearchFirstImage == null){
            setupSearchFirstImage(null);
        }
        mSearchFirstImage.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setSearchFirstIcon(Drawable drawable){
        // Stored before the image is created, because setupSearchFirstImage(null) does not touch
        // mSearchFirstIcon.
        mSearchFirstIcon = drawable;
        if (mSearchFirstImage == null){
            setupSearchFirstImage(null);
        }
        mSearchFirstImage.setImageDrawable(drawable);
    }

    /**
     * 设置搜索图标两边的空白区域的宽度
     */
    public void setSearchIconPadding(int start, int end) {
        mSearchIndicatorImage.setPaddingRelative(start, 0, end, 0);
    }

    public void setSearchTextColor(int color) {
        mSearchEdit.setTextColor(color);
    }

    public void setSearchTextSize(int unit, float size) {
        mSearchEdit.setTextSize(unit, size);
    }

    public void setSearchHintTextColor(int color) {
        mSearchEdit.setHintTextColor(color);
    }

    /**
     * Callbacks from the bar; every method except the long-click one runs after the view has
     * updated its own state.
     */
    public interface SearchListener {
        void onClearButtonClicked();

        void onSearchTextChanged2(String text);

        void onSearchEditClicked2();

        /**
         * The returned value is used as the long-click result of the edit field.
         */
        boolean onSearchEditLongClicked();

        void onSearchButtonClicked2();
    }

    @Override
    public void setSystemColorRom13AndLess(float romVersion) {
        int systemColor = VThemeIconUtils.getSystemPrimaryColor();
        if (systemColor != -1){
            if (systemColor != mDefaultSearchBtnTextColor){
                mSearchButton.setTextColor(systemColor);
            }
            setSearchEditTextCursorTint(ColorStateList.valueOf(systemColor), PorterDuff.Mode.SRC_IN,false);
            setSelectHandleTint(ColorStateList.valueOf(systemColor), PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public void setViewDefaultColor() {
        mSearchContent.setBackground(mDefaultSearchContentBackground);
        mSearchButton.setTextColor(mDefaultSearchBtnTextColor);
        setSearchEditTextCursorTint(mDefaultSearchTextCursorColor, PorterDuff.Mode.SRC_IN,false);
        setSelectHandleTint(mDefaultSearchTextCursorColor,PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void setSystemColorByDayModeRom14(int[] colors) {
        if (colors[13] != mDefaultSearchContentColor) {
            setSearchContentBackgroundTint(ColorStateList.valueOf(colors[13]), PorterDuff.Mode.DST_IN, false);
        }

        if (colors[2] != mDefaultSearchBtnTextColor){
            mSearchButton.setTextColor(colors[2]);
        }
        setSearchEditTextCursorTint(ColorStateList.valueOf(colors[2]), PorterDuff.Mode.SRC_IN, false);
        setSelectHandleTint(ColorStateList.valueOf(colors[2]),PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void setSystemColorNightModeRom14(int[] colors) {
        if (colors[5] != mDefaultSearchContentColor) {
            setSearchContentBackgroundTint(ColorStateList.valueOf(colors[5]), PorterDuff.Mode.DST_IN, false);
        }

        if (colors[1] != mDefaultSearchBtnTextColor){
            mSearchButton.setTextColor(colors[1]);
        }
        setSearchEditTextCursorTint(ColorStateList.valueOf(colors[1]), PorterDuff.Mode.SRC_IN, false);
        setSelectHandleTint(ColorStateList.valueOf(colors[1]),PorterDuff.Mode.SRC_IN);
    }

    /**
     * Container that draws the disabled overlay. Because View.draw calls onDraw before dispatching
     * to the children, the overlay lies above the background and below the icon, edit field and
     * buttons.
     */
    private class ExtendSearchContent extends LinearLayout {

        ExtendSearchContent(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (!isEnabled()) {
                // Bounds are taken from the drawing rect on every draw, so the overlay follows
                // both size changes and scrolling.
                getDrawingRect(mShadowRect);
                if (mSearchContentDisableBackground != null) {
                    mSearchContentDisableBackground.setBounds(mShadowRect);
                    mSearchContentDisableBackground.draw(canvas);
                }
            }
        }
    }

    /**
     * Makes the container focusable and describes it to accessibility. The node announces the
     * typed text, or the hint if the text is empty, and is marked clickable with a fixed role
     * description string.
     */
    private void updateSearchContentAccessibility() {
        mSearchContent.setFocusable(true);
        ViewCompat.setAccessibilityDelegate(mSearchContent, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host,
                                                          AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                CharSequence editText = VSearchView2.this.mSearchEdit.getText();
                CharSequence hintText = VSearchView2.this.mSearchEdit.getHint();

                String accessibilityDescription = TextUtils.isEmpty(editText) ? "" : editText.toString();
                String roleDescription = TextUtils.isEmpty(hintText) ? "" : hintText.toString();

                // For example, typed text "abc" is announced as "abc"; with empty text, the hint
                // is announced, and with no hint either, the description is an empty string.
                info.setContentDescription(TextUtils.isEmpty(accessibilityDescription) ? roleDescription : accessibilityDescription);
                info.setClickable(true);
                info.setRoleDescription( VResUtils.getString(mContext,R.string.torviria_vsearchview_accessibility_edit_rom13_0));
            }
        });
    }
}
