/*
 * Client side of the binder interface: killPackage writes its arguments into a parcel and sends
 * one transaction to the remote object. If the call fails with RemoteException, the kill is done
 * locally through ActivityRecoverer instead.
 */
package sdk.spserver;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import app.superprocess.kill.ActivityRecoverer;
import com.sp.sdk.SpCallerRecord;
import sdk.util.SdkLog;
import util.process.ParcelUtils;

public class SpServerProxy implements ISpServer {
    private final IBinder remote;

    public SpServerProxy(IBinder iBinder) {
        this.remote = iBinder;
    }

    @Override
    public void killPackage(SpCallerRecord callerRecord, String pkgName, String reason, int user_id, boolean forceStop, boolean backKill, boolean checkAlive, boolean sendReport) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            // The token and the write order below must match what the receiving side reads;
            // booleans travel as 1 or 0 ints.
            data.writeInterfaceToken("com.vivo.common.SpServer");
            data.writeTypedObject(callerRecord, 0);
            ParcelUtils.writeString(data, pkgName);
            ParcelUtils.writeString(data, reason);
            data.writeInt(user_id);
            data.writeInt(forceStop ? 1 : 0);
            data.writeInt(backKill ? 1 : 0);
            data.writeInt(checkAlive ? 1 : 0);
            data.writeInt(sendReport ? 1 : 0);
            remote.transact(3009, data, reply, 0);
            // Rethrows an exception that the remote side reported in the reply.
            reply.readException();
        } catch (RemoteException e) {
            SdkLog.error(callerRecord.callerName + "killPackage RemoteException: " + e);
            ActivityRecoverer.getInstance().killPackageOrForceStop(pkgName, forceStop, backKill, sendReport, reason, user_id);
        } finally {
            // Both parcels come from the Parcel pool and go back to it on every path.
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
