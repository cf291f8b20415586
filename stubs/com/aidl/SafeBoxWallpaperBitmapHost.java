// Stand-in for the gallery app's side of the binder com.aidl.ISafeBoxEncryptionSetWallpaperBitmap
// (another app: it hands a picked image to ImageCropActivity in the bundle wallpaper_bitmap_bundle).
package com.aidl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Answers call 1 (getWallpaperBitmap) with the image file given to the constructor, in the reply
 * layout the client reads: no exception, then 1 and the bitmap, or 0 when the file can't be read.
 */
public class SafeBoxWallpaperBitmapHost extends Binder {
    public static final String DESCRIPTOR = "com.aidl.ISafeBoxEncryptionSetWallpaperBitmap";
    private final String imagePath;

    public SafeBoxWallpaperBitmapHost(String imagePath) {
        this.imagePath = imagePath;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 1) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        reply.writeNoException();
        if (bitmap != null) {
            reply.writeInt(1);
            bitmap.writeToParcel(reply, 0);
        } else {
            reply.writeInt(0);
        }
        return true;
    }
}
