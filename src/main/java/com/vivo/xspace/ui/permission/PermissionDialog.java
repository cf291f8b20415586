/*
 * Shows a bottom-anchored dialog of five permission rows (WLAN, mobile data, location, camera,
 * microphone), each pairing a switch with a clickable row and a status or hint text. show() builds
 * the dialog once, registers a close-system-dialogs receiver, then loads every switch from
 * PermissionUtils. Each row has two inputs: the main-space state decides whether its switch is
 * enabled, and the switch is checked only when both that state and the second value are on.
 * Flipping a switch, or tapping a row, writes the new value back through PermissionUtils.
 * Dismissal unregisters the receiver and forwards to the caller's listener.
 */
package com.vivo.xspace.ui.permission;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Outline;
import android.view.Gravity;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torviria.core.utils.VThemeIconUtils;
import com.vivo.xspace.R;
import com.vivo.xspace.XSpaceApp;
import com.vivo.xspace.common.data.utils.PermissionUtils;
import com.vivo.xspace.utils.CommonUtils;
import com.vivo.xspace.widget.PermTextView;

import app.compat.util.AccessibilityUtils;
import app.compat.util.ToastUtils;
import app.compat.util.UiUtils;
import app.compat.util.XSpaceLog;

import vivo.util.VLog;

/**
 * Acts as the checked-change listener for all five switches and the click listener for all five
 * rows, and tells them apart by identity or view id.
 */
