/*
 * Shows its drawable through a two-part matrix: baseMatrix fits the image centred in the view, and
 * drawMatrix holds the user's zoom and pan on top of it. Pinch and double-tap change drawMatrix
 * through zoomBy, and a scroll translates it. Every change goes through applyMatrix, which
 * re-centres the image or pulls it back to the edges before setting base followed by zoom as the
 * image matrix.
 */
package com.vivo.xspace.filecheck.widget.image;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image that fits the view and can be pinch-zoomed (1x to 4x), panned while zoomed and toggled
 * between fit and 2x with a double tap. While zoomed it keeps the touch from the parent pager.
 * While the window flag is set (system bars showing or hiding), size changes keep the current zoom
 * instead of fitting the image again.
 */
public class TouchImageView extends AppCompatImageView {
    private static final float MAX_SCALE = 4f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    /**
     * Scratch array for reading drawMatrix, reused to avoid allocating on each touch.
     */
    private final float[] values = new float[9];
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private boolean windowChanged;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The MATRIX scale type is required for setImageMatrix to take effect.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At fitted size a drag does nothing here, though the event is still consumed.
                if (getZoom() > 1f) {
                    drawMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // When zoomed in, a double tap clears drawMatrix back to the fit; otherwise it
                // zooms from 1 to 2 around the tap point.
                if (getZoom() > 1f) {
                    drawMatrix.reset();
                    applyMatrix();
                } else {
                    zoomBy(2f, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }
        });
    }

    /** While set, a new view size keeps the current zoom and position. */
    public void setWindowChanged(boolean windowChanged) {
        this.windowChanged = windowChanged;
    }

    public boolean isWindowChanged() {
        return windowChanged;
    }

    /** Current zoom relative to the fitted image (1 = fitted). */
    public float getZoom() {
        // Valid because drawMatrix only receives equal x and y scales and translations, so its x
        // scale is the zoom.
        drawMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        drawMatrix.reset();
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps drawMatrix and the old baseMatrix, so the image stays where it was during the
        // system bar change.
        if (windowChanged) {
            return;
        }
        drawMatrix.reset();
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (getParent() != null) {
            // The pager may take the gesture only at fitted size with one finger; while zoomed or
            // pinching, it is kept out.
            getParent().requestDisallowInterceptTouchEvent(getZoom() > 1f || event.getPointerCount() > 1);
        }
        // All events are consumed so the detectors see whole gestures.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float zoom = getZoom();
        // Clamps the resulting zoom to 1..4 and scales by the ratio needed to get there, e.g. zoom
        // 3 with factor 2 gives target 4 and a scale of 4/3.
        float target = Math.max(1f, Math.min(MAX_SCALE, zoom * factor));
        float applied = target / zoom;
        drawMatrix.postScale(applied, applied, focusX, focusY);
        applyMatrix();
    }

    private void fitImage() {
        Drawable drawable = getDrawable();
        int width = getWidth();
        int height = getHeight();
        baseMatrix.reset();
        // Without a drawable, a laid-out size or an intrinsic size, an identity matrix is shown
        // and the zoom is not applied.
        if (drawable == null || width == 0 || height == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            setImageMatrix(baseMatrix);
            return;
        }
        RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        RectF dst = new RectF(0, 0, width, height);
        // CENTER scales by the smaller ratio and centres, e.g. a 1000x500 image in a 500x500 view
        // is scaled by 0.5 to 500x250 with its top at 125.
        baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        applyMatrix();
    }

    /** Keeps the zoomed image covering the view where it can, then shows base * zoom. */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            Matrix total = new Matrix(baseMatrix);
            total.postConcat(drawMatrix);
            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            total.mapRect(rect);
            float dx = 0;
            float dy = 0;
            // Per axis, a smaller image is centred and a larger one has any gap at an edge closed,
            // e.g. width 800 in a 500 view with left at 40 moves by -40.
            if (rect.width() <= getWidth()) {
                dx = (getWidth() - rect.width()) / 2f - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < getWidth()) {
                dx = getWidth() - rect.right;
            }
            if (rect.height() <= getHeight()) {
                dy = (getHeight() - rect.height()) / 2f - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < getHeight()) {
                dy = getHeight() - rect.bottom;
            }
            drawMatrix.postTranslate(dx, dy);
        }
        // Rebuilt so the shown matrix includes the correction just added to drawMatrix.
        Matrix total = new Matrix(baseMatrix);
        total.postConcat(drawMatrix);
        setImageMatrix(total);
    }
}
