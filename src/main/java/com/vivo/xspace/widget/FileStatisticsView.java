/*
 * Draws a storage-usage ring chart. A full background ring is drawn first, then an arc whose sweep
 * is the used fraction, then the used amount as text in the centre. Two child TextViews sit just
 * above and below that number, one for a label and one for the unit. Data arrives through
 * setStatisticsInfoWithAnim or its Bundle-based twin, which set the target fraction, number and
 * unit and then start two matching ValueAnimators that move animPercent and animUsedFileSize from
 * the values last shown. onSizeChanged derives the ring geometry from the width and posts a
 * rebuild of the child views; onDraw reads only the animated fields.
 */
package com.vivo.xspace.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.RemotableViewMethod;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.Space;
import android.widget.TextView;

import com.vivo.xspace.R;
import com.vivo.xspace.utils.CommonUtils;
import com.vivo.xspace.utils.SizeResult;

import java.text.DecimalFormat;
import java.util.Locale;

import app.compat.util.FontCompat;
import app.compat.util.FontSizeLimitUtils;
import app.compat.util.UiUtils;
import app.compat.util.XSpaceLog;
import widget.shortcut.ShortcutCallback;

@RemoteViews.RemoteView
public class FileStatisticsView extends RelativeLayout implements ShortcutCallback {
    private static final String TAG = "FileStatisticsView";

    /**
     * Ratios are fractions of the view width, applied in onSizeChanged for the ring and in
     * resetTextViews for the gaps around the centre.
     */
    private static final float RING_PAINT_WIDTH_RATIO = 0.11f;
    private static final float RING_RADIUS_RATIO = 0.31f;
    private static final float USED_TEXT_SIZE_RATIO = 0.02f;
    private static final float SIZE_TEXT_SIZE_RATIO = 0.15f;
    private static final float UNIT_TEXT_SIZE_RATIO = 0.02f;
    private static final float SIZE_MARGIN_BOTTOM = 0.11f;
    private static final float SIZE_MARGIN_TOP_RATIO = 0.10f;
    /**
     * The same level is passed to FontSizeLimitUtils for the canvas paint and for both child
     * TextViews.
     */
    private static final int FONT_SIZE_LIMIT = 4;

    Paint ringPaint;
    Paint usedRingPaint;
    Paint usedTextPaint;
    int width;
    int height;
    int ringRadius;
    int centerX;
    int centerY;
    /**
     * Target used fraction from the latest data, usedSize/totalSize; for example, 32 GB of 128 GB
     * gives 0.25.
     */
    float percent;
    /**
     * The fraction actually drawn, updated on every animation frame, so an animation restarted
     * mid-way resumes from where the arc is rather than from the old target.
     */
    float lastPercent;
    private RectF mRectFRing;
    private Context mContext;
    /**
     * usedFileSize is the trimmed target number; animUsedFileSize is the per-frame formatted value
     * that onDraw prints.
     */
    String usedFileSize;
    String animUsedFileSize;
    String unit;
    /**
     * Written by the ring animator on each frame and read by onDraw; it keeps its last value
     * between animations.
     */
    float animPercent;
    TextView tvUsed;
    TextView tvUnit;
    /**
     * Set true while the text animator runs and false when it ends; a cancel leaves it as it is.
     */
    boolean playAnim = false;

    public FileStatisticsView(Context context) {
        super(context);
        init(context, null);
    }

