/*
 * Offers to copy files from /storage/emulated/666 into a folder under /storage/emulated/0 and then
 * delete the profile user, with every UI step driven by ServiceHandler through four message codes
 * on the main thread. onStartCommand sets FileUtils.releaseFlag from whether that source exists
 * and shows a confirmation, or the progress dialog if a recovery is already running. Confirming
 * runs RecoverTask in the background while a non-cancelable progress dialog shows. One second
 * after the task ends, the service reports the outcome and shows either a result dialog (source
 * existed) or a toast. The static currentDialog is replaced by each show method, and home, recents
 * or a showing keyguard dismiss it.
 */
package com.vivo.xspace.profile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.torviria.widget.dialog.n_2;
import com.torviria.widget.dialog.o_2;
import com.vivo.xspace.R;
import com.vivo.xspace.XSpaceApp;
import com.vivo.xspace.common.data.utils.VCodeEventUtils;
import com.vivo.xspace.common.data.utils.XSpaceSPUtils;
import com.vivo.xspace.common.data.utils.XSpaceUtils;

import app.compat.util.KeyguardMonitor;

import app.fileutil.FileUtils;
import app.fileutil.ProfileUserUtils;

import java.io.File;
import java.lang.ref.WeakReference;

import vivo.util.VLog;

public class ProfileRecoverService extends Service {

    /**
     * Created in onCreate on the main thread; the broadcast receiver, keyguard callback, click
     * listeners and RecoverTask all route UI work through it.
     */
    private Handler handler;
    /**
     * Set in onCreate; used as the dialog context and by RecoverTask for the profile-user calls
     * and the media scan.
     */
    private static Context appContext;
    private KeyguardMonitor screenMonitor;
    /**
     * Static dialog shared by the three show methods, the close message and onPostExecute; each
     * show method dismisses the one before it.
     */
    private static Dialog currentDialog;

