package app.observer;

import android.os.IInterface;

/**
 * 跨进程观察者接口，binder 描述符为 "com.vivo.common.SpMiscObserver"（见 ObserverStub.asInterface）
 */
public interface MiscObserver extends IInterface {
}
