/*
 * A tab item view that moves between its unselected and selected look through one progress value,
 * where 0 is unselected and 1 is selected. setSelected either sets that progress at once or runs
 * one of two ValueAnimators, and every change goes through computeParams. computeParams blends the
 * text color and, in anim type 0, scales the text and eases its width between two measured widths.
 * updateWidth measures those widths whenever the text or sizes change. onDraw draws an indicator
 * line under the text from the same progress, and the text view with id tab_text must be inflated
 * first, because onDraw and computeParams use it without a null check.
 */
package com.torviria.widget.tabs;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.animation.PathInterpolatorCompat;

import com.torviria.core.utils.VFontSizeLimitUtils;
import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VStringUtils;
import com.torviria.core.utils.VTextWeightUtils;

public class VTabItemStartOverImpl extends FrameLayout implements TabItemView {
    private int mNormalColor;
    private int mSelectColor;
    private int mCurrentColor;
    private float mNormalSize;
    private float mSelectSize;
    /**
     * Set only in anim type 0 as 1 + progress * (select - normal) / normal, so with sizes 14 and
     * 18 at progress 0.5 it is about 1.143.
     */
    private float curScale;//文本的缩放比例
    /**
     * Filled by updateWidth: in type 0 the text width at the selected size, in type 1 the width at
     * the normal size.
     */
    float maxWidth;
    float minWidth;
    float currentWidth;//当前宽
    private TextView mTextView;
    private ValueAnimator mSelectAnimator;
    private ValueAnimator mNormalAnimator;
    /**
     * Written either directly by setSelected or by each animator update, and read by computeParams
     * and onDraw.
     */
    private float curProgress = 0f;
    private int animType = 0;//0表示文本大小动效，1表示小标线动效

    private int mLineOffsetY;
    private int mLineWidth = 0;//ani_type=1时有效，默认为最大自适应值，否则为固定值
    private int mIndicatorHeight;
    private int mLineColor;
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mDuration = 300;
    /**
     * Shared by both animators, so selecting and deselecting follow the same easing curve.
     */
    public final Interpolator mInterpolator = PathInterpolatorCompat.create(0.36f, 0.30f, 0.10f, 1f);
    /**
     * When false, setSelected skips the animators and jumps straight to the end state.
     */
    private boolean enableSelectAni;//选中时是否需要执行择中动画
    private boolean mIsGlobalTheme = false;
    private Context mContext;

    public VTabItemStartOverImpl(Context ctx) {
        this(ctx, null);
    }

    public VTabItemStartOverImpl(Context ctx, AttributeSet attrs) {
        this(ctx, attrs, 0);
    }

