// Stand-in for the vendor tips SDK's accessibility helper helper.AccessibilityHelper (not on Maven Central).
package helper;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

/** Sets what TalkBack reads for a view. */
public final class AccessibilityHelper {
    private static final AccessibilityHelper INSTANCE = new AccessibilityHelper();

    private AccessibilityHelper() {
    }

    public static AccessibilityHelper getInstance() {
        return INSTANCE;
    }

    /**
     * With asClickAction the text becomes the label of the view's click action ("double tap to
     * <text>"); otherwise it is the view's description.
     */
    public void setAccessibilityText(View view, final String text, boolean asClickAction) {
        if (view == null) {
            return;
        }
        if (!asClickAction) {
            view.setContentDescription(text);
            return;
        }
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.addAction(new AccessibilityNodeInfo.AccessibilityAction(
                        AccessibilityNodeInfo.ACTION_CLICK, text));
            }
        });
    }

    public void setAccessibilityDescription(View view, String description) {
        if (view != null) {
            view.setContentDescription(description);
        }
    }
}
