/*
 * Base for the binder-side implementation. asInterface gives null for a null binder, the local
 * object when the binder lives in this process under the interface descriptor, and otherwise a
 * SpServerProxy wrapper.
 */
package sdk.spserver;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import sdk.util.SdkLog;

public abstract class SpServerStub extends Binder implements ISpServer {

    public static ISpServer asInterface(IBinder obj) {
        if ((obj == null)) {
            return null;
        }
        IInterface iInterface = obj.queryLocalInterface("com.vivo.common.SpServer");
        if (iInterface != null && iInterface instanceof ISpServer) {
            SdkLog.info("local same package");
            return (ISpServer) iInterface;
        }
        SdkLog.info("remote diff package");
        return new SpServerProxy(obj);
    }
}
