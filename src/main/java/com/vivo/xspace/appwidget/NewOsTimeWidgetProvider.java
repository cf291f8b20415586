package com.vivo.xspace.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import app.widget2.WidgetUpdater;

/**
 * 2x2 clock widget; the text colour follows the stored wallpaper flag.
 */
public class NewOsTimeWidgetProvider extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        WidgetUpdater.getInstance(context).updateTimeWidget(context, "");
    }
}
