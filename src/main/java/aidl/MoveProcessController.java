/*
 * Lets the mover receive the progress dialog's MoveProcessHandle across processes. The dialog side
 * calls onProcessHandle through a Proxy, which sends the handle as a binder. The mover's Stub
 * subclass gets it back in onTransact as a MoveProcessHandle that is ready to call.
 */
package aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder that the mover hands to the progress dialog (intent extra bundle key
 * "get_update_move_process_handle"); the dialog answers with its MoveProcessHandle through
 * onProcessHandle. Written in the shape the aidl tool generates.
 */
public interface MoveProcessController extends IInterface {
    void onProcessHandle(MoveProcessHandle handle) throws RemoteException;

    abstract class Stub extends Binder implements MoveProcessController {
        private static final String DESCRIPTOR = "aidl.MoveProcessController";
        static final int TRANSACTION_onProcessHandle = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the Stub object itself when the binder lives in this process, so calls skip
         * parceling; any other binder is wrapped in a Proxy, and null gives null.
         */
        public static MoveProcessController asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof MoveProcessController) {
                return (MoveProcessController) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onProcessHandle:
                    data.enforceInterface(DESCRIPTOR);
                    // The binder read from the Parcel becomes a MoveProcessHandle through that
                    // interface's own asInterface: a local object when the dialog runs in this
                    // process, otherwise a Proxy. A null binder reaches onProcessHandle as null.
                    onProcessHandle(MoveProcessHandle.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements MoveProcessController {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onProcessHandle(MoveProcessHandle handle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Sends the handle's binder, or a null binder when handle is null, so the
                    // receiver can call the dialog directly.
                    data.writeStrongBinder(handle != null ? handle.asBinder() : null);
                    remote.transact(TRANSACTION_onProcessHandle, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
