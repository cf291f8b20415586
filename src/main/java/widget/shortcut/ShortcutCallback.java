/*
 * Declares deep-shortcut callbacks: one supplies widget shortcut data as a string, and three
 * receive change, event and removal notices.
 */
package widget.shortcut;

import android.os.Bundle;

public interface ShortcutCallback {

    String getWidgetDeepShortcutsData();

    void onDeepShortcutsChanged(String type, Bundle shortcuts);

    void onDeepShortcutEvent(int eventtype, Bundle shortcut);

    void onDeepShortcutRemoved(int id);
}
