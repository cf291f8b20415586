/*
 * Receiving side of a Binder callback that lets another process report migration progress or
 * request cancellation. The stub attaches itself under its descriptor at construction, so
 * queryLocalInterface in the same process returns it directly. onTransact decodes incoming calls
 * into cancel or onProgress on the subclass.
 */
package app.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface XSpaceMigrateCallback extends IInterface {
    void cancel();
    void onProgress(int progress, int total);

    public static abstract class XSpaceMigrateCallbackStub extends Binder implements XSpaceMigrateCallback {
        public XSpaceMigrateCallbackStub() {
            this.attachInterface(this,"com.aidl.IXSpaceMigrateCallback");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // 1598968902 is the Binder framework's interface-query code, and it is answered by
            // writing the descriptor string.
            if (code != 1598968902) {
                switch (code) {
                    default: {
                        return super.onTransact(code,data,reply,flags);
                    }
                    case 2: {
                        data.enforceInterface("com.aidl.IXSpaceMigrateCallback");
                        this.cancel();
                        reply.writeNoException();
                        return true;
                    }
                    case 1: {
                        data.enforceInterface("com.aidl.IXSpaceMigrateCallback");
                        // Arguments are read left to right, so the sender must write progress
                        // before total.
                        this.onProgress(data.readInt(),data.readInt());
                        reply.writeNoException();
                        return true;
                    }
                }
            }
            reply.writeString("com.aidl.IXSpaceMigrateCallback");
            return true;
        }
    }
}
