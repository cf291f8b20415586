/*
 * Tests each action of PermissionCheckReceiver by sending it as an explicit broadcast and reading
 * the effects Robolectric records: firewall broadcasts to the security package, rows in the media
 * provider's xspace_package table, the kept-process list in secure settings, and force-stops.
 * Before each test two apps are hidden (their uids show up as 10100 and 10101 in the expectations)
 * and the space is marked as entered. Much of the work runs on the receiver's own executor, so
 * waitFor polls for the result while running the main looper. When the worker has nothing left,
 * the receiver kills its own process; the tests watch ShadowProcess for that, and one test blocks
 * the executor to show that queued work delays it.
 */
package com.vivo.xspace.common.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.HiddenAppsPackageManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;

import com.android.providers.media.MediaProvider;
import com.vivo.xspace.common.data.utils.XSpaceSPUtils;
import com.vivo.xspace.common.data.utils.XSpaceUtils;

import net.weldavik.NetUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;

/** Each action of PermissionCheckReceiver, sent as the app and the system send it. */
@RunWith(RobolectricTestRunner.class)
public class PermissionCheckReceiverTest {

    private static final String FIREWALL = "iqoo.secure.action_fire_wall_changed";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void hideTwoApps() throws Exception {
        HiddenAppsPackageManager.install(app, "com.example.chat", "com.example.bank");
        XSpaceSPUtils.resetFirstEnterXspace(app);
    }

    @Test
    public void networkActionSendsTheFirewallRulesAndEndsTheIdleProcess() throws Exception {
        send(new Intent("com.vivo.xspace.action.PERMISSION_CHECK_NETWORK")
                .putExtra("wifi_switch_on", false).putExtra("net_state_changed_uid", 10123));
        Intent rule = lastFirewallRule();
        assertEquals("com.iqoo.secure", rule.getPackage());
        assertArrayEquals(new int[]{10123}, rule.getIntArrayExtra("wifi_reject_uids"));
        // Only the switch given in the intent is applied: wifi_switch_on alone sends no data
        // extra.
        assertFalse("no data extra sent: the data switch did not change", rule.hasExtra("data_allow_uids"));
        assertTrue("idle after the work: the process ends itself", ShadowProcess.wasKilled(Process.myPid()));

        send(new Intent("com.vivo.xspace.action.PERMISSION_CHECK_NETWORK")
                .putExtra("remove_net_forbid", true).putExtra("remove_net_forbid_uids", new int[]{10001, 10002}));
        rule = lastFirewallRule();
        assertArrayEquals(new int[]{10001, 10002}, rule.getIntArrayExtra("wifi_allow_uids"));
        assertArrayEquals(new int[]{10001, 10002}, rule.getIntArrayExtra("data_allow_uids"));

        // No uid: the rules for all hidden apps are built on the receiver's worker thread.
        int before = firewallRules().size();
        send(new Intent("com.vivo.xspace.action.PERMISSION_CHECK_NETWORK").putExtra("data_switch_on", true));
        waitFor(() -> firewallRules().size() > before);
        rule = lastFirewallRule();
        assertArrayEquals("every hidden app", new int[]{10100, 10101}, rule.getIntArrayExtra("data_allow_uids"));
        // No wifi extra was sent, so neither wifi list appears in the rule.
        assertFalse(rule.hasExtra("wifi_allow_uids") || rule.hasExtra("wifi_reject_uids"));
    }

