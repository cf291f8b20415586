/*
 * Redraws the security settings widget through WidgetUpdater on each update request; the same
 * method also runs when UpdateWidgetReceiver gets the face-detected action.
 */
package com.vivo.xspace.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import app.widget2.WidgetUpdater;

/**
 * 4x1 widget that opens the security settings.
 */
public class SecuritySettingAppWidgetProvider extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        WidgetUpdater.getInstance(context).updateSecuritySettingWidget(context);
    }
}
