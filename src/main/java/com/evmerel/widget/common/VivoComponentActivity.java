/*
 * Shows one app widget in a full-screen activity and keeps its host view in step with the activity
 * lifecycle. onCreate reads widgetId, requestCode and provider from the intent and registers the
 * activity with WidgetManager. onStart checks whether the stored id still belongs to that
 * provider. If it does, onStart attaches a HostView at once. If it does not, it allocates a new id
 * and defers the attach, either as a delayed post on the manager's handler or as a runnable pushed
 * weakly onto the manager's pendingTasks stack; both paths attach only after isWidgetValid returns
 * true. Each lifecycle step drives a matching animation call on the host view and is reported to
 * the manager. Commands, colours, activation changes and input events arriving from outside are
 * applied on the UI thread.
 */
package com.evmerel.widget.common;

import app.widget.host.HostView;

import android.app.Activity;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import core.LauncherWidgetHost;

import core.WidgetManager;

import ui.WindowUtils;

import sdk.log.SdkLog;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Stack;

public final class VivoComponentActivity extends Activity {

    public int widgetId;
    public ComponentName providerName;
    public FrameLayout rootLayout;
    public int requestCode;
    /**
     * Stays null until attachWidgetHost runs, so every method that touches it checks for null
     * first.
     */
    public HostView widgetHostView;
    /**
     * The delay in milliseconds before the deferred validity check when onStart takes the handler
     * path.
     */
    public int delayMillis = 500;
    /**
     * The manager's stack holds this runnable only through a WeakReference, so this field is the
     * strong reference that keeps it from being collected before it runs.
     */
    public Runnable pendingRunnable;

    public int getWidgetId() {
        return widgetId;
    }

    /**
     * Adds a view to the layout, so it must run on the UI thread; the deferred paths in onStart
     * wrap their calls in runOnUiThread. It builds the view through the shared host using the
     * provider info for widgetId, starts its animation (active, mode 0, index -1), and only then
     * reports onWidgetShown to the manager.
     */
    public final void attachWidgetHost() {
        // -1 is FrameLayout.LayoutParams.MATCH_PARENT, so the widget fills the root frame in both
        // directions.
        int layout_width = -1;
        int layout_height = -1;
        AppWidgetHost appWidgetHost = WidgetManager.getInstance().widgetHost;
        AppWidgetProviderInfo providerInfo = WidgetManager.getInstance().appWidgetManager.getAppWidgetInfo(widgetId);
        widgetHostView = (HostView) appWidgetHost.createView(getApplication(), widgetId, providerInfo);
        widgetHostView.setAppWidget(widgetId, providerInfo);
        widgetHostView.setPadding(0, 0, 0, 0);
        rootLayout.addView(widgetHostView, new FrameLayout.LayoutParams(layout_width, layout_height));
        SdkLog.debug("VivoComponentActivity", "showWidgetHost widgetId:" + widgetId + ":" + this.widgetHostView + ":" + widgetHostView.getChildCount());
        widgetHostView.markAnimPending();
        widgetHostView.setAnimActive(true, 0, -1);
        widgetHostView.onAnimStart();
        WidgetManager.getInstance().onWidgetShown(this, widgetId, providerName);
    }