    private static final int HANDLE_NO_TIME_CHECK_COPY = 1;//弹框确认
    private static final int HANDLE_NO_TIME_COPY = 2;
    private static final int HANDLE_COPY_FINISH = 3;
    private static final int HANDLE_FINISHED_OPEN_FILE_MANAGER = 4;
    /**
     * Taken from the progress dialog's builder and filled with text only after the dialog is
     * shown.
     */
    private TextView messageView;
    /**
     * Becomes true once the result dialog is shown; from then on a showing keyguard no longer
     * dismisses the current dialog.
     */
    private boolean dialogShown = false;
    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            // Only the home and recent-apps reasons of CLOSE_SYSTEM_DIALOGS dismiss the current
            // dialog; other reasons are ignored.
            if ("homekey".equals(reason) || "recentapps".equals(reason)) {
                handler.sendEmptyMessage(HANDLE_FINISHED_OPEN_FILE_MANAGER);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        VLog.i("ProfileRecoverService", "onCreate()");
        appContext = this;
        handler = new ServiceHandler(this);
        // Must run after appContext and handler are set, because the monitor is built from
        // appContext and its callback posts to handler.
        registerScreenListener();
        // 注册监听 home 键
        registerReceiver(homeKeyReceiver, new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if(screenMonitor != null){
                screenMonitor.stop();
            }
            unregisterReceiver(homeKeyReceiver);
        } catch (Exception e) {
            // IllegalArgumentException, can't register-unregister not registered
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Recomputed on every start. If the source exists, the confirmation uses the custom layout
        // and the run ends in the result dialog; if not, it uses the summary text and ends in a
        // toast.
        FileUtils.releaseFlag = new File("/storage/emulated/666").exists();
        // debugFlag is true while a RecoverTask runs (set in startRecover, cleared in
        // onPostExecute), so a start during recovery shows the progress dialog again instead of a
        // new confirmation.
        if (!FileUtils.debugFlag) {
            handler.sendEmptyMessage(HANDLE_NO_TIME_CHECK_COPY);
        } else {
            handler.sendEmptyMessage(HANDLE_NO_TIME_COPY);
        }
        // The service is not restarted if its process is killed.
        return START_NOT_STICKY;
    }

    /**
     * Static, with a weak reference, so queued messages do not keep the service alive. Each case
     * swallows its exception, so a failing dialog does not crash the main thread.
     */
    private static class ServiceHandler extends Handler {
        private final WeakReference<ProfileRecoverService> serviceRef;

        @Override
        public void handleMessage(Message msg) {
            ProfileRecoverService service = serviceRef.get();
            if (service == null) {
                VLog.w("ProfileRecoverService", "handleMessage: service released");
                return;
            }
            switch (msg.what) {
                case HANDLE_NO_TIME_CHECK_COPY:
                    try {
                        service.showRecoverConfirm(FileUtils.releaseFlag);
                    } catch (Exception e) {
                    }
                    break;
                case HANDLE_NO_TIME_COPY:
                    try {
                        service.showProgressDialog();
                    } catch (Exception e) {
                    }
                    break;
                case HANDLE_COPY_FINISH:
                    try {
                        service.showRecoverDialog();
                    } catch (Exception e) {
                    }
                    break;
                case HANDLE_FINISHED_OPEN_FILE_MANAGER:
                    try {
                        // Dismisses only a dialog that is showing; its show listener is cleared
                        // first. Dismissing the result dialog this way also stops the service
                        // through its dismiss listener.
                        if (currentDialog != null) {
                            if (currentDialog.isShowing()) {
                                currentDialog.setOnShowListener(null);
                                currentDialog.dismiss();
                                currentDialog = null;
                            }
                        }
                    } catch (Exception e) {
                    }
                    break;
            }
        }

        private ServiceHandler(ProfileRecoverService service) {
            serviceRef = new WeakReference<>(service);
        }

    }

    private void registerScreenListener() {
        screenMonitor = new KeyguardMonitor(appContext);
        screenMonitor.start(new KeyguardMonitor.StateCallback() {
            @Override
            public void onKeyguardShowing() {
                // Only dialogs shown before the result dialog are closed when the keyguard
                // appears.
                try {
                    if (!dialogShown) {
                        handler.sendEmptyMessage(HANDLE_FINISHED_OPEN_FILE_MANAGER);
                    }
                } catch (Exception e) {
                    VLog.e("ProfileRecoverService", "screen-off error:" + e);
                }
            }
        });
    }

    private void startRecover() {
        // The task runs in the background while the progress dialog is queued on the handler, so
        // it appears after the click handler returns.
        new RecoverTask().execute();
        FileUtils.debugFlag = true;
        handler.sendEmptyMessage(HANDLE_NO_TIME_COPY);
    }

    private class RecoverTask extends AsyncTask<Void, Void, Void> {
        /**
         * Both start as true and are read in onPostExecute. copyOk becomes false when the copy
         * throws; resultOk holds the outcome of deleteProfileUser when that is called.
         */
        private boolean copyOk = true;
        private boolean resultOk = true;

        @Override
        protected Void doInBackground(Void... params) {
            // Profile-user deletion is restricted at the start of the work and released at its
            // end.
            ProfileUserUtils.restrictProUserDelete(appContext, true);
            File destinationDir = new File("/storage/emulated/0/\u539f\u5b50\u9690\u79c1\u7cfb\u7edf\u5f02\u5e38\u4fee\u590d");
            File originDir = new File("/storage/emulated/666");
            try {
                // The destination is created only when the source exists and the destination does
                // not.
                if (originDir.exists() && !destinationDir.exists()) {
                    destinationDir.mkdirs();
                }
            } catch (Exception e) {
                VLog.e("ExcUtils", "createDirDes fail:" + e);
            }
            // Both directories present: copy, drop the Android subfolder, scan, delete the profile
            // user if the copy completed. Source missing: delete the profile user only. Source
            // present but destination missing: nothing is deleted.
            if (destinationDir.exists() && originDir.exists()) {
                VLog.d("ProfileRecoverService", "recover-enter");
                try {
                    FileUtils.copyDirectory(originDir, destinationDir);
                } catch (Exception e) {
                    VLog.e("ProfileRecoverService", "recover ex:" + e);
                    copyOk = false;
                }
                // 删除非法路径
                File invalidPath = new File("/storage/emulated/0/\u539f\u5b50\u9690\u79c1\u7cfb\u7edf\u5f02\u5e38\u4fee\u590d/Android/");
                // The Android subfolder is removed from the destination after the copy, whether or
                // not the copy succeeded.
                if (invalidPath.exists()) {
                    boolean result = FileUtils.deleteDirectory(invalidPath);
                    VLog.d("ProfileRecoverService", "invalid-path:" + invalidPath.getAbsolutePath() + " ,exits:" + invalidPath.exists() + " ,result:" + result);
                }
                // Requests a media scan of the destination so the copied files become visible; no
                // MIME types and no callback are given.
                MediaScannerConnection.scanFile(appContext.getApplicationContext(),
                        new String[]{"/storage/emulated/0/\u539f\u5b50\u9690\u79c1\u7cfb\u7edf\u5f02\u5e38\u4fee\u590d"},
                        null, null);
                if (copyOk) {
                    resultOk = ProfileUserUtils.deleteProfileUser(appContext);
                }
            } else if (!originDir.exists()) {
                resultOk = ProfileUserUtils.deleteProfileUser(appContext);
            }
            ProfileUserUtils.restrictProUserDelete(appContext, false);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread. debugFlag clears at once, and the rest runs 1000 ms later
            // on a Handler bound to the main looper.
            FileUtils.debugFlag = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 监听分身操作状态
                    try {
                        XSpaceApp.getAppContext().getContentResolver().notifyChange(
                                XSpaceUtils.entranceGuideExitUri, null,
                                ContentResolver.NOTIFY_NO_DELAY);
                        // 首次进入分身空间
                        XSpaceSPUtils.setFirstEnterXspaceOs41(true);
                        // When the source existed, result type "1" carries copyOk, and the result
                        // dialog replaces the progress dialog. Otherwise type "2" carries
                        // resultOk, a toast is shown and the progress dialog is dismissed here.
                        if (FileUtils.releaseFlag) {
                            handler.sendEmptyMessage(HANDLE_COPY_FINISH);
                            if (copyOk) VCodeEventUtils.reportTypeResult("1", "1");
                            else VCodeEventUtils.reportTypeResult("1", "0");
                        } else {
                            if(resultOk) VCodeEventUtils.reportTypeResult("2", "1");
                            else VCodeEventUtils.reportTypeResult("2", "0");
                            Toast.makeText(appContext, appContext.getString(R.string.xspace_douyin_recover_end), Toast.LENGTH_SHORT).show();
                            if (currentDialog != null) {
                                if (currentDialog.isShowing()) {
                                    currentDialog.dismiss();
                                    currentDialog = null;
                                }
                            }
                        }
                        // Clears the profile-creation flag and sets the stored profile-user start
                        // date to 0 on both paths.
                        ProfileUserUtils.profileCreating = false;
                        XSpaceSPUtils.setProUserStartedDate(XSpaceApp.getAppContext(), 0L);
                    } catch (Exception e) {
                        VLog.e("ProfileRecoverService", "onPostExecute error: " + e);
                    }
                }
            }, 1000);
        }
    }

    private void showRecoverConfirm(final boolean checked) {
        // checked is the releaseFlag value. It picks a custom layout over the summary text and
        // becomes "1" or "2" in every event this dialog reports.
        if (currentDialog != null) {
            if (currentDialog.isShowing()) {
                currentDialog.setOnShowListener(null);
                currentDialog.dismiss();
                currentDialog = null;
            }
        }
        final o_2 builder = new o_2(appContext, -2);
        n_2.q(true);
        builder.m(R.string.xspace_camera_recover_magicwindow_dialog_title_process);
        if (checked) {
            // 自定义View
            builder.o(R.layout.xspace_start_recover_layout);
        } else {
            builder.d(R.string.xspace_camera_recover_magicwindow_dialog_summary);
        }
        builder.i(
                R.string.xspace_douyin_recover, new DialogInterface.OnClickListener() {
                    // Reports click "1" and starts recovery; a failure is only logged.
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        try {
                            VCodeEventUtils.reportClickType("1", checked ? "1" : "2");
                            startRecover();
                        } catch (Exception e) {
                            VLog.e("ProfileRecoverService", "recover error: " + e);
                        }
                    }
                });

        builder.g(
                R.string.xspace_process_remain_exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Reports click "0" and stops the service with no recovery.
                        VCodeEventUtils.reportClickType("0", checked ? "1" : "2");
                        ProfileRecoverService.this.stopSelf();
                    }
                });
        final Dialog adialog = builder.a();
        adialog.setCanceledOnTouchOutside(true);
        adialog.setCancelable(true);

        adialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onShow(DialogInterface dialog) {
                if (dialog instanceof AlertDialog) {
                    final AlertDialog aDialog = (AlertDialog) dialog;
                    Button btn = aDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    btn.setBackground(getResources().getDrawable(R.drawable.live_simulate_dialog_main_btn_selector, null));
                    btn.setTextColor(getResources().
                            getColorStateList(R.color.live_simulate_ignore_btn_color, null));
                    aDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().
                            getColorStateList(R.color.live_simulate_alert_neutral_btn_color, null));
                }
            }
        });
        Window window = adialog.getWindow();
        if (null != window) {
            // A service has no activity window, so the dialog window is given a system alert type
            // to be shown at all.
            window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(0.4f);
        }
        currentDialog = adialog;
        adialog.show();
        VCodeEventUtils.reportTypeOnly(checked ? "1" : "2");
    }

    /**
     * Not cancelable, so it closes only when another show method replaces it, when onPostExecute
     * dismisses it, or on home, recents or keyguard.
     */
    private void showProgressDialog() {
        // 复原文件
        if (currentDialog != null) {
            if (currentDialog.isShowing()) {
                currentDialog.dismiss();
                currentDialog = null;
            }
        }
        final o_2 builder = new o_2(appContext, -1);
        // 消息先传入空字符串，后续置为有效字符串
        builder.q("");
        // Null-checked after show, because the text is set only when a view was returned.
        messageView = builder.b();
        final Dialog adialog = builder.a();
        adialog.setCancelable(false);
        adialog.setCanceledOnTouchOutside(false);
        Window window = adialog.getWindow();
        if (null != window) {
            window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(0.4f);
            window.setGravity(Gravity.CENTER);
        }
        currentDialog = adialog;
        adialog.show();
        if (messageView != null)
            messageView.setText(getString(R.string.xspace_douyin_recover_up));
    }

    /**
     * Not cancelable. It closes through its buttons or the home and recents message, and every
     * dismissal stops the service, which ends the recovery flow.
     */
    private void showRecoverDialog() {
        if (currentDialog != null) {
            if (currentDialog.isShowing()) {
                currentDialog.setOnShowListener(null);
                currentDialog.dismiss();
                currentDialog = null;
            }
        }
        final o_2 builder = new o_2(appContext, -2);
        n_2.q(true);
        builder.m(R.string.xspace_douyin_recover_success);
        builder.d(R.string.xspace_douyin_recover_result);
        builder.i(
                R.string.xspace_douyin_recover_result_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        try {
                            openFileManager();
                        } catch (Exception e) {
                            VLog.e("ProfileRecoverService", "recover error: " + e);
                        }

                    }
                });

        // No listener is attached to this option.
        builder.g(
                R.string.xspace_process_keep_alive_known, null);
        final Dialog adialog = builder.a();
        adialog.setCanceledOnTouchOutside(false);
        adialog.setCancelable(false);
        adialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onShow(DialogInterface dialog) {
                if (dialog instanceof AlertDialog) {
                    final AlertDialog aDialog = (AlertDialog) dialog;
                    Button btn = aDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    btn.setBackground(getResources().getDrawable(R.drawable.live_simulate_dialog_main_btn_selector, null));
                    btn.setTextColor(getResources().
                            getColorStateList(R.color.live_simulate_ignore_btn_color, null));
                    aDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().
                            getColorStateList(R.color.live_simulate_alert_neutral_btn_color, null));
                }
            }
        });
        adialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                stopSelf();
            }
        });
        Window window = adialog.getWindow();
        if (null != window) {
            window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(0.4f);
        }
        currentDialog = adialog;
        adialog.show();
        // Set after show so the keyguard callback leaves this final dialog in place.
        this.dialogShown = true;
    }

    private void openFileManager() {
        // Opens the file manager on the storage root, pointed at the recovery folder. NEW_TASK is
        // required when starting an activity from a Service context, and CLEAR_TASK replaces any
        // existing task. A failure to start is only logged.
        try {
            Intent intent = new Intent();
            intent.setAction("com.android.filemanager.FILE_OPEN");
            intent.putExtra("from", getPackageName());
            intent.putExtra("FilePathToBeOpenAfterScan", "/storage/emulated/0");
            intent.putExtra("directBack",false);
            intent.putExtra("is_need_show_highlight",true);
            intent.putExtra("AfterCreateFileToLocationDestFile",
                    "/storage/emulated/0/\u539f\u5b50\u9690\u79c1\u7cfb\u7edf\u5f02\u5e38\u4fee\u590d");
            intent.putExtra("newest_file_path",
                    "/storage/emulated/0/\u539f\u5b50\u9690\u79c1\u7cfb\u7edf\u5f02\u5e38\u4fee\u590d");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } catch (Exception e) {
            VLog.e("ProfileRecoverService", "recoverFileCheck error:" + e);
        }

    }
}
