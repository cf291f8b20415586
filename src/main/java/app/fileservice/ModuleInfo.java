/*
 * Declares a Binder interface of four file calls keyed by category, plus a stub whose onTransact
 * turns each incoming parcel into a call on the subclass and writes the answer back. For each
 * method code the stub first checks the interface token. It then reads the arguments in the order
 * the calling side wrote them and calls the abstract method. Finally it writes the no-exception
 * marker ahead of the result. The caller must match that layout exactly, since nothing in the
 * parcel names the fields.
 */
package app.fileservice;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder interface through which the gallery reads the hidden files it is shown: the ids of a
 * category, their details, a read-only descriptor of one file, and the deletion of one file.
 */
public interface ModuleInfo extends IInterface {
    String DESCRIPTOR = "app.fileservice.ModuleInfo";
    /**
     * Codes are consecutive offsets from FIRST_CALL_TRANSACTION; both sides must agree on them, so
     * reordering or renumbering them breaks calls from existing clients.
     */
    int TRANSACTION_getFileInfoByIds = IBinder.FIRST_CALL_TRANSACTION;
    int TRANSACTION_getFileFd = IBinder.FIRST_CALL_TRANSACTION + 1;
    int TRANSACTION_deleteFileById = IBinder.FIRST_CALL_TRANSACTION + 2;
    int TRANSACTION_getFileIds = IBinder.FIRST_CALL_TRANSACTION + 3;

    List<Bundle> getFileInfoByIds(int[] ids, int category) throws RemoteException;

    Bundle getFileFd(int id, int category) throws RemoteException;

    /**
     * Unlike getFileFd, the category comes before the id here, and onTransact reads them in that
     * order.
     */
    Bundle deleteFileById(int category, int id) throws RemoteException;

    int[] getFileIds(int category) throws RemoteException;

    /**
     * Local side: unpacks each call from its parcel and writes the answer back.
     */
    abstract class QualeViaStub extends Binder implements ModuleInfo {
        public QualeViaStub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_getFileInfoByIds) {
                data.enforceInterface(DESCRIPTOR);
                List<Bundle> result = getFileInfoByIds(data.createIntArray(), data.readInt());
                reply.writeNoException();
                // A null list is written as a length of -1, which the reading side turns back into
                // null.
                reply.writeTypedList(result);
                return true;
            }
            if (code == TRANSACTION_getFileFd) {
                data.enforceInterface(DESCRIPTOR);
                Bundle result = getFileFd(data.readInt(), data.readInt());
                reply.writeNoException();
                reply.writeTypedObject(result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                return true;
            }
            if (code == TRANSACTION_deleteFileById) {
                data.enforceInterface(DESCRIPTOR);
                Bundle result = deleteFileById(data.readInt(), data.readInt());
                reply.writeNoException();
                reply.writeTypedObject(result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                return true;
            }
            if (code == TRANSACTION_getFileIds) {
                data.enforceInterface(DESCRIPTOR);
                int[] result = getFileIds(data.readInt());
                reply.writeNoException();
                reply.writeIntArray(result);
                return true;
            }
            // Codes not handled above go to Binder, which answers the standard system
            // transactions.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
