// Stand-in for the vendor index bar with a letter bubble com.torviria.widget.components.indexbar.VToastThumb
// (not on Maven Central). It is the library's VThumbSelector (kept in the tree) plus a bubble that
// shows the active letter while the user slides along the bar.
package com.torviria.widget.components.indexbar;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

public class VToastThumb extends VThumbSelector {
    private PopupWindow toast;
    private TextView toastText;
    private boolean toastFixed;
    private int toastX;
    private int toastY;
    private int toastDelayedTime = 500;
    private final Runnable hideToast = new Runnable() {
        @Override
        public void run() {
            if (toast != null && toast.isShowing()) {
                toast.dismiss();
            }
        }
    };

    public VToastThumb(Context context) {
        super(context);
    }

    public VToastThumb(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VToastThumb(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** A fixed bubble stays at the toast location; otherwise it sits beside the bar. */
    public void setToastFixed(boolean fixed) {
        toastFixed = fixed;
    }

    /** Offsets of the fixed bubble from the window's top end corner, in pixels. */
    public void setToastLocation(int x, int y) {
        toastX = x;
        toastY = y;
    }

    /** How long the bubble stays after the slide ends, in milliseconds. */
    public void setToastDelayedTime(int delayMs) {
        toastDelayedTime = delayMs;
    }

    @Override
    public void setSlideListener(final SlideListener listener) {
        super.setSlideListener(new SlideListener() {
            @Override
            public void onSlideStart(View view, int section) {
                showToast(section);
                if (listener != null) {
                    listener.onSlideStart(view, section);
                }
            }

            @Override
            public void onPositionChanged(View view, int section) {
                showToast(section);
                if (listener != null) {
                    listener.onPositionChanged(view, section);
                }
            }

            @Override
            public void onSlideEnd(View view) {
                removeCallbacks(hideToast);
                postDelayed(hideToast, toastDelayedTime);
                if (listener != null) {
                    listener.onSlideEnd(view);
                }
            }
        });
    }

    private void showToast(int section) {
        List<VIndexBarContent> letters = getAlphabetBackup();
        if (section < 0 || section >= letters.size() || getWindowToken() == null) {
            return;
        }
        if (toast == null) {
            int size = (int) (56 * getResources().getDisplayMetrics().density);
            toastText = new TextView(getContext());
            toastText.setGravity(Gravity.CENTER);
            toastText.setTextSize(24);
            toastText.setTextColor(0xFFFFFFFF);
            GradientDrawable bg = new GradientDrawable();
            bg.setShape(GradientDrawable.OVAL);
            bg.setColor(0xFF3A6FE8);
            toastText.setBackground(bg);
            toast = new PopupWindow(toastText, size, size);
        }
        removeCallbacks(hideToast);
        toastText.setText(letters.get(section).getContent());
        if (!toast.isShowing()) {
            if (toastFixed) {
                toast.showAtLocation(this, Gravity.TOP | Gravity.END, toastX, toastY);
            } else {
                toast.showAsDropDown(this, -toast.getWidth(), 0, Gravity.START);
            }
        }
    }
}
