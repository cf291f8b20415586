/*
 * Lets the user pick a rectangle over a single child view: it draws a dimmed mask with a clear
 * crop window, lets the user resize the window by dragging corners or edges and move it by
 * dragging its inside, and then animates this view's own scale and translation to enlarge and
 * centre the window. setMaxCropRect must be called after inflation. It posts to the child and then
 * rebuilds mMaxCropRect from the child's bounds on every global layout, resetting mCurrCropRect to
 * the default rectangle for the current aspect ratio. Touch handling, drawing and animation all
 * read and write these two rectangles. Because the view scales itself, screen-pixel deltas,
 * minimum sizes and stroke widths are divided by getScaleX/getScaleY so they match the unscaled
 * local coordinates.
 */
package com.vivo.xspace.ui.wallpaper.crop;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.vivo.xspace.R;

import app.compat.util.XSpaceLog;

public class AreaCropOperatorView extends FrameLayout {
    private String TAG = "CropOverlayView-XSpace";
    private int mCropRectStrokeColor = getResources().getColor(R.color.xspace_crop_rect_stroke_color);
    private int mOutCropRectColor = getResources().getColor(R.color.xspace_out_crop_rect_color);
    private float mCropRectStrokeWidth = getResources()
            .getDimension(R.dimen.xspace_crop_rect_stroke_width);
    /**
     * Side length of each square corner handle and width of each edge touch strip, in unscaled
     * pixels; it is divided by the current scale wherever it is used.
     */
    private int mTouchFieldWidth = getResources()
            .getDimensionPixelOffset(R.dimen.xspace_crop_rect_touch_filed);
    private float mTouchFieldStrokeWidth = getResources()
            .getDimension(R.dimen.xspace_crop_rect_touch_filed_stroke_width);
    /**
     * The window the user adjusts, in this view's local (unscaled) coordinates; it is always kept
     * inside mMaxCropRect by the move and zoom code.
     */
    private RectF mCurrCropRect = new RectF();
    /**
     * The limit the crop window may not leave, built from the child's bounds in refreshRect; while
     * it is empty nothing is drawn.
     */
    private RectF mMaxCropRect = new RectF();
    /**
     * Reused as the saveLayer bounds on each draw, so no rectangle is allocated per frame.
     */
    private RectF mLayerRectF = new RectF();
    private Paint mCropRectStrokePaint;
    private Paint mTouchFiledStrokePaint;
    /**
     * Sentinel for free resizing; any other value is read as width divided by height, for example
     * 0.5 for a window twice as tall as wide.
     */
    public static final double NOT_FIX_ASPECT = -1;
    private double mAspectRatio = NOT_FIX_ASPECT;
    private Paint mCropRectFillPaint;
    private int mCropRectColor = getResources()
            .getColor(R.color.xspace_crop_rect_area_color);
    /**
     * CLEAR mode erases the layer pixels it draws over, which punches the crop window out of the
     * dimmed mask.
     */
    private PorterDuffXfermode mPorterDuffXfermode;
    private static final int MOVE_MODE_ZOOM = 1;
    private static final int MOVE_MODE_TRANSLATION = 2;
    /**
     * Set on ACTION_DOWN and read on each ACTION_MOVE; -1 means the gesture began outside both the
     * handles and the window.
     */
    private int mMoveMode = -1;
    /**
     * Screen (raw) coordinates of the previous event; deltas taken from them are divided by the
     * view's scale to become local distances.
     */
    private float mLastX;
    private float mLastY;
    private static final int ACTION_AREA_LEFT_TOP = 1;
    private static final int ACTION_AREA_RIGHT_TOP = 2;
    private static final int ACTION_AREA_LEFT_BOTTOM = 3;
    private static final int ACTION_AREA_RIGHT_BOTTOM = 4;
    /**
     * Corner being dragged, chosen once on ACTION_DOWN; the edge strips also map to a corner, so
     * during a zoom only the four corner values occur.
     */
    private int mActionArea = -1;
    /**
     * Size of the window at the start of a translation; when a move is clamped against a border,
     * this size rebuilds the opposite edge so the window neither shrinks nor grows.
     */
    private float mCurrRectWidth = 0;
    private float mCurrRectHeight = 0;
    /**
     * Minimum window side in screen pixels; moveZoom divides it by the scale so the window never
     * looks smaller than this on screen at any zoom.
     */
    private static final int MIN_WIDTH_HEIGHT_PIXEL = 200;
    /**
     * Only setMaxCropRect checks this flag; touch handling and drawing run either way.
     */
    private boolean mCropEnable = true;
    private View mOnlyChildView;
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener;
    private OnUserInActionListener mOnUserInActionListener;

    public AreaCropOperatorView(Context context) {
        super(context);
        init();
    }

    public AreaCropOperatorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AreaCropOperatorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setCropEnable(boolean enable) {
        mCropEnable = enable;
    }

    private void init() {
        // A FrameLayout skips its own draw pass by default, which would also skip
        // onDrawForeground, where the mask and frame are painted.
        setWillNotDraw(false);
        mCropRectStrokePaint = new Paint();
        mCropRectStrokePaint.setColor(mCropRectStrokeColor);
        mCropRectStrokePaint.setStrokeWidth(mCropRectStrokeWidth);
        mCropRectStrokePaint.setAntiAlias(true);
        mCropRectStrokePaint.setStyle(Paint.Style.STROKE);

        mTouchFiledStrokePaint = new Paint();
        mTouchFiledStrokePaint.setColor(mCropRectStrokeColor);
        mTouchFiledStrokePaint.setStyle(Paint.Style.STROKE);
        mTouchFiledStrokePaint.setStrokeWidth(mTouchFieldStrokeWidth);
        mTouchFiledStrokePaint.setAntiAlias(true);

        // Shared by the mask fill and the CLEAR pass; onDrawForeground changes its colour and
        // xfermode on every frame.
        mCropRectFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCropRectFillPaint.setStyle(Paint.Style.FILL);
        mPorterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    }

