/*
 * Shows one of three space-isolation dialogs, picked from launch-intent extras: a close-isolation
 * guide with a looping Lottie animation, a recovery prompt with a never-remind checkbox, or a
 * setup confirmation whose answer goes back to the caller through setResult. Each show method
 * builds its dialog, stores it in currentDialog and posts a delayed message, so DialogHandler does
 * the showing 300 ms later; buttons post DISMISS_DIALOG, which finishes the activity. A content
 * observer on the "vivo_nightmode_used" system setting rebuilds whichever dialog is showing.
 * onPause finishes the activity unless the guide dialog is up, in which case only its animation is
 * stopped, and onResume restarts it.
 */
package com.vivo.xspace.common;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;
import com.torviria.widget.dialog.n_2;
import com.torviria.widget.dialog.o_2;
import com.torviria.widget.selection.VCheckBox;
import com.vivo.xspace.R;
import com.vivo.xspace.XSpaceApp;
import com.vivo.xspace.common.data.utils.VCodeEventUtils;
import com.vivo.xspace.common.data.utils.XSpaceSPUtils;

import java.lang.ref.WeakReference;

import app.compat.util.EnvironmentUtils;
import app.compat.util.UiUtils;
import app.compat.util.SecureSettings;
import app.compat.util.XSpaceLog;

import vivo.util.VLog;

public class SpatialIsoActivity extends BaseActivity {

    /**
     * Message codes handled by DialogHandler: 1 shows currentDialog, 2 finishes the activity, 3
     * replays the Lottie animation, 4 stops it.
     */
    private static final int CUSTOM_DIALOG_SHOW_DELAY = 1;
    private static final int DISMISS_DIALOG = 2;
    private static final int LOTTIE_START_DLG_MSG = 3;
    private static final int LOTTIE_STOP_MSG = 4;
    private static final String TAG = "SpatialIsoActivity";

    /**
    * 恢复空间隔离
    */
    private boolean isRecovery;

    /**
    * 设置空间隔离
    */
    private boolean isSet;

    /**
    * 关闭隔离
    */
    private boolean isSwitchDelete;

    /**
     * Kept so the confirm dialog's lambdas can read "from_setting_item" when they report a click.
     */
    private Intent launchIntent;
    /**
     * Set to this activity in onCreate; used for resources, preferences and broadcasts.
     */
    private Context context;
    /**
     * Shared by the guide and recovery dialogs; each build unregisters the previous observer
     * before registering its own, so at most one of them is registered at a time.
     */
    private ContentObserver nightModeObserver;
    private Dialog restrictDialog;
    private Dialog confirmDialog;
    private Dialog cancelDialog;
    /**
     * The dialog the delayed show message will display, and the one onDestroy dismisses.
     */
    private Dialog currentDialog;
    private LottieAnimationView lottieView;
    private DialogHandler handler;
    /**
     * Used only by the confirm dialog, so it is unregistered separately in onDestroy.
     */
    private ContentObserver nightModeObserverAlt;

    /**
     * Created in onCreate on the main thread, so messages and observer callbacks run there. The
     * show and finish cases go through the weak reference and do nothing once it has been cleared;
     * the two Lottie cases call the enclosing instance directly.
     */
    private class DialogHandler extends Handler {

        private final WeakReference<SpatialIsoActivity> activityRef;

        public DialogHandler(SpatialIsoActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            //得到消息码
           int what = msg.what;
           SpatialIsoActivity activity = activityRef.get();

           switch (what) {
              case CUSTOM_DIALOG_SHOW_DELAY:
                        if(activity != null) {
                          activity.showDialogSafely(activity.currentDialog);
                      }
                        break;
               case DISMISS_DIALOG:
                        if(activity != null) {
                            activity.finish();
                        }
                       break;
                     case LOTTIE_START_DLG_MSG:
                        VLog.d(TAG, "LOTTIE_START_DLG_MSG");
                         SpatialIsoActivity.this.playEnterAnim();
                         break;
              case LOTTIE_STOP_MSG:
                        VLog.d(TAG, "LOTTIE_STOP_MSG");
                        SpatialIsoActivity.this.stopLottie();
                        break;
               default:
                     break;
           }

           super.handleMessage(msg);
        }

    }

