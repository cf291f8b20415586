// Stand-in for the vendor tips SDK's JavaScript bridge device.JsBridge (not on Maven Central).
package device;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.vivo.tipshelper.ui.TipsJumperActivity;

/**
 * The object the tips page reaches as "request": it reads which tips to show and reports a page
 * that failed to load its data.
 */
public class JsBridge {
    private final Activity activity;
    private final int jumpId;
    private final boolean needFilter;

    public JsBridge(Activity activity, int jumpId, boolean needFilter) {
        this.activity = activity;
        this.jumpId = jumpId;
        this.needFilter = needFilter;
    }

    @JavascriptInterface
    public int getJumpId() {
        return jumpId;
    }

    @JavascriptInterface
    public boolean isNeedFilter() {
        return needFilter;
    }

    /** failType "1" no connection, "2" network error, "3" server error. */
    @JavascriptInterface
    public void onLoadFail(final String failType) {
        if (activity instanceof TipsJumperActivity && !activity.isFinishing()) {
            activity.runOnUiThread(() -> ((TipsJumperActivity) activity).onDetailPageLoadFail(failType));
        }
    }
}
