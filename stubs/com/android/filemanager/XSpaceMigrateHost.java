// Stand-in for the file manager app's migrate service binder com.aidl.IXSpaceMigrateService (another
// app: bound with action com.android.filemanager.intent.action.migrate, package
// com.android.filemanager). Tests hand it to Robolectric's bindService for that intent.
package com.android.filemanager;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.File;

/**
 * Call 1 (registerCallback) starts the migration: every file of the safe box moves into the space's
 * folder, then the callback hears call 1 (onProgress) with the migration type and the result, 0
 * when all files moved and -1 when one could not.
 */
public class XSpaceMigrateHost extends Binder {
    public static final String DESCRIPTOR = "com.aidl.IXSpaceMigrateService";
    private static final String CALLBACK_DESCRIPTOR = "com.aidl.IXSpaceMigrateCallback";
    /** The migration this service runs: the safe box into the space. */
    private static final int TYPE_SAFE_BOX = 1;
    private final File safeBox;
    private final File space;

    public XSpaceMigrateHost(File safeBox, File space) {
        this.safeBox = safeBox;
        this.space = space;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 1) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        IBinder callback = data.readStrongBinder();
        reply.writeNoException();
        if (callback != null) {
            report(callback, migrate());
        }
        return true;
    }

    private int migrate() {
        FileManagerXSpaceProvider.migrateState = 1;
        int result = 0;
        File[] files = safeBox.listFiles(File::isFile);
        if (files != null) {
            space.mkdirs();
            for (File file : files) {
                if (!file.renameTo(new File(space, file.getName()))) {
                    result = -1;
                }
            }
        }
        FileManagerXSpaceProvider.migrateState = 0;
        return result;
    }

    private static void report(IBinder callback, int result) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(CALLBACK_DESCRIPTOR);
            data.writeInt(TYPE_SAFE_BOX);
            data.writeInt(result);
            callback.transact(1, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
