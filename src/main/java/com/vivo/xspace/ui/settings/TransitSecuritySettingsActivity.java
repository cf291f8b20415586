/*
 * Opens SecuritySettingsActivity as the root of a fresh task, clearing any task that activity
 * already belonged to, then finishes itself without showing any UI.
 */
package com.vivo.xspace.ui.settings;

import android.content.Intent;
import android.os.Bundle;

import com.vivo.xspace.common.BaseActivity;

public class TransitSecuritySettingsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, SecuritySettingsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
