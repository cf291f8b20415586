// Stand-in for the vendor web view SDK's com.vivo.ic.webview.CommonWebView (not on Maven Central).
package com.vivo.ic.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** The SDK's web view: a plain android.webkit.WebView that is also the page's bridge. */
public class CommonWebView extends WebView implements IBridge {
    public CommonWebView(Context context) {
        super(context);
    }

    public CommonWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
