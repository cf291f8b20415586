/*
 * Opens FileListActivity over two hidden photos and waits for the grid's adapter to hold both. A
 * long press on the first cell starts edit mode. The shadow accessibility manager is then switched
 * on with touch exploration, and the second cell is tapped twice. After the first tap the last
 * announcement must be speak_kill_select, and after the second tap speak_kill_unselect.
 */
package com.vivo.xspace.filecheck;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import androidx.recyclerview.widget.RecyclerView;

import com.vivo.xspace.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAccessibilityManager;

import java.util.List;

/** The images tab's grid in edit mode: a tap checks or unchecks a photo. */
@RunWith(RobolectricTestRunner.class)
public class ImageGridTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void talkBackSpeaksTheStateThatATapLeaves() throws Exception {
        HiddenMedia media = new HiddenMedia(app);
        media.add("photo0.jpg", HiddenMedia.HIDDEN, 1, 100);
        media.add("photo1.jpg", HiddenMedia.HIDDEN, 1, 101);
        FileListActivity page = Robolectric.buildActivity(FileListActivity.class).setup().get();
        RecyclerView grid = page.findViewById(R.id.list);
        // The adapter may still be null before the scan delivers, so it is checked before its
        // count.
        HiddenMedia.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2);
        DragSelectTest.layout(grid);
        grid.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        DragSelectTest.layout(grid);

        ShadowAccessibilityManager talkBack = shadowOf(app.getSystemService(AccessibilityManager.class));
        // Both flags are set on the shadow, which records every sent event for
        // getSentAccessibilityEvents.
        talkBack.setEnabled(true);
        talkBack.setTouchExplorationEnabled(true);
        View card = grid.findViewHolderForAdapterPosition(1).itemView;
        card.performClick();
        assertEquals(app.getString(R.string.speak_kill_select), lastAnnouncement(talkBack));
        card.performClick();
        assertEquals(app.getString(R.string.speak_kill_unselect), lastAnnouncement(talkBack));
    }

    /**
     * Walks the events in send order and keeps the first text item of the latest TYPE_ANNOUNCEMENT
     * whose text is non-empty. It returns null if there is none, which fails the string
     * comparison.
     */
    private static String lastAnnouncement(ShadowAccessibilityManager talkBack) {
        String text = null;
        for (AccessibilityEvent event : talkBack.getSentAccessibilityEvents()) {
            List<CharSequence> words = event.getText();
            if (event.getEventType() == AccessibilityEvent.TYPE_ANNOUNCEMENT && !words.isEmpty()) {
                text = words.get(0).toString();
            }
        }
        return text;
    }
}
