// Stand-in for the vendor framework's image helper com.vivo.content.ImageUtil (device framework, not on
// Maven Central). Only the per-process instance the app asks for.
package com.vivo.content;

import android.content.Context;

public class ImageUtil {
    private static ImageUtil sInstance;
    private final Context context;

    private ImageUtil(Context context) {
        this.context = context;
    }

    public static synchronized ImageUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ImageUtil(context == null ? null : context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    public Context getContext() {
        return context;
    }
}
