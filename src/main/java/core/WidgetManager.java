package core;

import android.app.Application;
import android.app.KeyguardManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.evmerel.widget.common.FullScreenActivity;
import com.evmerel.widget.common.VivoComponentActivity;
import com.evmerel.widget.common.VivoWidgetApplication;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import protocol.ProtocolConnectorImpl;

/**
 * One per process. Keeps the widget host, the open component and full-screen activities, and the
 * connection to the launcher's component server, to which it reports the activities' lifecycle.
 */
public final class WidgetManager implements ProtocolConnectorImpl.ConnectionCallback {

    public static final int HOST_ID = 1024;

    private static WidgetManager instance;

    public Context context;
    public AppWidgetManager appWidgetManager;
    public KeyguardManager keyguard;
    public LauncherWidgetHost widgetHost;
    public Handler handler;
    /**
     * Tasks waiting for the launcher connection, held weakly; the connector runs them when it
     * connects and clears them when it disconnects.
     */
    public Stack<WeakReference<Runnable>> pendingTasks;
    public ProtocolConnectorImpl connector;
    public final List<VivoComponentActivity> componentActivities = new ArrayList<>();
    public final List<FullScreenActivity> fullScreenActivities = new ArrayList<>();

    public static synchronized WidgetManager getInstance() {
        if (instance == null) {
            instance = new WidgetManager();
        }
        return instance;
    }

    /**
     * Runs its work once per application: the system services, and the bind to the launcher's
     * component server.
     */
    public void init(Application application) {
        if (context == application) {
            return;
        }
        context = application;
        handler = new Handler(Looper.getMainLooper());
        appWidgetManager = AppWidgetManager.getInstance(application);
        keyguard = (KeyguardManager) application.getSystemService(Context.KEYGUARD_SERVICE);
        widgetHost = null;
        pendingTasks = null;
        connector = new ProtocolConnectorImpl();
        connector.callback = this;
        connector.bindService(application);
    }

    public void initHost() {
        if (widgetHost == null && context != null) {
            widgetHost = new LauncherWidgetHost(context, HOST_ID);
        }
    }

    /**
     * True once the launcher is connected: a widget check can then be posted. Before that, checks
     * are queued in pendingTasks.
     */
    public boolean shouldPostDelayed() {
        return connector != null && connector.eventProcessProxy != null;
    }

    /**
     * The launcher decides: it binds the newly allocated widget id to the provider if the
     * requesting activity may show it.
     */
    public boolean isWidgetValid(int requestCode, ComponentName host, int widgetId, ComponentName provider) {
        return connector != null && connector.requestBindWidgetIdIfAllow(requestCode, host, widgetId, provider);
    }

    public VivoComponentActivity getActivity(int widgetId) {
        for (VivoComponentActivity activity : componentActivities) {
            if (activity.getWidgetId() == widgetId) {
                return activity;
            }
        }
        return null;
    }

    public VivoComponentActivity findComponentActivity(ComponentName provider, int widgetId) {
        return getActivity(widgetId);
    }

    public FullScreenActivity findFullScreenActivity(ComponentName provider, int widgetId) {
        for (FullScreenActivity activity : fullScreenActivities) {
            if (activity.getWidgetId() == widgetId) {
                return activity;
            }
        }
        return null;
    }

    public void onFullScreenAttached(FullScreenActivity activity, FrameLayout rootLayout, Bundle extras) {
        fullScreenActivities.add(activity);
        if (VivoWidgetApplication.instance != null) {
            VivoWidgetApplication.instance.onWidgetViewCreated(rootLayout, extras);
        }
    }

    public void onActivityCreate(VivoComponentActivity activity, int widgetId, ComponentName provider) {
        componentActivities.add(activity);
        connector.onActivityCreate(activity, widgetId, provider);
    }

    public void onActivityStart(VivoComponentActivity activity, int widgetId, ComponentName provider) {
        connector.onActivityStart(activity, widgetId, provider);
    }

    public void onActivityResume(VivoComponentActivity activity, int widgetId, ComponentName provider) {
        connector.onActivityResume(activity, widgetId, provider);
    }

    public void onActivityPause(VivoComponentActivity activity, int widgetId, ComponentName provider) {
        connector.onActivityPause(activity, widgetId, provider);
    }

    public void onActivityStop(VivoComponentActivity activity, int widgetId, ComponentName provider) {
        connector.onActivityStop(activity, widgetId, provider);
    }

    public void onActivityNewIntent(VivoComponentActivity activity, int widgetId, ComponentName provider) {
        connector.onActivityNewIntent(activity, widgetId, provider);
    }

    public void onActivityDestroy(VivoComponentActivity activity, int widgetId, ComponentName provider) {
        componentActivities.remove(activity);
        connector.onActivityDestroy(activity, widgetId, provider);
    }

    public void onWidgetShown(VivoComponentActivity activity, int widgetId, ComponentName provider) {
        connector.onActivityShowWidget(activity, widgetId, provider);
    }
}