    private boolean isInZoomActionArea(MotionEvent event) {
        return getActionArea(event) != -1;
    }

    private boolean isInCurrCropArea(MotionEvent event) {
        return isEventInRectArea(event, mCurrCropRect);
    }

    /**
     * The comparisons are strict, so a point exactly on an edge counts as outside. For example,
     * with left 100 a touch at x = 100 is not inside.
     */
    private boolean isEventInRectArea(MotionEvent event, RectF rectF) {
        float x = event.getX();
        float y = event.getY();
        return rectF.left < x && x < rectF.right && rectF.top < y && y < rectF.bottom;
    }

    /**
     * Checks the four corner squares first, then the four edge strips, and returns the first
     * match, so corners win where they overlap the strips. Each corner square has side
     * touchFieldWidth, anchored at the outer corner and offset outward by half the handle stroke.
     * Example at scale 1, with a left/top of 100, stroke 4 and field 60: half stroke is 2, so the
     * top-left square is (98,98)-(158,158). Coordinates are rounded to whole pixels by adding 0.5
     * and truncating.
     */
    private int getActionArea(MotionEvent event) {
        float touchFieldStrokeHalfWidth = (mTouchFieldStrokeWidth / getScaleX()) / 2f;
        float touchFieldWidth = (mTouchFieldWidth / getScaleX());
        RectF touchFiledRectF = new RectF();
        touchFiledRectF.set((int) (mCurrCropRect.left - touchFieldStrokeHalfWidth + 0.5f),
                (int) (mCurrCropRect.top - touchFieldStrokeHalfWidth + 0.5f),
                (int) (mCurrCropRect.left - touchFieldStrokeHalfWidth +
                        touchFieldWidth + 0.5f),
                (int) (mCurrCropRect.top - touchFieldStrokeHalfWidth +
                        touchFieldWidth + 0.5f));
        if (isEventInRectArea(event, touchFiledRectF)) {
            return ACTION_AREA_LEFT_TOP;
        }
        touchFiledRectF.set((int) (mCurrCropRect.right + touchFieldStrokeHalfWidth -
                touchFieldWidth + 0.5f),
                (int) (mCurrCropRect.top - touchFieldStrokeHalfWidth + 0.5f),
                (int) (mCurrCropRect.right + touchFieldStrokeHalfWidth + 0.5f),
                (int) (mCurrCropRect.top - touchFieldStrokeHalfWidth +
                        touchFieldWidth + 0.5f));
        if (isEventInRectArea(event, touchFiledRectF)) {
            return ACTION_AREA_RIGHT_TOP;
        }
        touchFiledRectF.set((int) (mCurrCropRect.left - touchFieldStrokeHalfWidth +
                0.5f),
                (int) (mCurrCropRect.bottom + touchFieldStrokeHalfWidth -
                        touchFieldWidth + 0.5f),
                (int) (mCurrCropRect.left - touchFieldStrokeHalfWidth +
                        touchFieldWidth + 0.5f),
                (int) (mCurrCropRect.bottom +
                        touchFieldStrokeHalfWidth + 0.5f));
        if (isEventInRectArea(event, touchFiledRectF)) {
            return ACTION_AREA_LEFT_BOTTOM;
        }
        touchFiledRectF.set(
                (int) (mCurrCropRect.right + touchFieldStrokeHalfWidth -
                        touchFieldWidth + 0.5f),
                (int) (mCurrCropRect.bottom + touchFieldStrokeHalfWidth -
                        touchFieldWidth + 0.5f),
                (int) (mCurrCropRect.right + touchFieldStrokeHalfWidth + 0.5f),
                (int) (mCurrCropRect.bottom +
                        touchFieldStrokeHalfWidth + 0.5f));
        if (isEventInRectArea(event, touchFiledRectF)) {
            return ACTION_AREA_RIGHT_BOTTOM;
        }

        // Edge strips are touchFieldWidth wide and centred on each edge line, reaching half a
        // field beyond both ends. A hit on a strip is mapped to the nearer corner of that edge, so
        // dragging an edge resizes from that corner.
        touchFiledRectF.set((int) (mCurrCropRect.left - (touchFieldWidth / 2f) + 0.5f),
                (int) (mCurrCropRect.top - (touchFieldWidth / 2f) + 0.5f),
                (int) (mCurrCropRect.left + (touchFieldWidth / 2f) + 0.5f),
                (int) (mCurrCropRect.bottom + (touchFieldWidth / 2f) + 0.5f));
        if (isEventInRectArea(event, touchFiledRectF)) {
            float y = event.getY();
            // Upper half of the left edge maps to top-left, lower half to bottom-left; the same
            // midpoint test splits every edge.
            if (y > (mCurrCropRect.top + mCurrCropRect.bottom) / 2f) {
                return ACTION_AREA_LEFT_BOTTOM;
            } else {
                return ACTION_AREA_LEFT_TOP;
            }
        }

        touchFiledRectF.set((int) (mCurrCropRect.left - (touchFieldWidth / 2f) + 0.5f),
                (int) (mCurrCropRect.top - (touchFieldWidth / 2f) + 0.5f),
                (int) (mCurrCropRect.right + (touchFieldWidth / 2f) + 0.5f),
                (int) (mCurrCropRect.top + (touchFieldWidth / 2f) + 0.5f));
        if (isEventInRectArea(event, touchFiledRectF)) {
            float x = event.getX();
            if (x > (mCurrCropRect.left + mCurrCropRect.right) / 2f) {
                return ACTION_AREA_RIGHT_TOP;
            } else {
                return ACTION_AREA_LEFT_TOP;
            }
        }

        touchFiledRectF.set((int) (mCurrCropRect.right - (touchFieldWidth / 2f) + 0.5f),
                (int) (mCurrCropRect.top - (touchFieldWidth / 2f) + 0.5f),
                (int) (mCurrCropRect.right + (touchFieldWidth / 2f) + 0.5f),
                (int) (mCurrCropRect.bottom + (touchFieldWidth / 2f) + 0.5f));
        if (isEventInRectArea(event, touchFiledRectF)) {
            float y = event.getY();
            if (y > (mCurrCropRect.top + mCurrCropRect.bottom) / 2f) {
                return ACTION_AREA_RIGHT_BOTTOM;
            } else {
                return ACTION_AREA_RIGHT_TOP;
            }
        }

        touchFiledRectF.set((int) (mCurrCropRect.left - (touchFieldWidth / 2f) + 0.5f),
                (int) (mCurrCropRect.bottom - (touchFieldWidth / 2f) + 0.5f),
                (int) (mCurrCropRect.right + (touchFieldWidth / 2f) + 0.5f),
                (int) (mCurrCropRect.bottom + (touchFieldWidth / 2f) + 0.5f));
        if (isEventInRectArea(event, touchFiledRectF)) {
            float x = event.getX();
            if (x > (mCurrCropRect.left + mCurrCropRect.right) / 2f) {
                return ACTION_AREA_RIGHT_BOTTOM;
            } else {
                return ACTION_AREA_LEFT_BOTTOM;
            }
        }
        // -1 means no handle was hit; isInZoomActionArea relies on this value.
        return -1;
    }

