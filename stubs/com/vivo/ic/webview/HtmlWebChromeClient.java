// Stand-in for the vendor web view SDK's com.vivo.ic.webview.HtmlWebChromeClient (not on Maven Central).
package com.vivo.ic.webview;

import android.content.Context;
import android.webkit.WebChromeClient;

/** Chrome client bound to the context that shows the page. */
public class HtmlWebChromeClient extends WebChromeClient {
    protected final Context mContext;

    public HtmlWebChromeClient(Context context) {
        this.mContext = context;
    }
}
