/*
 * Builds a horizontal search bar that either hosts the system SearchView or builds its own row.
 * The choice is made once in init from the compat type and the ROM version. The own row is a
 * content container holding a search icon, an EditText, a clear button and up to two optional
 * icons, followed by a cancel button. In the own row, clicks and the back key move between a
 * normal and a search state, either through cached ValueAnimators started together or at once
 * through switchWithoutAnimator. These steps resize the container, fade the cancel button, move
 * the two underlines that onDraw paints, and slide the toolbar, moving container and result list
 * when they are supplied.
 */
package com.torviria.widget.search;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.torviria.core.utils.VDeviceUtils;
import com.torviria.core.utils.VFontSizeLimitUtils;
import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VPixelUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VTextWeightUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.VViewUtils;
import com.torviria.widget.toolbar.VToolbar;
import com.vivo.common.animation.FakeView;
import com.vivo.common.animation.SearchView;
import com.vivo.common.animation.a_2;

import java.lang.reflect.Method;

/**
 * 名称：VSearchView
 * 功能：用于提供统一的搜索能力；ROM 14 以下（或按 CompatType 配置）时内部改用系统 SearchView
 */
public class VSearchView extends LinearLayout implements VThemeIconUtils.ISystemColorRom14 {
	//+ 规范样式版本宏变量，CompatType，指定了组件所使用的样式版本
	public static int COMPAT_LATEST = 10;
	public static int COMPAT_TO_ROM11 = 20;
	/**
	 * With this default, the choice of the system SearchView falls to the merged ROM version check
	 * in showSysSearchView. COMPAT_LATEST always keeps the own layout, and COMPAT_TO_ROM11 checks
	 * the current ROM version instead.
	 */
	public static int COMPAT_UNKNOWN = -1;
	//- 规范样式版本宏变量，CompatType

