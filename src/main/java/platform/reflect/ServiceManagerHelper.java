/*
 * Looks up system binder services through the hidden android.os.ServiceManager class by
 * reflection, behind a double-checked-locking singleton. The class is found once at construction,
 * and the checkService method is fetched on first use and then reused.
 */
package platform.reflect;

import android.os.IBinder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import sdk.util.SdkLog;

public class ServiceManagerHelper {
    private static volatile ServiceManagerHelper instance;
    private Class<?> serviceManagerClass;
    private Method checkServiceMethod;

    private ServiceManagerHelper() {
        try {
            serviceManagerClass = Class.forName("android.os.ServiceManager");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static ServiceManagerHelper getInstance() {
        if (instance == null) {
            synchronized (ServiceManagerHelper.class) {
                if (instance == null) {
                    instance = new ServiceManagerHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the binder for the name, or null when the class was not found, when the lookup or
     * call throws, or when the service call itself yields none; each call that reaches the
     * invocation logs the name and result.
     */
    public IBinder checkService(String serviceName) {
        try {
            if (serviceManagerClass != null) {
                if (checkServiceMethod == null) {
                    checkServiceMethod = serviceManagerClass.getMethod("checkService", String.class);
                    checkServiceMethod.setAccessible(true);
                }
                IBinder result = (IBinder) checkServiceMethod.invoke(null, serviceName);
                SdkLog.infoTag("ServiceManagerDelegate", "mCheckService : " + serviceName + "=" + result);
                return result;
            } else {
                SdkLog.errorTag("ServiceManagerDelegate", "mCheckService but ServiceManager class is null");
            }
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }
}
