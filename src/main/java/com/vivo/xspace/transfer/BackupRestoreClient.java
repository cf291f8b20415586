/*
 * Drives a backup or restore exchange with another app's transfer service over a bound binder.
 * Each public operation stores an operation code and its inputs in fields, then calls
 * bindModuleService, which blocks while the executor performs the bind, with up to three attempts.
 * onServiceConnected reads the stored code and makes the matching remote call, either directly or
 * queued on the executor. Progress comes back through the ProgressCallbackStub and ObserverStub
 * binders to the registered listeners, and failures go to the ErrorCallback. getInfo and setInfo
 * also wait on a lock for their queued call and then unbind; the other operations leave unbinding
 * to unbindModuleService, and because every operation shares these fields, a new request
 * overwrites the inputs of the previous one.
 */
package com.vivo.xspace.transfer;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.UserHandle;
import android.util.AndroidRuntimeException;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.vivo.easytransfer.IEasyBackupRestore;
import com.vivo.easytransfer.IEasyBackupRestoreObserver;
import com.vivo.easytransfer.IEasyBackupRestoreProgressCallBack;
import com.vivo.xspace.XSpaceApp;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import app.compat.util.PackageManagerCompat;
import app.fileutil.ProfileUserUtils;

import reflect.ReflectUtils;

import vivo.util.VLog;

public class BackupRestoreClient {

    private static final String TAG = "XSpaceTransferService";
    /**
     * Values held by the AtomicInteger that bindWithLatch and doBind share. It starts at 0, so
     * CONNECTING is the initial state, and each change is a compare-and-set out of CONNECTING, so
     * whichever side moves first decides the outcome.
     */
    private interface ServiceState {
        int IDLE = -1;
        int CONNECTING = 0;
        int CONNECTED = 1;
        int FAILED = 2;
    }

    /**
     * Action the target service must declare; bindModuleService narrows it with the module's
     * package and, for valid modules, a per-module category.
     */
    private static final String ACTION = "com.vivo.easyshare.TRANSFER";

    private final ModuleInfo moduleInfo;
    private IEasyBackupRestore easyBackupRestore = null;

    //添加回调监听器
    private DataListener observerListener = null;
    private ProgressListener progressListener = null;
    private EncryptedProgressListener encryptedListener = null;

    private ErrorCallback errorCallback = null;

    //各类数据字段
    private ParcelFileDescriptor dataFd = null;
    /**
     * Inputs that the executor reads later in runGetInfo and runSetInfo. They must be written
     * before bindModuleService, because the remote call starts from onServiceConnected.
     */
    private int infoType = -1;
    private int setInfoType = -1;
    private String infoContent = null;
    /**
     * Passed to the ...WithEncrypt calls. 3 is used until backupDataWithEncrypt or
     * restoreDataWithEncrypt sets another value.
     */
    private int encryptType = 3;

    //异步信息保存
    private final AtomicBoolean infoReady = new AtomicBoolean(false);
    /**
     * getInfo waits on infoLock until runGetInfo sets the flag. The flag is checked under the lock
     * before waiting, so a result that arrives before the wait starts is not missed.
     */
    private final Object infoLock = new Object();

    /**
     * Same handshake as infoReady, between setInfo and runSetInfo.
     */
    private final AtomicBoolean infoSetDone = new AtomicBoolean(false);
    private final Object infoSetLock = new Object();

    /**
     * Selects the remote call that onServiceConnected makes: 0 getInfo, 1 setInfo, 2 backupAsync,
     * 3 restoreAsync, 4 getData, 5 setData, 6 cancel, 10 and 11 the encrypted backup and restore.
     * The value -1, set after a disconnect, matches no case.
     */
    private int operation;
    // 当前服务的链接（失败废弃）
    private volatile TransferConnection serviceConnection;
    private final ExecutorService executor;
    private IBinder.DeathRecipient deathRecipient;
    /**
     * Written by runGetInfo on the executor and read by getInfo after its wait; it is reset to
     * null at the start of each getInfo.
     */
    private String infoResult;
    /**
     * Set only after a successful installed-app lookup, so a failed lookup is repeated on the next
     * bind while a passed one is skipped.
     */
    private boolean appInfoChecked = false;