    /**
     * Only inflation sets mOnlyChildView, and the layout, scale and rectangle code all assume it
     * exists. More or fewer than one inflated child fails fast here.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int childCount = getChildCount();
        if (childCount != 1) {
            throw new IllegalStateException("child count not only one.childCount=" + childCount);
        } else {
            mOnlyChildView = getChildAt(0);
        }
    }

    /**
     * 拦截缩放事件，防止子控件拦截，从而影响裁剪区域
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true on ACTION_DOWN takes the gesture away from the child, so a press on a
        // handle or in the window reaches onTouchEvent instead of the child. Presses elsewhere
        // still go to the child.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (isInZoomActionArea(ev) || isInCurrCropArea(ev)) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean isConsumed = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getRawX();
                mLastY = event.getRawY();
                // The area is stored before the mode is chosen because moveZoom later reads it to
                // know which corner to move.
                mActionArea = getActionArea(event);
                if (isInZoomActionArea(event)) {
                    mMoveMode = MOVE_MODE_ZOOM;
                    isConsumed = true;
                } else if (isInCurrCropArea(event)) {
                    // Snapshot the size so moveTranslation can restore it when it clamps the
                    // window against a border.
                    mCurrRectWidth = mCurrCropRect.width();
                    mCurrRectHeight = mCurrCropRect.height();
                    mMoveMode = MOVE_MODE_TRANSLATION;
                    isConsumed = true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel and up both run the centring animation, even when no drag took place in
                // this gesture.
                animateToCenter();
                isConsumed = true;
                break;
            case MotionEvent.ACTION_UP:
                animateToCenter();
                isConsumed = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mMoveMode == MOVE_MODE_ZOOM) {
                    moveZoom(event);
                    isConsumed = true;
                } else if (mMoveMode == MOVE_MODE_TRANSLATION) {
                    moveTranslation(event);
                    isConsumed = true;
                }
                break;
            default:
                break;
        }

        // Events not handled here fall back to FrameLayout. If that returns false for ACTION_DOWN,
        // the rest of the gesture is not delivered to this view.
        if (!isConsumed) {
            return super.onTouchEvent(event);
        }
        return true;
    }

    /**
     * Moves the window by the finger's screen delta, converted to local units, one axis at a time.
     * Each axis moves only while the window already lies inside the limit on that axis. When a
     * step overshoots, the window is pinned to the border and the far edge is rebuilt from the
     * saved size.
     */
    private void moveTranslation(MotionEvent event) {
        float translationX = (event.getRawX() - mLastX) / getScaleX();
        float translationY = (event.getRawY() - mLastY) / getScaleY();
        if (mCurrCropRect.left >= mMaxCropRect.left && mCurrCropRect.right <= mMaxCropRect.right) {
            mCurrCropRect.left = mCurrCropRect.left + translationX;
            mCurrCropRect.right = mCurrCropRect.right + translationX;
            // Example: limit left 0, window left 10 and width 300, delta -30. Left becomes -20, so
            // it is pinned: left 0 and right 0 + 300 = 300.
            if (mCurrCropRect.left < mMaxCropRect.left) {
                mCurrCropRect.left = mMaxCropRect.left;
                mCurrCropRect.right = mMaxCropRect.left + mCurrRectWidth;
            } else if (mCurrCropRect.right > mMaxCropRect.right) {
                mCurrCropRect.right = mMaxCropRect.right;
                mCurrCropRect.left = mMaxCropRect.right - mCurrRectWidth;
            }
        }

        if (mCurrCropRect.top >= mMaxCropRect.top && mCurrCropRect.bottom <= mMaxCropRect.bottom) {
            mCurrCropRect.top = mCurrCropRect.top + translationY;
            mCurrCropRect.bottom = mCurrCropRect.bottom + translationY;
            if (mCurrCropRect.top < mMaxCropRect.top) {
                mCurrCropRect.top = mMaxCropRect.top;
                mCurrCropRect.bottom = mMaxCropRect.top + mCurrRectHeight;
            } else if (mCurrCropRect.bottom > mMaxCropRect.bottom) {
                mCurrCropRect.bottom = mMaxCropRect.bottom;
                mCurrCropRect.top = mMaxCropRect.bottom - mCurrRectHeight;
            }
        }
        invalidate();
        // Updating the anchor after each step makes every delta relative to the previous event,
        // not to the press point.
        mLastX = event.getRawX();
        mLastY = event.getRawY();
    }

