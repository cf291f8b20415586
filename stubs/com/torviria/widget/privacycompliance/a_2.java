// Stand-in for the vendor widget library's first-use privacy dialog
// com.torviria.widget.privacycompliance.a_2 and its builder a_2.i_2 (obfuscated names; not on Maven
// Central). An AlertDialog with icon, title, statement text, agree and disagree buttons; the
// listener b_2 hears the user's answer.
package com.torviria.widget.privacycompliance;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

public class a_2 extends AlertDialog {
    private b_2 listener;

    protected a_2(Context context) {
        super(context);
    }

    /** The dialog itself, as the callers style and show it. */
    public Dialog c() {
        return this;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (listener != null) {
            listener.onDismiss();
        }
    }

    public static class i_2 {
        private final Context context;
        private int iconRes;
        private String title;
        private String message;
        private String state;
        private b_2 listener;

        public i_2(Context context) {
            this.context = context;
        }

        /** Icon resource shown beside the title. */
        public i_2 u(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        /** Title. */
        public i_2 y(String title) {
            this.title = title;
            return this;
        }

        /** Privacy statement text. */
        public i_2 w(String message) {
            this.message = message;
            return this;
        }

        /** State line shown under the statement. */
        public i_2 v(String state) {
            this.state = state;
            return this;
        }

        public i_2 x(b_2 listener) {
            this.listener = listener;
            return this;
        }

        public a_2 a() {
            final a_2 dialog = new a_2(context);
            dialog.listener = listener;
            if (iconRes != 0) {
                dialog.setIcon(iconRes);
            }
            dialog.setTitle(title);
            dialog.setMessage(TextUtils.isEmpty(state) ? message
                    : (TextUtils.isEmpty(message) ? state : message + "\n\n" + state));
            dialog.setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            if (listener != null) {
                                listener.d();
                            }
                        }
                    });
            dialog.setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            if (listener != null) {
                                listener.g();
                            }
                        }
                    });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    if (listener != null) {
                        listener.f();
                    }
                }
            });
            return dialog;
        }
    }
}
