// Stand-in for the vendor widget library's switch with a loading state
// com.torviria.widget.components.switches.VLoadingMoveBoolButton (not on Maven Central). Only the
// switch part is used here, so it is the plain VMoveBoolButton.
package com.torviria.widget.components.switches;

import android.content.Context;
import android.util.AttributeSet;

public class VLoadingMoveBoolButton extends VMoveBoolButton {
    public VLoadingMoveBoolButton(Context context) {
        super(context);
    }

    public VLoadingMoveBoolButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