public class PermissionDialog implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    /**
     * Null until the first show(), then reused by every later show().
     */
    Dialog dialog;
    Context context;

    PermissionButtonWlan wlanSwitch;
    PermissionButtonMobile mobileSwitch;
    PermissionButtonLauncher locationSwitch, cameraSwitch, micSwitch;

    private FrameLayout wlanRow, mobileRow;
    private RelativeLayout locationRow, cameraRow, micRow;
    private PermTextView wlanStatusText, mobileStatusText;
    private TextView locationHint, cameraHint, micHint;

    private LinearLayout containerLayout;
    /**
     * Radius in pixels shared by all three outline providers, which read it lazily whenever an
     * outline is computed.
     */
    private float cornerRadius;
    /**
     * Caller's listener, chained from the internal dismiss handler rather than set on the dialog
     * itself.
     */
    private DialogInterface.OnDismissListener dismissListener;

    private ToastUtils reporter;

    /**
     * Dismisses a showing dialog when the system broadcasts a close-system-dialogs intent; it is
     * registered in show() and unregistered on dismiss.
     */
    private final BroadcastReceiver closeDialogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                // The "reason" extra is only logged and has no effect on the dismissal.
                XSpaceLog.logDebug("onReceive close system dialog",
                        "reason:" + intent.getStringExtra("reason"));
                // Dismissal errors are logged and swallowed so they never escape onReceive.
                try {
                    Dialog d = PermissionDialog.this.dialog;
                    if (d != null && d.isShowing()) {
                        d.dismiss();
                    }
                } catch (Exception ex) {
                    XSpaceLog.logError("PermissionDialog", "dismiss-dlg error:" + ex.toString());
                }
            }
        }
    };

    public PermissionDialog(Context context) {
        this.context = context;
    }

    /**
     * Builds the dialog, binds every view, wires both listener types and sets corner radii, all on
     * the first call only; later calls return at once and reuse the bound fields.
     */
    private void initDialog() {
        if (dialog == null) {
            // The dialog subclass refreshes the switches whenever its window regains focus after
            // losing it.
            dialog = new RefreshOnFocusDialog(context, R.style.PermissionDialog);

            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.y = 0;
                // Bottom gravity with y of 0 pins the window to the screen's bottom edge.
                lp.gravity = Gravity.BOTTOM;
                lp.setTitle("xspace-permission-dialog");
                window.setAttributes(lp);

                UiUtils.disableNightMode(window.getDecorView());
                // Uses the system-dialog window type rather than an ordinary application window.
                window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
            }

            reporter = ToastUtils.getInstance();

            dialog.setContentView(R.layout.xspace_custom_dialog_layout);

            // Every switch, row and text view is resolved under this top layout, so a missing id
            // would fail later when a listener is attached or a state is set.
            View v = dialog.findViewById(R.id.permission_dialog_top_layout);
            wlanSwitch = v.findViewById(R.id.permission_wlan_switch);
            mobileSwitch = v.findViewById(R.id.permission_mobile_switch);
            locationSwitch = v.findViewById(R.id.permission_location_switch);
            cameraSwitch = v.findViewById(R.id.permission_camera_switch);
            micSwitch = v.findViewById(R.id.permission_mic_switch);

            // Listeners go on each wrapper's inner button, which is the object onCheckedChanged
            // later compares against.
            wlanSwitch.getButton().setOnCheckedChangeListener(this);
            mobileSwitch.getButton().setOnCheckedChangeListener(this);
            locationSwitch.getButton().setOnCheckedChangeListener(this);
            cameraSwitch.getButton().setOnCheckedChangeListener(this);
            micSwitch.getButton().setOnCheckedChangeListener(this);

            // Outside taps dismiss the dialog, which still passes through onDialogDismissed.
            dialog.setCanceledOnTouchOutside(true);

            containerLayout = v.findViewById(R.id.permission_dialog_layout);
            wlanRow = v.findViewById(R.id.permission_wlan_layout);
            mobileRow = v.findViewById(R.id.permission_mobile_layout);
            locationRow = v.findViewById(R.id.permission_location_layout);
            cameraRow = v.findViewById(R.id.permission_camera_layout);
            micRow = v.findViewById(R.id.permission_mic_layout);

            wlanRow.setOnClickListener(this);
            mobileRow.setOnClickListener(this);
            locationRow.setOnClickListener(this);
            cameraRow.setOnClickListener(this);
            micRow.setOnClickListener(this);

            wlanStatusText = v.findViewById(R.id.permission_wlan_switch_text);
            mobileStatusText = v.findViewById(R.id.permission_mobile_switch_text);
            locationHint = v.findViewById(R.id.permission_location_switch_text);
            cameraHint = v.findViewById(R.id.permission_camera_switch_text);
            micHint = v.findViewById(R.id.permission_mic_switch_text);

            // Starts at 24dp; system fillet levels 0 to 3 map to 5, 24, 28 and 34dp, and any other
            // level keeps the 24dp default, so level 2 gives 28dp converted to pixels.
            cornerRadius = CommonUtils.dp2px(context, 24);
            int level = VThemeIconUtils.getSystemFilletLevel();
            switch (level) {
                case 0:
                    cornerRadius = CommonUtils.dp2px(context, 5);
                    break;
                case 1:
                    cornerRadius = CommonUtils.dp2px(context, 24);
                    break;
                case 2:
                    cornerRadius = CommonUtils.dp2px(context, 28);
                    break;
                case 3:
                    cornerRadius = CommonUtils.dp2px(context, 34);
                    break;
            }

            setupRoundedCorners();

            // Callers should use setDismissListener; replacing this listener through getDialog()
            // would skip unregistering the close receiver.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    onDialogDismissed();
                }
            });
        }
    }

    /**
     * Clips the WLAN row, the mobile row and the outer container to rounded rectangles sized from
     * each view's current width and height and cornerRadius.
     */
    private void setupRoundedCorners() {
        wlanRow.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
            }
        });
        wlanRow.setClipToOutline(true);

        mobileRow.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
            }
        });
        mobileRow.setClipToOutline(true);

        containerLayout.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
            }
        });
        containerLayout.setClipToOutline(true);
    }

    /**
     * Sets checkbox-style accessibility descriptions on each row from its switch's checked and
     * enabled state, then asks for a delayed announcement focused on the WLAN row.
     */
    private void updateAccessibilityLabels() {
        AccessibilityUtils.setCheckBoxDescriptionEnabled(wlanRow, context.getString(R.string.xspace_permission_state),
                wlanSwitch.getButton().isChecked(), wlanSwitch.isEnabled());
        AccessibilityUtils.setCheckBoxDescriptionEnabled(mobileRow, context.getString(R.string.xspace_mobile_network_information),
                mobileSwitch.getButton().isChecked(), mobileSwitch.isEnabled());
        AccessibilityUtils.setCheckBoxDescriptionEnabled(locationRow, context.getString(R.string.category_location),
                locationSwitch.getButton().isChecked(), locationSwitch.isEnabled());
        AccessibilityUtils.setCheckBoxDescriptionEnabled(micRow, context.getString(R.string.category_mic),
                micSwitch.getButton().isChecked(), micSwitch.isEnabled());
        AccessibilityUtils.setCheckBoxDescriptionEnabled(cameraRow, context.getString(R.string.category_camera),
                cameraSwitch.getButton().isChecked(), cameraSwitch.isEnabled());

        wlanRow.setAccessibilityPaneTitle(",");
        AccessibilityUtils.announceFocusDelayed(wlanRow);
    }

    /**
     * Releases the receiver registered in show() first, then notifies the caller's listener, if
     * one is set, with this dialog.
     */
    private void onDialogDismissed() {
        unregisterCloseReceiver();

        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }

        XSpaceApp.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Reads current values and pushes them into the UI without writing anything back. The silent
     * setters detach the listener so this refresh does not trigger onCheckedChanged and rewrite
     * the permissions it just read.
     */
    private void refreshSwitchStates() {
        boolean mainWlanOn = PermissionUtils.isWifiOn(context);
        boolean xspaceWlanOn = PermissionUtils.isWlanAccessAllowed(context);
        VLog.d("PermissionDialog", "mainWlanOn:" + mainWlanOn + " ,xspaceWlanOn:"+xspaceWlanOn);
        // Example: WLAN on in the main space but disallowed here gives an unchecked switch that
        // stays enabled, so the user can still turn it on.
        setWlanCheckedSilently(wlanSwitch, mainWlanOn && xspaceWlanOn);
        setStatusChecked(wlanStatusText, mainWlanOn, xspaceWlanOn);
        // When the main-space value is off the switch is disabled, and tapping its row shows a
        // notice instead of toggling.
        wlanSwitch.setEnabled(mainWlanOn);


        boolean mainMobileOn = PermissionUtils.isMobileDataEnabled(context);
        boolean xspaceMobileOn = PermissionUtils.isMobileAccessAllowed(context);
        VLog.d("PermissionDialog", "mainMobileOn:" + mainMobileOn + " ,xspaceMobileOn:"+xspaceMobileOn);
        setMobileCheckedSilently(mobileSwitch, mainMobileOn && xspaceMobileOn);
        setStatusChecked(mobileStatusText, mainMobileOn, xspaceMobileOn);
        mobileSwitch.setEnabled(mainMobileOn);

        // Runs after setStatusChecked, so the label text reflects SIM availability while the
        // checked and enabled styling still reflects the permission state.
        if (PermissionUtils.isSimAvailable(context)) {
            mobileStatusText.setText(R.string.xspace_mobile_network_information);
        } else {
            mobileStatusText.setText(R.string.xspace_mobile_network_no_sim_state);
        }

        boolean mainCameraOn = PermissionUtils.isMainSpaceSensorPrivacy("camera");
        boolean xspaceCameraOn = PermissionUtils.isXspaceSensorPrivacy("camera");
        VLog.d("PermissionDialog", "mainCameraOn:" + mainCameraOn + " ,xspaceCameraOn:"+xspaceCameraOn);
        setLauncherCheckedSilently(cameraSwitch, mainCameraOn && xspaceCameraOn);
        // Unlike WLAN and mobile, the sensor rows use a plain TextView whose enabled state stands
        // in for the checked state.
        cameraHint.setEnabled(mainCameraOn && xspaceCameraOn);
        cameraSwitch.setEnabled(mainCameraOn);

        boolean mainMicroOn = PermissionUtils.isMainSpaceSensorPrivacy("audio");
        boolean xspaceMicroOn = PermissionUtils.isXspaceSensorPrivacy("audio");
        VLog.d("PermissionDialog", "mainMicroOn:" + mainMicroOn + " ,xspaceMicroOn:"+xspaceMicroOn);
        setLauncherCheckedSilently(micSwitch, mainMicroOn && xspaceMicroOn);
        micHint.setEnabled(mainMicroOn && xspaceMicroOn);
        micSwitch.setEnabled(mainMicroOn);

        boolean mainLocation = PermissionUtils.isMainSpaceSensorPrivacy("location");
        boolean xspaceLocation = PermissionUtils.isXspaceSensorPrivacy("location");
        VLog.d("PermissionDialog", "mainLocationOn:" + mainLocation + " ,xspaceLocationOn:" + xspaceLocation);
        setLauncherCheckedSilently(locationSwitch, mainLocation && xspaceLocation);
        locationHint.setEnabled(mainLocation && xspaceLocation);
        locationSwitch.setEnabled(mainLocation);

        // Runs last so the accessibility descriptions describe the states set above.
        updateAccessibilityLabels();
    }

    /**
     * Lighter than updateAccessibilityLabels: it refreshes only the checked part of each row's
     * description, without the enabled state or the focus announcement.
     */
    private void refreshRowStates() {
        AccessibilityUtils.setCheckBoxDescription(wlanRow, context.getString(R.string.xspace_permission_state),
                wlanSwitch.getButton().isChecked());
        AccessibilityUtils.setCheckBoxDescription(mobileRow, context.getString(R.string.xspace_mobile_network_information),
                mobileSwitch.getButton().isChecked());
        AccessibilityUtils.setCheckBoxDescription(locationRow, context.getString(R.string.category_location),
                locationSwitch.getButton().isChecked());
        AccessibilityUtils.setCheckBoxDescription(micRow, context.getString(R.string.category_mic),
                micSwitch.getButton().isChecked());
        AccessibilityUtils.setCheckBoxDescription(cameraRow, context.getString(R.string.category_camera),
                cameraSwitch.getButton().isChecked());
    }

    private void registerCloseReceiver() {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.registerReceiver(closeDialogReceiver, intentFilter);
    }

    /**
     * The three silent setters are identical except for their wrapper type; each restores this
     * object as listener, so a switch remains wired after a refresh.
     */
    private void setLauncherCheckedSilently(PermissionButtonLauncher btnLayout, boolean checked) {
        btnLayout.getButton().setOnCheckedChangeListener(null);
        btnLayout.setCheckedNoAnim(checked);
        btnLayout.getButton().setOnCheckedChangeListener(this);
    }

    private void setMobileCheckedSilently(PermissionButtonMobile btnLayout, boolean checked) {
        btnLayout.getButton().setOnCheckedChangeListener(null);
        btnLayout.setCheckedNoAnim(checked);
        btnLayout.getButton().setOnCheckedChangeListener(this);
    }

    private void setWlanCheckedSilently(PermissionButtonWlan btnLayout, boolean checked) {
        btnLayout.getButton().setOnCheckedChangeListener(null);
        btnLayout.setCheckedNoAnim(checked);
        btnLayout.getButton().setOnCheckedChangeListener(this);
    }

    /**
     * Checked needs both values on; enabled follows the main-space value alone.
     */
    private void setStatusChecked(PermTextView permTextView, boolean mainOn, boolean xspaceOn) {
        permTextView.setChecked(mainOn && xspaceOn);
        permTextView.setEnabled(mainOn);
    }

    private void unregisterCloseReceiver() {
        context.unregisterReceiver(closeDialogReceiver);
    }

    public Dialog getDialog() {
        return dialog;
    }

    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    /**
     * Fires both for direct switch flips and for row taps, since onClick calls setChecked while
     * the listener is attached. Each branch writes the new value for its own permission.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == wlanSwitch.getButton()) {
            boolean ret = PermissionUtils.setWlanAccess(context, isChecked);
            // Besides writing the access value, broadcasts the change; the -10000 argument is
            // passed as-is.
            PermissionUtils.sendWifiSwitchChanged(context, -10000, isChecked);
            wlanSwitch.setStateSilentWithAnim(isChecked);
            XSpaceLog.logDebug("PermissionDialog", "set wlan state:" + isChecked + ", result:" + ret);
        } else if (buttonView == mobileSwitch.getButton()) {
            boolean ret = PermissionUtils.setMobileAccess(context, isChecked);
            PermissionUtils.sendDataSwitchChanged(context, -10000, isChecked);
            mobileSwitch.setStateSilentWithAnim(isChecked);
            XSpaceLog.logDebug("PermissionDialog", "set mobile state:" + isChecked + ", result:" + ret);
        } else if (buttonView == locationSwitch.getButton()) {
            // 位置信息
            PermissionUtils.setXspacePrivacy("location", isChecked);
            locationSwitch.setStateSilentWithAnim(isChecked);
        } else if (buttonView == cameraSwitch.getButton()) {
            // 摄像头
            PermissionUtils.setXspacePrivacy("camera", isChecked);
            cameraSwitch.setStateSilentWithAnim(isChecked);
        } else if (buttonView == micSwitch.getButton()) {
            // 麦克风
            PermissionUtils.setXspacePrivacy("audio", isChecked);
            micSwitch.setStateSilentWithAnim(isChecked);
        }

        // Runs for every branch, so each row's accessibility description follows its new checked
        // state.
        refreshRowStates();
    }

    /**
     * A tap on a disabled row shows that row's toast and changes nothing. On an enabled row it
     * inverts the switch, which runs onCheckedChanged and writes the permission, then updates the
     * row text and shows a toast for the new state.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.permission_wlan_layout:
                if (!wlanSwitch.isEnabled()) {
                    reporter.showNoticeToast(v.getContext());
                } else {
                    boolean isChecked = wlanSwitch.getButton().isChecked();
                    if (isChecked) {
                        wlanSwitch.getButton().setChecked(false);
                        // Passing true as the main-space value is consistent, since this branch
                        // runs only while the switch is enabled, which refreshSwitchStates ties to
                        // the main-space value being on.
                        setStatusChecked(wlanStatusText, true, false);
                        reporter.showNoticeToastByState(v.getContext(), false);
                    } else {
                        wlanSwitch.getButton().setChecked(true);
                        setStatusChecked(wlanStatusText, true, true);
                        reporter.showNoticeToastByState(v.getContext(), true);
                    }
                }
                break;
            case R.id.permission_mobile_layout:
                if (!mobileSwitch.isEnabled()) {
                    reporter.showWarnToast(v.getContext());
                } else {
                    boolean isChecked = mobileSwitch.getButton().isChecked();
                    if (isChecked) {
                        mobileSwitch.getButton().setChecked(false);
                        setStatusChecked(mobileStatusText, true, false);
                        reporter.showWarnToastByState(v.getContext(), false);
                    } else {
                        mobileSwitch.getButton().setChecked(true);
                        setStatusChecked(mobileStatusText, true, true);
                        reporter.showWarnToastByState(v.getContext(), true);
                    }
                }
                break;
            case R.id.permission_camera_layout:
                if (!cameraSwitch.isEnabled()) {
                    reporter.showToast(v.getContext());
                } else {
                    boolean isChecked = cameraSwitch.getButton().isChecked();
                    if (isChecked) {
                        // Example: camera checked, setChecked(false) calls onCheckedChanged with
                        // false, which writes camera as off; the hint is then disabled and the
                        // off-state toast shown.
                        cameraSwitch.getButton().setChecked(false);
                        cameraHint.setEnabled(false);
                        reporter.showToastByState(v.getContext(), false);
                    } else {
                        cameraSwitch.getButton().setChecked(true);
                        cameraHint.setEnabled(true);
                        reporter.showToastByState(v.getContext(), true);
                    }
                }
                break;
            case R.id.permission_location_layout:
                if (!locationSwitch.isEnabled()) {
                    reporter.showHintToast(v.getContext());
                } else {
                    boolean isChecked = locationSwitch.getButton().isChecked();
                    if (isChecked) {
                        locationSwitch.getButton().setChecked(false);
                        locationHint.setEnabled(false);
                        reporter.showHintToastByState(v.getContext(), false);
                    } else {
                        locationSwitch.getButton().setChecked(true);
                        locationHint.setEnabled(true);
                        reporter.showHintToastByState(v.getContext(), true);
                    }
                }
                break;
            case R.id.permission_mic_layout:
                if (!micSwitch.isEnabled()) {
                    reporter.showTipToast(v.getContext());
                } else {
                    boolean isChecked = micSwitch.getButton().isChecked();
                    if (isChecked) {
                        micSwitch.getButton().setChecked(false);
                        micHint.setEnabled(false);
                        reporter.showTipToastByState(v.getContext(), false);
                    } else {
                        micSwitch.getButton().setChecked(true);
                        micHint.setEnabled(true);
                        reporter.showTipToastByState(v.getContext(), true);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Order matters: initDialog must create the views before refreshSwitchStates touches them, and
     * the receiver is registered before the dialog can be dismissed and unregister it.
     */
    public void show() {
        initDialog();
        registerCloseReceiver();
        refreshSwitchStates();
        dialog.show();
    }

    // Re-reads the switch states when the window regains focus after having lost it.
    private class RefreshOnFocusDialog extends Dialog {
        /**
         * Becomes true on the first focus loss and is never reset, so every later focus gain
         * reloads the states.
         */
        boolean focusLost = false;

        public RefreshOnFocusDialog(Context context, int theme) {
            super(context, theme);
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            super.onWindowFocusChanged(hasFocus);

            if (!hasFocus) {
                focusLost = true;
            }

            // A gain with no earlier loss, such as the first focus after show(), is skipped
            // because show() has already refreshed.
            if (hasFocus && focusLost) {
                refreshSwitchStates();
            }
        }
    }
}
