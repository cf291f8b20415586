package com.vivo.xspace.ui.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.appbar.AppBarLayout;
import com.torviria.widget.components.divider.VDivider;
import com.torviria.widget.components.switches.VMoveBoolButton;
import com.torviria.widget.dialog.n_2;
import com.torviria.widget.dialog.o_2;
import com.torviria.widget.toolbar.VToolbar;
import com.vivo.springkit.nestedScroll.nestedrefresh.NestedScrollRefreshLoadMoreLayout;
import com.vivo.xspace.R;
import com.vivo.xspace.XSpaceApp;
import com.vivo.xspace.common.BaseActivity;
import com.vivo.xspace.common.data.utils.PermissionUtils;
import com.vivo.xspace.common.data.utils.XSpaceSPUtils;
import com.vivo.xspace.common.data.utils.XSpaceUtils;
import com.vivo.xspace.common.data.utils.VCodeEventUtils;
import com.vivo.xspace.filecheck.space.XspaceStorageActivity;
import com.vivo.xspace.utils.CommonUtils;
import com.vivo.xspace.utils.SizeResult;
import com.vivo.xspace.widget.AppBarStateChangeListener;
import com.vivo.xspace.widget.FaceDetectView;
import com.vivo.xspace.widget.FileNumberView;
import com.vivo.xspace.widget.HanyiTextView;
import com.vivo.xspace.widget.SettingNetPermissionButton;
import com.vivo.xspace.widget.SettingPermissionButton;
import com.vivo.xspace.widget.SingleChoiceDialog;
import com.vivo.xspace.widget.XCollapsingToolbarLayout;
import com.vivo.xspace.ui.wallpaper.crop.ScreenMetrics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;

import model.DialogInfo;
import app.compat.util.AccessibilityUtils;
import app.compat.util.BiometricsUtils;
import app.compat.util.EnvironmentUtils;
import app.compat.util.FaceUtil;
import app.compat.util.PackageManagerCompat;
import app.compat.util.SecureSettings;
import app.compat.util.ThreadPools;
import app.compat.util.ToastUtils;
import app.compat.util.UiUtils;
import app.compat.util.XSpaceLog;

import vivo.util.VLog;

/**
 * Serves as the listener for both kinds of permission button and as the scrim listener of the
 * collapsing toolbar, so the two onButtonClick overloads and onScrimsShownChanged are called back
 * by those widgets, not by this class.
 */
public class SecuritySettingsActivity extends BaseActivity implements SettingPermissionButton.OnPermissionButtonClickListener, SettingNetPermissionButton.OnNetPermissionButtonClickListener, XCollapsingToolbarLayout.OnScrimsListener {

    private static final String TAG = "SecuritySettingsActivity";
    /**
     * Selectors passed to refreshSwitchState; each picks which view's accessibility state is
     * rebuilt, and any other value does nothing.
     */
    private static final int STATE_STORAGE = 0;
    private static final int STATE_FACEUNLOCK = 1;
    private static final int STATE_PRIVACYSPACE = 2;

    /**
     * Read once in onCreate before initViews, because refreshFingerAndFaceState and the face row's
     * click handler branch on it.
     */
    private boolean privacyFingerSupported;
    /**
     * Static, so once a change is made in one instance the flag stays set for later instances in
     * the same process; onPause uses it to decide whether to notify hideWhenLockUri.
     */
    private static boolean privacySwitchChanged = false;
    private RelativeLayout headerLayout;
    private ImageView headerImage;
    /**
     * True only when the system property reads exactly "true"; a missing property yields the
     * default "unknown" and so false. Evaluated once when the class loads and used to pick the
     * header title text.
     */
    private static boolean secpSupported = TextUtils.equals(SystemProperties.get("ro.vivo.secp.support", "unknown"), "true");
    private HanyiTextView hanyiTitleView;
    private RelativeLayout fingerprintLayout;
    private NestedScrollRefreshLoadMoreLayout refreshLayout;
    private RelativeLayout storageLayout;
    private VToolbar toolbar;
    private RelativeLayout secretTypeLayout;
    private TextView secretTypeText;
    private VMoveBoolButton privacySwitch;
    private VDivider dividerFirst;
    private VDivider dividerSecond;
    private VDivider dividerThird;
    private SingleChoiceDialog optionDialog;
    private RelativeLayout enterTypeLayout;
    private ImageView enterTypeRedDot;
    private RelativeLayout switchLayout;
    private VMoveBoolButton faceUnlockSwitch;
    private SettingPermissionButton locationPermissionButton;
    private TextView titleView;
    private TextView faceStatus;
    private TextView fingerprintStatus;
    private RelativeLayout faceLayout;
    private TextView subtitleView;
    /**
     * Backs the verify-timing chooser together with optionTitles and optionValues; the three are
     * filled from parallel resource arrays and indexed by selectedIndex, so they must keep the
     * same length and order.
     */
    private ArrayList<String> optionDescriptions = new ArrayList<String>();
    /**
     * Captured from the night-mode check in initToolbar; while true, updateNavigationIconTint
     * leaves the icon tint alone.
     */
    private Boolean darkModeEnabled = Boolean.FALSE;
    private FaceDetectView faceDetectView;
    /**
     * Set by packageChangeReceiver and cleared in onResume, which then fetches file statistics
     * once more.
     */
    private boolean needRefresh;
    /**
     * Lazily loaded tint list for the navigation icon; navIconTintDark is its counterpart, and
     * each is loaded the first time its header state needs it.
     */
    private ColorStateList navIconTintLight;
    private AppBarLayout appBarLayout;
    private FileNumberView fileNumberView;
    private ColorStateList navIconTintDark;
    private TextView tvPrivacyDesc;
    private TextView tvStorageTitle;
    private TextView tvCameraTitle;
    private TextView tvLocationTitle;
    private TextView tvMicrophoneTitle;
    private LinearLayout cardFirst;
    private LinearLayout cardSecond;
    private SettingPermissionButton cameraPermissionButton;
    private SettingPermissionButton microphonePermissionButton;
    private ImageView settingsRedDot;
    /**
     * Row of the current verify timing in the option lists; it starts from the stored value and is
     * updated by the chooser dialog.
     */
    private int selectedIndex = 0;

    /**
     * Mirrors whether a secret password exists, as last read by refreshFingerAndFaceState; the
     * fingerprint row's click chooses its target from it.
     */
    private boolean fingerprintEnabled;
    /**
     * Records which caller opened the verify page: true from the face row, false from onResume.
     * onActivityResult reads it to choose between opening fingerprint settings and tearing the
     * entrance down.
     */
    private boolean verifyIsSceneVerify;
    private ImageView accountArrow;
    private RelativeLayout accountLayout;
    private View headerView;
    private XCollapsingToolbarLayout collapsingToolbar;
    /**
     * Shared toast helper obtained in onCreate; the permission-button listeners and callbacks show
     * their feedback through it, and finish cancels it.
     */
    private ToastUtils permissionManager;
    private SettingNetPermissionButton wlanPermissionButton;
    private SettingNetPermissionButton mobilePermissionButton;
    /**
     * Refreshed in onResume from the enrolled face templates; the face switch enables detection
     * directly when true and starts enrollment otherwise.
     */
    private boolean faceEnrolled;
    /**
     * Created in onCreate before initViews, since initViews already submits the statistics task;
     * shut down in onDestroy.
     */
    private ExecutorService executor;
    /**
     * Request codes for startActivityForResult; onActivityResult dispatches on them, so the three
     * must stay distinct.
     */
    final int requestVerifyPage = 0x3E8;
    final int requestSecretVerify = 0x44C;
    final int requestFaceEnroll = 0x514;

