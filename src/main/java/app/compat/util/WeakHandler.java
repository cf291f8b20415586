/*
 * Holds its target weakly so queued messages do not keep it alive; subclasses override
 * dispatchMessage(msg, target), which runs only while the target is still reachable.
 */
package app.compat.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 避免内存泄露 handler
 *
 */
public class WeakHandler<T> extends Handler {
    protected WeakReference<T> ref;


    public WeakHandler(T ref, Looper mainLooper) {
        super(mainLooper);
        this.ref = new WeakReference<T>(ref);
    }

    @Override
    public void handleMessage(Message msg) {
        T t = ref.get();
        // Once the target is collected, messages are dropped with a debug log and
        // Handler.handleMessage is not reached.
        if (t == null) {
            XSpaceLog.logDebug("StaticHandler", "ref.get is null.");
            return;
        }
        dispatchMessage(msg, t);
        super.handleMessage(msg);
    }

    protected void dispatchMessage(Message msg, T t) {

    }
}
