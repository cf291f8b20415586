/*
 * Runs the upgrade guide. On create it reads the entrance key and source from the launching
 * intent, starts a background handler thread, registers content observers and binds the
 * file-migration service. It then shows either a first-use privacy dialog, which leads to the
 * guide dialog on acceptance, or the guide dialog directly. No dialog is shown at once: each show
 * path stores its dialog in mainDialog and posts ACTION_SHOW_DIALOg with a delay, and the handler
 * hops back to the UI thread to show it. Confirming the guide leads to a file migration or to
 * lock-screen verification in Settings, and onActivityResult and onResume then enter the
 * virtual-system launcher or finish. Boolean fields carry state between dialog callbacks, activity
 * results and lifecycle callbacks.
 */
package com.vivo.xspace.ui.setup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.vivo.xspace.R;
import com.vivo.xspace.XSpaceApp;
import com.vivo.xspace.common.BaseActivity;
import com.vivo.xspace.common.data.utils.XSpaceSPUtils;
import com.vivo.xspace.common.data.utils.XSpaceUtils;
import com.vivo.xspace.common.data.utils.VCodeEventUtils;
import com.vivo.xspace.common.guide.NewOSGuideActivity;
import com.vivo.xspace.utils.CommonUtils;

import app.aidl.XSpaceMigrateCallback;
import app.aidl.XSpaceMigrateService;

import java.lang.ref.WeakReference;
import java.util.Locale;

import app.compat.util.BiometricsUtils;
import app.compat.util.EnvironmentUtils;
import app.compat.util.PackageManagerCompat;
import app.compat.util.PreloadUtils;
import app.compat.util.SecureSettings;
import app.compat.util.TimeManagerUtil;
import app.compat.util.UiUtils;
import app.compat.util.XSpaceLog;

import vivo.util.VLog;

public class GuideActivity extends BaseActivity {
    private static final String TAG = "XSpace-Guide";
    /**
     * Entrance keys compared in showGuideDialog; any other non-empty entrance gets the default
     * layout.
     */
    private static final String UPGRADE_DIALOG_ENTER_SAFEBOX = "safebox";
    private static final String UPGRADE_DIALOG_ENTER_SETTINGS = "settings";
    private static final String UPGRADE_DIALOG_ENTER_FILES_MOVE = "files_move";
    /**
     * Request codes 1 to 3 share one branch in onActivityResult, and code 4 has its own branch
     * there. Code 4 is also handed to TimeManagerUtil.shouldShowFirstEnterVerify.
     */
    private static final int UPGRADE_GUIDE_OLD_VIRTUAL_LAUNCHER_REQUEST_CODE = 1;
    private static final int UPGRADE_GUIDE_SET_PASSWORD_REQUEST_CODE = 2;
    private static final int UPGRADE_GUIDE_CHOOSE_RAMDOM_PASSWORD_REQUEST_CODE = 3;
    private static final int UPGRADE_GUIDE_FIRST_ENTER_FINGERPRINT = 4;
    /**
     * Message codes handled by GuideHandler. Only ACTION_SHOW_BUTTON does its work on the handler
     * thread; the other two post their work to the UI thread.
     */
    private static final int ACTION_SHOW_BUTTON = 1;
    private static final int ACTION_FINISH = 2;
    private static final int ACTION_SHOW_DIALOg = 3;
    /**
     * Set true once the migration callback is registered and cleared when progress 0 or 1 is
     * reported. While it is true, proceedAfterAgreement only shows a toast, and onResume finishes
     * the activity.
     */
    private boolean migrating = false;
    /**
     * Set by the migration callback. Every later onResume then enters the virtual system or
     * finishes, depending on filesMoveMode.
     */
    private boolean migrateSucceeded;
    /**
     * Assigned the activity itself in onCreate, before any dialog or intent builder reads it.
     */
    private Context appContext;
    /**
     * Set only by the verify dialog's positive button. The dialog's dismiss listener reads it to
     * decide whether to open lock setup.
     */
    private boolean userChoseSetLock;
    /**
     * Lets the privacy dialog's dismiss listener tell a dismissal after either accepting callback
     * from any other dismissal; only the latter finishes the activity.
     */
    private boolean privacyAccepted;
    /**
     * onDestroy runs the hidden-app cleanup only when the activity is finishing and this is true.
     */
    private boolean guideCompleted;
    /**
     * Refreshed on the handler thread from isSafeBoxExistFiles. onActivityResult uses it to choose
     * between starting a migration and entering the virtual system directly.
     */
    private boolean migrateSupported;
    /**
     * One-shot flag. It lets the first onResume after a successful verification skip the finish
     * check, then onResume clears it.
     */
    private boolean migrationJustDone;
    /**
     * True from the moment the privacy or guide dialog is queued until it is answered. While it is
     * true, onPause dismisses the showing dialog and finishes.
     */
    private boolean dialogPending;
    /**
     * Copied from the entrance in showGuideDialog. It makes proceedAfterAgreement start a
     * migration, and makes onResume finish instead of entering after a successful migration.
     */
    private boolean filesMoveMode;
    /**
     * Set on the handler thread: true when getMigrateState returns 1, 2 or 3. The guide dialog's
     * positive button then only shows a toast and finishes.
     */
    private boolean virtualSystemActive;
    /**
     * The dialog that the next ACTION_SHOW_DIALOg message shows; it is read when the message runs,
     * not when it is posted. onPause also dismisses this one.
     */
    private Dialog mainDialog;
    private Dialog verifyDialog;
    private Dialog guideDialog;
    private com.torviria.widget.privacycompliance.a_2 privacyDialog;
    /**
     * Captured by the guide dialog's show listener, so startMigrateFile can restyle it once
     * migration begins. It stays null until that dialog has been shown.
     */
    private Button positiveButton;
    /**
     * Null in files-move mode, where the guide dialog has no custom view. The show listener and
     * onDestroy both check for null before using it.
     */
    private LottieAnimationView animationView;

