/*
 * Shows a tips dialog once, asking whether to open the entry-type settings, then closes. onCreate
 * adds the activity to SecureSettings.activityStack, creates TipsHandler and builds the dialog.
 * The dialog itself is shown by handler message 1, posted 300 ms later. Either button records the
 * click in preferences and reports an event. The quit button posts message 2, which finishes the
 * activity 300 ms later. onPause finishes the activity, and onDestroy dismisses the dialog and
 * removes the activity from the stack.
 */
package com.vivo.xspace.common;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.torviria.widget.dialog.n_2;
import com.torviria.widget.dialog.o_2;
import com.vivo.xspace.R;
import com.vivo.xspace.common.data.utils.VCodeEventUtils;
import com.vivo.xspace.common.data.utils.XSpaceSPUtils;
import com.vivo.xspace.ui.settings.EnterTypeSettingActivity;

import java.lang.ref.WeakReference;

import app.compat.util.XSpaceLog;
import app.compat.util.SecureSettings;

public class EnterTypeTipsActivity extends BaseActivity {
    /**
     * The dialog most recently built by showTipsDialog; shownDialog points to the same instance
     * once building finishes.
     */
    private Dialog tipsDialog;
    private TipsHandler handler;
    /**
     * The dialog that handler message 1 shows and that onDestroy dismisses.
     */
    private Dialog shownDialog;

    /**
     * Start failures are swallowed; when the settings screen does open, this activity pauses and
     * onPause finishes it.
     */
    private void openEnterTypeSetting() {
        Intent intent = new Intent();
        intent.setClass(this,
                EnterTypeSettingActivity.class);
        try {
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Only records in preferences that one of the dialog's buttons was pressed; both buttons call
     * it before acting.
     */
    private void enableEnterType() {
        XSpaceSPUtils.setEnterSettingsDlgClicked(this, true);
    }

    /**
     * show can throw if the activity's window is already gone; the error is logged instead of
     * crashing.
     */
    private void showDialogSafely(Dialog dialog) {
        try {
            dialog.show();
        } catch (Exception e) {
            XSpaceLog.logError("EnterTypeTipsActivity",
                    "showCusDialog error: " + e.toString());
        }
    }

    /**
     * Message codes: 1 shows shownDialog, 2 finishes the activity, and any other code is ignored.
     * Each action runs only while the weak reference still returns the activity.
     */
    private class TipsHandler extends Handler {
        private final WeakReference<EnterTypeTipsActivity> activityRef;

        public TipsHandler(EnterTypeTipsActivity activity) {
            super();
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            int what2 = msg.what;

            EnterTypeTipsActivity activity = activityRef.get();
            switch (what2) {
                case 1:
                    if (null != activity) {
                        showDialogSafely(shownDialog);
                    }
                    break;
                case 2:
                    if (null != activity) {
                        finish();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    private void showTipsDialog() {
        // Dismisses a dialog that is already showing, so a repeated call never stacks two dialogs.
        if (tipsDialog != null && tipsDialog.isShowing()) {
            tipsDialog.dismiss();
            tipsDialog = null;
        }
        o_2 builder = new o_2(this, -2);
        n_2.q(true);
        LayoutInflater inflater = getLayoutInflater();
        View customView = inflater.inflate(R.layout.dialog_select_install_way, null);
        builder.p(customView);
        builder.n(getString(R.string.title_select_install));
        // The positive button reports "1", records the click and opens the settings screen. The
        // negative button reports "0", records the click and schedules finish through handler
        // message 2 after 300 ms.
        builder.i(R.string.btn_select_install_positive,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        VCodeEventUtils.reportClickIs("1");
                        enableEnterType();
                        openEnterTypeSetting();
                    }
                });
        builder.g(R.string.button_select_install_quit,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        VCodeEventUtils.reportClickIs("0");
                        enableEnterType();
                        handler.sendEmptyMessageDelayed(2, 300);
                    }
                });
        tipsDialog = builder.a();
        // With both cancel paths off, only the two buttons close the dialog.
        tipsDialog.setCanceledOnTouchOutside(false);
        tipsDialog.setCancelable(false);
        // Dims the content behind the dialog to 0.4 of full darkness.
        tipsDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        tipsDialog.getWindow().setDimAmount(0.4f);
        tipsDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onShow(DialogInterface dialog) {
                // The custom button look is applied only when the shown dialog is an AlertDialog:
                // the positive button gets its own background, text colors and font weight 700,
                // and the negative button gets font weight 600.
                if (dialog instanceof AlertDialog) {
                    AlertDialog alertDialog = ((AlertDialog) (dialog));
                    Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    positiveButton.setBackground(getResources().getDrawable(R.drawable.security_setting_common_btn_bg,null));
                    positiveButton.setTextColor(getResources().getColorStateList(R.color.custom_security_dialog_confirm_btn_text_color,null));
                    positiveButton.getPaint().setFontVariationSettings("'wght' 700");

                    TextView negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    negativeButton.setTextColor(getResources().getColorStateList(R.color.custom_security_dialog_cancel_btn_text_color,null));
                    negativeButton.getPaint().setFontVariationSettings("'wght' 600");
                }
            }
        });
        shownDialog = tipsDialog;
        // The dialog is not shown here; handler message 1 shows it after 300 ms.
        handler.sendEmptyMessageDelayed(1, 300);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xspace_layout_main);
        // Added so that BaseActivity.onActivityResult can finish this activity when verification
        // fails.
        SecureSettings.activityStack
                .add(EnterTypeTipsActivity.this);
        // Must be created before showTipsDialog, which posts messages to it.
        handler = new TipsHandler(this);
        showTipsDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // dismiss can throw once the window is torn down, so the error is only logged and the
        // stack removal below still runs.
        try {
            if (null != shownDialog) {
                shownDialog.dismiss();
            }
        } catch (Exception e) {
            XSpaceLog.logError("EnterTypeTipsActivity",
                    "onDestroy error:" + e.toString());
        }
        SecureSettings.activityStack
                .remove(EnterTypeTipsActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any pause ends the activity, including leaving for the settings screen from the positive
        // button.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only logs; the dialog is not rebuilt.
        XSpaceLog
                .logInfo("EnterTypeTipsActivity", "onConfigurationChanged");
    }
}
