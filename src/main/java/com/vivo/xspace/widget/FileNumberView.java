/*
 * Shows a used-space figure as a number and a unit side by side, animating the number up from 0.
 * setStatisticsNumberWithAnim takes a SizeResult; when showSize parses as a float it is trimmed
 * and paired with showUnit, otherwise number and unit come from usedSize in 1024 steps. The final
 * text goes into mSize, then playAnim runs, and each frame formats the current value by the unit
 * and writes it to mFileNumber and mFileUnit. getFileNumber returns number plus unit, or empty
 * until a size with a parsable value has been set. Under RTL, init rebuilds both views' layout
 * params so the unit sits at the start of the number.
 */
package com.vivo.xspace.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.xspace.R;
import com.vivo.xspace.utils.CommonUtils;
import com.vivo.xspace.utils.SizeResult;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import app.compat.util.XSpaceLog;

/**
 * 隐藏空间的数字控件，带文字信息
 */
public class FileNumberView extends RelativeLayout {
    private static final String TAG = "FileNumberView";
    private Context mContext;
    /**
     * Trimmed size text from the last call; it is parsed back to get the value the animation ends
     * on.
     */
    String usedFileSize;
    String animUsedFileSize;//动画中显示的文件size
    /**
     * Unit of the last call, read on every animation frame to pick the format and set the unit
     * text.
     */
    String unit;
    /**
     * Final formatted number, set only when a float value could be obtained.
     */
    private String mSize;
    private View mView;
    private TextView mFileNumber;
    private TextView mFileUnit;
    TextView tvUnit;
    private ValueAnimator textAnimator;
    private Interpolator interpolatorPath;
    /**
     * Created on first use and reused across frames: one for whole bytes, one with one decimal.
     */
    private DecimalFormat mFormat, mFormatUseFloat;

    public FileNumberView(Context context) {
        super(context);
        init(context, null);
    }

