// Stand-in for the privacy launcher's phone-clone transfer service (another program: package
// com.vivo.privacylauncher, action com.vivo.easyshare.TRANSFER), which the private space backs up
// and restores along with its own data. It keeps the launcher's data as one blob: a backup hands it
// over through getData, a restore takes the blob that setData received. Under Robolectric, hand it
// to bindService for that action and package, and list the service for queryIntentServices.
package com.vivo.privacylauncher;

import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.util.Log;

import com.vivo.easytransfer.IEasyBackupRestore;
import com.vivo.easytransfer.IEasyBackupRestoreObserver;
import com.vivo.easytransfer.IEasyBackupRestoreProgressCallBack;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LauncherTransferService extends IEasyBackupRestore.Stub {
    private static final String TAG = "LauncherTransferService";
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /** The launcher's data on this phone. */
    public volatile byte[] data;
    /** The data received by setData, applied by the next restore. */
    private volatile byte[] received;

    public LauncherTransferService(byte[] data) {
        this.data = data;
    }

    @Override
    public String getInfo(int type) {
        return "{\"data_total_count\":1,\"data_total_size\":" + data.length + "}";
    }

    @Override
    public boolean setInfo(int type, String content) {
        return true;
    }

    @Override
    public void backupAsync(IEasyBackupRestoreProgressCallBack callBack) {
        worker.execute(() -> report(callBack, true));
    }

    @Override
    public void backupAsyncWithEncrypt(IEasyBackupRestoreProgressCallBack callBack, int encryptType) {
        backupAsync(callBack);
    }

    @Override
    public void restoreAsync(IEasyBackupRestoreProgressCallBack callBack) {
        worker.execute(() -> {
            boolean done = received != null;
            if (done) {
                data = received;
            }
            report(callBack, done);
        });
    }

    @Override
    public void restoreAsyncWithEncrypt(IEasyBackupRestoreProgressCallBack callBack, int encryptType) {
        restoreAsync(callBack);
    }

    private void report(IEasyBackupRestoreProgressCallBack callBack, boolean done) {
        try {
            callBack.onStart(0);
            if (done) {
                callBack.onProgressCount(1, 1);
                callBack.onProgressSize(data.length, data.length);
            }
            callBack.onFinish(done ? 0 : -1);
        } catch (RemoteException e) {
            Log.w(TAG, "progress not delivered: " + e);
        }
    }

    @Override
    public void getData(ParcelFileDescriptor fd, IEasyBackupRestoreObserver observer) {
        worker.execute(() -> {
            int code = -1;
            try (OutputStream out = new ParcelFileDescriptor.AutoCloseOutputStream(fd)) {
                observer.onStart(1);
                out.write(data);
                observer.onProgress(data.length);
                code = 0;
            } catch (Exception e) {
                Log.e(TAG, "getData failed", e);
            }
            finish(observer, code);
        });
    }

    @Override
    public void setData(ParcelFileDescriptor fd, IEasyBackupRestoreObserver observer) {
        worker.execute(() -> {
            int code = -1;
            try (InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(fd)) {
                observer.onStart(1);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, count);
                }
                received = bytes.toByteArray();
                observer.onProgress(received.length);
                code = 0;
            } catch (Exception e) {
                Log.e(TAG, "setData failed", e);
            }
            finish(observer, code);
        });
    }

    private static void finish(IEasyBackupRestoreObserver observer, int code) {
        try {
            observer.onFinish(code);
        } catch (RemoteException e) {
            Log.w(TAG, "finish not delivered: " + e);
        }
    }

    @Override
    public void cancel() {
        received = null;
    }
}
