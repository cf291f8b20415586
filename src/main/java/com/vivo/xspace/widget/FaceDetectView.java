/*
 * A container holding a tip text and a face icon inflated from xspace_face_detect_tip; a tap
 * anywhere on that content builds and shows mTipsPopup with the face_detect_desc string.
 * showTipsPopupWindow estimates from paint metrics how tall the wrapped tip would be, uses that
 * and the icon's vertical position to choose the gravity and vertical offset it hands to
 * mTipsPopup, then computes a horizontal offset so the arrow lines up with the icon.
 * hideDisclaimerAndShow dismisses a showing tip and rebuilds it 50 ms later. onMeasure narrows the
 * text so text and icon together fit inside the padding.
 */
package com.vivo.xspace.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.torviria.core.utils.VResUtils;
import com.torviria.widget.tipspopupwindow.b_2;
import com.torviria.widget.tipspopupwindow.c_2;
import com.vivo.xspace.R;
import com.vivo.xspace.utils.CommonUtils;

import app.compat.util.UiUtils;

import vivo.util.VLog;

@SuppressLint("AppCompatCustomView")
public class FaceDetectView extends LinearLayout implements View.OnClickListener {

    private static final String TAG = "FaceDetectView";
    private View mContentView;
    private Context mContext;
    /**
     * A new instance is created on every show; the old one is kept only so isShowing can block a
     * second show while it is visible.
     */
    private b_2 mTipsPopup;

    private TextView mTextView;
    private ImageView mImageView;
    private String mTipsText;

    public FaceDetectView(Context context) {
        super(context);
        init(context, null);
    }

