/*
 * Activity that inherits all its behavior from FromSettingActivity; both overrides only forward to
 * the superclass.
 */
package com.vivo.xspace.common.setting;

import android.content.Intent;
import android.os.Bundle;

import com.vivo.xspace.common.FromSettingActivity;

public class NewFromSettingActivity extends FromSettingActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntentSafe(Intent intent) {
        super.onNewIntentSafe(intent);
    }
}
