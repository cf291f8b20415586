/*
 * Forwards a tips entry to the verify page through an implicit action limited to this package,
 * tagged with from_source "8", then closes at once.
 */
package com.vivo.xspace.common;

import android.content.Intent;
import android.os.Bundle;

import com.vivo.xspace.R;

import app.compat.util.XSpaceLog;

/**
 * 从提示入口跳转到校验页面
 */
public class TipsVerifyActivity extends SafeActivity {


    private void launchVerifyPage() {

        Intent intent = new Intent();
        intent.setAction("com.vivo.xspace.action.VERIFY_PAGE");
        intent.setPackage("com.vivo.xspace");

        intent.putExtra("from_source","8");
        try {
            startActivity(intent);
        } catch (Exception e) {
            XSpaceLog.logError("TipsVerifyActivity", e.toString());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.action_activity_layout);

        XSpaceLog.logDebug("TipsVerifyActivity", "come from tips.");

        launchVerifyPage();

        // Finishes even when the launch failed, so this activity never stays visible.
        finish();
    }
}