    public FaceDetectView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FaceDetectView(Context context, @Nullable AttributeSet attrs,
                          int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Inflating with attachToRoot false and then calling addView makes mContentView the inflated
     * root itself, which is where the click listener goes.
     */
    private void init(Context context, AttributeSet attrs) {
        mContext = context;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        mContentView = layoutInflater.inflate(R.layout.xspace_face_detect_tip, this, false);
        addView(mContentView);

        mTextView = mContentView.findViewById(R.id.face_detect_tip_text);
        mImageView = mContentView.findViewById(R.id.face_detect_tip_icon);
        UiUtils.disableNightMode(mImageView);
        mTipsText = mContext.getString(R.string.face_detect_desc);

        mContentView.setOnClickListener(this);
    }

    public void disableDrawable() {
        mImageView.setVisibility(GONE);
    }

    /**
     * Only on devices CommonUtils reports as rotation-90 folds: adds the status_bar_height
     * platform dimension to the xspace_tip_text_margin_end margin. The cast requires the view to
     * sit in a RelativeLayout; when the dimension id is missing, statusHeight stays at most 0 and
     * the margin is left unchanged.
     */
    private void autoAdjustTipTextView(TextView tipTextView) {
        if (CommonUtils.isRotation_90_FoldDevice(mContext)) {
            int statusBarId = getResources().getIdentifier("status_bar_height",
                    "dimen", "android");
            int statusHeight = -1;
            if (statusBarId > 0) {
                statusHeight = getResources().getDimensionPixelSize(statusBarId);
            }
            VLog.d(TAG, "statusBarHeight" + statusHeight);
            if (statusHeight > 0) {
                RelativeLayout.LayoutParams layoutParams =
                        (RelativeLayout.LayoutParams) tipTextView.getLayoutParams();
                layoutParams.setMarginEnd(mContext.getResources().getDimensionPixelSize(
                        R.dimen.xspace_tip_text_margin_end) + statusHeight);
                tipTextView.setLayoutParams(layoutParams);
            }
        }
    }


    /**
     * Horizontal distance between the centres of the icon and root, from on-screen positions; e.g.
     * icon at x=100 width 40 (centre 120) and root at x=300 width 20 (centre 310) gives 190. The
     * absolute value drops which side the icon is on, and unlaid-out views report width 0.
     */
    private int getArrowMargin(View root) {
        int[] rootLocation = new int[2];
        int[] targetLocation = new int[2];
        root.getLocationOnScreen(rootLocation);
        mImageView.getLocationOnScreen(targetLocation);
        int targetCenterX = targetLocation[0] + mImageView.getWidth() / 2;
        int rootCenterX = rootLocation[0] + root.getWidth() / 2;
        return Math.abs(targetCenterX - rootCenterX);
    }

    /**
     * Hides the arrow when the window sits above its anchor and sets the arrow's start margin to
     * the distance between its own centre and the icon's centre.
     */
    private void autoAdjustArrowPos(PopupWindow window, View root) {
        View mArrow = root.findViewById(R.id.popupwindow_top_arrow);
        if (mArrow != null) {
            mArrow.setVisibility(window.isAboveAnchor() ? View.INVISIBLE : View.VISIBLE);
            RelativeLayout.LayoutParams arrowParams = (RelativeLayout.LayoutParams) mArrow.getLayoutParams();
            int uiStartMargin = getArrowMargin(mArrow);
            arrowParams.setMarginStart(uiStartMargin);
            mArrow.setLayoutParams(arrowParams);
        }
    }

    private void showTipsPopupWindow() {
        // A second tap while the tip is showing does nothing.
        if (mTipsPopup != null && mTipsPopup.isShowing()) {
            return;
        }
        mTipsPopup = new b_2(mContext);
        c_2 popupContent = mTipsPopup.M(mTipsText);

        // The root view's size stands for the window, matching the in-window icon position read
        // below.
        int rootWidth = mImageView.getRootView().getWidth();
        int rootHeight = mImageView.getRootView().getHeight();
        int[] location = new int[2];
        mImageView.getLocationInWindow(location);

        int faceIconWidth = mImageView.getMeasuredWidth();

        // The dialog width is capped at 360dp, and the text gets that width minus 48dp and minus
        // f(); the same popupWidth drives the line estimate below.
        int dialogWidth = Math.min(rootWidth, VResUtils.dp2Px(360));
        int popupWidth = dialogWidth - VResUtils.dp2Px(48) - popupContent.f();
        popupContent.e().setMaxWidth(popupWidth);
        int offsetY = getResources().getDimensionPixelOffset(
                R.dimen.face_detect_popup_offset);

        // Any failure reading the platform status bar height falls back to 0, so the estimate
        // simply ignores the status bar.
        int statusHeight = 0;
        try {
            int statusBarId = getResources().getIdentifier("status_bar_height",
                    "dimen", "android");
            if (statusBarId > 0) {
                statusHeight = getResources().getDimensionPixelSize(statusBarId);
            }
        } catch (Exception e) {
            VLog.e("TAG", "showTipsPopupWindow  get  statusBarHeight error ", e);
            statusHeight = 0;
        }


        // The whole tip is measured as one line with a Paint copying e()'s text size and typeface:
        // bounds width is the single-line width, bounds height the line height used for the
        // estimate.
        Paint textPaint = new Paint();
        textPaint.setTextSize(popupContent.e().getTextSize());
        textPaint.setTypeface(popupContent.e().getTypeface());
        float extraPadding = popupContent.e().getLineSpacingExtra();
        ViewGroup.LayoutParams layoutParams = popupContent.e().getLayoutParams();
        float marginEnd = 0;
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            marginEnd = ((LinearLayout.LayoutParams) layoutParams).getMarginEnd();
        }
        Rect bounds = new Rect();
        textPaint.getTextBounds(mTipsText, 0, mTipsText.length(), bounds);
        int singleLineHeight = bounds.height();
        int textWidth = bounds.width();
        int popViewHeight = popupContent.e().getPaddingBottom() + popupContent.e().getPaddingTop();
        // Room above the icon for the text: the icon's window y minus e()'s vertical padding, the
        // status bar and the popup offset.
        int textTargetHeight = location[1] - popViewHeight - statusHeight - offsetY;
        // Estimated line count, truncated; e.g. 900 px of text on 300 px lines with a 20 px end
        // margin gives 900/280 = 3.
        int targetNum = (int) (textWidth / (popupWidth - marginEnd));
        boolean needLimitTextWidth = textWidth > singleLineHeight;
        // True when the estimated wrapped height exceeds the room above minus 4.5 line heights;
        // e.g. 3 lines of 40 px with 8 px spacing need 2*8+3*40 = 136 px, and with
        // textTargetHeight 300 the limit is 300-180 = 120, so it is true.
        boolean needScrollText =
                (needLimitTextWidth && (targetNum - 1) * extraPadding + targetNum * singleLineHeight
                        > textTargetHeight - 4.5 * singleLineHeight);

        final boolean isRTL =
                mContext.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        // When the text fits, an icon centre in the lower half of the root gives BOTTOM with
        // offsetY negated, and the upper half gives TOP; when it does not fit, TOP is used
        // regardless. START is used in RTL and END otherwise.
        if (!needScrollText) {
            if (location[1] + mImageView.getMeasuredHeight() / 2 > rootHeight / 2) {
                if (isRTL) {
                    mTipsPopup.K(Gravity.START | Gravity.BOTTOM);
                } else {
                    mTipsPopup.K(Gravity.END | Gravity.BOTTOM);
                }
                offsetY = -offsetY;
            } else {
                if (isRTL) {
                    mTipsPopup.K(Gravity.START | Gravity.TOP);
                } else {
                    mTipsPopup.K(Gravity.END | Gravity.TOP);
                }

            }
        } else {
            if (isRTL) {
                mTipsPopup.K(Gravity.START | Gravity.TOP);
            } else {
                mTipsPopup.K(Gravity.END | Gravity.TOP);
            }
        }

        //调整弹窗水平偏移，使箭头指向图标
        int distancePopLeft = dialogWidth - location[0] - VResUtils.dp2Px(24) - faceIconWidth / 2;
        // distancePopLeft is the gap from the icon centre to a point 24dp in from the dialog's
        // right edge. E.g. dialogWidth 1080 px at density 3, icon at x=700 width 60:
        // 1080-700-72-30 = 278, so the offset is 84-278 = -194.
        int arrowAlignXOffset = VResUtils.dp2Px(28) - distancePopLeft;
        int popupWindowWidth = mTipsPopup.E().getWidth();
        // The offset is applied only when it is between 0 and -(window width - 56dp); e.g. -194
        // needs a window at least 362 px wide, otherwise the tip is shown with no horizontal
        // shift.
        if (arrowAlignXOffset <= 0 && arrowAlignXOffset >= -(popupWindowWidth - VResUtils.dp2Px(28) * 2)) {
            mTipsPopup.L(arrowAlignXOffset);
            mTipsPopup.N(mImageView, -arrowAlignXOffset, offsetY);
        } else {
            mTipsPopup.N(mImageView, 0, offsetY);
        }
    }


