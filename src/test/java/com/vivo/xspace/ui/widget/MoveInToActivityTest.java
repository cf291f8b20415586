/*
 * Robolectric tests of the widget's move-in chooser. A click on a source view starts a picker for
 * result; the test feeds a result back through the shadow activity and checks the VERIFY_PAGE
 * intent the chooser starts next. startedForResult drains the started-for-result queue until the
 * wanted action appears. A second test covers a chooser opened without extras and the security box
 * activity.
 */
package com.vivo.xspace.ui.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.vivo.xspace.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

/** The widget's chooser picks files in the gallery or the file manager, then asks VERIFY_PAGE to move them. */
@RunWith(RobolectricTestRunner.class)
public class MoveInToActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void galleryAndFileManagerPicksStartTheMoveIn() {
        // widget_come_to set to 1 gives the chooser its source; without extras it finishes at
        // once, as the second test shows.
        MoveInToActivity chooser = Robolectric.buildActivity(MoveInToActivity.class,
                new Intent(app, MoveInToActivity.class).putExtra("widget_come_to", 1)).setup().get();

        chooser.findViewById(R.id.move_in_to_pic).performClick();
        Intent pick = startedForResult(chooser, "com.vivo.gallery.ACTION_PICK_MULTI");
        ArrayList<Integer> picked = new ArrayList<>();
        picked.add(4);
        picked.add(9);
        // receiveResult delivers the picked media ids to the chooser's onActivityResult as an
        // Integer list.
        shadowOf(chooser).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putIntegerArrayListExtra("selected_media_ids", picked));
        Intent verify = shadowOf(app).getNextStartedActivity();
        assertEquals("com.vivo.xspace.action.VERIFY_PAGE", verify.getAction());
        assertEquals("99", verify.getStringExtra("from_source"));
        assertEquals(1, verify.getIntExtra("xspace_move_file_in_or_out", -1));
        assertEquals(1, verify.getIntExtra("location_select_type", -1));
        // The Integer ids 4 and 9 must arrive as the long array mediaId_list.
        assertArrayEquals(new long[]{4, 9}, verify.getLongArrayExtra("mediaId_list"));

        chooser.findViewById(R.id.move_in_to_all).performClick();
        Intent select = startedForResult(chooser, "com.android.filemanager.select.files");
        ArrayList<Uri> uris = new ArrayList<>();
        // A file-manager pick comes back as content URIs; the expected id 12 is this URI's last
        // segment.
        uris.add(Uri.parse("content://media/external/file/12"));
        shadowOf(chooser).receiveResult(select, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("uris", uris));
        verify = shadowOf(app).getNextStartedActivity();
        assertEquals("com.vivo.xspace.action.VERIFY_PAGE", verify.getAction());
        assertArrayEquals(new long[]{12}, verify.getLongArrayExtra("mediaId_list"));
    }

    @Test
    public void chooserWithoutSourceClosesAndSafeBoxOpensTheFileManager() {
        Activity chooser = Robolectric.buildActivity(MoveInToActivity.class).setup().get();
        assertTrue(chooser.isFinishing());

        // Opening the security box activity must start the file manager and finish straight away.
        Activity box = Robolectric.buildActivity(SecurityBoxActivity.class).setup().get();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals("com.vivo.filemanager.intent.action.OPEN_XSPACE", open.getAction());
        assertEquals("com.android.filemanager", open.getPackage());
        assertEquals("8", open.getStringExtra("jump_dest"));
        assertTrue(box.isFinishing());
    }

    /**
     * Pops started-for-result intents until one has the wanted action, dropping any started before
     * it, and throws when none matches; each pop consumes the queue, so the second lookup sees
     * only intents not yet taken.
     */
    private static Intent startedForResult(Activity activity, String action) {
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if (action.equals(next.intent.getAction())) {
                return next.intent;
            }
        }
        throw new AssertionError("not started: " + action);
    }
}
