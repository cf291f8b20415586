/*
 * Settings screen where the user picks which entrances into the private space stay available, with
 * each switch writing a stored flag or a secure setting as it changes. onCreate reads device
 * capabilities into flags and then calls initToolbar, initViews and initPages in that order. Those
 * methods build the switches and a pager of Lottie intro pages, whose adapter shares the
 * ActivityHandler that starts and stops animations. Turning an entrance off runs allFeaturesOff;
 * when nothing is left on, the user is offered verification, and a successful result opens
 * fingerprint settings in onActivityResult. onResume re-reads the fingerprint state and restarts
 * animations, onPause queues a delayed stop, and onDestroy tears everything down and may report an
 * event.
 */
package com.vivo.xspace.ui.settings;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.VivoPagerSnapHelper;
import androidx.viewpager2.widget.ViewPager2;

import com.airbnb.lottie.LottieAnimationView;
import com.torviria.widget.components.switches.VMoveBoolButton;
import com.torviria.widget.dialog.n_2;
import com.torviria.widget.dialog.o_2;
import com.torviria.widget.pageindicator.VPageIndicator;
import com.torviria.widget.toolbar.VToolbar;
import com.vivo.springkit.nestedScroll.NestedScrollLayout;
import com.vivo.springkit.nestedScroll.NestedScrollLayout3;
import com.vivo.xspace.R;
import com.vivo.xspace.XSpaceApp;
import com.vivo.xspace.common.BaseActivity;
import com.vivo.xspace.common.data.utils.XSpaceSPUtils;
import com.vivo.xspace.common.data.utils.XSpaceUtils;
import com.vivo.xspace.utils.CommonUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.compat.util.AccessibilityUtils;
import app.compat.util.BiometricsUtils;
import app.compat.util.EnvironmentUtils;
import app.compat.util.FfpmReporter;
import app.compat.util.SecureSettings;
import app.compat.util.UiUtils;
import app.compat.util.XSpaceLog;

import vivo.util.VLog;

public class EnterTypeSettingActivity extends BaseActivity {
    private static final String TAG = "EnterTypeSettingActivity";
    /**
     * Message codes handled by ActivityHandler: 0 starts the pager animations, 1 replays the
     * dialog animation while the dialog is up, and 2 stops both. playEnterAnim and onPause send
     * the literal values 1 and 2 rather than these names, so renumbering these constants would
     * break them.
     */
    private static final int LOTTIE_START_MSG = 0;
    private static final int LOTTIE_START_DLG_MSG = 1;
    private static final int LOTTIE_STOP_MSG = 2;
    /**
     * Request codes for the two verification routes. onActivityResult treats both alike and opens
     * fingerprint settings only on RESULT_OK.
     */
    private static final int REQUEST_VERIFY_PAGE = 1001;
    private static final int REQUEST_PRIVACY_VERIFY_PASSWORD = 1000;
    /**
     * Intro pages handed to the adapter. initPages clears and refills this list in place when it
     * already exists.
     */
    private ArrayList<EnterTypeAdapter.EnterTypeItem> pages;
    private EnterTypeAdapter pagerAdapter;
    private ViewPager2 introPager;
    private VPageIndicator pageIndicator;
    /**
     * titles and animationPaths are parallel arrays indexed 0 to 3 in the same order. initPages
     * pairs entry i of each into one page, so both arrays must keep the same length and order.
     */
    private String[] titles;
    private String[] animationPaths;
    private TextView statusText;
    private Handler messageHandler;
    private boolean isDoubleMode;
    private boolean isSplitScreen;
    /**
     * Static, so every instance shares it and each onCreate reassigns it. The hide-icon listener
     * and onDestroy read whatever value the latest onCreate stored.
     */
    private static boolean fingerprintSupported;
    private boolean showHideIcon;
    private boolean isSwitchSupported;
    private boolean enableFixedEntrance;
    private VMoveBoolButton fingerprintSwitch;
    private VMoveBoolButton verifySwitch;
    private VMoveBoolButton hideIconSwitch;
    private VMoveBoolButton lockSwitch;
    private VMoveBoolButton lockScreenSwitch;
    private VMoveBoolButton secretSwitch;
    private VMoveBoolButton recentsSwitch;
    /**
     * Animation view of the most recent disable-confirm dialog. playEnterAnim, cancelDialogAnim
     * and cancelIntroAnim all act on it, and it stays assigned after that dialog closes.
     */
    private LottieAnimationView lottieView;
    /**
     * secretDialog is the verification prompt from showPrivacyFingerDialog and lottieDialog is the
     * hide-icon disable confirmation. onDestroy dismisses either one if it is still showing.
     */
    private Dialog secretDialog;
    private Dialog lottieDialog;
    private ImageView hintIcon;
    /**
     * Built at the end of initPages; showDisableConfirmDialog reads its animation path, so that
     * dialog relies on initPages having run.
     */
    private IntroConfig introConfig;
    private RelativeLayout fingerprintLayout;
    private RelativeLayout lockLayout;
    private RelativeLayout fixedEntranceLayout;
    private RelativeLayout secretLayout;
    private RelativeLayout faceLayout;
    private RelativeLayout hideIconLayout;
    private TextView fixedEntranceText;
    private List<LottieAnimationView> animationViews = new ArrayList<>();

    /**
     * Static nested class that holds only a weak reference, so messages delayed by up to 500 ms
     * cannot keep a destroyed activity reachable. A message that arrives once the activity is gone
     * or finishing is dropped.
     */
    private static class ActivityHandler extends Handler {
        private final WeakReference<EnterTypeSettingActivity> activityRef;

