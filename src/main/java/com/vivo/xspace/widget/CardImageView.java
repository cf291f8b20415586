/*
 * An ImageView clipped to a rounded rectangle, with the radius taken from a layout attribute, plus
 * two optional sizing rules. A positive dimension ratio forces the measured height to the width
 * times the ratio. A size resource set through setSizeResId is read again on each configuration
 * change and applied to both width and height, so the view picks up that dimension's value for the
 * new configuration.
 */
package com.vivo.xspace.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import com.vivo.xspace.R;

import app.compat.util.XSpaceLog;

@SuppressLint("AppCompatCustomView")
public class CardImageView extends ImageView {
    /**
     * 0 means no ratio; only values above 0 change measuring.
     */
    private float mDimensionRatio = 0;
    /**
     * -1 means no size resource has been set.
     */
    private int mSizeResId = -1;

    public CardImageView(Context context) {
        super(context);
        init(context, null);
    }

    public CardImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CardImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CardImageView);
        // Held as a final local so the outline provider still has the radius after the TypedArray
        // is recycled.
        final float radius = a.getDimension(R.styleable.CardImageView_vivo_card_image_round_radius, 0);

        mDimensionRatio = a.getFloat(R.styleable.CardImageView_vivo_card_image_dimension_ratio, 0);

        setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                }
            }
        );
        setClipToOutline(true);
        a.recycle();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        XSpaceLog.logDebug("cardImageView", "onConfigurationChanged");
        if (mSizeResId != -1) {
            ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
            layoutParams.width = getResources().getDimensionPixelSize(mSizeResId);
            layoutParams.height = getResources().getDimensionPixelSize(mSizeResId);
            this.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: an incoming width size of 300 with ratio 0.75 gives an EXACTLY height of 225,
        // whatever height the parent offered. The width comes from the incoming spec, not from the
        // final measured width.
        if (mDimensionRatio > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(widthMeasureSpec) * mDimensionRatio),
                MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    public void setSizeResId(int resId) {
        mSizeResId = resId;
    }
}