    /**
     * Re-applies the dimension-based margins and widths after a configuration change, since params
     * set earlier do not follow new resources by themselves. tvPrivacyDesc and dividerThird are
     * touched only on pads because initViews assigns them only there.
     */
    private void applyLayoutParams() {
        adjustAppBarHeight(appBarLayout);
        setEndMargin(headerView);
        setEndMargin(titleView);
        setEndMargin(subtitleView);
        fileNumberView.setMarginEnd();
        setStartMargin(tvStorageTitle);
        setStartMargin(tvCameraTitle);
        setStartMargin(tvMicrophoneTitle);
        setStartMargin(titleView);
        setStartMargin(tvLocationTitle);
        setStartMargin(subtitleView);
        setEndMarginAndWidth(cardFirst);
        setEndMarginAndWidth(cardSecond);
        setEndMarginAndWidth(cardThird);
        setFixedWidthLarge(wlanPermissionButton);
        setFixedWidthLarge(mobilePermissionButton);
        setFixedWidthSmall(locationPermissionButton);
        setFixedWidthSmall(microphonePermissionButton);
        setFixedWidthSmall(cameraPermissionButton);
        setHorizontalMargins(dividerFirst);
        setHorizontalMargins(findViewById(R.id.divider_wlan_mobile));
        setHorizontalMargins(dividerSecond);
        if (EnvironmentUtils.sIsPad) {
            setStartMargin(tvPrivacyDesc);
            setHorizontalMargins(dividerThird);
        }
        // Picks the header art the same way initViews does on pads, and resets it to the default
        // image otherwise.
        headerImage.setImageResource(EnvironmentUtils.sIsPad ? R.drawable.xspace_security_header_v_bg : R.drawable.xspace_security_header_bg);
        // Runs last so that on an unfolded foldable the fold width limit replaces the card widths
        // just set by setEndMarginAndWidth.
        adjustFoldWidths();
    }

    private RelativeLayout cardThird;
    private ArrayList<String> optionTitles = new ArrayList<String>();
    private ArrayList<Integer> optionValues = new ArrayList<Integer>();

    /**
     * Opens face enrollment as a transparent activity; its outcome returns to onActivityResult
     * under requestFaceEnroll, where the switch is set from the result.
     */
    private void startFaceEnroll() {
        Intent enrollIntent = new Intent();
        enrollIntent.setAction("android.intent.vivo.FACE_ENROLL_TRANSPARENT");
        enrollIntent.setPackage("com.vivo.faceunlock");
        enrollIntent.putExtra("from", "com.vivo.xspace.SecuritySettings_facedetect");
        startActivityForResult(enrollIntent, requestFaceEnroll);
    }

    /**
     * Stores the caller flag before launching so onActivityResult can interpret the result; the
     * extras tell the verify page it was opened from inside the app to set a secret.
     */
    private void startVerifyPage(boolean showPrivacySpace) {
        verifyIsSceneVerify = showPrivacySpace;
        Intent verifyIntent = new Intent();
        verifyIntent.setAction("com.vivo.xspace.action.VERIFY_PAGE");
        verifyIntent.setPackage("com.vivo.xspace");
        verifyIntent.putExtra("from_source", "13");
        verifyIntent.putExtra("entrance_set_secret", true);
        verifyIntent.putExtra("set_secret_from_inner", true);
        startActivityForResult(verifyIntent, requestVerifyPage);
    }

