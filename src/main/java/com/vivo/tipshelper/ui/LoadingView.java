/*
 * A loading screen whose progress bar, looked up once inflation finishes, is pushed below the
 * status bar and then updated through setProgress. The hosting page forwards WebView load progress
 * to it.
 */
package com.vivo.tipshelper.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.tipshelper.R;

import app.device.SystemInfoUtil;

/**
 *  加载中页面
 */
public class LoadingView extends RelativeLayout {
    private ProgressBar progressBar;
    private TextView loadText;

    public LoadingView(Context context) {
        super(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        loadText = findViewById(R.id.load_text);

        progressBar = findViewById(R.id.progress);
        // The cast requires the progress bar's parent to be a RelativeLayout, or inflation fails
        // here.
        ViewGroup.LayoutParams rparams = progressBar.getLayoutParams();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rparams;
        params.topMargin = SystemInfoUtil.getStatusBarHeight(getContext());
        progressBar.setLayoutParams(params);
    }

    /**
     * Calls made before inflation finishes, while progressBar is still null, are dropped.
     */
    public void setProgress(int progress){
        if(progressBar != null){
            progressBar.setProgress(progress);
        }
    }

}