    /**
     * Resizes from the corner chosen on ACTION_DOWN while the opposite corner stays fixed. With a
     * fixed ratio, the larger finger axis drives one edge and the other edge is derived from the
     * ratio. Then the minimum size is enforced, followed by the limit rectangle, each time
     * re-deriving the dependent edge. In free mode both edges follow the finger, and the limit is
     * applied after the switch.
     */
    private void moveZoom(MotionEvent event) {
        float moveDistanceX = (event.getRawX() - mLastX) / getScaleX();
        float moveDistanceY = (event.getRawY() - mLastY) / getScaleY();
        float minWidth = MIN_WIDTH_HEIGHT_PIXEL / getScaleX();
        float minHeight = MIN_WIDTH_HEIGHT_PIXEL / getScaleY();
        mLastX = event.getRawX();
        mLastY = event.getRawY();
        // Picks the dominant axis of this step; a ratio-locked resize follows only that axis, so a
        // mostly horizontal drag sets the width and the height follows.
        boolean moveX = Math.abs(moveDistanceX) > Math.abs(moveDistanceY);
        switch (mActionArea) {
            case ACTION_AREA_LEFT_TOP:
                // Example with ratio 0.5 and top-left dragged with x delta -40: width 300 becomes
                // 340, and top becomes bottom - 340 / 0.5, so the height is 680.
                if (mAspectRatio != NOT_FIX_ASPECT) {
                    if (moveX) {
                        mCurrCropRect.left += moveDistanceX;
                        mCurrCropRect.top = (float) (mCurrCropRect.bottom - mCurrCropRect.width() / mAspectRatio);
                    } else {
                        mCurrCropRect.top += moveDistanceY;
                        mCurrCropRect.left = (float) (mCurrCropRect.right - mCurrCropRect.height() * mAspectRatio);
                    }
                    // The checks run in order: minimum width, minimum height, left limit, top
                    // limit. Each one resets one edge and re-derives the other, so a later check
                    // can change an edge an earlier check set.
                    if (mCurrCropRect.width() < minWidth) {
                        mCurrCropRect.left = mCurrCropRect.right - minWidth;
                        mCurrCropRect.top = (float) (mCurrCropRect.bottom - mCurrCropRect.width() / mAspectRatio);
                    }
                    if (mCurrCropRect.height() < minHeight) {
                        mCurrCropRect.top = mCurrCropRect.bottom - minHeight;
                        mCurrCropRect.left = (float) (mCurrCropRect.right - mCurrCropRect.height() * mAspectRatio);
                    }
                    if (mCurrCropRect.left < mMaxCropRect.left) {
                        mCurrCropRect.left = mMaxCropRect.left;
                        mCurrCropRect.top = (float) (mCurrCropRect.bottom - mCurrCropRect.width() / mAspectRatio);
                    }
                    if (mCurrCropRect.top < mMaxCropRect.top) {
                        mCurrCropRect.top = mMaxCropRect.top;
                        mCurrCropRect.left = (float) (mCurrCropRect.right - mCurrCropRect.height() * mAspectRatio);
                    }
                } else {
                    // Free mode: both edges follow the finger independently; limits are applied
                    // after the switch.
                    mCurrCropRect.left += moveDistanceX;
                    mCurrCropRect.top += moveDistanceY;
                    if (mCurrCropRect.width() < minWidth) {
                        mCurrCropRect.left = mCurrCropRect.right - minWidth;
                    }
                    if (mCurrCropRect.height() < minHeight) {
                        mCurrCropRect.top = mCurrCropRect.bottom - minHeight;
                    }
                }
                break;
            case ACTION_AREA_RIGHT_TOP:
                if (mAspectRatio != NOT_FIX_ASPECT) {
                    if (moveX) {
                        mCurrCropRect.right += moveDistanceX;
                        mCurrCropRect.top = (float) (mCurrCropRect.bottom - mCurrCropRect.width() / mAspectRatio);
                    } else {
                        mCurrCropRect.top += moveDistanceY;
                        mCurrCropRect.right = (float) (mCurrCropRect.left + mCurrCropRect.height() * mAspectRatio);
                    }
                    if (mCurrCropRect.width() < minWidth) {
                        mCurrCropRect.right = mCurrCropRect.left + minWidth;
                        mCurrCropRect.top = (float) (mCurrCropRect.bottom - mCurrCropRect.width() / mAspectRatio);
                    }
                    if (mCurrCropRect.height() < minHeight) {
                        mCurrCropRect.top = mCurrCropRect.bottom - minHeight;
                        mCurrCropRect.right = (float) (mCurrCropRect.left + mCurrCropRect.height() * mAspectRatio);
                    }
                    if (mCurrCropRect.right > mMaxCropRect.right) {
                        mCurrCropRect.right = mMaxCropRect.right;
                        mCurrCropRect.top = (float) (mCurrCropRect.bottom - mCurrCropRect.width() / mAspectRatio);
                    }
                    if (mCurrCropRect.top < mMaxCropRect.top) {
                        mCurrCropRect.top = mMaxCropRect.top;
                        mCurrCropRect.right = (float) (mCurrCropRect.left + mCurrCropRect.height() * mAspectRatio);
                    }
                } else {
                    mCurrCropRect.right += moveDistanceX;
                    mCurrCropRect.top += moveDistanceY;
                    if (mCurrCropRect.width() < minWidth) {
                        mCurrCropRect.right = mCurrCropRect.left + minWidth;
                    }
                    if (mCurrCropRect.height() < minHeight) {
                        mCurrCropRect.top = mCurrCropRect.bottom - minHeight;
                    }
                }
                break;
            case ACTION_AREA_LEFT_BOTTOM:
                if (mAspectRatio != NOT_FIX_ASPECT) {
                    if (moveX) {
                        mCurrCropRect.left += moveDistanceX;
                        mCurrCropRect.bottom = (float) (mCurrCropRect.top + mCurrCropRect.width() / mAspectRatio);
                    } else {
                        mCurrCropRect.bottom += moveDistanceY;
                        mCurrCropRect.left = (float) (mCurrCropRect.right - mCurrCropRect.height() * mAspectRatio);
                    }
                    if (mCurrCropRect.width() < minWidth) {
                        mCurrCropRect.left = mCurrCropRect.right - minWidth;
                        mCurrCropRect.bottom = (float) (mCurrCropRect.top + mCurrCropRect.width() / mAspectRatio);
                    }
                    if (mCurrCropRect.height() < minHeight) {
                        mCurrCropRect.bottom = mCurrCropRect.top + minHeight;
                        mCurrCropRect.left = (float) (mCurrCropRect.right - mCurrCropRect.height() * mAspectRatio);
                    }
                    if (mCurrCropRect.left < mMaxCropRect.left) {
                        mCurrCropRect.left = mMaxCropRect.left;
                        mCurrCropRect.bottom = (float) (mCurrCropRect.top + mCurrCropRect.width() / mAspectRatio);
                    }
                    if (mCurrCropRect.bottom > mMaxCropRect.bottom) {
                        mCurrCropRect.bottom = mMaxCropRect.bottom;
                        mCurrCropRect.left = (float) (mCurrCropRect.right - mCurrCropRect.height() * mAspectRatio);
                    }

                } else {
                    mCurrCropRect.left += moveDistanceX;
                    mCurrCropRect.bottom += moveDistanceY;
                    if (mCurrCropRect.width() < minWidth) {
                        mCurrCropRect.left = mCurrCropRect.right - minWidth;
                    }
                    if (mCurrCropRect.height() < minHeight) {
                        mCurrCropRect.bottom = mCurrCropRect.top + minHeight;
                    }
                }
                break;
            case ACTION_AREA_RIGHT_BOTTOM:
                if (mAspectRatio != NOT_FIX_ASPECT) {
                    if (moveX) {
                        mCurrCropRect.right += moveDistanceX;
                        mCurrCropRect.bottom = (float) (mCurrCropRect.top + mCurrCropRect.width() / mAspectRatio);
                    } else {
                        mCurrCropRect.bottom += moveDistanceY;
                        mCurrCropRect.right = (float) (mCurrCropRect.left + mCurrCropRect.height() * mAspectRatio);
                    }
                    if (mCurrCropRect.width() < minWidth) {
                        mCurrCropRect.right = mCurrCropRect.left + minWidth;
                        mCurrCropRect.bottom = (float) (mCurrCropRect.top + mCurrCropRect.width() / mAspectRatio);
                    }
                    if (mCurrCropRect.height() < minHeight) {
                        mCurrCropRect.bottom = mCurrCropRect.top + minHeight;
                        mCurrCropRect.right = (float) (mCurrCropRect.left + mCurrCropRect.height() * mAspectRatio);
                    }
                    if (mCurrCropRect.right > mMaxCropRect.right) {
                        mCurrCropRect.right = mMaxCropRect.right;
                        mCurrCropRect.bottom = (float) (mCurrCropRect.top + mCurrCropRect.width() / mAspectRatio);
                    }
                    if (mCurrCropRect.bottom > mMaxCropRect.bottom) {
                        mCurrCropRect.bottom = mMaxCropRect.bottom;
                        mCurrCropRect.right = (float) (mCurrCropRect.left + mCurrCropRect.height() * mAspectRatio);
                    }
                } else {
                    mCurrCropRect.right += moveDistanceX;
                    mCurrCropRect.bottom += moveDistanceY;
                    if (mCurrCropRect.width() < minWidth) {
                        mCurrCropRect.right = mCurrCropRect.left + minWidth;
                    }
                    if (mCurrCropRect.height() < minHeight) {
                        mCurrCropRect.bottom = mCurrCropRect.top + minHeight;
                    }
                }
                break;
            default:
                break;
        }
        // Only free mode needs this final clamp, because the ratio-locked branches already clamped
        // their moving edges in each case.
        if (mAspectRatio == NOT_FIX_ASPECT) {
            if (mCurrCropRect.left < mMaxCropRect.left) {
                mCurrCropRect.left = mMaxCropRect.left;
            }

            if (mCurrCropRect.right > mMaxCropRect.right) {
                mCurrCropRect.right = mMaxCropRect.right;
            }

            if (mCurrCropRect.top < mMaxCropRect.top) {
                mCurrCropRect.top = mMaxCropRect.top;
            }

            if (mCurrCropRect.bottom > mMaxCropRect.bottom) {
                mCurrCropRect.bottom = mMaxCropRect.bottom;
            }
        }
        invalidate();
    }

