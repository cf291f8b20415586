/*
 * Gatekeeper activity that runs before entering XSpace or before moving files or an app into it.
 * onCreate reads the launching intent's extras into flag fields and may show a first-use dialog or
 * a guide page; otherwise it calls handleProcess, which picks one entry handler from those flags
 * and the from_source value. Most handlers finish at once, launch a verify or set-password screen
 * under a request code, or show a retry dialog that later relaunches the secret-lock chooser under
 * its own type as request code. onActivityResult routes on that code and result to the next step:
 * starting the target launcher, moving an app or files, notifying content URIs, or finishing.
 * Dialogs are built first and shown 100 to 650 ms later through ActivityHandler, which also runs
 * delayed finishes; the shouldExitXSpace and shouldNotifyExit flags decide in onDestroy whether
 * starting-hidden apps are switched to hidden.
 */
package com.vivo.xspace.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.torviria.widget.dialog.n_2;
import com.torviria.widget.dialog.o_2;
import com.torviria.widget.privacycompliance.a_2;
import com.torviria.widget.privacycompliance.b_2;
import com.vivo.xspace.R;
import com.vivo.xspace.XSpaceApp;
import com.vivo.xspace.common.data.ReflectUtils;
import com.vivo.xspace.common.data.XSpaceMoveInOutService;
import com.vivo.xspace.common.data.XSpaceUniqueIds;
import com.vivo.xspace.common.data.utils.PermissionUtils;
import com.vivo.xspace.common.data.utils.UserHandleUtils;
import com.vivo.xspace.common.data.utils.VCodeEventUtils;
import com.vivo.xspace.common.data.utils.XSpaceExtKt;
import com.vivo.xspace.common.data.utils.XSpaceSPUtils;
import com.vivo.xspace.common.data.utils.XSpaceUtils;
import com.vivo.xspace.common.guide.NewOSGuideActivity;
import com.vivo.xspace.transfer.BackupRestoreDataChunk;
import com.vivo.xspace.ui.setup.GuideActivity;
import com.vivo.xspace.utils.CommonUtils;
import com.vivo.xspace.widget.EmptyPageLayout;

import blur.BlurConfig;
import blur.BlurHelper;

import app.fileutil.FileUtils;
import app.fileutil.ProInitUtils;

import app.compat.util.BiometricsUtils;
import app.compat.util.CloneAppHelper;
import app.compat.util.EnvironmentUtils;
import app.compat.util.GlobalTaskbarHideUtils;
import app.compat.util.IsolationAppUtils;
import app.compat.util.PackageManagerCompat;
import app.compat.util.PermissionManagerUtil;
import app.compat.util.PreloadUtils;
import app.compat.util.SecureSettings;
import app.compat.util.ThreadPools;
import app.compat.util.TimeManagerUtil;
import app.compat.util.UiUtils;
import app.compat.util.WallpaperCompressUtils;
import app.compat.util.XSpaceLog;

import devicepolicy.CustomTypeHelper;

import net.weldavik.NetUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

import vivo.util.VLog;

public class VerifyActivity extends SafeActivity {
    public boolean isMoveFile;
    /**
     * Request codes double as retry-dialog types. When the user chooses to set a secret,
     * showRetryDialog passes its dialogType unchanged to startActivityForResult, so a code given
     * to that dialog returns to onActivityResult under the same value and is routed there.
     */
    private static final int CHOOSE_SECRET_REQ_CODE = 2;
    private static final int INTRO_CHECK_REQ_CODE = 3;
    private static final int CHOOSE_SECRET_DOUBLE_SLIDE_REQ_CODE = 4;
    private static final int CHOOSE_SECRET_LANCHER_CHECK_REQ_CODE = 5;
    private static final int CHOOSE_SECRET_CUSTOMIZE_TITLE_REQ_CODE = 6;
    private static final int FROM_DOCK_CHOOSE_SECRET_REQ_CODE = 7;
    private static final int SET_PASSWORD_FOR_SLIDE_WIFI_REQ_CODE = 8;
    private static final int SET_PASSWORD_FOR_NOTE_FILE_MANAGER_REQ_CODE = 9;
    private static final int SECRET_IS_NOT_SET_ALERT_GUIDE_REQ_CODE = 16;
    private static final int SECRET_IS_NOT_SET_ALERT_RETRY_REQ_CODE = 17;
    private static final int INSTALLATION_ALERT_RETRY_REQ_CODE = 18;
    private static final int PRIVACY_VERIFY_RETRY_REQ_CODE = 19;
    private static final int SET_PASSWORD_FORCE_REQ_CODE = 20;
    private static final int SET_PASSWORD_FORCE_REQ_CONTINUE_CODE = 21;
    private static final int CHOOSE_SECRET_MOVE_HIDEAPP_REQ_CODE = 22;
    private static final int CHOOSE_SECRET_FIRST_ENTER_TIMEMANAGER_REQ_CODE = 23;
    /**
     * Custom result returned when a forced set-password flow (codes 20 or 21) comes back without
     * RESULT_OK. Its value 3 cannot be confused with RESULT_OK (-1) or RESULT_CANCELED (0).
     */
    private static final int RESULT_MOVE_APP_NONE_GMS_FAIL = 3;
    /**
     * Extra key under which comeFrom is forwarded to GuideActivity. onCreate reads the same key
     * from the launching intent, but as a literal string.
     */
    private static final String FROM_SOURCE = "from_source";
    private Context context;
    private BlurHelper blurHelper;
    private List<Long> mediaIdList;
    private ArrayList<String> encryptedFileList;
    /**
     * Built with this activity during field initialisation. onActivityResult offers every result
     * to it first and stops if it claims the result. handleProcess, handleMoveAppOrFileEntry,
     * onResume and the photo-access dialog drive it directly.
     */
    private final XSpaceMoveInOutService moveInOutService = new XSpaceMoveInOutService(this);
    private EmptyPageLayout emptyPageLayout;
    private ActivityHandler handler;
    private ExecutorService initExecutor;
    /**
     * Dialog that is waiting to be shown or is showing. Each show method stores its dialog here
     * before posting MSG_SHOW_DIALOG, so the handler shows whichever dialog was stored last.
     * onPause and onDestroy dismiss whatever is held here.
     */
    private Dialog currentDialog;
    private Dialog secretDialog;
    private Dialog secretGuideDialog;
    private Dialog introDialog;
    private a_2 firstUseDialog;
    private Intent launchIntent;
    private LottieAnimationView slideAnimView;
    private ContentObserver nightModeObserver;

    private int blurBackgroundRes;
    private int exitXSpaceType;
    /**
     * Entry branch (1 to 6) that handleProcess records when TimeManagerUtil starts a first-enter
     * verification instead of continuing. dispatchFirstEnterEntry replays it when request code 23
     * returns RESULT_OK. The default 0 matches no case there, so nothing runs.
     */
    private int firstEnterEntry;
    /**
     * Set from the from_radius extra only for from_source "2" and forwarded to
     * startVirtualLauncher; for other sources it stays 0.
     */
    private float dockRadius = 0.0f;
    private boolean hasSecretPassword;
    /**
     * Set when a dock slide verified but no secret exists while XSpace holds data. The result for
     * code 16 consumes it to choose the dock-resume path over proceedAfterVerify.
     */
    private boolean pendingAfterVerify;
    private boolean hasFingerprintEnabled;
    private boolean hasXSpaceData;
    private boolean isMoveApp;
    /**
     * Copied from the handle_inner_after_verify extra. handleProcess then starts the move service
     * directly, and on a successful verify onActivityResult forwards the raw result code.
     */
    private boolean isHandleInnerAfterVerify = false;
    private boolean isFingerprintCheck;
    private boolean isDockSlide;
    private boolean isSecretSupported;
    private boolean isLaunchVerify;
    private boolean isLaunchVerifyGallery;
    private boolean useBlurBackground;
    private boolean isGallerySettingsEnter;
    private boolean isFuncSwitchCheck;
    private boolean isFromSetting;
    private boolean isEntranceSetSecret;
    private boolean isFoldDevice;
    private boolean isReceiverRegistered = false;
    /**
     * This flag and shouldNotifyExit are set by several exit paths and never cleared. If either is
     * true when onDestroy runs during a real finish, starting-hidden apps are made hidden.
     */
    private boolean shouldExitXSpace;
    private boolean shouldNotifyExit;
    private boolean verifyPassed;
    /**
     * True only while the intro dialog is pending. If the activity pauses meanwhile, onPause
     * records the hide-app UID as a failed move and finishes. Only the intro dialog's got-it
     * listener clears it.
     */
    private boolean isVerifyPending;
    private boolean isSettingsFixedEntry;
    private boolean isSetSecretFromInner;
    private boolean needVerify;
    private boolean customTitleMode;
    /**
     * Set by the first-use dialog's d and g callbacks before the dialog closes. The dismiss
     * listener checks it to treat any other dismissal like g: reset, exit and finish.
     */
    private boolean isFirstUseHandled;
    private boolean isRetryRequested;
    /**
     * Records that finishSelf actually requested a finish. onDestroy uses it to tell an unfinished
     * dock launch-verify apart from a normal end.
     */
    private boolean isFinished;
    /**
     * When true, both verify intents carry the tip text. Entry handlers change it before they
     * build an intent, so it must be set before buildChooseSecretIntent or buildSetPasswordIntent
     * is called.
     */
    private boolean needSecretTips = true;
    private boolean needRefreshPhotoAccess;
    private boolean isFromGlobalSearch;

