/*
 * Blank-state view built on the library's blank view. A caller passes its text, icon and click
 * listener once through init, which lays them out with a centered refresh button.
 */
package com.vivo.xspace.filecheck.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.torviria.widget.blank.VBlankView;
import com.vivo.xspace.R;

public class NewEmptyView extends VBlankView {

    public NewEmptyView(Context context) {
        super(context);
    }

    public NewEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Calls reset() first, so earlier text, icon or button settings are cleared before the new
     * ones are built.
     */
    public void init(String emptyText, int emptyResId, View.OnClickListener listener) {
        // 文字、图标和带点击监听的按钮
        new VBlankView.Builder(this).reset().setBlankText2(emptyText).setBlankIconResource(emptyResId)
                .setCenterButton(getResources().getString(R.string.refresh), null, listener, null).build();

    }

}