    /**
     * Runs on the executor thread: the size query happens off the UI thread and only the view
     * update is posted back. A null result is logged and leaves the view unchanged.
     */
    private void fetchFileStatistics() {
        SizeResult sizeResult = app.compat.util.XSpaceUtils.getSizeFromFileManager(this);
        if (sizeResult == null) {
            XSpaceLog.logDebug(TAG, "fetchFileStatisticsInfo >> sizeResult is null");
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The storage row's accessibility description is rebuilt right after the number is
                // set, since it is built from the view's current file number.
                if (fileNumberView != null) {
                    fileNumberView.setStatisticsNumberWithAnim(sizeResult);
                    refreshSwitchState(STATE_STORAGE);
                }
            }
        });
    }

    /**
     * Reuses the same list object, clearing it first, so repeated loads do not append duplicates;
     * the return value is the field itself.
     */
    private ArrayList<String> loadOptionTitles() {
        if (optionTitles != null) {
            optionTitles.clear();
        }
        String[] titles = getResources().getStringArray(R.array.launcher_icon_verify_timing_entities);
        Collections.addAll( optionTitles, titles);
        return optionTitles;

    }

    private ArrayList<String> loadOptionDescriptions() {
        if (optionDescriptions != null) {
            optionDescriptions.clear();
        }
        String[] descriptions = getResources().getStringArray(R.array.launcher_icon_verify_timing_entities_tips);
        Collections.addAll(optionDescriptions, descriptions);
        return optionDescriptions;
    }

    /**
     * Builds the intent that sends the user to the system secret-lock screen for verification. The
     * biometrics extra is a two-part string whose second part becomes 1 only when face
     * verification is not disabled and face unlock is enabled for the privacy space.
     */
    private Intent getVerifySecretIntent() {
        VLog.d(TAG, "getVerifySecretIntent");
        Intent verifyIntent = new Intent();
        verifyIntent.putExtra("package_name", getPackageName());
        verifyIntent.setComponent(new ComponentName("com.android.settings",
                "com.vivo.settings.secret.ChooseSecretLockGeneric"));
        // xspace biometric verify type
        if (BiometricsUtils.isXspaceFingerprintVerifyEnabled(this)) {
            verifyIntent.putExtra("privacy_verify_customize_fingertype", 4);
        }
        boolean openFaceUnlock = !(EnvironmentUtils.isFaceVerifyDisabled())
                && BiometricsUtils.isFaceUnlockPrivacyEnabled(this);
        String supportBiometrics = openFaceUnlock ? "1,1" : "1,0";
        verifyIntent.putExtra("privacy_verify_customize_support_biometrics_type", supportBiometrics);
        verifyIntent.putExtra("privacy_verify_customize_need_blur", true);
        return verifyIntent;
    }

    /**
     * Maps a stored verify-timing value to its row in the chooser: 0 to 0, 1 to 1, 5 to 2 and 10
     * to 3. Any other value falls to row 0, so an unknown stored value shows the first option.
     */
    private int codeToSecretTypeIndex(int code) {
        int index = 0;
        switch (code) {
            case 0:
                index = 0;
                break;
            case 1:
                index = 1;
                break;
            case 5:
                index = 2;
                break;
            case 10:
                index = 3;
                break;
            default:
                break;
        }
        return index;
    }

    /**
     * Night mode is read before the tint update because updateNavigationIconTint skips tinting
     * while it is on; the first call passes true, matching the expanded header with scrims hidden.
     */
    private void initToolbar() {// 初始化工具栏
        darkModeEnabled = UiUtils.isNightModeUsed(this);
        toolbar = (VToolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(3859);
        updateNavigationIconTint(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        NestedScrollView scrollView = findViewById(androidx.constraintlayout.widget.R.id.scrollView);
        // Tapping the title returns both the header and the content to the top: the app bar
        // expands with animation, scrims hide, and the scroll view scrolls to its origin.
        toolbar.setOnTitleClickListener(new View.OnClickListener() { // 设置标题点击事件
            @Override
            public void onClick(View v) {
                appBarLayout.setExpanded(true, true);
                collapsingToolbar.setScrimsShown(false, true);
                scrollView.smoothScrollTo(0,0);
            }
        });
    }

    /**
     * Converts the resource int array into boxed values in the reused list; these values are what
     * gets stored as the verify time.
     */
    private ArrayList<Integer> loadOptionValues() {
        if (optionValues != null) {
            optionValues.clear();
        }
        int[] values = getResources().getIntArray(R.array.launcher_icon_verify_timing_values);
        for (int value : values) {
            optionValues.add(Integer.valueOf(value));
        }

        return optionValues;
    }

    /**
     * Rebuilds accessibility state for the storage row and both switches, then labels the account
     * row with the declaration and fingerprint-manage strings joined by a hyphen.
     */
    private void refreshStatuses() {
        refreshSwitchState(STATE_STORAGE);
        refreshSwitchState(STATE_FACEUNLOCK);
        refreshSwitchState(STATE_PRIVACYSPACE);
        AccessibilityUtils.setDescription(accountLayout, getString(R.string.security_facedetect_declaration) + "-" + getString(R.string.fingerprint_manage));
    }

    /**
     * Binds every view and listener in page order. It expects setContentView, permissionManager,
     * privacyFingerSupported and executor to be ready, and ends by scheduling the statistics
     * fetch, syncing biometric state and posting the label width pass.
     */
    private void initViews() {// 初始化视图
        refreshLayout = (NestedScrollRefreshLoadMoreLayout) findViewById(R.id.refresh_layout);
        storageLayout = (RelativeLayout) findViewById(R.id.storage_layout);
        fileNumberView = (FileNumberView) findViewById(R.id.file_number_view);
        // 初始化折叠标题栏
        appBarLayout = findViewById(R.id.app_bar_layout);
        // The state list animator is removed as well as the elevation, since on AppBarLayout that
        // animator drives elevation and would otherwise apply it again.
        appBarLayout.setStateListAnimator(null);
        appBarLayout.setElevation(0f);
        // 调整头部高度
        if (EnvironmentUtils.sIsPad) {
            ViewGroup.LayoutParams params = appBarLayout.getLayoutParams();
            params.height = getResources().getDimensionPixelOffset(R.dimen.security_fold_header_height);
            appBarLayout.setLayoutParams(params);
        }
        headerView = findViewById(R.id.header_view);
        hanyiTitleView = findViewById(R.id.hanyi_title_view);
        if (secpSupported) {
            hanyiTitleView.setText(R.string.hanyi_security_title);
        }
        titleView = findViewById(R.id.security_title);
        subtitleView = findViewById(R.id.security_subtitle);
        // 初始化折叠标题栏
        collapsingToolbar = (XCollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        headerLayout = (RelativeLayout) findViewById(R.id.header_layout);
        headerImage = (ImageView) findViewById(R.id.header_image);
        if (EnvironmentUtils.sIsPad) {
            headerImage.setImageResource(R.drawable.xspace_security_header_v_bg);
        }
        collapsingToolbar.setOnScrimsListener(this);
        // 禁用夜间模式
        UiUtils.disableNightMode(headerLayout);
        UiUtils.disableNightMode(headerImage);
        // Each help icon reports its own click code and then opens an info dialog with its own
        // title, icon and message.
        findViewById(R.id.tee_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VCodeEventUtils.reportClick("4");
                showInfoDialog(new DialogInfo(R.string.tee_title, R.drawable.vigour_securitybar_navigation_privacy_hollow).withMessage(R.string.tee_message));
            }
        });
        // 禁用夜间模式
        UiUtils.disableNightMode(findViewById(R.id.security_card));
        findViewById(R.id.space_gadget_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VCodeEventUtils.reportClick("9");
                showInfoDialog(new DialogInfo(R.string.xspace_card_title, R.drawable.xspace_security_arrow_icon).withMessage(R.string.xspace_card_message));
            }
        });
        // 禁用夜间模式
        UiUtils.disableNightMode(findViewById(R.id.security_autoinstall_controller));
        findViewById(R.id.security_autoinstall_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VCodeEventUtils.reportClick("5");
                showInfoDialog(new DialogInfo(R.string.security_autoinstall_title, R.drawable.dynamic_security_msg_open).withMessage(R.string.security_autoinstall_message));
            }
        });
        UiUtils.disableNightMode(findViewById(R.id.isolated_space_card));
        findViewById(R.id.desktop_space_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VCodeEventUtils.reportClick("8");
                showInfoDialog(new DialogInfo(R.string.desktop_space_title, R.drawable.desktop_space_title_bk).withMessage(R.string.desktop_space_message));
            }
        });
        UiUtils.disableNightMode(findViewById(R.id.divider_shadow));
        tvStorageTitle = findViewById(R.id.tv_storage_title);
        cardFirst = findViewById(R.id.security_card_first);
        UiUtils.disableNightMode(dividerFirst = findViewById(R.id.divider_security_card_first));
        fingerprintStatus = findViewById(R.id.fingerprint_status);
        fingerprintLayout = findViewById(R.id.fingerprint_layout);
        faceStatus = findViewById(R.id.face_status);
        faceLayout = findViewById(R.id.face_layout);
        accountLayout = findViewById(R.id.account_layout);
        accountArrow = findViewById(R.id.account_arrow);
        faceUnlockSwitch = findViewById(R.id.face_unlock);
        faceDetectView = findViewById(R.id.face_detect_view);
        // Without add-face support the detect view drops its drawable, and turning the face switch
        // on goes through the disclaimer dialog instead of enrollment.
        if (!EnvironmentUtils.isFaceunlockSupportAddFace()) {
            faceDetectView.disableDrawable();
        }
        // With no secret password the click opens the screen for creating one; with one it opens
        // the system secret-lock screen tagged as coming from fingerprint, adding the custom
        // finger type when privacy fingerprint verify is enabled.
        fingerprintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VCodeEventUtils.reportClick("1");
                if (!fingerprintEnabled) {
                    safeStartActivity(SecureSettings.createChooseSecretLockIntent(getApplicationContext()));
                } else {
                    Intent verifyIntent = new Intent();
                    verifyIntent.setComponent(new ComponentName("com.android.settings",
                            "com.vivo.settings.secret.ChooseSecretLockGeneric"));
                    verifyIntent.putExtra("package_name", getPackageName());
                    verifyIntent.putExtra("from_app", "fingerprint");
                    if (BiometricsUtils.isXspaceFingerprintVerifyEnabled(SecuritySettingsActivity.this)) {
                        verifyIntent.putExtra("privacy_verify_customize_fingertype", 4);
                    }
                    safeStartActivity(verifyIntent);
                }
            }
        });
        // Without the integrated privacy fingerprint this opens the verify intent from
        // BiometricsUtils; otherwise it verifies first, through the system secret-lock screen when
        // a secret password exists or the app's own verify page when not, and onActivityResult
        // opens fingerprint settings on success.
        faceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VCodeEventUtils.reportClick("2");
                if (!privacyFingerSupported) {
                    startActivity(BiometricsUtils.getFingerprintVerifyIntent());
                } else {
                    if (SecureSettings.hasSecretPassword(SecuritySettingsActivity.this)) {
                        Intent verifyIntent = getVerifySecretIntent();
                        startActivityForResult(verifyIntent, requestSecretVerify);
                    } else {
                        startVerifyPage(true);
                    }
                }
            }
        });
        // Without fingerprint hardware the row and its divider are hidden; without face unlock
        // support the account row and its arrow are hidden.
        if (!BiometricsUtils.hasFingerprintFeature(this)) {
            faceLayout.setVisibility(View.GONE);
            findViewById(R.id.divider_fingerprint_face).setVisibility(View.GONE);
        }
        if (!FaceUtil.supportsFaceUnlock(this)) {
            accountLayout.setVisibility(View.GONE);
            accountArrow.setVisibility(View.GONE);
        }
        // Turning the switch off only clears the preference. Turning it on shows the disclaimer
        // when faces cannot be added here, stores the preference when a face is already enrolled,
        // and otherwise starts enrollment, leaving the final switch state to onActivityResult.
        // Accessibility state is refreshed in every case.
        faceUnlockSwitch.setOnBBKCheckedChangeListener(new VMoveBoolButton.OnBBKCheckedChangeListener() {
            @Override
            public void a(VMoveBoolButton buttonView, boolean isChecked) {
                XSpaceLog.logDebug(TAG, "sIsFaceunlockSupportAddFace = " + EnvironmentUtils.isFaceunlockSupportAddFace());
                if (!isChecked) {
                    XSpaceSPUtils.setFaceDetectEnable(SecuritySettingsActivity.this, false);
                } else if (!EnvironmentUtils.isFaceunlockSupportAddFace()) {
                    showFaceDisclaimerDialog();
                } else {
                    if (faceEnrolled) {
                        XSpaceSPUtils.setFaceDetectEnable(SecuritySettingsActivity.this, true);
                    } else {
                        startFaceEnroll();
                    }
                }
                refreshSwitchState(STATE_FACEUNLOCK);
            }
        });
        tvCameraTitle = findViewById(R.id.tv_camera_title);
        cardSecond = findViewById(R.id.security_card_second);
        enterTypeLayout = findViewById(R.id.enter_type_layout);
        enterTypeRedDot = findViewById(R.id.enter_type_red_dot);
        // The red dot shows when the entry was never clicked and the launcher is not started, or
        // when the launcher is started and the post-upgrade click flag is unset; the click handler
        // below clears whichever flag applies.
        if (((!XSpaceSPUtils.isEnterSettingsClicked(this) && !EnvironmentUtils.isLauncherStarted()) || (EnvironmentUtils.isLauncherStarted() && !XSpaceSPUtils.isEnterSettingsClickedUpgrade(this)))) {
            enterTypeRedDot.setVisibility(View.VISIBLE);
        }
        secretTypeLayout = findViewById(R.id.secret_type_layout);
        secretTypeText = findViewById(R.id.secret_type_text);
        switchLayout = findViewById(R.id.switch_layout);
        privacySwitch = findViewById(R.id.privacy_switch);
        enterTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SecuritySettingsActivity.this, EnterTypeSettingActivity.class);
                startActivity(intent);
                if (!XSpaceSPUtils.isEnterSettingsClicked(SecuritySettingsActivity.this)) {
                    XSpaceSPUtils.setEnterSettingsClicked(SecuritySettingsActivity.this, true);
                    enterTypeRedDot.setVisibility(View.GONE);
                }
                if (EnvironmentUtils.isLauncherStarted() && !XSpaceSPUtils.isEnterSettingsClickedUpgrade(SecuritySettingsActivity.this)) {
                    XSpaceSPUtils.setEnterSettingsClickedUpgrade(SecuritySettingsActivity.this, true);
                    enterTypeRedDot.setVisibility(View.GONE);

                }
            }
        });
        // Sets the static change flag so onPause notifies observers, reports the new state, and
        // stores whether to exit the space after the screen locks.
        privacySwitch.setOnBBKCheckedChangeListener(new VMoveBoolButton.OnBBKCheckedChangeListener() {
            @Override
            public void a(VMoveBoolButton v, boolean isChecked) {
                privacySwitchChanged = true;
                if (isChecked) {
                    VCodeEventUtils.reportLockScreen(true);

                    XSpaceSPUtils.setExitXspaceAfterLockScreen(SecuritySettingsActivity.this, true);
                } else {
                    VCodeEventUtils.reportLockScreen(false);
                    XSpaceSPUtils.setExitXspaceAfterLockScreen(SecuritySettingsActivity.this, false);
                }
                refreshSwitchState(STATE_PRIVACYSPACE);
            }
        });

        // Initial state comes from the stored preference, and its accessibility state is then set
        // to match.
        privacySwitch.setChecked(XSpaceSPUtils.isExitAfterLockScreen(this));
        refreshSwitchState(STATE_PRIVACYSPACE);

        secretTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSecretTypeDialog();
            }
        });
        // Values load first, then titles and descriptions; the stored verify time is mapped to a
        // row and that row's description becomes the summary. Example: a stored 5 gives row 2, so
        // the third description is shown. The description array needs at least four entries for
        // every mapped row to exist.
        optionValues = loadOptionValues();
        optionTitles = loadOptionTitles();
        optionDescriptions = loadOptionDescriptions();
        selectedIndex = codeToSecretTypeIndex(XSpaceSPUtils.getLauncherIconVerifyTime(this));
        String description = optionDescriptions.get(selectedIndex);
        secretTypeText.setText(description);
        tvMicrophoneTitle = findViewById(R.id.tv_microphone_title);
        cardThird = findViewById(R.id.security_card_third);
        UiUtils.disableNightMode(dividerSecond = findViewById(R.id.divider_security_card_second));
        UiUtils.disableNightMode(findViewById(R.id.divider_wlan_mobile));
        // Both network buttons report through the net callback and the three sensor buttons
        // through the plain one; each also gets a listener, registered with
        // setOnClickListenerWithDisable, that shows its own toast message.
        wlanPermissionButton = findViewById(R.id.button_wlan_permission);
        mobilePermissionButton = findViewById(R.id.button_mobile_permission);
        locationPermissionButton = findViewById(R.id.button_location_permission);
        cameraPermissionButton = findViewById(R.id.button_camera_permission);
        microphonePermissionButton = findViewById(R.id.button_microphone_permission);
        wlanPermissionButton.setOnNetPermissionButtonClick(this);
        mobilePermissionButton.setOnNetPermissionButtonClick(this);
        locationPermissionButton.setOnPermissionButtonClick(this);
        cameraPermissionButton.setOnPermissionButtonClick(this);
        microphonePermissionButton.setOnPermissionButtonClick(this);
        wlanPermissionButton.setOnClickListenerWithDisable(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionManager.showNoticeToast(v.getContext());
            }
        });
        mobilePermissionButton.setOnClickListenerWithDisable(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionManager.showWarnToast(v.getContext());
            }
        });
        locationPermissionButton.setOnClickListenerWithDisable(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionManager.showHintToast(v.getContext());
            }
        });
        cameraPermissionButton.setOnClickListenerWithDisable(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionManager.showToast(v.getContext());
            }
        });
        microphonePermissionButton.setOnClickListenerWithDisable(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionManager.showTipToast(v.getContext());
            }
        });
        // Initial permission state; onWindowFocusChanged repeats this so changes made elsewhere
        // show when the window regains focus.
        refreshPermissionStates();
        // Pads hide the storage summary and instead show a storage row in the card that opens the
        // storage screen, use the fold title and subtitle, and give the content 35dp of top
        // padding.
        if (EnvironmentUtils.sIsPad) {
            storageLayout.setVisibility(View.GONE);
            titleView.setText(R.string.security_header_title);
            subtitleView.setText(R.string.security_subtitle_fold);
            // For Chinese the subtitle is split by inserting a newline at half its length, so a
            // 13-character string breaks after character 6; other languages get two lines of
            // wrapping.
            if (UiUtils.isChineseLanguage()) {
                int position = getString(R.string.security_subtitle_fold).length() / 2;
                StringBuilder sb = new StringBuilder(getString(R.string.security_subtitle_fold));
                sb.insert(position, "\n");
                subtitleView.setText(sb.toString());
            } else {
                subtitleView.setLines(2);
            }
            ((RelativeLayout) findViewById(R.id.rl_security_content)).setPadding(((RelativeLayout) findViewById(R.id.rl_security_content)).getPaddingLeft(),
                    (int) CommonUtils.dp2px(this, 35.f), ((RelativeLayout) findViewById(R.id.rl_security_content)).getPaddingRight(),
                    ((RelativeLayout) findViewById(R.id.rl_security_content)).getPaddingBottom());
            View storageView = (RelativeLayout) findViewById(R.id.rl_storage);
            storageView.setVisibility(View.VISIBLE);
            UiUtils.disableNightMode(dividerThird = findViewById(R.id.divider_security_card_third));
            dividerThird.setVisibility(View.VISIBLE);
            tvPrivacyDesc = findViewById(R.id.tv_privacy_desc);
            storageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), XspaceStorageActivity.class));
                    VLog.d(TAG, "rlStorage startActivity");
                }
            });
        }
        tvLocationTitle = findViewById(R.id.tv_location_title);
        settingsRedDot = findViewById(R.id.more_settings_red_dot);
        // Opening more settings marks the entry as clicked and hides its red dot; the dot is shown
        // only for an unclicked entry when a new settings version or feature exists.
        View moreSettingsView = (RelativeLayout) findViewById(R.id.more_settings);
        moreSettingsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VCodeEventUtils.reportClick("10");
                startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
                if (!XSpaceSPUtils.isMoreSettingsClicked(SecuritySettingsActivity.this)) {
                    XSpaceSPUtils.markMoreSettingsClicked(SecuritySettingsActivity.this);
                    settingsRedDot.setVisibility(View.GONE);
                }
            }
        });
        if (!XSpaceSPUtils.isMoreSettingsClicked(this)) {
            if (EnvironmentUtils.isNewSettingsVersion() || EnvironmentUtils.hasNewSettingsFeature()) {
                settingsRedDot.setVisibility(View.VISIBLE);
            }
        }
        // The selector background is applied only when one is available; otherwise the layout's
        // own background stays.
        Drawable drawable = UiUtils.getVivoSelectorDrawable(this);
        if (drawable != null) {
            moreSettingsView.setBackground(drawable);
        }
        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {

                XSpaceLog.logDebug(TAG, "STATE:" + state.name());
                if (state == State.EXPANDED) {
                } else {
                }
            }
        });
        // Runs after all views exist: the statistics task posts into fileNumberView, and the
        // biometric refresh writes to the status texts and the face switch.
        scheduleFileStatistics();
        refreshFingerAndFaceState();
        adjustFoldWidths();
        // Posted so the label widths are read after layout; before the first layout pass getWidth
        // returns 0.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                SecuritySettingsActivity.this.equalizeTextWidths();
            }
        });
        refreshStatuses();
    }

    /**
     * Draws the layout under a transparent status bar. showDark adds the light-status-bar flag so
     * the icons turn dark over the collapsed toolbar; otherwise the stable-layout flag is used
     * instead.
     */
    public static void setStatusBarStyle(Activity activity, boolean showDark) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (showDark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }
        window.getDecorView().setSystemUiVisibility(flags);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * Each button shows on only when both the main-space setting and the privacy-space access are
     * on, and is enabled only when the main-space setting is on. Example: Wi-Fi off with space
     * access allowed gives an off, disabled button.
     */
    private void refreshPermissionStates() {
        boolean mainWlan = PermissionUtils.isWifiOn(this);
        boolean xWlan = PermissionUtils.isWlanAccessAllowed(this);
        VLog.d(TAG, "mainWlanOn:" + mainWlan + " ,xspaceWlanOn:" + xWlan);
        wlanPermissionButton.setStateSilent(mainWlan && xWlan);
        wlanPermissionButton.setEnabledWithDisable(mainWlan);
        boolean mainMobile = PermissionUtils.isMobileDataEnabled(this);
        boolean xMobile = PermissionUtils.isMobileAccessAllowed(this);
        VLog.d(TAG, "mainMobileOn:" + mainMobile + " ,xspaceMobileOn:" + xMobile);
        mobilePermissionButton.setStateSilent((mainMobile && xMobile));
        mobilePermissionButton.setEnabledWithDisable(mainMobile);
        boolean mainCamera = PermissionUtils.isMainSpaceSensorPrivacy("camera");
        boolean xCamera = PermissionUtils.isXspaceSensorPrivacy("camera");
        VLog.d(TAG, "mainCameraOn:" + mainCamera + " ,xspaceCameraOn:" + xCamera);
        cameraPermissionButton.setStateSilent(mainCamera && xCamera);
        cameraPermissionButton.setEnabledWithDisable(mainCamera);
        boolean mainAudio = PermissionUtils.isMainSpaceSensorPrivacy("audio");
        boolean xAudio = PermissionUtils.isXspaceSensorPrivacy("audio");
        VLog.d(TAG, "mainMicroOn:" + mainAudio + " ,xspaceMicroOn:" + xAudio);
        microphonePermissionButton.setStateSilent(mainAudio && xAudio);
        microphonePermissionButton.setEnabledWithDisable(mainAudio);
        boolean mainLocation = PermissionUtils.isMainSpaceSensorPrivacy("location");
        boolean xLocation = PermissionUtils.isXspaceSensorPrivacy("location");
        VLog.d(TAG, "mainLocationOn:" + mainLocation + " ,xspaceLocationOn:" + xLocation);
        locationPermissionButton.setStateSilent(mainLocation && xLocation);
        locationPermissionButton.setEnabledWithDisable(mainLocation);
    }

    /**
     * The fingerprint row's label and fingerprintEnabled follow whether a secret password exists.
     */
    private void refreshFingerAndFaceState() {
        boolean hasSecurityPwd = SecureSettings.hasSecretPassword(this);
        if (hasSecurityPwd) {
            fingerprintStatus.setText(R.string.open);
            fingerprintEnabled = true;
        } else {
            fingerprintStatus.setText(R.string.close);
            fingerprintEnabled = false;
        }
        // With the integrated privacy fingerprint, the face row reads open when privacy
        // fingerprint verify is enabled, or when fingerprints are enrolled and fingerprint unlock
        // is enabled for privacy, since && binds tighter than ||. Without it only the second
        // condition counts.
        if (privacyFingerSupported) {
            if (BiometricsUtils.isXspaceFingerprintVerifyEnabled(this) || BiometricsUtils.hasEnrolledFingerprints(this) && BiometricsUtils.isFpUnlockPrivacyEnabled(this)) {
                faceStatus.setText(R.string.open);
            } else {
                faceStatus.setText(R.string.close);
            }
        } else {
            if (BiometricsUtils.hasEnrolledFingerprints(this) && BiometricsUtils.isFpUnlockPrivacyEnabled(this)) {
                faceStatus.setText(R.string.open);
            } else {
                faceStatus.setText(R.string.close);
            }
        }
        // The face switch is reset from the stored preference and its accessibility state follows.
        faceUnlockSwitch.setChecked(XSpaceSPUtils.isFaceDetectEnable(this));
        refreshSwitchState(STATE_FACEUNLOCK);
    }


    /**
     * Acts only on a foldable device while unfolded. Each card becomes the screen width minus both
     * side margins, capped at the maximum card width; a non-positive result falls back to the
     * maximum. Example: a 2000px screen with 40px margins gives 1920, capped to a 1200px maximum.
     */
    private void adjustFoldWidths() {
        if (CommonUtils.sFoldDevice && !CommonUtils.isFold()) {
            List<View> cardList = new ArrayList<>();
            cardList.add(cardFirst);
            cardList.add(cardSecond);
            cardList.add(cardThird);
            int screenWidth = ScreenMetrics.getScreenWidth();
            int foldWidth = screenWidth - 2 * getResources().getDimensionPixelSize(R.dimen.security_controller_margin_side);
            for (View cardView : cardList) {
                ViewGroup.LayoutParams params = cardView.getLayoutParams();
                if (foldWidth > 0) {
                    params.width = Math.min(foldWidth, getResources().getDimensionPixelSize(R.dimen.security_card_width_max));
                } else {
                    params.width = getResources().getDimensionPixelSize(R.dimen.security_card_width_max);
                }
                cardView.setLayoutParams(params);
            }
        }
    }

    // Gives the four card labels the width of the widest one
    private void equalizeTextWidths() {
        TextView tvSecurityCard = findViewById(R.id.security_card_text);
        TextView tvAutoInstall = findViewById(R.id.security_autoinstall_text);
        TextView tvIsolatedSpace = findViewById(R.id.isolated_space_text);
        TextView tvDesktopSpace = findViewById(R.id.desktop_space_text);
        int maxWidth = tvSecurityCard.getWidth();
        int widthB = tvAutoInstall.getWidth();
        int widthC = tvIsolatedSpace.getWidth();
        int widthD = tvDesktopSpace.getWidth();
        // The first label wins only if strictly wider than all three others; otherwise the chain
        // falls to the second, then to the larger of the last two. Example: widths 120, 140, 90
        // and 100 give 140 for all four.
        if (maxWidth > widthB && maxWidth > widthC && maxWidth > widthD) {
            maxWidth = maxWidth;
        } else if (widthB > widthC && widthB > widthD) {
            maxWidth = widthB;
        } else {
            maxWidth = widthC > widthD ? widthC : widthD;
        }
        tvSecurityCard.setWidth(maxWidth);
        tvAutoInstall.setWidth(maxWidth);
        tvIsolatedSpace.setWidth(maxWidth);
        tvDesktopSpace.setWidth(maxWidth);
    }

    /**
     * Hands the statistics fetch to the executor; called from initViews and from onResume after a
     * package change.
     */
    private void scheduleFileStatistics() {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                fetchFileStatistics();
            }
        });
    }

    /**
     * Re-announces a switch's checked state to accessibility, or for storage sets the row
     * description to the file number followed by "TEE". Unknown types are ignored.
     */
    private void refreshSwitchState(int switchType) {
        switch (switchType) {
            case STATE_FACEUNLOCK:
                AccessibilityUtils.setSwitchState(faceUnlockSwitch, faceUnlockSwitch.isChecked());
                break;
            case STATE_PRIVACYSPACE:
                AccessibilityUtils.setSwitchState(privacySwitch, privacySwitch.isChecked());
                break;
            case STATE_STORAGE:
                String storageDesc = fileNumberView.getFileNumber() + "TEE";
                AccessibilityUtils.setDescription(storageLayout, storageDesc);
                break;
            default:
                break;
        }
    }

    /**
     * Resets the app bar height for pad or phone, then on a foldable compares screen positions: if
     * the content's top is at or above the toolbar layout's bottom, the header collapses without
     * animation and scrims show. Example: a toolbar at y 80 with height 150 ends at 230, so
     * content at y 200 triggers the collapse.
     */
    private void adjustAppBarHeight(AppBarLayout appBarLayout) {
        ViewGroup.LayoutParams layoutParams = appBarLayout.getLayoutParams();
        layoutParams.height = EnvironmentUtils.sIsPad ? getResources().getDimensionPixelOffset(R.dimen.security_fold_header_height) : getResources().getDimensionPixelOffset(R.dimen.security_header_height);
        appBarLayout.setLayoutParams(layoutParams);

        if (CommonUtils.getFoldableState()) {
            View anchorView = findViewById(R.id.toolbar_layout);
            int[] locationSecond = new int[2];
            anchorView.getLocationOnScreen(locationSecond);
            int yFirst = locationSecond[1] + anchorView.getHeight();
            int[] locationThird = new int[2];
            refreshLayout.getLocationOnScreen(locationThird);
            int yThird = locationThird[1];
            if (yThird <= yFirst) {
                appBarLayout.setExpanded(false, false);
                collapsingToolbar.setScrimsShown(true, true);
            }
        }
    }

    /**
     * Each margin and width helper reads the view's MarginLayoutParams, changes margins or width
     * from dimension resources, and sets the params back so a new layout pass is requested. The
     * parent must supply MarginLayoutParams, or the cast throws.
     */
    private void setHorizontalMargins(View target) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) target.getLayoutParams();
        layoutParams.setMarginStart(getResources().getDimensionPixelSize(R.dimen.security_controller_margin_side));
        layoutParams.setMarginEnd(getResources().getDimensionPixelSize(R.dimen.security_controller_margin_side));
        target.setLayoutParams(layoutParams);
    }

    /**
     * Opens the privacy-space fingerprint settings of the fingerprint app; a failure to start,
     * such as no matching activity, is logged rather than thrown.
     */
    private void openFingerprintSettings() {
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.vivo.fingerprint.XSPACE_SETTINGS");
            intent.putExtra("from_where", getPackageName());
            intent.setPackage("com.vivo.fingerprint");
            startActivity(intent);
        } catch (Exception e) {
            XSpaceLog.logError(TAG, "set finger-print error:" + e.toString());
        }

    }

    private void setFixedWidthSmall(View target) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) target.getLayoutParams();
        layoutParams.width = getResources().getDimensionPixelSize(R.dimen.security_button_width_small);
        target.setLayoutParams(layoutParams);
    }

    private void setEndMargin(View target) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) target.getLayoutParams();
        layoutParams.setMarginEnd(getResources().getDimensionPixelSize(R.dimen.security_controller_margin_side));
        target.setLayoutParams(layoutParams);
    }

    private void setStartMargin(TextView target) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) target.getLayoutParams();
        layoutParams.setMarginStart(getResources().getDimensionPixelSize(R.dimen.security_controller_margin_side));
        target.setLayoutParams(layoutParams);
    }

    private void setEndMarginAndWidth(View target) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) target.getLayoutParams();
        layoutParams.setMarginEnd(getResources().getDimensionPixelSize(R.dimen.security_controller_margin_side));
        layoutParams.width = getResources().getDimensionPixelSize(R.dimen.security_card_width);
        target.setLayoutParams(layoutParams);
    }

    /**
     * Chooses the navigation icon tint: true uses setting_title_sec_icon and false the toolbar
     * library's black style, each loaded on first use and cached. Nothing happens before the
     * toolbar exists or while night mode was on at initToolbar.
     */
    private void updateNavigationIconTint(boolean isDarkTheme) {
        if (toolbar != null) {
            if (!darkModeEnabled) {
                if (isDarkTheme) {
                    if (navIconTintLight == null) {
                        navIconTintLight = getColorStateList(R.color.setting_title_sec_icon);
                    }
                    toolbar.setNavigationIconTint(navIconTintLight, PorterDuff.Mode.SRC_IN);
                } else {
                    if (navIconTintDark == null) {
                        navIconTintDark = getColorStateList(com.torviria.widget.toolbar.R.color.torviria_vtoolbar_menu_icon_color_black_style_nonight_rom13_5);
                    }
                    toolbar.setNavigationIconTint(navIconTintDark, PorterDuff.Mode.SRC_IN);
                }
            }
        }
    }

    private void setFixedWidthLarge(View target) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) target.getLayoutParams();
        layoutParams.width = getResources().getDimensionPixelSize(R.dimen.permission_button_width_large);
        target.setLayoutParams(layoutParams);
    }

    /**
     * Shows a one-button info dialog built from the DialogInfo title and message; the button only
     * dismisses it, and a tap outside also cancels it.
     */
    private void showInfoDialog(DialogInfo dialogInfo) {
        o_2 builder = new o_2(this, -1);
        n_2.q(true);
        builder.m(dialogInfo.title);
        builder.d(dialogInfo.message);
        builder.i(R.string.vivo_sdk_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        Dialog dialog = builder.a();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Shown when face detection is turned on without add-face support. Accepting enables detection
     * if a face is already enrolled, otherwise unchecks the switch and opens the system
     * fingerprint and face settings; rejecting unchecks the switch. Both paths refresh
     * accessibility state.
     */
    private void showFaceDisclaimerDialog() {
        o_2 builder = new o_2(this, -2);
        n_2.q(true);
        builder.m(R.string.security_facedetect_declaration);
        builder.d(R.string.security_facedetect_trust);
        builder.j(getString(R.string.security_entrance_warning), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (FaceUtil.hasEnrolledFace(XSpaceApp.getAppContext())) {
                    XSpaceSPUtils.setFaceDetectEnable(SecuritySettingsActivity.this, true);
                    faceUnlockSwitch.setChecked(true);
                } else {
                    faceUnlockSwitch.setChecked(false);
                    Intent intent = new Intent();
                    intent.setComponent( new ComponentName("com.android.settings",
                            "com.android.settings.Settings$FingerpintAndFaceSettingsActivity"));
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        XSpaceLog.logError(TAG, e.toString());
                    }
                }
                refreshSwitchState(STATE_FACEUNLOCK);
            }
        });
        builder.h(getString(R.string.security_reject), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                faceUnlockSwitch.setChecked(false);
                refreshSwitchState(STATE_FACEUNLOCK);
            }
        });

        final Dialog dialog = builder.a();
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setDimAmount(0.4f);
        // Button styling is applied in the show listener because AlertDialog buttons are only
        // returned by getButton once the dialog has been shown; weights 700 and 600 are set
        // through font variation settings.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (dialog instanceof AlertDialog) {
                    AlertDialog alertDialog = (AlertDialog) dialog;
                    Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    positiveButton.setBackground(getResources().getDrawable(R.drawable.xspace_dialog_button_right_bg, null));
                    positiveButton.setTextColor(getResources().getColorStateList(R.color.security_dialog_white, null));
                    positiveButton.getPaint().setFontVariationSettings("'" + "wght" + "' " + 700);
                    Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    negativeButton.setTextColor(getResources().getColorStateList(R.color.security_item_text, null));
                    negativeButton.getPaint().setFontVariationSettings("'" + "wght" + "' " + 600);
                }
            }
        });
        dialog.show();
    }

    /**
     * Builds a new chooser only when none is showing, so repeated taps reuse the open one. The
     * title is set and the dialog shown on every call, but only while the activity is not
     * finishing.
     */
    private void showSecretTypeDialog() {
        if (optionDialog == null || !optionDialog.isShowing()) {
            optionDialog = new SingleChoiceDialog(this, optionTitles, selectedIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    selectedIndex = which;
                    String description = optionDescriptions.get(selectedIndex);
                    secretTypeText.setText(description);
                    int typeValue = optionValues.get(selectedIndex);
                    VCodeEventUtils.reportIconClick(secretTypeToCode(typeValue));
                    XSpaceSPUtils.setLauncherIconVerifyTime(SecuritySettingsActivity.this, typeValue);
                }
            });
        }
        optionDialog.setTitle(R.string.security_set_type);
        if (!isFinishing()) {// 如果界面未结束
            optionDialog.show();
        }
    }

    /**
     * Maps a verify-timing value to the event code reported on selection: 0, 1, 5 and 10 become
     * "1" through "4"; other values give an empty string.
     */
    private String secretTypeToCode(int type) {
        String typeCode = "";
        switch(type) {
            case 0:
                typeCode = "1";
                break;
            case 1:
                typeCode = "2";
                break;
            case 5:
                typeCode = "3";
                break;
            case 10:
                typeCode = "4";
                break;
            default:
                break;
        }

        return typeCode;
    }

    @Override
    public void onButtonClick(SettingPermissionButton button, boolean state) {
        if (button == locationPermissionButton) {
            PermissionUtils.setXspacePrivacy("location", state);
            permissionManager.showHintToastByState(button.getContext(), state);
        } else if (button == cameraPermissionButton) {
            PermissionUtils.setXspacePrivacy("camera", state);
            permissionManager.showToastByState(button.getContext(), state);
        } else if (button == microphonePermissionButton) {
            PermissionUtils.setXspacePrivacy("audio", state);
            permissionManager.showTipToastByState(button.getContext(), state);
        }
    }

    @Override
    public void onButtonClick(SettingNetPermissionButton button, boolean state) {
        if (button == mobilePermissionButton) {
            boolean result = PermissionUtils.setMobileAccess(this, state);
            permissionManager.showWarnToastByState(button.getContext(), state);
            PermissionUtils.sendDataSwitchChanged(this, -10000, state);
            XSpaceLog.logDebug(TAG, "set mobile state:" + state + ", result:" + result);
        } else if (button == wlanPermissionButton) {
            boolean result = PermissionUtils.setWlanAccess(this, state);
            permissionManager.showNoticeToastByState(button.getContext(), state);
            PermissionUtils.sendWifiSwitchChanged(this, -10000, state);
            XSpaceLog.logDebug(TAG, "set wlan state:" + state + ", result:" + result);
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (permissionManager != null) {
            permissionManager.cancel();
        }
        overridePendingTransition(0, R.anim.xspace_hide_anim);
    }

    @Override
    public void onScrimsShownChanged(XCollapsingToolbarLayout layout, boolean shown) {
        headerLayout.setVisibility(shown ? View.GONE : View.VISIBLE);
        setStatusBarStyle(this, shown);
        String title = "";
        if (shown) {
            int titleId = EnvironmentUtils.sIsPad ? R.string.security_fold_title : R.string.security_title;
            title = getString(titleId);
        }
        toolbar.setTitle(title);
        toolbar.setTitleDividerVisibility(shown);
        updateNavigationIconTint(!shown);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The secret-lock verification opens fingerprint settings only on RESULT_OK.
        if (requestCode == requestSecretVerify) {
            if (resultCode == RESULT_OK) {
                openFingerprintSettings();
            }
        } else if (requestCode == requestVerifyPage) {
            // When opened from onResume, result code 2 tears the entrance down: starting-hidden
            // components become hidden, the launcher status is set to 0, observers of the exit URI
            // are notified and the screen closes. When opened from the face row, RESULT_OK opens
            // fingerprint settings with the close animation.
            if (!verifyIsSceneVerify) {
                if (resultCode == 2) {
                    PackageManagerCompat.makeAllStartingHiddenToHidden(this);
                    EnvironmentUtils.setLauncherStatus(this, 0);
                    XSpaceApp.getAppContext().getContentResolver().notifyChange(XSpaceUtils.entranceGuideExitUri, null);
                    SecuritySettingsActivity.this.finish();
                }
            } else if (resultCode == RESULT_OK) {
                openFingerprintSettings();
                overridePendingTransition(BaseActivity.closeEnterAnimId, BaseActivity.closeExitAnimId);
            }
        } else if (requestCode == requestFaceEnroll) {
            XSpaceLog.logDebug(TAG, "requestCode = " + requestCode + " ,resultCode = " + resultCode);
            boolean enrollSucceed = false;
            // A missing data intent throws inside the try and leaves enrollSucceed false, so the
            // switch ends up unchecked.
            try {
                enrollSucceed = data.getBooleanExtra("enrolState", false);
                XSpaceLog.logDebug(TAG, "enrollSucceed = " + enrollSucceed);
            } catch (Exception e) {
                XSpaceLog.logErrorWithCause(TAG, e.getMessage(), e);
            }
            // Detection is enabled only when both the result code and the enrolState extra report
            // success; any other outcome, including a cancel, unchecks the switch.
            if (resultCode == 0x78 && enrollSucceed) { // 成功返回为120
                XSpaceSPUtils.setFaceDetectEnable(this, true);
                faceUnlockSwitch.setChecked(true);
            } else {
                faceUnlockSwitch.setChecked(false);
            }
            refreshSwitchState(STATE_FACEUNLOCK);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyLayoutParams();
        if (faceDetectView != null) {
            faceDetectView.hideDisclaimerAndShow();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.xspace_open_enter, R.anim.xspace_open_exit);
        super.onCreate(savedInstanceState);
        privacyFingerSupported = BiometricsUtils.isPrivateFingerprintIntegrated();
        XSpaceLog.logDebug(TAG, "privacy-finger support:" + privacyFingerSupported);
        permissionManager = ToastUtils.getInstance();
        setContentView(R.layout.security_setting);
        // Adds this instance to the shared activity stack; onDestroy removes it.
        SecureSettings.activityStack.add(this);
        VCodeEventUtils.reportExpValue("3");
        setStatusBarStyle(this, false);
        executor = ThreadPools.newThreadPool("SecuritySettings", 60L);
        initToolbar();
        initViews();
        refreshLayout.setTopOverScrollEnable(false);
        // Close-system-dialogs broadcasts carry the home-key reason checked by homeKeyReceiver;
        // package add and remove broadcasts only match a filter that declares the package data
        // scheme.
        registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addDataScheme("package");
        registerReceiver(packageChangeReceiver, packageFilter);
        Configuration config = getResources().getConfiguration();
        XSpaceLog.logDebug(TAG, "config = " + config.smallestScreenWidthDp);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (optionDialog != null && optionDialog.isShowing()) {
            optionDialog.dismiss();
            optionDialog = null;
        }
        SecureSettings.activityStack.remove(this);
        executor.shutdownNow();
        unregisterReceiver(homeKeyReceiver);
        unregisterReceiver(packageChangeReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (privacySwitchChanged) {
            getContentResolver().notifyChange(XSpaceUtils.hideWhenLockUri, null);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        refreshFingerAndFaceState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A package change seen while away triggers one new statistics fetch.
        if (needRefresh) {
            needRefresh = false;
            scheduleFileStatistics();
        }
        // Face detection stays on only when face unlock is supported, the preference is on and
        // templates are enrolled; otherwise switch and preference are both cleared. Example: a
        // face deleted in system settings turns detection off here.
        if (FaceUtil.supportsFaceUnlock(this) && faceUnlockSwitch != null) {
            boolean faceUnlockEnabled = XSpaceSPUtils.isFaceDetectEnable(this);
            faceEnrolled = FaceUtil.hasEnrolledTemplates(this);
            XSpaceLog.logDebug(TAG, "mFaceDetectHasEnrolled = " + faceEnrolled + " ,faceEnable = " + faceUnlockEnabled);
            if (faceUnlockEnabled && faceEnrolled) {
                faceUnlockSwitch.setChecked(true);
                XSpaceSPUtils.setFaceDetectEnable(this, true);
            } else {
                faceUnlockSwitch.setChecked(false);
                XSpaceSPUtils.setFaceDetectEnable(this, false);
            }
        } else {
            faceUnlockSwitch.setChecked(false);
            XSpaceSPUtils.setFaceDetectEnable(this, false);
        }
        refreshSwitchState(STATE_FACEUNLOCK);
        // Without a secret password while the launcher status is on, an unsecured keyguard sends
        // the user to the verify page with the onResume flag; a secured keyguard tears the
        // entrance down and closes the screen directly, as onActivityResult does for result code
        // 2.
        if (!SecureSettings.hasSecretPassword(this)) {
            if (EnvironmentUtils.isLauncherStatusOn(this)) {
                if (!SecureSettings.keyguardSecure) {
                    startVerifyPage(false);
                } else {
                    PackageManagerCompat.makeAllStartingHiddenToHidden(this);
                    XSpaceLog.logDebug(TAG, "exit notify");
                    EnvironmentUtils.setLauncherStatus(this, 0);
                    XSpaceApp.getAppContext().getContentResolver().notifyChange(XSpaceUtils.entranceGuideExitUri, null);
                    SecuritySettingsActivity.this.finish();
                }
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        refreshPermissionStates();
    }

    /**
     * For the home-key reason the task is finished and removed unless the screen is in split mode,
     * and the hide animation is applied either way.
     */
    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            if ("homekey".equals(reason)) {
                if (!EnvironmentUtils.isInSplitScreen(SecuritySettingsActivity.this)) {
                    finishAndRemoveTask();
                }
                SecuritySettingsActivity.this.overridePendingTransition(0, R.anim.xspace_hide_anim);
            }
        }
    };

    /**
     * Only flags the change; the fetch waits for onResume so it runs while the screen is visible.
     */
    private BroadcastReceiver packageChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            needRefresh = true;
        }
    };
}
