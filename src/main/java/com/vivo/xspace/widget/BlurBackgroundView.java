/*
 * A view that shows a blurred copy of the activity window behind it, tinted with an overlay color
 * and clipped to a rounded outline. On attach it keeps the decor view's drawing cache as the
 * background. When a layout finds the view at a new screen position, onLayoutChange crops the area
 * under it; prepare shrinks that crop into mBitmapToBlur through a scaled canvas, and
 * RenderScriptBlur writes the result into mBlurredBitmap. onDraw stretches the small blurred
 * bitmap back over the view and fills the overlay on top. Detaching recycles the bitmaps and the
 * blur resources.
 */
package com.vivo.xspace.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.vivo.xspace.R;

import app.compat.util.XSpaceLog;

public class BlurBackgroundView extends View {
    private static final String TAG = "BlurBackgroundView";
    /**
     * One shared instance that draw throws while mIsRendering is set.
     */
    private static StopException STOP_EXCEPTION = new StopException();
    //bitmap from background
    private Bitmap mBitmapBg;
    //blurred bitmap for drawing
    private Bitmap mBlurredBitmap;
    //bitmap to blur
    private Bitmap mBitmapToBlur;
    private int lastLeftInScreen;
    private int lastTopInScreen;
    private Canvas mBlurringCanvas;
    private final Rect mRectSrc = new Rect();
    private final Rect mRectDst = new Rect();
    private boolean mIsRendering;
    private boolean mDifferentRoot;

    /**
     * Static across all instances: while it is above zero, draw skips drawing entirely for every
     * BlurBackgroundView.
     */
    private static int RENDERING_COUNT;

    // the root view to get bitmap
    private View mDecorView;

    private float mBlurRadius;
    /**
     * - Radius value most be less than 25.f
     */
    private float mDownsampleFactor;
    private int mOverlayColor;
    private final float mRoundRadius;
    private final Paint mPaint;
    private final RenderScriptBlur mBlurImpl = new RenderScriptBlur();
    private boolean mDirty;

