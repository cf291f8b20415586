/*
 * Stores itself in a static instance and prepares the shared WidgetManager in attachBaseContext,
 * before any activity's onCreate runs, so activities find the manager and host already set up. The
 * widget-view, restore and destroy hooks do nothing here.
 */
package com.evmerel.widget.common;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import core.LauncherWidgetHost;
import core.WidgetManager;

public class VivoWidgetApplication extends Application {

    public static VivoWidgetApplication instance;

    public void onCreate() {
        super.onCreate();
    }

    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
        WidgetManager.getInstance().init(instance);
        WidgetManager.getInstance().initHost();
        LauncherWidgetHost widgetHost = WidgetManager.getInstance().widgetHost;
        // startListening is called only if initHost produced a host.
        if (widgetHost != null) {
            widgetHost.startListening();
        }
    }

    public void onWidgetViewCreated(ViewGroup widgetView, Bundle extras) {

    }

    public void onStateRestored(Bundle extras) {

    }


    public void onActivityDestroyed(Bundle extras) {

    }

}
