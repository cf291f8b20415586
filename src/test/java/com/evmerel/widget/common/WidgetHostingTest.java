/*
 * Runs the widget-hosting activities under Robolectric against a local launcher. The setup routes
 * the launcher's service action to a ComponentServer in the test process. It also registers the
 * security-setting provider with the shadow AppWidgetManager, so activities can bind ids and look
 * the provider up. Each test builds an activity whose intent carries a widget id and the provider,
 * then idles the main looper so the connection and any binding complete. It then checks the host
 * view, the events the server recorded, and that commands and touches sent through the callback
 * registered for the app's package reach the hosted view. The touched listener fills the touches
 * list, which is how delivery is observed.
 */
package com.evmerel.widget.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.evmerel.launcher2.ComponentServer;
import com.vivo.xspace.appwidget.SecuritySettingAppWidgetProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import aidl.IEventCallback;
import core.WidgetManager;

/** The launcher opens a widget in the app's activities, which host it and take its events. */
@RunWith(RobolectricTestRunner.class)
public class WidgetHostingTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Acts as the launcher side: its events list shows what the activity reported, and getCallback
     * lets the test send commands and touches as the launcher would.
     */
    private final ComponentServer server = new ComponentServer(app);
    private final ComponentName provider = new ComponentName(app, SecuritySettingAppWidgetProvider.class);
    /**
     * Filled by touched; a size of 1 after one dispatched touch shows the event reached the target
     * view.
     */
    private final List<MotionEvent> touches = new ArrayList<>();

    @Before
    public void launcher() {
        // Any bindService for the launcher's action and package lands on the local server, so the
        // activity's connection completes in the same process.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("vivo.intent.component.server.action").setPackage("com.evmerel.launcher2"),
                new ComponentName("com.evmerel.launcher2", ComponentServer.class.getName()), server);
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // Without this the shadow manager refuses to bind new ids; the second test turns it off to
        // reach the refused path.
        shadowOf(manager).setAllowedToBindAppWidgets(true);
        // The provider entry carries an ActivityInfo with package, class and ApplicationInfo, so
        // getAppWidgetInfo can return a full entry whose provider the first test compares.
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = provider;
        info.providerInfo = new ActivityInfo();
        info.providerInfo.packageName = app.getPackageName();
        info.providerInfo.name = provider.getClassName();
        info.providerInfo.applicationInfo = app.getApplicationInfo();
        shadowOf(manager).addInstalledProvider(info);
    }

    @Test
    public void componentActivityHostsTheWidgetOnceTheLauncherBindsIt() throws Exception {
        ActivityController<VivoComponentActivity> controller = Robolectric.buildActivity(VivoComponentActivity.class,
                new Intent(app, VivoComponentActivity.class).putExtra("widgetId", 7)
                        .putExtra("requestCode", 3).putExtra("provider", provider)).setup();
        VivoComponentActivity activity = controller.get();
        // Idling runs the queued service connection and the launcher's bind before anything is
        // asserted.
        ShadowLooper.idleMainLooper();

        // Id 7 was not bound here: a new id is bound by the launcher, then the host view is shown.
        assertNotNull("widget shown after the launcher bound it", activity.widgetHostView);
        // Later checks use the activity's own id because the hosted widget can end up on an id
        // other than the requested 7.
        int widgetId = activity.widgetId;
        assertEquals(provider, AppWidgetManager.getInstance(app).getAppWidgetInfo(widgetId).provider);
        assertSame(activity.rootLayout, activity.widgetHostView.getParent());
        // The events list is the failure message, so a mismatch prints every recorded event; the
        // expected text is the id plus the provider's short flattened name.
        assertTrue(server.events.toString(), server.events.contains(
                "onActivityShowWidget " + widgetId + " " + provider.flattenToShortString()));

        // The launcher's events reach the widget through the registered callback.
        IEventCallback launcher = server.getCallback("com.vivo.xspace");
        Bundle frozen = new Bundle();
        frozen.putBoolean("frozen", true);
        // widgetId + 1 is not hosted by this activity, so its command must leave frozen false and
        // its deep-shortcut lookup returns null.
        launcher.onCommand(widgetId + 1, frozen);
        assertFalse("another widget's command is dropped", activity.widgetHostView.frozen);
        launcher.onCommand(widgetId, frozen);
        assertTrue(activity.widgetHostView.frozen);
        assertNull(launcher.getDeepShortcutData(widgetId + 1, provider));
        assertNotNull(launcher.getDeepShortcutData(widgetId, provider));

        // Replacing the host view's touch listener lets the test count the events that reach it.
        activity.widgetHostView.setOnTouchListener(this::touched);
        // dispatchTouchEvent answers true on acceptance, but the count is checked only after the
        // main looper is idled.
        assertTrue(launcher.dispatchTouchEvent(provider, widgetId, touch()));
        ShadowLooper.idleMainLooper();
        assertEquals("the touch reached the hosted widget", 1, touches.size());
        // Destroy must report onActivityDestroy with the same id and provider text as the earlier
        // show event.
        controller.destroy();
        assertTrue(server.events.contains("onActivityDestroy " + widgetId + " " + provider.flattenToShortString()));
    }

    @Test
    public void boundWidgetIsShownAtOnceAndTheLauncherDecidesOnNewOnes() {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // Binding 7 in advance lets the activity show it during setup, with no looper idle and no
        // launcher round trip.
        shadowOf(manager).bindAppWidgetId(7, provider);
        ActivityController<VivoComponentActivity> bound = Robolectric.buildActivity(VivoComponentActivity.class,
                new Intent(app, VivoComponentActivity.class).putExtra("widgetId", 7)
                        .putExtra("provider", provider)).setup();
        assertEquals("shown before the launcher connects", 7, bound.get().widgetHostView.getAppWidgetId());
        bound.destroy();

        // With binding refused, id 8 cannot become a hosted widget, so widgetHostView stays null
        // even after idling.
        shadowOf(manager).setAllowedToBindAppWidgets(false);
        ActivityController<VivoComponentActivity> refused = Robolectric.buildActivity(VivoComponentActivity.class,
                new Intent(app, VivoComponentActivity.class).putExtra("widgetId", 8)
                        .putExtra("provider", provider)).setup();
        ShadowLooper.idleMainLooper();
        assertNull("the launcher refused the new id", refused.get().widgetHostView);
        refused.destroy();
    }

    @Test
    public void fullScreenActivityShowsItsLayoutAndTakesTouches() throws Exception {
        // resId names the layout the full-screen activity places in rootLayout; the test then
        // finds a view from that layout by its id.
        ActivityController<FullScreenActivity> controller = Robolectric.buildActivity(FullScreenActivity.class,
                new Intent(app, FullScreenActivity.class).putExtra("widgetId", 5).putExtra("provider", provider)
                        .putExtra("resId", com.vivo.xspace.R.layout.app_widget_size4x1_security_setting))
                .setup();
        FullScreenActivity activity = controller.get();
        ShadowLooper.idleMainLooper();
        View child = activity.rootLayout.findViewById(com.vivo.xspace.R.id.security_app_widget_root_rl);
        assertNotNull(child);
        // The activity is found in the WidgetManager singleton under provider and id 5; after
        // destroy the same lookup returns null.
        assertSame(activity, WidgetManager.getInstance().findFullScreenActivity(provider, 5));

        child.setOnTouchListener(this::touched);
        // The touch goes through the same launcher callback as hosted widgets but lands on the
        // full-screen layout's child.
        assertTrue(server.getCallback("com.vivo.xspace").dispatchTouchEvent(provider, 5, touch()));
        ShadowLooper.idleMainLooper();
        assertEquals(1, touches.size());
        controller.destroy();
        assertNull("gone from the manager once destroyed", WidgetManager.getInstance().findFullScreenActivity(provider, 5));
    }

    /**
     * Records each event and consumes it by returning true.
     */
    private boolean touched(View view, MotionEvent event) {
        touches.add(event);
        return true;
    }

    private static MotionEvent touch() {
        // One ACTION_DOWN at (20, 20) with zero times and meta state, enough for a single listener
        // call.
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0);
    }
}
