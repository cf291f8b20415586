/*
 * On each system update request, calls the shared WidgetUpdater's updateNewOsAppWidget with 1,
 * where the move-out provider passes 2; the given ids are not used.
 */
package com.vivo.xspace.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import app.widget2.WidgetUpdater;

/**
 * Widget that moves files into the space.
 */
public class NewOsMoveInWidgetProvider extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        WidgetUpdater.getInstance(context).updateNewOsAppWidget(context, 1);
    }
}
