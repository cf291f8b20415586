package core;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

import app.widget.host.HostView;

/**
 * The app's widget host: every view it creates is a HostView, so the component activity can drive
 * the widget's animations through it.
 */
public class LauncherWidgetHost extends AppWidgetHost {

    public LauncherWidgetHost(Context context, int hostId) {
        super(context, hostId);
    }

    @Override
    protected AppWidgetHostView onCreateView(Context context, int appWidgetId, AppWidgetProviderInfo appWidget) {
        return new HostView(context, appWidgetId, appWidget);
    }
}
