// Stand-in for the phone-clone transfer SDK's binder interface
// com.vivo.easytransfer.IEasyBackupRestoreProgressCallBack (vendor SDK, not on Maven Central):
// reports the progress of an asynchronous backup or restore.
package com.vivo.easytransfer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IEasyBackupRestoreProgressCallBack extends IInterface {
    void onStart(int totalCount) throws RemoteException;

    void onProgressCount(long totalCount, long currentCount) throws RemoteException;

    void onProgressSize(long totalSize, long currentSize) throws RemoteException;

    void onFinish(int resultCode) throws RemoteException;

    abstract class Stub extends Binder implements IEasyBackupRestoreProgressCallBack {
        private static final String DESCRIPTOR = "com.vivo.easytransfer.IEasyBackupRestoreProgressCallBack";
        static final int TRANSACTION_onStart = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onProgressCount = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onProgressSize = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onFinish = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IEasyBackupRestoreProgressCallBack asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IEasyBackupRestoreProgressCallBack) {
                return (IEasyBackupRestoreProgressCallBack) local;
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
                case TRANSACTION_onStart:
                    data.enforceInterface(DESCRIPTOR);
                    onStart(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onProgressCount:
                    data.enforceInterface(DESCRIPTOR);
                    onProgressCount(data.readLong(), data.readLong());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onProgressSize:
                    data.enforceInterface(DESCRIPTOR);
                    onProgressSize(data.readLong(), data.readLong());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onFinish:
                    data.enforceInterface(DESCRIPTOR);
                    onFinish(data.readInt());
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IEasyBackupRestoreProgressCallBack {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private void call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            private Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public void onStart(int totalCount) throws RemoteException {
                Parcel data = start();
                data.writeInt(totalCount);
                call(TRANSACTION_onStart, data);
            }

            @Override
            public void onProgressCount(long totalCount, long currentCount) throws RemoteException {
                Parcel data = start();
                data.writeLong(totalCount);
                data.writeLong(currentCount);
                call(TRANSACTION_onProgressCount, data);
            }

            @Override
            public void onProgressSize(long totalSize, long currentSize) throws RemoteException {
                Parcel data = start();
                data.writeLong(totalSize);
                data.writeLong(currentSize);
                call(TRANSACTION_onProgressSize, data);
            }

            @Override
            public void onFinish(int resultCode) throws RemoteException {
                Parcel data = start();
                data.writeInt(resultCode);
                call(TRANSACTION_onFinish, data);
            }
        }
    }
}
