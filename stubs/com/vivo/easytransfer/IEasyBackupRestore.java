// Stand-in for the phone-clone transfer SDK's binder interface com.vivo.easytransfer.IEasyBackupRestore
// (vendor SDK, not on Maven Central): the calls a phone-clone client makes on an app's transfer service.
package com.vivo.easytransfer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

/**
 * Stub.asInterface returns the local object when the binder lives in this process, and otherwise
 * wraps the binder in Proxy. Proxy writes the interface token and the arguments, transacts
 * synchronously with flags 0, and rethrows any exception the other side wrote. onTransact checks
 * the token only for codes in its own range and passes all other codes to Binder; the one code
 * left over after its switch cases is cancel. Each call that returns normally gets a no-exception
 * header, and getInfo and setInfo are followed by their result, with setInfo's result sent as 1 or
 * 0. A file descriptor travels behind an int flag, 1 followed by the descriptor or 0 alone for
 * null, so writeFd and readFd must stay in step. Callbacks travel as binders and come back as
 * proxies or null. Both sides keep the same argument order for each code; for the encrypt variants
 * the callback's binder comes before the encrypt type.
 */
public interface IEasyBackupRestore extends IInterface {
    String getInfo(int type) throws RemoteException;

    boolean setInfo(int type, String content) throws RemoteException;

    void backupAsync(IEasyBackupRestoreProgressCallBack callBack) throws RemoteException;

    void backupAsyncWithEncrypt(IEasyBackupRestoreProgressCallBack callBack, int encryptType) throws RemoteException;

    void restoreAsync(IEasyBackupRestoreProgressCallBack callBack) throws RemoteException;

    void restoreAsyncWithEncrypt(IEasyBackupRestoreProgressCallBack callBack, int encryptType) throws RemoteException;

    void getData(ParcelFileDescriptor fd, IEasyBackupRestoreObserver observer) throws RemoteException;

    void setData(ParcelFileDescriptor fd, IEasyBackupRestoreObserver observer) throws RemoteException;

    void cancel() throws RemoteException;

    abstract class Stub extends Binder implements IEasyBackupRestore {
        private static final String DESCRIPTOR = "com.vivo.easytransfer.IEasyBackupRestore";
        static final int TRANSACTION_getInfo = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_setInfo = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_backupAsync = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_backupAsyncWithEncrypt = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_restoreAsync = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_restoreAsyncWithEncrypt = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getData = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_setData = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_cancel = IBinder.FIRST_CALL_TRANSACTION + 8;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IEasyBackupRestore asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IEasyBackupRestore) {
                return (IEasyBackupRestore) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static ParcelFileDescriptor readFd(Parcel data) {
            return data.readInt() != 0 ? ParcelFileDescriptor.CREATOR.createFromParcel(data) : null;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < TRANSACTION_getInfo || code > TRANSACTION_cancel) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_getInfo: {
                    String result = getInfo(data.readInt());
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_setInfo: {
                    int type = data.readInt();
                    boolean result = setInfo(type, data.readString());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_backupAsync:
                    backupAsync(IEasyBackupRestoreProgressCallBack.Stub.asInterface(data.readStrongBinder()));
                    break;
                case TRANSACTION_backupAsyncWithEncrypt: {
                    IEasyBackupRestoreProgressCallBack callBack =
                            IEasyBackupRestoreProgressCallBack.Stub.asInterface(data.readStrongBinder());
                    backupAsyncWithEncrypt(callBack, data.readInt());
                    break;
                }
                case TRANSACTION_restoreAsync:
                    restoreAsync(IEasyBackupRestoreProgressCallBack.Stub.asInterface(data.readStrongBinder()));
                    break;
                case TRANSACTION_restoreAsyncWithEncrypt: {
                    IEasyBackupRestoreProgressCallBack callBack =
                            IEasyBackupRestoreProgressCallBack.Stub.asInterface(data.readStrongBinder());
                    restoreAsyncWithEncrypt(callBack, data.readInt());
                    break;
                }
                case TRANSACTION_getData: {
                    ParcelFileDescriptor fd = readFd(data);
                    getData(fd, IEasyBackupRestoreObserver.Stub.asInterface(data.readStrongBinder()));
                    break;
                }
                case TRANSACTION_setData: {
                    ParcelFileDescriptor fd = readFd(data);
                    setData(fd, IEasyBackupRestoreObserver.Stub.asInterface(data.readStrongBinder()));
                    break;
                }
                default:
                    cancel();
                    break;
            }
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IEasyBackupRestore {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            /** Sends the call; the reply comes back already checked for a remote exception. */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
                return reply;
            }

            private void callVoid(int code, Parcel data) throws RemoteException {
                call(code, data).recycle();
            }

            private static void writeFd(Parcel data, ParcelFileDescriptor fd) {
                if (fd != null) {
                    data.writeInt(1);
                    fd.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
            }

            private static IBinder binderOf(IInterface callBack) {
                return callBack != null ? callBack.asBinder() : null;
            }

            @Override
            public String getInfo(int type) throws RemoteException {
                Parcel data = start();
                data.writeInt(type);
                Parcel reply = call(TRANSACTION_getInfo, data);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public boolean setInfo(int type, String content) throws RemoteException {
                Parcel data = start();
                data.writeInt(type);
                data.writeString(content);
                Parcel reply = call(TRANSACTION_setInfo, data);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void backupAsync(IEasyBackupRestoreProgressCallBack callBack) throws RemoteException {
                Parcel data = start();
                data.writeStrongBinder(binderOf(callBack));
                callVoid(TRANSACTION_backupAsync, data);
            }

            @Override
            public void backupAsyncWithEncrypt(IEasyBackupRestoreProgressCallBack callBack, int encryptType)
                    throws RemoteException {
                Parcel data = start();
                data.writeStrongBinder(binderOf(callBack));
                data.writeInt(encryptType);
                callVoid(TRANSACTION_backupAsyncWithEncrypt, data);
            }

            @Override
            public void restoreAsync(IEasyBackupRestoreProgressCallBack callBack) throws RemoteException {
                Parcel data = start();
                data.writeStrongBinder(binderOf(callBack));
                callVoid(TRANSACTION_restoreAsync, data);
            }

            @Override
            public void restoreAsyncWithEncrypt(IEasyBackupRestoreProgressCallBack callBack, int encryptType)
                    throws RemoteException {
                Parcel data = start();
                data.writeStrongBinder(binderOf(callBack));
                data.writeInt(encryptType);
                callVoid(TRANSACTION_restoreAsyncWithEncrypt, data);
            }

            @Override
            public void getData(ParcelFileDescriptor fd, IEasyBackupRestoreObserver observer) throws RemoteException {
                Parcel data = start();
                writeFd(data, fd);
                data.writeStrongBinder(binderOf(observer));
                callVoid(TRANSACTION_getData, data);
            }

            @Override
            public void setData(ParcelFileDescriptor fd, IEasyBackupRestoreObserver observer) throws RemoteException {
                Parcel data = start();
                writeFd(data, fd);
                data.writeStrongBinder(binderOf(observer));
                callVoid(TRANSACTION_setData, data);
            }

            @Override
            public void cancel() throws RemoteException {
                callVoid(TRANSACTION_cancel, start());
            }
        }
    }
}
