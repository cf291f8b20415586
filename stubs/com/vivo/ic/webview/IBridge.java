// Stand-in for the vendor web view SDK's bridge type com.vivo.ic.webview.IBridge (not on Maven Central).
package com.vivo.ic.webview;

/** The page-to-app bridge a web view client works with; CommonWebView is one. */
public interface IBridge {
}
