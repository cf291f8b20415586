// Stand-in for the launcher's component server (another program: the service that package
// com.evmerel.launcher2 serves for action "vivo.intent.component.server.action"). It does the
// launcher's part for the widget activities: keeps their event callbacks, records their lifecycle
// reports and binds the widget ids they ask for. Under Robolectric, hand it to bindService, e.g.
// shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, server).
package com.evmerel.launcher2;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import aidl.IEventCallback;
import aidl.IEventProcessProxy;

public class ComponentServer extends IEventProcessProxy.Stub {

    private final Context context;
    /** Registered callbacks by package name; the launcher sends a package's widget events to its one. */
    public final Map<String, IEventCallback> callbacks = new HashMap<>();
    /** Lifecycle reports in arrival order, as "onActivityStart <widgetId> <provider>". */
    public final List<String> events = new ArrayList<>();

    public ComponentServer(Context context) {
        this.context = context;
    }

    public IEventCallback getCallback(String packageName) {
        return callbacks.get(packageName);
    }

    @Override
    public void addCallback(String packageName, IEventCallback callback) {
        callbacks.put(packageName, callback);
    }

    private void record(String name, int widgetId, ComponentName provider) {
        events.add(name + " " + widgetId + " " + (provider == null ? null : provider.flattenToShortString()));
    }

    @Override
    public void onActivityCreate(ComponentName activity, int widgetId, ComponentName provider) {
        record("onActivityCreate", widgetId, provider);
    }

    @Override
    public void onActivityDestroy(ComponentName activity, int widgetId, ComponentName provider) {
        record("onActivityDestroy", widgetId, provider);
    }

    @Override
    public void onActivityNewIntent(ComponentName activity, int widgetId, ComponentName provider) {
        record("onActivityNewIntent", widgetId, provider);
    }

    @Override
    public void onActivityPause(ComponentName activity, int widgetId, ComponentName provider) {
        record("onActivityPause", widgetId, provider);
    }

    @Override
    public void onActivityResume(ComponentName activity, int widgetId, ComponentName provider) {
        record("onActivityResume", widgetId, provider);
    }

    @Override
    public void onActivityShowWidget(ComponentName activity, int widgetId, ComponentName provider) {
        record("onActivityShowWidget", widgetId, provider);
    }

    @Override
    public void onActivityStart(ComponentName activity, int widgetId, ComponentName provider) {
        record("onActivityStart", widgetId, provider);
    }

    @Override
    public void onActivityStop(ComponentName activity, int widgetId, ComponentName provider) {
        record("onActivityStop", widgetId, provider);
    }

    /**
     * The launcher may bind widgets: it binds the host's new id to the provider and says whether
     * that worked.
     */
    @Override
    public boolean requestBindWidgetIdIfAllow(int requestCode, ComponentName host, int widgetId, ComponentName provider) {
        if (provider == null) {
            return false;
        }
        return AppWidgetManager.getInstance(context).bindAppWidgetIdIfAllowed(widgetId, provider);
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == TRANSACTION_addCallback) {
            data.enforceInterface(DESCRIPTOR);
            String packageName = data.readString();
            // A binder from another process gives null from queryLocalInterface, so its callback
            // is stored as null; the dispatch that AIDL generates for a Stub would instead pass
            // the binder through IEventCallback.Stub.asInterface, which wraps a remote binder in a
            // proxy.
            IBinder binder = data.readStrongBinder();
            // Same process: the app's callback object itself.
            addCallback(packageName, binder == null ? null
                    : (IEventCallback) binder.queryLocalInterface(IEventCallback.DESCRIPTOR));
            reply.writeNoException();
            return true;
        }
        if (code == TRANSACTION_requestBindWidgetIdIfAllow) {
            data.enforceInterface(DESCRIPTOR);
            int requestCode = data.readInt();
            ComponentName host = ComponentName.readFromParcel(data);
            int widgetId = data.readInt();
            ComponentName provider = ComponentName.readFromParcel(data);
            boolean result = requestBindWidgetIdIfAllow(requestCode, host, widgetId, provider);
            reply.writeNoException();
            reply.writeInt(result ? 1 : 0);
            return true;
        }
        if (code >= TRANSACTION_onActivityCreate && code <= TRANSACTION_onActivityStop) {
            data.enforceInterface(DESCRIPTOR);
            ComponentName activity = ComponentName.readFromParcel(data);
            int widgetId = data.readInt();
            ComponentName provider = ComponentName.readFromParcel(data);
            if (code == TRANSACTION_onActivityCreate) {
                onActivityCreate(activity, widgetId, provider);
            } else if (code == TRANSACTION_onActivityDestroy) {
                onActivityDestroy(activity, widgetId, provider);
            } else if (code == TRANSACTION_onActivityNewIntent) {
                onActivityNewIntent(activity, widgetId, provider);
            } else if (code == TRANSACTION_onActivityPause) {
                onActivityPause(activity, widgetId, provider);
            } else if (code == TRANSACTION_onActivityResume) {
                onActivityResume(activity, widgetId, provider);
            } else if (code == TRANSACTION_onActivityShowWidget) {
                onActivityShowWidget(activity, widgetId, provider);
            } else if (code == TRANSACTION_onActivityStart) {
                onActivityStart(activity, widgetId, provider);
            } else {
                onActivityStop(activity, widgetId, provider);
            }
            reply.writeNoException();
            return true;
        }
        return super.onTransact(code, data, reply, flags);
    }
}
