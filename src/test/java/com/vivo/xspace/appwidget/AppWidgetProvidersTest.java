/*
 * Exercises the home-screen widget providers through the shadow AppWidgetManager, with
 * WidgetServiceShadow installed so provider-wide updates reach every bound id. bindAndUpdate binds
 * an id and sends the update broadcast to one provider. click presses a view in the rendered
 * widget and returns the intent of the next started activity. The test changes the password type
 * setting and then the face-detect pref, checking that the tiles' click intents follow each
 * change. Last, it waits for the statistics widget's view to appear.
 */
package com.vivo.xspace.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.vivo.xspace.R;
import com.vivo.xspace.common.data.utils.XSpaceSPUtils;
import com.vivo.xspace.widget.FileStatisticsView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The home-screen widgets are built from the app's state and open their screens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetServiceShadow.class)
public class AppWidgetProvidersTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared by the helpers and the polling loop; its shadow's getViewFor returns the view last
     * rendered for a widget id.
     */
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);

    @Test
    public void widgetsOpenTheirScreensAndFollowPasswordAndFaceSettings() throws InterruptedException {
        int fileSafe = bindAndUpdate(1, FileSafeAppWidgetProvider.class);
        int security = bindAndUpdate(2, SecuritySettingAppWidgetProvider.class);

        // No secret yet: every tile opens the verify page.
        Intent tile = click(fileSafe, R.id.picLinearLayout);
        // Without a secret the file tile's intent goes to the verify page and carries these
        // from_source and isFromXspace extras.
        assertEquals("com.vivo.xspace.action.VERIFY_PAGE", tile.getAction());
        assertEquals("12", tile.getStringExtra("from_source"));
        assertTrue(tile.getBooleanExtra("isFromXspace", false));
        assertEquals("com.vivo.xspace.action.SECURITY_SETTING_WIDGET_TRANSIT",
                click(security, R.id.security_app_widget_root_rl).getAction());

        // A secret is set: the password observer rebuilds the tiles to open the safe's folders.
        Settings.Secure.putInt(app.getContentResolver(), "secret_password_type", 1);
        // Writing the setting alone changes nothing: notifyChange wakes the registered observer,
        // and the idle runs its rebuild before the next click.
        app.getContentResolver().notifyChange(Settings.Secure.getUriFor("secret_password_type"), null);
        ShadowLooper.idleMainLooper();
        tile = click(fileSafe, R.id.otherLinearLayout);
        assertEquals("com.vivo.filemanager.intent.action.OPEN_XSPACE", tile.getAction());
        assertEquals("4", tile.getStringExtra("jump_dest"));

        // Face unlock on: its broadcast sends both widgets through the face check first.
        XSpaceSPUtils.setFaceDetectEnable(app, true);
        // The widgets change only once the face-detect change has been handled on the main looper,
        // hence the idle before clicking.
        ShadowLooper.idleMainLooper();
        tile = click(fileSafe, R.id.docLinearLayout);
        assertEquals("com.vivo.xspace.action.APP_LAUNCH_FACE_DETECT_PAGE", tile.getAction());
        assertEquals("FILE_SAFE_WIDGET_TYPE_DOC", tile.getStringExtra("from_widget"));
        assertEquals("SECURITY_SETTING_WIDGET",
                click(security, R.id.security_app_widget_root_rl).getStringExtra("from_widget"));

        // The file-statistics widget is updated from its own thread and shows the app's ring view.
        int statistics = bindAndUpdate(3, FileStatisticsAppWidgetProvider.class);
        // The update arrives from another thread, so the loop polls up to 100 times at 20 ms,
        // about 2 seconds, until a view exists for the id.
        View shown = null;
        for (int i = 0; i < 100 && shown == null; i++) {
            Thread.sleep(20);
            shown = shadowOf(manager).getViewFor(statistics);
        }
        assertTrue(shown.findViewById(R.id.layout_filestatistics) instanceof FileStatisticsView);
    }

    private int bindAndUpdate(int widgetId, Class<?> provider) {
        ComponentName name = new ComponentName(app, provider);
        shadowOf(manager).bindAppWidgetId(widgetId, name);
        // setComponent sends the update to this provider only, and the id array tells it which
        // widget to build.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(name)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {widgetId}));
        // Idling runs the provider so the views exist before the caller clicks.
        ShadowLooper.idleMainLooper();
        return widgetId;
    }

    private Intent click(int widgetId, int viewId) {
        // The click's intent is read with getNextStartedActivity, which also removes it, so each
        // click is checked against its own intent.
        shadowOf(manager).getViewFor(widgetId).findViewById(viewId).performClick();
        return shadowOf(app).getNextStartedActivity();
    }
}