    /**
     * The executor runs binds, unbinds and the queued remote calls, and should have a thread free
     * while a caller is blocked in bindModuleService.
     */
    public BackupRestoreClient(ModuleInfo moduleInfo, ExecutorService executor) {
        this.moduleInfo = moduleInfo;
        this.executor = executor;
    }

    /**
     * Used by onServiceConnected to move the remote getInfo, setInfo, getData and setData calls
     * off the connection callback. A null task is only logged, with a new exception that supplies
     * the stack trace.
     */
    private void runOnExecutor(Runnable task) {
        if (null != task) {
            executor.execute(task);
        } else {
            VLog.e(TAG, "runnable is null", new RuntimeException());
        }
    }

    public void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    /**
     * Does nothing once unbindModuleService has nulled errorCallback, so code that reports an
     * error and then unbinds must call this first.
     */
    private void notifyError(Exception e) {
        if (null != errorCallback) {
            errorCallback.onError(e);
        }
    }

    /**
     * Blocks the calling thread for up to three attempts, each waiting up to 3 seconds in
     * bindWithLatch and then up to 3 seconds on the connection latch, so about 18 seconds in the
     * worst case. It returns true once any connection callback has released the latch of an
     * accepted bind. An exception, such as an interrupt, stops the retries.
     */
    @WorkerThread
    private boolean bindModuleService() {
        // 非 0 用户需先确认应用已在该用户下安装
        if (!appInfoChecked && moduleInfo.getUserId() != 0) {
            // The lookup is made for the module's user, so a package that is not installed in that
            // user fails before any intent is sent.
            ApplicationInfo applicationInfo = PackageManagerCompat.getApplicationInfoAsUser(
                    XSpaceApp.getAppContext(),
                    moduleInfo.getPackageName(),
                    0,
                    moduleInfo.getUserId());
            VLog.i(TAG, "bindService: moduleInfo = " + moduleInfo
                    + ", check applicationInfo is not null = " + (applicationInfo != null));
            if (null == applicationInfo) {
                return false;
            }
            appInfoChecked = true;
        }
        Intent intent = new Intent(ACTION);
        // Only a service that declares this per-module-ID category matches, which picks one
        // module's service inside a package.
        if (moduleInfo.isValid()) {
            intent.addCategory("com.vivo.easyshare.TRANSFER_ID_" + moduleInfo.getModuleId());
        }
        // Setting the package makes the intent specific enough for bindService, which rejects
        // implicit service intents on current Android.
        intent.setPackage(moduleInfo.getPackageName());
        VLog.i(TAG, "bindService: moduleInfo = " + moduleInfo + ", intent = " + intent);
        AtomicBoolean ret = new AtomicBoolean(false);
        // The post-decrement test runs the body with counts 3, 2 and 1, which gives three
        // attempts.
        int retryCount = 3;
        while (retryCount-- > 0) {
            try {
                // Each attempt gets a new connection, so a late callback from an abandoned attempt
                // lands on a connection already marked unbound and is ignored.
                TransferConnection conn = new TransferConnection();
                // 尝试3次
                ret.set(bindWithLatch(intent, conn, moduleInfo));
                VLog.i(TAG, "bindService result: " + ret);
                if (ret.get()) {
                    // 等待连接回调，最多3秒
                    if (conn.getConnectedLatch().await(3, TimeUnit.SECONDS)) {
                        serviceConnection = conn;
                        break;
                    } else {
                        VLog.w(TAG, "serviceConnection await failed.");
                        // The bind was accepted but no callback came, so this attempt's binding is
                        // released without waiting before the next try.
                        unbindQuietly(conn);
                        ret.set(false);
                    }
                }
            } catch (Exception e) {
                VLog.e(TAG, "error when bind " + moduleInfo, e);
                break;
            }
        }
        return ret.get();
    }

