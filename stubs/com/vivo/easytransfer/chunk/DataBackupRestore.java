// Stand-in for the phone-clone transfer SDK's data module base class
// com.vivo.easytransfer.chunk.DataBackupRestore (vendor SDK, not on Maven Central). The SDK's
// EasyTransferService drives one instance: onInit(context, mode) before each operation, then the
// matching callback. Modes as the app's module reads them: 0 info, 2 backup, 3 restore,
// 4 read the backup stream (onRead), 5 write the received stream (onWrite); 1 clears the module's
// backup files.
package com.vivo.easytransfer.chunk;

import android.content.Context;

import org.json.JSONException;

public abstract class DataBackupRestore {
    public abstract String getInfo(int type);

    public abstract boolean setInfo(int type, String content);

    public abstract boolean onInit(Context context, int mode);

    public abstract boolean onBackup(ProgressCallBack progressCallBack) throws InterruptedException;

    public abstract boolean onRestore(ProgressCallBack progressCallBack) throws InterruptedException, JSONException;

    /** Fills the buffer with the next bytes of the backup stream; -1 at its end. */
    public abstract int onRead(byte[] buffer);

    public abstract void onReadFinish(int result);

    public abstract void onWrite(byte[] buffer, int offset, int size);

    public abstract void onWriteFinish(int result);

    public abstract void onClose();
}
