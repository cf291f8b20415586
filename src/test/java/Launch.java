import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.HiddenAppsPackageManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.filemanager.FileManagerXSpaceProvider;
import com.android.providers.media.MediaProvider;
import com.vivo.xspace.appwidget.WidgetServiceShadow;
import com.vivo.xspace.isolate.ShadowStorageVolumes;
import com.vivo.xspace.ui.face.ShadowFaceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import nordezo.ShadowAudioParameters;

/**
 * The app's host here: Robolectric creates the application from the manifest, this plays the
 * device's parts as the tests do (the ROM's hidden-apps package manager, the media and file manager
 * providers, the face, audio, widget and storage services), then sends the launcher's intent (or
 * -Dintent="ACTION|CLASS key=value ...") and follows every activity that the app starts inside its
 * own package, as Android would, letting the main looper run the app's delayed messages. It prints
 * the activity that stays and what was sent outside the app. Run: mvn -q test -Dtest=Launch [-Dintent=...]
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowFaceManager.class, ShadowAudioParameters.class, WidgetServiceShadow.class,
        ShadowStorageVolumes.class})
public class Launch {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String pkg = app.getPackageName();
        System.out.println("application: " + app.getClass().getName());
        HiddenAppsPackageManager.install(app);
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        Robolectric.setupContentProvider(FileManagerXSpaceProvider.class, "com.android.fileManager.XSpaceProvider");
        Intent intent = parse(System.getProperty("intent", ""), pkg);
        Activity shown = null;
        for (int hops = 0; intent != null && hops < 20; hops++) {
            ComponentName target = resolve(app, intent);
            if (target == null && hops == 0) {
                System.out.println("no activity of the build answers " + intent + " (see the README's list of classes not in the build)");
            } else if (target == null || !pkg.equals(target.getPackageName())) {
                System.out.println("sent outside the app: " + intent);
            } else {
                System.out.println("start: " + target.getClassName() + " " + intent);
                Class<? extends Activity> cls =
                        Class.forName(target.getClassName()).asSubclass(Activity.class);
                shown = Robolectric.buildActivity(cls, intent.setComponent(target)).setup().get();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            intent = shadowOf(app).getNextStartedActivity();
        }
        Intent other;
        while ((other = shadowOf(app).getNextStartedService()) != null) {
            System.out.println("service start: " + other);
        }
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            System.out.println("broadcast: " + broadcast);
        }
        if (shown == null) {
            System.out.println("no activity of the app stays");
            return;
        }
        System.out.println("stays: " + shown.getClass().getName() + (shown.isFinishing() ? " (finishing)" : "")
                + " title=\"" + shown.getTitle() + "\"");
        print(shown.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + dialog.getClass().getName());
            print(dialog.getWindow().getDecorView(), "  ");
        }
    }

    /** "" is the launcher's MAIN intent; else an action or a class name, then key=value extras. */
    private static Intent parse(String spec, String pkg) {
        String[] parts = spec.trim().split("\\s+");
        Intent intent;
        if (parts[0].isEmpty()) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        } else if (parts[0].contains(".action.") || parts[0].startsWith("android.")) {
            intent = new Intent(parts[0]);
        } else {
            intent = new Intent().setClassName(pkg, parts[0]);
        }
        for (int i = 1; i < parts.length; i++) {
            int eq = parts[i].indexOf('=');
            intent.putExtra(parts[i].substring(0, eq), parts[i].substring(eq + 1));
        }
        return intent;
    }

    private static ComponentName resolve(Application app, Intent intent) {
        if (intent.getComponent() != null) {
            return intent.getComponent();
        }
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(intent, 0)) {
            return new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        return null;
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String id = "-";
            try {
                id = view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException noName) {
                // a view without an id, or one set in code
            }
            System.out.println(indent + view.getClass().getSimpleName() + " #" + id + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
