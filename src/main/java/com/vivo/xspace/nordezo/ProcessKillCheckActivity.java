/*
 * Shows a prompt, chosen by the string extra "key_xspace_process_kill_state", and then either
 * clears running hidden apps or just closes. onCreate starts a worker HandlerThread and a
 * main-thread ResultHandler, then builds the dialog; ResultHandler shows it 300 ms later. Choosing
 * to keep running, or a pause inside the 500 ms window, sends HANDLE_NO_TIME_CLEAR_APPS to the
 * worker. The worker calls NordeZoUtil.clearRunningHideApps and posts
 * HANDLE_SHOW_ENTRANCE_MASK_LAYER back; that message notifies the entrance-guide URI, resets the
 * verify and launcher states, and finishes. Choosing to exit, or dismissing without a choice,
 * posts HANDLE_FINISH. A ContentObserver on "vivo_nightmode_used" rebuilds the dialog while it is
 * showing.
 */
package com.vivo.xspace.nordezo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.torviria.widget.dialog.n_2;
import com.torviria.widget.dialog.o_2;
import com.torviria.widget.selection.VCheckBox;
import com.vivo.xspace.R;
import com.vivo.xspace.XSpaceApp;
import com.vivo.xspace.common.BaseActivity;
import com.vivo.xspace.common.data.utils.VCodeEventUtils;
import com.vivo.xspace.common.data.utils.XSpaceSPUtils;
import com.vivo.xspace.common.data.utils.XSpaceUtils;

import app.compat.util.EnvironmentUtils;
import app.compat.util.SecureSettings;
import app.compat.util.TimeManagerUtil;
import app.compat.util.UiUtils;
import app.compat.util.XSpaceLog;

import java.lang.ref.WeakReference;

import nordezo.NordeZoUtil;

import vivo.util.VLog;

public class ProcessKillCheckActivity extends BaseActivity {

    /**
     * Each TYPE_ value is matched against the intent extra in showCheckDialog and is also used as
     * the shared-preference key for that type's checkbox.
     */
    private static final String TYPE_LOW_POWER = "normal";
    /**
     * 录音类型
     */
    private static final String TYPE_RECORD = "audio";
    /**
     * 麦克风类型
     */
    private static final String TYPE_MICROPHONE = "microphone";
    /**
     * These dialog codes are passed to VCodeEventUtils.reportReminderClick; DIALOG_UNKNOWN means
     * no click is reported.
     */
    private static final int DIALOG_RECORD = 2;
    private static final int DIALOG_LOW_POWER = 1;
    private static final int DIALOG_MICROPHONE = 3;
    private static final int DIALOG_UNKNOWN = 0;
    /**
     * HANDLE_SHOW_DIALOG and HANDLE_NO_TIME_CLEAR_APPS share the value 1 without clashing, because
     * the first is sent only to resultHandler and the second only to workerHandler, and each
     * handler has its own queue.
     */
    private static final int HANDLE_SHOW_DIALOG = 1;
    private static final int HANDLE_SHOW_ENTRANCE_MASK_LAYER = 2;
    private static final int HANDLE_FINISH = 3;
    /**
     * Base delay in ms. The dialog show and the mask-layer step wait 300 ms, and the finish after
     * a dismissal with no choice waits 300 * 5 / 3 = 500 ms.
     */
    private static final int HANDLE_SHOW_LAYER_DELAY = 300;
    private static final int HANDLE_NO_TIME_CLEAR_APPS = 1;

    /**
     * Set in onPause and read by HANDLE_SHOW_DIALOG, so a dialog whose delayed show arrives after
     * a quick pause is never shown.
     */
    private boolean resumedQuickly = false; // 判断为快速回退至后台，忽略显示
    private String checkType;
    /**
     * Set by the switch in showCheckDialog; an unrecognised state leaves the earlier value, which
     * starts as DIALOG_UNKNOWN.
     */
    private int dialogType = DIALOG_UNKNOWN;
    /**
     * Read by the delayed HANDLE_SHOW_DIALOG and by onDestroy; showCheckDialog points it at the
     * same instance as checkDialog.
     */
    private Dialog dialog;
    private HandlerThread workerThread;
    private ResultHandler resultHandler;
    private WorkerHandler workerHandler;
    private Dialog checkDialog;
    /**
     * Set by either dialog button, so the dismiss listener does not post a second HANDLE_FINISH
     * after a choice was made.
     */
    private boolean userChose;
    private ContentObserver observer;
    private Context context;

