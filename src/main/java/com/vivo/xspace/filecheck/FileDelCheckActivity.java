/*
 * Asks the user to confirm deleting one hidden file, found through the "hide_file_id" and
 * "isolation_source" extras, and reports the outcome as the activity result. onCreate finds the
 * entity and its category list through FileScanHelper, then showDeleteConfirm builds a
 * non-cancelable dialog and shows it 300 ms later through handler message 1. Confirming starts
 * DeleteTaskManager. Its callbacks prune pendingFiles by path and, on finish, show a toast and
 * post message 2, which sets the result and finishes. Cancelling posts message 2 without any
 * deletion, and a content observer rebuilds the dialog whenever a system setting changes.
 */
package com.vivo.xspace.filecheck;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.filecleaner.DeleteProgressListener;
import app.filecleaner.DeleteTaskManager;
import app.filecleaner.FileScanHelper;
import app.compat.util.EnvironmentUtils;
import app.compat.util.SecureSettings;
import app.compat.util.XSpaceLog;

import com.torviria.widget.dialog.n_2;
import com.torviria.widget.dialog.o_2;
import com.vivo.xspace.R;
import com.vivo.xspace.common.BaseActivity;
import com.vivo.xspace.filecheck.data.FileEntity.ItemEntity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FileDelCheckActivity extends BaseActivity implements DeleteProgressListener {
    private static final String TAG = "FileDelCheckActivity";
    /**
     * Set only in onFinish. Message 2 reads it to decide whether to set a result at all.
     */
    private boolean deleteSucceeded;
    /**
     * True only when exactly one file was deleted, such as 1; a count of 2 or 0 gives false.
     */
    private boolean deletedSingle;
    private DeleteTaskManager deleter;
    private FileDelCheckHandler handler;
    private Dialog confirmDialog;
    private Dialog dialog;
    /**
     * onCreate replaces this with the second element of the category lookup, and onProgress
     * removes the entries whose path has been deleted.
     */
    private List<ItemEntity> pendingFiles = new ArrayList<>();
    private ContentObserver nightModeObserver;

    private Context activityContext;
    /**
     * Defaults to -10000 when the extra is missing; that value is then passed to the lookup.
     */
    private int hideFileId;
    private int isolationSource;

    /**
     * A failure to show the dialog is logged instead of crashing the activity.
     */
    private void showDialogSafely(Dialog dialog) {
        try {
            dialog.show();
        } catch (Exception e) {
            XSpaceLog.logError(TAG, "showCusDialog error: " + e.toString());
        }
    }

    @Override
    public int onProgress(int total, int index, String path) {
        XSpaceLog.logDebug(TAG, "onDeleteFileProgress >> deletePath = " + path);

        Iterator itor = pendingFiles.iterator();
        while(itor.hasNext()) {
            ItemEntity fi = (ItemEntity) itor.next();
            if (TextUtils.equals(fi.path, path)) {
                itor.remove();
                continue;
            }
        }
        return 0;
    }

    @Override
    public int onDeleteStart() {
        XSpaceLog.logDebug(TAG, "OnDeleteFileStart");
        return 0;
    }

    @Override
    public int onFinish(int succeeded) {
        XSpaceLog.logDebug(TAG, "OnDeleteFileFinish");
        String toast = getResources().getQuantityString(R.plurals.file_list_deleted, succeeded, succeeded);
        Toast.makeText(activityContext.getApplicationContext(), toast, Toast.LENGTH_LONG).show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Delayed no-op
            }
        }, 300);

        deleteSucceeded = true;
        deletedSingle = succeeded == 1 ? true : false;
        handler.sendEmptyMessageDelayed(2, 500);
        return 0;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        XSpaceLog.logDebug(TAG, "onConfigurationChanged");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transparent);
        SecureSettings.activityStack.add(this);
        activityContext = this;
        handler = new FileDelCheckHandler(this);

        // Cleared before the lookup starts.
        EnvironmentUtils.virtualLauncherToast = "";

        Intent intent = getIntent();
        if (intent != null) {
            isolationSource = intent.getIntExtra("isolation_source", -1);
            hideFileId = intent.getIntExtra("hide_file_id", -10000);

            // The category is looked up twice: first for the entity itself, then for the list held
            // in pendingFiles.
            ItemEntity find = FileScanHelper.findEntityInCategory(hideFileId, isolationSource).first;
            if (find == null) {
                XSpaceLog.logDebug(TAG, "<==>file null, source:" + isolationSource + " ,id:" + hideFileId);

                Intent result = new Intent();
                // A missing entity is reported as RESULT_CANCELED with del_error_msg 1, and no
                // dialog is shown.
                result.putExtra("del_error_msg", 1);
                setResult(RESULT_CANCELED, result);
                finish();
            } else {
                if (deleter == null) {
                    deleter = new DeleteTaskManager(this);
                }
                XSpaceLog.logDebug(TAG, "source:" + isolationSource
                        + " ,owner:" + find.owner
                        + " ,id:" + hideFileId + " ,path:" + find.path);

                List<ItemEntity> choosed = new ArrayList<>();
                choosed.add(find);
                pendingFiles = FileScanHelper.findEntityInCategory(hideFileId, isolationSource).second;
                showDeleteConfirm(choosed);
            }
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Dismisses the last dialog assigned to this field, with any failure logged, and
            // unregisters the observer if one was set.
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            XSpaceLog.logError(TAG, "onDestroy error:" + e.toString());
        }
        if (nightModeObserver != null) {
            getContentResolver().unregisterContentObserver(nightModeObserver);
        }
        SecureSettings.activityStack.remove(this);
    }

    /**
     * A dialog that is already showing is dismissed first, so a rebuild does not stack two
     * dialogs. One file gets the single-file wording; more files get the many-file title formatted
     * with the count.
     */
    protected void showDeleteConfirm(List<ItemEntity> choosed) {
        final int count = choosed.size();
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }

        final List<ItemEntity> finalChoosed = choosed;
        o_2 builder = new o_2(this, -3);
        n_2.q(true);
        String title = "";
        String msg = "";
        if (count == 1) {
            title = getResources().getString(R.string.file_list_delete_one_title);
            msg = getResources().getString(R.string.file_list_delete_one_message);
        } else {
            title = getResources().getString(R.string.file_list_delete_many_title, count);
            msg = getResources().getString(R.string.file_list_delete_many_message);
        }

        builder.n(title);
        builder.e(msg);
        builder.i(R.string.file_list_delete_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Deletion starts from the confirm listener, so this activity's progress callbacks
                // run only after the user confirms.
                deleter.startDelete(choosed, getPackageName());
            }
        });
        builder.g(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling leaves deleteSucceeded false, so message 2 finishes the activity
                // without setting a result.
                handler.sendEmptyMessageDelayed(2, 300);
            }
        });

        confirmDialog = builder.a();
        confirmDialog.setCanceledOnTouchOutside(false);
        // With both the cancelable and outside-touch flags off, only the two button listeners lead
        // out of the dialog.
        confirmDialog.setCancelable(false);
        confirmDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        confirmDialog.getWindow()
                .setDimAmount(0.4f);

        confirmDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (dialog instanceof AlertDialog) {
                    AlertDialog alertDialog = (AlertDialog) dialog;
                    Button deleteButton = alertDialog.getButton(
                            DialogInterface.BUTTON_POSITIVE);
                    deleteButton.setBackground(getResources().getDrawable(R.drawable.dialog_delete_button_background,
                            null));
                    deleteButton.setTextColor(getResources().getColorStateList(
                            R.color.dialog_delete_button_text_color, null));
                    deleteButton.getPaint().setFontVariationSettings("'wght' 700");
                    TextView cancelButton = (TextView) alertDialog.getButton(
                            DialogInterface.BUTTON_NEGATIVE);
                    cancelButton.setTextColor(getResources().getColorStateList(
                            R.color.vigour_alert_dialog_btn_text_cancel, null));
                    cancelButton.getPaint().setFontVariationSettings("'wght' 600");
                }
            }
        });

        dialog = confirmDialog;
        // The dialog is shown 300 ms later through message 1, which shows whatever this field
        // holds at that moment.
        handler.sendEmptyMessageDelayed(1, 300);

        // onChange runs through this handler. If the dialog is still showing, it is rebuilt with
        // the same files, so its resources resolve again for the new setting.
        nightModeObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                if (confirmDialog.isShowing()) {
                    showDeleteConfirm(finalChoosed);
                }
            }
        };
        getContentResolver().registerContentObserver(Settings.System.getUriFor(
                "vivo_nightmode_used"), false, nightModeObserver);
    }

    /**
     * A non-static inner class, so it reads the enclosing activity's fields directly and uses the
     * weak reference only for its null check. Message 2 sets RESULT_OK after one successful
     * delete, RESULT_CANCELED with del_error_msg 2 after several, and no result when nothing was
     * deleted; it finishes in all three cases.
     */
    private class FileDelCheckHandler extends Handler {
        private final WeakReference<FileDelCheckActivity> activityRef;

        public FileDelCheckHandler(FileDelCheckActivity activity) {
            this.activityRef = new WeakReference<FileDelCheckActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            FileDelCheckActivity activity = activityRef.get();
            if (what == 1) {
                if (activity != null) {
                    showDialogSafely(dialog);
                }
            } else if (what == 2) {
                if (activity != null) {
                    if (deleteSucceeded) {
                        if (deletedSingle) {
                            setResult(RESULT_OK);
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("del_error_msg", 2);
                            setResult(RESULT_CANCELED, intent);
                        }
                    }
                    finish();
                }
            }
            super.handleMessage(msg);
        }
    }
}
