package android.app;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Test host: the vendor ROM's PackageManager answers getAllHiddenApplications(type[, userId]) with
 * the apps hidden in the space; AOSP (and so Robolectric) has no such method. install() puts this
 * package manager into the application's base context, which Robolectric's activities share.
 */
public class HiddenAppsPackageManager extends ApplicationPackageManager {
    private final List<ApplicationInfo> hidden = new ArrayList<>();

    private HiddenAppsPackageManager(ContextImpl context) {
        super(context, ActivityThread.getPackageManager());
    }

    public List<ApplicationInfo> getAllHiddenApplications(int type) {
        return new ArrayList<>(hidden);
    }

    public List<ApplicationInfo> getAllHiddenApplications(int type, int userId) {
        return new ArrayList<>();
    }

    /** The ROM's hide switch: 2 hides the package, 1 shows it again. */
    public boolean setVHiddenApplicaiton(String packageName, int type) {
        hidden.removeIf(info -> info.packageName.equals(packageName));
        if (type == 2) {
            ApplicationInfo info = new ApplicationInfo();
            info.packageName = packageName;
            hidden.add(info);
        }
        return true;
    }

    /** 2 when hidden, 1 when shown. */
    public int getVHiddenApplicaiton(String packageName, int userId) {
        for (ApplicationInfo info : hidden) {
            if (info.packageName.equals(packageName)) {
                return 2;
            }
        }
        return 1;
    }

    /**
     * Installs the given packages (uids 10100, 10101, ...) and hides them, for every context of
     * the application.
     */
    public static void install(Application app, String... packages) throws Exception {
        ContextImpl base = (ContextImpl) app.getBaseContext();
        HiddenAppsPackageManager pm = new HiddenAppsPackageManager(base);
        ShadowPackageManager shadow = Shadows.shadowOf(app.getPackageManager());
        for (int i = 0; i < packages.length; i++) {
            ApplicationInfo info = new ApplicationInfo();
            info.packageName = packages[i];
            info.uid = 10100 + i;
            info.name = packages[i];
            PackageInfo packageInfo = new PackageInfo();
            packageInfo.packageName = packages[i];
            packageInfo.applicationInfo = info;
            shadow.installPackage(packageInfo);
            shadow.setPackagesForUid(info.uid, packages[i]);
            pm.hidden.add(info);
        }
        Field field = ContextImpl.class.getDeclaredField("mPackageManager");
        field.setAccessible(true);
        field.set(base, pm);
    }
}