    public VTabItemStartOverImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        initTab(context);
        setWillNotDraw(false);//需要在onDraw中绘制指示线
    }

    private void initTab(Context context) {
        mNormalSize = getResources().getDimensionPixelOffset(R.dimen.torviria_vtablayout_item_normal_text_size);
        mSelectSize = getResources().getDimensionPixelOffset(R.dimen.torviria_vtablayout_item_select_text_size);
        float ver = VRomVersionUtils.getMergedRomVersion(context);
        // The merged ROM version picks the indicator height resource: 14.0 or above uses one
        // dimension, anything lower uses the other.
        mIndicatorHeight = VResUtils.getDimensionPixelSize(mContext, ver >= 14.0f ? R.dimen.torviria_vtablayout_item_indicator_height_rom14_0 : R.dimen.torviria_vtablayout_item_indicator_height_rom13_0);
        mLinePaint.setStrokeWidth(mIndicatorHeight);
        mLineColor = ContextCompat.getColor(context, R.color.torviria_vtablayout_item_indicator_color_rom13_0);
        mLinePaint.setColor(mLineColor);
        mLineOffsetY = getResources().getDimensionPixelOffset(R.dimen.torviria_vtablayout_item_indicator_offset);
        this.mIsGlobalTheme = VGlobalThemeUtils.isApplyGlobalTheme(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTextView = (TextView) this.findViewById(R.id.tab_text);
        // The normal color is the ENABLED state of the XML color list and the select color is
        // ENABLED plus SELECTED, each falling back to the current text color.
        mNormalColor = mTextView.getTextColors().getColorForState(ENABLED_STATE_SET, mTextView.getCurrentTextColor());
        mCurrentColor = mNormalColor;
        mSelectColor = mTextView.getTextColors().getColorForState(ENABLED_SELECTED_STATE_SET, mTextView.getCurrentTextColor());
        // Under a global theme, the theme-supplied colors replace the text colors and the default
        // indicator color set in initTab.
        if(mIsGlobalTheme){
            // 获取全局的选中文本颜色
            mSelectColor = VResUtils.getColor(mContext,VGlobalThemeUtils.getGlobalIdentifier(mContext,"text_menu_color","color","vivo"));
            // 获取全局的未选中文本颜色
            mNormalColor = VResUtils.getColor(mContext,VGlobalThemeUtils.getGlobalIdentifier(mContext,"vigour_tmbsel_text_color_light","color","vivo"));
            mCurrentColor = mNormalColor;
            // 获取全局的选中下划线颜色
            mLineColor = VResUtils.getColor(mContext,VGlobalThemeUtils.getGlobalIdentifier(mContext,"title_btn_text_defualt_normal_light","color","vivo"));
            mLinePaint.setColor(mLineColor);
        }
        VTextWeightUtils.setTextWeight65(mTextView);
        //监听不同文本导致的各状态宽度的变化
        mTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any text change re-measures both widths, so the width easing in computeParams
                // uses the new text.
                updateWidth();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void updateWidth() {
        VTabLayout.disableFLayout(mTextView);
        if (animType == 0) {
            //设置文本为最大效果
            mTextView.getPaint().setTextSize(mSelectSize);
            maxWidth = mTextView.getPaint().measureText(mTextView.getText().toString());
            //设置文本为默认效果
            mTextView.getPaint().setTextSize(mNormalSize);
            minWidth = mTextView.getPaint().measureText(mTextView.getText().toString());
            //先强制设置宽
            mTextView.setWidth((int) (isSelected() ? maxWidth : minWidth));
        } else if (animType == 1) {
            //设置文本为默认效果
            mTextView.getPaint().setTextSize(mNormalSize);
            float defaultWidth = mTextView.getPaint().measureText(mTextView.getText().toString());
            // Type 1 never changes text size, so both widths are equal and the width easing has
            // nothing to blend.
            maxWidth = minWidth = defaultWidth;
            //先强制设置宽
            mTextView.setWidth((int) defaultWidth);
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // While selected, the measured height is multiplied by the text's scaleY, so with height
        // 40 and scale 1.143 it becomes 45. Once deselected the unscaled height returns at once,
        // because isSelected is already false during the shrink animation.
        if (mTextView != null && isSelected()) {
            float sy = mTextView.getScaleY();
            //强制重新计算高度值，保留动画过渡效果
            int newHeight = (int) (getMeasuredHeight() * sy);
            setMeasuredDimension(getMeasuredWidth(), newHeight);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Recomputing here lets computeParams set the pivot from the new text width, which it
        // skips while the width is 0.
        computeParams();
    }

    //设置动画类型
    public void setAnimType(int aniType) {
        this.animType = aniType;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Half the stroke height is added because the stroke is centered on the line's y.
        float lineY = mTextView.getBottom() + mLineOffsetY + mIndicatorHeight / 2f;
        if (animType == 0) {
            //滑动线，并跟随文本的长短，表现为动态的
            float lineStartX = mTextView.getLeft();
            // The end x is the factor times maxWidth, not an offset from the start; when selected
            // with maxWidth 100 and progress 0.5 it is 50.
            float lineEndX = (isSelected() ? curProgress : curScale) * maxWidth;
            //透明度随着进度的变化而递减或递增
            mLinePaint.setAlpha(isSelected() ? 255 : (int) (curProgress * 255));
            canvas.drawLine(lineStartX, lineY, lineEndX, lineY, mLinePaint);
        } else if (animType == 1) {
            //滑动线
            if (mLineWidth > 0) {
                // A fixed line width overwrites the minWidth field itself, so it stays in place
                // until updateWidth measures again.
                minWidth = mLineWidth;//最小宽度即为固定值
            }
            // The line is centered in the text width, so text width 120 and line width 40 give
            // start 40, and at selected progress 0.5 the end is 60.
            float lineStartX = (mTextView.getWidth() - minWidth) / 2;
            float lineEndX = lineStartX + (isSelected() ? curProgress * minWidth : minWidth);
            //透明度随着进度的变化而递减或递增
            mLinePaint.setAlpha(isSelected() ? 255 : (int) (curProgress * 255));
            canvas.drawLine(lineStartX, lineY, lineEndX, lineY, mLinePaint);
        }
        super.onDraw(canvas);
    }

    /**
     * Only onDraw in anim type 1 reads this value.
     */
    public void setLineWidth(int lineWidth) {
        this.mLineWidth = lineWidth;
        invalidate();
    }

    public void setIndicatorHeight(int indicatorHeight) {
        this.mIndicatorHeight = indicatorHeight;
        mLinePaint.setStrokeWidth(indicatorHeight);
        invalidate();
    }

    public void setIndicatorColor(int indicatorColor) {
        this.mLineColor = indicatorColor;
        mLinePaint.setColor(indicatorColor);
        invalidate();
    }

    public void setIndicatorOffsetY(int indicatorOffsetY) {
        this.mLineOffsetY = indicatorOffsetY;
        invalidate();
    }

    /**
     * Already-created animators take the new duration now, and each start sets it again anyway.
     */
    public void setAnimationDuration(int duration) {
        this.mDuration = duration;
        if (this.mSelectAnimator != null) {
            this.mSelectAnimator.setDuration(mDuration);
        }
        if (this.mNormalAnimator != null) {
            this.mNormalAnimator.setDuration(mDuration);
        }
    }

    public void setFontScaleLevel(Context context, int fontScaleLevel) {
        VFontSizeLimitUtils.resetFontsizeIfneeded(context, mTextView, fontScaleLevel);
    }

    private void computeParams() {
        //更新字体颜色
        mCurrentColor = computeColor(curProgress, mNormalColor, mSelectColor);
        mTextView.setTextColor(mCurrentColor);
        if (animType == 0) {
            // At progress 0 the scale is 1, and at progress 1 it is selectSize / normalSize.
            float scale = 1 + curProgress * ((mSelectSize - mNormalSize) / mNormalSize);
            curScale = scale;
            if (mTextView.getWidth() > 0) {
                //设置动效时文本缩放基点
                if (VStringUtils.isTextRtl(mTextView)) {
                    mTextView.setPivotX(mTextView.getWidth());
                } else {
                    mTextView.setPivotX(0);
                }
            }
            int baseLine = mTextView.getBaseline();
            if (baseLine > 0) {
                mTextView.setPivotY(baseLine);
            }
            mTextView.setScaleX(scale);
            mTextView.setScaleY(scale);
            //优化距离,保留tab间距的动效表现
            currentWidth = minWidth + (curProgress * (maxWidth - minWidth));
            mTextView.setWidth((int) currentWidth);
        }
        requestLayout();
    }

    /**
     * The fraction is clamped to 0..1 and each ARGB channel is interpolated linearly with
     * rounding. Halfway from 0xFF808080 to 0xFFFFFFFF, red is round(128 + 127 * 0.5) = 192, giving
     * 0xFFC0C0C0.
     */
    private int computeColor(float fraction, int startColor, int endColor) {
        if (fraction < 0) {
            fraction = 0;
        }
        if (fraction > 1) {
            fraction = 1;
        }
        float startA = (startColor >> 24) & 0xff;
        float startR = (startColor >> 16) & 0xff;
        float startG = (startColor >> 8) & 0xff;
        float startB = startColor & 0xff;
        int endA = (endColor >> 24) & 0xff;
        int endR = (endColor >> 16) & 0xff;
        int endG = (endColor >> 8) & 0xff;
        int endB = endColor & 0xff;
        int a = Math.round(startA + (endA - startA) * fraction);
        int r = Math.round(startR + (endR - startR) * fraction);
        int g = Math.round(startG + (endG - startG) * fraction);
        int b = Math.round(startB + fraction * (endB - startB));
        // Alpha 255 shifted left by 24 sets the sign bit, which is the normal packed ARGB int.
        return ((a << 24) | (r << 16) | (g << 8) | b);
    }

    public void setColors(ColorStateList colorStateList) {
        // The same states and fallback as onFinishInflate are used, and computeParams then applies
        // the blend at the current progress.
        mNormalColor = colorStateList.getColorForState(ENABLED_STATE_SET, mTextView.getCurrentTextColor());
        mCurrentColor = mNormalColor;
        mSelectColor = colorStateList.getColorForState(ENABLED_SELECTED_STATE_SET, mTextView.getCurrentTextColor());
        computeParams();
    }

    public void setSize(float normalSize, float selectSize) {
        mNormalSize = normalSize;
        mSelectSize = selectSize;
        // Widths must be measured before computeParams, because the width easing reads them.
        updateWidth();
        computeParams();
    }

    @Override
    public void enableSelectAni(boolean isNeed) {
        this.enableSelectAni = isNeed;
    }

    @Override
    public void setSelected(boolean selected) {
        // A repeated call with the same state returns early, so it neither restarts an animator
        // nor cancels one.
        if (selected == isSelected()) {
            return;
        }
        if (!enableSelectAni) {//不需要择中动效
            // Running animators are cancelled so that a later update cannot overwrite the progress
            // set just below.
            endAnimator(mSelectAnimator, mNormalAnimator);//取消正在进行的动画
            this.curProgress = selected ? 1.0f : 0.0f;
            computeParams();
            super.setSelected(selected);
            return;
        }
        if (selected) {
            // Each animator is created once and reused, and its listener copies the animated
            // progress into curProgress and recomputes.
            if (mSelectAnimator == null) {
                mSelectAnimator = new ValueAnimator();
                mSelectAnimator.setInterpolator(mInterpolator);
                mSelectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float progress = (float) animation.getAnimatedValue("progress");
                        VTabItemStartOverImpl.this.curProgress = progress;
                        computeParams();
                    }
                });
            }
            // The opposite animator is cancelled so that two animators do not both write
            // curProgress.
            if (mNormalAnimator != null && mNormalAnimator.isRunning()) {
                mNormalAnimator.cancel();
            }
            // The animation always starts from 0, not from wherever an interrupted deselect had
            // reached.
            PropertyValuesHolder holder = PropertyValuesHolder.ofFloat("progress", 0f, 1f);
            mSelectAnimator.setValues(holder);
            mSelectAnimator.setDuration(mDuration);
            mSelectAnimator.start();
        } else {
            if (mNormalAnimator == null) {
                mNormalAnimator = new ValueAnimator();
                mNormalAnimator.setInterpolator(mInterpolator);
                mNormalAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float progress = (float) animation.getAnimatedValue("progress");
                        VTabItemStartOverImpl.this.curProgress = progress;
                        computeParams();
                    }
                });
            }
            if (mSelectAnimator != null && mSelectAnimator.isRunning()) {
                mSelectAnimator.cancel();
            }
            PropertyValuesHolder holder = PropertyValuesHolder.ofFloat("progress", 1f, 0f);
            mNormalAnimator.setValues(holder);
            mNormalAnimator.setDuration(mDuration);
            mNormalAnimator.start();
        }
        // The state is set after the animation starts, so onMeasure and onDraw see the new state
        // throughout the animation.
        super.setSelected(selected);
    }

    public void setIcon(Drawable drawable) {

    }

    public void setText(CharSequence text) {
        // Before inflation there is no text view, so the text is dropped.
        if (mTextView != null) {
            mTextView.setText(text);
        }
    }

    @Override
    public TextView getTextView() {
        return mTextView;
    }

    @Override
    public ImageView getIconView() {
        return null;
    }

    /**
     * A null array and null entries are ignored, and only animators that are started or running
     * are cancelled.
     */
    private void endAnimator(Animator... animators) {
        if (animators == null) {
            return;
        }
        for (Animator animator : animators) {
            if (animator == null) {
                continue;
            }
            if (animator.isStarted() || animator.isRunning()) {
                animator.cancel();
            }
        }
    }
}
