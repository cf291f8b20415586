// Stand-in for the phone-clone transfer SDK's service base class
// com.vivo.easytransfer.service.EasyTransferService (vendor SDK, not on Maven Central). A phone-clone
// client binds it and calls IEasyBackupRestore; the service hands each call to the app's
// DataBackupRestore module, named by the service's <meta-data android:name="com.vivo.easytransfer.chunk">
// in the manifest, and carries the module's data stream to and from the client's file descriptor.
package com.vivo.easytransfer.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.util.Log;

import com.vivo.easytransfer.IEasyBackupRestore;
import com.vivo.easytransfer.IEasyBackupRestoreObserver;
import com.vivo.easytransfer.IEasyBackupRestoreProgressCallBack;
import com.vivo.easytransfer.chunk.DataBackupRestore;
import com.vivo.easytransfer.chunk.ProgressCallBack;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class EasyTransferService extends Service {
    public static final String META_DATA_CHUNK = "com.vivo.easytransfer.chunk";
    private static final String TAG = "EasyTransferService";
    private static final int BUFFER_SIZE = 64 * 1024;

    /** One worker keeps backup, data and restore calls in the order the client made them. */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private volatile Future<?> current;
    private DataBackupRestore chunk;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        worker.shutdown();
        super.onDestroy();
    }

    private synchronized DataBackupRestore chunk() {
        if (chunk == null) {
            String name = null;
            try {
                ServiceInfo info = getPackageManager().getServiceInfo(
                        new ComponentName(this, getClass()), PackageManager.GET_META_DATA);
                name = info.metaData != null ? info.metaData.getString(META_DATA_CHUNK) : null;
                chunk = (DataBackupRestore) Class.forName(name).getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("no data module '" + name + "' for " + getClass().getName(), e);
            }
        }
        return chunk;
    }

    private void submit(Runnable task) {
        current = worker.submit(task);
    }

    private static ProgressCallBack forward(final IEasyBackupRestoreProgressCallBack callBack) {
        return new ProgressCallBack() {
            @Override
            public void onStart(int type) {
                try {
                    if (callBack != null) callBack.onStart(type);
                } catch (RemoteException e) {
                    Log.w(TAG, "onStart not delivered: " + e);
                }
            }

            @Override
            public void onProgressCount(long totalCount, long currentCount) {
                try {
                    if (callBack != null) callBack.onProgressCount(totalCount, currentCount);
                } catch (RemoteException e) {
                    Log.w(TAG, "onProgressCount not delivered: " + e);
                }
            }

            @Override
            public void onProgressSize(long totalSize, long currentSize) {
                try {
                    if (callBack != null) callBack.onProgressSize(totalSize, currentSize);
                } catch (RemoteException e) {
                    Log.w(TAG, "onProgressSize not delivered: " + e);
                }
            }

            @Override
            public void onFinish(int code) {
                try {
                    if (callBack != null) callBack.onFinish(code);
                } catch (RemoteException e) {
                    Log.w(TAG, "onFinish not delivered: " + e);
                }
            }
        };
    }

    /** mode 2 backs up, mode 3 restores; the module reports start and finish itself on success. */
    private void runAsync(int mode, IEasyBackupRestoreProgressCallBack callBack) {
        ProgressCallBack progress = forward(callBack);
        boolean done = false;
        try {
            DataBackupRestore module = chunk();
            if (module.onInit(this, mode)) {
                done = mode == 2 ? module.onBackup(progress) : module.onRestore(progress);
            }
            if (mode == 3) {
                module.onClose();
            }
        } catch (Exception e) {
            Log.e(TAG, "operation in mode " + mode + " failed", e);
        }
        if (!done) {
            progress.onFinish(-1);
        }
    }

    private static void finish(IEasyBackupRestoreObserver observer, int code) {
        try {
            if (observer != null) observer.onFinish(code);
        } catch (RemoteException e) {
            Log.w(TAG, "onFinish not delivered: " + e);
        }
    }

    /** Copies the module's backup stream (mode 4) into the client's descriptor. */
    private void readData(ParcelFileDescriptor fd, IEasyBackupRestoreObserver observer) {
        int code = -1;
        DataBackupRestore module = null;
        try (OutputStream out = new ParcelFileDescriptor.AutoCloseOutputStream(fd)) {
            module = chunk();
            if (module.onInit(this, 4)) {
                if (observer != null) observer.onStart(0);
                byte[] buffer = new byte[BUFFER_SIZE];
                long total = 0;
                int count;
                while ((count = module.onRead(buffer)) != -1) {
                    if (Thread.currentThread().isInterrupted()) {
                        throw new IOException("cancelled");
                    }
                    out.write(buffer, 0, count);
                    total += count;
                    if (observer != null) observer.onProgress(total);
                }
                out.flush();
                code = 0;
                module.onReadFinish(code);
            }
        } catch (Exception e) {
            Log.e(TAG, "getData failed", e);
            if (module != null) module.onReadFinish(code);
        }
        if (module != null) module.onClose();
        finish(observer, code);
    }

    /** Hands the client's stream to the module (mode 5). */
    private void writeData(ParcelFileDescriptor fd, IEasyBackupRestoreObserver observer) {
        int code = -1;
        DataBackupRestore module = null;
        try (InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(fd)) {
            module = chunk();
            if (module.onInit(this, 5)) {
                if (observer != null) observer.onStart(0);
                byte[] buffer = new byte[BUFFER_SIZE];
                long total = 0;
                int count;
                while ((count = in.read(buffer)) != -1) {
                    if (Thread.currentThread().isInterrupted()) {
                        throw new IOException("cancelled");
                    }
                    module.onWrite(buffer, 0, count);
                    total += count;
                    if (observer != null) observer.onProgress(total);
                }
                code = 0;
                module.onWriteFinish(code);
            }
        } catch (Exception e) {
            Log.e(TAG, "setData failed", e);
            if (module != null) module.onWriteFinish(code);
        }
        if (module != null) module.onClose();
        finish(observer, code);
    }

    private final IEasyBackupRestore.Stub binder = new IEasyBackupRestore.Stub() {
        @Override
        public String getInfo(int type) {
            DataBackupRestore module = chunk();
            module.onInit(EasyTransferService.this, 0);
            return module.getInfo(type);
        }

        @Override
        public boolean setInfo(int type, String content) {
            DataBackupRestore module = chunk();
            module.onInit(EasyTransferService.this, 0);
            return module.setInfo(type, content);
        }

        @Override
        public void backupAsync(IEasyBackupRestoreProgressCallBack callBack) {
            submit(() -> runAsync(2, callBack));
        }

        @Override
        public void backupAsyncWithEncrypt(IEasyBackupRestoreProgressCallBack callBack, int encryptType) {
            // The stand-in carries the data as the module hands it over, without encryption.
            backupAsync(callBack);
        }

        @Override
        public void restoreAsync(IEasyBackupRestoreProgressCallBack callBack) {
            submit(() -> runAsync(3, callBack));
        }

        @Override
        public void restoreAsyncWithEncrypt(IEasyBackupRestoreProgressCallBack callBack, int encryptType) {
            restoreAsync(callBack);
        }

        @Override
        public void getData(ParcelFileDescriptor fd, IEasyBackupRestoreObserver observer) {
            submit(() -> readData(fd, observer));
        }

        @Override
        public void setData(ParcelFileDescriptor fd, IEasyBackupRestoreObserver observer) {
            submit(() -> writeData(fd, observer));
        }

        @Override
        public void cancel() {
            Future<?> running = current;
            if (running != null) {
                running.cancel(true);
            }
            // Mode 1 drops the module's backup files of the cancelled transfer.
            submit(() -> {
                DataBackupRestore module = chunk();
                module.onInit(EasyTransferService.this, 1);
                module.onClose();
            });
        }
    };
}