    /**
     * Defaults are a blur radius of 10dp converted to pixels, a downsample factor of 4 and a
     * corner radius of 0. The outline uses mRoundRadius with clipping, so the blur and the overlay
     * both get rounded corners.
     */
    public BlurBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BlurBackgroundView);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        mBlurRadius = a.getDimension(R.styleable.BlurBackgroundView_vivo_blur_radius,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, dm));
        mDownsampleFactor = a.getFloat(R.styleable.BlurBackgroundView_vivo_blur_downsample_factor, 4);
        mOverlayColor = a.getColor(R.styleable.BlurBackgroundView_vivo_blur_overlay_color, 0xAAFFFFFF);
        mRoundRadius = a.getDimension(R.styleable.BlurBackgroundView_vivo_blur_round_radius, 0);
        a.recycle();
        mPaint = new Paint();
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), mRoundRadius);
            }
        });
        setClipToOutline(true);
    }

    /**
     * Draws the background shifted by the negative screen position, so the pixels under this view
     * land at the new bitmap's origin; it then downsamples and blurs them. Does nothing if attach
     * found no decor view.
     */
    private void onLayoutChange(int leftInSreen, int topInScreen) {
        if (mBitmapBg == null) {
            XSpaceLog.logError(TAG, "onLayoutChange,mBitmapBg is null.");
            return;
        }
        Bitmap b = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(b).drawBitmap(mBitmapBg, -leftInSreen, -topInScreen, null);
        boolean success = prepare(b);
        if (!success) {
            return;
        }
        blur(mBitmapToBlur, mBlurredBitmap);
    }

    /**
     * Recycles and nulls both working bitmaps. On its next call prepare sees the null
     * mBlurredBitmap and rebuilds the bitmaps and the canvas.
     */
    private void releaseBitmap() {
        if (mBitmapToBlur != null) {
            mBitmapToBlur.recycle();
            mBitmapToBlur = null;
        }
        if (mBlurredBitmap != null) {
            mBlurredBitmap.recycle();
            mBlurredBitmap = null;
        }
    }

    /**
     * Blurs input and saves to output.
     *
     * @param input   - Input bitmap to blur.
     * @param output  - Output bitmap.
     */
    protected void blur(Bitmap input, Bitmap output) {
        mBlurImpl.blur(input, output);
    }

    /**
     * Throws while mIsRendering is set; otherwise it draws only when RENDERING_COUNT is zero or
     * less.
     */
    @Override
    public void draw(Canvas canvas) {
        if (mIsRendering) {
            throw STOP_EXCEPTION;
        }
        else if (RENDERING_COUNT <= 0) {
            super.draw(canvas);
        }

    }

    /**
     * Draws the blurred bitmap scaled to this view, then fills the overlay color over it.
     *
     * @param canvas           - Canvas to draw
     * @param bitmap           - Blurred bitmap
     * @param overlayColor     - Color for drawing over blurred bitmap
     */
    protected void drawBlurredBitmap(Canvas canvas, Bitmap bitmap, int overlayColor) {
        // The rects keep left and top at 0, so the whole blurred bitmap is scaled to fill the
        // view; for example, a 100x50 bitmap on a 400x200 view is a 4x stretch.
        if (bitmap != null) {
            mRectSrc.right = bitmap.getWidth();
            mRectSrc.bottom = bitmap.getHeight();
            mRectDst.right = getWidth();
            mRectDst.bottom = getHeight();
            canvas.drawBitmap(bitmap, mRectSrc, mRectDst, null);
        }
        mPaint.setColor(overlayColor);
        canvas.drawRect(mRectDst, mPaint);
    }

    /**
     * Unwraps at most four ContextWrapper layers to find the hosting Activity. Returns null for
     * the application context or for wrappers nested deeper.
     */
    protected View getActivityDecorView() {
        Context ctx = getContext();
        for (int i = 0; i < 4 && ctx != null && !(ctx instanceof Activity) && ctx instanceof ContextWrapper; i++) {
            ctx = ((ContextWrapper) ctx).getBaseContext();
        }
        if (ctx instanceof Activity) {
            return ((Activity) ctx).getWindow().getDecorView();
        } else {
            return null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reset so that the first layout after attach compares against the origin 0,0.
        lastLeftInScreen = 0;
        lastTopInScreen = 0;
        //get the decor view's bitmap as the blur source
        mDecorView = getActivityDecorView();
        if (null != mDecorView) {
            mDecorView.setDrawingCacheEnabled(true);
            mDecorView.buildDrawingCache();
            mBitmapBg = mDecorView.getDrawingCache();
        } else {
            XSpaceLog.logError(TAG, "onAttachedToWindow, getActivityDecorView is null." +
                    " ctx:" + getContext());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        release();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBlurredBitmap(canvas, mBlurredBitmap, mOverlayColor);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int[] screenLocation = new int[2];
        getLocationOnScreen(screenLocation);
        int leftInScreen = screenLocation[0];
        int topInScreen = screenLocation[1];

        // The crop and blur are rebuilt only when the on-screen position moved, not on every
        // layout pass.
        if (leftInScreen != lastLeftInScreen || topInScreen != lastTopInScreen) {
            onLayoutChange(leftInScreen, topInScreen);
        }
        lastLeftInScreen = leftInScreen;
        lastTopInScreen = topInScreen;
    }

    /**
     * Prepare for completed blurring,
     * init rs if need
     * and so on
     *
     * @param bitmapToBlur - bitmap to blur afterward
     * @return - true if everything was init successfully, false if blurring not available
     */
    protected boolean prepare(Bitmap bitmapToBlur) {
        // A blur radius of zero disables blurring and frees everything.
        if (mBlurRadius == 0) {
            release();
            return false;
        }

        // Example: radius 30px with factor 4 gives radius 7.5 at quarter size. With 120px the
        // quotient is 30, which exceeds 25, so the scale becomes 4 * 30 / 25 = 4.8 and the radius
        // 25; a 480px-wide view then blurs a 100px-wide bitmap.
        float radius = mBlurRadius / mDownsampleFactor;
        float scaleFactor = mDownsampleFactor;
        if (radius > 25) {
            scaleFactor = scaleFactor * radius / 25;
            radius = 25;
        }

        int width = getWidth();
        int height = getHeight();

        // Clamped to 1 so that very small views still get a valid bitmap size.
        int scaledWidth = Math.max(1, (int) (width / scaleFactor));
        int scaledHeight = Math.max(1, (int) (height / scaleFactor));

        boolean dirty = mDirty;

        // The bitmaps and canvas are reallocated only when missing or when the scaled size
        // changed. Reallocation marks the pass dirty, so the blur implementation is prepared again
        // for the new bitmap.
        if (mBlurringCanvas == null || mBlurredBitmap == null
                || mBlurredBitmap.getWidth() != scaledWidth
                || mBlurredBitmap.getHeight() != scaledHeight) {
            releaseBitmap();
            try {
                mBitmapToBlur = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
                if (mBitmapToBlur == null) {
                    release();
                    return false;
                }
                mBlurringCanvas = new Canvas(mBitmapToBlur);
                // Scales by the exact ratio of scaled size to full size, so drawing the view-sized
                // crop at 0,0 fills the small bitmap.
                mBlurringCanvas.scale(1f * mBitmapToBlur.getWidth() / getWidth(),
                        1f * mBitmapToBlur.getHeight() / getHeight());
                mBlurredBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
                if (mBlurredBitmap == null) {
                    release();
                    return false;
                }
            } catch (OutOfMemoryError b) {
                release();
                return false;
            } catch (Throwable b) {
                release();
                return false;
            }

            dirty = true;
        }

        // Cleared first so that transparent parts of the crop do not keep pixels from the previous
        // pass.
        mBitmapToBlur.eraseColor(0);
        mBlurringCanvas.drawBitmap(bitmapToBlur, 0, 0, null);

        if (dirty) {
            // If preparing the blur fails, false makes onLayoutChange skip the blur for this pass.
            if (mBlurImpl.prepare(getContext(), mBitmapToBlur, radius)) {
                mDirty = false;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Release the resource we use when blurring.
     */
    protected void release() {
        // Called on detach and whenever prepare fails or the radius is zero.
        releaseBitmap();
        mBlurImpl.release();
    }

    private static class StopException extends RuntimeException {
    }
}