    /**
     * Runs doBind on the executor and waits up to 3 seconds. For example, if doBind returns true
     * after 1 second, the state becomes CONNECTED and this returns true. If doBind is still
     * running at 3 seconds, the state becomes FAILED, doBind's later compare-and-set fails, and
     * this returns false. Any unsuccessful result also queues an unbind of the connection.
     */
    private boolean bindWithLatch(Intent intent, TransferConnection serviceConnection, ModuleInfo moduleInfo) {
        AtomicInteger ret = new AtomicInteger(0);
        CountDownLatch countDownLatch = new CountDownLatch(1);
        executor.execute(() -> doBind(moduleInfo, intent, serviceConnection, ret, countDownLatch));
        try {
            if (!countDownLatch.await(3, TimeUnit.SECONDS)) {
                VLog.w(TAG, "timeout to zero." + moduleInfo);
                if (!ret.compareAndSet(ServiceState.CONNECTING, ServiceState.FAILED)) {
                    VLog.w(TAG, "failed to set value " + ServiceState.FAILED
                            + ", cuz cur is " + ret.get());
                }
            }
        } catch (Exception e) {
            VLog.e(TAG, "bindLatch await exception.", e);
        }
        boolean successful = ServiceState.CONNECTED == ret.get();
        if (!successful) {
            unbindQuietly(serviceConnection);
        }
        return successful;
    }

