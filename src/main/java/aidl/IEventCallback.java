/*
 * Receives the launcher's calls for hosted widgets in the app's process. A concrete subclass of
 * ProtocolCallbackStub implements the six methods, and onTransact unpacks each incoming Parcel by
 * its transaction code, calls the matching method and writes the reply. Each case checks the
 * interface token first and reads the arguments in the exact order the launcher wrote them. It
 * then writes the no-exception marker before any result, so the caller's readException runs before
 * the return value is read.
 */
package aidl;

import android.content.ComponentName;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.List;

/**
 * Binder interface the app registers with the launcher's component server (addCallback): the
 * launcher sends the hosted widgets' input events, commands, colour changes and active state
 * through it. Written in the shape the aidl tool generates; the app is the server side.
 */
public interface IEventCallback extends IInterface {
    /**
     * Interface token that every call's Parcel must start with; enforceInterface rejects a Parcel
     * whose token differs, so both ends need the same value.
     */
    String DESCRIPTOR = "aidl.IEventCallback";

    boolean dispatchKeyEvent(ComponentName provider, int widgetId, KeyEvent event) throws RemoteException;

    boolean dispatchTouchEvent(ComponentName provider, int widgetId, MotionEvent event) throws RemoteException;

    List<String> getDeepShortcutData(int widgetId, ComponentName provider) throws RemoteException;

    void onCommand(int widgetId, Bundle extras) throws RemoteException;

    void onWidgetColorChanged(int widgetId, String key, Bundle extras) throws RemoteException;

    void onWidgetActive(int widgetId, boolean active, int mode, int index) throws RemoteException;

    abstract class ProtocolCallbackStub extends Binder implements IEventCallback {
        /**
         * Codes are positional, FIRST_CALL_TRANSACTION plus the method's index; the launcher must
         * send the same numbers, so reordering or inserting a code here misroutes calls.
         */
        public static final int TRANSACTION_dispatchKeyEvent = IBinder.FIRST_CALL_TRANSACTION;
        public static final int TRANSACTION_dispatchTouchEvent = IBinder.FIRST_CALL_TRANSACTION + 1;
        public static final int TRANSACTION_getDeepShortcutData = IBinder.FIRST_CALL_TRANSACTION + 2;
        public static final int TRANSACTION_onCommand = IBinder.FIRST_CALL_TRANSACTION + 3;
        public static final int TRANSACTION_onWidgetColorChanged = IBinder.FIRST_CALL_TRANSACTION + 4;
        public static final int TRANSACTION_onWidgetActive = IBinder.FIRST_CALL_TRANSACTION + 5;

        public ProtocolCallbackStub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface on this binder in the
            // same process returns the object itself instead of a proxy.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // A framework descriptor query, answered without a token check.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_dispatchKeyEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    // ComponentName.readFromParcel returns null when the writer sent a null name.
                    ComponentName provider = ComponentName.readFromParcel(data);
                    int widgetId = data.readInt();
                    // An int flag precedes the event: nonzero means a KeyEvent follows in the
                    // Parcel, and 0 means the argument was null, so nothing more is read.
                    KeyEvent event = data.readInt() != 0 ? KeyEvent.CREATOR.createFromParcel(data) : null;
                    boolean result = dispatchKeyEvent(provider, widgetId, event);
                    reply.writeNoException();
                    // The boolean result travels as an int, 1 for true and 0 for false, after the
                    // no-exception marker.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_dispatchTouchEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    ComponentName provider = ComponentName.readFromParcel(data);
                    int widgetId = data.readInt();
                    MotionEvent event = data.readInt() != 0 ? MotionEvent.CREATOR.createFromParcel(data) : null;
                    boolean result = dispatchTouchEvent(provider, widgetId, event);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getDeepShortcutData: {
                    data.enforceInterface(DESCRIPTOR);
                    // Here the widget id comes before the provider, the reverse of the two
                    // dispatch calls, so the launcher must write them in this order.
                    int widgetId = data.readInt();
                    ComponentName provider = ComponentName.readFromParcel(data);
                    List<String> result = getDeepShortcutData(widgetId, provider);
                    reply.writeNoException();
                    reply.writeStringList(result);
                    return true;
                }
                case TRANSACTION_onCommand: {
                    data.enforceInterface(DESCRIPTOR);
                    int widgetId = data.readInt();
                    // Unpacks the Bundle with this subclass's class loader, so Parcelable values
                    // inside it can be resolved with the app's classes.
                    Bundle extras = data.readBundle(getClass().getClassLoader());
                    onCommand(widgetId, extras);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onWidgetColorChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    int widgetId = data.readInt();
                    String key = data.readString();
                    Bundle extras = data.readBundle(getClass().getClassLoader());
                    onWidgetColorChanged(widgetId, key, extras);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onWidgetActive: {
                    data.enforceInterface(DESCRIPTOR);
                    int widgetId = data.readInt();
                    // active travels as an int, and any nonzero value reads as true; mode and
                    // index are passed through unchanged.
                    boolean active = data.readInt() != 0;
                    int mode = data.readInt();
                    int index = data.readInt();
                    onWidgetActive(widgetId, active, mode, index);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Other codes go to Binder's default handling, which serves framework codes
                    // and returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
