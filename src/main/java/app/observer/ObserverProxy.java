/*
 * Wraps a binder from another process as a MiscObserver whose asBinder returns that same binder.
 */
package app.observer;

import android.os.IBinder;

/**
 * 跨进程观察者的远端代理
 */
public class ObserverProxy implements MiscObserver {
    
    private IBinder binder;
    
    public ObserverProxy(IBinder binder) {
        this.binder = binder;
    }
    
    @Override
    public IBinder asBinder() {
        return binder;
    }
}