        public ActivityHandler(EnterTypeSettingActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            EnterTypeSettingActivity activity = this.activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case EnterTypeSettingActivity.LOTTIE_START_MSG:
                    VLog.d(EnterTypeSettingActivity.TAG, "LOTTIE_START_MSG");
                    activity.pagerAdapter.playEnterAnim();
                    return;
                case EnterTypeSettingActivity.LOTTIE_START_DLG_MSG:
                    VLog.d(EnterTypeSettingActivity.TAG, "LOTTIE_START_DLG_MSG");
                    // Replays only while the confirm dialog is visible. Once that dialog closes,
                    // the repeat chain started in playEnterAnim ends here.
                    if (activity.lottieDialog != null && activity.lottieDialog.isShowing()) {
                        activity.playEnterAnim();
                        return;
                    }
                    return;
                case EnterTypeSettingActivity.LOTTIE_STOP_MSG:
                    VLog.d(EnterTypeSettingActivity.TAG, "LOTTIE_STOP_MSG");
                    // Stops both the pager animations and the dialog animation; onPause queues
                    // this message with a 500 ms delay.
                    activity.pagerAdapter.clearAnimation();
                    activity.cancelDialogAnim();
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Registered in onCreate for the close-system-dialogs broadcast, where a "homekey" reason
     * marks a Home press. Outside split screen the task is finished and removed; the exit
     * transition is overridden in both cases.
     */
    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            if ("homekey".equals(reason)) {
                if (!EnvironmentUtils.isInSplitScreen(EnterTypeSettingActivity.this)) {
                    finishAndRemoveTask();
                }
                overridePendingTransition(0, R.anim.exit_alpha_anim);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Both verification routes end here. After a cancelled or failed verification, the
        // fingerprint switch keeps whatever the user set until onResume re-reads the real state.
        if ((requestCode == REQUEST_VERIFY_PAGE || requestCode == REQUEST_PRIVACY_VERIFY_PASSWORD)
                && resultCode == RESULT_OK) {
            openFingerprintSettings();
        }
    }

    /**
     * Starts the app's own verify page, used when no secret password exists yet. The extras flag
     * the call as setting the secret from inside the app, and the result returns under
     * REQUEST_VERIFY_PAGE.
     */
    private void launchVerifyPage() {
        Intent intent = new Intent();
        intent.setAction("com.vivo.xspace.action.VERIFY_PAGE");
        intent.setPackage("com.vivo.xspace");
        intent.putExtra("from_source", "14");
        intent.putExtra("entrance_set_secret", true);
        intent.putExtra("set_secret_from_inner", true);
        startActivityForResult(intent, REQUEST_VERIFY_PAGE);
    }

    /**
     * Builds an explicit intent to the system secret-lock screen, used when a secret password
     * already exists. The biometrics-type extra is "1,0" on a first-ROM-13 project or when face
     * unlock for privacy is off, and "1,1" otherwise.
     */
    private Intent buildVerifyIntent() {
        VLog.d(TAG, "getVerifySecretIntent");
        Intent intent = new Intent();
        intent.putExtra("package_name", getPackageName());
        intent.setComponent(new ComponentName("com.android.settings",
                "com.vivo.settings.secret.ChooseSecretLockGeneric"));
        if (EnvironmentUtils.isFirstRom13Project()
                || !BiometricsUtils.isFaceUnlockPrivacyEnabled(this)) {
            intent.putExtra("privacy_verify_customize_support_biometrics_type", "1,0");
        } else {
            intent.putExtra("privacy_verify_customize_support_biometrics_type", "1,1");
        }
        intent.putExtra("privacy_verify_customize_need_blur", true);
        return intent;
    }

    /**
     * Opens the system fingerprint-and-face settings screen, passing a fragment-argument bundle
     * keyed to the secret and apps entry. Any launch exception, such as a missing activity, is
     * caught and logged, so the click then does nothing.
     */
    private void openSecretSettings() {
        Intent intent = new Intent();
        intent.setAction("com.android.settings.action.SETTINGS");
        intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$FingerpintAndFaceSettingsActivity"));
        Bundle bundle = new Bundle();
        bundle.putString(":settings:fragment_args_key", "secret_and_apps_manage");
        intent.putExtra(":settings:show_fragment_args", bundle);
        try {
            startActivity(intent);
        } catch (Exception e) {
            XSpaceLog.logError(TAG, "gotoSettingsFixedEntrance error:" + e.toString());
        }
    }

    private class IntroConfig {
        private String animationPath;
        private String title;

        private IntroConfig() {
        }
    }

    private void initPages() {
        if (this.pages == null) {
            this.pages = new ArrayList<>();
        } else {
            this.pages.clear();
        }
        // Indices to leave out of the pager, matched against 0 to 3 through Integer boxing. Index
        // 1 is dropped when the private fingerprint is not integrated. Index 0 is dropped when
        // fixed entrance is off or the device lacks fingerprint hardware.
        ArrayList arrayList = new ArrayList(1);
        String title1 = getResources().getString(R.string.intro_setings_title);
        String title2 = getResources().getString(R.string.verify_enterance_name);
        String title3 = getResources().getString(R.string.hide_icon_title);
        String title4 = getResources().getString(R.string.entrance_lock_switch_title);
        this.titles =new String[]{title1, title2, title3, title4};
        if (!fingerprintSupported) {
            arrayList.add(1);
        }
        if (!this.enableFixedEntrance ||
                !BiometricsUtils.hasFingerprintFeature(this)) {
            arrayList.add(0);
        }
        String fixedEntranceLottie = "lottie/enter_type_fixed_entrance.json";
        String fingerprintLottie = "lottie/enter_type_fingerprint.json";
        String doubleUpSlideRtl = "lottie/double_up_slide_introduce_rtl.json";
        String doubleUpSlide = "lottie/double_up_slide_introduce.json";
        // The animation set is chosen first by OS generation and then by layout direction. Within
        // each set, the first entry follows the English-resource flag and the last follows the
        // launcher version check.
        if (EnvironmentUtils.isFtRom141Plus) {
            if (CommonUtils.isRtl()) {
                this.animationPaths = new String[]{
                        getResources().getBoolean(R.bool.is_eng)
                                ? "lottie/os41_enter_type_fixed_entrance_eng.json"
                                : "lottie/os41_enter_type_fixed_entrance.json",
                        "lottie/os41_enter_type_fingerprint.json",
                        "lottie/os41_left_slide_introduce_rtl.json",
                        isLauncherSupportDoubleSlide(this)
                                ? "lottie/os41_double_up_slide_introduce.json"
                                : doubleUpSlideRtl
                };
            } else {
                this.animationPaths = new String[]{
                        getResources().getBoolean(R.bool.is_eng)
                                ? "lottie/os41_enter_type_fixed_entrance_eng.json"
                                : "lottie/os41_enter_type_fixed_entrance.json",
                        "lottie/os41_enter_type_fingerprint.json",
                        "lottie/os41_left_slide_introduce.json",
                        isLauncherSupportDoubleSlide(this)
                                ? "lottie/os41_double_up_slide_introduce.json"
                                : "lottie/os41_double_up_slide_introduce.json"
                };
            }
        } else if (CommonUtils.isRtl()) {
            this.animationPaths = new String[]{
                    getResources().getBoolean(R.bool.is_eng)
                            ? "lottie/enter_type_fixed_entrance_eng.json"
                            : fixedEntranceLottie,
                    fingerprintLottie,
                    "lottie/left_slide_introduce_rtl.json",
                    isLauncherSupportDoubleSlide(this)
                            ? "lottie/double_up_slide_introduce_new.json"
                            : doubleUpSlideRtl
            };
        } else {
            this.animationPaths = new String[]{
                    getResources().getBoolean(R.bool.is_eng)
                            ? "lottie/enter_type_fixed_entrance_eng.json"
                            : fixedEntranceLottie,
                    fingerprintLottie,
                    "lottie/left_slide_introduce.json",
                    isLauncherSupportDoubleSlide(this)
                            ? "lottie/double_up_slide_introduce_new.json"
                            : doubleUpSlide
            };
        }
        // Worked example: private fingerprint not integrated, fixed entrance on and fingerprint
        // hardware present gives exclusions [1]. The pages then hold entries 0, 2 and 3, giving
        // three pages in that order.
        if (!(this.titles == null || this.animationPaths == null)) {
            for (int i = 0; i < this.titles.length; i++) {
                if (!arrayList.contains(i)) {
                    EnterTypeAdapter.EnterTypeItem enterTypeItem = new EnterTypeAdapter.EnterTypeItem();
                    enterTypeItem.text = this.titles[i];
                    enterTypeItem.animationAsset = this.animationPaths[i];
                    this.pages.add(enterTypeItem);
                }
            }
        }
        this.pageIndicator = findViewById(R.id.indicator);
        UiUtils.disableNightMode(this.pageIndicator);
        this.introPager = (ViewPager2) findViewById(R.id.pager);
        // Keeps two pages on each side attached, so their Lottie views already exist before the
        // user swipes to them.
        this.introPager.setOffscreenPageLimit(2);
        this.introPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        // Stops a second finger's touches from being dispatched to a different child during a
        // swipe.
        this.introPager.setMotionEventSplittingEnabled(false);
        // ViewPager2 hosts a RecyclerView as its first child. The snap helper is attached to it
        // and the same helper is handed to the nested scroll layout, which is also told it
        // contains a pager.
        View childAt = this.introPager.getChildAt(0);
        NestedScrollLayout nestedScrollLayout = (NestedScrollLayout3) findViewById(R.id.nestedScrollLayout);
        nestedScrollLayout.setIsViewPager(true);
        if (childAt instanceof RecyclerView) {
            VivoPagerSnapHelper vivoPagerSnapHelper = new VivoPagerSnapHelper();
            vivoPagerSnapHelper.attachToRecyclerView((RecyclerView) childAt);
            nestedScrollLayout.setVivoPagerSnapHelper(vivoPagerSnapHelper);
        }
        // The adapter receives messageHandler, so onCreate must create the handler before
        // initPages runs.
        this.pagerAdapter = new EnterTypeAdapter(this, this.pages, this.introPager, this.messageHandler, this.enableFixedEntrance);
        this.introPager.setAdapter(this.pagerAdapter);
        if (CommonUtils.isRtl()) {
            // Mirrors the indicator horizontally in right-to-left layouts.
            this.pageIndicator.setRotationY(180.0f);
        }
        // Built last. fixedEntranceLottie is switched to the English asset here too, so the dialog
        // uses the same fixed-entrance animation as page 0.
        this.introConfig = new IntroConfig();
        this.introConfig.title = getResources().getString(R.string.disable_fixed_entrance_title);
        IntroConfig introConfig = this.introConfig;
        if (getResources().getBoolean(R.bool.is_eng)) {
            fixedEntranceLottie = "lottie/enter_type_fixed_entrance_eng.json";
        }
        introConfig.animationPath = fixedEntranceLottie;
    }

    /**
     * Back navigation finishes the activity, and tapping the title scrolls the settings list back
     * to the top.
     */
    private void initToolbar() {
        VToolbar vToolbar = (VToolbar) findViewById(R.id.title);
        vToolbar.setTitle(getText(R.string.enterance_title));
        vToolbar.setNavigationIcon(3859);
        vToolbar.setTitleMarginDimen(48);
        vToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EnterTypeSettingActivity.this.finish();
            }
        });
        final ScrollView scrollView = findViewById(R.id.scrollView);
        vToolbar.setOnTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollView.smoothScrollTo(0, 0);
            }
        });
    }

    /**
     * Binds each switch to its stored value and attaches a listener that writes changes back. Row
     * visibility comes from the capability flags read in onCreate. A row left hidden is also
     * skipped by allFeaturesOff for most switches, so visibility here decides which entrances
     * count as still on.
     */
    private void initViews() {
        this.fixedEntranceLayout = (RelativeLayout) findViewById(R.id.entrance_fixed_entrance);
        this.fixedEntranceText = (TextView) findViewById(R.id.entrance_fixed_entrance_text);
        // Without fingerprint hardware, the fixed-entrance row shows a different text.
        if (!BiometricsUtils.hasFingerprintFeature(this)) {
            this.fixedEntranceText.setText(R.string.enterance_fixed_entrance);
        }
        this.fixedEntranceLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                EnterTypeSettingActivity.this.openSecretSettings();
            }
        });
        // The fixed-entrance row is made visible only when fixed entrance is supported.
        if (this.enableFixedEntrance) {
            this.fixedEntranceLayout.setVisibility(View.VISIBLE);
        }
        this.fingerprintLayout = (RelativeLayout) findViewById(R.id.fingerprint_layout);
        this.fingerprintSwitch = (VMoveBoolButton) findViewById(R.id.fingerprint_switch);
        this.fingerprintSwitch.enableFollowSystemColor(true);
        // The listener ignores isChecked and acts on the real system state. If private fingerprint
        // verification is already on, it is turned off at once. Otherwise enabling it needs
        // verification first, through the system secret-lock screen when a secret password exists,
        // or the app's own verify page when none does.
        this.fingerprintSwitch.setOnBBKCheckedChangeListener(new VMoveBoolButton.OnBBKCheckedChangeListener() {
            @Override
            public void a(VMoveBoolButton vMoveBoolButton, boolean isChecked) {
                if (BiometricsUtils.isXspaceFingerprintVerifyEnabled(EnterTypeSettingActivity.this)) {
                    BiometricsUtils.disableFingerPrint(EnterTypeSettingActivity.this);
                } else if (SecureSettings.hasSecretPassword(EnterTypeSettingActivity.this)) {
                    Intent buildVerifyIntent = EnterTypeSettingActivity.this.buildVerifyIntent();
                    EnterTypeSettingActivity.this.startActivityForResult(buildVerifyIntent, REQUEST_PRIVACY_VERIFY_PASSWORD);
                } else {
                    EnterTypeSettingActivity.this.launchVerifyPage();
                }
                EnterTypeSettingActivity.this.syncSwitchState(1);
            }
        });
        // With the row gone, allFeaturesOff ignores this switch.
        if (!fingerprintSupported) {
            this.fingerprintLayout.setVisibility(View.GONE);
        }
        this.lockLayout = (RelativeLayout) findViewById(R.id.entrance_lock);
        this.lockSwitch = (VMoveBoolButton) findViewById(R.id.entrance_lock_switch);
        // The lock switch has no syncSwitchState id. It counts in allFeaturesOff only on OS 4.1
        // and later, where its row is shown.
        this.lockSwitch.setChecked(XSpaceSPUtils.isAppBackEntranceShow());
        this.lockSwitch.enableFollowSystemColor(true);
        this.lockSwitch.setOnBBKCheckedChangeListener(new VMoveBoolButton.OnBBKCheckedChangeListener() {
            @Override
            public void a(VMoveBoolButton vMoveBoolButton, boolean isChecked) {
                XSpaceSPUtils.setAppBackEntranceShow(isChecked);
                if (!isChecked && EnterTypeSettingActivity.this.allFeaturesOff()) {
                    EnterTypeSettingActivity.this.showPrivacyFingerDialog();
                }
            }
        });
        if (EnvironmentUtils.isFtRom141Plus) {
            this.lockLayout.setVisibility(View.VISIBLE);
        }
        // When the launcher cannot turn this entrance off, the switch is fixed on and disabled.
        // Nothing else changes it, so allFeaturesOff then always returns false and the privacy
        // dialog never appears.
        this.recentsSwitch = (VMoveBoolButton) findViewById(R.id.entrance_recents_switch);
        if (this.isSwitchSupported) {
            this.recentsSwitch.setChecked(XSpaceSPUtils.isDockSlideEntranceShow(this));
            this.recentsSwitch.enableFollowSystemColor(true);
            this.recentsSwitch.setOnBBKCheckedChangeListener(new VMoveBoolButton.OnBBKCheckedChangeListener() {
                @Override
                public void a(VMoveBoolButton vMoveBoolButton, boolean isChecked) {
                    XSpaceSPUtils.setDockSlideEntranceShow(EnterTypeSettingActivity.this, isChecked);
                    // Notifies observers of the dock-slide URI so they re-read the new value.
                    XSpaceApp.getAppContext().getContentResolver().notifyChange(XSpaceUtils.dockSlideChangeUri, null, 32768);
                    if (!isChecked && EnterTypeSettingActivity.this.allFeaturesOff())
                        EnterTypeSettingActivity.this.showPrivacyFingerDialog();
                    EnterTypeSettingActivity.this.syncSwitchState(2);
                }
            });
        } else {
            this.recentsSwitch.setChecked(true);
            this.recentsSwitch.setEnabled(false);
        }
        this.verifySwitch = (VMoveBoolButton) findViewById(R.id.verify_switch_view);
        this.verifySwitch.setChecked(SecureSettings.isDoubleUpSlideEnabled(this));
        this.verifySwitch.enableFollowSystemColor(true);
        this.verifySwitch.setOnBBKCheckedChangeListener(new VMoveBoolButton.OnBBKCheckedChangeListener() {
            @Override
            public void a(VMoveBoolButton vMoveBoolButton, boolean isChecked) {
                // Stored as 1 or 0 in a secure setting rather than in the app's own flags.
                SecureSettings.setDoubleUpSlideSwitch(EnterTypeSettingActivity.this, isChecked ? 1 : 0);
                if (!isChecked && EnterTypeSettingActivity.this.allFeaturesOff()) {
                    EnterTypeSettingActivity.this.showPrivacyFingerDialog();
                }
                EnterTypeSettingActivity.this.syncSwitchState(3);
            }
        });
        // secretSwitch and lockScreenSwitch both read and write the same settings-raw flag. With
        // fixed entrance, only one of their rows is shown: secretLayout before the launcher has
        // started, and faceLayout after it has.
        this.secretLayout = (RelativeLayout) findViewById(R.id.entrance_settings_raw);
        this.secretSwitch = (VMoveBoolButton) findViewById(R.id.entrance_settings_raw_switch);
        this.secretSwitch.setChecked(XSpaceSPUtils.isSettingsRawEntranceShow(this));
        this.secretSwitch.enableFollowSystemColor(true);
        this.secretSwitch.setOnBBKCheckedChangeListener(new VMoveBoolButton.OnBBKCheckedChangeListener() {
            @Override
            public void a(VMoveBoolButton vMoveBoolButton, boolean isChecked) {
                XSpaceSPUtils.setSettingsRawEntranceShow(EnterTypeSettingActivity.this, isChecked);
                if (!isChecked && EnterTypeSettingActivity.this.allFeaturesOff()) {
                    EnterTypeSettingActivity.this.showPrivacyFingerDialog();
                }
                EnterTypeSettingActivity.this.syncSwitchState(4);
            }
        });
        if (this.enableFixedEntrance && !EnvironmentUtils.isLauncherStarted()) {
            this.secretLayout.setVisibility(View.VISIBLE);
        }
        // OS 4.1 and later bind the face-layout ids; older systems bind the biometrics-layout ids
        // for the same three views.
        if (EnvironmentUtils.isFtRom141Plus) {
            this.faceLayout = (RelativeLayout) findViewById(R
                    .id.face_layout);
            this.lockScreenSwitch = (VMoveBoolButton) findViewById(R.id.lock_screen_switch);
            this.hintIcon = findViewById(R.id.hit_icon);
        } else {
            this.faceLayout = (RelativeLayout) findViewById(R
                    .id.biometrics_layout);
            this.lockScreenSwitch = (VMoveBoolButton) findViewById(R.id.biometrics_switch);
            this.hintIcon = findViewById(R.id.biometrics_hit_icon);
        }
        // The hint icon shows until the user first taps the row or toggles its switch. That first
        // interaction stores the clicked flag, so the icon stays hidden on later visits too.
        if (!XSpaceSPUtils.isSettingsPrivacyClicked(this)) {
            this.hintIcon.setVisibility(View.VISIBLE);
        }
        this.faceLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!XSpaceSPUtils.isSettingsPrivacyClicked(EnterTypeSettingActivity.this)) {
                    XSpaceSPUtils.setSettingsPrivacyClicked(EnterTypeSettingActivity.this, true);
                    EnterTypeSettingActivity.this.hintIcon.setVisibility(View.GONE);
                }
            }
        });
        this.lockScreenSwitch.setChecked(XSpaceSPUtils.isSettingsRawEntranceShow(this));
        this.lockScreenSwitch.enableFollowSystemColor(true);
        this.lockScreenSwitch.setOnBBKCheckedChangeListener(new VMoveBoolButton.OnBBKCheckedChangeListener() {
            @Override
            public void a(VMoveBoolButton vMoveBoolButton, boolean isChecked) {
                if (!XSpaceSPUtils.isSettingsPrivacyClicked(EnterTypeSettingActivity.this)) {
                    XSpaceSPUtils.setSettingsPrivacyClicked(EnterTypeSettingActivity.this, true);
                    EnterTypeSettingActivity.this.hintIcon.setVisibility(View.GONE);
                }
                XSpaceSPUtils.setSettingsRawEntranceShow(EnterTypeSettingActivity.this, isChecked);
                if (!isChecked && EnterTypeSettingActivity.this.allFeaturesOff()) {
                    EnterTypeSettingActivity.this.showPrivacyFingerDialog();
                }
                EnterTypeSettingActivity.this.syncSwitchState(6);
            }
        });
        if (this.enableFixedEntrance && EnvironmentUtils.isLauncherStarted()) {
            this.faceLayout.setVisibility(View.VISIBLE);
        }
        this.hideIconLayout = (RelativeLayout) findViewById(R.id.hide_icon);
        this.statusText = (TextView) findViewById(R.id.statusText);
        // Worked example: not split screen with double mode gives hide_icon_title_new, and split
        // screen without double mode gives hide_icon_title_recorder. On OS 4.1 and later the next
        // block replaces whichever text was chosen.
        if (!this.isSplitScreen) {
            if (this.isDoubleMode) {
                this.statusText.setText(R.string.hide_icon_title_new);
            } else {
                this.statusText.setText(R.string.hide_icon_title_vivo);
            }
        } else if (this.isDoubleMode) {
            this.statusText.setText(R.string.hide_icon_title_recorder_double_new);
        } else {
            this.statusText.setText(R.string.hide_icon_title_recorder);
        }
        if (EnvironmentUtils.isFtRom141Plus) {
            this.statusText.setText(getString(R.string.hide_icon_title_vivo_os4));
        }
        this.hideIconSwitch = (VMoveBoolButton) findViewById(R.id.hide_icon_switch);
        this.hideIconSwitch.setChecked(XSpaceSPUtils.isOtherEntranceShow(this));
        this.hideIconSwitch.enableFollowSystemColor(true);
        this.hideIconSwitch.setOnBBKCheckedChangeListener(new VMoveBoolButton.OnBBKCheckedChangeListener() {
            @Override
            public void a(VMoveBoolButton vMoveBoolButton, boolean isChecked) {
                // Turning on, or turning off while the private fingerprint is integrated, is
                // stored at once. Turning off without it stores nothing here;
                // showDisableConfirmDialog decides instead, and its cancel button re-checks the
                // switch.
                if (isChecked || EnterTypeSettingActivity.fingerprintSupported) {
                    XSpaceSPUtils.setOtherEntranceShow(true, isChecked);
                    if (!isChecked && EnterTypeSettingActivity.this.allFeaturesOff()) {
                        EnterTypeSettingActivity.this.showPrivacyFingerDialog();
                    }
                    EnterTypeSettingActivity.this.syncSwitchState(5);
                    return;
                }
                EnterTypeSettingActivity.this.showDisableConfirmDialog();
            }
        });
        // The hide-icon row shows only with both fixed entrance and the show-hide flag; otherwise
        // allFeaturesOff ignores its switch.
        if (this.enableFixedEntrance && this.showHideIcon) {
            this.hideIconLayout.setVisibility(View.VISIBLE);
        }

        // The file-move switch only stores its flag. allFeaturesOff does not count it, so turning
        // it off never opens the privacy dialog.
        RelativeLayout fileMoveLayout = findViewById(R.id.app_move);
        VMoveBoolButton fileMoveSwitch = findViewById(R.id.app_move_switch);
        fileMoveSwitch.setChecked(XSpaceSPUtils.isFileMoveEntranceShow());
        fileMoveSwitch.enableFollowSystemColor(true);
        fileMoveSwitch.setOnBBKCheckedChangeListener(new VMoveBoolButton.OnBBKCheckedChangeListener() {
            @Override
            public void a(VMoveBoolButton vMoveBoolButton, boolean isChecked) {
                XSpaceSPUtils.setFileMoveEntranceShow(isChecked);
            }
        });
        if (EnvironmentUtils.isFtRom141Plus) {
            fileMoveLayout.setVisibility(View.VISIBLE);
        }
        // Pushes the initial states of switches 1 to 5 to accessibility; the lock-screen switch,
        // id 6, is pushed only from its own listener.
        refreshAllSwitches();
    }

    private void refreshAllSwitches() {
        syncSwitchState(1);
        syncSwitchState(2);
        syncSwitchState(3);
        syncSwitchState(4);
        syncSwitchState(5);
    }

    /**
     * Returns true only when no counted entrance switch is on. The fingerprint, settings-raw,
     * hide-icon, face and lock switches count only while their rows are visible, whereas the
     * recents and verify switches count regardless of visibility. Example: a checked hide-icon
     * switch in a gone row does not prevent a true result.
     */
    private boolean allFeaturesOff() {
        if (this.fingerprintLayout.getVisibility() == View.VISIBLE && this.fingerprintSwitch.isChecked()) {
            return false;
        }
        if (this.recentsSwitch.isChecked()) {
            return false;
        }
        if (this.verifySwitch.isChecked()) {
            return false;
        }
        if (this.secretLayout.getVisibility() == View.VISIBLE && this.secretSwitch.isChecked()) {
            return false;
        }
        if (this.hideIconLayout.getVisibility() == View.VISIBLE && this.hideIconSwitch.isChecked()) {
            return false;
        }
        if (this.faceLayout.getVisibility() == View.VISIBLE && this.lockScreenSwitch.isChecked()) {
            return false;
        }
        if (this.lockLayout.getVisibility() != View.VISIBLE || !this.lockSwitch.isChecked()) {
            return true;
        }
        return false;
    }

    /**
     * Treats a launcher at or above a fixed version code as supporting the double-slide animation.
     * Any exception, such as the package being absent, gives false, and callers then pick the
     * other asset.
     */
    private boolean isLauncherSupportDoubleSlide(Context context) {
        try {
            return context.getPackageManager().getPackageInfo("com.evmerel.launcher2", 0).versionCode >= 110000060;
        } catch (Exception e) {
            XSpaceLog.logErrorWithCause(TAG, "isLauncherSupportDoubleSlide error :", e);
            return false;
        }
    }

    /**
     * Acts only while the confirm dialog is showing. Listeners are cleared first so repeated calls
     * from onResume, onShow and the handler do not stack end callbacks. Each animation end posts
     * message 1 after 500 ms, which calls back here, so the animation loops with a pause until the
     * dialog closes.
     */
    private void playEnterAnim() {
        if (this.lottieView != null && this.lottieDialog != null && this.lottieDialog.isShowing()) {
            this.lottieView.cancelAnimation();
            this.lottieView.removeAllAnimatorListeners();
            this.lottieView.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                }
            });
            this.lottieView.addAnimatorListener(new Animator.AnimatorListener() {
                public void onAnimationRepeat(Animator animator) {
                }

                public void onAnimationStart(Animator animator) {
                }

                public void onAnimationEnd(Animator animator) {
                    XSpaceLog.logDebug(TAG, "playEnterAnim end");
                    EnterTypeSettingActivity.this.messageHandler.sendEmptyMessageDelayed(1, 500);
                }

                public void onAnimationCancel(Animator animator) {
                }
            });
            this.lottieView.playAnimation();
        }
    }

    /**
     * Ids 1 to 6 map to the fingerprint, recents, verify, settings-raw, hide-icon and lock-screen
     * switches, in that order. A caller must pass the id of the switch that just changed; any
     * other id does nothing.
     */
    private void syncSwitchState(int i) {
        switch (i) {
            case 1:
                AccessibilityUtils.setSwitchState(this.fingerprintSwitch, this.fingerprintSwitch.isChecked());
                return;
            case 2:
                AccessibilityUtils.setSwitchState(this.recentsSwitch, this.recentsSwitch.isChecked());
                return;
            case 3:
                AccessibilityUtils.setSwitchState(this.verifySwitch, this.verifySwitch.isChecked());
                return;
            case 4:
                AccessibilityUtils.setSwitchState(this.secretSwitch, this.secretSwitch.isChecked());
                return;
            case 5:
                AccessibilityUtils.setSwitchState(this.hideIconSwitch, this.hideIconSwitch.isChecked());
                return;
            case 6:
                AccessibilityUtils.setSwitchState(this.lockScreenSwitch, this.lockScreenSwitch.isChecked());
                return;
            default:
                return;
        }
    }

    /**
     * Unlike cancelDialogAnim, this removes listeners only when the view is currently animating.
     */
    private void cancelIntroAnim() {
        if (this.lottieView != null && this.lottieView.isAnimating()) {
            this.lottieView.cancelAnimation();
            this.lottieView.removeAllAnimatorListeners();
        }
    }

    /**
     * Opens the fingerprint app's private-space settings. It is reached from onActivityResult only
     * after a successful verification, and launch failures are logged.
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

    /**
     * Offered when the last entrance is turned off. It does nothing without the private
     * fingerprint, or while the dialog is already showing, so repeated toggles leave the open one
     * in place. The continue listener picks the same verification route as the fingerprint switch,
     * and its result arrives in onActivityResult.
     */
    private void showPrivacyFingerDialog() {
        XSpaceLog.logDebug(TAG, "mIsPrivacyFingerSupport: " + fingerprintSupported);
        if (fingerprintSupported) {
            if (this.secretDialog == null || !this.secretDialog.isShowing()) {
                animationViews.clear();
                o_2 vDialogBuilder = new o_2(this, -2);
                n_2.q(true);
                vDialogBuilder.m(R.string.privacy_verify_entrance_dialog_title2);
                vDialogBuilder.d(R.string.privacy_verify_entrance_dialog_agree);
                vDialogBuilder.i(R.string.continue_set, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (SecureSettings.hasSecretPassword(EnterTypeSettingActivity.this)) {
                            Intent buildVerifyIntent = EnterTypeSettingActivity.this.buildVerifyIntent();
                            EnterTypeSettingActivity.this.startActivityForResult(buildVerifyIntent, REQUEST_PRIVACY_VERIFY_PASSWORD);
                            return;
                        }
                        EnterTypeSettingActivity.this.launchVerifyPage();
                    }
                });
                vDialogBuilder.g(R.string.cancel, null);
                this.secretDialog = vDialogBuilder.a();
                // Dims the activity behind the dialog to 40 percent.
                this.secretDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                this.secretDialog.getWindow().setDimAmount(0.4f);
                this.secretDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @SuppressLint({"WrongConstant"})
                    public void onShow(DialogInterface dialogInterface) {
                        // Buttons are styled in onShow because an AlertDialog creates them only
                        // when shown. Index -1 is the positive button and -2 the negative one.
                        if (dialogInterface instanceof AlertDialog) {
                            AlertDialog alertDialog = (AlertDialog) dialogInterface;
                            Button b = alertDialog.getButton(-1);
                            b.setBackground(EnterTypeSettingActivity.this.getResources().getDrawable(R.drawable.vigour_full_button_drawable, null));
                            b.setTextColor(EnterTypeSettingActivity.this.getResources().getColorStateList(R.color.backup_vigour_button_full_text_color, null));
                            alertDialog.getButton(-2).setTextColor(EnterTypeSettingActivity.this.getResources().getColorStateList(R.color.backup_vigour_text_emphasize_color, null));
                        }
                    }
                });
                this.secretDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Stops the shared lottieView when this dialog closes, including any
                        // animation started by the disable-confirm dialog.
                        EnterTypeSettingActivity.this.cancelDialogAnim();
                    }
                });
                this.secretDialog.show();
            }
        }
    }

    /**
     * Shown when the hide-icon switch is turned off without the private fingerprint. Any earlier
     * confirm dialog is closed first, so only one message-1 loop runs against lottieView.
     */
    private void showDisableConfirmDialog() {
        if (this.lottieDialog != null && this.lottieDialog.isShowing()) {
            this.lottieDialog.dismiss();
            this.lottieDialog = null;
        }
        animationViews.clear();
        o_2 vDialogBuilder = new o_2(this, -2);
        n_2.q(true);
        vDialogBuilder.m(R.string.fixed_entrance_change_failed);
        View inflate = getLayoutInflater().inflate(R.layout.enterance_type_lottie_layout, null);
        LottieAnimationView lottieAnimationView = (LottieAnimationView) inflate.findViewById(R.id.lottie_view);
        lottieAnimationView.setAnimation(this.introConfig.animationPath);
        // The image asset folder follows the same English flag that chose the animation file.
        lottieAnimationView.setImageAssetsFolder(getResources().getBoolean(R.bool.is_eng) ? "fixed_entrance_eng/" : "fixed_entrance/");
        animationViews.add(lottieAnimationView);
        this.lottieView = lottieAnimationView;
        if (CommonUtils.isRtl()) {
            lottieAnimationView.setRotationY(180.0f);
        }
        vDialogBuilder.p(inflate);
        // Continue keeps the switch off and stores false. Cancel turns the switch back on; nothing
        // was stored when it went off, so the stored flag stays as it was.
        vDialogBuilder.i(R.string.continue_turn_off, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                EnterTypeSettingActivity.this.hideIconSwitch.setChecked(false);
                EnterTypeSettingActivity.this.syncSwitchState(5);
                XSpaceSPUtils.setOtherEntranceShow(true, false);
            }
        });
        vDialogBuilder.g(R.string.enter_type_dialog_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                EnterTypeSettingActivity.this.hideIconSwitch.setChecked(true);
                EnterTypeSettingActivity.this.syncSwitchState(5);
                dialogInterface.dismiss();
            }
        });
        this.lottieDialog = vDialogBuilder.a();
        this.lottieDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        this.lottieDialog.getWindow().setDimAmount(0.4f);
        this.lottieDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @SuppressLint({"WrongConstant"})
            public void onShow(DialogInterface dialogInterface) {
                if (dialogInterface instanceof AlertDialog) {
                    AlertDialog alertDialog = (AlertDialog) dialogInterface;
                    Button b = alertDialog.getButton(-1);
                    b.setBackground(EnterTypeSettingActivity.this.getResources().getDrawable(R.drawable.vigour_full_button_drawable, null));
                    b.setTextColor(EnterTypeSettingActivity.this.getResources().getColorStateList(R.color.backup_vigour_button_full_text_color, null));
                    alertDialog.getButton(-2).setTextColor(EnterTypeSettingActivity.
                            this.getResources().getColorStateList(R.color.backup_vigour_text_emphasize_color, null));
                }
                // Starting the animation from onShow guarantees isShowing is already true when
                // playEnterAnim checks it.
                EnterTypeSettingActivity.this.playEnterAnim();
            }
        });
        this.lottieDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialogInterface) {
                EnterTypeSettingActivity.this.cancelDialogAnim();
            }
        });
        this.lottieDialog.show();
    }

    /**
     * Cancels and removes listeners whatever the current state, so a later animation end posts no
     * further replay message.
     */
    private void cancelDialogAnim() {
        if (this.lottieView != null) {
            this.lottieView.cancelAnimation();
            this.lottieView.removeAllAnimatorListeners();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Order matters here: the handler must exist before initPages builds the adapter, and the
        // capability flags must be read before initViews and initPages use them. The activityStack
        // entry added below is removed in onDestroy.
        super.onCreate(bundle);
        setContentView(R.layout.activity_enter_type_settings_new);
        SecureSettings.activityStack.add(this);
        this.messageHandler = new ActivityHandler(this);
        // Sets the stored enter-settings-dialog flag the first time this screen opens.
        if (!XSpaceSPUtils.isEnterSettingsDlgClicked(this)) {
            XSpaceSPUtils.setEnterSettingsDlgClicked(this, true);
        }
        fingerprintSupported = BiometricsUtils.isPrivateFingerprintIntegrated();
        this.isSwitchSupported = EnvironmentUtils.isLauncherSlideSupportClose(this);
        this.enableFixedEntrance = EnvironmentUtils.isFixedEntranceSupport(this);
        this.showHideIcon = EnvironmentUtils.isNeedShowEntranceHide(this);
        this.isDoubleMode = EnvironmentUtils.isNeedShowEntranceHideNew(this);
        this.isSplitScreen = EnvironmentUtils.isRecorderSupported();
        initToolbar();
        initViews();
        initPages();
        // The receiver stays registered until onDestroy, so pressing Home closes this screen for
        // as long as it is alive.
        registerReceiver(this.homeKeyReceiver, new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending messages are dropped first, so no replay or stop runs during teardown.
        this.messageHandler.removeCallbacksAndMessages(null);
        cancelIntroAnim();
        this.pagerAdapter.cancelRunningAnimation();
        SecureSettings.activityStack.remove(this);
        unregisterReceiver(this.homeKeyReceiver);
        this.messageHandler.removeCallbacksAndMessages(null);
        if (this.lottieDialog != null && this.lottieDialog.isShowing()) {
            this.lottieDialog.dismiss();
        }
        if (this.secretDialog != null && this.secretDialog.isShowing()) {
            this.secretDialog.dismiss();
        }
        // When every entrance was left off, reports one event: "2" without fixed entrance, "0"
        // with fixed entrance but no private fingerprint, and "1" when the fingerprint verify-way
        // setting reads 0. A missing setting makes getInt throw, and that is logged instead of
        // reported.
        if (allFeaturesOff()) {
            try {
                if (!this.enableFixedEntrance) {
                    FfpmReporter.recordEvent(2, 1, "10113_15", "2");
                } else if (!fingerprintSupported) {
                    FfpmReporter.recordEvent(2, 1, "10113_15", "0");
                } else if (fingerprintSupported) {
                    int i = Settings.System.getInt(XSpaceApp.getAppContext().getContentResolver(), "xspace_fingerprint_verify_way");
                    XSpaceLog.logDebug(TAG, "isPrivateFingerprintEnable:" + i);
                    if (i == 0) {
                        FfpmReporter.recordEvent(2, 1, "10113_15", "1");
                    }
                }
            } catch (Exception e) {
                XSpaceLog.logError(TAG, "getXspaceVerifyWay SettingNotFoundException: " + e.getMessage());
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Queues message 2, which ActivityHandler handles after 500 ms to stop the pager and
        // dialog animations.
        this.messageHandler.sendEmptyMessageDelayed(2, 500);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the real fingerprint verification state, since this switch's listener never
        // stores isChecked and the verification or settings screens may have changed it.
        this.fingerprintSwitch.setChecked(BiometricsUtils.isXspaceFingerprintVerifyEnabled(this));
        syncSwitchState(1);
        // Restarts the pager animations, and the dialog animation if the confirm dialog is still
        // up.
        this.pagerAdapter.playEnterAnim();
        playEnterAnim();
    }
}