    /**
     * Taken from the launching intent's "key_upgrade_guide_entrance" extra. An empty or missing
     * value makes onCreate finish at once.
     */
    @NonNull
    private String upgradeEntrance = "";
    /**
     * Bound to handlerThread's looper, so it also serves as the delivery thread for both content
     * observers.
     */
    private GuideHandler handler;
    private HandlerThread handlerThread;
    /**
     * Passed to VCodeEventUtils.reportExpPath each time the launcher intent is built.
     */
    private String fromSource = "";
    private ContentObserver xspaceStateObserver;
    private ContentObserver xspaceSettingsObserver;

    /**
     * Stays null until onServiceConnected runs, and returns to null on disconnect;
     * startMigrateFile does nothing while it is null.
     */
    private XSpaceMigrateService migrateService = null;

    /**
     * Binding is asynchronous, so the service interface only becomes available once this callback
     * runs.
     */
    private final ServiceConnection migrateConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            XSpaceLog.logDebug(TAG, "=======onServiceConnected========");
            migrateService = XSpaceMigrateService.XSpaceMigrateServiceStub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            XSpaceLog.logDebug(TAG, "=======onServiceDisconnected========" + name);
            migrateService = null;
        }
    };

    /**
     * onDestroy sets this to null after unbinding.
     */
    private XSpaceMigrateCallback.XSpaceMigrateCallbackStub migrateCallback = new XSpaceMigrateCallback
            .XSpaceMigrateCallbackStub() {

        @Override
        public void onProgress(int migrateType, int progress) {
            XSpaceLog.logError(TAG, "==onCallBack=" + migrateType + "--" + progress);
            VCodeEventUtils.reportQyIfWin(String.valueOf(progress));
            // Progress 0 or 1 counts as finished. The success toast text goes into the shared
            // static field, which buildLauncherIntent later forwards and clears.
            if (progress == 1 || progress == 0) {
                migrating = false;
                migrateSucceeded = true;
                EnvironmentUtils.virtualLauncherToast = appContext.getString(R.string.import_success_tip2);
            }
        }

        @Override
        public void cancel() {
        }
    };

    /**
     * The intent names this app's own package, so only its receivers get the broadcast.
     */
    private void sendHideAppRestrictBroadcast(Context context) {
        Intent intent = new Intent("com.vivo.xspace.action.HANDLE_HIDE_APP_RESTRICT");
        intent.setPackage("com.vivo.xspace");
        context.sendBroadcast(intent);
    }

    /**
     * Picks one of three ways to verify. With a secret password set, it opens the secret-lock
     * chooser (code 3). With a secure device but no secret password, it opens the set-new-password
     * screen (code 2). Otherwise it shows the no-lock dialog. The results of both started
     * activities come back to onActivityResult.
     */
    private void startVerifyActivity() {
        if (SecureSettings.hasSecretPassword(appContext)) {
            startActivityForResult(buildChooseSecretLockIntent(), UPGRADE_GUIDE_CHOOSE_RAMDOM_PASSWORD_REQUEST_CODE);
        } else if (SecureSettings.isDeviceSecure(appContext)) {
            startActivityForResult(buildSetPasswordIntent(), UPGRADE_GUIDE_SET_PASSWORD_REQUEST_CODE);
        } else {
            showVerifyDialog();
        }
    }

    /**
     * Has side effects beyond building the intent: it reports the source, notifies the time
     * manager, and consumes EnvironmentUtils.virtualLauncherToast. Because the toast is reset to
     * "" after it is copied into the extra, a second call carries an empty toast.
     */
    private Intent buildLauncherIntent() {
        VCodeEventUtils.reportExpPath(fromSource);
        TimeManagerUtil.notifyTimeManager(appContext, true);
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.setAction(Intent.ACTION_MAIN);
        // On ROM 14.1+ devices with the privacy launcher installed, the splash activity of that
        // launcher is targeted; otherwise the other launcher's splash activity is used.
        if (EnvironmentUtils.isFtRom141Plus && XSpaceApp.privacyLauncherInstalled) {
            intent.setPackage("com.vivo.privacylauncher");
            intent.setClassName("com.vivo.privacylauncher",
                    "com.vivo.privacylauncher.VirtualSystemSplashActivity");
        } else {
            intent.setPackage("com.evmerel.launcher2");
            intent.setClassName("com.evmerel.launcher2",
                    "com.evmerel.virtualsystem.VirtualSystemSplashActivity");
        }
        intent.putExtra("func_switch_check", false);
        intent.putExtra("virtual_launcher_toast", EnvironmentUtils.virtualLauncherToast);
        XSpaceLog.logDebug(TAG, "virtual_launcher_toast = " + EnvironmentUtils.virtualLauncherToast);
        EnvironmentUtils.virtualLauncherToast = "";
        return intent;
    }

    /**
     * Opens the platform set-new-password action in Settings, with a custom title and tip. The
     * result returns under request code 2.
     */
    private Intent buildSetPasswordIntent() {
        Intent intent = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
        intent.setPackage("com.android.settings");
        intent.putExtra("confirm_password", true);
        intent.putExtra("custom_title", true);
        intent.putExtra("custom_title_content", getString(R.string.xspace_name));
        intent.putExtra("custom_tips_content",
                appContext.getResources().getString(R.string.verify_to_full_store_account_pwd));
        return intent;
    }

    /**
     * Targets the secret-lock chooser in Settings with custom title and hint extras. The biometric
     * extras depend on the fingerprint and face-unlock checks.
     */
    private Intent buildChooseSecretLockIntent() {
        Intent intent = new Intent();
        intent.putExtra("package_name", appContext.getPackageName());
        intent.setComponent(new ComponentName("com.android.settings", "com.vivo.settings.secret.ChooseSecretLockGeneric"));
        intent.putExtra("privacy_verify_customize_hint", appContext.getResources().getString(R.string
                .verify_to_full_store_account_pwd));
        intent.putExtra("privacy_verify_customize_title", getString(R.string.xspace_name));
        if (BiometricsUtils.isXspaceFingerprintVerifyEnabled(appContext)) {
            intent.putExtra("privacy_verify_customize_fingertype", 4);
        }
        if (!EnvironmentUtils.isFirstRom13Project() && BiometricsUtils.isFaceUnlockPrivacyEnabled(appContext)) {
            intent.putExtra("privacy_verify_customize_support_biometrics_type", "1,1");
        } else {
            intent.putExtra("privacy_verify_customize_support_biometrics_type", "1,0");
        }

        intent.putExtra("privacy_verify_customize_need_blur", false);
        return intent;
    }

    /**
     * A failure in the broadcast or in the enable record is only logged and does not stop entry.
     * Both branches end in finish().
     */
    private void enterVirtualSystem() {
        try {
            sendHideAppRestrictBroadcast(appContext);
        } catch (Exception e) {
            XSpaceLog.logError(TAG, "addHideAppRestrict error:" + e.toString());
        }
        try {
            // Writes the enable record only when it is not already true.
            if (!XSpaceUtils.getBooleanKeyData("xspace_state_func_enable")) {
                XSpaceUtils.addRecord("xspace_state_func_enable", true);
            }
        } catch (Exception e) {
            XSpaceLog.logError(TAG, "KEY_XSPACE_FUNC_ENABLE error:" + e.toString());
        }
        // On ROM 14.1+ the first entry goes to the new-OS guide instead of the launcher. The
        // original launching intent is passed along as the "intent_from_verify" extra.
        if (EnvironmentUtils.isFtRom141Plus && XSpaceSPUtils.isFirstEnterXspaceOs41(appContext)) {
            Intent newOSGuideIntent = new Intent(appContext, NewOSGuideActivity.class);
            newOSGuideIntent.putExtra("intent_from_verify", getIntent());
            startActivity(newOSGuideIntent);
            finish();
        } else {
            PreloadUtils.preloadPriApps(appContext);
            // Preloading and the launcher status are set before the launcher intent is built and
            // started. If startActivity throws, the error is logged and the activity still
            // finishes.
            EnvironmentUtils.setLauncherStatus(appContext, 1);
            Intent intent = buildLauncherIntent();
            try {
                startActivity(intent);
            } catch (Exception e) {
                XSpaceLog.logError(TAG, e.toString());
            }
            finish();
        }
    }

    /**
     * Runs when the guide dialog is confirmed. It makes sure the enable record exists, then
     * branches three ways: a toast while a migration is running, a migration in files-move mode,
     * or otherwise verification.
     */
    private void proceedAfterAgreement() {
        try {
            if (!XSpaceUtils.getBooleanKeyData("xspace_state_func_enable")) {
                XSpaceUtils.addRecord("xspace_state_func_enable", true);
            }
        } catch (Exception e) {
            XSpaceLog.logError(TAG, "KEY_XSPACE_FUNC_ENABLE error:" + e.toString());
        }
        if (migrating) {
            Toast.makeText(appContext, appContext.getString(R.string.importing_files_please_wait), Toast.LENGTH_SHORT)
                    .show();
        } else if (filesMoveMode) {
            XSpaceUtils.markFuncEntered();
            startMigrateFile();
        } else {
            // When this check returns true, verification is not started here; the request-code-4
            // branch of onActivityResult resumes it.
            if (TimeManagerUtil.shouldShowFirstEnterVerify(this, UPGRADE_GUIDE_FIRST_ENTER_FINGERPRINT)) {
                return;
            }
            startVerifyActivity();
        }
    }

    /**
     * Both observers post ACTION_SHOW_BUTTON, so any change under the migrate-state or safe-box
     * URIs recomputes migrateSupported and virtualSystemActive. They are built with the handler,
     * so onChange runs on the handler thread. The null checks stop a second registration.
     */
    private void registerSettingObservers() {
        if (xspaceStateObserver == null) {
            xspaceStateObserver = new ContentObserver(handler) {
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    handler.sendEmptyMessage(ACTION_SHOW_BUTTON);
                }
            };
            getContentResolver().registerContentObserver(EnvironmentUtils.MIGRATE_STATE_URI, true, xspaceStateObserver);
        }
        if (xspaceSettingsObserver == null) {
            xspaceSettingsObserver = new ContentObserver(handler) {
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    handler.sendEmptyMessage(ACTION_SHOW_BUTTON);
                }
            };
            getContentResolver().registerContentObserver(EnvironmentUtils.SAFE_BOX_FILE_STATE_URI, true, xspaceSettingsObserver);
        }
    }

    /**
     * Any exception thrown by show() is logged and dropped, so a deferred show never crashes the
     * UI thread.
     */
    private void showDialogSafely(Dialog dialog) {
        try {
            dialog.show();
        } catch (Exception e) {
            XSpaceLog.logError(TAG, "showCusDialog error: " + e.toString());
        }
    }

    /**
     * Builds the first-use privacy dialog and queues it instead of showing it. Any copy still
     * showing is dismissed first.
     */
    private void showPrivacyDialog() {
        if (privacyDialog != null && privacyDialog.isShowing()) {
            privacyDialog.dismiss();
            privacyDialog = null;
        }
        com.torviria.widget.privacycompliance.a_2.i_2 builder = new com.torviria.widget.privacycompliance
                .a_2.i_2(this);
        com.torviria.widget.dialog.n_2.q(true);
        builder.u(R.drawable.xspace_common_announcement_icon);
        // Four title strings: two for SDK levels above Q, two for Q and below, and within each
        // pair the gallery image-choice check decides which one is used.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            if (EnvironmentUtils.isGallerySupportChooseImg()) {
                builder.y(getString(R.string.title_for_q_new_2022));
            } else {
                builder.y(getString(R.string.title_for_p_new_2022));
            }
        } else {
            if (EnvironmentUtils.isGallerySupportChooseImg()) {
                builder.y(getString(R.string.title_for_p_new));
            } else {
                builder.y(getString(R.string.title_for_p));
            }
        }
        builder.w(getString(R.string.message_left_slide_dialog));
        builder.v(getString(R.string.state_know_button));
        builder.x(new com.torviria.widget.privacycompliance.b_2() {

            @Override
            public void a(String s, boolean z) {
            }

            // This callback marks privacy as accepted, clears the pending flag, resets the
            // first-enter record, and moves on to the guide dialog for the same entrance.
            @Override
            public void d() {
                privacyAccepted = true;
                dialogPending = false;
                XSpaceSPUtils.resetFirstEnterXspace(appContext);
                showGuideDialog(upgradeEntrance);
            }

            @Override
            public void f() {
            }

            // This callback also marks privacy as accepted but ends the guide. It records the
            // pause time, notifies the dock-hide URI and finishes after 500 ms. Because
            // guideCompleted is set, onDestroy then runs its cleanup.
            @Override
            public void g() {
                privacyAccepted = true;
                guideCompleted = true;
                XSpaceSPUtils.setUpgradeGuidePauseGap(XSpaceApp.getAppContext(), System.currentTimeMillis());
                XSpaceApp.getAppContext().getContentResolver().notifyChange(XSpaceUtils.dockHideUri, null);
                handler.sendEmptyMessageDelayed(ACTION_FINISH, 500L);
            }

            @Override
            public void onDismiss() {
            }
        });
        privacyDialog = builder.a();
        privacyDialog.c().setCanceledOnTouchOutside(false);
        privacyDialog.c().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        privacyDialog.c().getWindow().setDimAmount(0.4F);
        // Restyles the positive and negative buttons once the dialog exists, since
        // AlertDialog.getButton returns null before the dialog is shown.
        privacyDialog.c().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (dialog instanceof AlertDialog) {
                    AlertDialog alertDialog = (AlertDialog) dialog;
                    Button positiveBtn = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    positiveBtn.setBackground(getResources().getDrawable(R.drawable.vigour_dialog_default_bg, null));
                    positiveBtn.setTextColor(getResources().
                            getColorStateList(R.color.torviria_dialog_button_text_default_color_rom14_0, null));
                    Button negativeBtn = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    negativeBtn.setTextColor(getResources().
                            getColorStateList(R.color.torviria_dialog_button_text_no_bold_color_rom14_0, null));
                }
            }
        });

        // A dismissal while privacyAccepted is still false is treated as a refusal. It completes
        // the guide, notifies the dock-hide URI and finishes after 500 ms.
        privacyDialog.c().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                try {
                    if (!privacyAccepted) {
                        guideCompleted = true;
                        XSpaceApp.getAppContext().getContentResolver().notifyChange(XSpaceUtils.dockHideUri, null);
                        handler.sendEmptyMessageDelayed(ACTION_FINISH, 500L);
                    }
                } catch (Exception e) {
                    XSpaceLog.logError(TAG, "dismiss first-use-dlg error:" + e.toString());
                }
            }
        });
        // The show is deferred by 300 ms through the handler. dialogPending makes onPause tear the
        // dialog down if the screen is left first.
        dialogPending = true;
        mainDialog = privacyDialog;
        handler.sendEmptyMessageDelayed(ACTION_SHOW_DIALOg, 300L);
    }

    /**
     * Shown when the device has no lock and no secret password. The positive button only sets
     * userChoseSetLock; the dismiss listener then opens the secret-lock chooser under request code
     * 1. Cancel finishes after 500 ms. dialogPending is left unchanged here, so onPause dismisses
     * this dialog only if the flag is still true from an earlier dialog.
     */
    private void showVerifyDialog() {
        if (verifyDialog != null && verifyDialog.isShowing()) {
            verifyDialog.dismiss();
            verifyDialog = null;
        }
        com.torviria.widget.dialog.o_2 builder = new com.torviria.widget.dialog.o_2(this, DialogInterface.BUTTON_NEGATIVE);
        com.torviria.widget.dialog.n_2.q(true);
        builder.n(XSpaceApp.getAppContext().getResources().getString(R.string.no_lock_title));
        builder.i(R.string.no_lock_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mainDialog = null;
                userChoseSetLock = true;
            }
        });
        builder.g(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.sendEmptyMessageDelayed(ACTION_FINISH, 500L);
            }
        });
        verifyDialog = builder.a();
        // Touching outside and the back key cannot close it, so one of the two buttons must be
        // used.
        verifyDialog.setCanceledOnTouchOutside(false);
        verifyDialog.setCancelable(false);
        verifyDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        verifyDialog.getWindow().setDimAmount(0.4F);
        verifyDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (dialog instanceof AlertDialog) {
                    AlertDialog alertDialog = (AlertDialog) dialog;
                    Button positiveBtn = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    positiveBtn.setBackground(getResources().getDrawable(R.drawable.vigour_dialog_default_bg, null));
                    positiveBtn.setTextColor(getResources().
                            getColorStateList(R.color.torviria_dialog_button_text_default_color_rom14_0, null));
                    positiveBtn.getPaint().setFontVariationSettings("'wght' 700");
                    Button negativeBtn = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    negativeBtn.setTextColor(getResources().
                            getColorStateList(R.color.torviria_dialog_button_text_no_bold_color_rom14_0, null));
                    negativeBtn.getPaint().setFontVariationSettings("'wght' 600");
                }
            }
        });
        verifyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (userChoseSetLock) {
                    SecureSettings.keyguardSecure = false;
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName("com.android.settings",
                            "com.vivo.settings.secret.ChooseSecretLockGeneric"));
                    startActivityForResult(intent, UPGRADE_GUIDE_OLD_VIRTUAL_LAUNCHER_REQUEST_CODE);
                }
            }
        });
        // On foldable devices the window uses the application-overlay type.
        if (CommonUtils.sFoldDevice) {
            verifyDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }

        mainDialog = verifyDialog;
        // Queued with a 650 ms delay, longer than the other dialogs' 300 ms.
        handler.sendEmptyMessageDelayed(ACTION_SHOW_DIALOg, 650L);
    }

    /**
     * Show the guide dialog according to the entry
     *
     * @param entrance upgrade guide entrance key
     */
    private void showGuideDialog(String entrance) {
        // Any previous guide dialog still showing is dismissed before a new one is built.
        if (guideDialog != null && guideDialog.isShowing()) {
            guideDialog.dismiss();
            guideDialog = null;
        }

        com.torviria.widget.dialog.o_2 builder = new com.torviria.widget.dialog.o_2(this, DialogInterface.BUTTON_NEGATIVE);
        com.torviria.widget.dialog.n_2.q(true);
        int layoutRes = -1;
        int buttonRes = R.string.got_it;
        boolean isFilesMove = false;
        LottieAnimationView lottieView = null;
        LayoutInflater inflater = getLayoutInflater();

        // Chooses the layout and the positive label. "safebox" uses the safebox layout with
        // got_it; "settings" uses the settings layout with setting_title; "files_move" has no
        // custom view and uses a text message with no_lock_ok; anything else uses the default
        // layout with got_it.
        if (TextUtils.equals(entrance, UPGRADE_DIALOG_ENTER_SAFEBOX)) {
            layoutRes = R.layout.dialog_guide_upgrade_safebox;
        } else if (TextUtils.equals(entrance, UPGRADE_DIALOG_ENTER_SETTINGS)) {
            layoutRes = R.layout.dialog_guide_upgrade_settings;
            buttonRes = R.string.setting_title;
        } else if (TextUtils.equals(entrance, UPGRADE_DIALOG_ENTER_FILES_MOVE)) {
            buttonRes = R.string.no_lock_ok;
            isFilesMove = true;
            builder.e(XSpaceApp.getAppContext().getResources().getString(R.string.enter_xspace_to_import_files));
        } else {
            layoutRes = R.layout.dialog_guide_upgrade_default;
        }

        if (!isFilesMove) {
            View view = inflater.inflate(layoutRes, null);
            builder.p(view);
            lottieView = view.findViewById(R.id.vigour_animator_view);
            // Eight animation files from three choices: the ROM 14.1+ flag, night mode, and
            // right-to-left layout. For example, with the flag off, night mode on and an RTL
            // locale, "lottie/left_slide_introduce_rtl_black.json" is used.
            if (EnvironmentUtils.isFtRom141Plus) {
                if (!UiUtils.isNightModeUsed(this)) {
                    int direction = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());
                    String animationFile = (direction != android.util.LayoutDirection.RTL) ?
                            "lottie/os41_left_slide_introduce_new.json" : "lottie/os41_left_slide_introduce_rtl_new.json";
                    lottieView.setAnimation(animationFile);
                } else {
                    int direction = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());
                    String animationFile = (direction != android.util.LayoutDirection.RTL) ?
                            "lottie/os41_left_slide_introduce_black.json" : "lottie/os41_left_slide_introduce_rtl_black.json";
                    lottieView.setAnimation(animationFile);
                }
            } else {
                if (!UiUtils.isNightModeUsed(this)) {
                    int direction = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());
                    String animationFile = (direction != android.util.LayoutDirection.RTL) ?
                            "lottie/left_slide_introduce_new.json" : "lottie/left_slide_introduce_rtl_new.json";
                    lottieView.setAnimation(animationFile);
                } else {
                    int direction = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());
                    String animationFile = (direction != android.util.LayoutDirection.RTL) ?
                            "lottie/left_slide_introduce_black.json" : "lottie/left_slide_introduce_rtl_black.json";
                    lottieView.setAnimation(animationFile);
                }
            }
            UiUtils.disableNightMode(lottieView);
        }

        builder.m(R.string.upgrade_guide_title);
        // Stored here so proceedAfterAgreement and onResume follow the files-move path for this
        // guide.
        filesMoveMode = isFilesMove;

        builder.i(buttonRes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogPending = false;
                // virtualSystemActive is the value last computed on the handler thread. When it is
                // true, the guide ends with a toast instead of verification or migration.
                if (virtualSystemActive) {
                    Toast.makeText(appContext, appContext.getString(R.string
                            .xspace_enter_toast), Toast.LENGTH_SHORT).show();
                    guideCompleted = true;
                    handler.sendEmptyMessageDelayed(ACTION_FINISH, 500L);
                } else {
                    proceedAfterAgreement();
                }
            }
        });

        // Copied into a final local because isFilesMove is reassigned above, so the anonymous
        // listener cannot capture it directly.
        final boolean filesMoveFinal = isFilesMove;
        builder.g(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // In files-move mode, cancel completes the guide and notifies the entrance-exit
                // URI. Otherwise it records the pause time. Both paths finish after 500 ms.
                if (filesMoveFinal) {
                    guideCompleted = true;
                    XSpaceLog.logDebug(TAG, "exit notify");
                    XSpaceApp.getAppContext().getContentResolver().notifyChange(XSpaceUtils.entranceGuideExitUri, null);
                } else {
                    XSpaceSPUtils.setUpgradeGuidePauseGap(XSpaceApp.getAppContext(), System.currentTimeMillis());
                }
                handler.sendEmptyMessageDelayed(ACTION_FINISH, 500L);
            }
        });
        guideDialog = builder.a();
        guideDialog.setCanceledOnTouchOutside(false);
        guideDialog.setCancelable(false);
        guideDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        guideDialog.getWindow().setDimAmount(0.4F);
        // Null in files-move mode, so the show listener below skips the animation.
        animationView = lottieView;

        guideDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onShow(DialogInterface dialog) {
                if (dialog instanceof AlertDialog) {
                    AlertDialog alertDialog = (AlertDialog) dialog;
                    Button positiveBtn = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    positiveButton = positiveBtn;
                    positiveBtn.setBackground(getResources().getDrawable(R.drawable.vigour_dialog_default_bg, null));
                    positiveBtn.setTextColor(getResources().
                            getColorStateList(R.color.torviria_dialog_button_text_default_color_rom14_0, null));
                    positiveBtn.getPaint().setFontVariationSettings("'wght' 700");
                    Button negativeBtn = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    negativeBtn.setTextColor(getResources().
                            getColorStateList(R.color.torviria_dialog_button_text_no_bold_color_rom14_0, null));
                    negativeBtn.getPaint().setFontVariationSettings("'wght' 600");
                }
                // Each show restarts the animation from a clean state and loops it forward and
                // backward with no end.
                if (animationView != null) {
                    animationView.cancelAnimation();
                    animationView.removeAllAnimatorListeners();
                    animationView.setRepeatCount(LottieDrawable.INFINITE);
                    animationView.setRepeatMode(LottieDrawable.REVERSE);
                    animationView.playAnimation();
                }
            }
        });

        // Same deferred show as the privacy dialog. dialogPending stays true until the positive
        // button clears it.
        dialogPending = true;
        mainDialog = guideDialog;
        handler.sendEmptyMessageDelayed(ACTION_SHOW_DIALOg, 300);
    }

    /**
     * Binds to the file manager's migrate action by explicit package. The returned boolean is
     * ignored in onCreate; migrateService is only usable after onServiceConnected.
     */
    public boolean bindMigrateService() {
        XSpaceLog.logDebug(TAG, "=======bindService========");
        final Intent intent = new Intent();
        intent.setAction("com.android.filemanager.intent.action.migrate");
        intent.setPackage("com.android.filemanager");
        return bindService(intent, migrateConnection, BIND_AUTO_CREATE);
    }

    /**
     * Does nothing until the service is connected. When connected, it dims the positive button,
     * registers migrateCallback, and sets migrating, which blocks re-entry through
     * proceedAfterAgreement and makes onResume finish.
     */
    public void startMigrateFile() {
        if (migrateService != null) {
            if (positiveButton != null) {
                positiveButton.setClickable(true);
                positiveButton.setAlpha(0.5f);
            }
            try {
                migrateService.registerCallback(migrateCallback);
            } catch (RemoteException e) {
                XSpaceLog.logErrorWithCause(TAG, "==startMigrateFile=", e);
            }
            migrating = true;
        }
    }

    /**
     * Called from onDestroy to release the binding made in onCreate.
     */
    public boolean unbindMigrateService() {
        XSpaceLog.logDebug(TAG, "=======unBindService========");
        unbindService(migrateConnection);
        return true;
    }

    /**
     * Codes 1 to 3 come from lock setup or verification. With RESULT_OK, the entry is marked and
     * either a migration starts (when migrateSupported) or the virtual system is entered with the
     * success toast. Code 4 with RESULT_OK resets the first-enter record and runs
     * startVerifyActivity again. Any other outcome, including an unknown code, finishes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == UPGRADE_GUIDE_OLD_VIRTUAL_LAUNCHER_REQUEST_CODE ||
                requestCode == UPGRADE_GUIDE_SET_PASSWORD_REQUEST_CODE ||
                requestCode == UPGRADE_GUIDE_CHOOSE_RAMDOM_PASSWORD_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                XSpaceUtils.markFuncEntered();
                if (migrateSupported) {
                    // Keeps the next onResume from finishing while the migration starts.
                    migrationJustDone = true;
                    startMigrateFile();
                } else {
                    // The toast is set before enterVirtualSystem, because buildLauncherIntent
                    // copies it and then clears it.
                    EnvironmentUtils.virtualLauncherToast = appContext.getString(R.string.import_success_tip2);
                    enterVirtualSystem();
                }
            } else {
                finish();
            }
        } else {
            if (requestCode == UPGRADE_GUIDE_FIRST_ENTER_FINGERPRINT) {
                if (resultCode == RESULT_OK) {
                    XSpaceSPUtils.resetFirstEnterWithTimeManagerChecked(appContext);
                    startVerifyActivity();
                } else {
                    finish();
                }
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_guide);
        // Added here and removed in onDestroy, so the shared activity stack only holds live
        // instances.
        SecureSettings.activityStack.add(this);
        // getStringExtra returns null when the extra is absent, and TextUtils.isEmpty below treats
        // null the same as "".
        upgradeEntrance = getIntent() != null ? getIntent().getStringExtra("key_upgrade_guide_entrance") : "";
        fromSource = getIntent() != null ? getIntent().getStringExtra("from_source") : "";
        // Must be set before any dialog or intent builder runs, since all of them read appContext.
        appContext = this;
        //init handler
        handlerThread = new HandlerThread("Xspace_guide_Thread");
        handlerThread.start();
        handler = new GuideHandler(handlerThread.getLooper(), this);
        handler.sendEmptyMessage(ACTION_SHOW_BUTTON);
        registerSettingObservers();

        // Bound early so the service has a chance to connect before the user confirms a files-move
        // guide.
        bindMigrateService();

        if (TextUtils.isEmpty(upgradeEntrance)) {
            finish();
        } else {
            // First entry shows the privacy dialog, whose accepting callback then opens the guide
            // dialog; later entries go straight to the guide dialog.
            if (XSpaceSPUtils.isFirstEnterXspace(appContext)) {
                showPrivacyDialog();
            } else {
                showGuideDialog(upgradeEntrance);
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared static toast, so text left by this instance does not reach a later
        // launcher intent.
        EnvironmentUtils.virtualLauncherToast = "";
        if (animationView != null) {
            animationView.cancelAnimation();
            animationView.removeAllAnimatorListeners();
        }
        SecureSettings.activityStack.remove(this);
        unbindMigrateService();
        migrateCallback = null;
        if (xspaceStateObserver != null) {
            getContentResolver().unregisterContentObserver(xspaceStateObserver);
        }
        if (xspaceSettingsObserver != null) {
            getContentResolver().unregisterContentObserver(xspaceSettingsObserver);
        }
        // Dropping pending messages stops delayed ACTION_FINISH or ACTION_SHOW_DIALOg work from
        // running after destroy. The thread is quit afterwards.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (handlerThread != null) {
            handlerThread.quit();
        }
        // The hidden-app cleanup and the dock pause value of -10000 apply only when the activity
        // is really finishing after a completed guide.
        if (isFinishing() && guideCompleted) {
            PackageManagerCompat.makeAllStartingHiddenToHidden(appContext);
            XSpaceSPUtils.setLauncherDockPauseGap(XSpaceApp.getAppContext(), -10000L);
        }
    }

    /**
     * Leaving the screen while a queued privacy or guide dialog is unanswered dismisses that
     * dialog and ends the activity, so the guide restarts fresh on the next launch.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (mainDialog != null && mainDialog.isShowing() && dialogPending) {
                mainDialog.dismiss();
                finish();
            }
        } catch (Exception e) {
            VLog.e(TAG, "dialog dismiss error:" + e.toString());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Finishes when getMigrateState returns 4 or a migration is running. migrationJustDone
            // skips this once: activity results arrive before onResume, so the resume right after
            // startMigrateFile would otherwise finish at once. The flag is cleared on every
            // resume.
            if (!migrationJustDone && (EnvironmentUtils.getMigrateState() == 4 || migrating)) {
                finish();
            }
            migrationJustDone = false;
        } catch (Exception e) {
            XSpaceLog.logError(TAG, "IN-migrate state error:" + e.toString());
        }
        // After a successful migration, the normal guide enters the virtual system, while the
        // files-move guide only finishes.
        if (migrateSucceeded) {
            if (!filesMoveMode) {
                enterVirtualSystem();
            } else {
                finish();
            }
        }
    }

    /**
     * Runs on handlerThread. The weak reference lets messages be dropped once the activity is
     * collected. Because the class is an inner class, finish() and showDialogSafely refer to the
     * outer activity.
     */
    private class GuideHandler extends Handler {
        private final WeakReference<GuideActivity> activityRef;

        public GuideHandler(Looper looper, GuideActivity activity) {
            super(looper);
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            int action = message.what;
            Activity activity = activityRef.get();
            switch (action) {
                case ACTION_SHOW_BUTTON:
                    if (null != activity) {
                        // Both flags are written from this background thread and read later on the
                        // UI thread by dialog callbacks and onActivityResult.
                        migrateSupported = EnvironmentUtils.isSafeBoxExistFiles();
                        int migrateState = EnvironmentUtils.getMigrateState();
                        if (migrateState == 1
                                || migrateState == 2
                                || migrateState == 3) {
                            virtualSystemActive = true;
                        } else {
                            virtualSystemActive = false;
                        }
                    }
                    break;
                case ACTION_FINISH:
                    if (null != activity) {
                        // finish() must run on the UI thread, so it is posted there instead of
                        // being called from the handler thread.
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                finish();
                            }
                        });
                    }
                    break;
                case ACTION_SHOW_DIALOg:
                    if (null != activity) {
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // mainDialog is read when this runs. If two show paths post before
                                // either runs, both messages show the later dialog.
                                showDialogSafely(mainDialog);
                            }
                        });
                    }
                    break;

            }

            super.handleMessage(message);
        }
    }
}