    /**
     * For the profile user, UserHandle.of and bindServiceAsUser are reached through reflection,
     * and any failure there counts as a refused bind; other users go through the plain
     * bindService. The result moves the shared state out of CONNECTING, unless bindWithLatch has
     * already given up, and the latch is released afterwards.
     */
    private static void doBind(ModuleInfo moduleInfo, Intent intent, TransferConnection serviceConnection, AtomicInteger ret, CountDownLatch countDownLatch) {
        boolean result;
        if (moduleInfo.getUserId() == ProfileUserUtils.profileUserId) {
            try {
                UserHandle user = (UserHandle) ReflectUtils.onClass(UserHandle.class).call("of", ProfileUserUtils.profileUserId).get();
                result = (boolean) ReflectUtils.on(XSpaceApp.getAppContext()).call("bindServiceAsUser",
                        intent, serviceConnection, Context.BIND_AUTO_CREATE, user).get();
            } catch (Exception e) {
                result = false;
                VLog.e(TAG,"bindServiceAsUser failed: " + e.getMessage());
            }
        } else {
            result = XSpaceApp.getAppContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        boolean isSet = result ? ret.compareAndSet(ServiceState.CONNECTING, ServiceState.CONNECTED) :
                ret.compareAndSet(ServiceState.CONNECTING, ServiceState.IDLE);
        if (!isSet) {
            VLog.w(TAG, "failed to set value " + result + ", cuz cur is " + ret.get());
        }
        countDownLatch.countDown();
    }

    /**
     * Unbind errors, such as a connection that is no longer registered, are dropped. The finally
     * block releases the latch either way, so the wait in syncUnbindService ends.
     */
    private static void doUnbind(TransferConnection serviceConn, CountDownLatch latch) {
        try {
            XSpaceApp.getAppContext().unbindService(serviceConn);
        } catch (Exception ignore) {
        } finally {
            latch.countDown();
        }
    }

    /**
     * Represents one binding attempt. connectedLatch lets bindModuleService wait for any
     * connection callback, and unbound, read and set under lock, makes onServiceConnected ignore a
     * connection that syncUnbindService has already begun releasing.
     */
    private class TransferConnection implements ServiceConnection {
        private final Object lock = new Object();
        private final AtomicBoolean unbound = new AtomicBoolean();
        private final CountDownLatch connectedLatch = new CountDownLatch(1);
        public CountDownLatch getConnectedLatch() {
            return connectedLatch;
        }

        /**
         * Released here too, so a dead binding ends the wait at once instead of after 3 seconds;
         * bindModuleService then keeps this connection and returns true.
         */
        @Override
        public void onBindingDied(ComponentName name) {
            connectedLatch.countDown();
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Released before the unbound check, so bindModuleService stops waiting even for a
            // connection that is then ignored.
            connectedLatch.countDown();
            VLog.i(TAG, "onServiceConnected() called with: name = [" + name + "], service = [" + service + "]");
            synchronized (lock) {
                if(unbound.get()) {
                    VLog.w(TAG, "hasUnbind");
                    return;
                }
            }
            // The interface is stored on the outer client, so the runners, unbindModuleService and
            // onBinderDied all use the latest connection.
            easyBackupRestore = IEasyBackupRestore.Stub.asInterface(service);
            if (easyBackupRestore == null) {
                VLog.e(TAG, "easyBackupRestore is null");
                unbindModuleService();
                return;
            }
            //设置死亡监听
            try {
                // The recipient is kept in a field so unbindModuleService and onBinderDied can unlink
                // it.
                deathRecipient = () -> onBinderDied(name);
                service.linkToDeath(deathRecipient, 0);
            } catch (Exception e) {
                VLog.e(TAG, "error in linkToDeath.", e);
                notifyError(e);
                unbindModuleService();
            }

            // The info and data operations are queued on the executor, while the progress
            // operations and cancel are made here on the connection callback. Each progress call
            // gets a new ProgressCallbackStub that forwards to the current listeners.
            switch (operation) {
                case 0: //获取备份信息
                    runOnExecutor(this::runGetInfo);
                    break;
                case 1: //设置数据备份信息
                    runOnExecutor(this::runSetInfo);
                    break;
                //边备份边加密
                case 10:
                    try {
                        easyBackupRestore.backupAsyncWithEncrypt(new ProgressCallbackStub(), encryptType);
                    } catch (Exception e) {
                        VLog.e(TAG, "error imn flag " + operation, e);
                        notifyError(e);
                    }
                    break;
                case 2: //异步备份
                    try {
                        easyBackupRestore.backupAsync(new ProgressCallbackStub());
                    } catch (Exception e) {
                        VLog.e(TAG, "error imn flag " + operation, e);
                        notifyError(e);
                    }
                    break;
                case 11: //边解密边恢复
                    try {
                        easyBackupRestore.restoreAsyncWithEncrypt(new ProgressCallbackStub(), encryptType);
                    } catch (Exception e) {
                        VLog.e(TAG, "error imn flag " + operation, e);
                        notifyError(e);
                    }
                    break;
                case 3: //异步恢复
                    try {
                        easyBackupRestore.restoreAsync(new ProgressCallbackStub());
                    } catch (Exception e) {
                        VLog.e(TAG, "error imn flag " + operation, e);
                        notifyError(e);
                    }
                    break;
                case 4: //获取单个模块备份文件
                    runOnExecutor(this::runGetData);
                    break;
                case 5: //恢复单个模块数据
                    runOnExecutor(this::runSetData);
                    break;
                case 6: //取消备份/恢复操作
                    try {
                        easyBackupRestore.cancel();
                    } catch (Exception e) {
                        VLog.e(TAG, "error imn flag " + operation, e);
                        notifyError(e);
                    }
                    break;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            connectedLatch.countDown();
            VLog.d(TAG, "onServiceDisconnected: ");
            // The error is reported before unbindModuleService, because that call clears
            // errorCallback.
            notifyError(new AndroidRuntimeException("Service[" + name + "] disconnected"));
            unbindModuleService();
            // With operation at -1, which matches no case, a connection made before a new
            // operation is requested makes no remote call.
            operation = -1;
            easyBackupRestore = null;
        }

        /**
         * Runs on a binder thread when the remote process dies. It reports the error but, unlike
         * onServiceDisconnected, does not unbind.
         */
        private void onBinderDied(ComponentName name) {
            VLog.e(TAG, "Service binderDied: ");
            notifyError(new AndroidRuntimeException("Service[" + name + "] binderDied"));
            // Guarded so that a client already torn down by unbindModuleService or a disconnect is not
            // unlinked twice.
            if (easyBackupRestore != null) {
                easyBackupRestore.asBinder().unlinkToDeath(deathRecipient, 0);
                easyBackupRestore = null;
            }
        }

        /**
         * The done flag is set and the waiter woken only after setInfo returns. On an exception
         * the caller is not woken and waits out its 3 seconds.
         */
        private void runSetInfo() {
            try {
                easyBackupRestore.setInfo(setInfoType, infoContent);
                synchronized (infoSetLock) {
                    infoSetDone.set(true);
                    infoSetLock.notifyAll();
                }
            } catch (Exception e) {
                VLog.e(TAG, "error imn flag " + operation, e);
                notifyError(e);
            }
        }

        /**
         * infoResult is written before the flag is set under infoLock, so getInfo sees this value
         * after its wait. A failure leaves the result null.
         */
        private void runGetInfo() {
            try {
                infoResult = easyBackupRestore.getInfo(infoType);
                synchronized (infoLock) {
                    infoReady.set(true);
                    infoLock.notifyAll();
                }
            } catch (Exception e) {
                VLog.e(TAG, "error imn flag " + operation, e);
                notifyError(e);
            }
        }

        /**
         * Hands dataFd and a new ObserverStub to the remote call; the outcome arrives only through
         * DataListener, and exceptions only through errorCallback.
         */
        private void runSetData() {
            try {
                easyBackupRestore.setData(dataFd, new ObserverStub());
            } catch (Exception e) {
                VLog.e(TAG, "error imn flag " + operation, e);
                notifyError(e);
                VLog.d(TAG, "run: easyBackupRestore.restore RemoteException");
            }
        }

        private void runGetData() {
            try {
                easyBackupRestore.getData(dataFd, new ObserverStub());
            } catch (Exception e) {
                VLog.e(TAG, "error imn flag " + operation, e);
                notifyError(e);
                VLog.d(TAG, "run: easyBackupRestore.backup RemoteException");
            }
        }
    }

    /**
     * Marks the connection unbound and queues the unbind while holding the connection's lock, so
     * an onServiceConnected for this connection either finished its check earlier or sees the flag
     * afterwards. A positive timeOut waits that many milliseconds for the unbind, during which
     * that callback stays blocked; zero or less returns at once.
     */
    private void syncUnbindService(TransferConnection serviceConn, int timeOut) {
        if(null == serviceConn) {
            VLog.w(TAG, "serviceConnection is empty.");
            return;
        }
        synchronized (serviceConn.lock) {
            serviceConn.unbound.set(true);
            CountDownLatch unbindLatch = new CountDownLatch(1);
            executor.execute(() -> doUnbind(serviceConn, unbindLatch));
            if (timeOut > 0) {
                try {
                    unbindLatch.await(timeOut, TimeUnit.MILLISECONDS);
                } catch (Exception ignore) {
                    VLog.e(TAG, "error in syncUnbindService.", ignore);
                }
            }
        }
    }

    private void unbindQuietly(TransferConnection serviceConn) {
        syncUnbindService(serviceConn, 0);
    }

    /**
     * Progress of backupData and restoreData, fed by ProgressCallbackStub with the service's
     * figures unchanged.
     */
    public interface ProgressListener {
        void onStart(int totalCount);

        void onProgressCount(long totalCount, long currentCount);

        void onProgressSize(long totalSize, long currentSize);

        void onFinish(int resultCode);
    }

    /**
     * The inputs are stored before binding because onServiceConnected makes the remote call. True
     * means only that the service connected; completion arrives through listener.onFinish.
     */
    public boolean backupData(ProgressListener listener) {
        VLog.i(TAG, "backupData() called");
        this.operation = 2;
        this.progressListener = listener;
        return bindModuleService();
    }

    public boolean restoreData(ProgressListener listener) {
        VLog.i(TAG, "restoreData() called");
        this.operation = 3;
        this.progressListener = listener;
        return bindModuleService();
    }

    /**
     * Forwards each remote progress call to progressListener and, when set, to encryptedListener.
     * Neither field is cleared between operations, so a listener from an earlier operation still
     * receives calls. Counts map to onProgressEncryptNot and sizes to onProgressEncryptOnly.
     */
    class ProgressCallbackStub extends IEasyBackupRestoreProgressCallBack.Stub {
        private long totalCount = 0;
        private long currentCount = 0;

        @Override
        public void onStart(int totalCount) {
            VLog.d(TAG, "onStart() called with: code = [" +
                    totalCount + "]");
            if (progressListener != null) {
                progressListener.onStart(totalCount);
            }
            if(null != encryptedListener) {
                encryptedListener.onStart(totalCount);
            }
        }

        @SuppressLint("SuspiciousIndentation")
        @Override
        public void onProgressCount(long totalCount, long currentCount) {
            // The latest counts are kept only so that onFinish can log them.
            this.totalCount = totalCount;
            this.currentCount = currentCount;
            VLog.d(TAG, "onProgressCount() called with: totalCount = [" +
                    totalCount + "], currentCount = [" + currentCount + "]");
            if (progressListener != null) {
                progressListener.onProgressCount(totalCount, currentCount);
            } else {
                VLog.e(TAG, "backupRestoreCallBack is null");
            }
            if(null != encryptedListener) {
                encryptedListener.onProgressEncryptNot(totalCount, currentCount);
            }
        }

        @Override
        public void onProgressSize(long totalSize, long currentSize) {
            VLog.d(TAG, "onProgressSize() called with: totalSize = [" + totalSize +
                    "], currentSize = [" + currentSize + "]");
            if (progressListener != null) {
                progressListener.onProgressSize(totalSize, currentSize);
            }
            if(null != encryptedListener) {
                encryptedListener.onProgressEncryptOnly(totalSize, currentSize);
            }
        }

        @Override
        public void onFinish(int code){
            VLog.d(TAG, "onFinish() called with: code = [" + code +
                    "], totalCount = [" + totalCount + "], currentCount = [" + currentCount + "]");
            if (progressListener != null) {
                progressListener.onFinish(code);
            }
            if(null != encryptedListener) {
                encryptedListener.onFinish(code);
            }
        }
    }

    /**
     * The descriptor reaches the remote getData from the executor after the connection is made.
     */
    public boolean getData(ParcelFileDescriptor fd, DataListener listener) {
        VLog.i(TAG, "getData() called");
        this.dataFd = fd;
        this.observerListener = listener;
        this.operation = 4;
        return bindModuleService();
    }

    public boolean setData(ParcelFileDescriptor fd, DataListener listener) {
        VLog.i(TAG, "setData: ");
        this.dataFd = fd;
        this.observerListener = listener;
        this.operation = 5;
        return bindModuleService();
    }

    /**
     * Forwards to observerListener; the int given to onFinish is passed on as the listener's
     * resultCode.
     */
    class ObserverStub extends IEasyBackupRestoreObserver.Stub {
        @Override
        public void onStart(int totalCount) {
            VLog.d(TAG, "onStart() called with: code = [" + totalCount + "]");
            if (observerListener != null) {
                observerListener.onStart(totalCount);
            }
        }

        @Override
        public void onProgress(long totalSize) {
            VLog.d(TAG, "onProgress() called with: progress = [" + totalSize + "]");
            if (observerListener != null) {
                observerListener.onProgress(totalSize);
            }
        }

        @Override
        public void onFinish(int totalSize) {
            VLog.d(TAG, "onFinish() called with: code = [" + totalSize + "]");
            if (observerListener != null) {
                observerListener.onFinish(totalSize);
            }
        }

    }

    public interface DataListener {
        void onStart(int totalCount);

        void onProgress(long progress);

        void onFinish(int resultCode);
    }

    public interface EncryptedProgressListener {
        void onStart(int totalCount);

        void onProgressEncryptNot(long totalCount, long currentCount);

        void onProgressEncryptOnly(long totalSize, long currentSize);

        void onFinish(int resultCode);
    }

    public interface ConnectionListener {
    }

    /**
     * Returns the string "NULL" when binding fails, and null when the remote call failed or did
     * not finish within the 3 second wait. The flag and result are reset first so that an earlier
     * call's value is not returned, and the service is unbound after the wait.
     */
    public String getInfo(int infoType) {
        VLog.i(TAG, "getInfo: ");
        this.operation = 0;
        this.infoType = infoType;
        infoReady.set(false);
        infoResult = null;
        if (!bindModuleService()) {
            return "NULL";
        }

        // 等待 getInfo 结果
        synchronized (infoLock) {
            // Checking the flag under infoLock covers a result that arrived while
            // bindModuleService was still returning.
            if (!infoReady.get()) {
                try {
                    infoLock.wait(3000); // 最多等待3秒
                } catch (InterruptedException e) {
                    VLog.e(TAG, "getInfo InterruptedException: ", e);
                }
            }
        }
        unbindModuleService();

        return infoResult;
    }

    /**
     * True reports only that the service connected. A remote setInfo that threw or ran past 3
     * seconds still returns true, and the connection is then unbound.
     */
    public boolean setInfo(int infoType, String data) {
        VLog.d(TAG, "setInfo: infoType = " + infoType + ", content = " + data);

        this.operation = 1;
        this.setInfoType = infoType;
        infoContent = data;

        infoSetDone.set(false);
        if (!bindModuleService()) {
            return false;
        }

        // 等待 setInfo 完成
        synchronized (infoSetLock) {
            if (!infoSetDone.get()) {
                try {
                    infoSetLock.wait(3000); // 最多等待3秒
                } catch (InterruptedException e) {
                    VLog.e(TAG, "setInfo InterruptedException: ", e);
                }
            }
        }

        unbindModuleService();
        return true;
    }

    /**
     * Clears errorCallback first, so no error is reported after an unbind. The death link is
     * removed only while both the recipient and the interface exist, the unbind waits at most 300
     * ms, and any exception is swallowed.
     */
    public void unbindModuleService() {
        VLog.d(TAG, "unbindService called.");
        try {
            errorCallback = null;
            if (deathRecipient != null && easyBackupRestore != null) {
                easyBackupRestore.asBinder().unlinkToDeath(deathRecipient, 0);
                deathRecipient = null;
            }
            if (null != serviceConnection) {
                syncUnbindService(serviceConnection, 300);
            } else {
                VLog.e(TAG,"serviceConnection is empty.");
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The int parameter is stored as encryptType for backupAsyncWithEncrypt; progress goes to the
     * EncryptedProgressListener through ProgressCallbackStub.
     */
    public boolean backupDataWithEncrypt(int fd, EncryptedProgressListener listener) {
        VLog.d(TAG, "backupDataWithEncrypt() called");
        this.operation = 10;
        this.encryptType = fd;
        this.encryptedListener = listener;
        return bindModuleService();
    }

    /**
     * Mirrors backupDataWithEncrypt with operation 11, which leads to restoreAsyncWithEncrypt.
     */
    public boolean restoreDataWithEncrypt(int fd, EncryptedProgressListener listener) {
        VLog.d(TAG, "restoreDataWithEncrypt() called");
        this.operation = 11;
        this.encryptType = fd;
        this.encryptedListener = listener;
        return bindModuleService();
    }

    /**
     * Receives linkToDeath and remote-call exceptions plus disconnect and binder-death notices.
     * unbindModuleService clears it, so it must be set again for an operation that follows an
     * unbind.
     */
    public interface ErrorCallback {
        void onError(@Nullable Exception e);
    }

}
