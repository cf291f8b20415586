/*
 * Forwards widget callbacks to the VivoComponentActivity that WidgetManager's singleton has
 * registered under the given widget id. Each method looks the activity up, logs a debug line when
 * it is found, and passes its arguments on unchanged. When no activity is registered, the event is
 * dropped silently.
 */
package app.widget;

import android.content.ComponentName;
import android.os.Bundle;

import com.evmerel.widget.common.VivoComponentActivity;

import java.util.List;

import core.WidgetManager;
import sdk.log.SdkLog;

public class WidgetActiveDispatcher{
    /**
     * Returns whatever the activity supplies for this widget and component.
     */
    public List<String> getDeepShortcutData(int widgetId, ComponentName componentName) {
        VivoComponentActivity activity = WidgetManager.getInstance().getActivity(widgetId);
        if (activity != null) {
            SdkLog.debug("IWidgetActiveImpl", "onGetDeepShortcutData find success, widgetId " + widgetId);
            return activity.queryDeepShortcutData(widgetId, componentName);
        } else {
            // Callers must handle null, which means no activity is registered for widgetId.
            return null;
        }
    }

    /**
     * The bundle is passed as is to handleCommand; nothing here reads or checks its contents.
     */
    public void onCommand(int widgetId, Bundle bundle) {
        VivoComponentActivity activity = WidgetManager.getInstance().getActivity(widgetId);
        if (activity != null) {
            SdkLog.debug("IWidgetActiveImpl", "onCommand find success, widgetId " + widgetId);
            activity.handleCommand(widgetId, bundle);
        }
    }

    /**
     * The string and bundle arguments are forwarded unchanged to notifyWidgetColorChanged.
     */
    public void onWidgetColorChanged(int widgetId, String s, Bundle bundleExtra) {
        VivoComponentActivity activity = WidgetManager.getInstance().getActivity(widgetId);
        if (activity != null) {
            SdkLog.debug("IWidgetActiveImpl", "onWidgetColorChanged find success, widgetId " + widgetId);
            activity.notifyWidgetColorChanged(widgetId, s, bundleExtra);
        }
    }

    /**
     * All four arguments go straight to notifyWidgetActive, with no validation or translation
     * here.
     */
    public void onWidgetActive(int widgetId, boolean active, int widget4_2, int widgetGoneType) {
        VivoComponentActivity activity = WidgetManager.getInstance().getActivity(widgetId);
        if (activity != null) {
            SdkLog.debug("IWidgetActiveImpl", "onWidgetActive find success, widgetId " + widgetId);
            activity.notifyWidgetActive(widgetId, active, widget4_2, widgetGoneType);
        }
    }
}
