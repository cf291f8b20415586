/*
 * Redraws the file safe widget through the shared WidgetUpdater whenever the system asks; the
 * manager and widget ids are not used, only the context is passed on.
 */
package com.vivo.xspace.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import app.widget2.WidgetUpdater;

/**
 * 2x2 file safe widget.
 */
public class FileSafeAppWidgetProvider extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        WidgetUpdater.getInstance(context).updateFileSafeWidget(context);
    }
}
