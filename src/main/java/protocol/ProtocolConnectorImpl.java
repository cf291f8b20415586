/*
 * Binds to a remote event-processing service over Android Binder and forwards activity lifecycle
 * events and widget-binding requests to it through the stored proxy. bindService starts the
 * connection. When it arrives, onServiceConnected links a death recipient, stores the proxy,
 * drains the tasks WidgetManager queued while unconnected, and registers callbackStub so the
 * service can call back into this process. Each forwarding method reads the proxy once and does
 * nothing, or returns false, while it is null. After the remote binder dies, a rebind is tried ten
 * seconds later if the proxy is null by then.
 */
package protocol;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.MotionEvent;

import aidl.IEventCallback;
import aidl.IEventProcessProxy;
import app.widget.WidgetActiveDispatcher;
import com.evmerel.widget.common.VivoComponentActivity;
import dispatch.EventDispatcher;
import core.WidgetManager;
import sdk.log.SdkLog;
import util.LogBuilder;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.AbstractCollection;
import java.util.List;

public class ProtocolConnectorImpl {
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected, so null means not connected;
     * every forwarding method checks it before calling.
     */
    public IEventProcessProxy eventProcessProxy;
    /**
     * Holds this connector only through a WeakReference, so a pending delayed rebind does not keep
     * the connector reachable.
     */
    public final ProtocolConnectorImpl.ServiceDeathRecipient deathRecipient = new ProtocolConnectorImpl.ServiceDeathRecipient(this);
    /**
     * Sent to the service in addCallback on every connection, so the service can deliver input and
     * widget events to this process.
     */
    public IEventCallback callbackStub = new DefaultProtocolCallback();

    public ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            SdkLog.debug("ProtocolConnectorImpl", "onServiceConnected " + componentName);
            try {
                // Linking first makes binderDied fire if the remote process dies; a failure here
                // is only logged, and the connection setup carries on.
                iBinder.linkToDeath(deathRecipient, 0);
            } catch (RemoteException e) {
                SdkLog.errorWithThrowable("ProtocolConnectorImpl", "onServiceConnected linkToDeath error", e);
            }

            // Stored before the pending tasks run, so tasks that call the forwarding methods find
            // a non-null proxy and are not dropped.
            eventProcessProxy = IEventProcessProxy.Stub.asInterface(iBinder);
            // callback must be null or a WidgetManager, because it is cast to WidgetManager here
            // and in onServiceDisconnected.
            if (callback != null) {
                // Run the tasks that were queued while the service was not connected
                WidgetManager manager = (WidgetManager) callback;
                if (manager.pendingTasks != null) {
                    // pop takes from the top, so the most recently queued task runs first;
                    // references whose Runnable has been collected are skipped.
                    while (!manager.pendingTasks.empty()) {
                        Reference<Runnable> reference = manager.pendingTasks.pop();
                        if (reference != null) {
                            Runnable runnable = reference.get();
                            if (runnable != null) {
                                // Tasks run synchronously on the thread delivering
                                // onServiceConnected, before addCallback is sent to the service.
                                runnable.run();
                            }
                        }
                    }
                }
            }

            // Registers under this app's package name taken from WidgetManager's context; if it
            // fails, the proxy stays set but the service cannot call back.
            try {
                ((IEventProcessProxy.Stub.Proxy) eventProcessProxy).addCallback(
                        WidgetManager.getInstance().context.getPackageName(), callbackStub);
            } catch (RemoteException e) {
                SdkLog.errorWithThrowable("ProtocolConnectorImpl", "onServiceConnected addCallback error", e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            SdkLog.debug("ProtocolConnectorImpl", "onServiceDisconnected " + componentName);
            // Clearing the proxy turns the forwarding methods into no-ops and lets a delayed
            // rebind scheduled by ServiceDeathRecipient go ahead.
            eventProcessProxy = null;
            if (callback != null) {
                AbstractCollection<?> pendingTasks = ((WidgetManager) callback).pendingTasks;
                if (pendingTasks != null) {
                    // Queued tasks are discarded, not kept for the next connection.
                    pendingTasks.clear();
                }
            }
        }
    };

