/*
 * A transparent, full-screen activity that can inflate a layout resource named in its launch
 * intent into its root frame, and that replays key and touch events handed to it from outside.
 * onCreate sets window flags before super.onCreate, then reads widgetId, the intent extras and an
 * optional resId. onAttachedToWindow hands the root layout and extras to WidgetManager once per
 * attach cycle, guarded by the attached flag. onDestroy removes the activity from the manager's
 * fullScreenActivities collection and passes the same extras to the application object. The
 * remaining lifecycle overrides only log.
 */
package com.evmerel.widget.common;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import core.WidgetManager;

import ui.WindowUtils;

import sdk.log.SdkLog;

public final class FullScreenActivity extends Activity {

    public boolean attached = false;
    public FrameLayout rootLayout;
    public int widgetId;
    public View childView;
    public int resId;
    public Bundle extras;

    public int getWidgetId() {
        return widgetId;
    }

    /**
     * The event is posted with runOnUiThread and replayed through dispatchKeyEvent, so the true
     * result means it was queued, not that anything consumed it.
     */
    public boolean onWidgetKeyEvent(ComponentName provider, int requestCode, final KeyEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dispatchKeyEvent(event);
            }
        });
        return true;
    }

    /**
     * Works like onWidgetKeyEvent: it posts the motion event to the UI thread and always returns
     * true.
     */
    public boolean onWidgetTouchEvent(ComponentName provider,
                                      int requestCode, final MotionEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dispatchTouchEvent(event);
            }
        });
        return true;
    }

    @Override
    public void onAttachedToWindow() {
        SdkLog.debug("FullScreenActivity", "onAttachedToWindow");
        super.onAttachedToWindow();
        // The flag limits the manager callback to once per attach; onCreate and onDestroy both
        // reset it to false.
        if (!attached) {
            WidgetManager.getInstance().onFullScreenAttached(this, rootLayout, extras);
            attached = true;
        }
    }

    public void onCreate(Bundle savedInstState) {
        // Android throws if a window feature is requested after content is added, so this comes
        // before super.onCreate and setContentView. FLAG_NOT_TOUCH_MODAL lets touches outside this
        // window reach the windows behind it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.dimAmount = 0f;
        int flags = attr.flags;
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for the setStatusBarColor and
        // setNavigationBarColor calls below to take effect.
        flags = flags | WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
        flags = flags | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        attr.flags = flags;
        super.onCreate(savedInstState);
        int color = getResources().getColor(android.R.color.transparent, getTheme());
        window.setNavigationBarColor(color);
        window.setStatusBarColor(color);
        SdkLog.debug("FullScreenActivity", "statusBarColor " + color + ";navigationBarColor " + color);
        setContentView(R.layout.layout);
        Intent intent = getIntent();
        attached = false;
        rootLayout = (FrameLayout) findViewById(R.id.root_layout);
        WindowUtils.applyLayout(rootLayout, WindowUtils.fullScreenMode);
        // The launcher's key and touch events reach this activity through the manager's
        // connection.
        WidgetManager.getInstance().init(getApplication());
        if (intent != null) {
            // A missing widgetId extra leaves the id at 0.
            widgetId = intent.getIntExtra("widgetId", 0);
            ComponentName packageName = intent.getParcelableExtra("provider");
            // The whole extras bundle is kept and later handed to the manager on attach and to the
            // application on destroy.
            extras = intent.getExtras();
            if (intent.hasExtra("resId")) {
                try {
                    // This runs only when resId is present. Otherwise childView stays null and
                    // resId stays 0, which the log line below reports.
                    resId = intent.getIntExtra("resId", Integer.MIN_VALUE);
                    LayoutInflater inf = LayoutInflater.from(this);
                    childView = inf.inflate(resId, rootLayout, true);
                } catch (Exception e) {
                    // An inflation failure finishes the activity and rethrows the error wrapped as
                    // IllegalArgumentException, so onCreate never completes normally in that case.
                    SdkLog.errorWithThrowable("FullScreenActivity",
                            "inflater child resId " + resId + " error", e);
                    finish();
                    throw new IllegalArgumentException(e);
                }
            }
        }
        SdkLog.debug("FullScreenActivity", "onCreate resId " + resId + ";child is " + childView);
    }

    public void onDestroy() {
        SdkLog.debug("FullScreenActivity", "onDestroy");
        super.onDestroy();
        WidgetManager.getInstance().fullScreenActivities.remove(this);
        // The static instance is set in the application's attachBaseContext; the null check covers
        // the case where it was never set.
        VivoWidgetApplication application = VivoWidgetApplication.instance;
        if (application != null) {
            application.onActivityDestroyed(extras);
        }
        attached = false;
    }

    /**
     * These overrides only log the lifecycle step and defer to the superclass.
     */
    public void onDetachedFromWindow() {
        SdkLog.debug("FullScreenActivity", "onDetachedFromWindow");
        super.onDetachedFromWindow();
    }

    public void onNewIntent(Intent intent) {
        SdkLog.debug("FullScreenActivity", "onNewIntent");
        super.onNewIntent(intent);
    }

    public void onPause() {
        SdkLog.debug("FullScreenActivity", "onPause");
        super.onPause();
    }

    public void onRestart() {
        SdkLog.debug("FullScreenActivity", "onRestart");
        super.onRestart();
    }

    public void onResume() {
        SdkLog.debug("FullScreenActivity", "onResume");
        super.onResume();
    }

    public void onStart() {
        SdkLog.debug("FullScreenActivity", "onStart");
        super.onStart();
    }

    public void onStop() {
        SdkLog.debug("FullScreenActivity", "onStop");
        super.onStop();
    }

}
