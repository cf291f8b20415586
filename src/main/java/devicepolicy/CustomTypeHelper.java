/*
 * Keeps one process-wide helper around the device policy service. It answers whether a positive
 * custom type is reported and passes restriction queries on to PolicyQuery, which reaches the
 * device policy methods by reflection.
 */
package devicepolicy;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import vivo.util.VLog;

public class CustomTypeHelper {
    private static volatile CustomTypeHelper instance;
    /**
     * Static, so it is shared by every caller; zero or below counts as not yet known.
     */
    private static int customType = -1;
    public static boolean enabled = false;
    private Context context;
    private DevicePolicyManager devicePolicyManager;

    private CustomTypeHelper(Context context) {
        this.context = context.getApplicationContext();
        if (this.devicePolicyManager == null) {
            this.devicePolicyManager = (DevicePolicyManager) this.context.getSystemService("device_policy");
        }
    }

    private int loadCustomType() {
        // A read that returned 0 is repeated on the next call, while a positive value stays cached
        // for the life of the process.
        if (customType <= 0) {
            customType = PolicyQuery.readCustomType(this.devicePolicyManager);
        }
        VLog.i("ControllerCustomUtilHelper", "get custom type is : " + customType);
        return customType;
    }

    public static CustomTypeHelper getInstance(Context context) {
        // Double-checked locking: the volatile field makes the built object visible to other
        // threads, and only the first caller's context is kept.
        if (instance == null) {
            synchronized (CustomTypeHelper.class) {
                if (instance == null) {
                    instance = new CustomTypeHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public int getRestrictionPolicy(int level, int type) {
        return PolicyQuery.queryRestrictionPolicy(this.devicePolicyManager, level, type);
    }

    public boolean hasCustomType() {
        loadCustomType();
        return customType > 0;
    }
}
