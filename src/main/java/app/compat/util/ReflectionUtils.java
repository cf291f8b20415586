/*
 * Wraps reflective calls to hidden platform APIs: file-type and MIME checks on
 * android.media.MediaFile, static field reads, a ListView scroll method and a View night-mode
 * setter. Each wrapper looks up its target, invokes it, and on any exception logs and returns a
 * neutral value (0, null or false) instead of throwing. findAccessibleMethod is the shared lookup
 * for most of them. getReceiverExportedFlag and setViewNightMode keep their lookups in static
 * fields after the first call.
 */
package app.compat.util;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * 反射类
 *
 */
public class ReflectionUtils {
    private static HashMap<String, String> cache = new HashMap<>();
    private static Class<?> viewClass = null;
    /**
     * -1 means "not read yet"; the first getReceiverExportedFlag call replaces it.
     */
    private static int receiverExportedFlag = -1;
    private static int defaultFlag = -1;

    /**
     * A failed lookup or call returns 0, which callers cannot tell apart from a real result of 0.
     */
    public static int getFileType(String mimeType) {
        int type = 0;
        try {
            type = (int) ReflectionUtils.findAccessibleMethod(
                    Class.forName("android.media.MediaFile"), "getFileTypeForMimeType", String.class).invoke(
                    null, mimeType);
        } catch (Exception e) {
            XSpaceLog.logError("ReflectionUnit", "getFileTypeForMimeType exception, e = " + e);
        }
        return type;
    }

    public static String getMimeType(String name) {
        String mimeType = null;
        try {
            mimeType = (String) ReflectionUtils.findAccessibleMethod(Class.forName("android.media.MediaFile"),
                    "getMimeTypeForFile", String.class).invoke(null, name);
        } catch (Exception e) {
            XSpaceLog.logError("ReflectionUnit", "getMimeTypeForFile exception, e = " + e);
        }
        return mimeType;
    }

    /**
     * getDeclaredMethod finds only methods declared on clazz itself, not inherited ones, but any
     * visibility; setAccessible lets private ones be invoked. A miss throws NoSuchMethodException,
     * which every caller in this class catches.
     */
    public static Method findAccessibleMethod(Class<?> clazz, String methodName, Class<?>... parameterTypes)
            throws NoSuchMethodException {
        Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
        method.setAccessible(true);
        return method;
    }

    public static int getReceiverExportedFlag() {
        if (receiverExportedFlag == -1) {
            // Falls back to 2 when Context.RECEIVER_EXPORTED cannot be read, and keeps the result
            // so later calls skip reflection.
            receiverExportedFlag = ((int) getStaticFieldOrDefault(Context.class, "RECEIVER_EXPORTED", 2));
        }
        return receiverExportedFlag;
    }

    /**
     * 获取类的公共静态字段值，获取失败返回 null
     */
    public static Object getStaticField(Class clazz, String type) {
        Object value = null;
        try {
            // getField sees only public fields, inherited ones included. A null clazz throws
            // inside the try, is logged, and yields null, the same result as a field whose value
            // is null.
            Field field = clazz.getField(type);
            value = field.get(null);
        } catch (Exception e) {
            XSpaceLog.logErrorWithCause("ReflectionUnit", "getField Error : className = "
                    + (clazz == null ? "" : clazz) + "; resName = " + type, e);
        }
        return value;
    }

    /**
     * 获取静态属性，未获取到值则返回默认值
     */
    public static Object getStaticFieldOrDefault(Class clazz, String type, Object defaultValue) {
        Object obj = getStaticField(clazz, type);
        // A field that exists but holds null is also replaced by defaultValue.
        if (obj == null) {
            return defaultValue;
        } else {
            return obj;
        }
    }

    /**
     * 获取静态属性
     */
    public static Object getStaticProperty(String className, String property) {
        try {
            // Resolves the class by name, so a missing class is logged and yields null like a
            // missing field.
            Class mClass = Class.forName(className);
            Field field = mClass.getField(property);
            return field.get(null);
        } catch (Exception e) {
            XSpaceLog.logError("ReflectionUnit", "getStaticProperty exception, e = " + e.getMessage());
            return null;
        }
    }

