/*
 * A RelativeLayout that inflates an icon and a description from xspace_empty_page_layout, fills
 * them from the emptyText and emptyDrawable attributes, and plays the icon's animation whenever
 * the view is made visible. All visibility changes go through the two-argument setVisibility,
 * which either starts the animation or clears mIsAnimationPlayedFlag, so hiding and then showing
 * again replays it even when replay is false.
 */
package com.vivo.xspace.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torviria.core.utils.VTextWeightUtils;
import com.vivo.xspace.R;

public class EmptyPageLayout extends RelativeLayout {
    /**
     * Icon from the emptyDrawable attribute; if still null when the animation first runs, it is
     * taken from the ImageView and kept from then on.
     */
    Drawable mDrawable;
    String mText;
    //界面入场动画是否已经播放
    private boolean mIsAnimationPlayedFlag;
    private ImageView mImageView;
    private TextView mTextView;

    public EmptyPageLayout(Context context) {
        this(context, null);
    }

    public EmptyPageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Attributes are read before inflating so that only the icon or text whose attribute was set
     * is forced VISIBLE; the other keeps the visibility given in the layout file.
     */
    public EmptyPageLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EmptyPageLayout, defStyle, 0);
            mText = a.getString(R.styleable.EmptyPageLayout_emptyText);
            mDrawable = a.getDrawable(R.styleable.EmptyPageLayout_emptyDrawable);
            a.recycle();
        }
        inflate(getContext(), R.layout.xspace_empty_page_layout, this);
        mImageView = findViewById(R.id.empty_page_icon);
        mTextView = findViewById(R.id.empty_page_desc);
        if (mDrawable != null) {
            mImageView.setVisibility(VISIBLE);
            mImageView.setImageDrawable(mDrawable);
        }
        if (mText != null) {
            mTextView.setVisibility(VISIBLE);
            mTextView.setText(mText);
        }
        VTextWeightUtils.setTextWeight55(mTextView);
    }

    @Override
    public void setVisibility(int visibility) {
        // The one-argument form always replays, so any plain change to VISIBLE restarts the
        // animation.
        setVisibility(visibility, true);
    }

    public void setVisibility(int visibility, boolean replay) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            startAnimation(replay);
        } else {
            // Clearing the flag on hide lets the next show with replay false still play once.
            mIsAnimationPlayedFlag = false;
        }
    }

    public void setText(int id) {
        mTextView.setText(id);
    }

    public void setText(String str) {
        mTextView.setText(str);
    }

    /**
     * 播放图标动画；replay 为 false 且已播放过时不再播放
     */
    private void startAnimation(boolean replay) {
        // With replay false the animation plays at most once per visible period.
        if(!replay && mIsAnimationPlayedFlag) {
            return;
        }
        if (mDrawable == null) {
            mDrawable = mImageView.getDrawable();
        }
        // Calling stop before start makes a running animation begin again from the start.
        if ((mDrawable != null) && (mDrawable instanceof Animatable)) {
            ((Animatable) mDrawable).stop();
            ((Animatable) mDrawable).start();
            // The flag is set only when an Animatable was started, so a static icon leaves it
            // false.
            mIsAnimationPlayedFlag = true;
        }
    }
}