    /**
     * Assigned from outside this class and read only when the service connects or disconnects.
     */
    public ConnectionCallback callback;

    /**
     * Has no methods; onServiceConnected and onServiceDisconnected use it only as a WidgetManager.
     */
    public interface ConnectionCallback {
    }

    /**
     * Binder-side callback object the service invokes; each method passes its arguments unchanged
     * to a dispatcher and returns its result directly.
     */
    public static class DefaultProtocolCallback extends IEventCallback.ProtocolCallbackStub {
        public final EventDispatcher activityTracker = new EventDispatcher();
        public final WidgetActiveDispatcher widgetTracker = new WidgetActiveDispatcher();

        // The launcher's calls: input events go to the activity tracker, the rest to the widget
        // tracker.
        @Override
        public boolean dispatchKeyEvent(ComponentName provider, int widgetId, KeyEvent event) {
            return activityTracker.dispatchKeyEvent(provider, widgetId, event);
        }

        @Override
        public boolean dispatchTouchEvent(ComponentName provider, int widgetId, MotionEvent event) {
            return activityTracker.dispatchTouchEvent(provider, widgetId, event);
        }

        @Override
        public List<String> getDeepShortcutData(int widgetId, ComponentName provider) {
            return widgetTracker.getDeepShortcutData(widgetId, provider);
        }

        @Override
        public void onCommand(int widgetId, Bundle extras) {
            widgetTracker.onCommand(widgetId, extras);
        }

        @Override
        public void onWidgetColorChanged(int widgetId, String key, Bundle extras) {
            widgetTracker.onWidgetColorChanged(widgetId, key, extras);
        }

        @Override
        public void onWidgetActive(int widgetId, boolean active, int mode, int index) {
            widgetTracker.onWidgetActive(widgetId, active, mode, index);
        }
    }

    /**
     * Reacts to the remote process dying by scheduling a reconnect on WidgetManager's handler
     * rather than rebinding at once.
     */
    public static class ServiceDeathRecipient implements IBinder.DeathRecipient {

        public WeakReference<ProtocolConnectorImpl> outerRef;

        public ServiceDeathRecipient(ProtocolConnectorImpl outer) {
            outerRef = new WeakReference<>(outer);
        }

