/*
 * On each system update request, calls the shared WidgetUpdater's updateNewOsAppWidget with 2,
 * where the move-in provider passes 1; the given ids are not used.
 */
package com.vivo.xspace.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import app.widget2.WidgetUpdater;

/**
 * Widget that moves files out of the space.
 */
public class NewOsMoveOutWidgetProvider extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        WidgetUpdater.getInstance(context).updateNewOsAppWidget(context, 2);
    }
}
