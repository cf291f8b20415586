/*
 * Process-wide singleton that records the application context and package name and runs an ordered
 * chain of init steps. The constructor reads the current process name, marks whether it equals a
 * fixed process name, and sets featureEnabled from the OS version check. init runs ContextInitStep
 * first. Only if that returns 0 does it run each registered optional step in key order, stopping
 * at the first non-zero status and returning it.
 */
package sdk.spserver;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.SparseArray;

import platform.reflect.FtOsInfo;
import platform.reflect.SystemPropertiesHelper;
import sdk.util.SdkLog;
import util.process.ProcessUtils;

public class SuperSdk {
    private Context appContext;
    private final ContextInitStep initStep;
    private Context hostContext;
    private String packageName;
    private SparseArray<SpInitStep> initSteps;
    private final String processName;
    private final boolean superProcess;
    /**
     * Read once when the class loads, with UNKNOWN when the property is absent.
     */
    private static String deviceModel = SystemPropertiesHelper.getInstance().get("ro.vivo.product.model", "UNKNOWN");
    public static boolean featureEnabled;

    // 静态的 Singleton 类，持有 SuperSdk 实例
    private static class SuperSdkHolder {
        private static final SuperSdk instance = new SuperSdk();
    }

    // 获取 SuperSdk 单例实例的方法
    public static SuperSdk getInstance() {
        // 通过访问内部的静态属性来获取实例，在首次访问时就会根据静态内部类的机制创建实例
        return SuperSdk.SuperSdkHolder.instance;
    }

    private int initInternal(boolean superProcess, Application application) {
        // Status codes seen here: 4 for a null application, 5 when a step already ran, 3 when an
        // optional step is pending outside the super process. Otherwise the result is whatever the
        // last step returned, such as 2 from ContextInitStep.
        int ret;
        if (application == null) {
            ret = 4;
        } else if (this.initStep.isInitialized()) {
            ret = 5;
        } else {
            // Steps receive the superProcess field, while the pending check below uses the
            // parameter, which init passes as false, so from init a pending step always ends the
            // chain with 3.
            ret = this.initStep.init(this.superProcess, application);
            if (ret == 0) {
                // Optional steps are registered under keys 0 and 1
                for (int index = 0; index < 2; ++index) {
                    SpInitStep step = this.initSteps.get(index);
                    if (step != null) {
                        if (step.isInitialized()) {
                            ret = 5;
                            break;
                        }

                        if (!superProcess && step.isPending()) {
                            ret = 3;
                            break;
                        }

                        ret = step.init(this.superProcess, application);
                        if (ret != 0) {
                            break;
                        }
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Null until ContextInitStep has run.
     */
    public synchronized Context getAppContext() {
        return appContext;
    }

    public synchronized String getPackageName() {
        return packageName;
    }

    public int init(Application application) {
        return initInternal(false, application);
    }

    private SuperSdk() {
        this.initStep = new ContextInitStep();
        this.initSteps = new SparseArray<>();
        this.processName = ProcessUtils.getProcessName();
        this.superProcess = "com.vivo.sps".equals(this.processName);
        SdkLog.info("SuperSdk, curretnProcessName:" + this.processName);
        featureEnabled = FtOsInfo.getInstance().isOsVersionAbove12();
    }

    private class ContextInitStep extends SpInitStep {
        @Override
        public int init(boolean spsProcess, Application application) {
            // appContext and packageName are set before the host lookup. They stay set even when
            // this returns 2 and initialized stays false, which lets a later init retry.
            SuperSdk.this.appContext = application.getBaseContext();
            SuperSdk.this.packageName = SuperSdk.this.appContext.getPackageName();
            if (spsProcess) {
                ContextWrapper contextWrapper = ProcessUtils.findSpsApplication();
                if (contextWrapper == null) {
                    return 2;
                }
                SuperSdk.this.hostContext = contextWrapper.getBaseContext();
            } else {
                SuperSdk.this.hostContext = SuperSdk.this.appContext;
            }

            this.initialized = true;
            return 0;
        }

        @Override
        public boolean isPending() {
            return false;
        }
    }
}
