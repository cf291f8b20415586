/*
 * Tests NewOSGuideActivity, the guide opened after a first verified entry, as VerifyActivity
 * starts it, with the verify intent in "intent_from_verify". Whether the space is ready (the
 * pro-user flag) decides the start: not ready, the next button is hidden and a loading status
 * shows until the PROUSER_INIT_DONE broadcast arrives. Ready, the tips page with next and skip,
 * and the last page's button enters the space. That entry starts the splash screen, or, when the
 * verify page already let the dock's slide entry through, only notifies the dock and sets the
 * launcher status. shows searches a view tree for visible text, so assertions need no ids for the
 * pages' own views.
 */
package com.vivo.xspace.common.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.vivo.xspace.R;
import com.vivo.xspace.common.data.utils.XSpaceSPUtils;
import com.vivo.xspace.common.data.utils.XSpaceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The first-run guide after verification pages its tips, waits for the space, then enters it. */
@RunWith(RobolectricTestRunner.class)
public class NewOSGuideTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private NewOSGuideActivity startFromVerify() {
        Intent fromVerify = new Intent("com.vivo.xspace.action.VERIFY_PAGE").putExtra("from_source", "1");
        NewOSGuideActivity guide = Robolectric.buildActivity(NewOSGuideActivity.class,
                new Intent(app, NewOSGuideActivity.class).putExtra("intent_from_verify", fromVerify)).setup().get();
        // One second of looper time lets the pager lay out its first page and lets delayed setup
        // run before the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return guide;
    }

    /**
     * Depth-first search for a TextView on screen with exactly this text; isShown also needs every
     * ancestor visible.
     */
    private static boolean shows(View view, String text) {
        // contentEquals compares the characters, so styled or spanned text still matches a plain
        // String.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void waitsForTheSpaceThenNextEntersIt() {
        // Space not ready and no privacy pass from the verify page: the guide must wait and then
        // start the launcher itself.
        XSpaceSPUtils.setProUserSetted(app, false);
        XSpaceUtils.privacyVerified = false;
        NewOSGuideActivity guide = startFromVerify();
        ViewPager2 pager = guide.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getItemCount());
        assertTrue("the first tip page", shows(pager, guide.getString(R.string.profile_guide_func_switch)));
        View next = guide.findViewById(R.id.next);
        assertEquals(View.INVISIBLE, next.getVisibility());
        assertEquals(guide.getString(R.string.profile_env_loadding), ((TextView) guide.findViewById(R.id.tv_status)).getText());

        // Made explicit to the app's own package so the guide's receiver gets it.
        app.sendBroadcast(new Intent("com.vivo.xspace.PROUSER_INIT_DONE").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, next.getVisibility());
        assertEquals(guide.getString(R.string.profile_env_loadding_done), ((TextView) guide.findViewById(R.id.tv_status)).getText());

        next.performClick();
        Intent launcher = shadowOf(app).getNextStartedActivity();
        assertTrue(launcher.getComponent().getClassName().endsWith("VirtualSystemSplashActivity"));
        assertTrue(guide.isFinishing());
        // Entering clears the OS41 first-entry flag, so VerifyActivity will not open this guide
        // again.
        assertFalse(XSpaceSPUtils.isFirstEnterXspaceOs41(app));
    }

    @Test
    public void readySpacePagesTheTipsAndADockEntryNotifiesTheDockInsteadOfStartingTheLauncher() {
        // Ready space with the dock's entry already verified: the tips page at once, and entry
        // goes through the dock.
        XSpaceSPUtils.setProUserSetted(app, true);
        XSpaceUtils.privacyVerified = true; // the verify page let the dock's slide entry through
        // A one-element array, because the anonymous observer can only change a final variable's
        // contents.
        boolean[] dockNotified = new boolean[1];
        app.getContentResolver().registerContentObserver(XSpaceUtils.dockShowSlideUri, false,
                new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange) {
                        dockNotified[0] = true;
                    }
                });
        NewOSGuideActivity guide = startFromVerify();
        ViewPager2 pager = guide.findViewById(R.id.viewpager);
        TextView next = guide.findViewById(R.id.next);
        assertEquals(View.VISIBLE, guide.findViewById(R.id.skip).getVisibility());
        assertEquals(guide.getString(com.vivo.xspace.common.R.string.vspace_common_next), next.getText());

        next.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The first click only pages forward: from item 0 to item 1, the last of the two pages.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("the last page starts", guide.getString(R.string.virtual_main_btn_start), next.getText());
        assertEquals(View.INVISIBLE, guide.findViewById(R.id.skip).getVisibility());

        next.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(dockNotified[0]);
        // The launcher status is still set to 1 on this path, even though no launcher is started.
        assertEquals(1, Settings.Secure.getInt(app.getContentResolver(), "xspace_launcher_status", 0));
        assertNull("the dock shows the space: no launcher start", shadowOf(app).getNextStartedActivity());
        assertTrue(guide.isFinishing());
    }
}
