/*
 * Wraps a single-choice list dialog. The constructor copies the item labels, stores the
 * preselected index and the caller's click listener, and builds the Dialog immediately. Choosing
 * an item first forwards to the caller's listener and then dismisses the dialog 140 ms later
 * through a Handler. The remaining methods delegate straight to the built Dialog.
 */
package com.vivo.xspace.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Gravity;
import android.view.WindowManager;

import com.torviria.widget.dialog.n_2;
import com.torviria.widget.dialog.o_2;
import com.vivo.xspace.R;

import java.util.ArrayList;

public class SingleChoiceDialog {
    private Dialog dialog;
    private CharSequence[] items;
    private int checkedItem;
    public o_2 builder;
    private DialogInterface.OnClickListener clickListener;
    private Handler handler;
    /**
     * new Handler() binds to the calling thread's Looper, so the constructor must run on a thread
     * that has one. num is the index shown as checked.
     */
    public SingleChoiceDialog(Context context, ArrayList<String> itemList, int num,
                              DialogInterface.OnClickListener listener) {
        items = new CharSequence[itemList.size()];
        itemList.toArray(items);
        checkedItem = num;
        clickListener = listener;
        handler = new Handler();
        createDialog(context);
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void createDialog(Context context) {
        builder = new o_2(context, -4);
        n_2.q(true);
        // The caller's listener runs first with the chosen index; the dismiss is posted
        // afterwards, so the dialog stays on screen briefly after the choice.
        builder.l(items, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, int i) {
                if (clickListener != null) {
                    clickListener.onClick(dialogInterface, i);
                }
                // Dismiss after a short delay
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (dialogInterface != null) {
                            dialogInterface.dismiss();
                        }
                    }
                }, 140);
            }
        });
        builder.g(R.string.qq_dlg_btn_cancel, null);

        // The window is anchored to the bottom edge at full width and content height; touching
        // outside closes it.
        dialog = builder.a();
        dialog.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams window = dialog.getWindow().getAttributes();
        if (window != null) {
            window.gravity = Gravity.BOTTOM;
            window.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void setTitle(int resid) {
        dialog.setTitle(resid);
    }

    public void show() {
        dialog.show();
    }
}
