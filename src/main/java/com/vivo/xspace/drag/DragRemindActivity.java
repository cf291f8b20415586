/*
 * Activity that exists only to show a drag reminder dialog over other apps and then close itself.
 * onCreate builds the dialog through showRemindDialog, which posts a delayed message telling the
 * handler to show it. Dismissing the dialog writes the xspace_drag_remind_dlg_showed secure
 * setting and posts a delayed finish. A content observer on the vivo_nightmode_used system setting
 * rebuilds the dialog while it is showing. The activity sits in SecureSettings.activityStack for
 * its lifetime, and onDestroy dismisses the dialog, drops the observer and clears pending
 * messages.
 */
package com.vivo.xspace.drag;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.torviria.widget.dialog.o_2;
import com.vivo.xspace.R;
import com.vivo.xspace.common.BaseActivity;

import java.lang.ref.WeakReference;

import app.compat.util.UiUtils;
import app.compat.util.SecureSettings;
import app.compat.util.XSpaceLog;

import vivo.util.VLog;

public class DragRemindActivity extends BaseActivity {
    private static final String TAG = "DragRemindActivity";
    private static final int MSG_SHOW_REMIND_DIALOG = 1;
    private static final int MSG_FINISH_ACTIVITY = 2;
    /**
     * The dialog appears 300 ms after showRemindDialog is called, and the activity finishes 500 ms
     * after the dialog is dismissed.
     */
    private static final int MSG_SHOW_REMIND_DIALOG_DELAY_MILLIS = 300;
    private static final int MSG_FINISH_ACTIVITY_DELAY_MILLIS = 500;
    /**
     * remindDialog is what the handler shows, and shownDialog is the latest built dialog, which is
     * dismissed on a rebuild; showRemindDialog sets both to the same instance.
     */
    private Dialog remindDialog;
    private DialogHandler handler;
    private ContentObserver contentObserver;
    private Context activityContext;
    private Dialog shownDialog;

    /**
     * An exception from show is logged rather than thrown, so it does not propagate out of
     * handleMessage.
     */
    private void showDialogSafely(Dialog dialog) {
        try {
            dialog.show();
        } catch (Exception e) {
            XSpaceLog.logError(TAG, "showCusDialog error: " + e.toString());
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        XSpaceLog.logDebug(TAG, "onConfigurationChanged");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drag_remind);
        SecureSettings.activityStack.add(this);
        activityContext = this;
        handler = new DialogHandler(this);
        showRemindDialog();
    }

    private class DialogHandler extends Handler {
        /**
         * Held weakly so queued messages do not keep a destroyed activity reachable; each message
         * rechecks that it still exists and is not finishing.
         */
        private final WeakReference<DragRemindActivity> activityRef;

        public DialogHandler(DragRemindActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.R)
        public void handleMessage(Message msg) {
            DragRemindActivity activity = activityRef.get();
            VLog.d(TAG, "handleMessage message type:" + msg.what);
            switch (msg.what) {
                case MSG_SHOW_REMIND_DIALOG:
                    if (activity != null && !activity.isFinishing()) {
                        // The field is read when the message is handled, so after a rebuild the
                        // newest dialog is the one shown.
                        activity.showDialogSafely(remindDialog);
                    }
                    break;
                case MSG_FINISH_ACTIVITY:
                    if (activity != null && !activity.isFinishing()) {
                        DragRemindActivity.this.finish();
                    }
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Wrapped so that an exception from dismiss is logged and the remaining cleanup below
            // still runs.
            if (remindDialog != null) {
                remindDialog.dismiss();
            }
        } catch (Exception e) {
            XSpaceLog.logError(TAG, "onDestroy error:" + e.toString());
        }
        if (contentObserver != null) {
            getContentResolver().unregisterContentObserver(contentObserver);
        }
        if (handler != null) {
            // A null token removes every pending show and finish message.
            handler.removeCallbacksAndMessages(null);
        }
        SecureSettings.activityStack.remove(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the foreground ends the activity, and onDestroy then dismisses the dialog.
        finish();
    }

    protected void showRemindDialog() {
        // On a rebuild the old dialog loses its dismiss listener first, so dismissing it neither
        // marks the reminder seen nor queues a finish.
        if (shownDialog != null && shownDialog.isShowing()) {
            shownDialog.setOnDismissListener(null);
            shownDialog.dismiss();
            shownDialog = null;
        }
        View viewContent = getLayoutInflater().inflate(R.layout.drag_remind_dlg_img, null);
        o_2 builder = new o_2(this, -1);
        com.torviria.widget.dialog.n_2.q(true);
        builder.n(activityContext.getResources().getString(R.string.drag_remind_dlg_title));
        builder.p(viewContent);
        ImageView contentIv = viewContent.findViewById(R.id.remind_dlg_content_iv);
        UiUtils.disableNightMode(contentIv);
        builder.i(R.string.had_known, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlgI, int which) {
                // The button records the reminder as seen, and the dismiss listener writes the
                // same value, so cancelling by back or by an outside touch records it too.
                Settings.Secure.putInt(getContentResolver(),
                        "xspace_drag_remind_dlg_showed", 1);
            }
        });
        shownDialog = builder.a();
        shownDialog.setCanceledOnTouchOutside(true);
        shownDialog.setCancelable(true);
        shownDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        shownDialog.getWindow().setDimAmount(0.4f);
        // The overlay window type lets the dialog draw above other apps, which needs the overlay
        // permission.
        shownDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        shownDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onShow(DialogInterface dialog) {
                if (dialog instanceof AlertDialog) {
                    final AlertDialog alertDialog = (AlertDialog) dialog;
                    // Restyles the positive button once the dialog is on screen, since getButton
                    // returns null before the dialog is shown.
                    TextView button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    button.setTextColor(getResources().getColorStateList(
                            R.color.color_text_third, null));
                    button.getPaint().setFontVariationSettings("'wght' 700");
                }
            }
        });
        shownDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Settings.Secure.putInt(getContentResolver(),
                        "xspace_drag_remind_dlg_showed", 1);
                handler.sendEmptyMessageDelayed(MSG_FINISH_ACTIVITY, MSG_FINISH_ACTIVITY_DELAY_MILLIS);
            }
        });
        remindDialog = shownDialog;
        handler.sendEmptyMessageDelayed(MSG_SHOW_REMIND_DIALOG, MSG_SHOW_REMIND_DIALOG_DELAY_MILLIS);

        // Drop the observer of an earlier call so it does not stay registered
        if (contentObserver != null) {
            getContentResolver().unregisterContentObserver(contentObserver);
        }
        // Created on the handler, so onChange runs on its thread; it acts only while a dialog is
        // showing and rebuilds it through this same method.
        contentObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                if (shownDialog.isShowing()) {
                    showRemindDialog();
                }
            }
        };
        // Passing false for notifyForDescendants reports changes to this exact URI only.
        getContentResolver().registerContentObserver(
                Settings.System.getUriFor("vivo_nightmode_used"),
                false,
                contentObserver);
    }
}
