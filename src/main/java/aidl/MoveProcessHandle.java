/*
 * Carries progress calls from the mover to the move progress dialog. The mover holds a Proxy,
 * whose start, onUpdate and complete all go through call(). The dialog's Stub subclass receives
 * them in onTransact and runs the matching method. Each call is synchronous, so the mover waits
 * for the dialog's method to return before it continues.
 */
package aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the move progress dialog: the mover calls start(), then onUpdate() once per
 * finished file, then complete(). Written in the shape the aidl tool generates.
 */
public interface MoveProcessHandle extends IInterface {
    void start() throws RemoteException;

    /**
     * total and current are passed through as given, and extra may be null.
     */
    void onUpdate(int total, int current, Bundle extra) throws RemoteException;

    void complete() throws RemoteException;

    abstract class Stub extends Binder implements MoveProcessHandle {
        private static final String DESCRIPTOR = "aidl.MoveProcessHandle";
        static final int TRANSACTION_start = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onUpdate = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_complete = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * In-process binders resolve to the Stub itself; other binders get a Proxy, and null stays
         * null.
         */
        public static MoveProcessHandle asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof MoveProcessHandle) {
                return (MoveProcessHandle) local;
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
                case TRANSACTION_start:
                    data.enforceInterface(DESCRIPTOR);
                    start();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onUpdate: {
                    data.enforceInterface(DESCRIPTOR);
                    int total = data.readInt();
                    int current = data.readInt();
                    // An int flag tells whether a Bundle follows: nonzero reads one with
                    // Bundle.CREATOR, and 0 delivers null, matching what call() writes.
                    Bundle extra = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    onUpdate(total, current, extra);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_complete:
                    data.enforceInterface(DESCRIPTOR);
                    complete();
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements MoveProcessHandle {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void start() throws RemoteException {
                call(TRANSACTION_start, false, 0, 0, null);
            }

            @Override
            public void onUpdate(int total, int current, Bundle extra) throws RemoteException {
                call(TRANSACTION_onUpdate, true, total, current, extra);
            }

            @Override
            public void complete() throws RemoteException {
                call(TRANSACTION_complete, false, 0, 0, null);
            }

            /**
             * Writes the interface token and, only when withArgs is set, total, current and the
             * flagged Bundle; start and complete pass withArgs false, so their zero and null
             * arguments never reach the Parcel.
             */
            private void call(int code, boolean withArgs, int total, int current, Bundle extra)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (withArgs) {
                        data.writeInt(total);
                        data.writeInt(current);
                        // A 1 before the Bundle's own data marks it present, and a null extra is
                        // sent as a lone 0; for example, onUpdate(10, 3, null) sends the token,
                        // then 10, 3, 0.
                        if (extra != null) {
                            data.writeInt(1);
                            extra.writeToParcel(data, 0);
                        } else {
                            data.writeInt(0);
                        }
                    }
                    // Flags 0 wait for the dialog's reply; readException then rethrows an
                    // exception the dialog side wrote into it.
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both Parcels go back to the pool in finally, also when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
