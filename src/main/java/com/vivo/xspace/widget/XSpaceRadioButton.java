/*
 * Adds nothing to VRadioButton. Its three constructors pass their arguments straight through, so
 * both layout inflation (the two-argument form) and code can create the button under this class
 * name.
 */
package com.vivo.xspace.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.torviria.widget.selection.VRadioButton;

/**
 * The radio button of the move-in location dialog (layout select_dialog, SelectDialogBinding).
 */
public class XSpaceRadioButton extends VRadioButton {
    public XSpaceRadioButton(Context context) {
        super(context);
    }

    public XSpaceRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XSpaceRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
