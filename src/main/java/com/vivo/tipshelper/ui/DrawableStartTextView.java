/*
 * A TextView that shifts its text and start drawable together toward the end edge by translating
 * the canvas before normal drawing. The text is not changed and no padding is added. The shift is
 * the view width minus the width of text, icon and gap, mirrored for right-to-left layouts.
 */
package com.vivo.tipshelper.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.device.SystemInfoUtil;

/**
 * <p>扩展文本区域，用来解决在不直接修改文本空格的前提下，自定义文本区域空间，从而达到文本和图标的位移效果。</p>
 * <p>利用全局性canvas的全局平移，对于drawable的场景用已知对齐方式决定。</p>
 */
public class DrawableStartTextView extends TextView {

    public DrawableStartTextView(Context context) {
        super(context);
    }

    public DrawableStartTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableStartTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The relative array is ordered start, top, end, bottom, so index 0 is the start drawable;
        // without one, drawing is untouched.
        Drawable[] drawables = this.getCompoundDrawablesRelative();
        if (drawables != null && drawables.length > 0) {
            Drawable drawable = drawables[0];
            if (drawable != null) {
                float measureText = this.getPaint().measureText(this.getText().toString());
                int drawablePadding = this.getCompoundDrawablePadding();
                // The view's own padding is not counted. For example, width 300, text 100, icon 24
                // and gap 8 give bodyWidth 132, so the content moves 168 px.
                float bodyWidth = measureText + drawable.getIntrinsicWidth() + drawablePadding;
                // In RTL the block sits at the right by default, so the translation is negative to
                // push it toward the left (end) edge.
                if (SystemInfoUtil.isRtl()) {
                    canvas.translate(-getWidth() + bodyWidth, 0);
                } else {
                    canvas.translate(getWidth() - bodyWidth, 0);
                }
            }
        }
        super.onDraw(canvas);
    }
}