    @Override
    public void onDrawForeground(Canvas canvas) {
        super.onDrawForeground(canvas);
        // Before refreshRect has run, both rectangles are empty and only the normal foreground is
        // drawn.
        if (mMaxCropRect.isEmpty()) {
            return;
        }
        mLayerRectF.set(mMaxCropRect);
        // The layer covers just the limit rectangle, so the dimming never spreads past the child's
        // area.
        int saveCount = canvas.saveLayer(mLayerRectF, mCropRectFillPaint);
        mCropRectFillPaint.setColor(mOutCropRectColor);
        canvas.drawRect(mMaxCropRect, mCropRectFillPaint);

        // Under CLEAR the colour does not matter; the drawn rectangle removes the mask pixels in
        // the layer, and restoreToCount composites the result onto the canvas.
        mCropRectFillPaint.setColor(mCropRectColor);
        mCropRectFillPaint.setXfermode(mPorterDuffXfermode);
        canvas.drawRect(mCurrCropRect, mCropRectFillPaint);
        // Reset at once, or the next frame's first fill would clear the whole mask instead of
        // painting it.
        mCropRectFillPaint.setXfermode(null);
        canvas.restoreToCount(saveCount);

        // The canvas is scaled along with the view, so dividing by scale keeps the border the same
        // thickness on screen at any zoom.
        float strokeWidth = mCropRectStrokeWidth / getScaleX();
        mCropRectStrokePaint.setStrokeWidth(strokeWidth);
        canvas.drawRect(mCurrCropRect, mCropRectStrokePaint);
        Path cornerPath = new Path();
        float touchFieldStrokeWidth = (mTouchFieldStrokeWidth / getScaleX());
        float touchFieldWidth = (mTouchFieldWidth / getScaleX());

        // Draws eight segments, two per corner, forming L-shaped marks just outside the window.
        // Each vertical segment sits half a stroke out from the edge so its stroke lies fully
        // outside the window, and each arm is touchFieldWidth long, matching the corner squares
        // used by getActionArea.
        cornerPath.moveTo(mCurrCropRect.left - touchFieldStrokeWidth / 2f,
                mCurrCropRect.top - touchFieldStrokeWidth + touchFieldWidth);
        cornerPath.lineTo(mCurrCropRect.left - touchFieldStrokeWidth / 2f,
                mCurrCropRect.top - touchFieldStrokeWidth);

        cornerPath.moveTo(mCurrCropRect.left - touchFieldStrokeWidth,
                mCurrCropRect.top - touchFieldStrokeWidth / 2f);
        cornerPath.lineTo(mCurrCropRect.left - touchFieldStrokeWidth + touchFieldWidth,
                mCurrCropRect.top - touchFieldStrokeWidth / 2f);

        cornerPath.moveTo(mCurrCropRect.right + touchFieldStrokeWidth - touchFieldWidth,
                mCurrCropRect.top - touchFieldStrokeWidth / 2f);
        cornerPath.lineTo(mCurrCropRect.right + touchFieldStrokeWidth,
                mCurrCropRect.top - touchFieldStrokeWidth / 2f);

        cornerPath.moveTo(mCurrCropRect.right + touchFieldStrokeWidth / 2f,
                mCurrCropRect.top - touchFieldStrokeWidth);
        cornerPath.lineTo(mCurrCropRect.right + touchFieldStrokeWidth / 2f,
                mCurrCropRect.top - touchFieldStrokeWidth + touchFieldWidth);


        cornerPath.moveTo(mCurrCropRect.right + touchFieldStrokeWidth / 2f,
                mCurrCropRect.bottom + touchFieldStrokeWidth - touchFieldWidth);
        cornerPath.lineTo(mCurrCropRect.right + touchFieldStrokeWidth / 2f,
                mCurrCropRect.bottom + touchFieldStrokeWidth);


        cornerPath.moveTo(mCurrCropRect.right + touchFieldStrokeWidth,
                mCurrCropRect.bottom + touchFieldStrokeWidth / 2f);
        cornerPath.lineTo(mCurrCropRect.right + touchFieldStrokeWidth - touchFieldWidth,
                mCurrCropRect.bottom + touchFieldStrokeWidth / 2f);

        cornerPath.moveTo(mCurrCropRect.left - touchFieldStrokeWidth + touchFieldWidth,
                mCurrCropRect.bottom + touchFieldStrokeWidth / 2f);
        cornerPath.lineTo(mCurrCropRect.left - touchFieldStrokeWidth,
                mCurrCropRect.bottom + touchFieldStrokeWidth / 2f);

        cornerPath.moveTo(mCurrCropRect.left - touchFieldStrokeWidth / 2f,
                mCurrCropRect.bottom + touchFieldStrokeWidth);
        cornerPath.lineTo(mCurrCropRect.left - touchFieldStrokeWidth / 2f,
                mCurrCropRect.bottom + touchFieldStrokeWidth - touchFieldWidth);
        // Updated on every frame because the scale, and so the local stroke width, changes during
        // the centring animation.
        mTouchFiledStrokePaint.setStrokeWidth(touchFieldStrokeWidth);
        canvas.drawPath(cornerPath, mTouchFiledStrokePaint);
    }

