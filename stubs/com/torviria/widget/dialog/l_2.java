// Stand-in for the vendor dialog builder com.torviria.widget.dialog.l_2 (obfuscated name; not on
// Maven Central). It lays out title, message, custom view, progress, check box and buttons in a
// k_2. The style argument is -1 for a loading dialog, -2 for a plain or progress dialog.
package com.torviria.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torviria.widget.button.VButton;
import com.torviria.widget.components.progress.VProgressBar;
import com.torviria.widget.selection.VCheckBox;

public class l_2 {
    private final Context context;
    private final int style;
    private CharSequence title;
    private CharSequence message;
    private CharSequence loadingText;
    private View customView;
    private TextView messageView;
    private TextView contentView;
    private VProgressBar progressBar;
    private VCheckBox checkBox;
    private boolean progressStyle;
    private boolean cancelable = true;
    private DialogInterface.OnKeyListener keyListener;
    private CharSequence positiveText;
    private CharSequence negativeText;
    private CharSequence neutralText;
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;
    private DialogInterface.OnClickListener neutralListener;

    public l_2(Context context, int style) {
        this.context = context;
        this.style = style;
    }

    /** Title resource. */
    public l_2 y(int titleRes) { title = context.getString(titleRes); return this; }

    /** Title text. */
    public l_2 z(CharSequence text) { title = text; return this; }

    /** Title resource of a dialog with a custom view. */
    public l_2 k0(int titleRes) { return y(titleRes); }

    /** Message text. */
    public l_2 p(CharSequence text) { message = text; return this; }

    /** Text beside the spinner of a loading dialog. */
    public l_2 m0(CharSequence text) { loadingText = text; return this; }

    /** Turns the dialog into a progress dialog with a horizontal bar. */
    public l_2 o0() { progressStyle = true; return this; }

    /** Positive button from a text. */
    public l_2 v(CharSequence text, DialogInterface.OnClickListener listener) {
        positiveText = text; positiveListener = listener; return this;
    }

    /** Positive button from a resource. */
    public l_2 u(int textRes, DialogInterface.OnClickListener listener) {
        return v(context.getString(textRes), listener);
    }

    /** Negative button from a resource. */
    public l_2 r(int textRes, DialogInterface.OnClickListener listener) {
        negativeText = context.getString(textRes); negativeListener = listener; return this;
    }

    /** Neutral (cancel) button from a resource. */
    public l_2 X(int textRes, DialogInterface.OnClickListener listener) {
        neutralText = context.getString(textRes); neutralListener = listener; return this;
    }

    public l_2 Y(DialogInterface.OnKeyListener listener) { keyListener = listener; return this; }

    /** Cancelable by back key and outside touch. */
    public l_2 P(boolean cancelable) { this.cancelable = cancelable; return this; }

    /** Custom content view. */
    public l_2 j0(View view) { customView = view; return this; }

    /** Adds a check box with this text below the content. */
    public l_2 h0(int textRes) {
        f().setText(textRes);
        return this;
    }

    /** The check box (created on first use). */
    public VCheckBox f() {
        if (checkBox == null) checkBox = new VCheckBox(context);
        return checkBox;
    }

    /** The message view of a progress dialog (created on first use). */
    public TextView e() {
        if (messageView == null) messageView = new TextView(context);
        return messageView;
    }

    /** The secondary text view of a progress dialog (created on first use). */
    public TextView d() {
        if (contentView == null) contentView = new TextView(context);
        return contentView;
    }

    /** The progress bar of a progress dialog. */
    public View g() {
        if (progressBar == null) {
            progressBar = new VProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            progressBar.setMax(100);
        }
        return progressBar;
    }

    /** Builds the dialog. */
    public k_2 a() {
        k_2 dialog = new k_2(context);
        int pad = (int) (24 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad / 2);
        if (title != null) {
            TextView titleView = new TextView(context);
            titleView.setTextAppearance(android.R.style.TextAppearance_Material_Title);
            titleView.setText(title);
            root.addView(titleView);
        }
        if (message != null) {
            e().setText(message);
        }
        if (messageView != null) root.addView(messageView);
        if (contentView != null) root.addView(contentView);
        if (style == -1 || loadingText != null) {
            LinearLayout loading = new LinearLayout(context);
            loading.setOrientation(LinearLayout.HORIZONTAL);
            loading.addView(new ProgressBar(context));
            TextView loadingView = new TextView(context);
            loadingView.setPadding(pad, 0, 0, 0);
            loadingView.setText(loadingText);
            loading.addView(loadingView);
            root.addView(loading);
        }
        if (progressStyle) root.addView(g());
        if (customView != null) {
            if (customView.getParent() instanceof ViewGroup) {
                ((ViewGroup) customView.getParent()).removeView(customView);
            }
            root.addView(customView);
        }
        if (checkBox != null) root.addView(checkBox);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        VButton positive = addButton(dialog, buttons, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
        VButton negative = addButton(dialog, buttons, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
        VButton neutral = addButton(dialog, buttons, neutralText, neutralListener, DialogInterface.BUTTON_NEUTRAL);
        root.addView(buttons);
        dialog.setContent(root, positive, negative, neutral);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        if (keyListener != null) dialog.setOnKeyListener(keyListener);
        return dialog;
    }

    /** Builds and shows the dialog. */
    public k_2 p0() {
        k_2 dialog = a();
        dialog.show();
        return dialog;
    }

    private VButton addButton(final k_2 dialog, LinearLayout row, CharSequence text,
                              final DialogInterface.OnClickListener listener, final int which) {
        if (text == null) return null;
        VButton button = new VButton(context);
        button.setText(text);
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(dialog, which);
            } else {
                dialog.dismiss();
            }
        });
        row.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return button;
    }
}