    /**
     * UID of the app to move in. onCreate stores -10000 when the extra is absent, and any positive
     * value marks an app move. onPause compares against exactly -10000, so 0 or other negative
     * values still count as set there.
     */
    private int hideUid;
    private String comeFrom = "";
    private String sourcePackageName;
    /**
     * Copied from the launching intent and forwarded unchanged as the need-blur extra of the
     * choose-secret intent.
     */
    private boolean needBlur;
    /**
     * Set while building the choose-secret intent and cleared at the start of onActivityResult.
     * homeKeyReceiver only tears down the session while this is true.
     */
    private boolean isWaitingPrivacyVerify = false;
    /**
     * Unique id restored from the saved state or the intent, and written back in
     * onSaveInstanceState so it survives recreation.
     */
    private String restoreState;
    private String upgradeGuideEntrance;

    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The blurred bitmap is applied on the main thread through mainHandler, because onBlurGet may
     * be invoked from another thread. A null bitmap falls back to a solid light grey background.
     * Exceptions are only logged, leaving the previous background in place.
     */
    private BlurHelper.Callback blurCallback = new BlurHelper.Callback() {
        @Override
        public void onBlurGet(final Bitmap bitmap) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Fully transparent navigation bar, so the blurred backdrop shows behind
                        // it.
                        getWindow().setNavigationBarColor(Color.parseColor("#00000000"));
                        if (bitmap != null) {
                            getWindow().getDecorView().setBackground(new BitmapDrawable(bitmap));
                        } else {
                            getWindow().getDecorView().setBackgroundColor(Color.parseColor("#FFE5E5E5"));
                        }
                    } catch (Exception e) {
                        VLog.e("VerifyActivity", "===>onBlurGet ex:" + e.toString());
                    }
                }
            });
        }
    };

    /**
     * Creates the BlurHelper once, with blurCallback as its receiver, and reuses it on later
     * calls. The blurred result is applied in blurCallback, not here.
     */
    private void initBlurBackground() {
        if (null == blurHelper) {
            blurHelper = new BlurHelper(this, blurCallback);
            blurHelper.setConfig(new BlurConfig());
        }
        blurHelper.show();
    }

    /**
     * Picks the dock-slide outcome from isDockSlide, needDockVerify and whether a secret password
     * exists. Example: dock slide, no verify needed, no password, XSpace has data gives the retry
     * dialog under code 7; the same case with no data marks privacy as verified, notifies
     * dockShowSlideUri and calls onVerifyPassed. When verification is needed, a password leads to
     * the choose-secret screen (code 4), a secure device without one leads to set-password, and
     * otherwise the retry dialog is shown.
     */
    private void handleDockSlideEntry() {
        final boolean needVerify = XSpaceUtils.needDockVerify();
        VLog.d("VerifyActivity", "DockSlide:" + isDockSlide + " ,needVerify:" + needVerify);
        if (isDockSlide) {
            if (needVerify) {
                if (hasSecretPassword) {
                    startActivityForResult(buildChooseSecretIntent(), CHOOSE_SECRET_DOUBLE_SLIDE_REQ_CODE);
                } else if (SecureSettings.isDeviceSecure(context)) {
                    // Code 2 sends a RESULT_OK into the generic success branch of
                    // onActivityResult. The non-dock branch below uses code 8 instead, which has
                    // its own handler.
                    startActivityForResult(buildSetPasswordIntent(), CHOOSE_SECRET_REQ_CODE);
                } else {
                    showRetryDialog(FROM_DOCK_CHOOSE_SECRET_REQ_CODE);
                }
            } else if (hasSecretPassword) {
                // The static flag is set before the URI notification, so it already reads true
                // once the change is dispatched.
                XSpaceUtils.privacyVerified = true;
                XSpaceApp.getAppContext().getContentResolver().notifyChange(XSpaceUtils.dockShowSlideUri, null);
                onVerifyPassed();
            } else if (hasXSpaceData) {
                showRetryDialog(FROM_DOCK_CHOOSE_SECRET_REQ_CODE);
            } else {
                XSpaceUtils.privacyVerified = true;
                XSpaceApp.getAppContext().getContentResolver().notifyChange(XSpaceUtils.dockShowSlideUri, null);
                onVerifyPassed();
            }
        } else if (needVerify) {
            if (hasSecretPassword) {
                startActivityForResult(buildChooseSecretIntent(), CHOOSE_SECRET_DOUBLE_SLIDE_REQ_CODE);
            } else if (SecureSettings.isDeviceSecure(context)) {
                startActivityForResult(buildSetPasswordIntent(), SET_PASSWORD_FOR_SLIDE_WIFI_REQ_CODE);
            } else {
                showRetryDialog(SECRET_IS_NOT_SET_ALERT_GUIDE_REQ_CODE);
            }
        } else if (hasSecretPassword) {
            onVerifyPassed();
        } else if (hasXSpaceData) {
            showRetryDialog(FROM_DOCK_CHOOSE_SECRET_REQ_CODE);
        } else {
            onVerifyPassed();
        }
    }

    /**
     * Resumes the branch handleProcess deferred while the first-enter check ran: 1 goes straight
     * to proceedAfterVerify, 2 to handleGalleryEntry, 3 to handleDockSlideEntry, 4 to
     * handleOtherEntry, 5 to handleSetSecret, 6 to handleHideAppLaunch. Case 2 is only recorded
     * for from_source "9", where handleProcess would have done no background or verify-status
     * setup anyway, so calling handleGalleryEntry directly loses nothing.
     */
    private void dispatchFirstEnterEntry() {
        XSpaceLog.logInfo("VerifyActivity", "mFirstEnterEntry = " + firstEnterEntry);
        switch (firstEnterEntry) {
            case 1:
                proceedAfterVerify();
                break;
            case 2:
                handleGalleryEntry();
                break;
            case 3:
                handleDockSlideEntry();
                break;
            case 4:
                handleOtherEntry();
                break;
            case 5:
                handleSetSecret();
                break;
            case 6:
                handleHideAppLaunch();
                break;
        }
    }

    /**
     * Entry for from_source "11". It turns on customTitleMode so the hide-app title replaces the
     * normal one and drops the tip text. Both the choose-secret and set-password launches use code
     * 6; for "11" with code 6, onActivityResult returns early and passes resultCode through
     * unchanged.
     */
    private void handleHideAppLaunch() {
        customTitleMode = true;
        needSecretTips = false;
        if (SecureSettings.hasSecretPassword(context)) {
            startActivityForResult(buildChooseSecretIntent(), CHOOSE_SECRET_CUSTOMIZE_TITLE_REQ_CODE);
        } else if (SecureSettings.isDeviceSecure(context)) {
            startActivityForResult(buildSetPasswordIntent(), CHOOSE_SECRET_CUSTOMIZE_TITLE_REQ_CODE);
        } else {
            // Code 3 makes showRetryDialog wait 650 ms before showing, rather than the usual 100
            // ms.
            showRetryDialog(INTRO_CHECK_REQ_CODE);
        }
    }

    /**
     * For from_source "3", tips appear only when launch_verify_gallery is false, and verification
     * is skipped unless the dock requires it or launch_verify_gallery is set. Example: "3" with
     * launch_verify_gallery false and no dock verification reports the path, notifies the time
     * manager and finishes with RESULT_OK without any screen. Every other source always goes to
     * verification, with tips only for "9".
     */
    private void handleGalleryEntry() {
        if (TextUtils.equals("3", comeFrom)) {
            needSecretTips = !isLaunchVerifyGallery;
            XSpaceLog.logInfo("VerifyActivity", "Gallery NeedVerify:" + isLaunchVerifyGallery);
            if (XSpaceUtils.needDockVerify() || isLaunchVerifyGallery) {
                if (hasSecretPassword) {
                    startActivityForResult(buildChooseSecretIntent(), CHOOSE_SECRET_DOUBLE_SLIDE_REQ_CODE);
                } else {
                    boolean isDeviceSecured = SecureSettings.isDeviceSecure(context);
                    if (isDeviceSecured) {
                        startActivityForResult(buildSetPasswordIntent(), CHOOSE_SECRET_REQ_CODE);
                    } else {
                        showRetryDialog(SECRET_IS_NOT_SET_ALERT_GUIDE_REQ_CODE);
                    }
                }
            } else {
                VCodeEventUtils.reportExpPath(comeFrom);
                TimeManagerUtil.notifyTimeManager(context, true);
                setResult(Activity.RESULT_OK);
                finishSelf();
            }
        } else {
            if (TextUtils.equals("9", comeFrom)) {
                needSecretTips = true;
            } else {
                needSecretTips = false;
            }
            if (hasSecretPassword) {
                startActivityForResult(buildChooseSecretIntent(), CHOOSE_SECRET_DOUBLE_SLIDE_REQ_CODE);
            } else {
                boolean isDeviceSecured = SecureSettings.isDeviceSecure(context);
                if (isDeviceSecured) {
                    startActivityForResult(buildSetPasswordIntent(), CHOOSE_SECRET_REQ_CODE);
                } else {
                    showRetryDialog(SECRET_IS_NOT_SET_ALERT_GUIDE_REQ_CODE);
                }
            }
        }
    }

    /**
     * Reached after handleProcess found a move request, for apps after any child verification.
     * needVerify holds the needDockVerify value captured in handleProcess. Without it, a move runs
     * directly when a password exists; with it, the choose-secret screen (code 4) runs first and
     * onActivityResult performs the move. Without a password, both paths show the retry dialog
     * under code 17, whose OK result resumes an app move.
     */
    private void handleMoveAppOrFileEntry() {
        if (!needVerify) {
            if (isMoveFile) {
                if (hasSecretPassword) {
                    moveInOutService.startMoveInOrOut();
                } else {
                    showRetryDialog(SECRET_IS_NOT_SET_ALERT_RETRY_REQ_CODE);
                }
            } else if (isMoveApp) {
                if (hasSecretPassword) {
                    handleMoveAppAndFinish();
                } else {
                    showRetryDialog(SECRET_IS_NOT_SET_ALERT_RETRY_REQ_CODE);
                }
            }
        } else {
            if (hasSecretPassword) {
                startActivityForResult(buildChooseSecretIntent(), CHOOSE_SECRET_DOUBLE_SLIDE_REQ_CODE);
            } else {
                showRetryDialog(SECRET_IS_NOT_SET_ALERT_RETRY_REQ_CODE);
            }
        }
    }

    /**
     * Default entry for sources no earlier branch matched. For the settings_fixed source,
     * verification happens only when the dock requires it, the virtual launcher is not the default
     * home and XSpace fingerprint verification is enabled; all other cases proceed directly. Other
     * sources follow the usual ladder: proceed when not required, otherwise choose-secret with a
     * password, set-password under code 9 on a secure device, else the retry dialog.
     */
    private void handleOtherEntry() {
        // Cleared on every pass through this handler, before any of its branches runs.
        XSpaceUtils.firstEnterAfterDock = false;
        boolean needDockVerify = XSpaceUtils.needDockVerify();
        if (isSettingsFixedEntry) {
            if (!needDockVerify || EnvironmentUtils.isDefaultHomeVirtualLauncher(context)) {
                proceedAfterVerify();
            } else {
                boolean enabled = BiometricsUtils.isXspaceFingerprintVerifyEnabled(context);
                if (enabled) {
                    startActivityForResult(buildChooseSecretIntent(), CHOOSE_SECRET_DOUBLE_SLIDE_REQ_CODE);
                } else {
                    proceedAfterVerify();
                }
            }
        } else if (!needDockVerify) {
            proceedAfterVerify();
        } else if (hasSecretPassword) {
            startActivityForResult(buildChooseSecretIntent(), CHOOSE_SECRET_DOUBLE_SLIDE_REQ_CODE);
        } else if (SecureSettings.isDeviceSecure(context)) {
            startActivityForResult(buildSetPasswordIntent(), SET_PASSWORD_FOR_NOTE_FILE_MANAGER_REQ_CODE);
        } else {
            showRetryDialog(SECRET_IS_NOT_SET_ALERT_GUIDE_REQ_CODE);
        }
    }

    /**
     * With a password already set there is nothing to do, so it just finishes. Otherwise
     * from_source selects the retry code: "12" gives 19, "13" gives 20, "14" gives 21, anything
     * else 3. The code changes the dialog title, the cancel behaviour and how onActivityResult
     * treats the chooser's result.
     */
    private void handleSetSecret() {
        if (hasSecretPassword) {
            XSpaceLog.logDebug("VerifyActivity", "handleProcess set secret, already set.");
            finishSelf();
        } else {
            if ("12".equals(comeFrom)) {
                showRetryDialog(PRIVACY_VERIFY_RETRY_REQ_CODE);
            } else if ("13".equals(comeFrom)) {
                showRetryDialog(SET_PASSWORD_FORCE_REQ_CODE);
            } else if ("14".equals(comeFrom)) {
                showRetryDialog(SET_PASSWORD_FORCE_REQ_CONTINUE_CODE);
            } else {
                showRetryDialog(INTRO_CHECK_REQ_CODE);
            }
        }
    }


    /**
     * Starts the destination unless one of two short-circuits applies: a fingerprint-check launch
     * while the virtual launcher is the default home, or the first-enter guide that
     * startGuideIfNeeded opens itself. Because && binds tighter than ||, the guide check only runs
     * when the first pair is false. Exceptions are logged and swallowed, so callers still go on to
     * finish.
     */
    private void startTargetActivity() {
        try {
            if (launchIntent.getBooleanExtra("func_fingerprint_check", false)
                    && EnvironmentUtils.isDefaultHomeVirtualLauncher(context)
                    || startGuideIfNeeded(context)) {
                return;
            }
            boolean isNewOs = EnvironmentUtils.isFtRom141Plus;
            // hasFingerprintEnabled holds the default-home check made in onCreate. On newer ROMs
            // with source "23" and that check true, the activity's own intent goes to
            // handleSmartShotIntent instead of starting the launcher.
            if (isNewOs && "23".equals(comeFrom) && hasFingerprintEnabled) {
                EnvironmentUtils.handleSmartShotIntent(getIntent());
            } else {
                startActivity(EnvironmentUtils.startVirtualLauncher(context, getIntent(), comeFrom, Boolean.valueOf(isFuncSwitchCheck), dockRadius));
            }

        } catch (Exception ex) {
            XSpaceLog.logError("VerifyActivity", ex.toString());
        }
    }

    /**
     * Dock slides start the target activity. Other entries preload apps, set launcher status 1,
     * report the path, notify the time manager and return RESULT_OK to the caller. Both paths end
     * in finishSelf.
     */
    private void onVerifyPassed() {
        if (isDockSlide) {
            startTargetActivity();
        } else {
            PreloadUtils.preloadPriApps(context);
            EnvironmentUtils.setLauncherStatus(context, 1);
            VCodeEventUtils.reportExpPath(comeFrom);
            TimeManagerUtil.notifyTimeManager(context, true);
            setResult(Activity.RESULT_OK);
        }
        finishSelf();
    }

    private void proceedAfterVerify() {
        startTargetActivity();
        finishSelf();
    }

    /**
     * Packs the pending encrypted file paths and media IDs, converted to a long array, for the
     * import action. The source package is the package_name extra or, failing that, the calling
     * package resolved in onCreate; this app's own package goes in as from.
     */
    public Intent buildMoveFilesIntent() {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("encryfile_list", this.encryptedFileList);
        intent.putExtra("mediaIds", XSpaceExtKt.toLongArray(this.mediaIdList));
        intent.setAction("com.android.filemanager.action.import.xspace");
        intent.putExtra("package_name", this.sourcePackageName);
        XSpaceLog.logDebug("VerifyActivity", "move files to xspace from:" + this.sourcePackageName);
        intent.putExtra("from", this.context.getPackageName());
        return intent;
    }

    /**
     * Explicit set-new-password action in the settings package, with confirm and custom-title
     * extras. The title is the move title whenever a file or app move is in progress, else the
     * XSpace name. The tip is added only when needSecretTips is true at build time.
     */
    public Intent buildSetPasswordIntent() {
        Intent intent = new Intent("android.app.action.SET_NEW_PASSWORD");
        intent.setPackage("com.android.settings");
        intent.putExtra("confirm_password", true);
        intent.putExtra("custom_title", true);

        int resId = R.string.xspace_name;
        if (this.isMoveFile || this.isMoveApp) {
            resId = R.string.verify_move_to_xspace_title;
        }
        intent.putExtra("custom_title_content", getString(resId));

        if (needSecretTips) {
            intent.putExtra("custom_tips_content",
                    context.getResources().getString(R.string.verify_to_full_store_account_pwd));
        }
        return intent;
    }

    /**
     * Explicit intent for the secret-lock screen in the settings package. Besides title and hint
     * it adds fingerprint type 4 when XSpace fingerprint verification is enabled, a biometrics
     * string that becomes "1,1" only on older ROMs with face unlock for privacy enabled, and the
     * blur flag copied from the launch. Building it sets isWaitingPrivacyVerify, so call it only
     * just before launching, because homeKeyReceiver acts on that flag until onActivityResult
     * clears it.
     */
    public Intent buildChooseSecretIntent() {
        Intent intent = new Intent();
        intent.putExtra("package_name", context.getPackageName());
        intent.setComponent(new ComponentName("com.android.settings",
                "com.vivo.settings.secret.ChooseSecretLockGeneric"));

        if (customTitleMode) {
            intent.putExtra("privacy_verify_customize_title",
                    getString(R.string.verify_hide_app_launch_title));
        } else {
            int resId = R.string.xspace_name;
            if (isMoveFile || isMoveApp) {
                resId = R.string.verify_move_to_xspace_title;
            }
            intent.putExtra("privacy_verify_customize_title", getString(resId));
        }

        if (needSecretTips) {
            intent.putExtra("privacy_verify_customize_hint",
                    context.getResources().getString(R.string.verify_to_full_store_account_pwd));
        }

        boolean isFingerprintEnabled = BiometricsUtils.isXspaceFingerprintVerifyEnabled(context);
        if (isFingerprintEnabled) {
            intent.putExtra("privacy_verify_customize_fingertype", 4);
        }

        // 设置生物识别类型
        String biometricsType = "1,0";
        if (!EnvironmentUtils.isFtRom141Plus
                && BiometricsUtils.isFaceUnlockPrivacyEnabled(context)) {
            biometricsType = "1,1";
        }
        intent.putExtra("privacy_verify_customize_support_biometrics_type", biometricsType);
        intent.putExtra("privacy_verify_customize_need_blur", needBlur);

        // 标记正在等待隐私验证
        isWaitingPrivacyVerify = true;
        return intent;
    }

    /**
     * Hides and restricts the UID and reports the outcome. On success it calls insertOaidBlackPkg
     * and sends the current Wi-Fi and mobile-data permission states for that UID. A main-user app
     * whose dual copy has a positive UID and is not already hidden gets the same steps for the
     * dual UID; a failure there is only reported and does not change the returned value. On
     * failure the fail text becomes the launcher toast and false is returned.
     */
    private boolean handleMoveAppIn(Context context, int uid) {
        boolean isCurDualUser = PackageManagerCompat.isCurrentDualUser(context, uid);
        String pkgName = CloneAppHelper.getPackageByUid(uid);

        XSpaceLog.logDebug("VerifyActivity",
                "handleMoveAppIn >> start uid:" + uid + ", pkg:" + pkgName
                        + ", isDualApp:" + isCurDualUser);

        boolean basicHideOk = PermissionUtils.hideAndRestrict(uid);

        // The last argument is "0" for a dual-user UID and "1" otherwise; the dual-copy branch
        // below always passes "0".
        VCodeEventUtils.reportMoveEvent(basicHideOk ? "1" : "0",
                "1", pkgName, isCurDualUser ? "0" : "1");
        XSpaceLog.logDebug("VerifyActivity", "appHideAndRestrict state:" + basicHideOk);

        if (basicHideOk) {
            PackageManagerCompat.insertOaidBlackPkg(getApplicationContext(), pkgName, isCurDualUser);
            PermissionUtils.sendWifiSwitchChanged(context, uid,
                    PermissionUtils.isWlanAccessAllowed(context));
            PermissionUtils.sendDataSwitchChanged(context, uid,
                    PermissionUtils.isMobileAccessAllowed(context));

            if (!isCurDualUser && PackageManagerCompat.hasDualPackage(context, pkgName)) {
                int dualUid = PackageManagerCompat.getDualPkgUid(context, pkgName);
                if (dualUid > 0) {
                    boolean isDualHidden = PackageManagerCompat.isVHidden(context, pkgName, true);
                    if (!isDualHidden) {
                        boolean dualHideOk = PermissionUtils.hideAndRestrict(dualUid);
                        VCodeEventUtils.reportMoveEvent(dualHideOk ? "1" : "0",
                                "1", pkgName, "0");

                        if (dualHideOk) {
                            PackageManagerCompat.insertOaidBlackPkg(getApplicationContext(),
                                    pkgName, true);
                            PermissionUtils.sendWifiSwitchChanged(context, dualUid,
                                    PermissionUtils.isWlanAccessAllowed(context));
                            PermissionUtils.sendDataSwitchChanged(context, dualUid,
                                    PermissionUtils.isMobileAccessAllowed(context));
                        }
                        XSpaceLog.logDebug("VerifyActivity",
                                "appHideAndRestrict handleStateDual:" + dualHideOk);
                    } else {
                        XSpaceLog.logDebug("VerifyActivity",
                                "appHideAndRestrict >> isPkgHide is ture");
                    }
                } else {
                    XSpaceLog.logError("VerifyActivity",
                            "appHideAndRestrict >> dualPkgUserId is " + dualUid);
                }
            }
            return true;
        }
        final String appName = CloneAppHelper.getAppName(uid);
        String displayName = TextUtils.isEmpty(appName) ? "APP" : appName;
        String msg = getString(R.string.verify_move_app_fail, new Object[]{displayName});
        EnvironmentUtils.virtualLauncherToast = msg;
        return false;
    }

    /**
     * Central dispatcher, entered from onCreate or from the first-use dialog's d callback. It
     * refreshes hasXSpaceData and hasSecretPassword, then takes the first matching branch in this
     * order: fingerprint check, set-secret entrance, explicit exit type, launch verify,
     * inner-after-verify, file or app move, from_source "2", "11", everything else. Several
     * branches first ask TimeManagerUtil whether a first-enter verification must run; if it starts
     * one under code 23, only firstEnterEntry is recorded and the branch resumes in
     * dispatchFirstEnterEntry.
     */
    private void handleProcess(Intent intent, int i) {
        hasXSpaceData = EnvironmentUtils.isXSpaceHasData(context);
        hasSecretPassword = SecureSettings.hasSecretPassword(context);
        XSpaceLog.logDebug("VerifyActivity", "handleProcess >> xSpaceHasData=" + hasXSpaceData
                + ", hasSecretPassword:" + hasSecretPassword);

        if (isFingerprintCheck) {
            XSpaceLog.logDebug("VerifyActivity", "handleProcess: mFingerPrintCheck");
            // Cleared right away so the fingerprint branch is taken only once, even if
            // handleProcess runs again.
            isFingerprintCheck = false;
            if (TimeManagerUtil.shouldShowFirstEnterVerify(this, CHOOSE_SECRET_FIRST_ENTER_TIMEMANAGER_REQ_CODE)) {
                firstEnterEntry = 1;
            } else {
                proceedAfterVerify();
            }
        } else if (isEntranceSetSecret) {
            XSpaceLog.logDebug("VerifyActivity", "handleProcess: doSetSecret");
            if (TimeManagerUtil.shouldShowFirstEnterVerify(this, CHOOSE_SECRET_FIRST_ENTER_TIMEMANAGER_REQ_CODE)) {
                firstEnterEntry = 5;
            } else {
                handleSetSecret();
            }
        } else if (i != -1) {
            verifyPassed = (i == 0);
            showIntroDialog(verifyPassed);
        } else if (isLaunchVerify) {
            XSpaceLog.logDebug("VerifyActivity", "handleProcess: doLaunchVerify");
            // One-shot static flag: it is consumed and cleared here, and the caller gets RESULT_OK
            // without any verification screen.
            if (SecureSettings.secretLockSet) {
                XSpaceLog.logDebug("VerifyActivity", "PrivacyFingerEnter, no need verify");
                SecureSettings.secretLockSet = false;
                setResult(Activity.RESULT_OK);
                finishSelf();
                return;
            }
            XSpaceUtils.firstEnterAfterDock = false;
            if (TextUtils.equals(comeFrom, "9") && TimeManagerUtil.shouldShowFirstEnterVerify(this, CHOOSE_SECRET_FIRST_ENTER_TIMEMANAGER_REQ_CODE)) {
                firstEnterEntry = 2;
            } else {
                // Source "9" never receives a backdrop here. useBlurBackground, computed in
                // onCreate, chooses a live blur over the fixed drawable.
                if (!TextUtils.equals(comeFrom, "9")) {
                    if (useBlurBackground) {
                        initBlurBackground();
                    } else {
                        setBlurBackground(blurBackgroundRes);
                    }
                }
                // Verify status 1 is recorded except for source "9" and for source "3" entered
                // from gallery settings or without launch_verify_gallery. Example: "3" with
                // gallery_settings_enter false and launch_verify_gallery true leaves
                // handleGalleryLogic false, so status becomes 1. onActivityResult and
                // homeKeyReceiver use the same test when they reset it to 0.
                boolean handleNoteLogic = false;
                if (TextUtils.equals(comeFrom, "9")) {
                    handleNoteLogic = true;
                }
                boolean handleGalleryLogic = false;
                if (TextUtils.equals(comeFrom, "3")) {
                    handleGalleryLogic = isGallerySettingsEnter;
                    if (!isGallerySettingsEnter) {
                        handleGalleryLogic = !isLaunchVerifyGallery;
                    }
                }
                XSpaceLog.logDebug("VerifyActivity", "mGallerySettingsEnter:" + isGallerySettingsEnter + " ,mIsNeedVerify:"
                        + isLaunchVerifyGallery);
                if (!handleNoteLogic && !handleGalleryLogic) {
                    EnvironmentUtils.setXspaceVerifyStatus(context, 1);
                }
                handleGalleryEntry();
            }
        } else if (isHandleInnerAfterVerify) {
            moveInOutService.startMoveInOrOut();
        } else if ((encryptedFileList != null && encryptedFileList.size() > 0) ||
                (mediaIdList != null && mediaIdList.size() > 0) || hideUid > 0) {
            XSpaceLog.logDebug("VerifyActivity", "handleProcess: doMoveFileOrApp-mComeFrom=" + comeFrom);
            XSpaceUtils.firstEnterAfterDock = false;
            // Reset before each evaluation, so a file move never runs with a true value left over
            // from an earlier launch.
            CustomTypeHelper.enabled = false;
            if (encryptedFileList != null && encryptedFileList.size() > 0) {
                isMoveFile = true;
            } else if (mediaIdList != null && mediaIdList.size() > 0) {
                isMoveFile = true;
            } else if (hideUid > 0) {
                isMoveApp = true;
                try {
                    CustomTypeHelper customTypeHelper = CustomTypeHelper.getInstance(context);
                    boolean hasCustomType = customTypeHelper.hasCustomType();
                    boolean isAutoControl = false;
                    if (hasCustomType) {
                        // A restriction value of exactly 1 for this user refuses the app move: the
                        // UID is handed back through the hide-app store, the fail URI is notified,
                        // a toast is shown and the activity finishes after 500 ms.
                        int istatus = customTypeHelper.getRestrictionPolicy(337,
                                UserHandleUtils.getMyUserId());
                        if (istatus == 1) {
                            isAutoControl = true;
                        }
                    }
                    CustomTypeHelper.enabled = isAutoControl;
                    XSpaceLog.logError("VerifyActivity", "custom handle status:" + CustomTypeHelper.enabled);
                    if (CustomTypeHelper.enabled) {
                        XSpaceSPUtils.defaultValue = hideUid;
                        XSpaceSPUtils.setHideAppUid(context, PermissionUtils.excludeUidFromRestrictList(hideUid));
                        XSpaceApp.getAppContext().getContentResolver().notifyChange(XSpaceUtils.appMoveInFailUri, null);
                        Toast.makeText(context,
                                getString(R.string.verify_move_app_policy_limited), Toast.LENGTH_SHORT).show();
                        handler.sendEmptyMessageDelayed(ActivityHandler.MSG_FINISH, 500L);
                        return;
                    }
                } catch (Exception ex) {
                    XSpaceLog.logError("VerifyActivity", "custom handle error:" + ex.toString());
                }
            }

            // needVerify is kept for handleMoveAppOrFileEntry. Every path that reaches this line
            // has set isMoveFile or isMoveApp, so the block below always runs.
            needVerify = XSpaceUtils.needDockVerify();
            if (needVerify || isMoveFile || isMoveApp) {
                if (isMoveApp) {
                    boolean isCurDualUser = PackageManagerCompat.isCurrentDualUser(context, hideUid);
                    String sharedUserPkg = CloneAppHelper.getSharedUserPackage(hideUid);
                    // An isolated package first gets a confirmation dialog; its confirm listener
                    // reaches launchVerifyOrMove through the handler.
                    if (IsolationAppUtils.isIsolated(sharedUserPkg, isCurDualUser)) {
                        XSpaceLog.logDebug("VerifyActivity", "show dialog: move isolation app in");
                        showMoveIsolationDialog();
                    } else {
                        launchVerifyOrMove();
                    }
                } else if (isMoveFile) {
                    // A file move goes straight to moveInOutService here, without checking
                    // needVerify or the password.
                    moveInOutService.startMoveInOrOut();
                }
            }
        } else if (TextUtils.equals("2", comeFrom)) {
            XSpaceLog.logDebug("VerifyActivity", "handleProcess: doDockSlide");
            dockRadius = intent.getFloatExtra("from_radius", 0.0f);
            if (TimeManagerUtil.shouldShowFirstEnterVerify(this, CHOOSE_SECRET_FIRST_ENTER_TIMEMANAGER_REQ_CODE)) {
                firstEnterEntry = 3;
            } else {
                handleDockSlideEntry();
            }
        } else if (TextUtils.equals("11", comeFrom)) {
            XSpaceLog.logDebug("VerifyActivity", "handleProcess: doHideAppLaunch");
            if (TimeManagerUtil.shouldShowFirstEnterVerify(this, CHOOSE_SECRET_FIRST_ENTER_TIMEMANAGER_REQ_CODE)) {
                firstEnterEntry = 6;
            } else {
                handleHideAppLaunch();
            }
        } else {
            XSpaceLog.logDebug("VerifyActivity", "handleProcess: doOtherEntry");
            if (TimeManagerUtil.shouldShowFirstEnterVerify(this, CHOOSE_SECRET_FIRST_ENTER_TIMEMANAGER_REQ_CODE)) {
                firstEnterEntry = 4;
            } else {
                handleOtherEntry();
            }
        }

    }

    /**
     * Runs one-off environment probes on a pool named xspace-init-status instead of the main
     * thread. It caches two EnvironmentUtils flags, applies the firewall when NetUtils is enabled,
     * compresses a stored custom wallpaper, and clears BackupRestoreDataChunk.active when the
     * exchange state is 0 or 5. onDestroy stops the pool with shutdownNow.
     */
    private void initAsyncStatus() {
        initExecutor = ThreadPools.newThreadPool("xspace-init-status", 3L);
        if (initExecutor != null) {
            initExecutor.execute(new Runnable() {
                @RequiresApi(api = Build.VERSION_CODES.R)
                @Override
                public void run() {
                    EnvironmentUtils.mirrorFlag = EnvironmentUtils.isFileManagerSupportSetSecret();
                    EnvironmentUtils.extraFlag = EnvironmentUtils.isAppClassNullSupported();
                    boolean result = NetUtils.enabled;
                    if (result) {
                        NetUtils.applyFirewall();
                    }
                    String picPathStr = XSpaceSPUtils.getCustWallpaperPath();
                    if (!TextUtils.isEmpty(picPathStr)) {
                        WallpaperCompressUtils.compressWallpaper(picPathStr, XSpaceApp.getAppContext());
                    }

                    int exchange_state = Settings.Global.getInt(context.getContentResolver(), "easy_share_exchange_state", 0);
                    VLog.d("VerifyActivity", "exchange_state : " + exchange_state);
                    if (exchange_state == 0 || exchange_state == 5) {
                        BackupRestoreDataChunk.active = false;
                    }
                    // Runs whenever active is false, whether it was cleared just above or earlier.
                    if (!BackupRestoreDataChunk.active) {
                        PermissionUtils.removeRestrict("com.vivo.easyshare", false);
                    }
                    try {
                        // On newer ROMs, when canCleanCache is false, skipPaths is cleared and
                        // rebuilt from the visible installed packages, so repeated runs do not
                        // accumulate stale names. Any exception leaves FileUtils in whatever state
                        // it had reached.
                        if (EnvironmentUtils.isFtRom141Plus) {
                            boolean cleanable = FileUtils.canCleanCache();
                            FileUtils.enabled = cleanable;
                            if (!cleanable) {
                                FileUtils.skipPaths.clear();
                                List<ApplicationInfo> shownApps = PackageManagerCompat.getVisibleInstalledApplications(XSpaceApp.getAppContext(),
                                        256);
                                for (ApplicationInfo appInfo : shownApps) {
                                    FileUtils.skipPaths.add(appInfo.packageName);
                                }
                            }
                        }
                    } catch (Exception ex) {
                    }
                }
            });
        }
    }

    /**
     * Stores the success toast for the virtual launcher before trying the move. On failure the
     * fail text is shown as an ordinary toast and the launcher toast is emptied, so only one
     * message appears, and the UID is restored. resetHideAppStatus must run before isMoveApp is
     * cleared, because it only acts while isMoveApp is true. The method always finishes.
     */
    private void handleMoveAppAndFinish() {
        String name = CloneAppHelper.getAppName(hideUid);
        String appName = TextUtils.isEmpty(name) ? "APP" : name;
        String toast = getString(R.string.verify_move_app_success, new Object[]{appName});
        EnvironmentUtils.virtualLauncherToast = toast;

        boolean moveResult = handleMoveAppIn(context, hideUid);

        if (!moveResult) {
            toast = CloneAppHelper.getAppName(hideUid);
            if (TextUtils.isEmpty(toast)) toast = "APP";
            toast = getString(R.string.verify_move_app_fail, new Object[]{toast});

            Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
            EnvironmentUtils.virtualLauncherToast = "";
        }

        if (!moveResult) {
            resetHideAppStatus();
        }
        finishSelf();
        isMoveApp = false;
    }

    /**
     * Only below API 33, and only when CommonUtils.canBeBreak allows it. Reflection on a platform
     * activity-splitter class sets its mBackPressed and mIsDirectAssistActivity fields on this
     * activity's instance before back handling goes on. A missing class, method or field is logged
     * and ignored.
     */
    private void handleForFold() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return;
        }
        if (!CommonUtils.canBeBreak(this)) {
            return;
        }
        try {
            Class<?> clazz = Class.forName("android.app.VivoActivitySplitterImpl");
            Method method = clazz.getMethod("getOrCreateInstance", Activity.class, boolean.class);
            Object obj = method.invoke(null, this, true);
            Field backPressField = clazz.getDeclaredField("mBackPressed");
            backPressField.setAccessible(true);
            backPressField.set(obj, true);

            Field directAssistField = clazz.getDeclaredField("mIsDirectAssistActivity");
            directAssistField.setAccessible(true);
            directAssistField.set(obj, true);

            XSpaceLog.logDebug("VerifyActivity", "backPressField:" + backPressField.get(obj));
            XSpaceLog.logDebug("VerifyActivity", "directAssistField:" + directAssistField.get(obj));
        } catch (Exception ex) {
            XSpaceLog.logErrorWithCause("VerifyActivity", "handleForFold error", ex);
        }
    }

    /**
     * Undo path for an app move, and it does nothing unless isMoveApp is set. The UID goes into
     * XSpaceSPUtils.defaultValue, the hide-app UID is stored after passing through
     * excludeUidFromRestrictList, and appMoveInFailUri is notified.
     */
    private void resetHideAppStatus() {
        if (isMoveApp) {
            XSpaceSPUtils.defaultValue = hideUid;
            XSpaceSPUtils.setHideAppUid(context, PermissionUtils.excludeUidFromRestrictList(hideUid));
            XSpaceApp.getAppContext().getContentResolver().notifyChange(XSpaceUtils.appMoveInFailUri, null);
        }
    }

    /**
     * After the set-secret retry (code 17) returns OK, only an app move continues here; a file
     * move was already given the result through postVerifyResult.
     */
    private void retryMoveAppIfNotMoved() {
        if (!isMoveFile) {
            if (isMoveApp) {
                handleMoveAppAndFinish();
            }
        }
    }

    /**
     * For app moves TimeManagerUtil may start a child verification under code 22; if it did,
     * onActivityResult resumes with handleMoveAppOrFileEntry on RESULT_OK. Otherwise, and for file
     * moves, the entry runs at once. MSG_MOVE_TO_VIRTUAL_SPACE also calls this after the isolation
     * dialog is confirmed.
     */
    private void launchVerifyOrMove() {
        if (isMoveApp) {
            boolean isStarted = TimeManagerUtil.startVerifyIfChild(this, CHOOSE_SECRET_MOVE_HIDEAPP_REQ_CODE);
            if (isStarted) {
                return;
            }
        }
        handleMoveAppOrFileEntry();
    }

    /**
     * Applies the drawable only when isPfManageSupported is true and the entry did not come from
     * gallery settings. onConfigurationChanged calls it again with a new size variant.
     */
    private void setBlurBackground(int id) {
        if (EnvironmentUtils.isPfManageSupported(context)) {
            try {
                if (!isGallerySettingsEnter) {
                    getWindow().setNavigationBarColor(Color.parseColor("#00000000"));
                    getWindow().getDecorView()
                            .setBackground(context.getResources().getDrawable(id));
                }
            } catch (Exception ex) {
                XSpaceLog.logError("VerifyActivity", "set blur-src error:" + ex.toString());
            }
        }
    }

    /**
     * Runs from a delayed handler message, so the taskbar setting is applied to the dialog window
     * just before showing. Any exception is logged rather than thrown back into the handler.
     */
    private void showDialogSafely(Dialog dialog) {
        try {
            GlobalTaskbarHideUtils.setTaskBarHidden(isFoldDevice, dialog.getWindow());
            dialog.show();
        } catch (Exception ex) {
            XSpaceLog.logError("VerifyActivity", "showCusDialog error: " + ex.toString());
        }
    }

    /**
     * Replaces any intro dialog that is still showing. The layout and Lottie asset depend on
     * hasPassword, ROM generation, night mode and RTL layout direction, and display is scheduled
     * 300 ms later. The listener paired with R.string.got_it notifies entranceGuideMiniUri or
     * entranceGuideExitUri and finishes. A night-mode settings observer rebuilds the dialog while
     * it is showing, so the asset follows the new theme.
     */
    private void showIntroDialog(final boolean hasPassword) {
        isVerifyPending = true;
        if (introDialog != null && introDialog.isShowing()) {
            introDialog.dismiss();
            introDialog = null;
        }
        o_2 dialogBuilder = new o_2(VerifyActivity.this, -1);
        n_2.q(true);
        int layoutRes = hasPassword ? R.layout.dialog_left_slide_guide_secret : R.layout.dialog_left_slide_guide;
        View view = getLayoutInflater().inflate(layoutRes, null);
        dialogBuilder.p(view);
        slideAnimView = view.findViewById(R.id.lottie_guide_icon);
        if (EnvironmentUtils.isFtRom141Plus) {
            if (!UiUtils.isNightModeUsed(this)) {
                // Four asset names per ROM generation, split by layout direction and by light or
                // black theme. For example, an RTL locale without night mode on a newer ROM picks
                // the _rtl_new file.
                slideAnimView.setAnimation(TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())
                        != View.LAYOUT_DIRECTION_RTL ? "lottie/os41_left_slide_introduce_new.json"
                        : "lottie/os41_left_slide_introduce_rtl_new.json");

            } else {
                slideAnimView.setAnimation(TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())
                        != View.LAYOUT_DIRECTION_RTL ? "lottie/os41_left_slide_introduce_black.json"
                        : "lottie/os41_left_slide_introduce_rtl_black.json");

            }
        } else {
            if (!UiUtils.isNightModeUsed(this)) {
                slideAnimView.setAnimation(TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())
                        != View.LAYOUT_DIRECTION_RTL ? "lottie/left_slide_introduce_new.json"
                        : "lottie/left_slide_introduce_rtl_new.json");
            } else {
                slideAnimView.setAnimation(TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())
                        != View.LAYOUT_DIRECTION_RTL ? "lottie/left_slide_introduce_black.json"
                        : "lottie/left_slide_introduce_rtl_black.json");
            }
        }
        UiUtils.disableNightMode(slideAnimView);
        dialogBuilder.i(R.string.got_it, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isVerifyPending = false;
                // Without a password, closing the intro also makes the activity exit XSpace when
                // it is destroyed.
                shouldExitXSpace = !hasPassword;
                shouldNotifyExit = true;
                final Uri dockPrefiUri = hasPassword ?
                        XSpaceUtils.entranceGuideMiniUri
                        : XSpaceUtils.entranceGuideExitUri;
                // NOTIFY_NO_DELAY asks the resolver to deliver this change without its usual
                // batching delay.
                XSpaceApp.getAppContext().getContentResolver().notifyChange(dockPrefiUri, null, ContentResolver.NOTIFY_NO_DELAY);
                finishSelf();
            }
        });
        introDialog = dialogBuilder.a();
        introDialog.setCanceledOnTouchOutside(false);
        introDialog.setCancelable(false);
        introDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        introDialog.getWindow().setDimAmount(0.4f);
        introDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onShow(DialogInterface dialog) {
                // Cancelling first resets any previous run, then the guide animation loops
                // indefinitely, reversing direction on each repeat.
                if (dialog instanceof AlertDialog) {
                    ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColorStateList(R.color.vigour_alert_dialog_btn_text_ok, null));
                }
                if (slideAnimView != null) {
                    slideAnimView.cancelAnimation();
                    slideAnimView.removeAllAnimatorListeners();
                    slideAnimView.setRepeatCount(LottieDrawable.INFINITE);
                    slideAnimView.setRepeatMode(LottieDrawable.REVERSE);
                    slideAnimView.playAnimation();
                }
            }
        });

        currentDialog = introDialog;
        handler.sendEmptyMessageDelayed(ActivityHandler.MSG_SHOW_DIALOG, 300L);

        // The observer's callbacks run on handler, which was created on the main thread in
        // onCreate, so it can touch the dialog directly. onDestroy unregisters the observer held
        // in nightModeObserver.
        nightModeObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                if (introDialog.isShowing()) {
                    showIntroDialog(hasPassword);
                }
            }
        };

        XSpaceApp.getAppContext().getContentResolver().registerContentObserver(
                Settings.System.getUriFor("vivo_nightmode_used"),
                false, nightModeObserver);

    }

    /**
     * The announcement title depends on whether the API level is above Q and whether the gallery
     * supports choosing images. Callback d resumes handleProcess with the saved intent and exit
     * type after resetting the first-enter flag. Callback g, and any dismissal before d or g,
     * resets the hide app, sets shouldExitXSpace, notifies dockHideUri and finishes 300 ms later.
     */
    private void showFirstUseDialog() {
        if (firstUseDialog != null && firstUseDialog.c().isShowing()) {
            firstUseDialog.dismiss();
            firstUseDialog = null;
        }
        a_2.i_2 builder = new a_2.i_2(VerifyActivity.this);
        n_2.r();
        n_2.q(true);
        builder.u(R.drawable.xspace_common_announcement_icon);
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
        builder.x(new b_2() {
            @Override
            public void a(String hintMessage, boolean switchChecked) {

            }

            @Override
            public void d() {
                // Set before anything else, so the dismiss listener below sees the dialog as
                // handled and does not run the exit path.
                isFirstUseHandled = true;
                currentDialog = null;
                XSpaceSPUtils.resetFirstEnterXspace(context);

                VerifyActivity.this.handleProcess(launchIntent, exitXSpaceType);
            }

            @Override
            public void f() {

            }

            @Override
            public void g() {
                isFirstUseHandled = true;
                resetHideAppStatus();
                shouldExitXSpace = true;
                final Uri dockHideUri = XSpaceUtils.dockHideUri;
                XSpaceApp.getAppContext().getContentResolver().notifyChange(dockHideUri, null);
                handler.sendEmptyMessageDelayed(ActivityHandler.MSG_FINISH, 300L);
            }

            @Override
            public void onDismiss() {

            }
        });
        firstUseDialog = builder.a();
        firstUseDialog.c().setCanceledOnTouchOutside(false);
        firstUseDialog.c().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        firstUseDialog.c().getWindow().setDimAmount(0.4f);
        firstUseDialog.c().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (dialog instanceof AlertDialog) {
                    AlertDialog alertDialog = (AlertDialog) dialog;
                    Button dlgBtn = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    dlgBtn.setBackground(getResources().getDrawable(R.drawable.vigour_alert_dialog_btn_background_ok, null));
                    dlgBtn.setTextColor(getResources().getColorStateList(R.color.vigour_alert_dialog_btn_text_ok, null));
                    Button dlgBtnNeg = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    dlgBtnNeg.setTextColor(getResources().getColorStateList(R.color.vigour_alert_dialog_btn_text_cancel, null));
                }
            }
        });
        firstUseDialog.c().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                try {
                    // A dismissal that neither d nor g handled is treated as declining: the same
                    // reset, exit flag, dockHideUri notification and delayed finish as g.
                    if (!isFirstUseHandled) {
                        resetHideAppStatus();
                        shouldExitXSpace = true;
                        XSpaceApp.getAppContext().getContentResolver().notifyChange(XSpaceUtils.dockHideUri, null);
                        handler.sendEmptyMessageDelayed(ActivityHandler.MSG_FINISH, 300L);
                    }
                } catch (Exception ex) {
                    XSpaceLog.logError("VerifyActivity", "dismiss first-use-dlg error:" + ex.toString());
                }
            }
        });
        // Launched from a settings item, the dialog becomes an application overlay window, as the
        // photo-access and retry dialogs do.
        if (isFromSetting) {
            firstUseDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }
        currentDialog = firstUseDialog;
        handler.sendEmptyMessageDelayed(ActivityHandler.MSG_SHOW_DIALOG, 300L);
        nightModeObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                if (firstUseDialog.c().isShowing()) {
                    showFirstUseDialog();
                }
            }
        };
        XSpaceApp.getAppContext().getContentResolver().registerContentObserver(
                Settings.System.getUriFor("vivo_nightmode_used"),
                false, nightModeObserver);

    }

    /**
     * Asks before moving an isolated app in. The listener paired with R.string.cancel restores the
     * hide state and finishes. The confirm listener posts MSG_MOVE_TO_VIRTUAL_SPACE after 350 ms,
     * and the handler calls launchVerifyOrMove only if the activity is not finishing. This dialog
     * is shown at once and is never stored in currentDialog.
     */
    private void showMoveIsolationDialog() {
        o_2 builder = new o_2(VerifyActivity.this, -2);
        n_2.r();
        n_2.q(true);
        builder.n(getString(R.string.verify_move_to_xspace_title));
        builder.e(getString(R.string.verify_move_isolation_app_message));
        builder.g(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    resetHideAppStatus();
                    dialog.dismiss();
                    finishSelf();
                } catch (Exception ex) {
                    VLog.e("VerifyActivity", "dialog dismiss error:" + ex.toString());
                }
            }
        });
        builder.i(R.string.verify_move_isolation_app_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.sendEmptyMessageDelayed(ActivityHandler.MSG_MOVE_TO_VIRTUAL_SPACE,
                        350L);
            }
        });
        Dialog createDialog = builder.a();
        createDialog.setCanceledOnTouchOutside(false);
        createDialog.setCancelable(false);
        createDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        createDialog.getWindow().setDimAmount(0.4f);
        createDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (dialog instanceof AlertDialog) {
                    AlertDialog alertDialog = (AlertDialog) dialog;
                    Button dlgBtn = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    dlgBtn.setBackground(getResources().getDrawable(R.drawable.vigour_alert_dialog_btn_background_ok, null));
                    dlgBtn.setTextColor(getResources().getColorStateList(R.color.vigour_alert_dialog_btn_text_ok, null));
                    Button dlgBtnNeg = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    dlgBtnNeg.setTextColor(getResources().getColorStateList(R.color.vigour_alert_dialog_btn_text_cancel, null));
                }
            }
        });
        createDialog.show();
    }

    /**
     * On newer ROMs whose first-enter flag for that OS is still set, starts NewOSGuideActivity
     * with the original launch intent under intent_from_verify, then finishes and returns true.
     * Callers must stop on true, because finishing has already been requested.
     */
    private boolean startGuideIfNeeded(Context context) {
        if (EnvironmentUtils.isFtRom141Plus && XSpaceSPUtils.isFirstEnterXspaceOs41(context)) {
            Intent intent = new Intent(context, NewOSGuideActivity.class);
            intent.putExtra("intent_from_verify", launchIntent);
            startActivity(intent);
            finishSelf();
            return true;
        }
        return false;
    }

    /**
     * Finishing is suppressed for settings-item launches unless they came from global search or
     * getFoldableState is true; in that case only a log line is written. Example: a settings-item
     * launch, not from search, foldable state false leaves the activity open. On a fold device
     * with API 33+ and foldable state true, finish is posted 100 ms later as MSG_FINISH_SAFELY;
     * otherwise it happens immediately.
     */
    public void finishSelf() {
        if (!isFromSetting || isFromGlobalSearch || CommonUtils.getFoldableState()) {
            isFinished = true;
            boolean isFoldDeviceState = isFoldDevice && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && CommonUtils.getFoldableState();
            if (isFoldDeviceState) {
                handler.sendEmptyMessageDelayed(ActivityHandler.MSG_FINISH_SAFELY, 100L);
            }
            else {
                finish();
            }
        } else {
            VLog.d("VerifyActivity", "===>finishSelf return");
        }
    }

    /**
     * Carries the upgrade entrance and the caller's from_source into GuideActivity, using the
     * application context as the class's package source.
     */
    private Intent buildGuideIntent() {
        Intent intent = new Intent();
        intent.putExtra("key_upgrade_guide_entrance", upgradeGuideEntrance);
        intent.putExtra(FROM_SOURCE, comeFrom);
        intent.setClass(XSpaceApp.getAppContext(), GuideActivity.class);
        return intent;
    }

    /**
     * moveInOutService gets the first chance at every result. Codes 2, 4 and 6 with RESULT_OK take
     * the success branch at the bottom. Any other code, or a non-OK result for those three, goes
     * through the long chain, where most recognised codes return early. Whatever falls through
     * ends in an optional time-manager notification and finishSelf.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (moveInOutService.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }

        // The data flag is the value captured by handleProcess, while the secret is read again
        // because the screen that just closed may have created one.
        boolean xspaceHasData = hasXSpaceData;
        boolean hasSecret = SecureSettings.hasSecretPassword(context);
        SecureSettings.doubleUpSlideEnabled = false;
        isWaitingPrivacyVerify = false;

        VLog.i("VerifyActivity", "onActivityResult --mComeFrom:" + comeFrom
                + " ,requestCode:" + requestCode + " ,resultCode:" + resultCode
                + " ,mIsMoveFile:" + isMoveFile + " ,mIsMoveApp:" + isMoveApp
                + " ,xSpaceHasData:" + xspaceHasData + ", hasSecretPassword:" + hasSecret);

        if (TextUtils.equals("11", comeFrom) && requestCode == CHOOSE_SECRET_CUSTOMIZE_TITLE_REQ_CODE) {
            setResult(resultCode);
            finishSelf();
            return;
        }


        // Resets verify status to 0 using the same test that handleProcess used to set it to 1, so
        // the two stay paired.
        if (isLaunchVerify) {
            boolean noteTrans = TextUtils.equals(comeFrom, "9");
            boolean galleryTrans = false;
            if (TextUtils.equals(comeFrom, "3")) {
                galleryTrans = isGallerySettingsEnter;
                if (!isGallerySettingsEnter) {
                    galleryTrans = !isLaunchVerifyGallery;
                }
            }
            if (!noteTrans && !galleryTrans) {
                EnvironmentUtils.setXspaceVerifyStatus(context, 0);
            }
        }

        int verifyType = -1;
        // Any code other than 2, 4 and 6, or any non-OK result for them, enters the
        // failure-and-other-codes chain.
        if ((requestCode != CHOOSE_SECRET_REQ_CODE && requestCode != CHOOSE_SECRET_DOUBLE_SLIDE_REQ_CODE
                && requestCode != CHOOSE_SECRET_CUSTOMIZE_TITLE_REQ_CODE) || resultCode != Activity.RESULT_OK) {
            // Code 17 always reports its result to the move service first. OK then resumes an app
            // move; anything else restores the hide state and finishes.
            if (requestCode == SECRET_IS_NOT_SET_ALERT_RETRY_REQ_CODE) {
                moveInOutService.postVerifyResult(resultCode);
                if (resultCode == Activity.RESULT_OK) {
                    retryMoveAppIfNotMoved();
                    return;
                }
                resetHideAppStatus();
                finishSelf();
                return;
            }

            if (requestCode == INSTALLATION_ALERT_RETRY_REQ_CODE) {
                if (resultCode == Activity.RESULT_OK) {
                    setResult(Activity.RESULT_OK);
                }
                finishSelf();
                return;
            }

            // Code 9 is set-password for the default entry. On OK it reports the verify type (-1
            // when absent), records the face-detect success time, and still demands a secret if
            // XSpace has data but none is set.
            if (requestCode == SET_PASSWORD_FOR_NOTE_FILE_MANAGER_REQ_CODE) {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        verifyType = data.getIntExtra("privacy_verify_result_type", -1);
                    }
                    VLog.d("VerifyActivity", "verify type:" + verifyType);
                    VCodeEventUtils.reportVerify(String.valueOf(verifyType));
                    XSpaceSPUtils.saveLastFaceDetectSuccessDate(this, SystemClock.elapsedRealtime());
                    if (!hasSecret && xspaceHasData) {
                        showRetryDialog(SECRET_IS_NOT_SET_ALERT_GUIDE_REQ_CODE);
                        return;
                    }
                    proceedAfterVerify();
                    return;
                }
                finishSelf();
                return;
            }

            // Code 5 only forwards the result, then skips the rest of the chain and reaches the
            // final time-manager check and finishSelf.
            if (requestCode == CHOOSE_SECRET_LANCHER_CHECK_REQ_CODE) {
                setResult(resultCode);
            } else {
                // Code 7 is the dock retry. On OK the guide may open; otherwise privacy is marked
                // verified, dockShowSlideUri is notified and onVerifyPassed runs. Any other result
                // notifies the exit URI and returns RESULT_CANCELED.
                if (requestCode == FROM_DOCK_CHOOSE_SECRET_REQ_CODE) {
                    if (resultCode == RESULT_OK) {
                        if (!startGuideIfNeeded(context)) {
                            XSpaceUtils.privacyVerified = true;
                            XSpaceApp.getAppContext().getContentResolver().notifyChange(XSpaceUtils.dockShowSlideUri, null);
                            onVerifyPassed();
                        }
                        return;
                    }
                    shouldNotifyExit = true;
                    XSpaceApp.getAppContext().getContentResolver().notifyChange(XSpaceUtils.entranceGuideExitUri, null);
                    setResult(Activity.RESULT_CANCELED);
                    finishSelf();
                    return;
                }

                // Code 16 after the user set a secret. Example: a dock slide that found no secret
                // set pendingAfterVerify; here the flag is consumed, the guide may open, otherwise
                // launcher status becomes 1 if privacy is verified and dockShowSlideUri is
                // notified. Without that flag the normal proceedAfterVerify path runs. A non-OK
                // result notifies the exit URI.
                if (requestCode == SECRET_IS_NOT_SET_ALERT_GUIDE_REQ_CODE) {
                    if (resultCode == RESULT_OK) {
                        if (isLaunchVerify) {
                            setResult(RESULT_OK);
                        }
                        if (isLaunchVerify && isGallerySettingsEnter) {
                            finishSelf();
                            return;
                        }
                        if (!pendingAfterVerify) {
                            proceedAfterVerify();
                            return;
                        }
                        pendingAfterVerify = false;
                        if (startGuideIfNeeded(context)) {
                            TimeManagerUtil.notifyTimeManager(context, false);
                            return;
                        }
                        if (XSpaceUtils.privacyVerified) {
                            EnvironmentUtils.setLauncherStatus(context, 1);
                        }
                        XSpaceApp.getAppContext().getContentResolver().notifyChange(XSpaceUtils.dockShowSlideUri, null);
                        finishSelf();
                        return;
                    }
                    shouldNotifyExit = true;
                    XSpaceApp.getAppContext().getContentResolver().notifyChange(XSpaceUtils.entranceGuideExitUri, null);
                    finishSelf();
                    return;
                }

                // Code 8 is set-password for a non-dock slide. With a secret it passes. With no
                // secret but XSpace data it falls back to the code 7 retry. With neither it also
                // passes.
                if (requestCode == SET_PASSWORD_FOR_SLIDE_WIFI_REQ_CODE) {
                    if (resultCode == RESULT_OK) {
                        if (hasSecret) {
                            onVerifyPassed();
                            return;
                        }
                        if (xspaceHasData) {
                            showRetryDialog(FROM_DOCK_CHOOSE_SECRET_REQ_CODE);
                            return;
                        }
                        onVerifyPassed();
                        return;
                    }
                    setResult(Activity.RESULT_CANCELED);
                    finishSelf();
                    return;
                }

                if (requestCode == PRIVACY_VERIFY_RETRY_REQ_CODE) {
                    finishSelf();
                    return;
                }

                // Codes 20 and 21 share one outcome: RESULT_OK on success, otherwise the custom
                // result 3.
                if (requestCode == SET_PASSWORD_FORCE_REQ_CODE || requestCode == SET_PASSWORD_FORCE_REQ_CONTINUE_CODE) {
                    if (resultCode == RESULT_OK) {
                        setResult(Activity.RESULT_OK);
                        finishSelf();
                        return;
                    }
                    setResult(RESULT_MOVE_APP_NONE_GMS_FAIL);
                    finishSelf();
                    return;
                }

                if (requestCode == CHOOSE_SECRET_MOVE_HIDEAPP_REQ_CODE) {
                    if (resultCode == RESULT_OK) {
                        handleMoveAppOrFileEntry();
                    } else {
                        resetHideAppStatus();
                        finishSelf();
                    }
                    return;
                }

                // On OK the first-enter check is recorded as done before the deferred entry branch
                // is replayed; any other result just finishes.
                if (requestCode == CHOOSE_SECRET_FIRST_ENTER_TIMEMANAGER_REQ_CODE) {
                    if (resultCode == Activity.RESULT_OK) {
                        XSpaceSPUtils.resetFirstEnterWithTimeManagerChecked(context);
                        dispatchFirstEnterEntry();
                    } else {
                        finishSelf();
                    }
                    return;
                }

                // Only codes no earlier block matched reach this point, namely 2, 4 or 6 with a
                // non-OK result, and 3. For source "2" they undo dock state or the app move, and a
                // cancelled launch verify marks exit.
                if (TextUtils.equals("2", comeFrom)) {
                    if (isDockSlide) {
                        XSpaceUtils.privacyVerified = false;
                        XSpaceUtils.firstEnterAfterDock = false;
                        XSpaceApp.getAppContext().getContentResolver().notifyChange(XSpaceUtils.dockShowSlideUri, null);
                    } else if (isMoveApp) {
                        XSpaceSPUtils.defaultValue = hideUid;
                        XSpaceSPUtils.setHideAppUid(context,
                                PermissionUtils.excludeUidFromRestrictList(hideUid));
                        XSpaceApp.getAppContext().getContentResolver().notifyChange(XSpaceUtils.appMoveInFailUri, null);
                    }
                    if (isLaunchVerify && resultCode != RESULT_OK) {
                        shouldNotifyExit = true;
                    }
                }

                if (requestCode != INTRO_CHECK_REQ_CODE) {
                    setResult(resultCode);

                    // A cancelled launch verification on devices where isPfManageSupported is true
                    // tears the session down. For source "99" the exit action also goes to two
                    // other packages. The dock pause gap is set to -10000, the exit URI is
                    // notified except for gallery-settings and "9" entries, and the exit broadcast
                    // with the reset flag goes to this package.
                    if (isLaunchVerify && resultCode != Activity.RESULT_OK
                            && EnvironmentUtils.isPfManageSupported(context)) {
                        if (TextUtils.equals("99", comeFrom)) {
                            Intent exitIntent = new Intent();
                            exitIntent.setAction("com.vivo.xspace.action.EXIT_XSPACE_PAGE");
                            exitIntent.setPackage("com.vivo.gallery");
                            context.sendBroadcast(exitIntent);

                            exitIntent.setPackage("com.android.filemanager");
                            context.sendBroadcast(exitIntent);
                        }
                        XSpaceSPUtils.setLauncherDockPauseGap(XSpaceApp.getAppContext(), -10000L);
                        if (!isGallerySettingsEnter && !TextUtils.equals(comeFrom, "9")) {
                            shouldNotifyExit = true;
                            final Uri dockPrefiUri = XSpaceUtils.entranceGuideExitUri;
                            XSpaceApp.getAppContext().getContentResolver().notifyChange(dockPrefiUri, null);
                        }
                        final Intent exitIntent = new Intent();
                        exitIntent.setAction("com.vivo.xspace.action.EXIT_XSPACE_PAGE");
                        exitIntent.putExtra("extra_reset_xspace_status", true);
                        exitIntent.setPackage(context.getPackageName());
                        context.sendBroadcast(exitIntent);
                    }
                }

                // Code 3: for source "2" a non-OK result notifies the exit URI; any other source
                // receives the result code unchanged.
                if (requestCode == INTRO_CHECK_REQ_CODE) {
                    if (TextUtils.equals(comeFrom, "2")) {
                        if (resultCode != RESULT_OK) {
                            shouldNotifyExit = true;
                            final Uri dockPrefiUri = XSpaceUtils.entranceGuideExitUri;
                            XSpaceApp.getAppContext().getContentResolver().notifyChange(dockPrefiUri, null);
                        }
                    } else {
                        setResult(resultCode);
                    }
                }
            }

        } else {
            // Success branch: the verify screen may return privacy_verify_result_type, which is
            // reported as -1 when absent or when there is no data intent.
            if (data != null) {
                verifyType = data.getIntExtra("privacy_verify_result_type", -1);
            }
            VLog.d("VerifyActivity", "verify type:" + verifyType);
            VCodeEventUtils.reportVerify(String.valueOf(verifyType));
            // An inner-after-verify caller gets the raw result code, then still continues to the
            // shared steps below: the face-detect timestamp, the secret check and
            // startTargetActivity.
            if (isHandleInnerAfterVerify && (requestCode == CHOOSE_SECRET_REQ_CODE
                    || requestCode == CHOOSE_SECRET_DOUBLE_SLIDE_REQ_CODE)) {
                setResult(resultCode);
            } else {
                // File move with a verified secret returns here and leaves the activity open;
                // without a secret the set-secret retry (code 17) is shown.
                if (isMoveFile && (requestCode == CHOOSE_SECRET_REQ_CODE
                        || requestCode == CHOOSE_SECRET_DOUBLE_SLIDE_REQ_CODE)) {
                    if (hasSecret) {
                        return;
                    }
                    showRetryDialog(SECRET_IS_NOT_SET_ALERT_RETRY_REQ_CODE);
                    return;
                } else if (isMoveApp && (requestCode == CHOOSE_SECRET_REQ_CODE
                        || requestCode == CHOOSE_SECRET_DOUBLE_SLIDE_REQ_CODE)) {
                    if (hasSecret) {
                        handleMoveAppAndFinish();
                        return;
                    }
                    showRetryDialog(SECRET_IS_NOT_SET_ALERT_RETRY_REQ_CODE);
                    return;
                } else if (TextUtils.equals("2", comeFrom)) {
                    // isSecretSupported decides whether the path is reported and the time manager
                    // notified, or firstEnterAfterDock is left true. The slide time is recorded
                    // with elapsedRealtime, which counts from boot and is unaffected by wall-clock
                    // changes.
                    if (isDockSlide) {
                        if (isSecretSupported) {
                            VCodeEventUtils.reportExpPath(comeFrom);
                            TimeManagerUtil.notifyTimeManager(context, true);
                            XSpaceUtils.firstEnterAfterDock = false;
                        } else {
                            XSpaceUtils.firstEnterAfterDock = true;
                        }
                        XSpaceUtils.privacyVerified = true;
                        XSpaceSPUtils.setDockSlideRecord(XSpaceApp.getAppContext(), SystemClock.elapsedRealtime());

                        // No secret, existing data and double-slide support: pendingAfterVerify
                        // makes the code 16 result resume the dock path once a secret is set.
                        if (!hasSecret && xspaceHasData && isSecretSupported) {
                            pendingAfterVerify = true;
                            showRetryDialog(SECRET_IS_NOT_SET_ALERT_GUIDE_REQ_CODE);
                        } else {
                            if (startGuideIfNeeded(context)) {
                                TimeManagerUtil.notifyTimeManager(context, false);
                            } else {
                                PreloadUtils.preloadPriApps(context);
                                EnvironmentUtils.setLauncherStatus(context, 1);
                                XSpaceApp.getAppContext().getContentResolver().notifyChange(XSpaceUtils.dockShowSlideUri, null);
                                finishSelf();
                            }
                        }
                        return;
                    } else {
                        VCodeEventUtils.reportExpPath(comeFrom);
                        PreloadUtils.preloadPriApps(context);
                        EnvironmentUtils.setLauncherStatus(context, 1);
                        if (!isLaunchVerify) {
                            TimeManagerUtil.notifyTimeManager(context, true);
                        }
                        setResult(Activity.RESULT_OK);
                        finishSelf();
                        return;
                    }
                }
                // Launch verify passes when a secret exists or XSpace is empty; only source "9"
                // also preloads, sets launcher status and notifies the time manager. Data without
                // a secret triggers the code 18 retry.
                if (isLaunchVerify) {
                    if (hasSecret || !xspaceHasData) {
                        boolean isNoteEntry = TextUtils.equals(comeFrom, "9");
                        if (isNoteEntry) {
                            PreloadUtils.preloadPriApps(context);
                            EnvironmentUtils.setLauncherStatus(context, 1);
                        }
                        if (TextUtils.equals(comeFrom, "9")) {
                            TimeManagerUtil.notifyTimeManager(context, true);
                        }
                        setResult(Activity.RESULT_OK);
                        finishSelf();
                        return;
                    }
                    showRetryDialog(INSTALLATION_ALERT_RETRY_REQ_CODE);
                    return;
                }
            }

            // Records the success time, then requires a secret before the target starts whenever
            // XSpace already holds data.
            XSpaceSPUtils.saveLastFaceDetectSuccessDate(this, SystemClock.elapsedRealtime());
            if (!hasSecret && xspaceHasData) {
                showRetryDialog(SECRET_IS_NOT_SET_ALERT_GUIDE_REQ_CODE);
                return;
            }
            startTargetActivity();
        }

        // Reached by results that did not return earlier. When the virtual launcher is the default
        // home the time manager is notified with false before the finish.
        if (EnvironmentUtils.isDefaultHomeVirtualLauncher(context)) {
            TimeManagerUtil.notifyTimeManager(context, false);
        }
        finishSelf();
    }

    /**
     * Foldable devices get the splitter fields set first, so they are already in place when the
     * default back handling runs.
     */
    @Override
    public void onBackPressed() {
        if(CommonUtils.isFoldableDevice()) {
            handleForFold();
        }
        super.onBackPressed();
    }

    /**
     * Only on fold devices where the virtual launcher is the default home, the value held by
     * hasFingerprintEnabled, the backdrop is chosen again: the large drawable when
     * CommonUtils.isFold() is false, the small one otherwise.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        VLog.d("VerifyActivity", "onConfigurationChanged");
        if (isFoldDevice && hasFingerprintEnabled) {
            if (!CommonUtils.isFold()) {
                blurBackgroundRes = R.drawable.main_verify_blur_bg_large;
            } else {
                blurBackgroundRes = R.drawable.main_verify_blur_bg_small;
            }
            setBlurBackground(blurBackgroundRes);
        }
    }

    /**
     * handler and restoreState are created first, because the power-save exit below already posts
     * MSG_FINISH to handler. Flags are then reset, the launch extras read, and the method ends in
     * the first-use dialog, the guide page, handleProcess or finishSelf.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.context = this;
        handler = new ActivityHandler(this);
        ProInitUtils.initProUser();
        restoreState = XSpaceUniqueIds.INSTANCE.getOrCreateUniqueId(getIntent(), savedInstanceState);


        // 检查超级省电模式，决定是否提前终止启动流程
        final boolean isSuperPowerSaveModel = SystemProperties.getBoolean("sys.super_power_save", false);
        VLog.d("VerifyActivity", "isSuperPowerSaveModel: " + isSuperPowerSaveModel);
        // Exits only when the launcher has started and power save is on. The finish is posted 1000
        // ms later and the rest of onCreate is skipped, so no receiver is registered and
        // launchIntent stays null.
        if (EnvironmentUtils.isLauncherStarted() && isSuperPowerSaveModel) {
            Toast.makeText(XSpaceApp.getAppContext(), getString(R.string.verify_super_power_save_toast),
                    Toast.LENGTH_SHORT).show();
            handler.sendEmptyMessageDelayed(ActivityHandler.MSG_FINISH, 1000L);
            return;
        }

        Intent intent = getIntent();
        launchIntent = intent;
        isFromSetting = intent != null
                ? intent.getBooleanExtra("from_setting_item", false) : false;
        if (intent != null) {
            // This local variable comes from the come_from extra and only drives the global-search
            // check; the comeFrom field is filled later from from_source.
            String comeFrom = intent.getStringExtra("come_from");
            if (TextUtils.isEmpty(comeFrom)) {
                isFromGlobalSearch = false;
            } else {
                isFromGlobalSearch = comeFrom.contains("globalsearch");
            }
        }
        int contentLayout = isFromSetting ? R.layout.activity_verify_setting : R.layout.activity_transparent;
        setContentView(contentLayout);
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // ACTION_CLOSE_SYSTEM_DIALOGS carries a reason extra, and homeKeyReceiver acts only on
        // "homekey". isReceiverRegistered lets onDestroy skip unregistering after the early
        // power-save return.
        registerReceiver(this.homeKeyReceiver, filter);
        isReceiverRegistered = true;

        // Picks the backdrop size once; onConfigurationChanged repeats the large or small choice
        // later.
        isFoldDevice = CommonUtils.sFoldDevice;
        if (isFoldDevice) {
            if (!CommonUtils.isFold()) {
                blurBackgroundRes = R.drawable.main_verify_blur_bg_large;
            } else {
                blurBackgroundRes = R.drawable.main_verify_blur_bg_small;
            }
        } else {
            blurBackgroundRes = R.drawable.main_verify_blur_bg;
        }
        isSecretSupported = EnvironmentUtils.isLauncherSupportDoubleSlide(this.context);
        pendingAfterVerify = false;
        isSettingsFixedEntry = false;
        if (isFromSetting) {
            Window window = getWindow();
            window.setNavigationBarColor(Color.WHITE);
            int vis = window.getDecorView().getSystemUiVisibility();
            window.getDecorView().setSystemUiVisibility(vis
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            emptyPageLayout = findViewById(R.id.verify_empty_page);
            emptyPageLayout.setVisibility(View.VISIBLE);
        } else {
            GlobalTaskbarHideUtils.setTaskBarHidden(isFoldDevice, getWindow());
        }

        // virtualLauncherToast is a static field that outlives this activity, so it is emptied
        // before a new run can set it. The flags below are reset for the same reason.
        EnvironmentUtils.virtualLauncherToast = "";
        isMoveFile = false;
        isMoveApp = false;
        isLaunchVerifyGallery = false;
        isGallerySettingsEnter = false;
        isSetSecretFromInner = false;
        isFingerprintCheck = false;
        needSecretTips = true;
        encryptedFileList = null;
        mediaIdList = null;
        comeFrom = "";
        this.launchIntent = intent;
        try {

            // When the function status is positive, the async probes start and the
            // hide-app-restrict broadcast is sent once; the stored record keeps it from being sent
            // again.
            int status = XSpaceUtils.getFuncStatus(context);
            if (status > 0) {
                initAsyncStatus();
                if (!XSpaceUtils.getBooleanKeyData("xspace_hide_app_add_restrict")) {
                    Intent reinforce = new Intent("com.vivo.xspace.action.HANDLE_HIDE_APP_RESTRICT");
                    reinforce.setPackage("com.vivo.xspace");
                    XSpaceApp.getAppContext().sendBroadcast(reinforce);
                    XSpaceUtils.addRecord("xspace_hide_app_add_restrict", true);
                }
            }
        } catch (Exception ex) {
            XSpaceLog.logError("VerifyActivity", "add-restrict error:" + ex.toString());
        }

        if (intent != null) {
            try {
                // Holds isDefaultHomeVirtualLauncher at launch time; startTargetActivity and
                // onConfigurationChanged read it.
                hasFingerprintEnabled = EnvironmentUtils.isDefaultHomeVirtualLauncher(this.context);

                String from = intent.getStringExtra("from_source");
                comeFrom = from;
                XSpaceSPUtils.defaultText = from;

                VLog.d("VerifyActivity", "verify from_source:" + comeFrom);
                // An empty or missing from_source skips all setup and just finishes.
                if (!TextUtils.isEmpty(from)) {
                    isDockSlide = intent.getBooleanExtra("dock_handle", false);
                    if (isDockSlide) {
                        XSpaceSPUtils.setHasSlideDocker(this.context, true);
                    }

                    encryptedFileList = intent.getStringArrayListExtra("encryfile_list");
                    // The long array from the intent becomes mediaIdList, which
                    // buildMoveFilesIntent turns back into an array.
                    mediaIdList = XSpaceExtKt.toLongList(intent.getLongArrayExtra("mediaId_list"));

                    if (encryptedFileList != null) {
                        XSpaceLog.logDebug("VerifyActivity", "file-move size:" + encryptedFileList.size());
                    }

                    sourcePackageName = intent.getStringExtra("package_name");
                    // A missing or empty package_name extra is replaced by the calling package
                    // found through ReflectUtils.
                    if (sourcePackageName == null || sourcePackageName.isEmpty()) {
                        sourcePackageName = ReflectUtils.INSTANCE.getCallingPackage(this);
                    }
                    hideUid = intent.getIntExtra("hide_uid", -10000);
                    isLaunchVerify = intent.getBooleanExtra("launch_verify", false);
                    isLaunchVerifyGallery = intent.getBooleanExtra("launch_verify_gallery", false);
                    isGallerySettingsEnter = intent.getBooleanExtra("gallery_settings_enter", false);
                    // Live blur only for a launch verify that is not a gallery-settings entry or a
                    // "2" source, on devices where isPfManageSupported is true; handleProcess
                    // otherwise uses the fixed drawable.
                    useBlurBackground = isLaunchVerify && !isGallerySettingsEnter && !TextUtils.equals(comeFrom, "2")
                            && EnvironmentUtils.isPfManageSupported(this.context);

                    isSetSecretFromInner = intent.getBooleanExtra("set_secret_from_inner", false);
                    needBlur = intent.getBooleanExtra("privacy_verify_customize_need_blur", false);
                    isFuncSwitchCheck = intent.getBooleanExtra("func_switch_check", false);
                    exitXSpaceType = intent.getIntExtra("exit_xspace_type", -1);
                    upgradeGuideEntrance = intent.getStringExtra("upgrade_guide_entrance");

                    isEntranceSetSecret = intent.getBooleanExtra("entrance_set_secret", false);
                    isFingerprintCheck = intent.getBooleanExtra("func_fingerprint_check", false);
                    isSettingsFixedEntry = TextUtils.equals(comeFrom, "settings_fixed");
                    isHandleInnerAfterVerify = intent.getBooleanExtra("handle_inner_after_verify", false);
                    boolean isRooted = SecureSettings.isRootSelinuxEnforcing();
                    // The toast and report are skipped when an exit type was supplied or the
                    // source is "11".
                    if (isRooted && exitXSpaceType == -1 && !TextUtils.equals("11", comeFrom)) {
                        Toast.makeText(context,
                                context.getString(R.string.verify_root_toast), Toast.LENGTH_SHORT).show();
                        VLog.i("VerifyActivity", "exit due-to device-root.");
                        VCodeEventUtils.reportTypeSelect("1");
                    }

                    if (hideUid > 0) {
                        isMoveApp = true;
                    }

                    // Example: on a newer ROM at first entry, double-slide unsupported and a dock
                    // slide go straight to handleProcess. Every other first-entry case shows the
                    // first-use dialog, and handleProcess then waits for its d callback.
                    if (XSpaceSPUtils.isFirstEnterXspace(this.context) && EnvironmentUtils.isFtRom141Plus) {
                        if (!isSecretSupported) {
                            if (!isDockSlide) {
                                showFirstUseDialog();
                            } else {
                                handleProcess(intent, exitXSpaceType);
                            }
                        } else {
                            showFirstUseDialog();
                        }
                    } else {
                        boolean enterGuidePage = false;
                        // The guide page opens on older ROMs for any upgrade entrance, and on
                        // newer ROMs only for files_move; in both cases the activity finishes
                        // behind it.
                        if (!TextUtils.isEmpty(upgradeGuideEntrance)) {
                            if (!EnvironmentUtils.isFtRom141Plus
                                    || TextUtils.equals(upgradeGuideEntrance, "files_move")) {
                                XSpaceLog.logDebug("VerifyActivity", "handleProcess: enterGuide");
                                enterGuidePage = true;
                                Intent guideIntent = buildGuideIntent();
                                try {
                                    startActivity(guideIntent);
                                } catch (Exception ex) {
                                    XSpaceLog.logError("VerifyActivity", ex.toString());
                                }

                                finishSelf();
                            }
                        }

                        if (!enterGuidePage) {
                            boolean needShowFirstUseDialog = XSpaceSPUtils.isFirstEnterXspace(this.context);
                            if (needShowFirstUseDialog) {
                                showFirstUseDialog();
                            } else {
                                handleProcess(intent, exitXSpaceType);
                            }
                        }
                    }
                } else {
                    finishSelf();
                }
            } catch (Exception ex) {
                VLog.d("VerifyActivity", "intent error = " + ex.getMessage());
                finishSelf();
            }
        } else {
            finishSelf();
        }
    }

    /**
     * Reacts to the home key while a privacy verification started by a launch verify is pending.
     * Except for source "9" and the gallery cases of "3", it resets verify status, marks exit,
     * sets the dock pause gap, notifies the exit URI, broadcasts the reset action, notifies the
     * time manager when the virtual launcher is home, and finishes. Its gallery test matches the
     * one in handleProcess and onActivityResult.
     */
    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            if (isLaunchVerify && isWaitingPrivacyVerify && "homekey".equals(reason)) {
                boolean isNote = TextUtils.equals(comeFrom, "9");
                boolean isGallery = TextUtils.equals(comeFrom, "3") &&
                        (isGallerySettingsEnter || !isLaunchVerifyGallery);
                if (isNote || isGallery) {
                    return;
                }
                EnvironmentUtils.setXspaceVerifyStatus(VerifyActivity.this.context, 0);
                shouldNotifyExit = true;
                XSpaceLog.logDebug("VerifyActivity", "exit notify");
                XSpaceSPUtils.setLauncherDockPauseGap(XSpaceApp.getAppContext(), -10000L);

                final Uri dockPrefiUri = XSpaceUtils.entranceGuideExitUri;
                XSpaceApp.getAppContext().getContentResolver().notifyChange(dockPrefiUri, null);
                final Intent exitIntent = new Intent();
                exitIntent.setAction("com.vivo.xspace.action.EXIT_XSPACE_PAGE");
                exitIntent.putExtra("extra_reset_xspace_status", true);
                exitIntent.setPackage(VerifyActivity.this.context.getPackageName());
                VerifyActivity.this.context.sendBroadcast(exitIntent);

                if (EnvironmentUtils.isDefaultHomeVirtualLauncher(VerifyActivity.this.context)) {
                    TimeManagerUtil.notifyTimeManager(VerifyActivity.this.context, false);
                }

                finishSelf();
            }
        }
    };

    /**
     * Cleanup runs in separate try blocks so a failure in one step does not skip the later ones. A
     * "2" launch verify that never reached finishSelf notifies the time manager with false before
     * dialogs, animation, pool and observer are released.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            if (isReceiverRegistered) {
                unregisterReceiver(this.homeKeyReceiver);
            }
        } catch (Exception ex) {

        }

        try {
            if (!isFinished && isLaunchVerify && TextUtils.equals(comeFrom, "2")) {
                TimeManagerUtil.notifyTimeManager(context, false);
            }

            try {
                if (currentDialog != null && currentDialog.isShowing()) {
                    currentDialog.dismiss();
                }
            } catch (Exception ex) {
                XSpaceLog.logError("VerifyActivity", "onDestroy error:" + ex.toString());
            }

            if (slideAnimView != null) {
                slideAnimView.cancelAnimation();
                slideAnimView.removeAllAnimatorListeners();
            }

            if (initExecutor != null) {
                initExecutor.shutdownNow();
            }
            if (nightModeObserver != null) {
                XSpaceApp.getAppContext().getContentResolver().unregisterContentObserver(nightModeObserver);
            }
        } catch (Exception ex) {

        }

        // Runs only when the activity is really finishing, not when it is being recreated for a
        // configuration change, and only if an exit flag was set.
        if (isFinishing() && (shouldExitXSpace || shouldNotifyExit)) {
            PackageManagerCompat.makeAllStartingHiddenToHidden(context);
        }
    }

    /**
     * If the intro dialog is still pending, a pause counts as abandoning it: a set hide UID is
     * recorded as a failed move and the activity finishes. A settings-launched dialog is dismissed
     * and the activity calls finish() directly, which skips the suppression in finishSelf.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (isVerifyPending) {
            XSpaceLog.logDebug("VerifyActivity", "onPause without verify==>");
            if (hideUid != -10000) {
                XSpaceSPUtils.defaultValue = hideUid;
                XSpaceSPUtils.setHideAppUid(context,
                        PermissionUtils.excludeUidFromRestrictList(hideUid));
                XSpaceApp.getAppContext().getContentResolver().notifyChange(XSpaceUtils.appMoveInFailUri, null);
            }
            finishSelf();
        }

        try {
            if (currentDialog != null && currentDialog.isShowing() && isFromSetting) {
                currentDialog.dismiss();
                currentDialog = null;
                finish();
            }
        } catch (Exception ex) {
            XSpaceLog.logError("VerifyActivity", "onPause error:" + ex.toString());
        }

    }

    /**
     * The slide flag is cleared before super.onResume. needRefreshPhotoAccess is set when the
     * photo-access dialog sent the user to settings; on return the move service gets -1 unless
     * media file access is supported and both image-access states are true, in which case it gets
     * 0.
     */
    @Override
    protected void onResume() {
        SecureSettings.doubleUpSlideEnabled = false;
        super.onResume();

        if (needRefreshPhotoAccess) {
            VLog.d("VerifyActivity", "已修改照片访问范围");
            needRefreshPhotoAccess = false;
            boolean isMediaFileAccessSupported = PermissionManagerUtil
                    .isMediaFileAccessSupported(this);
            boolean[] imgAccessState = PermissionManagerUtil
                    .getImgAccessState(this, getPackageName(), false);
            if (!isMediaFileAccessSupported || !imgAccessState[0] || !imgAccessState[1]) {
                moveInOutService.postMoveOutResult(-1);
            } else {
                moveInOutService.postMoveOutResult(0);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        XSpaceUniqueIds.INSTANCE.putUniqueId(this.restoreState, outState);
    }

    /**
     * Static handler with a weak reference, so delayed messages do not keep a destroyed activity
     * reachable, and a message is ignored once the activity has been collected. It is created on
     * the main thread in onCreate, so every message runs there.
     */
    private static class ActivityHandler extends Handler {
        private final WeakReference<VerifyActivity> activityRef;
        public static final int MSG_SHOW_DIALOG = 1;
        public static final int MSG_FINISH = 2;
        public static final int MSG_FINISH_SAFELY = 3;
        public static final int MSG_MOVE_TO_VIRTUAL_SPACE = 4;

        public ActivityHandler(VerifyActivity context) {
            super();
            activityRef = new WeakReference<VerifyActivity>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            VerifyActivity mainInstance = null;
            mainInstance = activityRef.get();
            if (what == MSG_SHOW_DIALOG) {
                if (mainInstance != null) {
                    mainInstance.showDialogSafely(mainInstance.currentDialog);
                }
            } else {
                if (what == MSG_FINISH) {
                    if (mainInstance != null) {
                        mainInstance.finishSelf();
                    }
                }else{
                    // finish() is called directly because finishSelf already passed its checks
                    // before posting this message.
                    if (what == MSG_FINISH_SAFELY) {
                        if (mainInstance != null) {
                            mainInstance.finish();
                        }
                    }else {
                        if(what == MSG_MOVE_TO_VIRTUAL_SPACE){
                            if (mainInstance != null && !mainInstance.isFinishing()) {
                                mainInstance.launchVerifyOrMove();
                            }
                        }

                    }
                }
            }
            super.handleMessage(msg);
        }
    }

    /**
     * The listener paired with R.string.verify_photo_access_settings sets isRetryRequested and
     * dismisses the dialog. The dismiss listener then opens the photo control page on API 33+ or
     * the app permission settings otherwise, and sets needRefreshPhotoAccess so onResume reports
     * the new state. The listener paired with R.string.got_it posts 0 to the move service.
     */
    public void showPhotoAccessDialog(boolean isMoveFile) {
        if (secretDialog != null && secretDialog.isShowing()) {
            secretDialog.dismiss();
            secretDialog = null;
        }
        o_2 builder = new o_2(VerifyActivity.this, -2);
        n_2.q(true);
        int strId = isMoveFile ? R.string.verify_photo_access_files_message : R.string.verify_photo_access_apps_message;
        builder.n(XSpaceApp.getAppContext().getResources().getString(R.string.verify_photo_access_title));
        builder.e(XSpaceApp.getAppContext().getResources().getString(strId));
        builder.i(R.string.verify_photo_access_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                currentDialog = null;
                isRetryRequested = true;
            }
        });
        builder.g(R.string.got_it, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                moveInOutService.postMoveOutResult(0);
            }
        });
        secretDialog = builder.a();
        secretDialog.setCanceledOnTouchOutside(false);
        secretDialog.setCancelable(false);
        secretDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        secretDialog.getWindow().setDimAmount(0.4f);
        secretDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (dialog instanceof AlertDialog) {
                    AlertDialog alertDialog = (AlertDialog) dialog;
                    Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    button.setBackground(getResources().getDrawable(R.drawable.vigour_alert_dialog_btn_background_ok, null));
                    button.setTextColor(getResources().getColorStateList(R.color.vigour_alert_dialog_btn_text_ok, null));
                    // The variable-font weight axis is set to 700 for the positive button and 600
                    // for the negative one.
                    button.getPaint().setFontVariationSettings("'wght' 700");
                    TextView dialogBtnNeg = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    dialogBtnNeg.setTextColor(getResources().getColorStateList(
                            R.color.vigour_alert_dialog_btn_text_cancel, null));
                    dialogBtnNeg.getPaint().setFontVariationSettings("'wght' 600");
                }
            }
        });
        secretDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (isRetryRequested) {
                    isRetryRequested = false;
                    needRefreshPhotoAccess = true;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        PermissionManagerUtil.openPicControlPage(VerifyActivity.this,
                                VerifyActivity.this.getPackageName(),
                                getString(R.string.verify_photo_access_page_label), false);
                    } else {
                        PermissionManagerUtil.openAppPermissionSettings(VerifyActivity.this,
                                VerifyActivity.this.getPackageName());
                    }
                }
            }
        });
        if (isFromSetting) {
            secretDialog.getWindow().setType(
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }
        currentDialog = secretDialog;
        handler.sendEmptyMessageDelayed(ActivityHandler.MSG_SHOW_DIALOG, 300L);

    }

    /**
     * Shared dialog for cases where no secret is set; dialogType selects the behaviour and is also
     * the request code used if the user chooses to set one now. Codes 17 and 19 use the retry-set
     * title, every other code the no-secret title.
     */
    public void showRetryDialog(final int dialogType) {
        if (secretGuideDialog != null && secretGuideDialog.isShowing()) {
            secretGuideDialog.dismiss();
            secretGuideDialog = null;
        }
        o_2 builder = new o_2(VerifyActivity.this, -2);
        n_2.q(true);
        int strId = (dialogType == SECRET_IS_NOT_SET_ALERT_RETRY_REQ_CODE
                || dialogType == PRIVACY_VERIFY_RETRY_REQ_CODE)
                ? R.string.verify_retry_set_secret_title
                : R.string.verify_retry_no_secret_title;
        builder.n(XSpaceApp.getAppContext().getResources().getString(strId));
        builder.i(R.string.verify_retry_set_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                currentDialog = null;
                isRetryRequested = true;
            }
        });
        builder.g(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                XSpaceUtils.privacyVerified = false;
                final Uri dockShowSlideUri = XSpaceUtils.dockShowSlideUri;
                XSpaceApp.getAppContext().getContentResolver().notifyChange(dockShowSlideUri, null);
                // The cancel listener always clears privacyVerified and notifies dockShowSlideUri
                // first. Example outcomes: 17 also restores the hide app; 20 returns result 2 and
                // 21 RESULT_CANCELED; 7 and 16 only set keyguardSecure. Unlisted types such as 3
                // mark exit and, unless the set-secret came from inside, set launcher status 0 and
                // notify the exit URI. Each path finishes after 500 ms.
                if (dialogType != FROM_DOCK_CHOOSE_SECRET_REQ_CODE
                        && dialogType != SECRET_IS_NOT_SET_ALERT_GUIDE_REQ_CODE) {
                    if (dialogType == SECRET_IS_NOT_SET_ALERT_RETRY_REQ_CODE) {
                        resetHideAppStatus();
                        handler.sendEmptyMessageDelayed(ActivityHandler.MSG_FINISH,
                                500L);
                    } else if (dialogType == INSTALLATION_ALERT_RETRY_REQ_CODE
                            || dialogType == PRIVACY_VERIFY_RETRY_REQ_CODE) {
                        handler.sendEmptyMessageDelayed(ActivityHandler.MSG_FINISH,
                                500L);
                    } else if (dialogType == SET_PASSWORD_FORCE_REQ_CODE) {
                        setResult(2);
                        handler.sendEmptyMessageDelayed(ActivityHandler.MSG_FINISH,
                                500L);
                    } else if (dialogType == SET_PASSWORD_FORCE_REQ_CONTINUE_CODE) {
                        setResult(Activity.RESULT_CANCELED);
                        handler.sendEmptyMessageDelayed(ActivityHandler.MSG_FINISH,
                                500L);
                    } else {
                        shouldExitXSpace = true;
                        SecureSettings.keyguardSecure = true;
                        if (!isSetSecretFromInner) {
                            XSpaceLog.logDebug("VerifyActivity", "exit notify");
                            shouldNotifyExit = true;
                            EnvironmentUtils.setLauncherStatus(context, 0);
                            final Uri dockPrefiUri = XSpaceUtils.entranceGuideExitUri;
                            XSpaceApp.getAppContext().getContentResolver().notifyChange(dockPrefiUri, null);
                        }
                        handler.sendEmptyMessageDelayed(ActivityHandler.MSG_FINISH, 500L);
                    }
                } else {
                    SecureSettings.keyguardSecure = true;
                    handler.sendEmptyMessageDelayed(ActivityHandler.MSG_FINISH, 500L);
                }
            }
        });
        secretGuideDialog = builder.a();
        secretGuideDialog.setCanceledOnTouchOutside(false);
        secretGuideDialog.setCancelable(false);
        secretGuideDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        secretGuideDialog.getWindow().setDimAmount(0.4f);
        secretGuideDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (dialog instanceof AlertDialog) {
                    AlertDialog alertDialog = (AlertDialog) dialog;
                    Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    button.setBackground(getResources().getDrawable(R.drawable.vigour_alert_dialog_btn_background_ok, null));
                    button.setTextColor(getResources().getColorStateList(R.color.vigour_alert_dialog_btn_text_ok, null));
                    button.getPaint().setFontVariationSettings("'wght' 700");
                    TextView dialogBtnNeg = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    dialogBtnNeg.setTextColor(getResources().getColorStateList(
                            R.color.vigour_alert_dialog_btn_text_cancel, null));
                    dialogBtnNeg.getPaint().setFontVariationSettings("'wght' 600");
                }
            }
        });
        secretGuideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Only after the confirm listener set isRetryRequested: keyguardSecure is cleared
                // and the plain secret-lock chooser is launched with dialogType as request code.
                // It carries none of the extras from buildChooseSecretIntent and leaves
                // isWaitingPrivacyVerify unchanged.
                if (isRetryRequested) {
                    SecureSettings.keyguardSecure = false;
                    final Intent guideIntent = new Intent();
                    guideIntent.setComponent(new ComponentName(
                            "com.android.settings", "com.vivo.settings.secret.ChooseSecretLockGeneric"));
                    startActivityForResult(guideIntent, dialogType);
                }
            }
        });
        if (isFromSetting) {
            secretGuideDialog.getWindow().setType(
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }
        currentDialog = secretGuideDialog;
        // Code 3 waits 650 ms before showing; every other type waits 100 ms.
        handler.sendEmptyMessageDelayed(ActivityHandler.MSG_SHOW_DIALOG,
                dialogType == INTRO_CHECK_REQ_CODE ? 650L : 100L);
    }
}