    public void release() {
    }

    /**
     * 裁剪区域自动移到中央
     */
    private void animateToCenter() {
        // The target scale is computed first because both translation limits depend on it.
        float scale = calculateScale();
        float translationX = calculateTranslationX(scale);
        float translationY = calculateTranslationY(scale);
        // With empty rectangles the ratios become 0/0 = NaN, and the NaN passes through the
        // min/max and the translation helpers. The animation is skipped instead of being driven to
        // NaN.
        if (Float.isNaN(scale) || Float.isNaN(translationX) || Float.isNaN(translationY)) {
            return;
        }
        AnimatorSet animatorSet = new AnimatorSet();

        ValueAnimator scaleAnimationX =
                ObjectAnimator.ofFloat(this, "scaleX", scale);

        ValueAnimator scaleAnimationY =
                ObjectAnimator.ofFloat(this, "scaleY", scale);
        ValueAnimator translatAnimationX =
                ObjectAnimator.ofFloat(this, "translationX", translationX);

        ValueAnimator translatAnimationY =
                ObjectAnimator.ofFloat(this, "translationY", translationY);
        // One listener is enough because all four animators share the same timing; redrawing each
        // frame keeps the stroke widths in step with the changing scale.
        scaleAnimationX.addUpdateListener(animation -> invalidate());

        animatorSet.setDuration(300);
        animatorSet.playTogether(scaleAnimationX, scaleAnimationY, translatAnimationX,
                translatAnimationY);
        animatorSet.start();
    }

