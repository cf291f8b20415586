/*
 * Covers the Settings-side entry points. FromSettingActivity and TipsVerifyActivity each start the
 * verify page with their own from_source and then finish. SettingsInjectTileProvider and the
 * search index both follow the settings-entrance pref.
 */
package com.vivo.xspace.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.vivo.xspace.common.data.utils.XSpaceSPUtils;
import com.vivo.xspace.common.setting.SettingsInjectTileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** The Settings entries lead to the verify page and answer Settings from the prefs. */
@RunWith(RobolectricTestRunner.class)
public class SettingsEntryTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void settingsEntryStartsVerifyPageWithSourceOneAndFinishes() {
        // The come_from extra must reach the verify page unchanged, along with from_source "1".
        Activity entry = Robolectric.buildActivity(FromSettingActivity.class,
                new Intent("com.vivo.xspace.action.SEARCH_ENTRANCE").putExtra("come_from", "search")).setup().get();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals("com.vivo.xspace.action.VERIFY_PAGE", next.getAction());
        assertEquals("com.vivo.xspace", next.getPackage());
        assertEquals("1", next.getStringExtra("from_source"));
        assertEquals("search", next.getStringExtra("come_from"));
        assertTrue(entry.isFinishing());
    }

    @Test
    public void tipsEntryStartsVerifyPageWithSourceEight() {
        Activity entry = Robolectric.buildActivity(TipsVerifyActivity.class).setup().get();
        assertEquals("8", shadowOf(app).getNextStartedActivity().getStringExtra("from_source"));
        assertTrue(entry.isFinishing());
    }

    @Test
    public void tileAndSearchIndexFollowTheSettingsEntrancePref() {
        // The tile provider is called directly; isSupport reads the key hint from the extras
        // bundle.
        SettingsInjectTileProvider tile = Robolectric.setupContentProvider(SettingsInjectTileProvider.class);
        Bundle hint = new Bundle();
        hint.putString("com.android.settings.keyhint", "one");

        XSpaceSPUtils.setSettingsRawEntranceShow(app, true);
        assertTrue(tile.call("isSupport", null, hint).getBoolean("vivo.settings.support"));
        // With the entrance shown, the search index reports no non-indexable keys (null).
        assertNull(FromSettingActivity.SEARCH_INDEX_DATA_PROVIDER.getNonIndexableKeys(app));

        // With the entrance hidden, the tile is unsupported and only the "xspace" key is left out
        // of search.
        XSpaceSPUtils.setSettingsRawEntranceShow(app, false);
        assertFalse(tile.call("isSupport", null, hint).getBoolean("vivo.settings.support"));
        assertEquals(Collections.singletonList("xspace"),
                FromSettingActivity.SEARCH_INDEX_DATA_PROVIDER.getNonIndexableKeys(app));
        assertFalse("no extras: never supported",
                tile.call("isSupport", null, null).getBoolean("vivo.settings.support"));
    }
}
