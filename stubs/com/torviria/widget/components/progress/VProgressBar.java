// Stand-in for the vendor widget library's progress bar com.torviria.widget.components.progress.VProgressBar (not on Maven Central).
package com.torviria.widget.components.progress;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class VProgressBar extends ProgressBar {
    private boolean followSystemColor;

    public VProgressBar(Context context) {
        super(context);
    }

    public VProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFollowSystemColor(boolean follow) {
        followSystemColor = follow;
    }

    public boolean isFollowSystemColor() {
        return followSystemColor;
    }

    /**
     * Colours the bar: progress in progressColor, the track in backgroundColor. The first
     * argument selects the drawable style; this stand-in has one style.
     */
    public void setProgressDrawableAlternative(int style, int backgroundColor, int progressColor) {
        setProgressBackgroundTintList(ColorStateList.valueOf(backgroundColor));
        setProgressTintList(ColorStateList.valueOf(progressColor));
    }
}
