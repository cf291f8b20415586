/*
 * Draws a vertical index strip as an ImageView: header bitmaps, index text rows and footer bitmaps
 * are painted into one offscreen bitmap that becomes the view's image, with a rounded highlight
 * behind the selected row and another behind a hovered row. onMeasure chooses between showing
 * every entry and a folded mode, in which changeMode keeps special entries visible and groups runs
 * of ordinary entries behind "." placeholders so the rows fit the available height.
 * mAlphabetbackup holds the full list, mAlphabet the rows actually shown, and mPosition the
 * full-list positions where shown rows start. Most setters set isNeedUpdate and request layout,
 * after which onLayout or onDraw call createIfNeed, which rebuilds the bitmap only when that flag,
 * a size change or a hover is pending. Touch and hover y coordinates become a shown row and then,
 * through getSimpledModePosition, an index into the full list that SlideListener, accessibility
 * announcements and haptic feedback receive.
 */
package com.torviria.widget.components.indexbar;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VTextWeightUtils;
import com.torviria.core.utils.VThemeIconUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class VThumbSelector extends ImageView { //NOSONAR
    private static final String TAG = "vindexbar_4.1.0.3_VThumbSelector";

    /**
     * Drawn and measured in place of any entry that is null or has no content, so such an entry
     * still takes a row.
     */
    private static final String DEFAULT_CONTENT = "";
    /**
     * Text of the placeholder rows created in folded mode; createAlphabetBitmap compares each
     * row's text with it to draw those rows a quarter font height higher.
     */
    private static final String DEFAULT_PLACEHOLDER = ".";
    /**
     * Sentinel that getSimpledModePosition returns when a touch lies below the view or a row has
     * no recorded start; onTouchEvent skips all listener handling for it.
     */
    private static final int INVALID_POSITION = -1000;
    /**
     * Values for setGravity; createIfNeed uses them to place the block of rows at the top, middle
     * or bottom of the content area.
     */
    public static final int GRAVITY_TOP = 0;
    public static final int GRAVITY_CENTER = 1;
    public static final int GRAVITY_BOTTOM = 2;

    /**
     * Entries whose content equals one of these strings are marked special by isSpecial and are
     * kept as their own rows when changeMode folds the list, unless the special budget is used up.
     */
    private static final List<String> DEFAULT_SPECIAL = Arrays.asList("#", "#", "A", "a", "Z", "z");

    /**
     * mPaint draws the text and the header and footer bitmaps, mActivePaint the selected-row
     * highlight and mHoverPaint the hovered-row highlight.
     */
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mActivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mHoverPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Height of one row in pixels, the larger of the font height and a minimum row height;
     * calculateFontAndTextHeight rewrites it, and touch mapping, drawing and measuring all divide
     * or multiply by it.
     */
    protected float mTextHeight = 0;
    /**
     * mLastWidth and mLastHeight remember the last size seen by createIfNeed so a resize forces a
     * rebuild; mFontHeight is the rounded font box height used to centre text in a row.
     */
    private float mTextWidth = 0, mLastWidth = 0, mLastHeight = 0, mFontHeight = 0, mActiveWidth = 0, mActiveHeight = 0, mActiveRadius = 0;
    private List<VIndexBarContent> mAlphabet = new ArrayList<>();

    /**
     * Filled only by changeMode in folded mode: for each shown row it records the index in
     * mAlphabetbackup where that row starts, and touch mapping and highlight placement look rows
     * up in it.
     */
    private List<Integer> mPosition = new ArrayList<>();
    /**
     * Full entry list; changeMode rebuilds mAlphabet from it, and accessibility text and
     * performAccessibilityAction bounds use it.
     */
    private List<VIndexBarContent> mAlphabetbackup = new ArrayList<>();
    /**
     * Bitmaps drawn one per row, headers above the text rows and footers below them; they count
     * toward showItemCount and itemCount.
     */
    private List<Bitmap> mHeader = new ArrayList<>(), mFooter = new ArrayList<>();
    /**
     * isNeedUpdate asks createIfNeed to rebuild the bitmap; isHover asks for one rebuild that also
     * paints the hover highlight and is cleared after it.
     */
    private boolean isNeedUpdate = true, isHover = false, isSimpledMode = false, enableAutoSwitch = false;
    /**
     * mAlphabetPrePos is the selected row start (a full-list index in folded mode, a row
     * otherwise); mAlphabetPreRealPos is the exact full-list entry, which in folded mode can lie
     * inside a placeholder.
     */
    private int mAlphabetPrePos = -1, mAlphabetPreRealPos = -1;
    /**
     * Hovered row in the same scheme as mAlphabetPrePos; -1 means nothing is hovered.
     */
    private int mAlphabetHoverPos = -1;
    /**
     * Distance from the top padding to the first row, derived from mGravity in createIfNeed and
     * never negative.
     */
    protected float mAlphabetOffset = 0;
    /**
     * Static, so one lookup serves every instance; it stays null until the first successful
     * reflection lookup.
     */
    private static Method getStringPropMethod = null;// 缓存SystemProperties的方法，优化性能
    private Context mContext = null;
    private Bitmap drawableBitmap;
    /**
     * isConfigChanged forces createAlphabetBitmap to allocate a new bitmap; hapticEnabled is
     * re-read from system settings on each ACTION_DOWN.
     */
    private boolean isConfigChanged, hapticEnabled = false;
    private SlideListener mListener = null;
    /**
     * Height that onMeasure hands to folded mode; 0 makes changeMode show every entry.
     */
    private float mLimitedHeight = 0;
    /**
     * Row height in pixels used by full display mode outside folded mode, still raised to at least
     * the font height.
     */
    private float mCustomHeight;
    /**
     * isTouching is set on ACTION_MOVE and cleared on ACTION_UP or ACTION_CANCEL; while it is set
     * setActivePostion ignores external positions.
     */
    protected boolean isToastFixed = true, isTouching = false;
    /**
     * Y of the last processed touch event, kept for subclasses.
     */
    protected float mTouchY = 0;
    protected int mToastBgColor = 0;
    protected boolean isToastBgColorSet = false;
    protected boolean isAutoAdaptNightMode = true;
    /**
     * Size of drawableBitmap, compared with the requested size to decide whether a new bitmap must
     * be allocated.
     */
    private int bitmapWidth, bitmapHeight;
    private int mGravity = GRAVITY_CENTER;
    private boolean isFullDisplayMode = false;
    private boolean isFollowSystemScaling = true;
    protected boolean isApplyGlobalTheme;
    private int oldOrientation;
    /**
     * In auto-switch mode a measured height below this value selects folded mode; the constructor
     * defaults it to 1000 dp.
     */
    private int autoSwitchHeight;
    protected float mRomVersion;
    private boolean isFollowColor, isFollowRadius;
    private String mRoleDes;
    private boolean isTalkback;

    /**
     * Canvas bound to drawableBitmap; it is replaced together with the bitmap, so it always draws
     * into the current one.
     */
    private Canvas alphabetCanvas;

    private Vibrator mVibrator;
    /**
     * Static and set by every constructor from a system property, so the latest instance's reading
     * applies to all; vibrate runs only when it is true.
     */
    private static boolean isSupportAmplitudeMotor;

    /**
     * Each section argument is an index into getAlphabetBackup(), which in folded mode can point
     * at an entry hidden inside a placeholder.
     */
    public interface SlideListener {
        /** Called when the hand starts dragging. */
        void onSlideStart(View view, int section);

        /** Called when the currently active section changes. */
        void onPositionChanged(View view, int section);

        /** Called when the hand stops dragging. */
        void onSlideEnd(View view);
    }


    /**
     * Handles a step made by an accessibility scroll action: stops current speech, announces the
     * newly selected entry, then notifies the listener and vibrates.
     */
    private void accessibilityAction(int section) {
        try {
            AccessibilityManager accessibilityManager = (AccessibilityManager) mContext.getSystemService(Context.ACCESSIBILITY_SERVICE);
            accessibilityManager.interrupt();
            // An out-of-range section throws here and is only logged; the listener and vibration
            // below still run.
            announceForAccessibility(VResUtils.getString(mContext, R.string.torviria_vindex_selected, getAlphabetBackup().get(section).getContent()));
        } catch (Exception e) {
            VLogUtils.e(TAG, "accessibilityAction exception = " + e.getMessage());
        }

        if (mListener != null) {
            mListener.onPositionChanged(VThumbSelector.this, section);
        }
        if (isSupportAmplitudeMotor && hapticEnabled) {
            vibrate();
        }
    }

    /**
     * With system scaling followed this is the current display density; otherwise it comes from
     * the initial display density, and a failed lookup yields 0, which turns every dp size
     * computed from it into 0.
     */
    protected float getCurrentDensity() {
        float density = mContext.getResources().getDisplayMetrics().density;
        if (!isFollowSystemScaling) {
            density = getDefaultDisplayDensity();
            VLogUtils.i(TAG, "default density = " + density);
        }
        return density;
    }

    /**
     * Reads the display density through hidden window manager calls by reflection; any exception
     * is logged and 0 is returned.
     */
    private float getDefaultDisplayDensity() {
        float density = 0.0f;
        try {
            Class<?> mClass = Class.forName("android.view.WindowManagerGlobal");
            Method method = mClass.getMethod("getWindowManagerService");
            method.setAccessible(true);
            // getWindowManagerService is static, so the receiver passed to invoke is ignored.
            Object mWM = method.invoke(mClass);
            mClass = mWM.getClass();
            method = mClass.getMethod("getInitialDisplayDensity", int.class);
            method.setAccessible(true);
            // Display id 0 is the default display; for example 480 dpi gives 480 / 160 = 3.0.
            int densityDpi = (int) method.invoke(mWM, 0);
            if (densityDpi != 0) {
                density = densityDpi / 160.0f;
            }
        } catch (Exception e) {
            VLogUtils.e(TAG, "getDefaultDisplayDensity," + e);
        }
        return density;
    }

    /**
     * Sets mFontHeight and mTextHeight from the current paint, screen rotation, mode and full
     * display settings; because it reads isSimpledMode, callers switching mode set the flag first.
     */
    private void calculateFontAndTextHeight() {
        final float mDensity = getCurrentDensity();
        Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
        // The font box height is |leading + ascent| + descent truncated to an int; for example
        // ascent -32.5, leading 0 and descent 8.4 give 40.
        mFontHeight = (int) (Math.abs(fontMetrics.leading + fontMetrics.ascent) + fontMetrics.descent);

        float minItemHeight = 0;
        // Landscape rotations allow shorter rows outside folded mode: 15 dp instead of 18 dp;
        // folded mode uses 16 dp either way.
        int orientation = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        switch (orientation) {
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                VLogUtils.i(TAG, "横屏");
                minItemHeight = isSimpledMode ? 16 * mDensity : 15 * mDensity;
                break;
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
            default:
                VLogUtils.i(TAG, "竖屏");
                minItemHeight = isSimpledMode ? 16 * mDensity : 18 * mDensity;
                break;
        }
        // Full display mode uses mCustomHeight, or 16 dp in folded mode, instead of the rotation
        // minimum; the font height is always a floor, for example max(54, 40) = 54 at density 3 in
        // portrait.
        mTextHeight = Math.max(isFullDisplayMode() ? isSimpledMode ? 16 * mDensity : getCustomHeight() : minItemHeight, mFontHeight);
    }

    /**
     * Decides whether an entry keeps its own row when the list is folded; entries that are null or
     * have no content are never special, even at the ends.
     */
    private boolean isSpecial(int position, int allSize, VIndexBarContent mIndexBarContent) {
        if (mIndexBarContent == null || TextUtils.isEmpty(mIndexBarContent.getContent())) return false;
        // The first and last entries are special, so folding always leaves both ends visible.
        if (position == 0 || position == allSize - 1) return true;

        // The entry's own flag is ORed in, so a flag set earlier survives recomputation unless
        // changeMode cleared it.
        return DEFAULT_SPECIAL.contains(mIndexBarContent.getContent()) || mIndexBarContent.isSpecial();
    }

    /**
     * Sets the index contents.
     *
     * @param objects
     */
    public void setAlphabetContent(List<VIndexBarContent> objects) {
        // Both lists are cleared and refilled with the same objects, and isSpecial writes its flag
        // onto those objects.
        mAlphabet.clear();
        mAlphabetbackup.clear();

        if (objects != null) {
            int allSize = objects.size();
            for (int position = 0; position < allSize; position++) {
                VIndexBarContent mIndexBarContent = objects.get(position);
                // Special flags are computed from the full size so the first and last entries are
                // marked.
                mIndexBarContent.setSpecial(isSpecial(position, allSize, mIndexBarContent));
                mAlphabet.add(mIndexBarContent);
                mAlphabetbackup.add(mIndexBarContent);
            }
        }

        // Only the flag is reset; mAlphabet now holds the full list, and the next measure pass
        // decides whether to fold again.
        if (isSimpledMode) {
            isSimpledMode = false;
        }
        updateThumbSelector();
    }

    /**
     * Rows currently drawn: shown entries plus headers and footers.
     */
    protected int showItemCount() {
        return mAlphabet.size() + mHeader.size() + mFooter.size();
    }

    /**
     * Rows needed to show every entry unfolded; onMeasure compares heights against this count.
     */
    private int itemCount() {
        return mAlphabetbackup.size() + mHeader.size() + mFooter.size();
    }

    /**
     * Used by setActivePostion for external selection; out-of-range positions become -1 and are
     * then ignored.
     */
    protected void changeActivePosition(int position) {
        if (position >= itemCount() || position < 0) {
            position = -1;
        }
        // In folded mode a position that is not a row start snaps down to the nearest earlier
        // start; with starts [0, 1, 5, 9] a position of 7 becomes 5.
        if (isSimpledMode && !mPosition.contains(position)) {
            int allSize = mPosition.size();
            for (int i = 0; i < allSize; i++) {
                if (position > mPosition.get(i)) {
                    if (i == allSize - 1) {
                        position = mPosition.get(i);
                    } else {
                        if (position < mPosition.get(i + 1)) {
                            position = mPosition.get(i);
                        }
                    }
                }
            }
        }

        // Both stored positions take the snapped value, so an external selection never points
        // inside a placeholder.
        if (position >= 0 && position != mAlphabetPrePos) {
            mAlphabetPrePos = position;
            mAlphabetPreRealPos = position;
            isNeedUpdate = true;
            requestLayout();
        }
    }

    /**
     * needUpdate forces a refold even when the mode is unchanged, which onMeasure uses when the
     * limited height changed.
     */
    private void setSimpledMode(boolean isSimpled, boolean needUpdate) {
        if (mAlphabetbackup == null) {
            return;
        }
        // The row height is recomputed before changeMode because the folding arithmetic divides by
        // it.
        if (this.isSimpledMode != isSimpled || needUpdate) {
            isSimpledMode = isSimpled;
            calculateFontAndTextHeight();
            changeMode(isSimpled);
        }
    }

    /**
     * Rebuilds mAlphabet and mPosition from mAlphabetbackup, folding when isLimited is true and
     * mLimitedHeight is positive, then requests a redraw.
     */
    private void changeMode(boolean isLimited) {
        // Special flags are recomputed first, so flags cleared by an earlier limited pass can
        // return.
        int allSize = mAlphabetbackup.size();
        for (int i = 0; i < allSize; i++) {
            VIndexBarContent mIndexBarContent = mAlphabetbackup.get(i);
            mIndexBarContent.setSpecial(isSpecial(i, allSize, mIndexBarContent));
        }
        List<VIndexBarContent> alphabetTemp = new ArrayList<>();
        alphabetTemp.addAll(mAlphabetbackup);

        mAlphabet.clear();
        mPosition.clear();

        // Worked case for A to Z with no headers, mLimitedHeight 600 and mTextHeight 54: 11 rows
        // fit, A and Z are special, and the rows become A . F . K . P . U . Z, each "." hiding
        // four letters.
        if (isLimited && mLimitedHeight > 0) {
            // Number of whole rows that fit in the limited height, 600 / 54 = 11 in the example.
            int mBaseItemCount = (int) (mLimitedHeight / mTextHeight);
            VLogUtils.d(TAG, "limitedCount=" + mBaseItemCount);
            // Provisional visibility; the special count below sets it again.
            setVisibility(mBaseItemCount > 3 ? VISIBLE : INVISIBLE);

            // Headers and footers use up special rows first; any special entry beyond the
            // available rows loses its flag and can be folded.
            int specialCount = mHeader.size() + mFooter.size();
            for (VIndexBarContent content : alphabetTemp) {
                if (content.isSpecial()) {
                    if (specialCount >= mBaseItemCount) {
                        content.setSpecial(false);
                    } else {
                        specialCount++;
                    }
                }
            }

            VLogUtils.d(TAG, "specialNumber=" + specialCount);

            // The view is hidden when special rows alone would fill every available row.
            setVisibility(specialCount < mBaseItemCount ? VISIBLE : INVISIBLE);

            // Entries left to fold plus header and footer rows, 26 - 2 + 0 = 24 in the example.
            int limitedCount = alphabetTemp.size() - specialCount + mHeader.size() + mFooter.size();
            // Ordinary rows available, halved because each folded group needs a placeholder row
            // and a visible entry, (11 - 2 - 1) / 2 = 4.
            int mEchoCount = (mBaseItemCount - specialCount - 1) / 2;

            // Entries hidden per placeholder, (24 - 4) / 5 = 4 in the example.
            int mAlphabetItemCount = (limitedCount - mEchoCount) / (mEchoCount + 1);

            // Grows the group by one when the estimated row count times the row height would
            // exceed the limit; in the example (2 + 9) × 54 = 594 fits in 600, so 4 stays.
            if ((specialCount + (((limitedCount - mAlphabetItemCount) / (mAlphabetItemCount + 1) + 1) * 2 - 1)) * mTextHeight > mLimitedHeight) {
                mAlphabetItemCount += 1;
            }
            // A group is always at least two entries, so a placeholder never stands for a single
            // entry.
            if (mAlphabetItemCount == 1) {
                mAlphabetItemCount = 2;
            }
            List<VIndexBarContent> alphabetPlace = new ArrayList<>();
            int count = 0;
            int allSize3 = alphabetTemp.size();
            // Ordinary entries fill a group until it is full, when a placeholder holding them is
            // added; the entry after a full group is shown itself and starts the count again.
            for (int position3 = 0; position3 < allSize3; position3++) {
                VIndexBarContent mIndexBarContent = alphabetTemp.get(position3);
                // The first entry of each group records the group's start in mPosition.
                if (!mIndexBarContent.isSpecial() && count != mAlphabetItemCount) {
                    if (count == 0) mPosition.add(position3);
                    alphabetPlace.add(mIndexBarContent);
                    if (count == mAlphabetItemCount - 1) {
                        VIndexBarContent mPlace = new VIndexBarContent(DEFAULT_PLACEHOLDER, false);
                        mPlace.setPlaceHolder(true);
                        mPlace.addPlacedContent(alphabetPlace, true);
                        mAlphabet.add(mPlace);
                    }
                    count++;
                } else if (count == mAlphabetItemCount && position3 < allSize3 - 1 && alphabetTemp.get(position3 + 1).isSpecial() && !mIndexBarContent.isSpecial()) {
                    if (mIndexBarContent.isSpecial()) {
                        mAlphabet.add(mIndexBarContent);
                        mPosition.add(position3);
                    } else {
                        int size = mAlphabet.size();
                        alphabetPlace.add(mIndexBarContent);
                        mAlphabet.get(size - 1).addPlacedContent(alphabetPlace, true);
                    }
                } else {
                    // When the final entry arrives after an unfinished group and the entry before
                    // it is ordinary, the last two recorded starts and the last shown row are
                    // dropped and earlier entries are appended to what is then the last row's
                    // hidden entries; failures are only logged.
                    if (count < mAlphabetItemCount) {
                        if (position3 == alphabetTemp.size() - 1) {
                            allSize = position3 - 1;
                            if (!alphabetTemp.get(allSize).isSpecial()) {
                                try {
                                    mPosition.remove(mPosition.size() - 1);
                                    mPosition.remove(mPosition.size() - 1);
                                    mAlphabet.remove(mAlphabet.size() - 1);
                                    for (int i1 = allSize - count; i1 < position3; i1++) {
                                        mAlphabet.get(mAlphabet.size() - 1).getPlacedContent().add(alphabetTemp.get(i1));
                                    }
                                } catch (Exception e) {
                                    VLogUtils.e(TAG, e.getMessage());
                                }
                            }
                        }
                    }

                    // A special entry, or an ordinary one after a full group, gets its own row and
                    // restarts grouping.
                    count = 0;
                    alphabetPlace.clear();
                    mAlphabet.add(mIndexBarContent);
                    mPosition.add(position3);
                }
            }
        } else {
            // Unlimited mode shows every entry and leaves mPosition empty.
            int allSize3 = alphabetTemp.size();
            for (int position3 = 0; position3 < allSize3; position3++) {
                VIndexBarContent mIndexBarContent = alphabetTemp.get(position3);
                mAlphabet.add(mIndexBarContent);
            }
            setVisibility(VISIBLE);
        }

        updateThumbSelector();
    }

    /**
     * Updates the content in this view.
     */
    public void updateThumbSelector() {
        // Nothing happens while the view is not VISIBLE, so such changes appear only after another
        // rebuild trigger such as a resize.
        if (getVisibility() == VISIBLE) {
            isNeedUpdate = true;
            requestLayout();
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only an orientation change forces a new bitmap and redraw; invalidate leads to onDraw,
        // which calls createIfNeed.
        if (oldOrientation != newConfig.orientation) {
            isConfigChanged = true;
            isNeedUpdate = true;
            invalidate();
            oldOrientation = newConfig.orientation;
        }
        // Colour and radius hooks run on every configuration change, for example after a theme
        // change.
        checkFollowColor();
        checkFollowRadius();
    }

    public int getAutoSwitchHeight() {
        return autoSwitchHeight;
    }

    public void setAutoSwitchHeight(int autoSwitchHeight) {
        this.autoSwitchHeight = autoSwitchHeight;
    }

    public boolean isEnableAutoSwitchMode() {
        return enableAutoSwitch;
    }

    public void setEnableAutoSwitchMode(boolean enableAutoSwitchMode) {
        this.enableAutoSwitch = enableAutoSwitchMode;
    }

    /**
     * Accessibility scroll actions step through the full list by one entry and announce the
     * result; they return true even when already at an end.
     */
    @Override
    public boolean performAccessibilityAction(int action, Bundle args) {
        if (!isEnabled()) {
            return false;
        }

        // 8192 is ACTION_SCROLL_BACKWARD and moves to the next entry; 4096 is
        // ACTION_SCROLL_FORWARD and moves to the previous one.
        if (action == 8192) {
            if (mAlphabetPreRealPos < mAlphabetbackup.size() - 1) {
                int section = mAlphabetPreRealPos + 1;
                VLogUtils.d(TAG, "ACTION_SCROLL_BACKWARD");
                setActivePostion(section);
                accessibilityAction(section);
            }
        } else if (action == 4096) {
            if (mAlphabetPreRealPos > 0) {
                int section = mAlphabetPreRealPos - 1;
                VLogUtils.d(TAG, "ACTION_SCROLL_FORWARD");
                setActivePostion(section);
                accessibilityAction(section);
            }
        } else {
            return super.performAccessibilityAction(action, args);
        }
        // Unhandled actions return from the super call above; this return covers the two scroll
        // actions.
        return true;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        // Exposes the strip as an adjustable control whose description is the current entry text.
        super.onInitializeAccessibilityNodeInfo(info);

        String description = "";
        if (mAlphabetbackup != null && mAlphabetbackup.size() > 0) {
            // Clamps the stored exact position into the list range, changing state, so later
            // scroll actions start from a valid entry.
            mAlphabetPreRealPos = mAlphabetPreRealPos < 0 ? 0 : mAlphabetPreRealPos;
            mAlphabetPreRealPos = mAlphabetPreRealPos >= mAlphabetbackup.size() ? mAlphabetbackup.size() - 1 : mAlphabetPreRealPos;
            description = mAlphabetbackup.get(mAlphabetPreRealPos).getContent();
        }
        info.setContentDescription(description);
        // A custom role description from setCusRolDes wins; otherwise the string resource is used.
        info.getExtras().putCharSequence("AccessibilityNodeInfo.roleDescription", TextUtils.isEmpty(mRoleDes) ? getResources().getString(R.string.torviria_vindex_role_description_rom13_5) : mRoleDes);
        info.setScrollable(true);
        // Reporting the SeekBar class and the two scroll actions makes accessibility services
        // treat the strip as a slider that performAccessibilityAction can step.
        info.setClassName(SeekBar.class.getName());
        info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_BACKWARD);
        info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_FORWARD);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Canvas night-mode handling is set through VReflectionUtils before anything is drawn.
        VReflectionUtils.setCanvasNightMode(canvas, 0);
        super.onDraw(canvas);
        // The bitmap shown in this frame was built earlier; a rebuild here installs a new image
        // after super.onDraw has drawn the old one.
        createIfNeed(canvas.getWidth(), canvas.getHeight(), 1);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Layout passes the new bounds directly, unlike the draw path.
        super.onLayout(changed, left, top, right, bottom);
        createIfNeed(right - left, bottom - top, 2);
    }

    /**
     * from == 1 调用来自 draw
     * from == 2 调用来自 layout
     **/
    private void createIfNeed(int right, int bottom, int from) {
        int width = right;
        int height = bottom;
        // On the draw path the measured size, when positive, wins over the canvas size.
        if (from == 1) {
            int measuredHeight = getMeasuredHeight();
            if (measuredHeight > 0 && measuredHeight != bottom) {
                height = measuredHeight;
            }
            int measuredWidth = getMeasuredWidth();
            if (measuredWidth > 0 && measuredWidth != right) {
                width = measuredWidth;
            }
        }

        int d_width = width - getPaddingLeft() - getPaddingRight();
        int d_height = height - getPaddingTop() - getPaddingBottom();

        // For example width 60 with 10 px padding on each side leaves 40; a value of 0 or less
        // skips all drawing.
        if (d_width <= 0 || d_height <= 0) {
            return;
        }

        // Any size change forces a rebuild even if nothing else changed.
        if (mLastWidth != width || mLastHeight != height) {
            mLastWidth = width;
            mLastHeight = height;
            isNeedUpdate = true;
        }

        // Bitmap size is the padded content size, while row positions include the offset chosen by
        // gravity.
        if (isNeedUpdate && showItemCount() > 0) {
            mTextWidth = d_width;
            if (mGravity == GRAVITY_TOP) {
                mAlphabetOffset = 0;
            } else if (mGravity == GRAVITY_BOTTOM) {
                // For example content height 800 and 11 rows of 54 give 206 at the bottom and 103
                // when centred.
                mAlphabetOffset = d_height - showItemCount() * mTextHeight;
            } else {
                mAlphabetOffset = (d_height - showItemCount() * mTextHeight) / 2;
            }
            // Content taller than the view starts at the top instead of at a negative offset.
            mAlphabetOffset = mAlphabetOffset > 0 ? mAlphabetOffset : 0;

            setImageBitmap(createAlphabetBitmap(d_width, d_height));
            isNeedUpdate = false;
        }

        // A pending hover rebuilds once more and then clears isHover; when both flags are set the
        // bitmap is built twice in one pass.
        if (isHover && showItemCount() > 0) {
            mTextWidth = d_width;
            if (mGravity == GRAVITY_TOP) {
                mAlphabetOffset = 0;
            } else if (mGravity == GRAVITY_BOTTOM) {
                mAlphabetOffset = d_height - showItemCount() * mTextHeight;
            } else {
                mAlphabetOffset = (d_height - showItemCount() * mTextHeight) / 2;
            }
            mAlphabetOffset = mAlphabetOffset > 0 ? mAlphabetOffset : 0;
            setImageBitmap(createAlphabetBitmap(d_width, d_height));
            isHover = false;
        }
    }

    /**
     * Uses the drawable's intrinsic size, which has to be positive for createBitmap; opaque
     * drawables get RGB_565, others ARGB_8888 to keep transparency.
     */
    protected Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap mBitmap = Bitmap.createBitmap(mContext.getResources().getDisplayMetrics(),drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(mBitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return mBitmap;
    }

    private Bitmap createAlphabetBitmap(int width, int height) {
        // The bitmap and its canvas are reused unless missing, resized or invalidated by an
        // orientation change; it is cleared to transparent before each redraw.
        if (drawableBitmap == null || bitmapHeight != height || bitmapWidth != width || isConfigChanged) {
            VLogUtils.d(TAG, "create drawableBitmap");
            isConfigChanged = false;
            // Draw items on Bitmap
            drawableBitmap = Bitmap.createBitmap(mContext.getResources().getDisplayMetrics(),width, height, Bitmap.Config.ARGB_8888);
            bitmapHeight = height;
            bitmapWidth = width;
            alphabetCanvas = new Canvas(drawableBitmap);
            VReflectionUtils.setCanvasNightMode(alphabetCanvas, 0);
        }

        alphabetCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();

        // items are laid out with the sizes from before the recalculation below
        float l = mTextWidth;
        float m = mTextHeight;
        calculateFontAndTextHeight();

        float x, y;
        int centerX = width / 2;
        if (isHover) {
            drawHoverActive(centerX, alphabetCanvas);
        } else {
            drawActive(centerX, alphabetCanvas);
        }
        // Row 0 starts at the top padding plus the gravity offset, and index runs across headers,
        // text and footers, so every item takes the next row.
        int startY = (int) (mAlphabetOffset + getPaddingTop());
        Iterator<Bitmap> iterator = mHeader.iterator();
        int index = 0;
        while (iterator.hasNext()) {
            Bitmap mBitmap = iterator.next();
            Rect src = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
            // The destination rect starts at (l - w) / 2 and reaches l, one row tall, and the
            // bitmap is scaled into it; for l 60 and w 40 it spans 10 to 60.
            x = l > mBitmap.getWidth() ? (l - mBitmap.getWidth()) / 2 : 0;
            y = index * m + startY;
            Rect dst = new Rect((int) x, (int) y, (int) l, (int) (y + m));
            alphabetCanvas.drawBitmap(mBitmap, src, dst, mPaint);
            index++;
        }

        int allSize = mAlphabet.size();
        for (int position = 0; position < allSize; position++) {
            VIndexBarContent mIndexBarContent = mAlphabet.get(position);
            String temp = (mIndexBarContent == null || TextUtils.isEmpty(mIndexBarContent.getContent())) ? DEFAULT_CONTENT : mIndexBarContent.getContent();
            // Text is centred horizontally, or starts at 0 when wider than the row.
            x = l > mPaint.measureText(temp) ? (l - mPaint.measureText(temp)) / 2 : 0;
            // Placeholders are raised by a quarter font height; with m 54, font height 40 and
            // descent 10 a normal baseline in row 2 is 145 and a placeholder's is 135.
            if (temp.equals(DEFAULT_PLACEHOLDER)) {
                y = startY + (index * m + (m - mFontHeight) / 2 + mFontHeight - Math.abs(fontMetrics.descent) - mFontHeight / 4);
            } else {
                // The baseline centres the font box in the row: row top + (m - font height) / 2 +
                // font height - descent.
                y = startY + (index * m + (m - mFontHeight) / 2 + mFontHeight - Math.abs(fontMetrics.descent));
            }
            alphabetCanvas.drawText(temp, x, y, mPaint);
            index++;
        }

        iterator = mFooter.iterator();
        while (iterator.hasNext()) {
            Bitmap mBitmap = iterator.next();
            Rect src = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
            x = l > mBitmap.getWidth() ? (l - mBitmap.getWidth()) / 2 : 0;
            y = index * m + startY;
            Rect dst = new Rect((int) x, (int) y, (int) l, (int) (y + m));
            alphabetCanvas.drawBitmap(mBitmap, src, dst, mPaint);
            index++;
        }
        return drawableBitmap;
    }

    /**
     * Maps a drag along the strip to rows and entries, informs the listener, and consumes every
     * event once a press starts on the rows.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press above or below the drawn rows returns false so the touch can go to other
                // views; otherwise control falls through.
                if (event.getY() < getPaddingTop() + mAlphabetOffset) {
                    return false;
                }
                if (event.getY() > getPaddingTop() + mAlphabetOffset + (showItemCount() - 1) * mTextHeight + mTextHeight) {
                    return false;
                }
            default:
                break;
        }

        float startY = getPaddingTop() + mAlphabetOffset;
        if (showItemCount() > 0 && mTextHeight > 0) {
            // Row under the finger, clamped to the shown rows so dragging past either end keeps
            // the first or last row.
            int position = (int) ((event.getY() - startY) / mTextHeight);
            if (position < 0) {
                position = 0;
            }
            if (position >= showItemCount()) {
                position = showItemCount() - 1;
            }
            float item_offset;
            // Vertical centre of the touched row, handed to setOnTouchEvent.
            if (position <= 0) {
                item_offset = startY + mTextHeight / 2;
            } else {
                item_offset = startY + position * mTextHeight + mTextHeight / 2;
            }

            int position_real_temp;
            // Element 0 is the row start position and element 1 the exact full-list entry; outside
            // folded mode both are the row.
            int positionData[] = getSimpledModePosition(event, position, startY);
            position = positionData[0];
            position_real_temp = positionData[1];

            mTouchY = event.getY();
            // Events mapped to INVALID_POSITION skip listener handling but still reach
            // setOnTouchEvent below.
            if (position != INVALID_POSITION && (position >= 0 || event.getAction() == MotionEvent.ACTION_DOWN)) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The haptic setting defaults to enabled when missing.
                        hapticEnabled = Settings.System.getInt(mContext.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 1) != 0;
                        if (isSupportAmplitudeMotor && hapticEnabled) {
                            vibrate();
                        }
                        if (mListener != null) {
                            mListener.onSlideStart(this, position_real_temp);
                        }

                        // A press selects at once, storing the row start and exact entry and
                        // redrawing the highlight.
                        if (position >= 0 && position != mAlphabetPrePos) {
                            mAlphabetPrePos = position;
                            mAlphabetPreRealPos = position_real_temp;
                            isNeedUpdate = true;
                            invalidate();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // isTouching makes setActivePostion ignore outside updates until the
                        // finger lifts.
                        isTouching = true;

                        if (position >= 0 && position != mAlphabetPrePos) {
                            isNeedUpdate = true;
                            invalidate();
                        }

                        // Inside a placeholder the exact entry can change while the row stays the
                        // same, so either change triggers an announcement and callback.
                        boolean isUpdate = (position >= 0 && position != mAlphabetPrePos) || (position_real_temp >= 0 && position_real_temp != mAlphabetPreRealPos);
                        if (mListener != null && isUpdate) {
                            try {
                                AccessibilityManager accessibilityManager = (AccessibilityManager) mContext.getSystemService(Context.ACCESSIBILITY_SERVICE);
                                accessibilityManager.interrupt();
                                announceForAccessibility(VResUtils.getString(mContext, R.string.torviria_vindex_selected, getAlphabetBackup().get(position_real_temp).getContent()));
                            } catch (Exception e) {
                                VLogUtils.e(TAG, "ACTION_MOVE AccessibilityManager exception = " + e.getMessage());
                            }
                            // The listener gets the exact full-list index, never the shown row.
                            mListener.onPositionChanged(this, position_real_temp);
                            mAlphabetPrePos = position;
                            mAlphabetPreRealPos = position_real_temp;
                            if (isSupportAmplitudeMotor && hapticEnabled) {
                                vibrate();
                            }
                        }
                        break;
                    // Lift and cancel both end the drag, redraw, and call onSlideEnd.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        isTouching = false;
                        isNeedUpdate = true;
                        invalidate();

                        if (mListener != null) {
                            mListener.onSlideEnd(this);
                        }
                        break;
                    default:
                        break;
                }
            }

            // Called for every processed event, including ones mapped to INVALID_POSITION.
            setOnTouchEvent(event, position, position_real_temp, item_offset);
        }
        return true;
    }

    /**
     * Empty hook for subclasses, receiving the row, exact entry and row centre y for each
     * processed touch event.
     */
    protected void setOnTouchEvent(MotionEvent event, int position, int position_real_temp, float item_offset) {

    }

    /**
     * Draws the selection as a rounded rect of the active size, centred horizontally on posX and
     * vertically on the selected row.
     */
    private void drawActive(int posX, Canvas canvas) {
        RectF rect = new RectF(posX - mActiveWidth / 2, getActiveCenterY() - mActiveHeight / 2, posX + mActiveWidth / 2, getActiveCenterY() + mActiveHeight / 2);
        canvas.drawRoundRect(rect, mActiveRadius, mActiveRadius, mActivePaint);
    }

    /**
     * Returns the selected row's centre y; for example offset 103, no top padding, row 3 and row
     * height 54 give 103 + 162 + 27 = 292.
     */
    protected int getActiveCenterY() {
        int y = (int) (getPaddingTop() + mAlphabetOffset);
        float mActiveCenterY = 0;
        // In folded mode the row is the index of the stored start in mPosition; a start that is
        // not recorded gives -1 and falls back to the first row.
        if (isSimpledMode) {
            int position = 0;
            try {
                position = mPosition.indexOf(mAlphabetPrePos);
            } catch (Exception e) {
            }
            if (position > 0) {
                mActiveCenterY = y + (position) * mTextHeight + mTextHeight / 2;
            } else {
                mActiveCenterY = y + mTextHeight / 2;
            }
        } else if (mAlphabetPrePos > 0) {
            mActiveCenterY = y + (mAlphabetPrePos) * mTextHeight + mTextHeight / 2;
        } else {
            mActiveCenterY = y + mTextHeight / 2;
        }
        return (int) mActiveCenterY;
    }

    /**
     * The hover highlight is drawn after the selection, so it covers it when both are on one row.
     */
    private void drawHoverActive(int posX, Canvas canvas) {
        drawActive(posX, canvas);

        RectF rect = new RectF(posX - mActiveWidth / 2, getActiveHoverCenterY() - mActiveHeight / 2, posX + mActiveWidth / 2, getActiveHoverCenterY() + mActiveHeight / 2);
        canvas.drawRoundRect(rect, mActiveRadius, mActiveRadius, mHoverPaint);
    }

    /**
     * Same mapping as getActiveCenterY, but for the hovered row.
     */
    protected int getActiveHoverCenterY() {
        int y = (int) (getPaddingTop() + mAlphabetOffset);
        float mActiveCenterY = 0;
        if (isSimpledMode) {
            int position = 0;
            try {
                position = mPosition.indexOf(mAlphabetHoverPos);
            } catch (Exception e) {
            }
            if (position > 0) {
                mActiveCenterY = y + (position) * mTextHeight + mTextHeight / 2;
            } else {
                mActiveCenterY = y + mTextHeight / 2;
            }
        } else if (mAlphabetHoverPos > 0) {
            mActiveCenterY = y + (mAlphabetHoverPos) * mTextHeight + mTextHeight / 2;
        } else {
            mActiveCenterY = y + mTextHeight / 2;
        }
        return (int) mActiveCenterY;
    }

    /**
     * From press to lift the parent may not intercept, so vertical drags stay with this view
     * inside scrolling parents.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Hover handling for mouse or stylus; the hover highlight follows the pointer unless TalkBack
     * is enabled.
     */
    @Override
    protected boolean dispatchHoverEvent(MotionEvent event) {
        // The assignment stores the TalkBack state on each hover event, re-reading secure settings
        // each time, and in that case leaves hover to the default handling.
        if (isTalkback = readAccessibilityServicesStatus(mContext)) {
            VLogUtils.d(TAG, "In talkback mode, custom hover events are not executed");
            return super.dispatchHoverEvent(event);
        }

        // Rows are found exactly as in onTouchEvent, so hover and touch agree on row boundaries.
        float startY = getPaddingTop() + mAlphabetOffset;
        if (showItemCount() > 0 && mTextHeight > 0) {
            int position = (int) ((event.getY() - startY) / mTextHeight);
            if (position < 0) {
                position = 0;
            }
            if (position >= showItemCount()) {
                position = showItemCount() - 1;
            }

            int position_temp[] = getSimpledModePosition(event, position, startY);

            // Enter and move only redraw when the hovered row changes; other actions such as
            // HOVER_EXIT are still passed on to super below.
            switch (event.getAction()) {
                case MotionEvent.ACTION_HOVER_ENTER:
                    if (position_temp[0] >= 0 && position_temp[0] != mAlphabetHoverPos) {
                        mAlphabetHoverPos = position_temp[0];
                        isHover = true;
                        invalidate();
                    }
                    break;
                case MotionEvent.ACTION_HOVER_MOVE:
                    boolean isUpdate = (position_temp[0] >= 0 && position_temp[0] != mAlphabetHoverPos);
                    if (isUpdate) {
                        isHover = true;
                        invalidate();
                        mAlphabetHoverPos = position_temp[0];
                    }
                    break;
                // Leaving clears the hover row and forces a full rebuild without the hover
                // highlight.
                case MotionEvent.ACTION_HOVER_EXIT:
                    isNeedUpdate = true;
                    isHover = false;
                    mAlphabetHoverPos = -1;
                    invalidate();
                    break;
            }
        }

        return super.dispatchHoverEvent(event);
    }

    /**
     * Turns a shown row into [row start, exact entry] in full-list indices; outside folded mode
     * both equal the row.
     */
    private int[] getSimpledModePosition(MotionEvent event, int position, float startY) {
        int[] position_temp = new int[2];
        if (isSimpledMode) {
            float mMoveDistance = event.getY() - startY;
            // A touch at or above the first row maps to entry 0.
            if (mMoveDistance <= 0) {
                position_temp[0] = 0;
                position_temp[1] = 0;
                return position_temp;
            }
            // Distances reaching the view height are rejected as INVALID_POSITION.
            if (mMoveDistance >= getHeight()) {
                position_temp[0] = INVALID_POSITION;
                position_temp[1] = INVALID_POSITION;
                return position_temp;
            }
            try {
                // A row with no recorded start throws here and yields INVALID_POSITION.
                int realPosition = mPosition.get(position);
                position_temp[0] = realPosition;
                try {
                    // Example: row 1 starting at entry 1 with 4 hidden entries, row height 54,
                    // touch 84 below the start: (84 - 54) / 13.5 = 2, so the exact entry is 3.
                    List<VIndexBarContent> placeHolders = mAlphabet.get(position).getPlacedContent();
                    if (placeHolders != null && placeHolders.size() > 0) {
                        int size = placeHolders.size();
                        // the offset inside a folded item selects one of its hidden entries
                        realPosition += (int) ((mMoveDistance - mTextHeight * position) / (mTextHeight / size));
                    }
                } catch (Exception e) {
                    VLogUtils.e(TAG, "getSimpledModePosition ex, ex=", e);
                }
                position_temp[1] = realPosition;
            } catch (Exception e) {
                position_temp[0] = INVALID_POSITION;
                position_temp[1] = INVALID_POSITION;
                return position_temp;
            }
        } else {
            position_temp[0] = position;
            position_temp[1] = position_temp[0];
        }

        return position_temp;
    }

    /**
     * Sets text size
     *
     * @param size
     */
    public void setTextSize(float size) {
        mPaint.setTextSize(size);
        calculateFontAndTextHeight();

        updateThumbSelector();
    }

    public float getTextSize() {
        return mPaint.getTextSize();
    }

    public void setTypeface(Typeface typeface) {
        mPaint.setTypeface(typeface);
        calculateFontAndTextHeight();

        updateThumbSelector();
    }


    /**
     * Colour alone does not change row height, so only a redraw is requested.
     */
    public void setTextColor(int color) {
        mPaint.setColor(color);
        updateThumbSelector();
    }

    public int getTextColor() {
        return mPaint.getColor();
    }

    /**
     * Also sets the minimum content width that onMeasure allows when width is not fixed.
     */
    public void setActiveWidth(int width) {
        mActiveWidth = width;
        updateThumbSelector();
    }

    public void setActiveHeight(int height) {
        mActiveHeight = height;
        updateThumbSelector();
    }

    public void setActiveRadius(int radius) {
        mActiveRadius = radius;
        updateThumbSelector();
    }

    public void setActiveColor(int color) {
        mActivePaint.setColor(color);
        updateThumbSelector();
    }

    /**
     * Ignored during a drag, so while the finger is down the selection follows only the touch.
     */
    public void setActivePostion(int position) {
        VLogUtils.d(TAG, "setActivePostion=" + position + ", isTouching=" + isTouching);
        if (isTouching) {
            return;
        }
        changeActivePosition(position);
    }

    /**
     * onMeasure calls this on every pass with a mode derived from the height, so a manual choice
     * holds only until the next measure.
     */
    public void setSimpledMode(boolean isSimpledMode) {
        if (mAlphabetbackup == null) {
            return;
        }
        if (this.isSimpledMode != isSimpledMode) {
            this.isSimpledMode = isSimpledMode;
            calculateFontAndTextHeight();
            changeMode(isSimpledMode);
        }
    }

    public boolean isSimpledMode() {
        return isSimpledMode;
    }

    /**
     * Header rows appear in the order added, above all text rows.
     */
    public void addHeader(Bitmap mIcon) {
        if (mIcon != null) {
            mHeader.add(mIcon);
            updateThumbSelector();
        }
    }

    /**
     * Returns the converted bitmap, the object delHeader needs to remove it again; null input adds
     * nothing.
     */
    public Bitmap addHeader(Drawable mIcon) {
        Bitmap mBitmap = null;
        if (mIcon != null) {
            mBitmap = drawableToBitmap(mIcon);
            addHeader(mBitmap);
        }
        return mBitmap;
    }

    /**
     * Removal matches by equals, so the exact Bitmap returned or passed when adding is needed.
     */
    public void delHeader(Bitmap mIcon) {
        if (mIcon != null) {
            mHeader.remove(mIcon);
            updateThumbSelector();
        }
    }

    /**
     * Returns the list itself; changing it directly does not request a rebuild.
     */
    public List<Bitmap> getHeader() {
        return mHeader;
    }

    public void addFooter(Bitmap mIcon) {
        if (mIcon != null) {
            mFooter.add(mIcon);
            updateThumbSelector();
        }
    }

    public Bitmap addFooter(Drawable mIcon) {
        Bitmap mBitmap = null;
        if (mIcon != null) {
            mBitmap = drawableToBitmap(mIcon);
            mFooter.add(mBitmap);
        }
        return mBitmap;
    }

    public void delFooter(Bitmap mIcon) {
        if (mIcon != null) {
            mFooter.remove(mIcon);
            updateThumbSelector();
        }
    }

    public List<Bitmap> getFooter() {
        return mFooter;
    }

    public List<VIndexBarContent> getAlphabet() {
        return mAlphabet;
    }

    public List<VIndexBarContent> getAlphabetBackup() {
        return mAlphabetbackup;
    }

    public float getCustomHeight() {
        return mCustomHeight;
    }

    /**
     * Returns the height needed to draw all items, or only the shown items in simpled mode.
     *
     * @return float
     */
    public float getDrawHeight() {
        float headerItemsSize = mTextHeight * itemCount();
        float showSize = mTextHeight * showItemCount();

        float y;
        y = getPaddingTop() + getPaddingBottom();
        float height = headerItemsSize + y;
        height = isSimpledMode ? showSize + y : height;
        return height;
    }

    public void setSlideListener(SlideListener listener) {
        this.mListener = listener;
    }

    public VThumbSelector(Context context) {
        this(context, null);
    }

    public VThumbSelector(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads styled attributes with dp defaults, sets up text and highlight paints, theme-following
     * flags and haptics, then computes the row height.
     */
    public VThumbSelector(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // View night-mode handling is set through VReflectionUtils as soon as the view exists.
        VReflectionUtils.setNightMode(VThumbSelector.this, 0);
        mContext = context;
        VLogUtils.d(TAG, "init");
        isApplyGlobalTheme = VGlobalThemeUtils.isApplyGlobalTheme(context);
        oldOrientation = getResources().getConfiguration().orientation;
        // isFollowSystemScaling still has its initial true here, so every default below uses the
        // current display density.
        float mDensity = getCurrentDensity();

        // Defaults come from the passed style attribute or, failing that, the library style
        // resource.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VThumbSelector, defStyle, R.style.Vigour_Widget_VThumbSelector);

        // Dimension defaults are dp values times density, for example 12 dp text at density 3 is
        // 36 px.
        autoSwitchHeight = (int) a.getDimension(R.styleable.VThumbSelector_autoSwitchHeight, 1000 * mDensity);
        float textSize = a.getDimension(R.styleable.VThumbSelector_thumbSelectorTextSize, 12 * mDensity);
        mPaint.setTextSize(textSize);
        mPaint.setColor(VResUtils.getColor(mContext, VGlobalThemeUtils.getGlobalIdentifier(mContext, a.getResourceId(R.styleable.VThumbSelector_thumbSelectorTextColor, R.color.torviria_vindexbar_text_color), isApplyGlobalTheme, "torviria_vindexbar_text_color", "color", "vivo")));
        mRomVersion = VRomVersionUtils.getMergedRomVersion(mContext);
        // A merged ROM version of 13 or higher selects a weighted typeface; the newer variant also
        // takes the text size in dp.
        if (mRomVersion >= 13.0f) {
            if (VTextWeightUtils.isNewTextWeight()) {
                mPaint.setTypeface(VTextWeightUtils.getHanYiTypefaceRom14(50, (int) (textSize / mDensity)));
            } else {
                mPaint.setTypeface(VTextWeightUtils.getHanYiTypeface(60));
            }
        }
        mPaint.setAntiAlias(true);

        // Highlight size defaults to 16 × 16 dp with 3 dp corners, truncated to whole pixels.
        mActiveHeight = (int) a.getDimension(R.styleable.VThumbSelector_thumbSelectorActiveHeight, 16 * mDensity);
        mActiveWidth = (int) a.getDimension(R.styleable.VThumbSelector_thumbSelectorActiveWidth, 16 * mDensity);
        mActiveRadius = (int) a.getDimension(R.styleable.VThumbSelector_thumbSelectorActiveRadius, 3 * mDensity);
        int mActiveColor = VResUtils.getColor(mContext, VGlobalThemeUtils.getGlobalIdentifier(mContext, a.getResourceId(R.styleable.VThumbSelector_thumbSelectorActiveColor, R.color.torviria_vindexbar_active_color_rom14_0), isApplyGlobalTheme, "torviria_vindexbar_active_color_rom14_0", "color", "vivo"));
        // The hover colour reads the same attribute as the active colour, so setting it gives both
        // highlights one colour; only the defaults differ.
        int mHoverColor = VResUtils.getColor(mContext, VGlobalThemeUtils.getGlobalIdentifier(mContext, a.getResourceId(R.styleable.VThumbSelector_thumbSelectorActiveColor, R.color.torviria_vindexbar_hover_color_rom14_0), isApplyGlobalTheme, "torviria_vindexbar_hover_color_rom14_0", "color", "vivo"));
        mActivePaint.setColor(mActiveColor);
        mHoverPaint.setColor(mHoverColor);

        // Whether to follow system colour and corner radius defaults to the current system
        // settings.
        isFollowColor = a.getBoolean(R.styleable.VThumbSelector_thumbSelectorFollowColor, VThemeIconUtils.getFollowSystemColor());
        isFollowRadius = a.getBoolean(R.styleable.VThumbSelector_thumbSelectorFollowRadius, VThemeIconUtils.getFollowSystemFillet());

        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Amplitude haptics are enabled only when the system property reads "1"; a failed read
        // returns the default "0".
        isSupportAmplitudeMotor = ("1").equals(getSystemPropString("persist.vivo.support.lra", "0"));

        a.recycle();
        calculateFontAndTextHeight();
        // The view is focusable, also in touch mode, so it can receive focus.
        setFocusableInTouchMode(true);
        setFocusable(true);
    }

    /**
     * VThemeIconUtils.setSystemColorOS4 decides which of the four colour hooks to call, based on
     * isFollowColor; here the hooks are empty for subclasses to fill.
     */
    protected void checkFollowColor() {
        VThemeIconUtils.setSystemColorOS4(getContext(), isFollowColor, new VThemeIconUtils.ISystemColorRom14() {
            @Override
            public void setSystemColorByDayModeRom14(int[] colors) {
                setThumbSystemColorByDayModeRom14(colors);
            }

            @Override
            public void setSystemColorNightModeRom14(int[] colors) {
                setThumbSystemColorNightModeRom14(colors);
            }

            @Override
            public void setSystemColorRom13AndLess(float alpha) {
                setThumbSystemColorRom13AndLess(alpha);
            }

            @Override
            public void setViewDefaultColor() {
                setThumbViewDefaultColor();
            }
        });
    }

    /**
     * Empty colour hooks that subclasses override; the base view keeps its paint colours.
     */
    protected void setThumbSystemColorByDayModeRom14(int[] colors) {

    }

    protected void setThumbSystemColorNightModeRom14(int[] colors) {

    }

    protected void setThumbSystemColorRom13AndLess(float alpha) {

    }

    protected void setThumbViewDefaultColor() {

    }


    /**
     * Level 1 is passed when not following the system radius, otherwise the system fillet level.
     */
    protected void checkFollowRadius() {
        if (!isFollowRadius) {
            setThumbRadius(1);
            return;
        }

        setThumbRadius(VThemeIconUtils.getSystemFilletLevel());
    }

    /**
     * Empty hook for subclasses to apply the chosen radius level.
     */
    protected void setThumbRadius(int fillet) {

    }

    /**
     * Clips the view to a rounded rect sized from the view's current size each time the outline is
     * taken.
     */
    protected void setViewRadius(View view, float mRadius) {
        if (view != null) {
            view.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), mRadius);
                }
            });
            view.setClipToOutline(true);
        }
    }

    /**
     * A null or empty text falls back to the default role description resource.
     */
    public void setCusRolDes(String des) {
        mRoleDes = des;
    }

    /**
     * Any value other than GRAVITY_TOP or GRAVITY_BOTTOM centres the rows.
     */
    public void setGravity(int gravity) {
        mGravity = gravity;

        if (getVisibility() == VISIBLE) {
            isNeedUpdate = true;
            requestLayout();
        }
    }

    public boolean isFullDisplayMode() {
        return isFullDisplayMode;
    }

    /**
     * Neither recomputes nor redraws; the new row height takes effect at the next
     * calculateFontAndTextHeight call, for example on measure.
     */
    public void setFullDisplayMode(boolean fullDisplayMode, float mHeight) {
        this.isFullDisplayMode = fullDisplayMode;
        this.mCustomHeight = mHeight;
    }

    /**
     * Converts a colour for night mode only when auto adaptation is on and the system is in night
     * mode.
     */
    protected int getThemeColor(Context context, int color) {
        return isAutoAdaptNightMode && VThemeIconUtils.isNightMode(context) ? VThemeIconUtils.changeToNightModeColor(color) : color;
    }

    public void setAutoAdaptNightMode(boolean isAutoAdaptNightMode) {
        this.isAutoAdaptNightMode = isAutoAdaptNightMode;
    }

    public void setFollowColor(boolean isFollowColor) {
        this.isFollowColor = isFollowColor;
        checkFollowColor();
    }

    public void setFollowRadius(boolean isFollowRadius) {
        this.isFollowRadius = isFollowRadius;
        checkFollowRadius();
    }

    /**
     * Only later density reads change; sizes read in the constructor keep the display density.
     */
    public void setFollowSystemScaling(boolean isFollowSystemScaling) {
        this.isFollowSystemScaling = isFollowSystemScaling;
    }

    public boolean isFollowSystemScaling() {
        return isFollowSystemScaling;
    }

    /**
     * Marks the colour as set and reruns the colour hooks so subclasses can apply it.
     */
    public void setToastBgColor(int backgroundColor) {
        mToastBgColor = backgroundColor;
        isToastBgColorSet = true;
        checkFollowColor();
    }

    /**
     * 读取系统属性接口
     *
     * @param key      表示读取的属性名称
     * @param defValue 表示属性的默认值
     * @return String返回属性对应的值
     */
    public static String getSystemPropString(String key, String defValue) {
        String value = defValue;
        try {
            // The reflected method is looked up once and cached; any failure returns defValue.
            if (getStringPropMethod == null) {
                Class<?> c = Class.forName("android.os.SystemProperties");
                getStringPropMethod = c.getMethod("get", new Class[]{String.class, String.class});
            }
            value = (String) (getStringPropMethod.invoke(null, key, defValue));
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * True only when the TalkBack service is among the enabled accessibility services; other
     * screen readers give false.
     */
    public static boolean readAccessibilityServicesStatus(Context context) {
        boolean isRead = false;
        String service = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        Set<ComponentName> enabledServices = new HashSet<>();
        readComponentNamesFromStringLocked(service, enabledServices, false);
        // Compared with ComponentName equality, so both package and class have to match.
        ComponentName talkbackName = new ComponentName("com.google.android.marvin.talkback", "com.google.android.marvin.talkback.TalkBackService");
        if (enabledServices.contains(talkbackName)) {
            isRead = true;
        }
        return isRead;
    }

    /**
     * Splits the colon-separated list of flattened component names; a null list leaves the set
     * empty when not merging.
     */
    private static void readComponentNamesFromStringLocked(String names, Set<ComponentName> outComponentNames, boolean doMerge) {
        if (!doMerge) {
            outComponentNames.clear();
        }
        if (names != null) {
            TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
            splitter.setString(names);
            while (splitter.hasNext()) {
                String str = splitter.next();
                // Empty pieces, such as from "a/.B::c/.D", and names that do not parse are
                // skipped.
                if (str == null || str.length() <= 0) {
                    continue;
                }
                ComponentName enabledService = ComponentName.unflattenFromString(str);
                if (enabledService != null) {
                    outComponentNames.add(enabledService);
                }
            }
        }
    }

    /**
     * Sets the index texts.
     */
    public void setAlphabet(List<String> objects) {
        mAlphabet.clear();
        mAlphabetbackup.clear();

        if (objects != null) {
            int allSize = objects.size();
            for (int i = 0; i < allSize; i++) {
                VIndexBarContent mIndexBarContent = new VIndexBarContent(objects.get(i), false);
                mIndexBarContent.setSpecial(isSpecial(i, allSize, mIndexBarContent));
                mAlphabet.add(mIndexBarContent);
                mAlphabetbackup.add(mIndexBarContent);
            }
        }

        if (isSimpledMode) {
            isSimpledMode = false;
        }
        updateThumbSelector();
    }

    /**
     * Measure the view and its content to determine the measured width and the
     * measured height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass only supplies the measured size the decisions below start from.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int modeW = MeasureSpec.getMode(widthMeasureSpec);
        int modeH = MeasureSpec.getMode(heightMeasureSpec);
        float myWidth = getMeasuredWidth();
        float myHeight = getMeasuredHeight();
        float width = myWidth;
        float height = 0;
        calculateFontAndTextHeight();
        float textHeight = getTextHeight(false);
        // Auto-switch folds when the height is below autoSwitchHeight or below the height all rows
        // need; a changed height forces a refold.
        if (enableAutoSwitch) {
            if ((myHeight <= 0)) {
                mLimitedHeight = 0;
                setSimpledMode(false);
            } else if (autoSwitchHeight > 0 && myHeight < autoSwitchHeight) {
                boolean needForceUpdate = myHeight != mLimitedHeight;
                mLimitedHeight = myHeight;
                setSimpledMode(true, needForceUpdate);
            } else if (myHeight < textHeight * itemCount() + getPaddingTop() + getPaddingBottom()) {
                boolean needForceUpdate = myHeight != mLimitedHeight;
                mLimitedHeight = myHeight;
                setSimpledMode(true, needForceUpdate);
            } else {
                mLimitedHeight = 0;
                setSimpledMode(false);
            }
        } else {
            // Without auto-switch the list never folds, and the height grows to fit every row, for
            // example 27 rows × 54 + 20 = 1478.
            mLimitedHeight = 0;
            setSimpledMode(false);
            if (myHeight < textHeight * itemCount() + getPaddingTop() + getPaddingBottom()) {
                myHeight = textHeight * itemCount() + getPaddingTop() + getPaddingBottom();
            }
        }

        // Width comes from the widest shown text, at least the highlight width, plus horizontal
        // padding, and never less than measured.
        if (modeW != MeasureSpec.EXACTLY) {
            // determine content width
            int contentItems = 0;
            for (VIndexBarContent mIndexBarContent : mAlphabet) {
                String temp = (mIndexBarContent == null || TextUtils.isEmpty(mIndexBarContent.getContent())) ? DEFAULT_CONTENT : mIndexBarContent.getContent();
                if (contentItems < (int) mPaint.measureText(temp)) {
                    contentItems = (int) mPaint.measureText(temp);
                }
            }
            width = contentItems < mActiveWidth ? (int) mActiveWidth : contentItems;

            // add horizontal padding
            width += getPaddingLeft() + getPaddingRight();

            // not narrower than the measured width
            width = width > myWidth ? width : myWidth;
        }
        // Only an unconstrained height of 0 is rebuilt from rows, clamped to the max and min
        // height.
        if (modeH != MeasureSpec.EXACTLY && myHeight == 0) {
            // determine content length
            height = (int) (mTextHeight * itemCount() + getPaddingTop() + getPaddingBottom());
            // keep within the maximum and minimum height
            height = height > getMaxHeight() ? getMaxHeight() : height < getMinimumHeight() ? getMinimumHeight() : height;
        } else {
            height = myHeight;
        }

        // Final sizes are passed as EXACTLY, so the parent's constraint no longer limits them.
        super.onMeasure(MeasureSpec.makeMeasureSpec((int) width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((int) height, MeasureSpec.EXACTLY));
    }


    /**
     * Same formula as calculateFontAndTextHeight for a given mode, but it returns the height
     * without writing any fields.
     */
    private float getTextHeight(boolean isSimpled) {
        final float mDensity = getCurrentDensity();
        Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
        float mFontHeight = (int) (Math.abs(fontMetrics.leading + fontMetrics.ascent) + fontMetrics.descent);

        float minItemHeight = 0;
        int orientation = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        switch (orientation) {
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                VLogUtils.i(TAG, "横屏");
                minItemHeight = isSimpled ? 16 * mDensity : 15 * mDensity;
                break;
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
            default:
                VLogUtils.i(TAG, "竖屏");
                minItemHeight = isSimpled ? 16 * mDensity : 18 * mDensity;
                break;
        }
        return Math.max(isFullDisplayMode() ? isSimpled ? 16 * mDensity : getCustomHeight() : minItemHeight, mFontHeight);
    }

    /**
     * Does nothing without a vibrator; it calls a vibratorPro method found by reflection on the
     * vibrator's runtime class, and when that method is missing the exception is only logged.
     */
    private void vibrate() {
        if (mVibrator == null) {
            return;
        }
        long dur = -1;
        Class<? extends Vibrator> vibrator = mVibrator.getClass();
        try {
            // 特殊震动类型vibrator_mode_value
            int vibrator_mode_value = 112;
            Method method = vibrator.getDeclaredMethod("vibratorPro", new Class[]{int.class, long.class, int.class});
            if (method != null) {
                Object object = method.invoke(mVibrator, vibrator_mode_value, dur, -1);
                dur = (Long) object;
            }
        } catch (Exception e) {
            VLogUtils.e(TAG, "vibrate exception = " + e.getMessage());
        }
    }

}