	//+ 动画参数常量
	private static final Interpolator sInterpolator1 = new PathInterpolator(0.28f, 0.4f, 0.2f, 1.0f);
	private static final Interpolator sInterpolator2 = new PathInterpolator(0.28f, 0.21f, 0.2f, 1.0f);
	private static final Interpolator sInterpolator3 = new PathInterpolator(0.25f, 0.1f, 0.25f, 1.0f);
	private static final Interpolator sInterpolator4 = new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f);
	private static final Interpolator sInterpolator5 = new PathInterpolator(0.28f, 0.13f, 0.0f, 1.0f);
	private static final Interpolator sInterpolator6 = new PathInterpolator(0.28f, 0.4f, 0.0f, 1.0f);
	private static final Interpolator sInterpolator7 = new PathInterpolator(0.18f, 0.15f, 0.36f, 0.95f);
	private static final long sDuration150 = 150;
	private static final long sDuration183 = 183;
	private static final long sDuration250 = 250;
	private static final long sDuration300 = 300;
	private static final long sDuration500 = 500;
	//- 动画参数常量
	private static final int MAX_TEXT_LEN = 255;
	private final String TAG = "VSearchView";
	/**
	 * Shared by the cancel button, edit text, search icon, clear button and both optional icons.
	 * onClick tells them apart by comparing the clicked view against each field in turn, in that
	 * order.
	 */
	private final View.OnClickListener mOnClickListener;
	private final View.OnLongClickListener mOnLongClickListener;
	/**
	 * Added in setupSearchEdit and re-added on every attach. It keeps the clear button's
	 * visibility in step with the text and updates the result list background through
	 * onSearchTextChanged, except while mCodeClear is set.
	 */
	private final TextWatcher mTextWatcher;
	/**
	 * Turns true the moment a switch to search begins and false the moment a switch back begins,
	 * so it blocks repeated taps while the animation runs. isInSearch, by contrast, changes only
	 * when a switch finishes.
	 */
	private boolean mRightButtonVisible = false;
	/**
	 * Requested visibility of the optional icons. switchToSearch hides the icons regardless, and
	 * they are restored from these flags only when the content line's to-normal animator ends.
	 */
	private boolean mSearchFirstImageVisible = false;
	private boolean mSearchSecondImageVisible = false;

	/**
	 * Natural width of the cancel button as measured by getRightButtonWidth. The search content
	 * shrinks by exactly this amount when entering search and widens by it again when leaving.
	 */
	private int mRightButtonWidth = 100;
	// 默认false 不显示系统搜索框、true显示系统搜索框
	private boolean mShowSysSearchView = false;
	/**
	 * Read once in init. When set, several children take colors and drawables looked up by name
	 * through VGlobalThemeUtils instead of from the styled attributes.
	 */
	private boolean mIsGlobalTheme = false;
	private Context mContext;
	//+ 系统搜索框不使用以下控件
	private Button mRightButton;
	private ImageView mSearchIndicatorImage;
	private ImageView mSearchFirstImage;
	private ImageView mSearchSecondImage;
	private ImageView mSearchClear;
	private EditText mSearchEdit;
	private LinearLayout mSearchContent;

	private int mSearchIconMarginEnd;
	private Drawable mSearchIcon, mClearIcon, mSearchFirstIcon, mSearchSecondIcon;
	//- 系统搜索框不使用以上控件
	private View.OnClickListener mSearchFirstImageClickListener, mSearchSecondImageClickListener, mRightButtonClickListener;
	/**
	 * mSearchList is the result view that is faded and tinted during switches. mToolbar and
	 * mMovingContainer come from setTitleAndContainer; the container is kept only when its parent
	 * is a FrameLayout, so a FakeView can be added beside it.
	 */
	private View mSearchList, mToolbar, mMovingContainer;
	/**
	 * Created on the first switch to search and added to the moving container's FrameLayout
	 * parent, faking the toolbar. It is reused afterwards: its alpha fades out on entering search
	 * and back in on leaving, and it is made invisible once the normal state is reached.
	 */
	private FakeView mFakeTitleView;
	private Drawable mSearchResultBackground = null;
	/**
	 * mCodeClear is raised only around the programmatic clear in clearEditText, so the TextWatcher
	 * ignores that one change.
	 */
	private boolean mSwitchWithAnimator = true, mCodeClear = false;
	/**
	 * Subtracted from the toolbar height when computing how far the toolbar is lifted, so that
	 * many pixels of the toolbar stay on screen in search state.
	 */
	private int mSearchStateMarginTop = 0;
	/**
	 * Alpha byte of the black scrim painted behind the result list while the query is empty. It is
	 * 35 by default and 220 in night mode, and is shifted into the top byte of the color, so 35
	 * becomes 0x23000000.
	 */
	private int mSearchResultShadowAlpha = 35;
	/**
	 * Distance the toolbar is lifted, captured in onSwitchToSearchStart. It is reused as the
	 * moving container's offset in both switch directions, so the container visually stays put
	 * while the toolbar margin jumps.
	 */
	private int mTitleHeight;
	private boolean isInSearch = false;
	/**
	 * Lets initDrawingParams drop the content container's layout weight exactly once, after the
	 * first layout pass.
	 */
	private boolean firstDraw = true;
	/**
	 * Passed to setFontScaleLevel at the end of init to cap how far the edit text and cancel
	 * button follow large system font sizes.
	 */
	private int mDefaultFontScaleLevel = 6;
	private boolean isPad = VDeviceUtils.isPad();
	/**
	 * Forces initDrawingParams to reset the animated line ends and the line Y on the next layout
	 * even when this view's bounds did not change. It is set after padding or cancel-button text
	 * size changes and cleared once used.
	 */
	private boolean mForceLayoutChange = false;
	//+ 分割线绘制参数
	private Paint mPaint;
	/**
	 * X coordinates of the two underlines. The plain fields hold the layout-derived ends; the
	 * Drawing fields are the moving ends that the animators interpolate and onDraw reads.
	 */
	private float mSearchContentLineStartX, mSearchContentLineEndX, mSearchContentLineEndDrawingX;
	private float mRightButtonLineStartX, mRightButtonLineEndX, mRightButtonLineStartDrawingX;
	/**
	 * Shared Y of both lines, placed 5dp below the bottom of the search content.
	 */
	private float mLineDrawingY;
	//- 分割线绘制参数
	private ValueAnimator mTitleScaleToSearchAnimator, mTitleScaleToNormalAnimator, mTitleAlphaToSearchAnimator, mTitleAlphaToNormalAnimator,
			mRightButtonLineToSearchAnimator, mRightButtonLineToNormalAnimator, mRightButtonAlphaToSearchAnimator, mRightButtonAlphaToNormalAnimator,
			mSearchContentLineToSearchAnimator, mSearchContentLineToNormalAnimator, mSearchListAlphaToSearchAnimator,
			mSearchListAlphaToNormalAnimator;
	/**
	 * These two layout animators double as the running flag: isAnimRunning checks only them. Both
	 * last 500 ms, as long as the longest animator in each set, so they cover the whole switch.
	 */
	private ValueAnimator mLayoutToSearchAnimator, mLayoutToNormalAnimator;
	private SearchListener mSearchListener;
	private ValueAnimator mSearchImagesToSearchAnimator, mSearchImagesToNormalAnimator;
	/**
	 * Captured just before a switch to search: the shrink amount, which is the cancel button
	 * width, and the container width to shrink from. The to-normal animation reuses the same pair
	 * to widen back.
	 */
	private int mSearchContentWidthDiff;
	private int mSearchContentOriginWidth;
	/**
	 * Defaults restored by setViewDefaultColor. They change only when a setter is called with
	 * isDefault true; theme callbacks pass false and touch only the current values.
	 */
	private int mDefaultSearchContentLineColor;
	private int mDefaultRightButtonLineColor;
	private ColorStateList mDefaultSearchTextCursorColor;
	private ColorStateList mDefaultSearchClearColor;
	/**
	 * 跟随系统强调色
	 */
	private boolean mFollowSystemColor = VThemeIconUtils.getFollowSystemColor();

	/**
	 * The current colors act as change guards: each color setter returns early when the requested
	 * color equals the stored one.
	 */
	private int mCurrentSearchContentLineColor;

	private int mCurrentRightButtonLineColor;

	private int mCurrentSearchTextCursorColor;

	private int mCurrentSearchClearColor;

	/**
	 * When true, onSwitchingToSearch and onSearchTextChanged show the result background at once,
	 * instead of the black scrim used for an empty query.
	 */
	private boolean mDisableShadowAlphaBgChange = false;

	/**
	 * 规范样式版本，默认是不兼容
	 */
	private int mCompatToRom = COMPAT_UNKNOWN;

	/**
	 * Created in init only when the system SearchView is chosen, and it can be swapped through
	 * replaceSysSearchView. Many setters dereference it in that mode without a null check.
	 */
	private SearchView mSysSearchView;

	public VSearchView(Context context) {
		this(context, null);
	}

	public VSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The listeners are built before init because init's setup steps attach them to the
		// children it creates.
		mOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The cancel button switches back only when in search and no layout animation
				// runs. The client's listener is still called on every click, including clicks
				// that were ignored for switching.
				if (VSearchView.this.mRightButton.equals(view)) {
					if (VSearchView.this.mRightButtonVisible && !VSearchView.this.isAnimRunning()) {
						VSearchView.this.switchToNormal();
					}
					if (VSearchView.this.mRightButtonClickListener != null) {
						VSearchView.this.mRightButtonClickListener.onClick(VSearchView.this.mRightButton);
					}
				} else if (VSearchView.this.mSearchEdit.equals(view) || VSearchView.this.mSearchIndicatorImage.equals(view)) {
					if (!VSearchView.this.mRightButtonVisible && !VSearchView.this.isAnimRunning()) {
						VSearchView.this.switchToSearch();
					}
				} else if (VSearchView.this.mSearchClear.equals(view)) {
					// Re-focuses the field and shows the keyboard before clearing. The resulting
					// empty text makes the TextWatcher hide this clear button and restore the
					// scrim on the result list.
					VSearchView.this.showInput();
					VSearchView.this.mSearchEdit.setText("");
				} else if (VSearchView.this.mSearchFirstImage != null && VSearchView.this.mSearchFirstImage.equals(view)) {
					// The optional icons forward clicks only while marked visible, while no switch
					// animation is running, and when a client listener exists.
					if (VSearchView.this.mSearchFirstImageVisible && !VSearchView.this.isAnimRunning()
							&& VSearchView.this.mSearchFirstImageClickListener != null) {
						VSearchView.this.mSearchFirstImageClickListener.onClick(VSearchView.this.mSearchFirstImage);
					}
				} else if (VSearchView.this.mSearchSecondImage.equals(view)
						&& VSearchView.this.mSearchSecondImageVisible && !VSearchView.this.isAnimRunning()
						&& VSearchView.this.mSearchSecondImageClickListener != null) {
					VSearchView.this.mSearchSecondImageClickListener.onClick(VSearchView.this.mSearchSecondImage);
				}
			}
		};
		mOnLongClickListener = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				// 非搜索态时消费长按
				if (VSearchView.this.mRightButtonVisible) {
					return false;
				}
				return true;
			}
		};
		mTextWatcher = new TextWatcher() {
			@Override
			public void afterTextChanged(Editable editable) {
				// A programmatic clear from clearEditText skips both the clear-button toggle and
				// the result list update.
				if (!VSearchView.this.mCodeClear) {
					// Visibility is changed only when it differs, so each further keystroke leaves
					// the view untouched.
					if (editable.toString().equals("")) {
						if (VSearchView.this.mSearchClear.getVisibility() != View.GONE) {
							VSearchView.this.mSearchClear.setVisibility(View.GONE);
						}
					} else if (VSearchView.this.mSearchClear.getVisibility() == View.GONE) {
						VSearchView.this.mSearchClear.setVisibility(View.VISIBLE);
					}
					// Runs for every user edit, including the clear button's, and picks the result
					// list background from whether the text is empty.
					VSearchView.this.onSearchTextChanged(editable.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		};
		// Everything after this depends on mCompatToRom and mShowSysSearchView, which init sets
		// first.
		init(context, attrs);
	}

	//只对系统搜索框
	public void addSysSearchAlphaChangeView(View view) {
		if (mShowSysSearchView) {
			// getSysSearchControl() 始终返回 null
			this.getSysSearchControl();
			throw null;
		}

	}

	/**
	 * True makes the result list show mSearchResultBackground immediately, both while entering
	 * search and when the query is emptied, instead of the alpha scrim.
	 */
	public void disableSearchListBgChanged(boolean value) {
		this.mDisableShadowAlphaBgChange = value;
	}

	/**
	 * While in search, the back key is consumed on both down and up so the host never sees it.
	 * Only the up event clicks the cancel button, which switches back and reaches the client's
	 * listener.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (isInSearch) {
				if (event.getAction() == KeyEvent.ACTION_UP) {
					mRightButton.performClick();
				}
				return true;
			}
		}

		return super.dispatchKeyEvent(event);
	}

	/**
	 * 获取组件内右按钮，取消按钮
	 */
	public Button getRightButton() {
		return mRightButton;
	}

	/**
	 * 获取组件内搜索输入编辑控件 EditText
	 */
	public EditText getSearchEdit() {
		if (mShowSysSearchView) {
			return this.getSysSearchEdit(this.mSysSearchView);
		}

		return mSearchEdit;
	}

	/**
	 * 获取搜索框的搜索输入内容，String 返回
	 */
	public String getSearchText() {
		// In system mode the text comes from the system view; otherwise it comes from the own
		// EditText.
		return mShowSysSearchView ? this.mSysSearchView.getSearchText() : mSearchEdit.getText().toString();
	}

	/**
	 * 获取系统搜索框控制类
	 */
	public a_2 getSysSearchControl() {
		if (mShowSysSearchView) {
			this.mSysSearchView.getSearchControl();
		}

		return null;
	}

	/**
	 * 获得系统搜索框状态
	 */
	public int getSysSearchState() {
		if (mShowSysSearchView) {
			this.getSysSearchControl();
			throw null;
		}

		return -1;
	}

	public SearchView getSysSearchView() {
		return this.mSysSearchView;
	}

	/**
	 * 搜索框是否处于搜索态，即右按钮展示的状态
	 *
	 * @return boolean
	 */
	public boolean isInSearch() {
		return this.isInSearch;
	}

	public boolean isShowSysSearchView() {
		return this.mShowSysSearchView;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Removing before adding keeps exactly one registration, since setupSearchEdit already
		// added the watcher before the first attach.
		if (mSearchEdit != null) {
			mSearchEdit.removeTextChangedListener(mTextWatcher);
			mSearchEdit.addTextChangedListener(mTextWatcher);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mSearchEdit != null) {
			mSearchEdit.removeTextChangedListener(mTextWatcher);

		}
	}

	/**
	 * In own-row mode, two lines are painted at mLineDrawingY: the content line from its start to
	 * its animated end, and the cancel-button line from its animated start to its fixed end. In
	 * normal state both animated ends sit at mRightButtonLineEndX, so the content line reaches
	 * there and the button line has zero length.
	 */
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!mShowSysSearchView) {
			VReflectionUtils.setCanvasNightMode(canvas, 0);
			mPaint.setColor(mCurrentSearchContentLineColor);
			canvas.drawLine(mSearchContentLineStartX, mLineDrawingY, mSearchContentLineEndDrawingX, mLineDrawingY, mPaint);
			mPaint.setColor(mCurrentRightButtonLineColor);
			canvas.drawLine(mRightButtonLineStartDrawingX, mLineDrawingY, mRightButtonLineEndX, mLineDrawingY, mPaint);
		}
	}

	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (!mShowSysSearchView) {
			// Line endpoints are recomputed on every layout, because the search content and cancel
			// button move while a switch resizes them.
			this.initDrawingParams(changed);
		}
	}

	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (!mShowSysSearchView && visibility == View.VISIBLE) {
			// Theme colors are re-applied each time the window becomes visible, so changes made
			// while it was hidden are picked up.
			this.updateIndicatorColor();
		}
	}

	public void replaceSysSearchView(SearchView sysSearchView) {
		if (mShowSysSearchView) {
			mSysSearchView = sysSearchView;
		}
	}

	public void setClearIcon(Drawable drawable) {
		if (mShowSysSearchView) {
			this.mSysSearchView.setClearMarkImage(drawable);
		} else {
			this.mClearIcon = drawable;
			this.mSearchClear.setImageDrawable(this.mClearIcon);
		}
	}

	/**
	 * 设置清除图案的颜色
	 *
	 * @param clearColor
	 * @param mode
	 */
	public void setClearIconTint(ColorStateList clearColor, PorterDuff.Mode mode) {
		if (!mShowSysSearchView) {
			this.setClearIconTint(clearColor, mode, true);
		}
	}

	public void setEnabled(boolean enabled) {
		if (mShowSysSearchView) {
			this.mSysSearchView.setEnabled(enabled);
		} else {
			// System mode enables only the system view. Own mode enables this view and each child,
			// then dims the content container: alpha 1 when enabled, and 0.4 at night or 0.3 by
			// day when disabled.
			super.setEnabled(enabled);
			this.mSearchEdit.setEnabled(enabled);
			this.mSearchIndicatorImage.setEnabled(enabled);
			this.mSearchContent.setEnabled(enabled);
			if (this.mSearchFirstImage != null) {
				this.mSearchFirstImage.setEnabled(enabled);
			}

			if (this.mSearchSecondImage != null) {
				this.mSearchSecondImage.setEnabled(enabled);
			}

			this.setViewAlpha(this.mSearchContent, enabled);
		}
	}

	/**
	 * 设置是否跟随系统强调色改变
	 */
	public void setFollowSystemColor(boolean followSystemColor) {
		// Colors are refreshed only when the flag actually changes.
		if (!mShowSysSearchView && this.mFollowSystemColor != followSystemColor) {
			this.mFollowSystemColor = followSystemColor;
			this.updateIndicatorColor();
		}
	}

	public void setFontScaleLevel(int fontScaleLevel) {// 设置大字体最大档
		//系统搜索框不使用以下代码
		if (!mShowSysSearchView) {
			VFontSizeLimitUtils.resetFontsizeIfneeded(mContext, this.mSearchEdit, fontScaleLevel);
			VFontSizeLimitUtils.resetFontsizeIfneeded(mContext, this.mRightButton, fontScaleLevel);
		}//系统搜索框不使用以上代码

	}

	/********
	 * 设置取消按钮的背景
	 * @param backgroundResId
	 */
	public void setRightButtonBackground(Drawable backgroundResId) {
		if (this.mShowSysSearchView) {
			this.mSysSearchView.setButtonBackground(backgroundResId);
		} else {
			mRightButton.setBackground(backgroundResId);
			// A new background can change padding and so the measured width, so the button is
			// remeasured and its layout width updated.
			resetRightButtonWidth();
		}
	}

	/**
	 * 设置线的颜色
	 *
	 * @param color
	 */
	public void setRightButtonLineColor(int color) {
		if (!mShowSysSearchView) {
			this.setRightButtonLineColor(color, true);
		}
	}

	public void setRightButtonOnClickListener(View.OnClickListener l) {
		if (mShowSysSearchView) {
			this.mSysSearchView.setOnButtonClickLinster(l);
		} else {
			this.mRightButtonClickListener = l;
		}

	}

	/********
	 * 设置取消按钮上文本内容
	 * @param text
	 */
	public void setRightButtonText(CharSequence text) {
		if (this.mShowSysSearchView) {
			this.mSysSearchView.setButtonText(text.toString());
		} else {
			mRightButton.setText(text);
			resetRightButtonWidth();
		}
	}

	/**
	 * 设置右按钮字体颜色 int 值
	 *
	 * @param color
	 */
	public void setRightButtonTextColor(int color) {
		if (this.mShowSysSearchView) {
			this.mSysSearchView.setButtonTextColor(color);
		} else {
			this.mRightButton.setTextColor(color);
		}
	}

	/**
	 * 设置右按钮字体颜色，selecter
	 *
	 * @param colors
	 */
	public void setRightButtonTextColor(ColorStateList colors) {
		if (this.mShowSysSearchView) {
			this.mSysSearchView.setButtonTextColor(colors);
		} else {
			this.mRightButton.setTextColor(colors);
		}
	}

	/**
	 * 设置右按钮字体大小
	 *
	 * @param unit 同 TextView 的 Text_size 的字号配置
	 * @param size 同 TextView 的 Text_size
	 */
	public void setRightButtonTextSize(int unit, float size) {
		if (this.mShowSysSearchView) {
			this.mSysSearchView.setButtonTextSize(size);
		} else {
			this.mRightButton.setTextSize(unit, size);
			// Text size changes the button width without necessarily changing this view's bounds,
			// so the line endpoints are forced to be recomputed on the next layout.
			this.mForceLayoutChange = true;
			resetRightButtonWidth();
		}
	}

	public void setSearchContentBackground(Drawable backgroundResId) {
		if (this.mShowSysSearchView) {
			this.mSysSearchView.setSearchContentBackground(backgroundResId);
		} else {
			this.mSearchContent.setBackground(backgroundResId);
		}
	}

	/**
	 * 设置输入框容器的背景颜色
	 *
	 * @param color
	 */
	public void setSearchContentBackgroundColor(int color) {
		if (!mShowSysSearchView) {
			this.mSearchContent.setBackgroundColor(color);
		}
	}

	/**
	 * 设置线的颜色
	 *
	 * @param color
	 */
	public void setSearchContentLineColor(int color) {
		if (!mShowSysSearchView) {
			this.setSearchContentLineColor(color, true);
		}
	}

	public void setSearchEditTextCursor(Drawable drawable) {
		// setTextCursorDrawable exists from API 29, so earlier versions keep their default cursor.
		if (!this.mShowSysSearchView && Build.VERSION.SDK_INT >= 29) {
			this.mSearchEdit.setTextCursorDrawable(drawable);
		}
	}

	/**
	 * 设置搜索文本输入框的 cursor 颜色
	 *
	 * @param cursorColor
	 * @param mode
	 */
	public void setSearchEditTextCursorTint(ColorStateList cursorColor, PorterDuff.Mode mode) {
		if (!mShowSysSearchView) {
			this.setSearchEditTextCursorTint(cursorColor, mode, true);
		}
	}

	public void setSearchFirstIcon(Drawable drawable) {
		if (!this.mShowSysSearchView) {
			this.mSearchFirstIcon = drawable;
			// setupSearchFirstImage does nothing once the image exists. When it does create the
			// image, it calls back into this method with the drawable; the recursion stops because
			// the ImageView is assigned before that call.
			this.setupSearchFirstImage(drawable);
			this.mSearchFirstImage.setImageDrawable(this.mSearchFirstIcon);
		}
	}

	/**
	 * 设置SearchFirstImage的图标描述，无需先设置图标
	 *
	 * @param contentDescription，String类型描述内容
	 */
	public void setSearchFirstIconContentDescription(String contentDescription) {
		// Null or empty descriptions are ignored. Otherwise the image is created without a
		// drawable if needed, so a description can be set before the icon.
		if (!this.mShowSysSearchView && contentDescription != null && !contentDescription.isEmpty()) {
			this.setupSearchFirstImage((Drawable) null);
			this.mSearchFirstImage.setContentDescription(contentDescription);
		}
	}

	public void setSearchFirstIconOnClickListener(View.OnClickListener listener) {
		if (!this.mShowSysSearchView) {
			this.mSearchFirstImageClickListener = listener;
		}
	}

	public void setSearchFirstIconVisible(boolean visible) {
		if (!this.mShowSysSearchView) {
			// The flag is stored before the view is touched so the to-normal animation restores
			// the chosen visibility. A true value also creates the ImageView when it is missing.
			this.mSearchFirstImageVisible = visible;
			if (visible) {
				this.setupSearchFirstImage((Drawable) null);
			}

			this.mSearchFirstImage.setVisibility(this.mSearchFirstImageVisible ? View.VISIBLE : View.GONE);
		}
	}

	public void setSearchHint(String hint) {
		if (this.mShowSysSearchView) {
			this.mSysSearchView.setSearchHint(hint);
		} else {
			this.mSearchEdit.setHint(hint);
		}
	}

	public void setSearchHintTextColor(int color) {
		if (this.mShowSysSearchView) {
			this.mSysSearchView.setSearchHintTextColor(color);
		} else {
			this.mSearchEdit.setHintTextColor(color);
		}
	}

	public void setSearchIcon(Drawable drawable) {
		// The untinted drawable is kept in mSearchIcon so setSearchIconTint can tint it later in
		// either mode.
		this.mSearchIcon = drawable;
		if (mShowSysSearchView) {
			this.mSysSearchView.setFindMarkImage(drawable);
		} else {
			this.mSearchIndicatorImage.setImageDrawable(this.mSearchIcon);
		}
	}

	/**
	 * 设置搜索图案的颜色
	 *
	 * @param clearColor
	 * @param mode
	 */
	public void setSearchIconTint(ColorStateList clearColor, PorterDuff.Mode mode) {
		if (mShowSysSearchView) {
			this.mSysSearchView.setFindMarkImage(VViewUtils.tintDrawableColor(this.mSearchIcon, clearColor, mode));
		} else {
			this.mSearchIndicatorImage.setImageDrawable(VViewUtils.tintDrawableColor(this.mSearchIcon, clearColor, mode));
		}
	}

	public void setSearchInputType(int type) {
		if (this.mShowSysSearchView) {
			this.mSysSearchView.setSoftInputType(type);
		} else {
			this.mSearchEdit.setInputType(type);
		}
	}

	public void setSearchList(View contentScrollView) {
		if (mShowSysSearchView) {
			this.getSysSearchControl();
			ListView listView = (ListView) contentScrollView;
			throw null;
		}
		// The list's visibility, alpha and background are driven by the switch hooks and
		// onSearchTextChanged. Without it, onSwitchToSearchStart and onSwitchingToSearch do
		// nothing, including the toolbar lift and the container slide.
		this.mSearchList = contentScrollView;
	}

	public void setSearchListener(VSearchView.SearchListener searchListener) {
	}

	public void setSearchResultBackground(Drawable resid) {
		if (mShowSysSearchView) {
			this.mSysSearchView.setSearchResoultBackground(resid);
		} else {
			// Used once the query is non-empty, or at once when scrim changes are disabled. A
			// ColorDrawable is applied as a plain background color.
			this.mSearchResultBackground = resid;
		}
	}

	public void setSearchResultShadowAlpha(int alpha) {
		if (mShowSysSearchView) {
			this.getSysSearchControl();
			throw null;
		}
		// Read on each frame of the switch to search and whenever the query becomes empty.
		this.mSearchResultShadowAlpha = alpha;
	}

	public void setSearchSecondIcon(Drawable drawable) {
		if (!this.mShowSysSearchView) {
			this.mSearchSecondIcon = drawable;
			this.setupSearchSecondImage(drawable);
			this.mSearchSecondImage.setImageDrawable(this.mSearchSecondIcon);
		}
	}

	/**
	 * 设置SearchSecondImage的图标描述，无需先设置图标
	 *
	 * @param contentDescription，String类型描述内容
	 */
	public void setSearchSecondIconContentDescription(String contentDescription) {
		if (!this.mShowSysSearchView && contentDescription != null && !contentDescription.isEmpty()) {
			this.setupSearchSecondImage((Drawable) null);
			this.mSearchSecondImage.setContentDescription(contentDescription);
		}
	}

	public void setSearchSecondIconOnClickListener(View.OnClickListener listener) {
		if (!this.mShowSysSearchView) {
			this.mSearchSecondImageClickListener = listener;
		}
	}

	public void setSearchSecondIconVisible(boolean visible) {
		if (!this.mShowSysSearchView) {
			this.mSearchSecondImageVisible = visible;
			if (visible) {
				this.setupSearchSecondImage((Drawable) null);
			}

			this.mSearchSecondImage.setVisibility(this.mSearchSecondImageVisible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 进入搜索态时标题栏保留的高度，从标题栏上移的距离中扣除
	 */
	public void setSearchStateMarginTop(int marginTop) {
		this.mSearchStateMarginTop = marginTop;
	}

	/********
	 * 设置编辑状态的文字
	 * @param text
	 */
	public void setSearchText(CharSequence text) {
		if (mShowSysSearchView) {
			this.mSysSearchView.setQuery(text);
		} else {
			// Setting the text fires the TextWatcher as a user edit would; the cursor is then
			// moved to the end.
			mSearchEdit.setText(text);
			mSearchEdit.setSelection(mSearchEdit.getText().length());
		}

	}

	public void setSearchTextColor(int color) {
		if (this.mShowSysSearchView) {
			this.mSysSearchView.setTextColor(color);
		} else {
			this.mSearchEdit.setTextColor(color);
		}
	}

	/********
	 * 编辑设置搜索文字的字体字号大小
	 * @param unit
	 * @param size
	 */
	public void setSearchTextSize(int unit, float size) {
		if (this.mShowSysSearchView) {
			this.mSysSearchView.setTextSize((int) size);
		} else {
			this.mSearchEdit.setTextSize(unit, size);
		}
	}

	/**
	 * 设置起始和结束内边距（dp）
	 *
	 * @param start
	 * @param end
	 */
	public void setStartAndEndPadding(int start, int end) {
		if (this.mShowSysSearchView) {
			// Arguments are in dp and converted to pixels; top and bottom padding keep their
			// current values.
			this.mSysSearchView.setPaddingRelative(VPixelUtils.dp2Px((float) start), this.mSysSearchView.getPaddingTop(), VPixelUtils.dp2Px((float) end), this.mSysSearchView.getPaddingBottom());
		} else {
			// Set before the padding change because the children move inside unchanged bounds, so
			// the next layout must still refresh the line endpoints.
			this.mForceLayoutChange = true;
			this.setPaddingRelative(VPixelUtils.dp2Px((float) start), this.getPaddingTop(), VPixelUtils.dp2Px((float) end), this.getPaddingBottom());
		}
	}

	/**
	 * @param isWithAnim 是否使用动画 true使用，false 不适用
	 *                   自定义该值以设置是否使用【搜索状态切换的动画】，如果需要动画，传入 true，否则 false
	 */
	public void setSwitchWithAnimator(boolean isWithAnim) {// 是否启用动画
		if (this.mShowSysSearchView) {
			this.mSysSearchView.getSearchControl();
			throw null;
		}
		this.mSwitchWithAnimator = isWithAnim;
	}

	/**
	 * 注册系统搜索框动画监听
	 */
	public void setSysAnimationListener(a_2.a_3 listener) {
		if (this.mShowSysSearchView) {
			this.getSysSearchControl();
			throw null;
		}

	}

	public void setSysDisableShadowProgess(float progess) {// 沉浸背景阴影透明度
		if (this.mShowSysSearchView) {
			this.mSysSearchView.setDisableShadowProgess(progess);
		}

	}

	public void setSysEnableInnerButtonClickProcess(boolean enable) {
		if (this.mShowSysSearchView) {
			this.mSysSearchView.setEnableInnerButtonClickProcess(enable);
		}

	}

	/**
	 * 设置垂直滚动时上下控件的状态
	 *
	 * @param lockImp
	 */
	public void setSysScrollLockImp(SearchView.a_2 lockImp) {
		if (this.mShowSysSearchView) {
			this.mSysSearchView.setScrollLockImp(lockImp);
		}

	}

	/**
	 * 设置系统搜索框的动画时间
	 */
	public void setSysSearchAnimatorDuration(int duration) {
		if (this.mShowSysSearchView) {
			this.mSysSearchView.setAnimatorDuration(duration);
		}
	}

	/**
	 * 设置系统搜索框的沉浸背景阴影
	 */
	public void setSysSearchDisableShadow(Drawable shadow) {
		if (this.mShowSysSearchView) {
			this.mSysSearchView.setDisableShadow(shadow);
		}

	}

	/**
	 * 设置系统搜索框的分割线是否显示
	 */
	public void setSysSearchDivider(boolean showDivider) {
		if (this.mShowSysSearchView) {
			this.mSysSearchView.showDivider(showDivider);
		}

	}

	/**
	 * 设置系统搜索框的监听器
	 */
	public void setSysSearchListener(SearchView.b_2 listener) {
		if (this.mShowSysSearchView) {
			this.mSysSearchView.setSearchLinstener(listener);
		}

	}

	/**
	 * 设置系统搜索框的左侧外边界
	 */
	public void setSysSearchMarginLeft(int leftPx) {
		if (this.mShowSysSearchView) {
			this.mSysSearchView.setSearchMarginLeft(leftPx);
		}

	}

	/**
	 * 设置系统搜索框的右侧外边界
	 */
	public void setSysSearchMarginRight(int rightPx) {
		if (this.mShowSysSearchView) {
			this.mSysSearchView.setSearchMarginRight(rightPx);
		}

	}

	public void setSysSearchType(int value) {// 设置系统搜索框类型
		if (this.mShowSysSearchView) {
			this.getSysSearchControl();
			throw null;
		}

	}

	@Override
	public void setSystemColorByDayModeRom14(int[] colorsRom14) {
		// Picks the line, cursor and handle colors by fixed index from the supplied palette,
		// passing false so the defaults restored by setViewDefaultColor are kept. The night
		// variant reads other entries for the same targets.
		this.setSearchContentLineColor(colorsRom14[12], false);
		this.setRightButtonLineColor(colorsRom14[7], false);
		this.setSearchEditTextCursorTint(ColorStateList.valueOf(colorsRom14[2]), PorterDuff.Mode.SRC_IN, false);
		setSelectHandleTint(ColorStateList.valueOf(colorsRom14[2]), PorterDuff.Mode.SRC_IN);
	}

	@Override
	public void setSystemColorNightModeRom14(int[] colorsRom14) {
		this.setSearchContentLineColor(colorsRom14[6], false);
		this.setRightButtonLineColor(colorsRom14[9], false);
		this.setSearchEditTextCursorTint(ColorStateList.valueOf(colorsRom14[1]), PorterDuff.Mode.SRC_IN, false);
		setSelectHandleTint(ColorStateList.valueOf(colorsRom14[1]), PorterDuff.Mode.SRC_IN);
	}


	@Override
	public void setSystemColorRom13AndLess(float Rom13Andlessalpha) {
		// On older ROMs only the cursor and the selection handles are tinted, and they are skipped
		// when the primary color comes back as -1.
		int systemPrimaryColor = VThemeIconUtils.getSystemPrimaryColor();
		if (systemPrimaryColor != -1) {
			this.setSearchEditTextCursorTint(ColorStateList.valueOf(systemPrimaryColor), PorterDuff.Mode.SRC_IN, false);
			setSelectHandleTint(ColorStateList.valueOf(systemPrimaryColor), PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * 设置上方导航栏和包裹第一个视图的容器。
	 * 如果视图结构中存在上方导航栏不为第一个视图,搜索框与上方导航栏间存在下沉动画的特殊情况,调用此方法(在父类设置完以上控件后),
	 * 内部会自动处理下沉动画。
	 *
	 * @param toolbar          上方导航栏
	 * @param movingContainer  包裹第一个视图的容器
	 */
	public void setTitleAndContainer(View toolbar, View movingContainer) {
		if (!this.mShowSysSearchView) {
			// Only the toolbar, and the container when its parent is a FrameLayout, are stored
			// here. The FakeView is created lazily by the first switchToSearch.
			this.mToolbar = toolbar;
			if (movingContainer.getParent() instanceof FrameLayout) {
				this.mMovingContainer = movingContainer;
			}
			return;
		}
		com.vivo.common.animation.FakeView fakeView = new com.vivo.common.animation.FakeView(this.mContext);
		fakeView.setFakedView(toolbar);
		fakeView.setVisibility(View.INVISIBLE);
		((ViewGroup) movingContainer.getParent()).addView(fakeView);
		this.getSysSearchControl();
		throw null;
	}

	@Override
	public void setViewDefaultColor() {
		this.setSearchContentLineColor(this.mDefaultSearchContentLineColor, false);
		this.setRightButtonLineColor(this.mDefaultRightButtonLineColor, false);
		this.setSearchEditTextCursorTint(this.mDefaultSearchTextCursorColor, PorterDuff.Mode.SRC_IN, false);
		setSelectHandleTint(this.mDefaultSearchTextCursorColor, PorterDuff.Mode.SRC_IN);
	}

	/**
	 * 返回到非搜索状态，动画进行中时不处理
	 */
	public void switchToNormal() {
		if (mShowSysSearchView) {
			this.mSysSearchView.getSearchControl();
			throw null;
		}
		// Ignored unless in search and idle. The text is cleared silently through clearEditText
		// before either path runs, so the watcher does not touch the result list background.
		if (this.mRightButtonVisible && !this.isAnimRunning()) {
			this.mRightButtonVisible = false;
			this.clearEditText();
			if (this.mSwitchWithAnimator) {
				this.switchToNormalInternal();
			} else {
				this.switchWithoutAnimator(false);
			}
		}

	}

	/**
	 * 进入搜索状态，动画进行中时不处理
	 */
	public void switchToSearch() {
		if (mShowSysSearchView) {
			try {
				// showSearch is looked up by reflection on the runtime class of the system view
				// and invoked; any failure is only logged.
				Method showSearchMethod = this.mSysSearchView.getClass().getDeclaredMethod("showSearch");
				showSearchMethod.setAccessible(true);
				showSearchMethod.invoke(this.mSysSearchView);
			} catch (Exception e) {
				VLogUtils.e("VSearchView", "System SearchView switchToSearch error, Exception: " + e.getMessage());
			}
		} else if (!this.mRightButtonVisible && !this.isAnimRunning()) {
			// Set before the animation starts so taps during it are ignored.
			this.mRightButtonVisible = true;
			if (this.mSearchFirstImage != null) {
				this.mSearchFirstImage.setVisibility(View.GONE);
			}

			if (this.mSearchSecondImage != null) {
				this.mSearchSecondImage.setVisibility(View.GONE);
			}

			// The fake toolbar is added to the moving container's FrameLayout parent once and then
			// reused for every later switch.
			if (this.mFakeTitleView == null && this.mMovingContainer != null && this.mMovingContainer.getParent() instanceof FrameLayout) {
				FrameLayout parent = (FrameLayout) this.mMovingContainer.getParent();
				FakeView fakeTitleView = new FakeView(this.mContext);
				fakeTitleView.setFakedView(this.mToolbar);
				parent.addView(fakeTitleView);
				this.mFakeTitleView = fakeTitleView;
			}

			if (this.mSwitchWithAnimator) {
				this.switchToSearchInternal();
			} else {
				this.switchWithoutAnimator(true);
			}
		}

	}

	private void setViewAlpha(View view, boolean enabled) {
		boolean isNightMode = VThemeIconUtils.isNightMode(this.mContext);
		view.setAlpha(isNightMode ? (enabled ? 1.0F : 0.4F) : (enabled ? 1.0F : 0.3F));
	}

	private void setupRightButton(TypedArray a) {
		// The button starts fully transparent and is measured before being added, so
		// mRightButtonWidth holds its natural width for the content shrink. With a global theme,
		// its text color comes from a named color list.
		this.mRightButton = new Button(this.mContext, (AttributeSet) null, R.attr.searchViewRightButtonStyle);
		this.mRightButton.setId(R.id.vigour_search_right_btn);
		VTextWeightUtils.setTextWeight70(this.mRightButton);
		this.mRightButton.setText(android.R.string.cancel);
		if (this.mIsGlobalTheme) {
			ColorStateList color = VResUtils.getColorStateList(this.mContext, VGlobalThemeUtils.getGlobalIdentifier(this.mContext, "vigour_title_btn_text_internet_dark", "color", "vivo"));
			this.mRightButton.setTextColor(color);
		}

		this.mRightButtonWidth = this.getRightButtonWidth();
		this.mRightButton.setOnClickListener(this.mOnClickListener);
		this.mRightButton.setAlpha(0.0F);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(this.mRightButtonWidth, -1);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		// The start margin comes from the rightButtonMarginStart attribute and defaults to 0.
		layoutParams.setMarginStart(a.getDimensionPixelOffset(R.styleable.VSearchView_rightButtonMarginStart, 0));
		this.addView(this.mRightButton, layoutParams);
	}

	private void setupSearchClear(TypedArray a) {
		// The clear button starts GONE and is shown by the TextWatcher once text exists.
		// setClearIcon runs while mShowSysSearchView is already false, so it targets this
		// ImageView.
		this.mSearchClear = new ImageView(this.mContext);
		this.mSearchClear.setId(R.id.vigour_search_clear_image);
		Drawable drawable = null;
		if (this.mIsGlobalTheme) {
			drawable = VResUtils.getDrawable(this.mContext, VGlobalThemeUtils.getGlobalIdentifier(this.mContext, "vigour_btn_list_search_delete_light", "drawable", "vivo"));
		} else {
			drawable = a.getDrawable(R.styleable.VSearchView_clearIcon);
		}

		this.setClearIcon(drawable);
		this.mSearchClear.setOnClickListener(this.mOnClickListener);
		this.mSearchClear.setVisibility(View.GONE);
		this.mSearchClear.setContentDescription(this.mContext.getString(R.string.torviria_vsearchview_accessibility_empty_rom13_0));
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		VViewUtils.setClickAnimByTouchListener(this.mSearchClear);
		this.mSearchContent.addView(this.mSearchClear, layoutParams);
	}

	/**
	 * 设置输入框容器
	 *
	 * @param a
	 */
	private void setupSearchContent(TypedArray a) {
		// Created first in init because the icon, edit text and clear button are all added into
		// it. Its weight of 1 is dropped after the first layout by initDrawingParams.
		this.mSearchContent = new VSearchView.ExtendSearchContent(this.mContext);
		this.mSearchContent.setMinimumHeight(a.getDimensionPixelOffset(R.styleable.VSearchView_searchContentMinHeight, 0));
		this.mSearchContent.setId(R.id.vigour_search_content);
		if (this.mIsGlobalTheme) {
			this.mSearchContent.setBackground(VResUtils.getDrawable(this.mContext, VGlobalThemeUtils.getGlobalIdentifier(this.mContext, "vigour_list_search_bg_normal_light", "drawable", "vivo")));
		}

		LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(-1, -2);
		contentParams.weight = 1.0F;
		this.addView(this.mSearchContent, contentParams);
	}

	private void setupSearchEdit() {
		this.mSearchEdit = new EditText(this.mContext, (AttributeSet) null, R.attr.searchViewEditStyle);
		this.mSearchEdit.setId(R.id.vigour_search_edit);
		// Caps input at 255 characters, the same value as MAX_TEXT_LEN. Saving is disabled so the
		// framework does not restore the text from saved view state.
		this.mSearchEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(255)});
		this.mSearchEdit.setSaveEnabled(false);
		this.mSearchEdit.addTextChangedListener(this.mTextWatcher);
		this.mSearchEdit.setOnClickListener(this.mOnClickListener);
		this.mSearchEdit.setOnLongClickListener(this.mOnLongClickListener);
		if (this.mIsGlobalTheme) {
			this.mSearchEdit.setHintTextColor(VResUtils.getColor(this.mContext, VGlobalThemeUtils.getGlobalIdentifier(this.mContext, "edittext_hint_color_light", "color", "vivo")));
			// The default cursor color is kept for setViewDefaultColor. With a global theme it
			// comes from a named color; otherwise it comes from the theme's main color.
			this.mDefaultSearchTextCursorColor = ColorStateList.valueOf(VResUtils.getColor(this.mContext, VGlobalThemeUtils.getGlobalIdentifier(this.mContext, R.color.torviria_vsearchview_text_cursor_color_rom13_0, this.mIsGlobalTheme, "title_btn_text_defualt_normal_light")));
		} else {
			this.mDefaultSearchTextCursorColor = ColorStateList.valueOf(VThemeIconUtils.getThemeMainColor(this.mContext));
		}

		this.mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard's search action drops focus and hides the keyboard but leaves the
				// field focusable. Returning false lets the default handling continue.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					VSearchView.this.mSearchEdit.clearFocus();
					VSearchView.this.hideInput(false);
				}

				return false;
			}
		});
		LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(0, -2);
		editParams.weight = 1.0F;
		editParams.gravity = Gravity.CENTER_VERTICAL;
		this.mSearchContent.addView(this.mSearchEdit, editParams);
	}

	private void setupSearchFirstImage(Drawable drawable) {
		// Creates the view only once. Its start margin uses mSearchIconMarginEnd, which init reads
		// before building the icons from attributes, and the view starts GONE until shown through
		// its visibility setter.
		if (this.mSearchFirstImage == null) {
			this.mSearchFirstImage = new ImageView(this.mContext);
			this.mSearchFirstImage.setId(R.id.vigour_search_first_image);
			if (drawable != null) {
				this.setSearchFirstIcon(drawable);
			}

			this.mSearchFirstImage.setOnClickListener(this.mOnClickListener);
			this.mSearchFirstImage.setVisibility(View.GONE);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
			layoutParams.setMarginStart(this.mSearchIconMarginEnd);
			layoutParams.gravity = Gravity.CENTER_VERTICAL;
			VViewUtils.setClickAnimByTouchListener(this.mSearchFirstImage);
			this.mSearchContent.addView(this.mSearchFirstImage, layoutParams);
		}

	}

	/**
	 * 设置前面的图标，即放大镜
	 *
	 * @param a
	 */
	private void setupSearchIndicatorImage(TypedArray a) {
		this.mSearchIndicatorImage = new ImageView(this.mContext);
		this.mSearchIndicatorImage.setId(R.id.vigour_search_indicator_image);
		this.mSearchIndicatorImage.setOnClickListener(this.mOnClickListener);
		// 2 is IMPORTANT_FOR_ACCESSIBILITY_NO, so the icon is skipped by accessibility services
		// and the content container speaks for the row.
		this.mSearchIndicatorImage.setImportantForAccessibility(2);
		Drawable drawable = null;
		if (this.mIsGlobalTheme) {
			drawable = VResUtils.getDrawable(this.mContext, VGlobalThemeUtils.getGlobalIdentifier(this.mContext, "vigour_list_search_icon_light", "drawable", "vivo"));
		} else {
			drawable = a.getDrawable(R.styleable.VSearchView_searchIndicatorIcon);
		}

		this.setSearchIcon(drawable);
		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(-2, -2);
		imageParams.gravity = Gravity.CENTER_VERTICAL;
		imageParams.setMarginEnd(a.getDimensionPixelOffset(R.styleable.VSearchView_searchIconMarginEnd, 0));
		VViewUtils.setClickAnimByTouchListener(this.mSearchIndicatorImage);
		this.mSearchContent.addView(this.mSearchIndicatorImage, imageParams);
	}

	private void setupSearchSecondImage(Drawable drawable) {
		// Same lazy creation as the first icon. Each icon is appended to the content container
		// when first created, so their order follows creation order, after the clear button.
		if (this.mSearchSecondImage == null) {
			this.mSearchSecondImage = new ImageView(this.mContext);
			this.mSearchSecondImage.setId(R.id.vigour_search_second_image);
			if (drawable != null) {
				this.setSearchSecondIcon(drawable);
			}

			this.mSearchSecondImage.setOnClickListener(this.mOnClickListener);
			this.mSearchSecondImage.setVisibility(View.GONE);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
			layoutParams.setMarginStart(this.mSearchIconMarginEnd);
			layoutParams.gravity = Gravity.CENTER_VERTICAL;
			VViewUtils.setClickAnimByTouchListener(this.mSearchSecondImage);
			this.mSearchContent.addView(this.mSearchSecondImage, layoutParams);
		}

	}

	/**
	 * In normal state the container, not the edit text, is the accessible node; it reads out the
	 * text, or the hint when the text is empty. In search state, building its node info moves
	 * focus to the edit text. The switch-end hooks swap which of the two is important.
	 */
	private void updateSearchContentAccessibility() {
		this.mSearchContent.setFocusable(true);
		this.mSearchContent.setImportantForAccessibility(1);
		this.mSearchEdit.setImportantForAccessibility(2);
		ViewCompat.setAccessibilityDelegate(this.mSearchContent, new AccessibilityDelegateCompat() {
			public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
				super.onInitializeAccessibilityNodeInfo(host, info);
				if (VSearchView.this.isInSearch) {
					if (!VSearchView.this.mSearchEdit.hasFocus()) {
						VSearchView.this.mSearchEdit.requestFocus();
					}
				} else {
					CharSequence searchContext = VSearchView.this.mSearchEdit.getText();
					CharSequence hint = VSearchView.this.mSearchEdit.getHint();
					String text = !TextUtils.isEmpty(searchContext) ? searchContext.toString() : "";
					String tips = !TextUtils.isEmpty(hint) ? hint.toString() : "";
					info.setContentDescription(TextUtils.isEmpty(text) ? tips : text);
					info.setClickable(true);
					info.setRoleDescription(VResUtils.getString(VSearchView.this.mContext, R.string.torviria_vsearchview_accessibility_edit_rom13_0));
				}

			}
		});
	}

	private void clearEditText() {
		// Raising the flag around setText makes the TextWatcher skip both the clear-button toggle
		// and onSearchTextChanged. It is lowered right after because setText runs the watcher
		// synchronously.
		this.mCodeClear = true;
		this.mSearchEdit.setText("");
		this.mCodeClear = false;
	}

	/**
	 * Each create method builds its ValueAnimator on first use and caches it, so listeners are
	 * added only once. The update listeners read fields at frame time, which lets later switches
	 * use fresh widths and line ends.
	 */
	private ValueAnimator createLayoutAnimator(boolean isToSearch) {
		if (isToSearch) {
			if (this.mLayoutToSearchAnimator == null) {
				this.mLayoutToSearchAnimator = ValueAnimator.ofFloat(new float[]{0.0F, 1.0F});
				this.mLayoutToSearchAnimator.setDuration(500L);
				this.mLayoutToSearchAnimator.setInterpolator(sInterpolator1);
				this.mLayoutToSearchAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					public void onAnimationUpdate(ValueAnimator animation) {
						VSearchView viewSearchView = VSearchView.this;
						// The value runs from 0 to 1, and updateLayoutParam shrinks the container
						// by that fraction of the cancel-button width. For example, an origin of
						// 900 and a diff of 180 give 810 at 0.5.
						float fraction = (float) animation.getAnimatedValue();
						viewSearchView.updateLayoutParam(fraction);
						viewSearchView.onSwitchingToSearch(fraction);
					}
				});
				this.mLayoutToSearchAnimator.addListener(new AnimatorListenerAdapter() {
					public void onAnimationStart(Animator animation) {
						// Focus and keyboard come first, then the result list and toolbar are
						// prepared. The content weight is set to 1 for the duration of the switch.
						VSearchView.this.showInput();
						VSearchView.this.onSwitchToSearchStart();
						LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams) VSearchView.this.mSearchContent.getLayoutParams();
						contentParams.weight = 1.0F;
						VSearchView.this.mSearchContent.setLayoutParams(contentParams);
					}

					public void onAnimationEnd(Animator animation) {
						VSearchView.this.onSwitchToSearchEnd();
					}
				});
			}

			return this.mLayoutToSearchAnimator;
		} else {
			if (this.mLayoutToNormalAnimator == null) {
				this.mLayoutToNormalAnimator = ValueAnimator.ofFloat(new float[]{1.0F, 0.0F});
				this.mLayoutToNormalAnimator.setDuration(500L);
				this.mLayoutToNormalAnimator.setInterpolator(sInterpolator1);
				this.mLayoutToNormalAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					public void onAnimationUpdate(ValueAnimator animation) {
						VSearchView vview = VSearchView.this;
						float fraction = (float) animation.getAnimatedValue();
						vview.updateLayoutParam(fraction);
						vview.onSwitchingToNormal(fraction);
					}
				});
				this.mLayoutToNormalAnimator.addListener(new AnimatorListenerAdapter() {
					public void onAnimationStart(Animator animation) {
						VSearchView.this.onSwitchToNormalStart();
						if (VSearchView.this.mIsGlobalTheme) {
							LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) VSearchView.this.mSearchContent.getLayoutParams();
							// Only under a global theme is the weight cleared at start. The params
							// object is changed without setLayoutParams, so the change applies
							// with the next layout request made by the update listener.
							layoutParams.weight = 0.0F;
						}

					}

					public void onAnimationEnd(Animator animation) {
						VSearchView.this.onSwitchToNormalEnd();
						LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams) VSearchView.this.mSearchContent.getLayoutParams();
						// On both end and cancel, the container returns to match_parent with no
						// weight, so a cancelled switch still leaves the normal layout.
						contentParams.width = -1;
						contentParams.weight = 0.0F;
						VSearchView.this.mSearchContent.setLayoutParams(contentParams);
					}

					public void onAnimationCancel(Animator animation) {
						LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams) VSearchView.this.mSearchContent.getLayoutParams();
						contentParams.width = -1;
						contentParams.weight = 0.0F;
						VSearchView.this.mSearchContent.setLayoutParams(contentParams);
					}
				});
			}

			// Runs each time the to-normal animator is requested, before the set starts. It makes
			// the edit text unfocusable and hides the keyboard.
			this.hideInput(true);
			return this.mLayoutToNormalAnimator;
		}
	}

	private ValueAnimator createRightButtonAlphaAnimator(boolean isToSearch) {
		if (isToSearch) {
			if (this.mRightButtonAlphaToSearchAnimator == null) {
				this.mRightButtonAlphaToSearchAnimator = ValueAnimator.ofFloat(new float[]{0.0F, 1.0F});
				// The button fades in over 250 ms while the other animators take up to 500 ms. The
				// 150 ms fade-out hides it early in the switch back.
				this.mRightButtonAlphaToSearchAnimator.setDuration(250L);
				this.mRightButtonAlphaToSearchAnimator.setInterpolator(sInterpolator1);
				this.mRightButtonAlphaToSearchAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					public void onAnimationUpdate(ValueAnimator animation) {
						VSearchView vview = VSearchView.this;
						float fraction = (float) animation.getAnimatedValue();
						vview.mRightButton.setAlpha(fraction);
					}
				});
			}

			return this.mRightButtonAlphaToSearchAnimator;
		} else {
			if (this.mRightButtonAlphaToNormalAnimator == null) {
				this.mRightButtonAlphaToNormalAnimator = ValueAnimator.ofFloat(new float[]{1.0F, 0.0F});
				this.mRightButtonAlphaToNormalAnimator.setDuration(150L);
				this.mRightButtonAlphaToNormalAnimator.setInterpolator(sInterpolator4);
				this.mRightButtonAlphaToNormalAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					public void onAnimationUpdate(ValueAnimator animation) {
						VSearchView vview = VSearchView.this;
						float fraction = (float) animation.getAnimatedValue();
						vview.mRightButton.setAlpha(fraction);
					}
				});
			}

			return this.mRightButtonAlphaToNormalAnimator;
		}
	}

	private ValueAnimator createRightButtonLineAnimator(boolean isToSearch) {
		if (isToSearch) {
			if (this.mRightButtonLineToSearchAnimator == null) {
				this.mRightButtonLineToSearchAnimator = ValueAnimator.ofFloat(new float[]{0.0F, 1.0F});
				this.mRightButtonLineToSearchAnimator.setDuration(500L);
				this.mRightButtonLineToSearchAnimator.setInterpolator(sInterpolator6);
				this.mRightButtonLineToSearchAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					public void onAnimationUpdate(ValueAnimator animation) {
						float fraction = (float) animation.getAnimatedValue();
						// The right-button line start moves from the fixed end toward
						// mRightButtonLineStartX. With end 972 and start 892, fraction 0 gives 972
						// (no line), 0.5 gives 932, and 1 gives 892.
						VSearchView.this.mRightButtonLineStartDrawingX = VSearchView.this.mRightButtonLineEndX - (VSearchView.this.mRightButtonLineEndX - VSearchView.this.mRightButtonLineStartX) * fraction;
						VSearchView.this.invalidate();
					}
				});
			}

			return this.mRightButtonLineToSearchAnimator;
		} else {
			if (this.mRightButtonLineToNormalAnimator == null) {
				this.mRightButtonLineToNormalAnimator = ValueAnimator.ofFloat(new float[]{1.0F, 0.0F});
				this.mRightButtonLineToNormalAnimator.setDuration(300L);
				this.mRightButtonLineToNormalAnimator.setInterpolator(sInterpolator7);
				this.mRightButtonLineToNormalAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					public void onAnimationUpdate(ValueAnimator animation) {
						VSearchView vview = VSearchView.this;
						vview.mRightButtonLineStartDrawingX = vview.mRightButtonLineEndX - (vview.mRightButtonLineEndX - vview.mRightButtonLineStartX) * (float) animation.getAnimatedValue();
						vview.invalidate();
					}
				});
			}

			return this.mRightButtonLineToNormalAnimator;
		}
	}

	private ValueAnimator createSearchContentLineAnimator(boolean isToSearch) {
		if (isToSearch) {
			if (this.mSearchContentLineToSearchAnimator == null) {
				this.mSearchContentLineToSearchAnimator = ValueAnimator.ofFloat(new float[]{0.0F, 1.0F});
				this.mSearchContentLineToSearchAnimator.setDuration(500L);
				this.mSearchContentLineToSearchAnimator.setInterpolator(sInterpolator5);
				this.mSearchContentLineToSearchAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					public void onAnimationUpdate(ValueAnimator animation) {
						float fraction = (float) animation.getAnimatedValue();
						// The content line end moves from mRightButtonLineEndX back to the
						// content's own end. With 972 and 850, fraction 0.5 gives 911.
						VSearchView.this.mSearchContentLineEndDrawingX = VSearchView.this.mRightButtonLineEndX - (VSearchView.this.mRightButtonLineEndX - VSearchView.this.mSearchContentLineEndX) * fraction;
						VSearchView.this.invalidate();
					}
				});
			}

			return this.mSearchContentLineToSearchAnimator;
		} else {
			if (this.mSearchContentLineToNormalAnimator == null) {
				this.mSearchContentLineToNormalAnimator = ValueAnimator.ofFloat(new float[]{1.0F, 0.0F});
				this.mSearchContentLineToNormalAnimator.setDuration(500L);
				this.mSearchContentLineToNormalAnimator.setInterpolator(sInterpolator1);
				this.mSearchContentLineToNormalAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					public void onAnimationUpdate(ValueAnimator animation) {
						float fraction = (float) animation.getAnimatedValue();
						VSearchView vview = VSearchView.this;
						vview.mSearchContentLineEndDrawingX = vview.mRightButtonLineEndX - (vview.mRightButtonLineEndX - vview.mSearchContentLineEndX) * fraction;
						vview.invalidate();
					}
				});
				this.mSearchContentLineToNormalAnimator.addListener(new Animator.AnimatorListener() {
					public void onAnimationStart(Animator animation) {
					}

					// The optional icons come back only when this animator ends, using their
					// stored visibility flags. A cancel leaves them hidden.
					public void onAnimationEnd(Animator animation) {
						if (VSearchView.this.mSearchFirstImage != null) {
							VSearchView.this.mSearchFirstImage.setVisibility(VSearchView.this.mSearchFirstImageVisible ? View.VISIBLE : View.GONE);
						}

						if (VSearchView.this.mSearchSecondImage != null) {
							VSearchView.this.mSearchSecondImage.setVisibility(VSearchView.this.mSearchSecondImageVisible ? View.VISIBLE : View.GONE);
						}
					}

					public void onAnimationCancel(Animator animation) {
					}

					public void onAnimationRepeat(Animator animation) {
					}
				});
			}

			return this.mSearchContentLineToNormalAnimator;
		}
	}

	private ValueAnimator createSearchListAlphaAnimator(boolean isToSearch) {
		if (isToSearch) {
			if (this.mSearchListAlphaToSearchAnimator == null) {
				this.mSearchListAlphaToSearchAnimator = ValueAnimator.ofFloat(new float[]{0.0F, 1.0F});
				this.mSearchListAlphaToSearchAnimator.setDuration(250L);
				this.mSearchListAlphaToSearchAnimator.setInterpolator(sInterpolator1);
				this.mSearchListAlphaToSearchAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					public void onAnimationUpdate(ValueAnimator animation) {
						float fraction = (float) animation.getAnimatedValue();
						// The result list may be unset, so alpha is applied only when it is
						// present.
						if (VSearchView.this.mSearchList != null) {
							VSearchView.this.mSearchList.setAlpha(fraction);
						}

					}
				});
			}

			return this.mSearchListAlphaToSearchAnimator;
		} else {
			if (this.mSearchListAlphaToNormalAnimator == null) {
				this.mSearchListAlphaToNormalAnimator = ValueAnimator.ofFloat(new float[]{1.0F, 0.0F});
				// Fading the list out takes the full 500 ms switch, against 250 ms to fade it in.
				this.mSearchListAlphaToNormalAnimator.setDuration(500L);
				this.mSearchListAlphaToNormalAnimator.setInterpolator(sInterpolator1);
				this.mSearchListAlphaToNormalAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					public void onAnimationUpdate(ValueAnimator animation) {
						float fraction = (float) animation.getAnimatedValue();
						if (VSearchView.this.mSearchList != null) {
							VSearchView.this.mSearchList.setAlpha(fraction);
						}

					}
				});
			}

			return this.mSearchListAlphaToNormalAnimator;
		}
	}

	private ValueAnimator createTitleAlphaAnimator(boolean isToSearch) {
		if (isToSearch) {
			if (this.mTitleAlphaToSearchAnimator == null) {
				// The fake toolbar fades out in 183 ms, quickly compared with its 500 ms fade
				// back.
				this.mTitleAlphaToSearchAnimator = ValueAnimator.ofFloat(new float[]{1.0F, 0.0F});
				this.mTitleAlphaToSearchAnimator.setDuration(183L);
				this.mTitleAlphaToSearchAnimator.setInterpolator(sInterpolator2);
				this.mTitleAlphaToSearchAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					public void onAnimationUpdate(ValueAnimator animation) {
						float fraction = (float) animation.getAnimatedValue();
						if (VSearchView.this.mFakeTitleView != null) {
							VSearchView.this.mFakeTitleView.setAlpha(fraction);
						}

					}
				});
			}

			return this.mTitleAlphaToSearchAnimator;
		} else {
			if (this.mTitleAlphaToNormalAnimator == null) {
				this.mTitleAlphaToNormalAnimator = ValueAnimator.ofFloat(new float[]{0.0F, 1.0F});
				this.mTitleAlphaToNormalAnimator.setDuration(500L);
				this.mTitleAlphaToNormalAnimator.setInterpolator(sInterpolator3);
				this.mTitleAlphaToNormalAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					public void onAnimationUpdate(ValueAnimator animation) {
						float fraction = (float) animation.getAnimatedValue();
						if (VSearchView.this.mFakeTitleView != null) {
							VSearchView.this.mFakeTitleView.setAlpha(fraction);
						}

					}
				});
			}

			return this.mTitleAlphaToNormalAnimator;
		}
	}

	private ValueAnimator createTitleScaleAnimator(boolean isToSearch) {
		if (isToSearch) {
			if (this.mTitleScaleToSearchAnimator == null) {
				// The real toolbar title shrinks to a scale of 0.8 going into search and returns
				// to 1 going out, through scaleTitle.
				this.mTitleScaleToSearchAnimator = ValueAnimator.ofFloat(new float[]{1.0F, 0.8F});
				this.mTitleScaleToSearchAnimator.setDuration(500L);
				this.mTitleScaleToSearchAnimator.setInterpolator(sInterpolator1);
				this.mTitleScaleToSearchAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					public void onAnimationUpdate(ValueAnimator animation) {
						float fraction = (float) animation.getAnimatedValue();
						if (VSearchView.this.mToolbar != null) {
							VSearchView.this.scaleTitle(fraction);
						}

					}
				});
			}

			return this.mTitleScaleToSearchAnimator;
		} else {
			if (this.mTitleScaleToNormalAnimator == null) {
				this.mTitleScaleToNormalAnimator = ValueAnimator.ofFloat(0.8F, 1.0F);
				this.mTitleScaleToNormalAnimator.setDuration(500L);
				this.mTitleScaleToNormalAnimator.setInterpolator(sInterpolator3);
				this.mTitleScaleToNormalAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					public void onAnimationUpdate(ValueAnimator animation) {
						float fraction = (float) animation.getAnimatedValue();
						if (VSearchView.this.mToolbar != null) {
							VSearchView.this.scaleTitle(fraction);
						}

					}
				});
			}

			return this.mTitleScaleToNormalAnimator;
		}
	}

	/**
	 * Gives the button wrap_content params when it has none, then measures with UNSPECIFIED width
	 * and height. The result is the natural width of its text, padding and background.
	 */
	private int getRightButtonWidth() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.mRightButton.getLayoutParams();
		if (lp == null) {
			lp = new LinearLayout.LayoutParams(-2, -2);
		}

		this.mRightButton.setLayoutParams(lp);
		int widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, 0);
		int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, 0);
		this.mRightButton.measure(widthMeasureSpec, heightMeasureSpec);
		return this.mRightButton.getMeasuredWidth();
	}

	/**
	 * 递归查找EditText
	 *
	 * @param viewGroup
	 * @return
	 */
	private EditText getSysSearchEdit(ViewGroup viewGroup) {
		// Walks the children in order and returns at the first one that is either an EditText or a
		// ViewGroup. For a ViewGroup, the recursive result is returned as is.
		int count = viewGroup.getChildCount();

		for (int i = 0; i < count; ++i) {
			View childAt = viewGroup.getChildAt(i);
			if (childAt instanceof EditText) {
				return (EditText) childAt;
			}

			if (childAt instanceof ViewGroup) {
				return this.getSysSearchEdit((ViewGroup) childAt);
			}
		}

		return null;
	}

	private void hideInput(boolean isLayoutToNormalAnim) {
		if (isLayoutToNormalAnim) {
			// Only the switch back makes the field unfocusable, so a tap cannot reopen the
			// keyboard in normal state; showInput restores focusability.
			this.mSearchEdit.setFocusable(false);
			this.mSearchEdit.setFocusableInTouchMode(false);
			this.mSearchEdit.requestFocus();
		}

		InputMethodManager imm = (InputMethodManager) this.mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(this.mSearchEdit.getWindowToken(), 0);
		}

	}

	private void showInput() {
		// Focusability must be restored before requestFocus, since hideInput(true) removes it. The
		// keyboard is then requested for the edit text.
		this.mSearchEdit.setFocusable(true);
		this.mSearchEdit.setFocusableInTouchMode(true);
		this.mSearchEdit.requestFocus();
		InputMethodManager imm = (InputMethodManager) this.mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(this.mSearchEdit, 0);
		}

	}

	private void init(Context context, AttributeSet attrs) {
		this.mContext = context;
		// Attributes resolve against searchViewStyle and the VSearchView_Widget default style.
		// searchCompatType is read only when present, so otherwise mCompatToRom stays
		// COMPAT_UNKNOWN.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VSearchView, R.attr.searchViewStyle, R.style.VSearchView_Widget);
		int styleType = R.styleable.VSearchView_searchCompatType;
		if (typedArray.hasValue(styleType)) {
			this.mCompatToRom = typedArray.getInt(styleType, COMPAT_UNKNOWN);
		}

		this.mShowSysSearchView = this.showSysSearchView();
		if (this.mShowSysSearchView) {
			VLogUtils.d(TAG, "show System Search_vsearchview_4.1.0.1");
			// The array is recycled here because none of the own-row setup below runs on this
			// path.
			typedArray.recycle();
			this.mSysSearchView = new SearchView(context);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
			this.addView(this.mSysSearchView, layoutParams);
		} else {
			//系统搜索框不使用以下代码
			VLogUtils.d(TAG, "show VSearchView_vsearchview_4.1.0.1");
			this.mIsGlobalTheme = VGlobalThemeUtils.isApplyGlobalTheme(this.mContext);
			this.setOrientation(LinearLayout.HORIZONTAL);
			int paddingStart = typedArray.getDimensionPixelOffset(R.styleable.VSearchView_android_paddingStart, 0);
			int paddingEnd = typedArray.getDimensionPixelOffset(R.styleable.VSearchView_android_paddingEnd, 0);
			this.setPadding(paddingStart, typedArray.getDimensionPixelOffset(R.styleable.VSearchView_android_paddingTop, 0), paddingEnd, typedArray.getDimensionPixelOffset(R.styleable.VSearchView_android_paddingBottom, 0));
			// Order matters: the content container must exist before the icon, edit text and clear
			// button are added into it. The cancel button is added after the container so it
			// follows it in the row.
			this.setupSearchContent(typedArray);
			this.setupSearchIndicatorImage(typedArray);
			this.setupSearchEdit();
			this.setupSearchClear(typedArray);
			this.setupRightButton(typedArray);
			this.initHighlightParams(typedArray);
			// mSearchIconMarginEnd is read before the optional icons are created because their
			// start margin uses it.
			styleType = R.styleable.VSearchView_searchIconMarginEnd;
			if (typedArray.hasValue(styleType)) {
				this.mSearchIconMarginEnd = typedArray.getDimensionPixelOffset(styleType, 0);
			}

			styleType = R.styleable.VSearchView_searchFirstIcon;
			if (typedArray.hasValue(styleType)) {
				this.setupSearchFirstImage(typedArray.getDrawable(styleType));
			}

			styleType = R.styleable.VSearchView_searchSecondIcon;
			if (typedArray.hasValue(styleType)) {
				this.setupSearchSecondImage(typedArray.getDrawable(styleType));
			}

			// A global theme overrides both the bar background and the result background with
			// named drawables.
			this.mSearchResultBackground = typedArray.getDrawable(R.styleable.VSearchView_searchResultBg);
			if (this.mIsGlobalTheme) {
				this.setBackground(VResUtils.getDrawable(this.mContext, VGlobalThemeUtils.getGlobalIdentifier(this.mContext, "vigour_list_search_bar_bg_light", "drawable", "vivo")));
				this.mSearchResultBackground = VResUtils.getDrawable(this.mContext, VGlobalThemeUtils.getGlobalIdentifier(this.mContext, "vigour_window_settting_background_light", "drawable", "vivo"));
			}

			int defaultHeight = VResUtils.getDimensionPixelSize(this.mContext, R.dimen.torviria_search_view_min_height_rom13_0);
			// The minimum height falls back to the library dimension when the attribute is absent.
			this.setMinimumHeight(typedArray.getDimensionPixelOffset(R.styleable.VSearchView_android_minHeight, defaultHeight));
			typedArray.recycle();
			// Night mode darkens the empty-query scrim from alpha 35 to 220.
			if (this.isNightMode()) {
				this.mSearchResultShadowAlpha = 220;
			}

			// A LinearLayout skips onDraw unless this is cleared, and onDraw is what paints the
			// underlines.
			this.setWillNotDraw(false);
			this.setFontScaleLevel(this.mDefaultFontScaleLevel);
			this.updateSearchContentAccessibility();
			//系统搜索框不使用以上代码
		}
	}

	private void initDrawingParams(boolean changed) {
		int layoutDirection = this.getLayoutDirection();
		// 1 is LAYOUT_DIRECTION_RTL; in RTL the start and end coordinates mirror around the
		// content and the button.
		boolean isRtl = layoutDirection == 1;
		// On a pad both lines are inset: the content line by the container's padding, and the
		// button line to just the width of the button text, centred in the button's padded area.
		if (this.isPad) {
			this.mSearchContentLineStartX = (float) (isRtl ? this.mSearchContent.getRight() - this.mSearchContent.getPaddingRight() : this.mSearchContent.getLeft() + this.mSearchContent.getPaddingLeft());
			this.mSearchContentLineEndX = (float) (isRtl ? this.mSearchContent.getLeft() + this.mSearchContent.getPaddingLeft() : this.mSearchContent.getRight() - this.mSearchContent.getPaddingRight());
			float textWidth = this.mRightButton.getPaint().measureText(this.mRightButton.getText().toString());
			// endSpace is half the padded width left around the text. For a 200 px button with 20
			// px side padding and 80 px of text, it is (200-20-20-80)/2 = 40.
			float endSpace = ((float) Math.abs(this.mRightButton.getLeft() - this.mRightButton.getRight()) - (float) this.mRightButton.getPaddingLeft() - (float) this.mRightButton.getPaddingRight() - textWidth) / 2.0F;
			// LTR example with a view width of 1080, end padding 48 and the button above: start is
			// 1080-48-20-80-40 = 892 and end is 972, an 80 px line that matches the text.
			this.mRightButtonLineStartX = isRtl ? this.getPaddingLeft() + this.mRightButton.getPaddingLeft() + textWidth + endSpace : this.getWidth() - this.getPaddingRight() - this.mRightButton.getPaddingRight() - textWidth - endSpace;
			this.mRightButtonLineEndX = isRtl ? this.getPaddingLeft() + this.mRightButton.getPaddingLeft() + endSpace : this.getWidth() - this.getPaddingRight() - this.mRightButton.getPaddingRight() - endSpace;
		} else {
			// On a phone, the content line spans the container's bounds and the button line spans
			// the whole button width next to the end padding.
			this.mSearchContentLineStartX = (float) (isRtl ? this.mSearchContent.getRight() : this.mSearchContent.getLeft());
			this.mSearchContentLineEndX = (float) (isRtl ? this.mSearchContent.getLeft() : this.mSearchContent.getRight());
			this.mRightButtonLineStartX = (float) (isRtl ? this.getPaddingEnd() + this.mRightButton.getWidth() : this.getWidth() - this.getPaddingEnd() - this.mRightButton.getWidth());
			this.mRightButtonLineEndX = (float) (isRtl ? this.getPaddingEnd() : this.getWidth() - this.getPaddingEnd());
		}

		// The animated ends are reset only on a real or forced layout change, so ordinary
		// relayouts during an animation do not snap them. They are placed for whichever state
		// isInSearch reports.
		if (changed || this.mForceLayoutChange) {
			if (this.isInSearch) {
				this.mSearchContentLineEndDrawingX = this.mSearchContentLineEndX;
				this.mRightButtonLineStartDrawingX = this.mRightButtonLineStartX;
			} else {
				this.mSearchContentLineEndDrawingX = this.mRightButtonLineEndX;
				this.mRightButtonLineStartDrawingX = this.mRightButtonLineEndX;
			}

			this.mLineDrawingY = (float) this.mSearchContent.getBottom() + VPixelUtils.dp2Px(5.0F);
			this.mForceLayoutChange = false;
		}

		// After the first layout the container's weight is dropped, so later widths come from the
		// explicit width that switches set.
		if (this.firstDraw) {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.mSearchContent.getLayoutParams();
			layoutParams.weight = 0.0F;
			this.mSearchContent.setLayoutParams(layoutParams);
			this.firstDraw = false;
		}

	}

	private void initHighlightParams(TypedArray a) {
		// 1 is ANTI_ALIAS_FLAG, and the stroke width comes from a dimension resource.
		this.mPaint = new Paint(1);
		this.mPaint.setStrokeWidth((float) this.mContext.getResources().getDimensionPixelOffset(R.dimen.torviria_search_line_stroke_width_rom13_0));
		this.mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		int drawableId;
		if (this.mIsGlobalTheme) {
			drawableId = R.color.torviria_vsearchview_search_content_line_rom14_0;
			this.mCurrentSearchContentLineColor = VResUtils.getColor(this.mContext, drawableId);
			drawableId = R.color.torviria_vsearchview_right_button_line_rom14_0;
			this.mCurrentRightButtonLineColor = VResUtils.getColor(this.mContext, drawableId);
		} else {
			// Without a global theme the colors come from styled attributes. They default to 0,
			// which is fully transparent.
			this.mCurrentSearchContentLineColor = a.getColor(R.styleable.VSearchView_searchContentLineColor, 0);
			this.mCurrentRightButtonLineColor = a.getColor(R.styleable.VSearchView_rightButtonLineColor, 0);
		}

		this.mDefaultSearchContentLineColor = this.mCurrentSearchContentLineColor;
		this.mDefaultRightButtonLineColor = this.mCurrentRightButtonLineColor;
	}

	private boolean isAnimRunning() {
		// isStarted stays true from start() until end or cancel, so this covers the whole animated
		// switch. Switches made without animation never set it.
		return this.mLayoutToSearchAnimator != null && this.mLayoutToSearchAnimator.isStarted() || this.mLayoutToNormalAnimator != null && this.mLayoutToNormalAnimator.isStarted();
	}

	private boolean isNightMode() {
		// 48 is UI_MODE_NIGHT_MASK and 32 is UI_MODE_NIGHT_YES.
		return (this.mContext.getResources().getConfiguration().uiMode & 48) == 32;
	}

	private void onSearchTextChanged(String s) {
		if (this.mSearchList != null) {
			// A non-empty query, or disabled scrim changes, ends any running to-search layout
			// animation at once and shows the result background. An empty query restores the
			// scrim.
			if (!s.equals("") || mDisableShadowAlphaBgChange) {
				if (this.mSwitchWithAnimator && this.mLayoutToSearchAnimator != null && this.mLayoutToSearchAnimator.isRunning()) {
					this.mLayoutToSearchAnimator.end();
				}

				if (this.mSearchResultBackground instanceof ColorDrawable) {
					int bgColor = ((ColorDrawable) this.mSearchResultBackground).getColor();
					this.mSearchList.setBackgroundColor(bgColor);
				} else {
					this.mSearchList.setBackground(this.mSearchResultBackground);
				}
			} else {
				// Shifting the alpha into the top byte gives black at that opacity; for example,
				// 220 gives 0xDC000000.
				this.mSearchList.setBackgroundColor(this.mSearchResultShadowAlpha << 24);
			}

		}
	}

	private void onSwitchToNormalEnd() {
		if (this.mToolbar != null) {
			((MarginLayoutParams) this.mToolbar.getLayoutParams()).topMargin = 0;
		}

		if (this.mMovingContainer != null) {
			this.mMovingContainer.setY(0.0F);
		}

		if (this.mFakeTitleView != null) {
			this.mFakeTitleView.setVisibility(View.INVISIBLE);
		}

		if (this.mSearchList != null) {
			this.mSearchList.setVisibility(View.INVISIBLE);
		}

		this.isInSearch = false;
		this.mSearchContent.setImportantForAccessibility(1);
		this.mSearchEdit.setImportantForAccessibility(2);
	}

	private void onSwitchToNormalStart() {
	}

	private void onSwitchToSearchEnd() {
		// isInSearch becomes true only here, so the back key passes through until the switch
		// completes. Accessibility moves from the container to the edit text.
		this.isInSearch = true;
		this.mSearchContent.setImportantForAccessibility(2);
		this.mSearchEdit.setImportantForAccessibility(1);
	}

	private void onSwitchToSearchStart() {
		if (this.mSearchList != null) {
			// Every step here needs a result list. The list is shown fully opaque over a
			// transparent background, and the toolbar gets a negative top margin equal to its
			// height minus mSearchStateMarginTop; for example, 150 - 30 gives -120.
			this.mSearchList.setBackgroundColor(0);
			this.mSearchList.setVisibility(View.VISIBLE);
			this.mSearchList.setAlpha(1.0F);
			if (this.mToolbar != null) {
				this.mTitleHeight = this.mToolbar.getHeight() - this.mSearchStateMarginTop;
				((MarginLayoutParams) this.mToolbar.getLayoutParams()).topMargin = -this.mTitleHeight;
			}

			if (this.mFakeTitleView != null) {
				this.mFakeTitleView.setVisibility(View.VISIBLE);
			}

		}
	}

	private void onSwitchingToNormal(float fraction) {
		if (this.mMovingContainer != null) {
			// Going back, the fraction falls from 1 to 0, so the container slides from 0 down to
			// mTitleHeight. That matches where it will sit once onSwitchToNormalEnd clears the
			// toolbar margin and the offset together.
			this.mMovingContainer.setY((float) this.mTitleHeight * (1.0F - fraction));
		}

		if (this.mSearchList != null) {
			this.mSearchList.setAlpha(fraction);
		}

	}

	private void onSwitchingToSearch(float fraction) {
		if (this.mSearchList != null) {
			if (this.mMovingContainer != null) {
				// The same formula is used on the way in: with mTitleHeight 120, the container
				// starts at 120 and reaches 0, offsetting the toolbar's negative margin.
				this.mMovingContainer.setY((float) this.mTitleHeight * (1.0F - fraction));
			}

			if (!mDisableShadowAlphaBgChange) {
				// The scrim alpha ramps with the fraction and is truncated; for example, 35 * 0.5
				// = 17.5 gives alpha 17.
				this.mSearchList.setBackgroundColor((int) ((float) this.mSearchResultShadowAlpha * fraction) << 24);
			} else {
				if (this.mSearchResultBackground instanceof ColorDrawable) {
					int drawableColor = ((ColorDrawable) this.mSearchResultBackground).getColor();
					this.mSearchList.setBackgroundColor(drawableColor);
				} else {
					this.mSearchList.setBackground(this.mSearchResultBackground);
				}
			}

		}
	}

	private void resetRightButtonWidth() {
		//系统组件不使用以下代码
		this.mRightButtonWidth = this.getRightButtonWidth();
		this.mRightButton.getLayoutParams().width = this.mRightButtonWidth;
		this.mRightButton.requestLayout();
		//系统搜索框不使用以上代码
	}

	private void scaleTitle(float scale) {
		try {
			String verticalLineColor = VToolbar.TORVIRIA_TOOLBAR_VERTICAL_LINE_COLOR;
			Method scaleTitleMethod;
			// VToolbar.scaleTitle is found by reflection and invoked on mToolbar. Any exception,
			// including one from a toolbar that is not a VToolbar, is swallowed so the switch
			// continues.
			scaleTitleMethod = VToolbar.class.getDeclaredMethod("scaleTitle", float.class);
			scaleTitleMethod.setAccessible(true);
			scaleTitleMethod.invoke(this.mToolbar, scale);
		} catch (Exception ignored) {
		}
	}

	/**
	 * 为 searchEdit 的文本选择手柄着色
	 */
	private void setSelectHandleTint(ColorStateList colorStateList, PorterDuff.Mode mode) {
		// The handle getters and setters exist from API 29, and each handle is tinted only when
		// present.
		if (Build.VERSION.SDK_INT >= 29) {
			Drawable leftHandleDrawable = this.mSearchEdit.getTextSelectHandleLeft();
			Drawable rightHandleDrawable = this.mSearchEdit.getTextSelectHandleRight();
			Drawable centerHandleDrawable = this.mSearchEdit.getTextSelectHandle();
			if (leftHandleDrawable != null) {
				this.mSearchEdit.setTextSelectHandleLeft(VViewUtils.tintDrawableColor(leftHandleDrawable, colorStateList, mode));
			}

			if (rightHandleDrawable != null) {
				this.mSearchEdit.setTextSelectHandleRight(VViewUtils.tintDrawableColor(rightHandleDrawable, colorStateList, mode));
			}

			if (centerHandleDrawable != null) {
				this.mSearchEdit.setTextSelectHandle(VViewUtils.tintDrawableColor(centerHandleDrawable, colorStateList, mode));
			}
		}

	}

	private void setSearchEditTextCursorTint(ColorStateList cursorColor, PorterDuff.Mode mode, boolean isDefault) {
		// Skipped below API 29, or when the requested default color equals the current one; a null
		// color is stored as -1. The handles are tinted too, and isDefault decides whether this
		// color becomes the one restored by setViewDefaultColor.
		if (Build.VERSION.SDK_INT >= 29 && (cursorColor == null || cursorColor.getDefaultColor() != this.mCurrentSearchTextCursorColor)) {
			Drawable cursorDrawable = this.mSearchEdit.getTextCursorDrawable();
			this.mSearchEdit.setTextCursorDrawable(VViewUtils.tintDrawableColor(cursorDrawable, cursorColor, mode));
			this.setSelectHandleTint(cursorColor, PorterDuff.Mode.SRC_IN);
			if (isDefault) {
				this.mDefaultSearchTextCursorColor = cursorColor;
			}

			this.mCurrentSearchTextCursorColor = cursorColor == null ? -1 : cursorColor.getDefaultColor();
		}

	}

	public void setClearIconTint(ColorStateList clearColor, PorterDuff.Mode mode, boolean isDefault) {
		if (!this.mShowSysSearchView) {
			// Uses the same guard as the cursor tint. It always tints the stored mClearIcon rather
			// than the drawable currently shown.
			if (clearColor == null || clearColor.getDefaultColor() != this.mCurrentSearchClearColor) {
				this.mSearchClear.setImageDrawable(VViewUtils.tintDrawableColor(this.mClearIcon, clearColor, mode));
				if (isDefault) {
					this.mDefaultSearchClearColor = clearColor;
				}

				this.mCurrentSearchClearColor = clearColor == null ? -1 : clearColor.getDefaultColor();
			}
		}
	}

	public void setRightButtonLineColor(int lineColor, boolean isDefault) {
		if (!this.mShowSysSearchView) {
			// Equal colors are ignored. Otherwise the line is redrawn, and isDefault also records
			// the color as the default.
			if (this.mCurrentRightButtonLineColor != lineColor) {
				this.mCurrentRightButtonLineColor = lineColor;
				if (isDefault) {
					this.mDefaultRightButtonLineColor = this.mCurrentRightButtonLineColor;
				}

				this.invalidate();
			}
		}
	}

	public void setSearchContentLineColor(int lineColor, boolean isDefault) {
		if (!this.mShowSysSearchView) {
			if (this.mCurrentSearchContentLineColor != lineColor) {
				this.mCurrentSearchContentLineColor = lineColor;
				if (isDefault) {
					this.mDefaultSearchContentLineColor = this.mCurrentSearchContentLineColor;
				}

				this.invalidate();
			}
		}
	}

	private boolean showSysSearchView() {
		// COMPAT_UNKNOWN, or any value other than the two constants, gives the system view when
		// the merged ROM version is below 14. COMPAT_LATEST never gives it. COMPAT_TO_ROM11 gives
		// it when the current ROM version is below 14, so 13.5 gives true and 14.0 gives false.
		if (this.mCompatToRom != COMPAT_TO_ROM11 && this.mCompatToRom != COMPAT_LATEST) {
			if (VRomVersionUtils.getMergedRomVersion(this.mContext) < 14.0F) {
				VLogUtils.d("VSearchView", "compat to mergedRom");
				return true;
			}
		} else {
			if (this.mCompatToRom == COMPAT_LATEST) {
				VLogUtils.d("VSearchView", "user set COMPAT_LATEST");
				return false;
			}
			if (VRomVersionUtils.getCurrentRomVersion() < 14.0F) {
				VLogUtils.d("VSearchView", "user set COMPAT_TO_ROM11");
				return true;
			}
		}
		return false;
	}

	private void switchToNormalInternal() {
		// The clear button is hidden before the set starts, since the text was already cleared
		// silently.
		if (this.mSearchClear.getVisibility() == View.VISIBLE) {
			this.mSearchClear.setVisibility(View.GONE);
		}

		AnimatorSet animatorSet = new AnimatorSet();
		// The title scale and alpha animators join only when a toolbar is set, and all animators
		// in the set start together.
		if (this.mToolbar != null) {
			animatorSet.playTogether(new Animator[]{this.createTitleScaleAnimator(false), this.createTitleAlphaAnimator(false), this.createRightButtonLineAnimator(false), this.createRightButtonAlphaAnimator(false), this.createSearchContentLineAnimator(false), this.createSearchListAlphaAnimator(false), this.createLayoutAnimator(false)});
		} else {
			animatorSet.playTogether(new Animator[]{this.createRightButtonLineAnimator(false), this.createRightButtonAlphaAnimator(false), this.createSearchContentLineAnimator(false), this.createSearchListAlphaAnimator(false), this.createLayoutAnimator(false)});
		}

		animatorSet.start();
	}

	private void switchToSearchInternal() {
		// The width and shrink amount are captured from the current layout before the set starts,
		// because updateLayoutParam reads them on every frame.
		this.mSearchContentWidthDiff = this.mRightButtonWidth;
		this.mSearchContentOriginWidth = this.mSearchContent.getWidth();
		AnimatorSet animatorSet = new AnimatorSet();
		if (this.mToolbar != null) {
			animatorSet.playTogether(new Animator[]{this.createTitleScaleAnimator(true), this.createTitleAlphaAnimator(true), this.createRightButtonLineAnimator(true), this.createRightButtonAlphaAnimator(true), this.createSearchContentLineAnimator(true), this.createSearchListAlphaAnimator(true), this.createLayoutAnimator(true)});
		} else {
			animatorSet.playTogether(new Animator[]{this.createRightButtonLineAnimator(true), this.createRightButtonAlphaAnimator(true), this.createSearchContentLineAnimator(true), this.createSearchListAlphaAnimator(true), this.createLayoutAnimator(true)});
		}

		animatorSet.start();
	}

	private void switchWithoutAnimator(boolean isToSearch) {
		if (isToSearch) {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.mSearchContent.getLayoutParams();
			// Weight 1 is applied now, and the rest waits for a posted run so the container has a
			// measured width to shrink from.
			layoutParams.weight = 1.0F;
			this.mSearchContent.setLayoutParams(layoutParams);
			this.post(new Runnable() {
				public void run() {
					VSearchView.this.showInput();
					LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams) VSearchView.this.mSearchContent.getLayoutParams();
					contentParams.weight = 1.0F;
					VSearchView.this.mSearchContentWidthDiff = VSearchView.this.mRightButtonWidth;
					VSearchView.this.mSearchContentOriginWidth = VSearchView.this.mSearchContent.getWidth();
					VSearchView.this.mRightButton.setAlpha(1.0F);
					// The width becomes the measured width minus the cancel button's width, for
					// example 900 - 180 = 720, matching the end of the animated path.
					contentParams.width = VSearchView.this.mSearchContentOriginWidth - VSearchView.this.mSearchContentWidthDiff;
					VSearchView.this.mSearchContent.setLayoutParams(contentParams);
					// The animated hooks run in order with the final fraction, and the fake title
					// is hidden rather than faded.
					VSearchView.this.onSwitchToSearchStart();
					if (VSearchView.this.mFakeTitleView != null) {
						VSearchView.this.mFakeTitleView.setVisibility(View.INVISIBLE);
					}

					VSearchView.this.onSwitchingToSearch(1.0F);
					VSearchView.this.onSwitchToSearchEnd();
					// The line ends are set in a further posted run, so they are read after the
					// width change above has been requested.
					VSearchView.this.post(new Runnable() {
						public void run() {
							VSearchView.this.mSearchContentLineEndDrawingX = VSearchView.this.mSearchContentLineEndX;
							VSearchView.this.mRightButtonLineStartDrawingX = VSearchView.this.mRightButtonLineStartX;
							VSearchView.this.invalidate();
						}
					});
				}
			});
		} else {
			// The switch back runs synchronously: focus and keyboard go away, the container keeps
			// its current width with no weight, and the button becomes transparent. Both lines
			// collapse to mRightButtonLineEndX, and the normal hooks run with fraction 0.
			this.hideInput(true);
			LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams) this.mSearchContent.getLayoutParams();
			contentParams.weight = 0.0F;
			this.mSearchContentOriginWidth = this.mSearchContent.getWidth();
			this.mRightButton.setAlpha(0.0F);
			contentParams.width = this.mSearchContentOriginWidth;
			this.mSearchContent.setLayoutParams(contentParams);
			if (this.mSearchClear.getVisibility() == View.VISIBLE) {
				this.mSearchClear.setVisibility(View.GONE);
			}

			this.mRightButtonLineStartDrawingX = this.mRightButtonLineEndX;
			this.mSearchContentLineEndDrawingX = this.mRightButtonLineEndX;
			this.invalidate();
			this.onSwitchToNormalStart();
			this.onSwitchingToNormal(0.0F);
			this.onSwitchToNormalEnd();
		}

	}

	private void updateIndicatorColor() {
		// Passes this view, as the ISystemColorRom14 callback, and the follow flag to
		// VThemeIconUtils.setSystemColorOS4.
		VThemeIconUtils.setSystemColorOS4(this.mContext, this.mFollowSystemColor, this);
	}

	private void updateLayoutParam(float fraction) {
		LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams) this.mSearchContent.getLayoutParams();
		// Width equals origin minus fraction times diff, truncated to int. With origin 900 and
		// diff 180, the width is 900 at 0, 810 at 0.5 and 720 at 1.
		contentParams.width = (int) ((float) this.mSearchContentOriginWidth - fraction * (float) this.mSearchContentWidthDiff);
		this.mSearchContent.setLayoutParams(contentParams);
	}

	//+ 对外界面开放接口声明
	public interface SearchListener {
	}

	/**
	 * A plain LinearLayout subclass with only a context constructor, used as the search content
	 * container.
	 */
	private class ExtendSearchContent extends LinearLayout {
		ExtendSearchContent(Context context) {
			super(context);
		}
	}
}