    @Test
    public void hiddenAppsGetIsolationRowsThatTheDataRestrictSwitchRemoves() throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // Spatial isolation on (a host file: switched off again at the end).
        XSpaceUtils.addRecord("xspace_spatial_iso_status", true);
        // The record lives outside the test sandbox, so finally switches it off even when an
        // assertion fails.
        try {
            restrictAndRelease();
        } finally {
            XSpaceUtils.addRecord("xspace_spatial_iso_status", false);
        }
    }

    private void restrictAndRelease() throws Exception {
        send(new Intent("com.vivo.xspace.action.HANDLE_HIDE_APP_RESTRICT"));
        // isolatedPackages sorts by package_name, hence bank before chat whatever the insert
        // order.
        waitFor(() -> isolatedPackages().equals(Arrays.asList("com.example.bank", "com.example.chat")));

        final boolean[] notified = new boolean[1];
        app.getContentResolver().registerContentObserver(XSpaceUtils.dataRestrictStatusUri, false,
                new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange, Uri uri) {
                        notified[0] = true;
                    }
                });
        // Disabling the restriction clears the rows and notifies dataRestrictStatusUri. The test
        // waits for that notification before reading, because the removal runs on the worker.
        send(new Intent("com.vivo.xspace.action.HANDLE_HIDE_APP_DATA_RESTRICT")
                .putExtra("HANDLE_HIDE_APP_DATA_RESTRICT_ENABLE", false));
        waitFor(() -> notified[0]);
        assertEquals(Collections.emptyList(), isolatedPackages());
    }

    @Test
    public void refreshSavesTheRunningListAndBootEndsTheIdleProcess() throws Exception {
        // Space enabled and launcher status 0: the refresh records every hidden app as running.
        XSpaceSPUtils.setXspaceEnableStatus(app, 1);
        Settings.Secure.putInt(app.getContentResolver(), "xspace_launcher_status", 0);
        send(new Intent("com.vivo.xspace.action.REFRESH_RUNNING_HIDELIST"));
        // The format is "package,uid;" for each hidden app in install order, with a trailing
        // semicolon.
        waitFor(() -> "com.example.chat,10100;com.example.bank,10101;".equals(
                Settings.Secure.getString(app.getContentResolver(), "xspace_process_keep_list")));

        // The space's launcher reported closed (status 1): the kept list is emptied.
        Settings.Secure.putInt(app.getContentResolver(), "xspace_launcher_status", 1);
        send(new Intent("com.vivo.xspace.action.REFRESH_RUNNING_HIDELIST"));
        // With launcher status 1 the same refresh writes an empty string rather than removing the
        // setting.
        waitFor(() -> "".equals(Settings.Secure.getString(app.getContentResolver(), "xspace_process_keep_list")));

        // A device with ro.vivo.uninstallable.in.launcher.support=yes (XSpaceApp reads it at start)
        // applies the firewall itself at boot and tells the security app.
        NetUtils.enabled = true;
        try {
            PackageInfo security = new PackageInfo();
            security.packageName = "com.iqoo.secure";
            security.applicationInfo = new ApplicationInfo();
            security.applicationInfo.packageName = "com.iqoo.secure";
            // The security package is installed so the boot task finds it on the device.
            shadowOf(app.getPackageManager()).installPackage(security);
            // Cleared so only a kill after the boot broadcast counts.
            ShadowProcess.clearKilledProcesses();
            send(new Intent(Intent.ACTION_BOOT_COMPLETED));
            // The refresh's own idle exit may still be queued: wait for the boot task's rule too.
            waitFor(() -> !firewallRules().isEmpty() && ShadowProcess.wasKilled(Process.myPid()));
            Intent rule = lastFirewallRule();
            // At boot both wifi and data are allowed for every hidden uid.
            assertArrayEquals(new int[]{10100, 10101}, rule.getIntArrayExtra("wifi_allow_uids"));
            assertArrayEquals(new int[]{10100, 10101}, rule.getIntArrayExtra("data_allow_uids"));
        } finally {
            NetUtils.enabled = false;
        }
    }

    @Test
    public void workStillQueuedKeepsTheProcessAlive() throws Exception {
        XSpaceSPUtils.setXspaceEnableStatus(app, 1);
        Settings.Secure.putInt(app.getContentResolver(), "xspace_launcher_status", 0);
        // the worker has not yet picked up the refresh queued behind its current step
        CountDownLatch worker = new CountDownLatch(1);
        // The executor is a private static field, reached by reflection; the task submitted to it
        // blocks on the latch, so the refresh queued after it cannot start.
        Field executor = PermissionCheckReceiver.class.getDeclaredField("executor");
        executor.setAccessible(true);
        ((ExecutorService) executor.get(null)).submit(() -> {
            worker.await();
            return null;
        });
        send(new Intent("com.vivo.xspace.action.REFRESH_RUNNING_HIDELIST"));
        // Cleared after the refresh is queued, so only a kill after the network action would
        // count.
        ShadowProcess.clearKilledProcesses();
        send(new Intent("com.vivo.xspace.action.PERMISSION_CHECK_NETWORK").putExtra("net_state_changed_uid", 10123));
        assertFalse("the queued refresh counts as work", ShadowProcess.wasKilled(Process.myPid()));

        // Releasing the latch lets the refresh run; only then may the process end.
        worker.countDown();
        waitFor(() -> "com.example.chat,10100;com.example.bank,10101;".equals(
                Settings.Secure.getString(app.getContentResolver(), "xspace_process_keep_list"))
                && ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void behaviourCheckKillsOnlyACallerOnTheKeptRunningList() throws Exception {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        Settings.Secure.putInt(app.getContentResolver(), "xspace_launcher_status", 0);
        Settings.Secure.putString(app.getContentResolver(), "xspace_process_keep_list",
                "com.example.a,10123;com.example.b,10456");

        // Each entry is "package,uid" and both must match. "a" is listed with another uid, so only
        // "b" is force-stopped.
        check("com.example.a", 10999);
        check("com.example.b", 10456);
        assertTrue("package and uid match an entry", shadowOf(am).isPackageForceStopped("com.example.b"));
        assertFalse("same package, other uid", shadowOf(am).isPackageForceStopped("com.example.a"));

        // The first entry has no uid, and the check stops there, so the matching "d" entry after
        // it is never reached.
        Settings.Secure.putString(app.getContentResolver(), "xspace_process_keep_list", "com.example.c;com.example.d,10789");
        check("com.example.d", 10789);
        assertFalse("an entry without a uid ends the check", shadowOf(am).isPackageForceStopped("com.example.d"));

        Settings.Secure.putString(app.getContentResolver(), "xspace_process_keep_list", "com.example.e,10321");
        // Launcher status 1 turns the check off even for an exact match.
        Settings.Secure.putInt(app.getContentResolver(), "xspace_launcher_status", 1);
        check("com.example.e", 10321);
        assertFalse("only while the space's launcher is off", shadowOf(am).isPackageForceStopped("com.example.e"));
    }

    private void check(String pkg, int uid) throws Exception {
        // Cleared first, so the kill awaited below is this check's own and marks the end of the
        // worker's step.
        ShadowProcess.clearKilledProcesses();
        send(new Intent("com.vivo.xspace.action.CHECK_RUNNING_HIDEAPP_BEHAVIOR")
                .putExtra("pri_calling_pkg", pkg).putExtra("pri_calling_uid", uid));
        // The worker's last step asks the main thread to end the idle process.
        waitFor(() -> ShadowProcess.wasKilled(Process.myPid()));
    }

    private void send(Intent intent) {
        // Explicit to the app's package so the manifest receiver gets it; idling the main looper
        // runs onReceive and anything it posts there.
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Reads the isolation rows ordered by package_name, so comparisons against a list are
     * order-stable.
     */
    private List<String> isolatedPackages() {
        List<String> packages = new ArrayList<>();
        try (Cursor cursor = app.getContentResolver().query(Uri.parse("content://media/external/xspace_package"),
                new String[]{"package_name"}, null, null, "package_name")) {
            while (cursor.moveToNext()) {
                packages.add(cursor.getString(0));
            }
        }
        return packages;
    }

    /**
     * Collects every firewall broadcast the shadow application has recorded since the test began,
     * oldest first.
     */
    private List<Intent> firewallRules() {
        List<Intent> rules = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (FIREWALL.equals(intent.getAction())) {
                rules.add(intent);
            }
        }
        return rules;
    }

    private Intent lastFirewallRule() {
        List<Intent> rules = firewallRules();
        assertFalse("a firewall rule was sent", rules.isEmpty());
        return rules.get(rules.size() - 1);
    }

    /**
     * Each round sleeps 20 ms of real time so the worker thread can progress, then runs the tasks
     * it posted to the main looper. 250 rounds cap the wait near five seconds, and the final
     * assert fails the test if the condition never held.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }
}