    /**
     * Forwards multi-window and orientation state to the widget as animation message 20. Every
     * orientation other than landscape is sent as the portrait string. Nothing is sent before the
     * host view exists.
     */
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        if (widgetHostView != null) {
            Bundle data = new Bundle();
            data.putBoolean("multi_window", isInMultiWindowMode());
            data.putString("screen_orientation",
                    config.orientation == Configuration.ORIENTATION_LANDSCAPE
                            ? "landscape" : "portrait ");
            widgetHostView.sendAnimMessage(20, data);
        }
        SdkLog.debug("VivoComponentActivity", "onConfigurationChanged " + config);
    }

    public void onCreate(Bundle savedInstState) {
        SdkLog.debug("VivoComponentActivity", "onCreate");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // OR-ing into the existing attributes keeps any flags already set. This runs before
        // super.onCreate so the full-screen, no-limits and not-touch-modal flags apply from the
        // first layout.
        getWindow().getAttributes().flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        super.onCreate(savedInstState);
        setContentView(R.layout.layout);
        rootLayout = (FrameLayout) findViewById(R.id.root_layout);
        WindowUtils.applyLayout(rootLayout, WindowUtils.fullScreenMode);
        WidgetManager.getInstance().init(getApplication());
        // Missing extras give 0 for the ids and null for the provider; a null provider makes the
        // match check in onStart fail.
        widgetId = getIntent().getIntExtra("widgetId", 0);
        requestCode = getIntent().getIntExtra("requestCode", 0);
        providerName = (ComponentName) getIntent().getParcelableExtra("provider");
        Rect contentArea = getIntent().getParcelableExtra("locationArea");
        // The manager is initialised, then its host, then told about the activity; this is the
        // same init-then-initHost order the application uses at startup.
        WidgetManager.getInstance().initHost();
        WidgetManager.getInstance().onActivityCreate(this, widgetId, providerName);
    }

    public void onDestroy() {
        super.onDestroy();
        SdkLog.debug("VivoComponentActivity", "onDestroy");
        // Clearing the field drops the strong reference, so the manager's weak entry can be
        // collected once this activity is gone.
        if (pendingRunnable != null) {
            rootLayout.removeCallbacks(pendingRunnable);
            pendingRunnable = null;
        }
        if (widgetHostView != null) {
            widgetHostView.onAnimStop();
        }
        // The manager is told with the current widgetId, which may be the id allocated in onStart
        // rather than the one from the intent.
        WidgetManager.getInstance().onActivityDestroy(this, widgetId, providerName);
    }

    /**
     * Sends the same message 20 as onConfigurationChanged, but takes the multi-window flag from
     * the callback argument instead of querying the activity.
     */
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        if (widgetHostView != null) {
            Bundle data = new Bundle();
            data.putBoolean("multi_window", isInMultiWindowMode);
            data.putString("screen_orientation",
                    newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
                            ? "landscape" : "portrait ");
            widgetHostView.sendAnimMessage(20, data);
        }
        SdkLog.debug("VivoComponentActivity", "onMultiWindowModeChanged " + isInMultiWindowMode + "," + newConfig);
    }

    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        WidgetManager.getInstance().onActivityNewIntent(this, widgetId, providerName);
        SdkLog.debug("VivoComponentActivity", "onNewIntent");
    }

    public void onPause() {
        super.onPause();
        // The lifecycle maps onto animation calls as follows: pause releases, restart pauses,
        // resume resumes, stop resets, and destroy stops.
        if (widgetHostView != null) {
            widgetHostView.onAnimRelease();
        }
        WidgetManager.getInstance().onActivityPause(this, widgetId, providerName);
        SdkLog.debug("VivoComponentActivity", "onPause");
    }

    public void onRestart() {
        super.onRestart();
        SdkLog.debug("VivoComponentActivity", "onRestart");
        if (widgetHostView != null) {
            widgetHostView.onAnimPause();
        }
    }

    public void onResume() {
        super.onResume();
        if (widgetHostView != null) {
            widgetHostView.onAnimResume();
        }
        WidgetManager.getInstance().onActivityResume(this, widgetId, providerName);
        SdkLog.debug("VivoComponentActivity", "onResume");
    }

    public void onStart() {
        super.onStart();
        LauncherWidgetHost widgetHost = WidgetManager.getInstance().widgetHost;
        AppWidgetManager appWidgetManager = WidgetManager.getInstance().appWidgetManager;
        // The host starts listening on every start, so widget updates reach it before and after
        // the view is attached.
        widgetHost.startListening();
        // The attach work runs only once per activity instance; later starts skip it because the
        // view already exists.
        if (widgetHostView == null) {
            AppWidgetProviderInfo info = appWidgetManager.getAppWidgetInfo(widgetId);
            // For example, the default id 0 usually has no provider info, so info is null, isEqual
            // is false, and a fresh id is allocated below.
            final boolean isEqual = info != null && providerName != null && providerName.equals(info.provider);
            if (!isEqual) {
                // The new id replaces widgetId right away. The deferred check reads it through
                // getWidgetIdOf when it runs, not when it is created.
                widgetId = widgetHost.allocateAppWidgetId();
                boolean shouldPostDelayed = WidgetManager.getInstance().shouldPostDelayed();
                if (shouldPostDelayed) {
                    // The check runs on the manager's handler after delayMillis, 500 ms by
                    // default. The attach is wrapped in runOnUiThread so it lands on the UI thread
                    // whichever thread the handler uses.
                    WidgetManager.getInstance().handler.postDelayed(new Runnable() {

                        public void run() {
                            // The static accessors read the activity's fields at run time, so the
                            // check sees any value changed after this runnable was created.
                            boolean isWidgetValid = WidgetManager.getInstance().isWidgetValid(getRequestCodeOf(VivoComponentActivity.this),
                                    VivoComponentActivity.this.getComponentName(), getWidgetIdOf(VivoComponentActivity.this),
                                    getProviderOf(VivoComponentActivity.this));
                            SdkLog.debug("VivoComponentActivity", "onStart isEqual 1" +
                                    isEqual + ";widgetId:" + getWidgetIdOf(VivoComponentActivity.this) + ":" +
                                    "post delay " + isWidgetValid);
                            if (isWidgetValid) {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        attachWidgetHostOf(VivoComponentActivity.this);
                                    }
                                });
                            }
                        }
                    }, delayMillis);
                } else {
                    // The same check is built here but not posted; the manager decides when to run
                    // it from pendingTasks.
                    pendingRunnable = new Runnable() {

                        @Override
                        public void run() {
                            boolean isWidgetValid = WidgetManager.getInstance().isWidgetValid(getRequestCodeOf(VivoComponentActivity.this),
                                    VivoComponentActivity.this.getComponentName(), getWidgetIdOf(VivoComponentActivity.this),
                                    getProviderOf(VivoComponentActivity.this));
                            SdkLog.debug("VivoComponentActivity", "onStart isEqual 2" +
                                    isEqual + ";widgetId:" + getWidgetIdOf(VivoComponentActivity.this) + ":" +
                                    "post delay " + isWidgetValid);
                            if (isWidgetValid) {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        attachWidgetHostOf(VivoComponentActivity.this);
                                    }
                                });
                            }
                        }
                    };
                    // Queue the check on the manager, held weakly
                    WidgetManager widgetManager = WidgetManager.getInstance();
                    Runnable runnable = pendingRunnable;
                    // The stack is created lazily on first use and shared by all activities that
                    // take this path.
                    if (widgetManager.pendingTasks == null) {
                        widgetManager.pendingTasks = new Stack<>();
                    }
                    widgetManager.pendingTasks.push(new WeakReference<>(runnable));
                }
            } else {
                attachWidgetHost();
            }
        }
        // This is reported on every start, with the possibly reassigned widgetId, whether or not a
        // view was attached.
        WidgetManager.getInstance().onActivityStart(this, widgetId, providerName);
        SdkLog.debug("VivoComponentActivity", "onStart");
    }

    public void onStop() {
        super.onStop();
        if (widgetHostView != null) {
            widgetHostView.onAnimReset();
        }
        WidgetManager.getInstance().onActivityStop(this, widgetId, providerName);
        SdkLog.debug("VivoComponentActivity", "onStop");
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        SdkLog.debug("VivoComponentActivity", "onWindowFocusChanged hasWindowFocus " + VivoComponentActivity.this.hasWindowFocus());
    }

    /**
     * These static accessors give the anonymous runnables in onStart access to the activity's
     * fields.
     */
    public static int getRequestCodeOf(VivoComponentActivity componentActivity) {
        return componentActivity.requestCode;
    }

    public static int getWidgetIdOf(VivoComponentActivity componentActivity) {
        return componentActivity.widgetId;
    }

    public static ComponentName getProviderOf(VivoComponentActivity componentActivity) {
        return componentActivity.providerName;
    }

    public static HostView getWidgetHostViewOf(VivoComponentActivity componentActivity) {
        return componentActivity.widgetHostView;
    }

    public static void attachWidgetHostOf(VivoComponentActivity componentActivity) {
        componentActivity.attachWidgetHost();
    }

    /**
     * Returns null until a host view has been attached.
     */
    public List<String> queryDeepShortcutData(int requestCode, ComponentName outProviderName) {
        SdkLog.debug("VivoComponentActivity", "onGetDeepShortcutData " + widgetHostView);
        if (widgetHostView != null) {
            return widgetHostView.getDeepShortcutData();
        }
        return null;
    }

    /**
     * A missing frozen key reads as false, so a non-null bundle without it unfreezes the view. A
     * null bundle leaves the current state unchanged.
     */
    public void handleCommand(int requestCode, Bundle extras) {
        SdkLog.debug("VivoComponentActivity", "onCommand " + widgetHostView);
        if (widgetHostView != null && extras != null) {
            boolean frozen = extras.getBoolean("frozen", false);
            widgetHostView.setFrozen(frozen);
        }
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        SdkLog.debug("VivoComponentActivity", "dispatchKeyEvent " + event);
        return super.dispatchKeyEvent(event);
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        SdkLog.debug("VivoComponentActivity", "dispatchTouchEvent " + event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * The host view is looked up again on the UI thread, so a colour change that arrives before
     * the attach is silently dropped.
     */
    public void notifyWidgetColorChanged(int requestCode, final String key, final Bundle extras) {
        SdkLog.debug("VivoComponentActivity", "onWidgetColorChanged " + widgetHostView);
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (VivoComponentActivity.getWidgetHostViewOf(VivoComponentActivity.this) != null) {
                    VivoComponentActivity.getWidgetHostViewOf(VivoComponentActivity.this).dispatchColorChange(key, extras);
                }
            }
        });
    }

    /**
     * Applies active, mode and index to the host view on the UI thread; like colour changes, it
     * does nothing before the attach.
     */
    public void notifyWidgetActive(int requestCode, final boolean active, final int mode, final int index) {
        SdkLog.debug("VivoComponentActivity", "onWidgetActive " + widgetHostView);
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (VivoComponentActivity.getWidgetHostViewOf(VivoComponentActivity.this) != null) {
                    VivoComponentActivity.getWidgetHostViewOf(VivoComponentActivity.this).setAnimActive(active, mode, index);
                }
            }
        });
    }

    /**
     * The event is posted to the UI thread and replayed through dispatchKeyEvent, which logs it;
     * true is returned as soon as it is queued.
     */
    public boolean onWidgetKeyEvent(ComponentName componentName, int requestCode, final KeyEvent event) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                dispatchKeyEvent(event);
            }
        });
        return true;
    }

    public boolean onWidgetTouchEvent(ComponentName componentName, int requestCode, final MotionEvent event) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                dispatchTouchEvent(event);
            }
        });
        return true;
    }
}
