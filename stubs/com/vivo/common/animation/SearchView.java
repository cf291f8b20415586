// Stand-in for the vendor framework's search bar com.vivo.common.animation.SearchView (device
// framework, not on Maven Central): a row with a find icon, a text field, a clear icon and a button,
// above an optional divider. a_2 is the type of its scroll lock, b_2 that of its search listener.
package com.vivo.common.animation;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Builds its view tree in code: a vertical box holding a horizontal row and a one-pixel divider
 * that stays hidden until showDivider(true). The clear icon empties the text field, and most
 * setters pass straight to one child view. The result background, scroll lock, search listener,
 * animator duration and inner-button flag are only stored by this stub. The disable shadow's alpha
 * is the progress scaled to 0–255, so 0.5 gives Math.round(127.5) = 128, and it is applied
 * whichever of the shadow or the progress is set last. The search margins become this view's own
 * start and end padding.
 */
public class SearchView extends LinearLayout {
    private final LinearLayout mSearchContent;
    private final ImageView mFindMark;
    private final EditText mEdit;
    private final ImageView mClearMark;
    private final Button mButton;
    private final View mDivider;
    private final com.vivo.common.animation.a_2 mSearchControl = new com.vivo.common.animation.a_2(this);
    private a_2 mScrollLockImp;
    private b_2 mSearchListener;
    private Drawable mSearchResultBackground;
    private Drawable mDisableShadow;
    private float mDisableShadowProgress;
    private boolean mEnableInnerButtonClickProcess;
    private int mAnimatorDuration;

    /** Keeps the list from scrolling while the search view switches. */
    public interface a_2 {
    }

    /** Told about the search. */
    public interface b_2 {
    }

    public SearchView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        mSearchContent = new LinearLayout(context);
        mSearchContent.setOrientation(HORIZONTAL);
        mSearchContent.setGravity(Gravity.CENTER_VERTICAL);
        mFindMark = new ImageView(context);
        mEdit = new EditText(context);
        mEdit.setSingleLine(true);
        mClearMark = new ImageView(context);
        mClearMark.setOnClickListener(v -> mEdit.setText(""));
        mSearchContent.addView(mFindMark);
        mSearchContent.addView(mEdit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        mSearchContent.addView(mClearMark);
        row.addView(mSearchContent, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        mButton = new Button(context);
        mButton.setText(android.R.string.cancel);
        row.addView(mButton);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mDivider = new View(context);
        mDivider.setBackgroundColor(0x1F000000);
        mDivider.setVisibility(GONE);
        addView(mDivider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
    }

    public String getSearchText() {
        return mEdit.getText().toString();
    }

    public com.vivo.common.animation.a_2 getSearchControl() {
        return mSearchControl;
    }

    public void setClearMarkImage(Drawable drawable) {
        mClearMark.setImageDrawable(drawable);
    }

    public void setButtonBackground(Drawable background) {
        mButton.setBackground(background);
    }

    public void setOnButtonClickLinster(View.OnClickListener listener) {
        mButton.setOnClickListener(listener);
    }

    public void setButtonText(String text) {
        mButton.setText(text);
    }

    public void setButtonTextColor(int color) {
        mButton.setTextColor(color);
    }

    public void setButtonTextColor(ColorStateList colors) {
        mButton.setTextColor(colors);
    }

    public void setButtonTextSize(float size) {
        mButton.setTextSize(size);
    }

    public void setSearchContentBackground(Drawable background) {
        mSearchContent.setBackground(background);
    }

    public void setSearchHint(String hint) {
        mEdit.setHint(hint);
    }

    public void setSearchHintTextColor(int color) {
        mEdit.setHintTextColor(color);
    }

    public void setFindMarkImage(Drawable drawable) {
        mFindMark.setImageDrawable(drawable);
    }

    public void setSoftInputType(int type) {
        mEdit.setInputType(type);
    }

    /** The background shown behind the search results. */
    public void setSearchResoultBackground(Drawable background) {
        mSearchResultBackground = background;
    }

    public void setQuery(CharSequence text) {
        mEdit.setText(text);
    }

    public void setTextColor(int color) {
        mEdit.setTextColor(color);
    }

    public void setTextSize(int size) {
        mEdit.setTextSize(size);
    }

    /** How opaque (0 to 1) the shadow over the disabled content is. */
    public void setDisableShadowProgess(float progress) {
        mDisableShadowProgress = progress;
        if (mDisableShadow != null) {
            mDisableShadow.setAlpha(Math.round(progress * 255));
        }
    }

    public void setEnableInnerButtonClickProcess(boolean enable) {
        mEnableInnerButtonClickProcess = enable;
    }

    public void setScrollLockImp(a_2 lockImp) {
        mScrollLockImp = lockImp;
    }

    public void setAnimatorDuration(int duration) {
        mAnimatorDuration = duration;
    }

    public void setDisableShadow(Drawable shadow) {
        mDisableShadow = shadow;
        if (shadow != null) {
            shadow.setAlpha(Math.round(mDisableShadowProgress * 255));
        }
    }

    public void showDivider(boolean show) {
        mDivider.setVisibility(show ? VISIBLE : GONE);
    }

    public void setSearchLinstener(b_2 listener) {
        mSearchListener = listener;
    }

    public void setSearchMarginLeft(int leftPx) {
        setPaddingRelative(leftPx, getPaddingTop(), getPaddingEnd(), getPaddingBottom());
    }

    public void setSearchMarginRight(int rightPx) {
        setPaddingRelative(getPaddingStart(), getPaddingTop(), rightPx, getPaddingBottom());
    }
}