    public FileNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, null);
    }

    public FileNumberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, null);
    }

    public FileNumberView(Context context, AttributeSet attrs, int defStyleAttr,
                          int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        mContext = context;
        setWillNotDraw(false);
        LayoutInflater mInflater = LayoutInflater.from(context);
        // Attaching to this view lets the findViewById calls below find the children.
        mView = mInflater.inflate(R.layout.xspace_file_number_layout, this, true);
        mFileNumber = (TextView) findViewById(R.id.file_number);
        mFileUnit = (TextView) findViewById(R.id.file_unit);
        if (CommonUtils.isRtl()) {
            RelativeLayout.LayoutParams fileNumberLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // -1 is RelativeLayout.TRUE for these verb-only rules.
            fileNumberLp.addRule(ALIGN_PARENT_END, -1);
            fileNumberLp.addRule(CENTER_VERTICAL, -1);
            // The number is pinned to the parent end with a 28dp left margin, and the unit sits at
            // its start with a 3dp right-side gap.
            fileNumberLp.setMargins((int) CommonUtils.dp2px(mContext, 28), 0, 0, 0);
            mFileNumber.setLayoutParams(fileNumberLp);

            RelativeLayout.LayoutParams fileUnitLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            fileUnitLp.addRule(START_OF, R.id.file_number);
            fileUnitLp.addRule(CENTER_VERTICAL, -1);
            fileUnitLp.setMargins(0, 0, (int) CommonUtils.dp2px(mContext, 3), 0);
            mFileUnit.setLayoutParams(fileUnitLp);
        }

        interpolatorPath = AnimationUtils.loadInterpolator(context, R.interpolator.xspace_cubic_bezier_interpolator);
    }

    /**
     * Cancels a running animator first so two quick updates never leave two animators writing into
     * the same views. The value goes from 0 to the target over 650 ms with the interpolator loaded
     * in init.
     */
    private void playAnim(float value) {
        if (textAnimator != null && textAnimator.isRunning()) {
            textAnimator.cancel();
        }
        //文字入场
        textAnimator = new ValueAnimator();
        textAnimator.setFloatValues(0.0f, value);
        textAnimator.setDuration(650);
        textAnimator.setStartDelay(0);
        textAnimator.setInterpolator(interpolatorPath);
        textAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fileAnimatorValue = (float) animation.getAnimatedValue();
                NumberFormat formatter;
                // Bytes show whole numbers and other units one decimal; e.g. a final value of 3.46
                // with unit GB shows "3.5".
                if ("B".equals(unit)) {
                    if (mFormat == null) {
                        mFormat = new DecimalFormat("0");
                    }
                    formatter = mFormat;
                } else {
                    if (mFormatUseFloat == null) {
                        mFormatUseFloat = new DecimalFormat("0.0");
                    }
                    formatter = mFormatUseFloat;
                }
                String format = formatter.format(fileAnimatorValue);
                if (TextUtils.isEmpty(format)) {
                    format = "0";
                }
                animUsedFileSize = format;
                mFileNumber.setText(format);
                mFileUnit.setText(unit);
            }
        });
        textAnimator.start();
    }

    /**
     * Overrides the unit view's end margin with xspace_margin_5; returns quietly if the unit view
     * was not found.
     */
    public void setMarginEnd() {
        if (mFileUnit == null) {
            return;
        }
        ViewGroup.MarginLayoutParams fileNumberLp = (ViewGroup.MarginLayoutParams) mFileUnit.getLayoutParams();
        fileNumberLp.setMarginEnd(getResources().getDimensionPixelSize(R.dimen.xspace_margin_5));
        mFileUnit.setLayoutParams(fileNumberLp);
    }

    /**
     * Drops a ".0" ending, then cuts any value with a decimal part to at most 5 characters and
     * removes a trailing dot: "12.0" gives "12", "3.14159" gives "3.141", and "1023.5" gives
     * "1023." and then "1023". Values without a dot are kept whole.
     */
    private String resetSize(String content) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }

        if (content.endsWith(".0")) {
            content = content.substring(0, content.length() - 2);
        }
        int digitCount = 0;
        if (content.contains(".")) {
            int index = content.indexOf(".");
            digitCount = content.length() - 1 - index;
        }
        if (digitCount > 0 && content.length() >= 5) {
            content = content.substring(0, 5);
        }
        if (content.endsWith(".")) {
            content = content.substring(0, content.length() - 1);
        }
        return content;
    }

    /**
     * Returns the one-decimal text trimmed by resetSize, the unit, and the full-precision value as
     * text. The thresholds are strict, so exactly 1024 bytes stays "1024" B, and in the byte case
     * the third entry stays null; e.g. 1536 gives "1.5", "KB", "1.5".
     */
    private String[] convertFileSize(long size) {
        String[] result = new String[3];
        long kb = 1024;
        long mb = kb * 1024;
        long gb = mb * 1024;
        if (size > gb) {
            result[0] = String.format("%.1f", (double) size / gb);
            result[1] = "GB";
            result[2] = String.valueOf(((double) size / (double) gb));
        } else if (size > mb) {
            result[0] = String.format("%.1f", (double) size / mb);
            result[1] = "MB";
            result[2] = String.valueOf(((double) size / (double) mb));
        } else if (size > kb) {
            result[0] = String.format("%.1f", (double) size / kb);
            result[1] = "KB";
            result[2] = String.valueOf(((double) size / (double) kb));
        } else {
            result[0] = size + "";
            result[1] = "B";
        }
        result[0] = resetSize(result[0]);
        return result;
    }

    /**
     * Returns null instead of throwing on text that is null or unparsable.
     */
    private Float safeParseFloat(String s) {
        Float result = null;
        try {
            result = Float.parseFloat(s);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 控件显示已使用的空间size,并执行数字跳动动画
     */
    public void setStatisticsNumberWithAnim(SizeResult sizeResult) {
        if (sizeResult == null) {
            XSpaceLog.logDebug(TAG, "setStatisticsNumberWithAnim >> sizeResult is null");
            return;
        }

        long usedSize = sizeResult.usedSize;
        final String usedSizeDesc = sizeResult.showSize;
        final String showUnit = sizeResult.showUnit;
        Float usedFileSizeFloat = safeParseFloat(usedSizeDesc);
        // Only when showSize cannot be parsed are the number and unit derived from usedSize;
        // otherwise showSize is trimmed and showUnit is used as it is.
        if (usedFileSizeFloat == null) { //解析size失败
            String[] results = convertFileSize(usedSize);
            usedFileSize = results[0];
            unit = results[1];
            usedFileSizeFloat = safeParseFloat(results[2]);
        } else {
            usedFileSize = resetSize(usedSizeDesc);
            unit = showUnit;
            // The target then comes only from the trimmed text parsed below, so showSize "1023.56"
            // animates to 1023.
            usedFileSizeFloat = null;
        }

        //更新单位显示内容 -- 开始执行动画也需要根据单位来实时更新，这里先更新一次。
        if (tvUnit != null) {
            tvUnit.setText(unit);
        }

        // Parsing the trimmed text makes the animation end on the displayed value, e.g. 1.5 rather
        // than the full-precision 1.4999; the unrounded value is used only if this parse fails, as
        // for a null byte-case entry.
        Float usedFileSizeFloat2 = safeParseFloat(usedFileSize);

        if (usedFileSizeFloat2 != null) {
            usedFileSizeFloat = usedFileSizeFloat2;
        }

        // When neither parse succeeded, mSize and the number keep their previous values, though
        // unit has already changed.
        if (usedFileSizeFloat != null) {
            DecimalFormat fmt; // 设置数据格式
            if ("B".equals(unit)) {
                fmt = new DecimalFormat("0");
            } else {
                fmt = new DecimalFormat("0.0");
            }
            String sizeFmt = fmt.format(usedFileSizeFloat);
            mSize = sizeFmt;

            // 执行动画
            playAnim(usedFileSizeFloat);
        }
    }

    /**
     * Joins trimmed number and unit with no space, e.g. "3.5" and "GB" give "3.5GB".
     */
    public String getFileNumber() {
        if (TextUtils.isEmpty(mSize) || TextUtils.isEmpty(unit)) {
            return "";
        }
        return mSize.trim() + unit.trim();
    }
}