    public FileStatisticsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FileStatisticsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public FileStatisticsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // ViewGroups skip onDraw by default, so without this the ring and the number would never
        // be painted.
        setWillNotDraw(false);
        this.mContext = context;
        //画笔
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setColor(context.getColor(R.color.xspace_storage_chart_ring));
        ringPaint.setStyle(Paint.Style.STROKE);
        usedRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        usedRingPaint.setColor(context.getColor(R.color.xspace_storage_chart_ring_used));
        usedRingPaint.setStyle(Paint.Style.STROKE);
        usedRingPaint.setStrokeCap(Paint.Cap.ROUND);
        usedTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        usedTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        Typeface typeface = FontCompat.getInstance().getTypefaceWeight90(mContext);
        usedTextPaint.setTypeface(typeface);
        usedTextPaint.setLetterSpacing(-0.05f);
        // Centre alignment makes the x passed to drawText the middle of the string, so onDraw can
        // pass centerX directly.
        usedTextPaint.setTextAlign(Paint.Align.CENTER);
        usedTextPaint.setColor(getContext().getColor(R.color.xspace_storage_chart_ring_used));
        // The size tier is picked by device checks, and the same three-way choice repeats for both
        // TextViews in resetTextViews.
        if (CommonUtils.sFoldDevice) {
            usedTextPaint.setTextSize(getContext().getResources().getDimensionPixelSize
                    (R.dimen.xspace_storage_chart_used_text_big));
        } else if (CommonUtils.is1260P_PD224x(mContext)) {
            usedTextPaint.setTextSize(getContext().getResources().getDimensionPixelSize(R.dimen
                    .xspace_storage_chart_used_text_medium));
        } else {
            usedTextPaint.setTextSize(getContext().getResources().getDimensionPixelSize
                    (R.dimen.xspace_storage_chart_used_text));
        }
        FontSizeLimitUtils.limitPaintTextSize(getContext(), usedTextPaint, FONT_SIZE_LIMIT);
        setBackgroundResource(R.drawable.xd_file_statistics_background_bg);
        // Shared by both animators in playAnim, so the ring and the number follow the same curve.
        interpolatorPath = AnimationUtils.loadInterpolator(context, R.anim.space_source_anim_interpolator);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        this.height = h;
        // Ring geometry depends only on the width: w=300 gives centre x 150, radius 93 and stroke
        // 33 px, so the outer edge of the stroke sits about 110 px from the centre.
        this.centerX = w / 2;
        this.centerY = h / 2;
        this.ringRadius = (int) (w * RING_RADIUS_RATIO);
        ringPaint.setStrokeWidth(w * RING_PAINT_WIDTH_RATIO);
        usedRingPaint.setStrokeWidth(this.width * RING_PAINT_WIDTH_RATIO);
        // Deferred until after the current layout pass, so child views are not added while the
        // layout is still running.
        post(new Runnable() {
            @Override
            public void run() {
                //尺寸变化后重新布局文字控件
                resetTextViews();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Before the first onSizeChanged the width is 0 and the ring geometry is unset, so nothing
        // is drawn.
        if (width <= 0) {
            return;
        }

        //画圆环
        if (mRectFRing == null) {
            // The rectangle is allocated on the first draw and reused on later frames.
            mRectFRing = new RectF(centerX - ringRadius, centerY - ringRadius
                    , centerX + ringRadius, centerY + ringRadius);
        } else {
            mRectFRing.set(centerX - ringRadius, centerY - ringRadius
                    , centerX + ringRadius, centerY + ringRadius);
        }
        canvas.drawArc(mRectFRing, 0, 360, false, ringPaint);
        //占用为0时仍画出一个圆点
        if (animPercent == 0) {
            animPercent = 0.0001f;
        }
        canvas.drawArc(mRectFRing, 90, animPercent * 360, false, usedRingPaint);
        String fileString = animUsedFileSize;
        Paint.FontMetrics fontMetrics = usedTextPaint.getFontMetrics();
        // Moves the baseline so that the font's full box sits roughly centred on centerY instead
        // of above it.
        float baseline = centerY - fontMetrics.descent + (fontMetrics.bottom - fontMetrics.top) / 2;
        // An empty or null animated value is drawn as "0", which is the case before any data has
        // arrived.
        canvas.drawText(TextUtils.isEmpty(fileString) ? "0" : fileString, centerX, baseline, usedTextPaint);
    }

    /**
     * 去掉末尾的".0"，带小数时最多保留5个字符，并去掉末尾的"."
     *
     * @param m 数值字符串
     * @return 处理后的数值
     */
    private String resetSize(String m) {
        if (TextUtils.isEmpty(m)) {
            return "";
        }
        if (m.endsWith(".0")) {
            m = m.substring(0, m.length() - 2);
        }
        // Counts the digits after the dot, or 0 when there is no dot, so an integer of any length
        // is never cut.
        int size = m.contains(".") ? m.length() - 1 - m.indexOf(".") : 0;
        // Trace: "123.456" has 3 decimals and length 7, so it becomes "123.4". "1234.5" becomes
        // "1234.", and the dot is dropped below to give "1234". "5.25" is shorter than 5
        // characters and is kept as it is.
        if (size > 0 && m.length() >= 5) {
            m = m.substring(0, 5);
        }

        if (m.endsWith(".")) {
            m = m.substring(0, m.length() - 1);
        }
        return m;
    }

    @RemotableViewMethod
    private void resetTextViews() {
        // Earlier children are removed first, so repeated size changes do not stack duplicate
        // labels.
        this.removeAllViews();
        int spaceId = View.generateViewId();
        Space space = new Space(getContext());
        RelativeLayout.LayoutParams spaceLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The Space is the centred anchor: tvUsed sits above it and tvUnit below, leaving room for
        // the number drawn on the canvas. With w=300 the margins are 30 px above and 33 px below.
        spaceLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        //为了实现视觉上居中，topMargin小一点，bottomMargin大一点
        spaceLp.topMargin = (int) (width * SIZE_MARGIN_TOP_RATIO);
        spaceLp.bottomMargin = (int) (width * SIZE_MARGIN_BOTTOM);
        space.setId(spaceId);
        space.setLayoutParams(spaceLp);
        this.addView(space);

        tvUsed = new TextView(getContext());
        // INVISIBLE rather than GONE keeps the label's space in the layout while there is no
        // number.
        tvUsed.setVisibility(TextUtils.isEmpty(usedFileSize) ? INVISIBLE : VISIBLE);
        if (CommonUtils.sFoldDevice) {
            tvUsed.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize
                    (R.dimen.xspace_storage_chart_size_text_big));
        } else if (CommonUtils.is1260P_PD224x(mContext)) {
            tvUsed.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize
                    (R.dimen.xspace_storage_chart_size_text_medium));
        } else {
            tvUsed.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize
                    (R.dimen.xspace_storage_chart_size_text));
        }
        RelativeLayout.LayoutParams tvUsedLayoutparam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tvUsedLayoutparam.addRule(RelativeLayout.ABOVE, spaceId);
        tvUsedLayoutparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tvUsed.setText(getContext().getText(R.string.xspace_storage_chart_used));
        tvUsed.setMaxLines(1);
        tvUsed.setEllipsize(TextUtils.TruncateAt.END);
        // Caps the label at 50 dp, so longer text ends with an ellipsis on a single line.
        tvUsed.setMaxWidth(UiUtils.dp2px(getContext(), 50f));
        tvUsed.setTextColor(Color.parseColor("#B3FFFFFF"));
        FontCompat.getInstance().applyTypefaceWeight75(tvUsed);
        FontSizeLimitUtils.limitTextView(getContext(), tvUsed, FONT_SIZE_LIMIT);
        tvUsed.setLayoutParams(tvUsedLayoutparam);
        this.addView(tvUsed);

