/*
 * Client-side Binder plumbing for a service that accepts a migration callback. asInterface returns
 * the in-process object when the descriptor matches and otherwise wraps the binder in a proxy. The
 * proxy's registerCallback flattens the callback to its binder and sends it as transaction code 1.
 * It then reads the reply's exception marker. The remote side receives a binder on which it can
 * invoke XSpaceMigrateCallback methods.
 */
package app.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface XSpaceMigrateService extends IInterface {
    void registerCallback(XSpaceMigrateCallback iXSpaceMigrateCallback) throws RemoteException;

    public static abstract class XSpaceMigrateServiceStub extends Binder implements XSpaceMigrateService {
        public static XSpaceMigrateService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface("com.aidl.IXSpaceMigrateService");
            if (localInterface != null && (localInterface instanceof XSpaceMigrateService)) {
                return (XSpaceMigrateService) localInterface;
            }
            return new XSpaceMigrateServiceProxy(iBinder);
        }

        public static XSpaceMigrateService getDefaultImpl() {
            return XSpaceMigrateServiceProxy.defaultImpl;
        }

        private static class XSpaceMigrateServiceProxy implements XSpaceMigrateService {
            public static XSpaceMigrateService defaultImpl;
            private IBinder mRemote;

            XSpaceMigrateServiceProxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void registerCallback(XSpaceMigrateCallback iXSpaceMigrateCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.aidl.IXSpaceMigrateService");
                    // A null callback is sent as a null binder rather than throwing.
                    data.writeStrongBinder(iXSpaceMigrateCallback != null ? iXSpaceMigrateCallback.asBinder():null);
                    // If the remote does not handle code 1 and a default implementation exists,
                    // registration is delegated to it with the original callback object.
                    if (this.mRemote.transact(1,data,reply,0)||XSpaceMigrateServiceStub.getDefaultImpl() == null){
                        reply.readException();
                        return;
                    }
                    XSpaceMigrateServiceStub.getDefaultImpl().registerCallback(iXSpaceMigrateCallback);
                } finally {
                    // Both parcels are recycled on every path, including the delegated one and any
                    // exception.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
