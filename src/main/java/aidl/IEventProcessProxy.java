/*
 * Carries calls from the app's widget activities to the launcher's component server.
 * Stub.asInterface wraps the server's IBinder in a Proxy. Each Proxy method fills a fresh Parcel
 * with the interface token and its arguments, sends it with a synchronous transact, rethrows any
 * remote exception through readException and recycles both Parcels. The eight lifecycle reports
 * share sendActivityEvent and one argument layout. addCallback hands the launcher an
 * IEventCallback binder, which the launcher later uses to call back into the app.
 */
package aidl;

import android.content.ComponentName;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the launcher's component server: the widget activities report their
 * lifecycle to it, register their event callback and ask it to bind a widget id. Written in the
 * shape the aidl tool generates; the server side (onTransact) is the launcher's.
 */
public interface IEventProcessProxy extends IInterface {
    /**
     * Written first into every outgoing Parcel; the launcher's server checks it against its own
     * token before reading any arguments.
     */
    String DESCRIPTOR = "aidl.IEventProcessProxy";

    void addCallback(String packageName, IEventCallback callback) throws RemoteException;

    void onActivityCreate(ComponentName activity, int widgetId, ComponentName provider) throws RemoteException;

    void onActivityDestroy(ComponentName activity, int widgetId, ComponentName provider) throws RemoteException;

    void onActivityNewIntent(ComponentName activity, int widgetId, ComponentName provider) throws RemoteException;

    void onActivityPause(ComponentName activity, int widgetId, ComponentName provider) throws RemoteException;

    void onActivityResume(ComponentName activity, int widgetId, ComponentName provider) throws RemoteException;

    void onActivityShowWidget(ComponentName activity, int widgetId, ComponentName provider) throws RemoteException;

    void onActivityStart(ComponentName activity, int widgetId, ComponentName provider) throws RemoteException;

    void onActivityStop(ComponentName activity, int widgetId, ComponentName provider) throws RemoteException;

    boolean requestBindWidgetIdIfAllow(int requestCode, ComponentName host, int widgetId, ComponentName provider)
            throws RemoteException;

    abstract class Stub extends Binder implements IEventProcessProxy {
        /**
         * Positional codes, FIRST_CALL_TRANSACTION plus the method's index; they must equal the
         * numbers the launcher's server switches on, or a call reaches the wrong method.
         */
        public static final int TRANSACTION_addCallback = IBinder.FIRST_CALL_TRANSACTION;
        public static final int TRANSACTION_onActivityCreate = IBinder.FIRST_CALL_TRANSACTION + 1;
        public static final int TRANSACTION_onActivityDestroy = IBinder.FIRST_CALL_TRANSACTION + 2;
        public static final int TRANSACTION_onActivityNewIntent = IBinder.FIRST_CALL_TRANSACTION + 3;
        public static final int TRANSACTION_onActivityPause = IBinder.FIRST_CALL_TRANSACTION + 4;
        public static final int TRANSACTION_onActivityResume = IBinder.FIRST_CALL_TRANSACTION + 5;
        public static final int TRANSACTION_onActivityShowWidget = IBinder.FIRST_CALL_TRANSACTION + 6;
        public static final int TRANSACTION_onActivityStart = IBinder.FIRST_CALL_TRANSACTION + 7;
        public static final int TRANSACTION_onActivityStop = IBinder.FIRST_CALL_TRANSACTION + 8;
        public static final int TRANSACTION_requestBindWidgetIdIfAllow = IBinder.FIRST_CALL_TRANSACTION + 9;

        public Stub() {
            // Registers the object under DESCRIPTOR so queryLocalInterface can find it in this
            // process, although asInterface below does not use that lookup.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Always a Proxy, even for a binder of this process: the server is the launcher's, and
         * callers use the Proxy type.
         */
        public static IEventProcessProxy asInterface(IBinder obj) {
            // A null binder yields null, so callers must check the result before use.
            if (obj == null) {
                return null;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static class Proxy implements IEventProcessProxy {
            /**
             * Binder of the launcher's server; every call is a transact on it.
             */
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, not the Proxy, so identity checks and death links
                // refer to the server.
                return remote;
            }

            @Override
            public void addCallback(String packageName, IEventCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    // Passes the callback as a binder reference; for a ProtocolCallbackStub,
                    // asBinder is the stub itself, which the launcher can then call. A null
                    // callback is sent as a null binder.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Flags 0 make the call synchronous: the calling thread blocks until the
                    // launcher's onTransact returns.
                    remote.transact(TRANSACTION_addCallback, data, reply, 0);
                    // Rethrows an exception the server wrote into the reply, and returns normally
                    // on the no-exception marker.
                    reply.readException();
                } finally {
                    // Recycling in finally returns both Parcels to the pool whether transact
                    // succeeds or throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Shared body of the eight lifecycle reports; only the transaction code differs, so
             * every lifecycle call has the layout token, activity, widgetId, provider.
             */
            private void sendActivityEvent(int code, ComponentName activity, int widgetId, ComponentName provider)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The static ComponentName.writeToParcel accepts null and writes a null
                    // marker, so a null activity or provider is sent as null.
                    ComponentName.writeToParcel(activity, data);
                    data.writeInt(widgetId);
                    ComponentName.writeToParcel(provider, data);
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onActivityCreate(ComponentName activity, int widgetId, ComponentName provider) throws RemoteException {
                sendActivityEvent(TRANSACTION_onActivityCreate, activity, widgetId, provider);
            }

            @Override
            public void onActivityDestroy(ComponentName activity, int widgetId, ComponentName provider) throws RemoteException {
                sendActivityEvent(TRANSACTION_onActivityDestroy, activity, widgetId, provider);
            }

            @Override
            public void onActivityNewIntent(ComponentName activity, int widgetId, ComponentName provider) throws RemoteException {
                sendActivityEvent(TRANSACTION_onActivityNewIntent, activity, widgetId, provider);
            }

            @Override
            public void onActivityPause(ComponentName activity, int widgetId, ComponentName provider) throws RemoteException {
                sendActivityEvent(TRANSACTION_onActivityPause, activity, widgetId, provider);
            }

            @Override
            public void onActivityResume(ComponentName activity, int widgetId, ComponentName provider) throws RemoteException {
                sendActivityEvent(TRANSACTION_onActivityResume, activity, widgetId, provider);
            }

            @Override
            public void onActivityShowWidget(ComponentName activity, int widgetId, ComponentName provider) throws RemoteException {
                sendActivityEvent(TRANSACTION_onActivityShowWidget, activity, widgetId, provider);
            }

            @Override
            public void onActivityStart(ComponentName activity, int widgetId, ComponentName provider) throws RemoteException {
                sendActivityEvent(TRANSACTION_onActivityStart, activity, widgetId, provider);
            }

            @Override
            public void onActivityStop(ComponentName activity, int widgetId, ComponentName provider) throws RemoteException {
                sendActivityEvent(TRANSACTION_onActivityStop, activity, widgetId, provider);
            }

            @Override
            public boolean requestBindWidgetIdIfAllow(int requestCode, ComponentName host, int widgetId,
                                                      ComponentName provider) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Layout is token, requestCode, host, widgetId, provider, and the server must
                    // read them in this order.
                    data.writeInt(requestCode);
                    ComponentName.writeToParcel(host, data);
                    data.writeInt(widgetId);
                    ComponentName.writeToParcel(provider, data);
                    remote.transact(TRANSACTION_requestBindWidgetIdIfAllow, data, reply, 0);
                    reply.readException();
                    // The answer comes back as an int, with nonzero meaning true; it must be read
                    // here, before finally recycles the reply.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