        tvUnit = new TextView(getContext());
        RelativeLayout.LayoutParams tvUnitLayoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tvUnitLayoutParam.addRule(RelativeLayout.BELOW, spaceId);
        tvUnitLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // unit can still be null before data arrives; later values reach this view through the
        // setters below.
        tvUnit.setText(unit);
        tvUnit.setTextColor(getContext().getColor(R.color.xspace_color));
        tvUnit.setLayoutParams(tvUnitLayoutParam);
        if (CommonUtils.sFoldDevice) {
            tvUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize
                    (R.dimen.xspace_storage_chart_unit_text_big));
        } else if (CommonUtils.is1260P_PD224x(mContext)) {
            tvUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize
                    (R.dimen.xspace_storage_chart_unit_text_medium));
        } else {
            tvUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize
                    (R.dimen.xspace_storage_chart_unit_text));
        }
        FontCompat.getInstance().applyTypefaceWeight70(tvUnit);
        FontSizeLimitUtils.limitTextView(getContext(), tvUnit, FONT_SIZE_LIMIT);
        this.addView(tvUnit);
    }

    /**
     * @param m 已使用空间数值的字符串形式，如10.6
     * @return 解析失败时返回null
     */
    private Float safeParseFloat(String m) {
        // Catching Exception covers both malformed text and null, which Float.parseFloat rejects
        // with NumberFormatException and NullPointerException.
        try {
            return Float.parseFloat(m);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        XSpaceLog.logDebug(TAG, "onWindowFocusChanged");
        // Runs on every focus gain, so repeated focus changes send repeated broadcasts; setPackage
        // limits delivery to that one package.
        if (hasWindowFocus) {
            XSpaceLog.logDebug(TAG, "hasWindowFocus");
            Intent intent = new Intent("com.vivo.xspace.action.FILE_STATISTIC_ACTION");
            intent.setPackage("com.vivo.xspace");
            mContext.sendBroadcast(intent);
        }
    }

    //两个数值字符串是否近似相等，解析失败时返回false
    boolean floatEquals(String m, String n) {
        try {
            double m1 = Double.parseDouble(m);
            double n1 = Double.parseDouble(n);
            return Math.abs(m1 - n1) < 0.00000001f;
        } catch (Exception e) {
            return false;
        }
    }

    //将字节数转换为数值和单位
    private String[] convertFileSize(long size) {
        String[] result = new String[2];
        // The thresholds are strict: exactly 1024 bytes stays "1024" B, and exactly 1,048,576
        // bytes becomes "1024.0" KB, which is trimmed to "1024".
        if (size > 1024 * 1024 * 1024) {
            // "%.1f" rounds to one decimal and always uses "." as the separator.
            result[0] = String.format(Locale.US, "%.1f", size / (1024.0 * 1024.0 * 1024.0));
            result[1] = "GB";
        } else if (size > 1024 * 1024) {
            // For example, 1,572,864 bytes gives "1.5" MB.
            result[0] = String.format(Locale.US, "%.1f", size / (1024.0 * 1024.0));
            result[1] = "MB";
        } else if (size > 1024) {
            result[0] = String.format(Locale.US, "%.1f", size / 1024.0);
            result[1] = "KB";
        } else {
            result[0] = "" + size;
            result[1] = "B";
        }
        // Every branch passes through resetSize, so exactly 2,147,483,648 bytes reads "2" GB and
        // not "2.0".
        result[0] = resetSize(result[0]);
        return result;
    }

    private DecimalFormat mFormat;
    private DecimalFormat mFormatUseFloat;
    float lastFileSize;
    private Interpolator interpolatorPath ;
    private ValueAnimator pathValueAnimator;
    private ValueAnimator textAnimator ;

    @RemotableViewMethod
    private void playAnim(float lastPercent, float percent, float lastFileSize, float fileSize) {
        // Cancelling rather than ending leaves lastPercent and lastFileSize at their mid-flight
        // values, which the caller already passed in as the new start points.
        if (pathValueAnimator != null && pathValueAnimator.isRunning()) {
            pathValueAnimator.cancel();
        }
        if (textAnimator != null && textAnimator.isRunning()) {
            textAnimator.cancel();
        }
        pathValueAnimator = new ValueAnimator();
        // Both animators use the same 683 ms duration and interpolator, so the arc and the number
        // finish together.
        pathValueAnimator.setFloatValues(lastPercent, percent);
        pathValueAnimator.setDuration(683);
        pathValueAnimator.setStartDelay(0);
        pathValueAnimator.setInterpolator(interpolatorPath);
        pathValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animPercent = (float) animation.getAnimatedValue();
                // Only this listener invalidates, and the number redraws on these frames. That
                // works because this animator runs alongside the text animator even when the
                // fraction is unchanged.
                postInvalidateOnAnimation();
                FileStatisticsView.this.lastPercent = animPercent;
            }
        });
        pathValueAnimator.start();
        textAnimator = new ValueAnimator();
        textAnimator.setFloatValues(lastFileSize, fileSize);
        textAnimator.setDuration(683);
        textAnimator.setStartDelay(0);
        textAnimator.setInterpolator(interpolatorPath);
        textAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                DecimalFormat format;
                // Bytes animate as whole numbers and other units with one decimal, so 10.63 is
                // formatted as "10.6". Each formatter is built once and then reused.
                if ("B".equals(unit)) {
                    if (mFormat == null) {
                        mFormat = new DecimalFormat("0");
                    }
                    format = mFormat;
                } else {
                    if (mFormatUseFloat == null) {
                        mFormatUseFloat = new DecimalFormat("0.0");
                    }
                    format = mFormatUseFloat;
                }
                // Keeps the number on screen, so the next update or a cancel-and-restart animates
                // from it.
                FileStatisticsView.this.lastFileSize = value;
                String temp = format.format(value);

                animUsedFileSize = TextUtils.isEmpty(temp) ? "0" : temp;
            }
        });
        textAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                playAnim = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                playAnim = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        textAnimator.start();
    }

    public void setStatisticsInfoWithAnim(SizeResult sizeResult) {
        // A zero total is replaced by 1 to avoid dividing by zero.
        percent = sizeResult.usedSize / (float) (sizeResult.totalSize == 0 ? 1 : sizeResult.totalSize);
        // If showSize does not parse as a number, both the number and the unit come from the raw
        // usedSize bytes; otherwise showSize is trimmed and showUnit is used as given.
        if (safeParseFloat(sizeResult.showSize) == null) {
            String[] result = convertFileSize(sizeResult.usedSize);
            usedFileSize = result[0];
            unit = result[1];
        } else {
            usedFileSize = resetSize(sizeResult.showSize);
            unit = sizeResult.showUnit;
        }
        if (tvUnit != null) {
            tvUnit.setText(unit);
        }
        if (tvUsed != null) {
            tvUsed.setVisibility(TextUtils.isEmpty(usedFileSize) ? INVISIBLE : VISIBLE);
        }
        // Only a number that parses starts an animation; an empty result leaves the current
        // drawing as it is.
        Float value = safeParseFloat(usedFileSize);
        if (value == null) {
            return;
        }
        // An update whose number is within 0.001 of the one shown starts no animation, so the ring
        // also keeps its current sweep.
        if (Math.abs(lastFileSize - value) < 0.001f) {
            return;
        }
        playAnim(lastPercent, percent, lastFileSize, value);
    }

    @RemotableViewMethod
    public void setStatisticsInfoWithAnimByRemote(Bundle data) {
        // Bundle form of setStatisticsInfoWithAnim, with a serialized SizeResult under the key
        // "sizeResult". The remaining steps match that method, so any change belongs in both.
        SizeResult sizeResult = (SizeResult) data.getSerializable("sizeResult");
        if (sizeResult == null) {
            XSpaceLog.logDebug(TAG, "setStatisticsInfoWithAnimByRemote >> sizeResult is null");
            return;
        }
        percent = sizeResult.usedSize / (float) (sizeResult.totalSize == 0 ? 1 : sizeResult.totalSize);
        if (safeParseFloat(sizeResult.showSize) == null) {
            String[] result = convertFileSize(sizeResult.usedSize);
            usedFileSize = result[0];
            unit = result[1];
        } else {
            usedFileSize = resetSize(sizeResult.showSize);
            unit = sizeResult.showUnit;
        }
        if (tvUnit != null) {
            tvUnit.setText(unit);
        }
        if (tvUsed != null) {
            tvUsed.setVisibility(TextUtils.isEmpty(usedFileSize) ? INVISIBLE : VISIBLE);
        }
        Float value = safeParseFloat(usedFileSize);
        if (value == null) {
            return;
        }
        if (Math.abs(lastFileSize - value) < 0.001f) {
            return;
        }
        playAnim(lastPercent, percent, lastFileSize, value);
    }

    // Hosted in the launcher's widget activity (app.widget.host.HostView): the host activates
    // (10) and stops (11) the widget's animation. This view animates only on new data; a stop ends
    // a running animation at its final values. It has no deep shortcuts.
    @Override
    public String getWidgetDeepShortcutsData() {
        return null;
    }

    @Override
    public void onDeepShortcutsChanged(String type, Bundle shortcuts) {
    }

    @Override
    public void onDeepShortcutEvent(int eventtype, Bundle shortcut) {
        // end() runs the update listeners once more with the final values and then onAnimationEnd,
        // so animPercent holds the target and playAnim is cleared; every other event type is
        // ignored.
        if (eventtype == 11) {
            if (pathValueAnimator != null && pathValueAnimator.isRunning()) {
                pathValueAnimator.end();
            }
            if (textAnimator != null && textAnimator.isRunning()) {
                textAnimator.end();
            }
        }
    }

    @Override
    public void onDeepShortcutRemoved(int id) {
    }
}
