/*
 * Calls two device policy methods found by reflection and turns a missing service, a missing
 * method or a null result into 0.
 */
package devicepolicy;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import java.lang.reflect.Method;

public class PolicyQuery {
    public static int readCustomType(DevicePolicyManager dpm) {
        Object obtainCustomType;
        if (dpm == null) {
            return 0;
        }
        Method method = ReflectUtil2.findMethod(DevicePolicyManager.class, "getCustomType", null);
        // The null parameter types given to findMethod select the no-argument form of
        // getCustomType.
        if (method == null || (obtainCustomType = ReflectUtil2.invokeWithoutArgs(dpm, method)) == null) {
            return 0;
        }
        try {
            return (Integer) obtainCustomType;
        } catch (Exception e) {
            return 0;
        }
    }

    public static int queryRestrictionPolicy(DevicePolicyManager dpm, int level, int type) {
        Method method;
        // The lookup needs the exact signature (ComponentName, int, int); Integer.TYPE is the
        // primitive int class.
        if (dpm == null || (method = ReflectUtil2.findMethod(DevicePolicyManager.class, "getRestrictionPolicy", new Class[]{ComponentName.class, Integer.TYPE, Integer.TYPE})) == null) {
            return 0;
        }
        // The null is passed as the ComponentName argument, followed by the boxed level and type.
        return ((Integer) ReflectUtil2.invokeMethod(dpm, method, null, Integer.valueOf(level), Integer.valueOf(type))).intValue();
    }
}