    private float calculateTranslationY(float scale) {
        // Target shift is the distance from the window's centre to the limit's centre, times the
        // scale, since the view scales about its own centre. It is then clamped so the scaled
        // content never leaves a gap. Example: limit height 2000, top margin 0, scale 1.4 gives
        // 2800 against a view height of 2200, so the shift is limited to ±300. If the scaled
        // content fits, no shift is applied.
        float maxCenterY = (mMaxCropRect.bottom + mMaxCropRect.top) / 2;
        float currCenterY = (mCurrCropRect.bottom + mCurrCropRect.top) / 2;
        float translationY = (maxCenterY - currCenterY) * scale;
        int topMargin = 0;
        ViewGroup.LayoutParams params = mOnlyChildView.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            topMargin = ((ViewGroup.MarginLayoutParams) params).topMargin;
        }
        float scaleCropRectHeight = (topMargin + mMaxCropRect.height()) * scale;
        if (scaleCropRectHeight <= getHeight()) {
            return 0f;
        }
        // Half the overflow, because scaling about the centre pushes the content out equally above
        // and below.
        float calculateMaxTranslationY = (int) ((scaleCropRectHeight - getHeight()) * 1f / 2f + 0.5f);
        if (translationY > 0) {
            if (translationY > calculateMaxTranslationY) {
                translationY = calculateMaxTranslationY;
            }
        } else {
            if (translationY < calculateMaxTranslationY * -1) {
                translationY = calculateMaxTranslationY * -1;
            }
        }
        return translationY;
    }

    private float calculateTranslationX(float scale) {
        // Same calculation as calculateTranslationY, on the horizontal axis, using the child's
        // left margin and this view's width.
        float maxCenterX = (mMaxCropRect.right + mMaxCropRect.left) / 2;
        float currCenterX = (mCurrCropRect.right + mCurrCropRect.left) / 2;
        float translationX = (maxCenterX - currCenterX) * scale;
        int leftMargin = 0;
        ViewGroup.LayoutParams params = mOnlyChildView.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            leftMargin = ((ViewGroup.MarginLayoutParams) params).leftMargin;
        }
        float scaleCropRectWidth = (leftMargin + mMaxCropRect.width()) * scale;
        if (scaleCropRectWidth <= getWidth()) {
            return 0f;
        }
        float calculateMaxTranslationX = (int) ((scaleCropRectWidth - getWidth()) * 1f / 2f + 0.5f);
        if (translationX > 0) {
            if (translationX > calculateMaxTranslationX) {
                translationX = calculateMaxTranslationX;
            }
        } else {
            if (translationX < calculateMaxTranslationX * -1) {
                translationX = calculateMaxTranslationX * -1;
            }
        }
        return translationX;
    }

    /**
     * 计算裁剪区域放大的倍数
     */
    private float calculateScale() {
        // Picks a zoom that makes the window fill about 70% of the limit. Example: limit
        // 1000x2000, window 500x500 gives scaleX 1.4 and scaleY 2.8. Neither is four times the
        // other, so the smaller value, 1.4, is used and both sides stay in view.
        float scaleX = mMaxCropRect.width() * 0.7f / mCurrCropRect.width();
        float scaleY = mMaxCropRect.height() * 0.7f / mCurrCropRect.height();
        float scale;
        // For very long, thin windows (one ratio more than four times the other), the larger
        // factor is used, so the thin side is enlarged even though the long side then overflows.
        if (scaleX * 4 < scaleY || scaleY * 4 < scaleX) {
            scale = Math.max(scaleX, scaleY);
        } else {
            scale = Math.min(scaleX, scaleY);
        }
        // The view never zooms out below its natural size.
        if (scale < 1f) {
            scale = 1f;
        }
        // This cast requires the child's layout params to be MarginLayoutParams, unlike the
        // translation helpers, which check the type first.
        ViewGroup.MarginLayoutParams layoutParams =
                (ViewGroup.MarginLayoutParams) mOnlyChildView.getLayoutParams();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Caps the zoom at the factor that fills the display area, less the child's margins, along
        // its tighter-fitting axis. The larger of the two factors is used, so the limit can
        // overflow on the other axis.
        float windowWidth = dm.widthPixels - layoutParams.leftMargin - layoutParams.rightMargin;
        float windowHeight = dm.heightPixels - layoutParams.topMargin - layoutParams.bottomMargin;
        float windowScaleX = windowWidth / mMaxCropRect.width();
        float windowScaleY = windowHeight / mMaxCropRect.height();
        float windowScale = Math.max(windowScaleX, windowScaleY);

        return Math.min(scale, windowScale);
    }

    public void setAspectRatio(double aspectRatio) {
        // Only the sentinel or a non-negative ratio is accepted; other negative values are logged
        // and ignored.
        if (aspectRatio != NOT_FIX_ASPECT && aspectRatio < 0) {
            XSpaceLog.logDebug(TAG, "setAspectRatio invalid argument:aspectRatio=" + aspectRatio);
            return;
        }
        // Setting the same ratio again does nothing, so the user's current window is not reset by
        // a repeated call.
        if (mAspectRatio != aspectRatio) {
            mAspectRatio = aspectRatio;
            setCurrCropRect();
            invalidate();
            animateToCenter();
        }
    }

    /**
     * Resets the window to the largest centred rectangle with the current ratio, or to the whole
     * limit in free mode; it does nothing while the limit is empty. Example: a 1000x2000 limit
     * with ratio 1 is wider than 0.5, so the width is kept at 1000. The height becomes 1000 / 1 +
     * 0.5 = 1000.5, and the vertical offset is 1000 - 500.25 = 499.75.
     */
    private void setCurrCropRect() {
        if (!mMaxCropRect.isEmpty()) {
            if (mAspectRatio == NOT_FIX_ASPECT) {
                mCurrCropRect.set(mMaxCropRect.left, mMaxCropRect.top, mMaxCropRect.right, mMaxCropRect.bottom);
                return;
            }

            float cropRectWidth = mMaxCropRect.width();
            float cropRectHeight = mMaxCropRect.height();
            float rectRight;
            float rectBottom;

            // Ratio wider than the limit means the width is the binding side, so the full width is
            // used and the height follows; otherwise the full height is used.
            if (mAspectRatio > (cropRectWidth * 1.0) / (cropRectHeight)) {
                rectRight = cropRectWidth;
                rectBottom = (float) ((cropRectWidth * 1.0) / mAspectRatio + 0.5);
            } else {
                rectRight = (float) ((cropRectHeight * 1.0) * mAspectRatio + 0.5);
                rectBottom = cropRectHeight;
            }

            // Equal insets on opposite sides centre the window in the limit.
            float left = (cropRectWidth / 2f - rectRight / 2f);
            float top = (cropRectHeight / 2f - rectBottom / 2f);
            mCurrCropRect.set(mMaxCropRect.left + left,
                    mMaxCropRect.top + top,
                    mMaxCropRect.right - left,
                    mMaxCropRect.bottom - top);
        }
    }

    public void setMaxCropRect() {
        // Runs once per empty limit: resetCropRect must empty the limit before a second call can
        // install again.
        if (!mCropEnable) {
            XSpaceLog.logDebug(TAG, "setMaxCropRect mCropEnable is false.");
            return;
        }
        if (!mMaxCropRect.isEmpty()) {
            XSpaceLog.logDebug(TAG, "setMaxCropRect MaxCropRect is already been set.");
            return;
        }

        // Posting to the child delays the measurement until after its pending layout, so its
        // width, height and top are known.
        mOnlyChildView.post(new Runnable() {
            @Override
            public void run() {
                refreshRect();
                // The listener is added only once; every later layout of the child calls
                // refreshRect, which discards the user's window and restores the default
                // rectangle.
                if (mOnGlobalLayoutListener == null) {
                    mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            refreshRect();
                        }
                    };
                    mOnlyChildView.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
                }
            }
        });
    }

    private void refreshRect() {
        // Emptying both rectangles here makes the check below always true, so each refresh starts
        // from the default window.
        resetCropRect();
        // Centres the limit horizontally in this view, whatever the child's gravity. Example: view
        // 1080 and child 900 gives left (540 - 450 + 0.5) = 90 and right 990. Both ends are
        // clipped to this view's width.
        int left = (int) Math.max(getWidth() * 1f / 2f -
                mOnlyChildView.getWidth() * 1f / 2f + 0.5f, 0);
        int right = Math.min(left + mOnlyChildView.getWidth(), getWidth());

        // Vertically, the limit follows the child's actual top and height rather than being
        // centred.
        mMaxCropRect.set(left,
                mOnlyChildView.getTop(),
                right,
                mOnlyChildView.getTop() + mOnlyChildView.getHeight());

        if (mCurrCropRect.isEmpty()) {
            setCurrCropRect();
        }
        invalidate();
    }

    public void removeListener() {
        // Detaches the layout listener added by setMaxCropRect and clears the field, so a later
        // setMaxCropRect would add a new one.
        if (mOnlyChildView != null && mOnGlobalLayoutListener != null) {
            mOnlyChildView.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
            mOnGlobalLayoutListener = null;
        }
    }

    public void resetCropRect() {
        // Afterwards drawing stops, and the next setMaxCropRect call is no longer skipped.
        mMaxCropRect.setEmpty();
        mCurrCropRect.setEmpty();
    }

    public RectF getCropRect() {
        // Reports the window relative to the limit's top-left corner, in unscaled local pixels.
        // Example: limit left 90 and window left 190 give 100. The result is a new object each
        // call, so changing it does not affect the view.
        RectF cropRect = new RectF();
        float left = mCurrCropRect.left - mMaxCropRect.left;
        float top = mCurrCropRect.top - mMaxCropRect.top;
        float right = mCurrCropRect.right - mMaxCropRect.left;
        float bottom = mCurrCropRect.bottom - mMaxCropRect.top;
        cropRect.set(left, top, right, bottom);
        return cropRect;
    }

    public boolean getCropEnable() {
        return mCropEnable;
    }

    public void setOnUserInActionListener(OnUserInActionListener listener) {
    }

    public interface OnUserInActionListener {
    }
}