    /**
    * 启动Lottie播放，播放结束后延迟重新播放
    */
    private void playEnterAnim() {
        // Plays only while the guide dialog is showing; once it is dismissed, the next replay
        // message returns here and does nothing, so the loop stops.
        if (lottieView != null && cancelDialog != null && cancelDialog.isShowing()) {
            LottieAnimationView lottieAnimationView = lottieView;
            // Cancelling and removing earlier listeners before adding new ones leaves just the
            // listener below attached, however often this method is reached (onShow, onResume and
            // each replay message).
            lottieAnimationView.cancelAnimation();
            lottieAnimationView.removeAllAnimatorListeners();
            lottieAnimationView.addAnimatorUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(final ValueAnimator animation) {
                }
            });

            lottieAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(final Animator animation) {

                }

                @Override
                public void onAnimationEnd(final Animator animation) {
                    XSpaceLog.logDebug(TAG, "playEnterAnim end");
                    // Loop step: every finished run schedules another start 500 ms later, which
                    // comes back into this method through LOTTIE_START_DLG_MSG, so the gap between
                    // runs is 500 ms.
                    handler.sendEmptyMessageDelayed(LOTTIE_START_DLG_MSG,500);
                }

                @Override
                public void onAnimationCancel(final Animator animation) {
                }

