/*
 * Shows a tip layout with an image and a text line, and animates the image when the view becomes
 * visible. Each visibility change rewinds the image's animated drawable. Becoming visible posts a
 * start 300 ms later through the handler. Becoming hidden stops the drawable and drops any start
 * still pending, and detaching also drops it. The constructor must finish before any visibility
 * callback can reach the image, since the callbacks read the image view it looks up.
 */
package com.vivo.xspace.filecheck.widget.refresh;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.torviria.widget.button.VButton;
import com.vivo.xspace.R;

import app.compat.util.ReflectionUtils;
import app.compat.util.WeakHandler;
import app.compat.util.XSpaceLog;

public class EmptyView extends LinearLayout {
    private Drawable drawable;
    /**
     * Handler on the main looper that runs the delayed animation start;
     * removeCallbacksAndMessages(null) here clears every pending post, including mRunnable.
     */
    public WeakHandler mStaticHandler =
            new WeakHandler<>(this, getContext().getMainLooper());
    private static final int BAN_REVERSE_COLOR = 0;
    public EmptyView(Context context) {
        this(context, null);
    }

    public ImageView getEmptyImg() {
        return mImageView;
    }

    public TextView getEmptyTv() {
        return mNofileTv;
    }

    private ImageView mImageView;
    private TextView mNofileTv;
    private static final String TAG = "EmptyView";

    /**
     * Reads the drawable again when it runs rather than when it is posted, so whatever drawable
     * the image holds 300 ms later is the one started; drawables that are not Animatable are left
     * alone.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            drawable = mImageView.getDrawable();
            if (drawable instanceof Animatable) {
                ((Animatable) drawable).start();
            }
        }
    };
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops a start still pending so it cannot run after the view has left the window.
        mStaticHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Any exception in this block, including one from the cast to AnimatedVectorDrawable
        // below, is caught and logged rather than thrown to the caller.
        try {
            drawable = mImageView.getDrawable();
            // Rewinding on every change means each time the view is shown again the animation
            // replays from its first frame.
            if (drawable instanceof AnimatedVectorDrawable) {
                ((AnimatedVectorDrawable) drawable).reset();
            }
            if (visibility != View.VISIBLE) {
                if (drawable != null) {
                    ((AnimatedVectorDrawable) drawable).stop();
                }
                mStaticHandler.removeCallbacksAndMessages(null);

            } else {
                // The start waits 300 ms after the view becomes visible; a hide within that window
                // removes it before it runs.
                mStaticHandler
                        .postDelayed(
                                mRunnable,
                                300);
            }
        } catch (Exception e) {
            XSpaceLog.logErrorWithCause(TAG, "exception is ", e);
        }
    }

    public EmptyView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmptyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Every other constructor chains here. It inflates the tip layout into this view and gives the
     * refresh button a stroke color and a font weight of 700 when the layout has one.
     */
    public EmptyView(
            Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflate(context, R.layout.bt_no_file_tip_layout, this);
        VButton refreshBtn = findViewById(R.id.refresh_btn);
        if (refreshBtn != null) {
            refreshBtn.setStrokeColor(getResources().getColor(R.color.vigour_btn_normal_subtle_color, null));
            refreshBtn.setFontWeight(700);
            refreshBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (refreshListener != null) {
                    }
                }
            });
        }
        // Forces the tip container visible whatever the layout file sets for it.
        findViewById(R.id.bt_filecheck_tip_layout).setVisibility(View.VISIBLE);
        mImageView = findViewById(R.id.no_file_empty_img);
        mNofileTv = findViewById(R.id.no_file_empty_tv);
        // The night-mode setting is applied only to the image, not to the text or the button.
        ReflectionUtils.setViewNightMode(mImageView, BAN_REVERSE_COLOR);
    }

    private RefreshListener refreshListener;

    public void setRefreshListener(RefreshListener listener) {
    }

    public interface RefreshListener {
    }
}
