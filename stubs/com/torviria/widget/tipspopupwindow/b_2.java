// Stand-in for the vendor tips popup com.torviria.widget.tipspopupwindow.b_2 (obfuscated name; not
// on Maven Central). A PopupWindow holding one text; gravity, arrow offset and position are given
// by the caller.
package com.torviria.widget.tipspopupwindow;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class b_2 extends PopupWindow {
    private final LinearLayout content;
    private final TextView textView;
    private int gravity = Gravity.TOP | Gravity.END;
    private int arrowOffset;

    public b_2(Context context) {
        super(context);
        content = new LinearLayout(context);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xFF3A6FE8);
        bg.setCornerRadius(padding);
        content.setBackground(bg);
        textView = new TextView(context);
        textView.setTextColor(0xFFFFFFFF);
        content.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);
    }

    /** Sets the tip text and returns the content holder. */
    public c_2 M(String text) {
        textView.setText(text);
        return new c_2(content, textView);
    }

    /** The side of the anchor the popup opens on. */
    public void K(int gravity) {
        this.gravity = gravity;
    }

    /** The popup's content view. */
    public View E() {
        return content;
    }

    /** Horizontal offset of the arrow from its default place. */
    public void L(int offset) {
        arrowOffset = offset;
    }

    public int getArrowOffset() {
        return arrowOffset;
    }

    /** Shows the popup at the anchor with the given offsets. */
    public void N(View anchor, int xOffset, int yOffset) {
        showAsDropDown(anchor, xOffset, yOffset, gravity);
    }
}
