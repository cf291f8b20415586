/*
 * Client-side Binder plumbing for an interface whose single call fetches a wallpaper Bitmap from
 * another process. asInterface turns an IBinder into a SafeBoxWallpaperBitmap. It returns the
 * local object when the binder lives in the same process and otherwise wraps the binder in a
 * proxy. The proxy writes the interface descriptor and sends transaction code 1. It then reads
 * back an exception marker, a presence flag and the parceled Bitmap. A static default
 * implementation is the fallback when the remote side does not handle the call.
 */
package app.aidl;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SafeBoxWallpaperBitmap extends IInterface {
    Bitmap getWallpaperBitmap() throws RemoteException;

    public static abstract class SafeBoxWallpaperBitmapStub extends Binder implements SafeBoxWallpaperBitmap {
        public static SafeBoxWallpaperBitmap asInterface(IBinder iBinder) {
            // A null binder yields null rather than a proxy, so callers must check the result.
            if (iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface("com.aidl.ISafeBoxEncryptionSetWallpaperBitmap");
            if (localInterface != null && (localInterface instanceof SafeBoxWallpaperBitmap)) {
                return (SafeBoxWallpaperBitmap) localInterface;
            }
            return new SafeBoxWallpaperBitmapProxy(iBinder);
        }

        public static SafeBoxWallpaperBitmap getDefaultImpl() {
            return SafeBoxWallpaperBitmapProxy.defaultImpl;
        }

        private static class SafeBoxWallpaperBitmapProxy implements SafeBoxWallpaperBitmap {
            public static SafeBoxWallpaperBitmap defaultImpl;
            private IBinder mRemote;

            SafeBoxWallpaperBitmapProxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public Bitmap getWallpaperBitmap() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                Bitmap bitmap;
                try {
                    data.writeInterfaceToken("com.aidl.ISafeBoxEncryptionSetWallpaperBitmap");
                    // When transact returns false and a default implementation has been set, the
                    // call goes to that default instead of reading the reply.
                    if (this.mRemote.transact(1,data,reply,0)
                        || SafeBoxWallpaperBitmapStub.getDefaultImpl() == null)
                    {
                        reply.readException();
                        // A zero flag means the remote side sent no Bitmap, and the method returns
                        // null.
                        if (reply.readInt() != 0) {
                            bitmap = Bitmap.CREATOR.createFromParcel(reply);
                        } else {
                            bitmap = null;
                        }
                        return bitmap;
                    }
                    return SafeBoxWallpaperBitmapStub.getDefaultImpl().getWallpaperBitmap();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
