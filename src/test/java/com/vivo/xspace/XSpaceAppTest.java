/*
 * Checks the side effects of XSpaceApp.onCreate, which runs because Robolectric creates the
 * manifest's application class. The first test looks for a registered UpdateWidgetReceiver and the
 * enabled state of two entry activities. It then polls the app's wallpaper directory until
 * background extraction has written a file. The second test reads manifest data: which pages are
 * exported and which process the permission receiver runs in. hasFiles walks the directory tree
 * looking for any regular file.
 */
package com.vivo.xspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.vivo.xspace.appwidget.UpdateWidgetReceiver;
import com.vivo.xspace.common.EnterTypeTipsActivity;
import com.vivo.xspace.common.PermissionDialogActivity;
import com.vivo.xspace.common.SpatialIsoActivity;
import com.vivo.xspace.common.TipsVerifyActivity;
import com.vivo.xspace.common.VerifyActivity;
import com.vivo.xspace.common.data.utils.XSpaceSPUtils;
import com.vivo.xspace.common.permission.PermissionCheckReceiver;
import com.vivo.xspace.filecheck.FileListActivity;
import com.vivo.xspace.ui.settings.AppHiddenSettingActivity;
import com.vivo.xspace.ui.widget.SecurityBoxActivity;
import com.vivo.xspace.ui.widget.TipsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The system creates XSpaceApp and its onCreate runs whole. */
@RunWith(RobolectricTestRunner.class)
public class XSpaceAppTest {

    @Test
    public void startRegistersReceiversSetsEntriesAndExtractsWallpapers() throws Exception {
        // The cast and the equality check both rely on the test application being the real
        // XSpaceApp.
        XSpaceApp app = (XSpaceApp) RuntimeEnvironment.getApplication();
        assertEquals(app, XSpaceApp.getAppContext());

        boolean widgetReceiver = false;
        // Several receivers may match the action; the flag turns true if any one of them is an
        // UpdateWidgetReceiver.
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(
                new Intent("com.vivo.xspace.action.FILE_STATISTIC_ACTION"))) {
            widgetReceiver |= receiver instanceof UpdateWidgetReceiver;
        }
        assertTrue("the widget actions reach UpdateWidgetReceiver", widgetReceiver);

        PackageManager pm = app.getPackageManager();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                pm.getComponentEnabledSetting(new ComponentName(app, VerifyActivity.class)));
        // The expected state is derived from the stored pref, so the check holds whichever value
        // the pref has.
        assertEquals("the other entrance follows its pref", XSpaceSPUtils.isOtherEntranceShow(app)
                        ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                pm.getComponentEnabledSetting(new ComponentName(app, TipsVerifyActivity.class)));

        File wallpapers = app.getDir("wallpaper", 0);
        // Extraction runs apart from the test thread, so the loop polls up to 100 times at 100 ms,
        // about 10 seconds, and leaves as soon as a file exists.
        for (int i = 0; i < 100 && !hasFiles(wallpapers); i++) {
            Thread.sleep(100);
        }
        assertTrue("wallpapers extracted from assets", hasFiles(wallpapers));
    }

    /** Another app (launcher, Settings, tips) opens these pages; the firewall receiver ends its own process. */
    @Test
    public void pagesThatOtherAppsOpenAreExportedAndTheFirewallReceiverRunsApart() throws Exception {
        XSpaceApp app = (XSpaceApp) RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        for (Class<?> page : new Class<?>[]{FileListActivity.class, SecurityBoxActivity.class, TipsActivity.class,
                EnterTypeTipsActivity.class, PermissionDialogActivity.class, AppHiddenSettingActivity.class,
                SpatialIsoActivity.class}) {
            // exported comes from the parsed manifest, and the page's class name is the failure
            // message.
            assertTrue(page.getName(), pm.getActivityInfo(new ComponentName(app, page), 0).exported);
        }
        ActivityInfo receiver = pm.getReceiverInfo(new ComponentName(app, PermissionCheckReceiver.class), 0);
        // A processName that differs from the package name means the receiver is declared to run
        // in its own process.
        assertNotEquals("the main process", app.getPackageName(), receiver.processName);
    }

    private static boolean hasFiles(File dir) {
        // listFiles gives null for a missing path or a non-directory, which counts as no files.
        File[] files = dir.listFiles();
        if (files == null) {
            return false;
        }
        for (File file : files) {
            // Recursion makes a file nested in a subdirectory count, while empty subdirectories do
            // not.
            if (file.isFile() || hasFiles(file)) {
                return true;
            }
        }
        return false;
    }
}