        @Override
        public void binderDied() {
            SdkLog.debug("ProtocolConnectorImpl", "binderDied");
            // After 10000 ms the rebind runs only if the connector is still reachable and no new
            // proxy has been stored, so a reconnect that already happened is not doubled.
            WidgetManager.getInstance().handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ProtocolConnectorImpl outer = outerRef.get();
                    if (outer != null && outer.eventProcessProxy == null) {
                        outer.bindService(WidgetManager.getInstance().context);
                    }
                }
            }, 10000L);
        }
    }

    /**
     * Sends the activity's own component name with the widget id and component to the service. It
     * is skipped silently when unconnected or the activity is null, and a RemoteException is
     * logged as a warning, not thrown.
     */
    public void onActivityCreate(VivoComponentActivity activity, int widgetId, ComponentName componentName) {
        SdkLog.debug("ProtocolConnectorImpl",
                LogBuilder.newBuilder("onActivityCreate IEventProcessProxy ")
                        .append(this.eventProcessProxy).append("; ").append(this.callbackStub).toString());
        // Copying the field into a local keeps the null check and the call on the same object even
        // if onServiceDisconnected clears the field in between.
        IEventProcessProxy proxy = this.eventProcessProxy;
        if (proxy != null && activity != null) {
            try {
                ((IEventProcessProxy.Stub.Proxy) proxy).onActivityCreate(activity.getComponentName(), widgetId, componentName);
            } catch (RemoteException e) {
                SdkLog.warnWithThrowable("ProtocolConnectorImpl",
                        LogBuilder.newBuilder("onActivityCreate error, ").append(e.getMessage()).toString(), e);
            }
        }
    }

    /**
     * Same pattern as onActivityCreate, reporting the destroy event.
     */
    public void onActivityDestroy(VivoComponentActivity activity, int widgetId, ComponentName componentName) {
        SdkLog.debug("ProtocolConnectorImpl",
                LogBuilder.newBuilder("onActivityDestroy IEventProcessProxy ")
                        .append(this.eventProcessProxy).append("; ").append(this.callbackStub).toString());
        IEventProcessProxy proxy = this.eventProcessProxy;
        if (proxy != null && activity != null) {
            try {
                ((IEventProcessProxy.Stub.Proxy) proxy).onActivityDestroy(activity.getComponentName(), widgetId, componentName);
            } catch (RemoteException e) {
                SdkLog.warnWithThrowable("ProtocolConnectorImpl",
                        LogBuilder.newBuilder("onActivityDestroy error, ").append(e.getMessage()).toString(), e);
            }
        }
    }

    /**
     * Same pattern as onActivityCreate, reporting that the activity received a new intent.
     */
    public void onActivityNewIntent(VivoComponentActivity activity, int widgetId, ComponentName componentName) {
        SdkLog.debug("ProtocolConnectorImpl",
                LogBuilder.newBuilder("onActivityNewIntent IEventProcessProxy ")
                        .append(this.eventProcessProxy).append("; ").append(this.callbackStub).toString());

        IEventProcessProxy proxy = this.eventProcessProxy;
        if (proxy != null && activity != null) {
            try {
                ((IEventProcessProxy.Stub.Proxy) proxy).onActivityNewIntent(activity.getComponentName(), widgetId, componentName);
            } catch (RemoteException e) {
                SdkLog.warnWithThrowable("ProtocolConnectorImpl",
                        LogBuilder.newBuilder("onActivityNewIntent error, ").append(e.getMessage()).toString(), e);
            }
        }
    }

    /**
     * Same pattern as onActivityCreate, reporting the pause event.
     */
    public void onActivityPause(VivoComponentActivity activity, int widgetId, ComponentName componentName) {
        SdkLog.debug("ProtocolConnectorImpl",
                LogBuilder.newBuilder("onActivityPause IEventProcessProxy ")
                        .append(this.eventProcessProxy).append("; ").append(this.callbackStub).toString());
        IEventProcessProxy proxy = this.eventProcessProxy;
        if (proxy != null && activity != null) {
            try {
                ((IEventProcessProxy.Stub.Proxy) proxy).onActivityPause(activity.getComponentName(), widgetId, componentName);
            } catch (RemoteException e) {
                SdkLog.warnWithThrowable("ProtocolConnectorImpl",
                        LogBuilder.newBuilder("onActivityPause error, ").append(e.getMessage()).toString(), e);
            }
        }
    }

    /**
     * Same pattern as onActivityCreate, reporting the resume event.
     */
    public void onActivityResume(VivoComponentActivity activity, int widgetId, ComponentName componentName) {
        SdkLog.debug("ProtocolConnectorImpl",
                LogBuilder.newBuilder("onActivityResume IEventProcessProxy ")
                        .append(this.eventProcessProxy).append("; ").append(this.callbackStub).toString());

        IEventProcessProxy proxy = this.eventProcessProxy;
        if (proxy != null && activity != null) {
            try {
                ((IEventProcessProxy.Stub.Proxy) proxy).onActivityResume(activity.getComponentName(), widgetId, componentName);
            } catch (RemoteException e) {
                SdkLog.warnWithThrowable("ProtocolConnectorImpl",
                        LogBuilder.newBuilder("onActivityResume error, ").append(e.getMessage()).toString(), e);
            }
        }
    }

    /**
     * Same pattern as onActivityCreate, reporting that the activity shows the widget.
     */
    public void onActivityShowWidget(VivoComponentActivity activity, int widgetId, ComponentName componentName) {
        SdkLog.debug("ProtocolConnectorImpl",
                LogBuilder.newBuilder("onActivityShowWidget IEventProcessProxy ")
                        .append(this.eventProcessProxy).append("; ").append(this.callbackStub).toString());

        IEventProcessProxy proxy = this.eventProcessProxy;
        if (proxy != null && activity != null) {
            try {
                ((IEventProcessProxy.Stub.Proxy) proxy).onActivityShowWidget(activity.getComponentName(), widgetId, componentName);
            } catch (RemoteException e) {
                SdkLog.warnWithThrowable("ProtocolConnectorImpl",
                        LogBuilder.newBuilder("onActivityShowWidget error, ").append(e.getMessage()).toString(), e);
            }
        }
    }

    /**
     * Same pattern as onActivityCreate, reporting the start event.
     */
    public void onActivityStart(VivoComponentActivity activity, int widgetId, ComponentName componentName) {
        SdkLog.debug("ProtocolConnectorImpl",
                LogBuilder.newBuilder("onActivityStart IEventProcessProxy ")
                        .append(this.eventProcessProxy).append("; ").append(this.callbackStub).toString());

        IEventProcessProxy proxy = this.eventProcessProxy;
        if (proxy != null && activity != null) {
            try {
                ((IEventProcessProxy.Stub.Proxy) proxy).onActivityStart(activity.getComponentName(), widgetId, componentName);
            } catch (RemoteException e) {
                SdkLog.warnWithThrowable("ProtocolConnectorImpl",
                        LogBuilder.newBuilder("onActivityStart error, ").append(e.getMessage()).toString(), e);
            }
        }
    }

    /**
     * Same pattern as onActivityCreate, reporting the stop event.
     */
    public void onActivityStop(VivoComponentActivity activity, int widgetId, ComponentName componentName) {
        SdkLog.debug("ProtocolConnectorImpl",
                LogBuilder.newBuilder("onActivityStop IEventProcessProxy ")
                        .append(this.eventProcessProxy).append("; ").append(this.callbackStub).toString());

        IEventProcessProxy proxy = this.eventProcessProxy;
        if (proxy != null && activity != null) {
            try {
                ((IEventProcessProxy.Stub.Proxy) proxy).onActivityStop(activity.getComponentName(), widgetId, componentName);
            } catch (RemoteException e) {
                SdkLog.warnWithThrowable("ProtocolConnectorImpl",
                        LogBuilder.newBuilder("onActivityStop error, ").append(e.getMessage()).toString(), e);
            }
        }
    }

    /**
     * Asks the service whether widgetId with componentName may be bound under the host widget. It
     * returns false both when unconnected and when the remote call throws, so false does not tell
     * a refusal from an error.
     */
    public boolean requestBindWidgetIdIfAllow(int hostWidgetId, ComponentName hostComponent,
                                              int widgetId, ComponentName componentName) {
        SdkLog.debug("ProtocolConnectorImpl",
                LogBuilder.newBuilder("requestBindWidgetIdIfAllow IEventProcessProxy ")
                        .append(this.eventProcessProxy).toString());

        IEventProcessProxy proxy = this.eventProcessProxy;
        if (proxy != null) {
            try {
                return ((IEventProcessProxy.Stub.Proxy) proxy).requestBindWidgetIdIfAllow(hostWidgetId, hostComponent, widgetId, componentName);
            } catch (RemoteException e) {
                SdkLog.errorWithThrowable("ProtocolConnectorImpl",
                        "requestBindWidgetIdIfAllow error", e);
            }
        }
        return false;
    }

    /**
     * Returns the result of Context.bindService: true means the bind was requested, not that
     * onServiceConnected has run yet. A null context or any exception gives false.
     */
    public boolean bindService(Context context) {
        boolean result = false;
        if (context == null) {
            SdkLog.debug("ProtocolConnectorImpl", "bindService false, context = null");
        } else {
            // 构建Intent,确保明确指定要绑定的服务
            Intent intent;
            try {
                intent = new Intent();
                intent.setAction("vivo.intent.component.server.action");
                intent.setPackage("com.evmerel.launcher2");
                intent.putExtra("package", context.getPackageName());
                // BIND_AUTO_CREATE creates the service if it is not running; the same connection
                // object is reused for every bind, including the retry scheduled from binderDied.
                result = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
                SdkLog.debug("ProtocolConnectorImpl", "bindService " + result);
            } catch (Exception e) {
                SdkLog.errorWithThrowable("ProtocolConnectorImpl", "bindService error", e);
            }
        }
        return result;
    }
}