    /**
     * Does nothing unless the tip is showing; the rebuild after 50 ms re-reads all positions and
     * sizes. new Handler() binds to the calling thread's Looper, so this must be called from a
     * thread that has one.
     */
    public void hideDisclaimerAndShow() {
        if (null != mTipsPopup && mTipsPopup.isShowing()) {
            mTipsPopup.dismiss();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showTipsPopupWindow();
                }
            }, 50);
        }
    }


    @Override
    public void onClick(View v) {
        showTipsPopupWindow();
    }


    /**
     * After the normal pass both children are re-measured; if text plus icon, each with left and
     * right margins, exceed the inner width, the text width is fixed to the rest, e.g. inner 600,
     * icon 80, text margins 10+10 gives 500. setLayoutParams requests a new layout, so the width
     * applies on the next pass.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChild(mTextView, widthMeasureSpec, heightMeasureSpec);
        measureChild(mImageView, widthMeasureSpec, heightMeasureSpec);
        ViewGroup.MarginLayoutParams tipsTextLayoutParams =
                (ViewGroup.MarginLayoutParams) mTextView.getLayoutParams();
        ViewGroup.MarginLayoutParams faceImageLayoutParams =
                (ViewGroup.MarginLayoutParams) mImageView.getLayoutParams();
        int textWidth = mTextView.getMeasuredWidth() +
                tipsTextLayoutParams.leftMargin + tipsTextLayoutParams.rightMargin;
        int faceImageWidth = mImageView.getMeasuredWidth() +
                faceImageLayoutParams.leftMargin + faceImageLayoutParams.rightMargin;
        if (textWidth + faceImageWidth > getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) {
            tipsTextLayoutParams.width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight()
                    - faceImageWidth - tipsTextLayoutParams.leftMargin - tipsTextLayoutParams.rightMargin;
            mTextView.setLayoutParams(tipsTextLayoutParams);
        }
    }
}
