/*
 * Routes a widget's key and touch events, identified by a ComponentName and widget id, to the
 * activity the WidgetManager singleton holds for that pair. Each dispatch method asks for a
 * component activity first and then for a full-screen activity, and returns that activity's own
 * result. When neither lookup finds a target, the event is logged and true is returned.
 */
package dispatch;

import android.content.ComponentName;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.evmerel.widget.common.FullScreenActivity;
import com.evmerel.widget.common.VivoComponentActivity;

import core.WidgetManager;
import sdk.log.SdkLog;

public class EventDispatcher{

    /**
     * The component activity lookup wins, so when both lookups would match the same pair, the
     * full-screen activity never receives the key event.
     */
    public boolean dispatchKeyEvent(ComponentName cm, int widgetId, KeyEvent event){
        VivoComponentActivity componentActivity = WidgetManager.getInstance().findComponentActivity(cm, widgetId);
        if(componentActivity != null){
            SdkLog.debug("EventDispatcherImpl", "onDispatchKeyEvent find ComponentActivity, widgetId " + widgetId);
            return componentActivity.onWidgetKeyEvent(cm, widgetId, event);
        }

        FullScreenActivity fullScreenActivity = WidgetManager.getInstance().findFullScreenActivity(cm, widgetId);
        if(fullScreenActivity != null){
            SdkLog.debug("EventDispatcherImpl", "onDispatchKeyEvent find FullScreenActivity, widgetId " + widgetId);
            return fullScreenActivity.onWidgetKeyEvent(cm, widgetId, event);
        }

        SdkLog.debug("EventDispatcherImpl", "onDispatchKeyEvent find error, widgetId " + widgetId);
        // True is returned even though no activity handled the event.
        return true;
    }

    /**
     * Uses the same lookup order and the same true result on a miss as key dispatch, but forwards
     * to the touch handler.
     */
    public boolean dispatchTouchEvent(ComponentName cm, int widgetId, MotionEvent event){
        VivoComponentActivity componentActivity = WidgetManager.getInstance().findComponentActivity(cm, widgetId);
        if(componentActivity != null){
            SdkLog.debug("EventDispatcherImpl", "onDispatchTouchEvent find ComponentActivity, widgetId " + widgetId);
            return componentActivity.onWidgetTouchEvent(cm, widgetId, event);
        }

        FullScreenActivity fullScreenActivity = WidgetManager.getInstance().findFullScreenActivity(cm, widgetId);
        if(fullScreenActivity != null){
            SdkLog.debug("EventDispatcherImpl", "onDispatchTouchEvent find FullScreenActivity, widgetId " + widgetId);
            return fullScreenActivity.onWidgetTouchEvent(cm, widgetId, event);
        }

        SdkLog.debug("EventDispatcherImpl", "onDispatchTouchEvent find error, widgetId " + widgetId);
        return true;
    }

}
