// Stand-in for the vendor web view SDK's com.vivo.ic.webview.HtmlWebViewClient (not on Maven Central).
package com.vivo.ic.webview;

import android.content.Context;
import android.webkit.WebViewClient;

/** Web view client that keeps its bridge and draws the page text at the app's font ratio. */
public class HtmlWebViewClient extends WebViewClient {
    protected final Context mContext;
    protected final IBridge mBridge;
    protected final CommonWebView mWebView;

    public HtmlWebViewClient(Context context, IBridge bridge, CommonWebView webView) {
        this.mContext = context;
        this.mBridge = bridge;
        this.mWebView = webView;
    }

    /** With enable, the page text is zoomed by ratio, at most maxRatio (e.g. 1.3 gives 130%). */
    public void setFontMultiple(boolean enable, float ratio, float maxRatio) {
        if (mWebView == null) {
            return;
        }
        float zoom = enable ? Math.min(ratio, maxRatio) : 1.0f;
        mWebView.getSettings().setTextZoom(Math.round(zoom * 100));
    }
}
