/*
 * FragmentActivity base that keeps lifecycle calls and intent access from crashing. onNewIntent,
 * onBackPressed, finish and onStop call super inside try/catch on Throwable and only log failures.
 * New intents are wrapped in SafeIntent and handed to the onNewIntentSafe hook. getIntent and
 * setIntent always deal in a SafeIntent cached in safeIntent, and they use an empty Intent when
 * none exists.
 */
package com.vivo.xspace.common;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import app.compat.util.XSpaceLog;

import vivo.util.VLog;

public class SafeActivity extends FragmentActivity {
    private static final String TAG = "XSpace-SafeActivity";
    private SafeIntent safeIntent;

    @Override
    protected final void onNewIntent(Intent intent) {
        try {
            super.onNewIntent(intent);
            onNewIntentSafe(new SafeIntent(intent));
        } catch (Throwable e) {
            VLog.e(TAG, "onNewIntent: ", e);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            super.onBackPressed();
        } catch (Throwable e) {
            VLog.e(TAG, "onBackPressed: " + e.getMessage());
        }
    }

    @Override
    public void finish() {
        try {
            super.finish();
        } catch (Throwable e) {
            VLog.e(TAG, "finish: " + e.getMessage());
        }
    }

    @Override
    protected void onStop() {
        try {
            super.onStop();
        } catch (Throwable e) {
            VLog.e(TAG, "onStop: " + e.getMessage());
        }
    }

    /**
     * Empty default; subclasses receive the already wrapped intent here.
     */
    protected void onNewIntentSafe(Intent intent) {

    }

    /**
     * A failed start is logged with its cause instead of being thrown.
     */
    protected void safeStartActivity(Intent intent) {
        try {
            startActivity(intent);
        } catch (Exception e) {
            XSpaceLog.logErrorWithCause(TAG, "", e);
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // An intent that is already a SafeIntent is stored as it is; any other intent is wrapped
        // first, so the cache and the framework hold the same object.
        if (newIntent instanceof SafeIntent) {
            safeIntent = (SafeIntent) newIntent;
            super.setIntent(newIntent);
        } else {
            if (newIntent != null) {
                safeIntent = new SafeIntent(newIntent);
            } else {
                //防止getIntent时空指针
                safeIntent = new SafeIntent(new Intent());
            }
            super.setIntent(safeIntent);
        }
    }

    @Override
    public Intent getIntent() {
        // After the first call the cached wrapper is returned; only setIntent replaces it.
        if (safeIntent != null) {
            return safeIntent;
        }
        Intent oIntent = super.getIntent();
        if (oIntent instanceof SafeIntent) {
            safeIntent = (SafeIntent) oIntent;
        } else {
            if (oIntent == null) {
                //防止getIntent时空指针
                safeIntent = new SafeIntent(new Intent());
            } else {
                safeIntent = new SafeIntent(oIntent);
            }
        }
        return safeIntent;
    }

}