    /**
     * Like the other MediaFile wrappers below, returns false when the class, method or call fails.
     */
    public static boolean isAudioFileType(int type) {
        boolean isAudioFileType = false;
        try {
            isAudioFileType = (boolean) ReflectionUtils.findAccessibleMethod(
                    Class.forName("android.media.MediaFile"), "isAudioFileType", int.class).invoke(null, type);
        } catch (Exception e) {
            XSpaceLog.logError("ReflectionUnit", "isAudioFileType exception, e = " + e);
        }
        return isAudioFileType;
    }

    public static boolean isAudioMimeType(String mimeType) {
        boolean isAudioMimeType = false;
        try {
            Class clazz = Class.forName("android.media.MediaFile");
            isAudioMimeType = (boolean) ReflectionUtils.findAccessibleMethod(clazz, "isAudioMimeType",
                    String.class).invoke(null, mimeType);
        } catch (Exception e) {
            XSpaceLog.logError("ReflectionUnit", "isAudioMimeType exception, e = " + e);
        }
        return isAudioMimeType;
    }

    public static boolean isImageFileType(int type) {
        boolean isImageFileType = false;
        try {
            isImageFileType = (boolean) ReflectionUtils.findAccessibleMethod(
                    Class.forName("android.media.MediaFile"), "isImageFileType", int.class).invoke(null, type);
        } catch (Exception e) {
            XSpaceLog.logError("ReflectionUnit", "isImageFileType exception, e = " + e);
        }
        return isImageFileType;
    }

    public static boolean isImageMimeType(String mimeType) {
        boolean isImageMimeType = false;
        try {
            isImageMimeType = (boolean) ReflectionUtils.findAccessibleMethod(
                    Class.forName("android.media.MediaFile"), "isImageMimeType", String.class).invoke(null, mimeType);
        } catch (Exception e) {
            XSpaceLog.logError("ReflectionUnit", "isImageMimeType exception, e = " + e);
        }
        return isImageMimeType;
    }

    public static boolean isVideoFileType(int type) {
        boolean isVideoFileType = false;
        try {
            Class clazz = Class.forName("android.media.MediaFile");
            isVideoFileType = (boolean) ReflectionUtils.findAccessibleMethod(clazz, "isVideoFileType", int.class)
                    .invoke(null, type);
        } catch (Exception e) {
            XSpaceLog.logError("ReflectionUnit", "isVideoFileType exception, e = " + e);
        }
        return isVideoFileType;
    }

    public static boolean isVideoMimeType(String mimeType) {
        boolean isVideoMimeType = false;
        try {
            Class clazz = Class.forName("android.media.MediaFile");
            isVideoMimeType = (boolean) ReflectionUtils.findAccessibleMethod(clazz, "isVideoMimeType",
                    String.class).invoke(null, mimeType);
        } catch (Exception e) {
            XSpaceLog.logError("ReflectionUnit", "isVideoMimeType exception, e = " + e);
        }
        return isVideoMimeType;
    }

    public static String rightIconFirstField = "mRightIconFirst";
    public static String rightIconSecField = "mRightIconSec";

    /**
     * 通过反射调用 ListView 的 scrollTopBack 方法
     */
    public static void scrollListToTop(ListView listView) {
        // getClass gives the runtime class, so a public scrollTopBack on a ListView subclass is
        // found; getMethod needs a public method, unlike findAccessibleMethod. If it is absent,
        // the error is only logged.
        Class<ListView> listViewClass = (Class<ListView>) listView.getClass();
        try {
            Method scrollTopBackMethod = listViewClass.getMethod("scrollTopBack");
            scrollTopBackMethod.invoke(listView);
        } catch (Exception e) {
            XSpaceLog.logError("ListView", "scrollTopBack error: " + e.getMessage());
        }
    }

    public static void setViewNightMode(View view, int mode) {
        try {
            // Only the class is kept; the setNightMode method is looked up again on every call.
            if (viewClass == null) {
                viewClass = Class.forName("android.view.View");
            }
            ReflectionUtils.findAccessibleMethod(viewClass, "setNightMode",
                    int.class).invoke(view, mode);
        } catch (Exception e) {
            XSpaceLog.logError("ReflectionUnit", "setViewNightMode exception" + e.getMessage());
        }
    }
}
