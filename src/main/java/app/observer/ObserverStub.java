/*
 * Binder base for MiscObserver implementations. asInterface returns null for null, returns the
 * local object when queryLocalInterface finds a MiscObserver under the descriptor, and otherwise
 * wraps the binder in an ObserverProxy, logging which path it took.
 */
package app.observer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import sdk.util.SdkLog;

 public abstract class ObserverStub extends Binder implements MiscObserver {

    /**
     * 同包时返回本地对象，否则返回远端代理
     */
    public static MiscObserver asInterface(IBinder iBinder) {
        if (iBinder == null)
            return null;
        IInterface iInterface = iBinder.queryLocalInterface("com.vivo.common.SpMiscObserver");
        if (iInterface != null && iInterface instanceof MiscObserver) {
            SdkLog.info("observer local same package");
            return (MiscObserver) iInterface;
        }
        SdkLog.info("observer remote diff package");
        return new ObserverProxy(iBinder);
    }
}