    /**
     * The show can fail after the activity's window is gone; the failure is only logged, so the
     * activity stays open without a dialog.
     */
    private void showDialogSafely(Dialog cusDialog) {
        try {
            cusDialog.show();
        } catch (Exception e) {
            XSpaceLog.logError("ProcessKillCheckActivity", "showCusDialog error: " + e.toString());
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        XSpaceLog.logDebug("ProcessKillCheckActivity", "onConfigurationChanged");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xspace_xspace_launch_activity);
        // Registered here and removed in onDestroy, so the activity sits in the shared stack for
        // its whole lifetime.
        SecureSettings.activityStack.add(this);
        context = this;
        // 子线程
        workerThread = new HandlerThread("Xspace_process_kill_Thread");
        workerThread.start();
        // The worker handler runs on its own looper, so clearRunningHideApps never runs on the
        // main thread. ResultHandler uses the main looper because it is built here in onCreate.
        workerHandler = new WorkerHandler(workerThread.getLooper(), this);
        resultHandler = new ResultHandler(this); // 主线程
        Intent intent = getIntent();
        // A missing intent or an empty extra ends the activity with RESULT_CANCELED and shows no
        // dialog.
        if (intent == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        checkType = intent.getStringExtra("key_xspace_process_kill_state");
        XSpaceLog.logDebug("ProcessKillCheckActivity",
                "check-type:" + checkType);
        if (TextUtils.isEmpty(checkType)) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // 显示弹框提示信息
        showCheckDialog(checkType);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown dismisses the dialog, drops the night-mode observer, empties the worker queue
        // before quitting its thread, and then empties the main queue. This stops any delayed
        // show, mask-layer step or finish from running after destroy.
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            XSpaceLog.logError("ProcessKillCheckActivity", "onDestroy error:" + e.toString());
        }
        if (observer != null) {
            getContentResolver().unregisterContentObserver(observer);
        }
        if (workerHandler != null) {
            workerHandler.removeCallbacksAndMessages(null);
        }
        if (workerThread != null) {
            workerThread.quit();
        }
        if (resultHandler != null) {
            resultHandler.removeCallbacksAndMessages(null);
        }
        SecureSettings.activityStack.remove(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 500 ms内判定为有效显示
        resumedQuickly = (System.currentTimeMillis() - NordeZoUtil.lastKeepTime) <= 500;
        if (resumedQuickly) {
            NordeZoUtil.lastKeepTime = 0;
            workerHandler.sendEmptyMessage(HANDLE_NO_TIME_CLEAR_APPS);
        } else {
            finish();
        }
    }

    /**
     * 弹框提示信息
     */
    protected void showCheckDialog(String state) {
        // A dialog that is still showing is dropped with its dismiss listener removed first, so
        // replacing it through the observer does not post a HANDLE_FINISH.
        if (checkDialog != null && checkDialog.isShowing()) {
            checkDialog.setOnDismissListener(null);
            checkDialog.dismiss();
            checkDialog = null;
        }

        View view = getLayoutInflater().inflate(R.layout.xspace_origin_os5_dialog_layout, null);
        TextView titleView = view.findViewById(R.id.alertTitle);
        TextView messageView = view.findViewById(R.id.message);
        final VCheckBox checkBox = view.findViewById(R.id.checkBox);
        // The stored preference is the inverse of the checkbox. A false or absent value shows it
        // checked, and each button click writes back !isChecked() under the same state key.
        checkBox.setChecked(!XSpaceSPUtils.getBooleanByKey(context, state));
        UiUtils.disableNightMode(checkBox);
        final o_2 builder = new o_2(this, -1);
        n_2.q(true);
        builder.n(context.getResources().getString(R.string.xspace_process_keep_alive));
        builder.p(view);

        String content = "";
        String message;
        // Low power sets its title from HTML and shows one button. Record and microphone set plain
        // titles after the switch, and only microphone makes the tip visible. Any other state gets
        // an empty title, a hidden message and an unchanged dialogType.
        switch (state) {
            case TYPE_LOW_POWER:
                content = getString(R.string.xspace_process_keep_alive_message_low_power);
                titleView.setText(Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY));
                dialogType = DIALOG_LOW_POWER;
                message = "";
                break;
            case TYPE_RECORD:
                content = getResources().
                        getString(R.string.xspace_process_keep_alive_message_record);
                dialogType = DIALOG_RECORD;
                message = "";
                break;
            case TYPE_MICROPHONE:
                content = getResources().
                        getString(R.string.xspace_process_keep_alive_message_microphone);
                message = getResources().
                        getString(R.string.xspace_process_keep_alive_message_microphone_tip);
                messageView.setVisibility(View.VISIBLE);
                dialogType = DIALOG_MICROPHONE;
                break;
            default:
                messageView.setVisibility(View.GONE);
                message = "";
        }
        if (!TYPE_LOW_POWER.equals(state)) {
            titleView.setText(content);
        }
        messageView.setText(message);
        // 添加按钮
        builder.i(
                TextUtils.equals(state, TYPE_LOW_POWER) ?
                        R.string.xspace_process_keep_alive_known : R.string.xspace_process_alive,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Reports action 1 for low power and 2 for the other known types, with 1
                        // or 0 for the checkbox. It then records the choice and starts the
                        // background clear, which ends in the mask-layer step and finish.
                        if(dialogType == DIALOG_LOW_POWER){
                            VCodeEventUtils.reportReminderClick(1,dialogType,checkBox.isChecked() ? 1: 0);
                        }else if (dialogType != DIALOG_UNKNOWN){
                            VCodeEventUtils.reportReminderClick(2, dialogType, checkBox.isChecked() ? 1:0);
                        }
                        userChose = true;
                        XSpaceSPUtils.setBooleanByKey(context, state,
                                !checkBox.isChecked());
                        workerHandler.sendEmptyMessage(HANDLE_NO_TIME_CLEAR_APPS);
                    }
                });
        // Only non-low-power prompts get the exit option; it reports action 0 and finishes after
        // 300 ms without clearing any apps.
        if (!TextUtils.equals(state, TYPE_LOW_POWER)) {
            builder.g(
                    R.string.xspace_process_remain_exit,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if(dialogType != DIALOG_UNKNOWN){
                                VCodeEventUtils.reportReminderClick(0, dialogType, checkBox.isChecked() ? 1:0);
                            }
                            userChose = true;
                            XSpaceSPUtils.setBooleanByKey(context, state,
                                    !checkBox.isChecked());
                            resultHandler.sendEmptyMessageDelayed(HANDLE_FINISH,
                                    HANDLE_SHOW_LAYER_DELAY);
                        }
                    });
        }
        checkDialog = builder.a();
        // Because the dialog can be cancelled by back or by an outside touch, a dismissal with no
        // choice is possible; the dismiss listener below handles that case.
        checkDialog.setCanceledOnTouchOutside(true);
        checkDialog.setCancelable(true);

        checkDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        checkDialog.getWindow().setDimAmount(0.4f);
        // The overlay window type lets the dialog draw as a system-level overlay instead of inside
        // the activity's own window.
        checkDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);

        checkDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Restyles the buttons once they exist. The negative button is styled only for
                // non-low-power prompts, because only those were given one.
                if (dialog instanceof AlertDialog) {
                    final AlertDialog aDialog = (AlertDialog) dialog;
                    TextView btn = aDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    btn.setTextColor(getResources().
                            getColorStateList(R.color.live_simulate_ignore_btn_color, null));
                    btn.getPaint().setFontVariationSettings("'wght' 700");
                    // 低电量类型取消按钮不显示
                    if (!TextUtils.equals(state, TYPE_LOW_POWER)) {
                        TextView negativeBtn = aDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                        negativeBtn.setTextColor(getResources().
                                getColorStateList(R.color.live_simulate_alert_neutral_btn_color, null));
                        negativeBtn.getPaint().setFontVariationSettings("'wght' 600");
                    }
                }
            }
        });
        checkDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Without a button choice, the activity finishes 500 ms after the dismissal.
                if (!userChose) {
                    resultHandler.sendEmptyMessageDelayed(HANDLE_FINISH,
                            HANDLE_SHOW_LAYER_DELAY * 5 / 3);
                }
            }
        });
        dialog = checkDialog;
        // 显示弹框
        resultHandler.sendEmptyMessageDelayed(HANDLE_SHOW_DIALOG, HANDLE_SHOW_LAYER_DELAY);
        // 监听深色模式切换
        if (observer != null) {
            getContentResolver().unregisterContentObserver(observer);
        }
        // The observer runs on resultHandler, so onChange runs on the main thread. The previous
        // observer is unregistered first, so a rebuild keeps only one registered, and the rebuild
        // reuses the same state and is shown again after 300 ms.
        observer = new ContentObserver(resultHandler) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                if(checkDialog.isShowing()) {
                    showCheckDialog(state);
                }
            }
        };
        getContentResolver().registerContentObserver(Settings.System.getUriFor("vivo_nightmode_used"), false, observer);
    }

    // 结果钩子(在工作线程结束后调用)
    private class ResultHandler extends Handler {
        private final WeakReference<ProcessKillCheckActivity> activityRef;

        /**
         * Handler's no-argument constructor binds to the calling thread's looper, which is the
         * main thread because this is built in onCreate.
         */
        public ResultHandler(ProcessKillCheckActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        // 消息类型记录
        @RequiresApi(api = Build.VERSION_CODES.R)
        @Override
        public void handleMessage(Message msg) {
            ProcessKillCheckActivity activity = activityRef.get();
            VLog.d("ProcessKillCheckActivity", "handleMessage message type:" + msg.what);
            switch (msg.what) {
                case HANDLE_SHOW_DIALOG:
                    // The show is skipped if the activity is finishing or the last pause fell
                    // inside the 500 ms window.
                    if (activity != null && !activity.isFinishing() && !resumedQuickly) {
                        activity.showDialogSafely(dialog);
                    }
                    break;
                case HANDLE_SHOW_ENTRANCE_MASK_LAYER:
                    // Runs after the worker's clear. It notifies listeners of
                    // entranceGuideMiniUri, resets the verify and launcher states to 0, informs
                    // TimeManagerUtil, stores the current elapsedRealtime as the dock pause gap,
                    // and then finishes.
                    if (activity != null && !activity.isFinishing()) {
                        // 直接发送镜像启动蒙层的ContentProvider
                        XSpaceApp.getAppContext().getContentResolver().notifyChange(
                                XSpaceUtils.entranceGuideMiniUri, null,
                                ContentResolver.NOTIFY_NO_DELAY);
                        // 重置“桌面空间”解锁状态
                        EnvironmentUtils.setXspaceVerifyStatus(context, 0);
                        EnvironmentUtils.setLauncherStatus(context, 0);
                        TimeManagerUtil.notifyTimeManager(context, false);
                        // 退出动画间隔记录
                        XSpaceSPUtils.setLauncherDockPauseGap(context, SystemClock.elapsedRealtime());
                        finish();
                    }
                    break;
                case HANDLE_FINISH:
                    if (activity != null && !activity.isFinishing()) {
                        ProcessKillCheckActivity.this.finish();
                    }
                    break;
            }
        }
    }

    // 子线程（清理后台）
    private class WorkerHandler extends Handler {
        private final WeakReference<ProcessKillCheckActivity> activityRef;

        public WorkerHandler(Looper looper, ProcessKillCheckActivity activity) {
            super(looper);
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ProcessKillCheckActivity activity = activityRef.get();
            // 消息类型过滤
            if (msg.what == HANDLE_NO_TIME_CLEAR_APPS
                    && activity != null && !activity.isFinishing()) {
                // Runs on the worker thread; the follow-up step is posted to the main-thread
                // handler 300 ms later. Any other message code only reaches the base handler.
                NordeZoUtil.clearRunningHideApps(true);
                // 发送回调退出X
                resultHandler.sendEmptyMessageDelayed(HANDLE_SHOW_ENTRANCE_MASK_LAYER,
                        HANDLE_SHOW_LAYER_DELAY);
            }
            super.handleMessage(msg);
        }
    }
}
