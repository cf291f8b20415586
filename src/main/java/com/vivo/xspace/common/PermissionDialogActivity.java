/*
 * Hosts a PermissionDialog and exists only while that dialog is up. It reports click "6" on
 * creation, finishes when the dialog is dismissed, and dismisses the dialog when paused.
 */
package com.vivo.xspace.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.vivo.xspace.common.data.utils.VCodeEventUtils;
import com.vivo.xspace.ui.permission.PermissionDialog;

import app.compat.util.ToastUtils;
import app.compat.util.XSpaceLog;

public class PermissionDialogActivity extends BaseActivity {
    private PermissionDialog permissionDialog;

    private Context context3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context3 = this;
        VCodeEventUtils.reportClick("6");
        permissionDialog = new PermissionDialog(this);
        // On dismissal, cancels any pending toast and finishes, so the dialog and the activity
        // close together.
        permissionDialog.setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ToastUtils.getInstance().cancel();
                PermissionDialogActivity.this.finish();
            }
        });
        permissionDialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses the dialog only if it is still showing; failures are logged.
        try {
            if (permissionDialog != null) {
                Dialog dlg = permissionDialog.getDialog();
                if (dlg != null && dlg.isShowing()) {
                    dlg.dismiss();
                }
            }
        } catch (Exception e) {
            XSpaceLog.logError("PermissionDialogActivity",
                    "dismiss-dlg error:" + e.toString());
        }
    }
}