                @Override
                public void onAnimationRepeat(final Animator animation) {
                }
            });
            lottieAnimationView.playAnimation();
        }
    }

    /**
    * 捕获Dialog show异常
    */
    private void showDialogSafely(Dialog alertDialog) {
        try {
            // Dialog.show can throw when the activity's window is no longer valid, for example if
            // the activity finished before the delayed show message arrived; the error is logged
            // and swallowed.
            alertDialog.show();
        } catch (Exception e) {
            XSpaceLog.logError(TAG, "showCusDialog error: " + e.toString());
        }
    }

    /**
     * 关闭隔离弹窗
     */
    private void showCancelIsoDialog() {

        // A rebuild from the night-mode observer passes through here; the old dialog is dismissed
        // so two copies never stack.
        if (cancelDialog != null && cancelDialog.isShowing()) {
            // 已经存在则关掉后重新创建
            cancelDialog.dismiss();
            cancelDialog = null;
        }

        o_2 builder = new o_2(this, -1);

        n_2.q(true);

        View view = getLayoutInflater().inflate(R.layout.spatial_isolation_guide_dialog, null);
        builder.p(view);

        lottieView = view.findViewById(R.id.iso_lottie_view);
        // 浅色模式
        if (!UiUtils.isNightModeUsed(this)) {
            // Chooses one of four asset pairs from night mode and R.bool.space_lang_eng; for
            // example light mode with the flag true gives iso_file_check_lottie_eng.json with
            // images from iso_file_check_eng/. The JSON and its image folder must be switched
            // together.
            lottieView.setAnimation(!context.getResources().getBoolean(R.bool.space_lang_eng)
                    ? "lottie/iso_file_check_lottie.json"
                    : "lottie/iso_file_check_lottie_eng.json");

            lottieView.setImageAssetsFolder(
                    !context.getResources().getBoolean(R.bool.space_lang_eng)
                            ? "iso_file_check/"
                            : "iso_file_check_eng/");
        } else {
            lottieView.setAnimation(!context.getResources().getBoolean(R.bool.space_lang_eng)
                    ? "lottie/iso_file_check_lottie_black.json"
                    : "lottie/iso_file_check_lottie_black_eng.json");

            lottieView.setImageAssetsFolder(
                    !context.getResources().getBoolean(R.bool.space_lang_eng)
                            ? "iso_file_check_black/"
                            : "iso_file_check_black_eng/");
        }

        //夜间模式下 保持浅色下的样式
        UiUtils.disableNightMode(lottieView);

        // The lambda marks isolation enabled in preferences, broadcasts the restrict action to
        // this package with the enable extra true, calls markSpatialIsoCancelled, then finishes
        // the activity 500 ms later.
        builder.i(R.string.apps_by_icon, (dialog, which) -> {

            // 开启空间隔离
            XSpaceSPUtils.setSpatialIsoStatus(context, true);

            Intent intent = new Intent(
                    "com.vivo.xspace.action.HANDLE_HIDE_APP_DATA_RESTRICT");
            intent.putExtra("HANDLE_HIDE_APP_DATA_RESTRICT_ENABLE", true);
            intent.setPackage("com.vivo.xspace");
            context.sendBroadcast(intent);

            XSpaceSPUtils.markSpatialIsoCancelled();

            handler.sendEmptyMessageDelayed(DISMISS_DIALOG, 500);

        });
        // Not cancelable and not closed by outside touches, so only the dialog's own controls
        // close it.
        cancelDialog = builder.a();
        cancelDialog.setCanceledOnTouchOutside(false);
        cancelDialog.setCancelable(false);

        // 背景变暗
        Window window = cancelDialog.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // 设置背景为黑色半透明
        cancelDialog.getWindow().setDimAmount(0.4f);

        // Buttons are styled in onShow because AlertDialog.getButton returns views only once the
        // dialog has been created; dialogs that are not AlertDialogs keep their default styling.
        cancelDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onShow(DialogInterface dialog) {
                if (dialog instanceof AlertDialog) {
                    AlertDialog alertDialog = (AlertDialog) dialog;
                    final Button acceptButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    acceptButton.setBackground(
                            getResources()
                                    .getDrawable(R.drawable.vigour_alert_dialog_btn_bg_shape_end, null));
                    acceptButton.setTextColor(getResources().getColorStateList(R.color.setting_vivid_theme_text_color, null));
                    // Heavier weight (700) for the positive button than for the negative one
                    // (600); these settings take effect only with a variable font.
                    acceptButton.getPaint().setFontVariationSettings("'wght' 700");

                    TextView cancelButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    cancelButton.setTextColor(getResources().getColorStateList(R.color.setting_vivid_cancel_text_color, null));
                    cancelButton.getPaint().setFontVariationSettings("'wght' 600");
                }
                // The first run starts as soon as the dialog is visible; later runs come from the
                // end listener.
                if (lottieView != null) {
                    playEnterAnim();
                }

            }
        });

        // The show is deferred 300 ms; the handler displays whatever currentDialog holds when the
        // message arrives, not necessarily this dialog.
        currentDialog = cancelDialog;
        handler.sendEmptyMessageDelayed(CUSTOM_DIALOG_SHOW_DELAY, 300);

        // 夜间模式切换时重建弹窗
        if (nightModeObserver != null) {
            // Dropping the previous observer keeps rebuilds from stacking several observers on the
            // same setting.
            XSpaceApp.getAppContext().getContentResolver().unregisterContentObserver(nightModeObserver);
        }
        // Callbacks are delivered on the handler's thread. A change rebuilds the dialog only while
        // it is visible, and the rebuild reselects the light or dark animation.
        nightModeObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                if (cancelDialog.isShowing()) {
                    showCancelIsoDialog();
                }
            }
        };
        final ContentResolver resolver = XSpaceApp.getAppContext().getContentResolver();
        // Passing false means only changes to this exact URI are reported, not to its descendants.
        resolver.registerContentObserver(
                Settings.System.getUriFor("vivo_nightmode_used"),
                false,
                nightModeObserver);
    }

    /**
     * 空间隔离恢复弹窗
     */
    private void showRestrictDialog() {

        // Carries the checkbox state across a rebuild; it stays false on the first build.
        Boolean isCheck = false;
        if (restrictDialog != null && restrictDialog.isShowing()) {
            // 已经存在则关掉后重新创建，保留勾选状态
            restrictDialog.dismiss();

            // The checkbox is read from the old dialog before the reference is dropped, so a
            // night-mode rebuild keeps the user's choice.
            VCheckBox vCheckBox = restrictDialog.getWindow().findViewById(R.id.set_no_remind);
            if (vCheckBox.isChecked()) {
                isCheck = true;
            }
            restrictDialog = null;

        }

        o_2 builder = new o_2(this, -2);

        n_2.q(true);

        builder.n(context.getResources().getString(R.string.set_success_main_title));

        View customView = getLayoutInflater().inflate(R.layout.set_white_dialog_layout, null);
        final VCheckBox checkBox = customView.findViewById(R.id.set_no_remind);

        // 默认状态是否勾选
        checkBox.setChecked(isCheck);

        // 设置CheckBox不支持夜间模式
        UiUtils.disableNightMode(checkBox);

        builder.p(customView);

        // Confirming enables isolation, stores the checkbox as the never-remind flag, broadcasts
        // the enable action, finishes after 300 ms and reports ("3", "1").
        builder.i(R.string.verify_tips_open, (dialog, which) -> {

            XSpaceSPUtils.setSpatialIsoStatus(context, true);
            XSpaceSPUtils.setSpatialIsoNeverRemindStatus(context, checkBox.isChecked());

            Intent intent = new Intent(
                    "com.vivo.xspace.action.HANDLE_HIDE_APP_DATA_RESTRICT");
            intent.putExtra("HANDLE_HIDE_APP_DATA_RESTRICT_ENABLE", true);
            intent.setPackage("com.vivo.xspace");
            context.sendBroadcast(intent);

            handler.sendEmptyMessageDelayed(DISMISS_DIALOG, 300);
            VCodeEventUtils.reportClickFrom("3", "1");

        });
        // Declining changes only the never-remind flag, whether or not the box is ticked; the
        // isolation status is left as it is. It reports ("3", "0").
        builder.g(R.string.safety_use_close, (dialog, which) -> {
            //勾选取消或不勾选取消 保存状态
            XSpaceSPUtils.setSpatialIsoNeverRemindStatus(context, checkBox.isChecked());

            handler.sendEmptyMessageDelayed(DISMISS_DIALOG, 300);
            VCodeEventUtils.reportClickFrom("3", "0");
        });


        restrictDialog = builder.a();
        restrictDialog.setCanceledOnTouchOutside(false);
        restrictDialog.setCancelable(false);

        // 背景变暗
        Window window = restrictDialog.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // 设置背景为黑色半透明
        restrictDialog.getWindow().setDimAmount(0.4f);

        restrictDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onShow(DialogInterface dialog) {
                if (dialog instanceof AlertDialog) {
                    AlertDialog alertDialog = (AlertDialog) dialog;
                    final Button acceptButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    acceptButton.setBackground(
                            getResources()
                                    .getDrawable(R.drawable.vigour_alert_dialog_btn_bg_shape_end, null));
                    acceptButton.setTextColor(getResources().getColorStateList(R.color.setting_vivid_theme_text_color, null));
                    acceptButton.getPaint().setFontVariationSettings("'wght' 700");

                    TextView cancelButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    cancelButton.setTextColor(getResources().getColorStateList(R.color.setting_vivid_cancel_text_color, null));
                    cancelButton.getPaint().setFontVariationSettings("'wght' 600");
                }
            }
        });

        // Same delayed-show path as the guide dialog; there is no Lottie view here.
        currentDialog = restrictDialog;
        handler.sendEmptyMessageDelayed(CUSTOM_DIALOG_SHOW_DELAY, 300);

        // 夜间模式切换时重建弹窗
        if (nightModeObserver != null) {
            XSpaceApp.getAppContext().getContentResolver().unregisterContentObserver(nightModeObserver);
        }
        // Reuses the guide dialog's observer field, so a registration made here replaces one made
        // there.
        nightModeObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                // Calling showRestrictDialog while the dialog is showing takes the branch that
                // keeps the checkbox state.
                if (restrictDialog.isShowing()) {
                    showRestrictDialog();
                }
            }
        };
        final ContentResolver resolver = XSpaceApp.getAppContext().getContentResolver();
        resolver.registerContentObserver(
                Settings.System.getUriFor("vivo_nightmode_used"),
                false,
                nightModeObserver);
    }

    /**
     * 空间隔离设置确认弹窗，结果通过setResult返回
     */

    private void showConfirmDialog() {

        if (confirmDialog != null && confirmDialog.isShowing()) {
            // 已经存在则关掉后重新创建
            confirmDialog.dismiss();
            confirmDialog = null;
        }

        // Shared by both button lambdas; it carries "data_restrict_status" back to the caller as a
        // result.
        Intent intent = new Intent();

        o_2 builder = new o_2(this, -2);

        n_2.q(true);

        builder.n(context.getResources().getString(R.string.set_success_main_title));

        builder.e(context.getResources().getString(R.string.restart_safety_use));

        // Returns RESULT_OK with status true; unlike the decline path, it writes no preference and
        // sends no broadcast.
        builder.i(R.string.virtual_restart, (dialog, which) -> {
            intent.putExtra("data_restrict_status", true);
            setResult(RESULT_OK, intent);
            handler.sendEmptyMessageDelayed(DISMISS_DIALOG, 300);

            // Reports "1" when started from the settings item and "2" otherwise; for example a
            // launch without that extra reports ("2", "1").
            if (launchIntent.getBooleanExtra("from_setting_item", false)) {
                // 设置页
                VCodeEventUtils.reportClickFrom("1","1");
            } else {
                VCodeEventUtils.reportClickFrom("2","1");
            }

        });
        // Declining turns isolation off in preferences and broadcasts the enable extra as false
        // before returning status false.
        builder.g(R.string.settings_virtual_restart, (dialog, which) -> {

            //设置禁止隔离
            XSpaceSPUtils.setSpatialIsoStatus(context, false);
            Intent intent1 = new Intent(
                    "com.vivo.xspace.action.HANDLE_HIDE_APP_DATA_RESTRICT");
            intent1.putExtra("HANDLE_HIDE_APP_DATA_RESTRICT_ENABLE", false);
            intent1.setPackage("com.vivo.xspace");
            context.sendBroadcast(intent1);

            intent.putExtra("data_restrict_status", false);

            setResult(RESULT_OK, intent);
            handler.sendEmptyMessageDelayed(DISMISS_DIALOG, 300);

            if (launchIntent.getBooleanExtra("from_setting_item", false)) {
                VCodeEventUtils.reportClickFrom("1","0");
            } else {
                VCodeEventUtils.reportClickFrom("2","0");
            }

        });

        confirmDialog = builder.a();
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.setCancelable(false);

        // 背景变暗
        Window window = confirmDialog.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // 设置背景为黑色半透明
        confirmDialog.getWindow().setDimAmount(0.4f);

        confirmDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onShow(DialogInterface dialog) {
                if (dialog instanceof AlertDialog) {
                    AlertDialog alertDialog = (AlertDialog) dialog;
                    final Button acceptButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    acceptButton.setBackground(
                            getResources()
                                    .getDrawable(R.drawable.vigour_alert_dialog_btn_bg_shape_end, null));
                    acceptButton.setTextColor(getResources().getColorStateList(R.color.setting_vivid_theme_text_color, null));
                    acceptButton.getPaint().setFontVariationSettings("'wght' 700");

                    TextView cancelButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    cancelButton.setTextColor(getResources().getColorStateList(R.color.setting_vivid_cancel_text_color, null));
                    cancelButton.getPaint().setFontVariationSettings("'wght' 600");
                }
            }
        });

        currentDialog = confirmDialog;
        handler.sendEmptyMessageDelayed(CUSTOM_DIALOG_SHOW_DELAY, 300);

        // 夜间模式切换时重建弹窗
        if (nightModeObserverAlt != null) {
            XSpaceApp.getAppContext().getContentResolver().unregisterContentObserver(nightModeObserverAlt);
        }
        // Rebuilds the confirm dialog on a night-mode change only while it is showing; this
        // observer is separate from the shared one.
        nightModeObserverAlt = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);

                if (confirmDialog.isShowing()) {
                    showConfirmDialog();
                }
            }
        };
        final ContentResolver resolver = XSpaceApp.getAppContext().getContentResolver();
        resolver.registerContentObserver(
                Settings.System.getUriFor("vivo_nightmode_used"),
                false,
                nightModeObserverAlt);

    }

    /**
     * Reached through LOTTIE_STOP_MSG from onPause; removing the listeners also stops any further
     * replay messages from being scheduled.
     */
    private void stopLottie() {
        // 停止Lottie，清除动画监听
        if (lottieView != null) {
            lottieView.cancelAnimation();
            lottieView.removeAllAnimatorListeners();
        }
    }

    /**
     * Only logs; dialogs are not rebuilt here, and theme changes are handled by the content
     * observers instead.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        XSpaceLog.logDebug(TAG,"onConfigurationChanged");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.action_activity_layout);
        // Registered in the shared activity stack and removed again in onDestroy.
        SecureSettings.activityStack.add(this);
        context = SpatialIsoActivity.this;
        // Must exist before any show method runs, because each of them posts to it.
        handler = new DialogHandler(this);

        EnvironmentUtils.virtualLauncherToast = "";
        launchIntent = getIntent();
        if (launchIntent != null) {
            isRecovery = launchIntent.getBooleanExtra("data_restrict_recovery", false);
            isSet = launchIntent.getBooleanExtra("data_restrict_set", false);
            isSwitchDelete = launchIntent.getBooleanExtra("data_restrict_switch_delete_set", false);

            XSpaceLog.logDebug(TAG,"recovery:" + isRecovery + " ,set-status:" + isSet + " ,mCancleIsoDlg:" + isSwitchDelete);
            // The extras are checked in order: switch-delete first, then recovery, then set. With
            // both recovery and set true, only the recovery dialog appears; with none true, no
            // dialog is shown and the next onPause finishes the activity.
            if (isSwitchDelete) {
                showCancelIsoDialog();
            } else if (isRecovery) {
                showRestrictDialog();
            } else if (isSet) {
                showConfirmDialog();
            }
        } else {
            // No launch intent means there is nothing to show, so the activity closes at once.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Only currentDialog is dismissed; a failure here is logged so that observer cleanup
            // below still runs.
            if (currentDialog != null) {
                currentDialog.dismiss();
            }
        } catch (Exception e) {
            XSpaceLog.logError(TAG, "onDestroy error:" + e.toString());
        }
        // Both observers are registered on the application context, so they would outlive the
        // activity unless unregistered here.
        if (nightModeObserver != null) {
            XSpaceApp.getAppContext().getContentResolver().unregisterContentObserver(nightModeObserver);
        }
        if (nightModeObserverAlt != null) {
            XSpaceApp.getAppContext().getContentResolver().unregisterContentObserver(nightModeObserverAlt);

        }
        SecureSettings.activityStack.remove(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // 关闭隔离弹窗显示时不结束页面，延迟500ms再停止动画
        if (isSwitchDelete && cancelDialog != null && cancelDialog.isShowing()) {
            // The stop is delayed 500 ms; onResume replays the animation if the dialog is still
            // up.
            handler.sendEmptyMessageDelayed(LOTTIE_STOP_MSG,500);
        } else {
            // Any other pause ends the activity; leaving the confirm dialog this way sets no
            // result, so the caller receives RESULT_CANCELED.
            finish();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the loop that onPause stopped, but only while the guide dialog is still
        // showing.
        if (isSwitchDelete) {
            if (cancelDialog != null && cancelDialog.isShowing()) {
                playEnterAnim();
            }
        }
    }

}
