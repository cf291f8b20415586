// Stand-in for the vendor dialog library's dialog class com.torviria.widget.dialog.k_2 (obfuscated
// name; not on Maven Central): the dialog that the builder l_2 creates. A plain android.app.Dialog
// whose content view and buttons the builder hands over.
package com.torviria.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.torviria.widget.button.VButton;

public class k_2 extends Dialog {
    private VButton positiveButton;
    private VButton negativeButton;
    private VButton neutralButton;

    public k_2(Context context) {
        super(context);
    }

    void setContent(View content, VButton positive, VButton negative, VButton neutral) {
        setContentView(content);
        positiveButton = positive;
        negativeButton = negative;
        neutralButton = neutral;
    }

    /** The button for DialogInterface.BUTTON_POSITIVE / NEGATIVE / NEUTRAL, or null when not set. */
    public VButton c(int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                return positiveButton;
            case DialogInterface.BUTTON_NEGATIVE:
                return negativeButton;
            case DialogInterface.BUTTON_NEUTRAL:
                return neutralButton;
            default:
                return null;
        }
    }
}
