/*
 * An error panel that shows an animated icon, a message and two buttons for three failure kinds,
 * or hides itself for any other kind. After inflation, onFinishInflate looks up the child views,
 * wires the buttons and sizes them through adjustLayout. The size set depends on
 * SystemInfoUtil.isFtOs13OrLater(). The host picks the failure kind with setExceptionType and
 * supplies the refresh action with setRefreshClickListener. The settings button always opens the
 * system settings screen. setExceptionType dereferences the looked-up views, so it must run only
 * after inflation has finished.
 */
package com.vivo.tipshelper.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vivo.tipshelper.R;
import com.vivo.tipshelper.util.common.SLog;

import device.NetworkUtil;
import app.device.SystemInfoUtil;
import device.ViewUtil;

public class NetWorkExceptionView extends LinearLayout {

    private ImageView iconView;
    private TextView tipText;
    private Button refreshButton;
    private Button settingsButton;
    /**
     * Set by the host. Refresh clicks reach it only while a network is available.
     */
    private OnClickListener refreshClickListener;
    private LinearLayout exceptionLayout;

    public NetWorkExceptionView(Context context) {
        super(context);
    }

    public NetWorkExceptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetWorkExceptionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        exceptionLayout = findViewById(R.id.ll_network_exception);
        iconView = findViewById(R.id.iv_exception_icon);
        // Keeps the icon out of the system night-mode recoloring so its own colors show.
        ViewUtil.setNightModeEnabled(iconView, false);
        if (SystemInfoUtil.isFtOs13OrLater()) {
            startIconAnimation();
        }
        refreshButton = findViewById(R.id.network_exception_tv_refresh);
        refreshButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no network the tap is silently ignored, so the host's reload never starts
                // offline.
                if (!NetworkUtil.isNetworkAvailable(getContext())) {
                    return;
                }
                if (refreshClickListener != null) {
                    refreshClickListener.onClick(v);
                }
            }
        });

        settingsButton = findViewById(R.id.network_exception_tv_set);
        settingsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoNetworkSettings(getContext());
            }
        });
        tipText = findViewById(R.id.tv_net_exception_tip);
        adjustLayout();
    }

    @Override
    public void setBackgroundResource(int resid) {
        if (exceptionLayout != null) {
            exceptionLayout.setBackgroundResource(resid);
        }
    }

    /**
     * 1, 2 and 3 match the inline notes. Only 3 hides the settings button. Each shown case swaps
     * the icon and restarts its animation, and any other value hides the whole panel. The views
     * must already be looked up, or this throws.
     */
    public void setExceptionType(int exceptionType) {
        switch (exceptionType) {
            case 2:
                // 网络异常
                setVisibility(VISIBLE);
                tipText.setText(R.string.tips_sdk_error_net);
                // The label is set again here because type 3 may have hidden the button earlier
                // and it may be reused.
                settingsButton.setText(R.string.tips_sdk_set_net);
                settingsButton.setVisibility(VISIBLE);
                iconView.setImageResource(R.drawable.tips_sdk_icon_network_exception_os);
                startIconAnimation();
                break;
            case 3:
                // 服务异常
                setVisibility(VISIBLE);
                tipText.setText(R.string.tips_sdk_server_exception_tip);
                settingsButton.setVisibility(GONE);
                iconView.setImageResource(R.drawable.tips_sdk_icon_network_exception_os);
                startIconAnimation();
                break;
            case 1:
                // 无网络连接
                setVisibility(VISIBLE);
                tipText.setText(R.string.tips_sdk_net_no_connect);
                settingsButton.setText(R.string.tips_sdk_set_net);
                settingsButton.setVisibility(VISIBLE);
                iconView.setImageResource(R.drawable.tips_sdk_icon_net_no_connect);
                startIconAnimation();
                break;
            default:
                setVisibility(GONE);
        }
    }

    public void setRefreshClickListener(OnClickListener refreshClickListener) {
        this.refreshClickListener = refreshClickListener;
    }

    private void gotoNetworkSettings(Context context) {
        // Opens the general settings screen. NEW_TASK lets any Context start it, including a
        // non-activity one, and a start failure is only logged.
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            SLog.e("NetworkExceptionView", "gotoNetWorkPage: ", e);
        }
    }

    /**
     * reset() before start() makes the animation replay from its first frame on every type change.
     * If the icon is not an AnimatedVectorDrawable, the cast fails, the exception is swallowed and
     * the icon stays static.
     */
    private void startIconAnimation() {
        try {
            if (iconView != null) {
                AnimatedVectorDrawable drawable = (AnimatedVectorDrawable) iconView.getDrawable();
                drawable.reset();
                drawable.start();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Both buttons must exist and carry LinearLayout params for the casts. The new params are
     * applied at the end only after every field is set.
     */
    private void adjustLayout() {
        if (refreshButton != null && settingsButton != null) {
            LayoutParams refreshParams =
                            (LayoutParams) refreshButton.getLayoutParams();
            LayoutParams settingsParams =
                            (LayoutParams) settingsButton.getLayoutParams();

            if (SystemInfoUtil.isFtOs13OrLater()) {
                if (tipText != null) {
                    // The one-argument setTextSize uses sp, so this is 20 sp; the other branch
                    // uses 14 dp.
                    tipText.setTextSize(20);
                }
                refreshButton.setBackgroundResource(R.drawable.tips_sdk_bg_network_exception_tv_os);
                refreshButton.setTextSize(16);
                refreshButton.setTextColor(getResources().getColor(R.color.tips_sdk_more_title_color_os));
                refreshParams.width = LayoutParams.WRAP_CONTENT;
                // Width wraps the label but never drops below 90 dp. The older layout uses a fixed
                // 72 dp instead.
                refreshButton.setMinWidth(SystemInfoUtil.dpToPx(getContext(), 90));
                refreshParams.height = SystemInfoUtil.dpToPx(getContext(), 46);
                settingsButton.setBackgroundResource(R.drawable.tips_sdk_bg_network_exception_tv_os);
                settingsButton.setTextSize(16);
                settingsButton.setTextColor(getResources().getColor(R.color.tips_sdk_more_title_color_os));
                settingsParams.width = LayoutParams.WRAP_CONTENT;
                settingsButton.setMinWidth(SystemInfoUtil.dpToPx(getContext(), 90));
                settingsParams.height = SystemInfoUtil.dpToPx(getContext(), 46);
                settingsParams.topMargin = SystemInfoUtil.dpToPx(getContext(), 23);
                // Auto-size shrinks the label in 1 sp steps from 16 sp down to at most 4 sp when
                // it does not fit the fixed 46 dp height.
                settingsButton.setAutoSizeTextTypeUniformWithConfiguration(4, 16, 1, TypedValue.COMPLEX_UNIT_SP);
                refreshButton.setAutoSizeTextTypeUniformWithConfiguration(4, 16, 1, TypedValue.COMPLEX_UNIT_SP);
            } else {
                if (tipText != null) {
                    tipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                }
                refreshButton.setBackgroundResource(R.drawable.tips_sdk_bg_network_exception_tv);
                refreshButton.setTextSize(12);
                refreshButton.setTextColor(getResources().getColor(R.color.tips_sdk_more_title_color));
                refreshParams.width = SystemInfoUtil.dpToPx(getContext(), 72);
                refreshParams.height = SystemInfoUtil.dpToPx(getContext(), 24);
                settingsButton.setBackgroundResource(R.drawable.tips_sdk_bg_network_exception_tv);
                settingsButton.setTextSize(12);
                settingsButton.setTextColor(getResources().getColor(R.color.tips_sdk_more_title_color));
                settingsParams.width = SystemInfoUtil.dpToPx(getContext(), 72);
                settingsParams.height = SystemInfoUtil.dpToPx(getContext(), 24);
                settingsParams.topMargin = SystemInfoUtil.dpToPx(getContext(), 16);
                // The same auto-size scheme with a 12 sp ceiling matching the 12 sp text size set
                // above.
                settingsButton.setAutoSizeTextTypeUniformWithConfiguration(4, 12, 1, TypedValue.COMPLEX_UNIT_SP);
                refreshButton.setAutoSizeTextTypeUniformWithConfiguration(4, 12, 1, TypedValue.COMPLEX_UNIT_SP);
            }
            refreshButton.setLayoutParams(refreshParams);
            settingsButton.setLayoutParams(settingsParams);
        }
    }
}
