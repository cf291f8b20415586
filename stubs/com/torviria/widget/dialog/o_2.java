// Stand-in for the vendor dialog builder com.torviria.widget.dialog.o_2 (obfuscated name; not on
// Maven Central). Built on android.app.AlertDialog.Builder. Style codes as the callers use them:
// -1 progress, -2 custom view, -3 confirm, -4 single-choice list.
package com.torviria.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class o_2 {
    private final Context context;
    private final int style;
    private final AlertDialog.Builder builder;
    private TextView progressText;

    public o_2(Context context, int style) {
        this.context = context;
        this.style = style;
        this.builder = new AlertDialog.Builder(context);
    }

    /** Title text. */
    public o_2 n(CharSequence title) { builder.setTitle(title); return this; }

    /** Title resource. */
    public o_2 m(int titleRes) { builder.setTitle(titleRes); return this; }

    /** Message text. */
    public o_2 e(CharSequence message) { builder.setMessage(message); return this; }

    /** Message resource. */
    public o_2 d(int messageRes) { builder.setMessage(messageRes); return this; }

    /** Positive button from a resource. */
    public o_2 i(int textRes, DialogInterface.OnClickListener listener) { builder.setPositiveButton(textRes, listener); return this; }

    /** Positive button from a text. */
    public o_2 j(CharSequence text, DialogInterface.OnClickListener listener) { builder.setPositiveButton(text, listener); return this; }

    /** Negative button from a resource. */
    public o_2 g(int textRes, DialogInterface.OnClickListener listener) { builder.setNegativeButton(textRes, listener); return this; }

    /** Negative button from a text. */
    public o_2 h(CharSequence text, DialogInterface.OnClickListener listener) { builder.setNegativeButton(text, listener); return this; }

    /** Single-choice list from an array resource. */
    public o_2 k(int arrayRes, int checkedItem, DialogInterface.OnClickListener listener) { builder.setSingleChoiceItems(arrayRes, checkedItem, listener); return this; }

    /** Single-choice list from items. */
    public o_2 l(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) { builder.setSingleChoiceItems(items, checkedItem, listener); return this; }

    /** Custom content view. */
    public o_2 p(View view) { builder.setView(view); return this; }

    /** Custom content layout. */
    public o_2 o(int layoutRes) { builder.setView(LayoutInflater.from(context).inflate(layoutRes, null)); return this; }

    /** Text beside the spinner of a progress dialog. */
    public o_2 q(CharSequence text) {
        if (progressText == null) {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            int pad = (int) (24 * context.getResources().getDisplayMetrics().density);
            layout.setPadding(pad, pad, pad, pad);
            layout.addView(new ProgressBar(context));
            progressText = new TextView(context);
            progressText.setPadding(pad, 0, 0, 0);
            layout.addView(progressText);
            builder.setView(layout);
        }
        progressText.setText(text);
        return this;
    }

    /** The message view of a progress dialog. */
    public TextView b() {
        if (progressText == null) q("");
        return progressText;
    }

    /** Builds the dialog. */
    public AlertDialog a() {
        AlertDialog dialog = builder.create();
        if (style == -1) dialog.setCancelable(false);
        return dialog;
    }
}
