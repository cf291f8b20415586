/*
 * Hosts a tips web page in a WebView and switches between a loading view, the page content and an
 * error panel. onCreate reads jumpId and needFilter from the intent, finds the views, then creates
 * the WebView. That setup reads those values and the night-mode flag. It then loads the
 * environment-specific page URL. The nested WebView and chrome clients send progress, page
 * completion and main-frame errors back to the activity. The pageState and loadFailed fields
 * decide which view is visible and which status bar color is set. Destroying the activity tears
 * the WebView down.
 */
package com.vivo.tipshelper.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.vivo.ic.webview.CommonWebView;
import com.vivo.ic.webview.HtmlWebChromeClient;
import com.vivo.ic.webview.HtmlWebViewClient;
import com.vivo.ic.webview.IBridge;
import com.vivo.tipshelper.R;
import com.vivo.tipshelper.data.NetEnv;
import com.vivo.tipshelper.util.common.ReflectUtil;
import com.vivo.tipshelper.util.common.SLog;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import device.FileSortPrefs;
import device.FontScaleUtil;
import device.JsBridge;
import device.NetworkUtil;
import device.TipsServerConfig;
import device.ViewUtil;
import app.device.SystemInfoUtil;

/**
 * tips to tips详情页中转
 */
public class TipsJumperActivity extends Activity {

    private static final String TAG = "TipsJumperActivity";

    /**
     * Host suffixes accepted for http(s) navigation. Because the entry starts with a dot,
     * a.tips.example matches but tips.example itself and eviltips.example do not.
     */
    private static final Set<String> allowedHosts = new HashSet<>();

    private RelativeLayout wrapContent;
    private FrameLayout contentContainer;
    private CommonWebView webView;
    private NetWorkExceptionView exceptionView;
    private LoadingView loadingView;
    /**
     * 1 loading, 2 content, 3 failed, as set by showState and onDetailPageLoadFail. The scroll
     * listener reacts only in state 2.
     */
    private int pageState;
    /**
     * Set by both failure paths and cleared only by showState(1). It stops onPageFinished from
     * replacing the error panel and keeps the status bar white after a failure.
     */
    private boolean loadFailed;
    private boolean underNightMode;
    private RelativeLayout webTitleView;
    private RelativeLayout coverTitleView;
    private ImageView coverTitleBack;
    /**
     * Stays -1 when the intent lacks the extra. It must be filled before setupWebView hands it to
     * JsBridge.
     */
    private int jumpId = -1;
    private boolean needFilter = false;
    private JsBridge jsBridge;

    static {
        allowedHosts.add(".tips.example");
    }

    /**
     * Returns true for schemes other than http and https. For http(s) it requires a host that
     * equals the configured server's host or ends with an allowedHosts suffix, compared in lower
     * case.
     */
    private static boolean isAllowedUrl(Uri uri) {
        String scheme = uri.getScheme();
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            return true;
        }
        String host = uri.getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        if (host.equalsIgnoreCase(Uri.parse(TipsServerConfig.getServerUrl()).getHost())) {
            return true;
        }
        for (String suffix : allowedHosts) {
            if (host.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows exactly one of content, loading and error views for states 1 to 3. Only state 1 clears
     * loadFailed. Unknown states return early and leave both the views and the status bar
     * unchanged.
     */
    private void showState(int stateType) {
        switch (stateType) {
            case 1:
                // 加载中
                loadFailed = false;
                pageState = 1;
                ViewUtil.setViewVisibility(contentContainer, View.GONE);
                ViewUtil.setViewVisibility(loadingView, View.VISIBLE);
                ViewUtil.setViewVisibility(exceptionView, View.GONE);
                break;
            case 3:
                // 加载失败
                pageState = 3;
                ViewUtil.setViewVisibility(contentContainer, View.GONE);
                ViewUtil.setViewVisibility(loadingView, View.GONE);
                ViewUtil.setViewVisibility(exceptionView, View.VISIBLE);
                if (exceptionView != null) {
                    // The panel type comes from the current connectivity: reachable network gives
                    // 2, none gives 1.
                    if (NetworkUtil.isNetworkAvailable(this)) {
                        exceptionView.setExceptionType(2);
                    } else {
                        exceptionView.setExceptionType(1);
                    }
                }
                if (webTitleView != null) {
                    // Raises the opaque title bar above the error panel so the back button stays
                    // usable.
                    webTitleView.bringToFront();
                    ViewUtil.setViewVisibility(webTitleView, View.VISIBLE);
                }
                break;
            case 2:
                // 内容展示
                pageState = 2;
                ViewUtil.setViewVisibility(contentContainer, View.VISIBLE);
                ViewUtil.setViewVisibility(loadingView, View.GONE);
                ViewUtil.setViewVisibility(exceptionView, View.GONE);
                break;
            default:
                return;
        }
        updateStatusBar();
    }

    private void setupWebView(CommonWebView webView) {
        webView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (pageState == 2) {
                    // Fades the title bar in over the first 800 px of scroll and fades the cover
                    // back button out in step. For example, scrollY 400 gives alpha 0.5 for both.
                    float titleBarAlpha = Math.min(scrollY * 0.00125f, 1.0f);
                    if (webTitleView != null) {
                        webTitleView.setAlpha(titleBarAlpha);
                    }
                    if (coverTitleBack != null) {
                        coverTitleBack.setAlpha(1 - titleBarAlpha);
                    }
                }
            }
        });
        HtmlWebViewClient webViewClient = new TipsWebViewClient(this, webView, webView);
        float appFontScaleRatio = FontScaleUtil.computeRatio(FontScaleUtil.getFontScale(this));
        SLog.d(TAG, "appFontScaleRatio = " + appFontScaleRatio);
        // The 1.88 cap matches the maxFontScaleRatio value that buildUrl puts in the page URL.
        webViewClient.setFontMultiple(true, appFontScaleRatio, 1.88f);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new TipsWebChromeClient(this));
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        WebSettings settings = webView.getSettings();
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setJavaScriptEnabled(true);
        webView.setClickable(true);
        webView.setScrollContainer(false);
        webView.setDrawingCacheEnabled(false);
        settings.setLoadWithOverviewMode(true);
        // Exposed to page scripts as the global "request". It uses jumpId and needFilter, so
        // parseIntent must run before this.
        jsBridge = new JsBridge(this, jumpId, needFilter);
        webView.addJavascriptInterface(jsBridge, "request");
        // Remote debugging is on in every environment except ENV_USER.
        CommonWebView.setWebContentsDebuggingEnabled(TipsServerConfig.getEnv() != NetEnv.ENV_USER);
        // underNightMode is captured in initView before the WebView is created, so a later theme
        // change is not applied here.
        if (underNightMode) {
            ReflectUtil.setWebViewDarkMode(settings, 2);
        } else {
            ReflectUtil.setWebViewDarkMode(settings, 0);
        }
    }

    /**
     * Shows the loading view first. If WebView creation failed, the page is never requested and
     * the loading view stays.
     */
    private void loadUrl(String url) {
        showState(1);
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    private void updateStatusBar() {
        int naviBarColor = Color.WHITE;
        // The color is white unless night mode is on and no failure has been recorded. For
        // example, night mode with loadFailed true still gives white.
        if (underNightMode && getResources() != null) {
            if (!loadFailed) {
                naviBarColor = getResources().getColor(R.color.tips_sdk_night_mode_nav_color);
            }
        }
        FileSortPrefs.setStatusBarColor(this, naviBarColor);
    }

    /**
     * Detaches the container and its children from the layout before destroying the WebView. After
     * this the webView field must not be used.
     */
    private void releaseWebView() {
        if (contentContainer != null) {
            contentContainer.removeAllViews();
        }
        if (contentContainer != null) {
            ViewParent parent = contentContainer.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(contentContainer);
            }
            if (webView != null) {
                webView.clearCache(true);
                webView.stopLoading();
                WebSettings settings = webView.getSettings();
                settings.setJavaScriptEnabled(false);
                webView.clearHistory();
                webView.clearView();
                webView.removeAllViews();
                webView.setWebChromeClient(null);
                webView.setWebViewClient(null);
                webView.destroy();
            }
        }
    }

    /**
     * Starts from the production page, swaps in the pre or test page for those environments and
     * lets TipsServerConfig map it. Query parameters are then appended, beginning with "?".
     */
    private String buildUrl() {
        String url = "https://tipsstatic.tips.example/tipsstatic/embed-list.html";
        switch (TipsServerConfig.getEnv()) {
            case ENV_PRE:
                url = "https://tipsstatic-pre.tips.example/tipsstatic/embed-list.html";
                break;
            case ENV_TEST:
                url = "https://tipsstatic-test.tips.example/tipsstatic/embed-list.html";
                break;
        }
        // The page is served by the tips server the run configured.
        url = TipsServerConfig.getPageUrl(url);
        url = url + "?deviceType=" + SystemInfoUtil.getDeviceType();
        url = url + "&isiqoo=" + SystemInfoUtil.isIqooDevice();
        url = url + "&romVersion=" + SystemInfoUtil.getRomVersion();

        //平板将设备类型区分出来
        if (SystemInfoUtil.isTablet()) {
            // Tablets get an extra device=2 parameter. Other devices send none.
            url = url + "&device=" + "2";
        }
        url = url + "&maxFontScaleRatio=1.88&fontMultiple=true";
        //SDK所需要参数
        url = url + "&comefrom=1";
        url = url + "&isSdk=1";
        // 深色模式
        url = url + "&isDarkMode=" + SystemInfoUtil.isNightMode(this);
        return url;
    }

    /**
     * Any failure while reading extras is ignored, leaving jumpId -1 and needFilter false.
     */
    private void parseIntent() {
        try {
            Intent intent = getIntent();
            if (intent != null) {
                jumpId = intent.getIntExtra("jumpId", -1);
                needFilter = intent.getBooleanExtra("needFilter", false);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Order matters here: underNightMode and the views must be set before initWebView, which reads
     * them, and updateStatusBar runs once the views exist.
     */
    private void initView() {
        underNightMode = ViewUtil.isUnderNightMode(this);
        SLog.v(TAG, "initView: mUnderNightMode " + underNightMode);
        wrapContent = findViewById(R.id.wrap_content);
        contentContainer = findViewById(R.id.author_homepage_fl_content_container);
        exceptionView = findViewById(R.id.exception_view);
        loadingView = findViewById(R.id.loading_view);
        webTitleView = findViewById(R.id.wrap_web_title_view);
        coverTitleView = findViewById(R.id.cover_title_view);
        coverTitleBack = findViewById(R.id.cover_title_back);
        ReflectUtil.setViewNightMode(coverTitleBack, 0);
        coverTitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageView titleBack = findViewById(R.id.title_back);
        ReflectUtil.setViewNightMode(titleBack, 0);
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Restarts the load with a freshly built URL, which also clears loadFailed through
        // showState(1).
        exceptionView.setRefreshClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showState(1);
                loadUrl(buildUrl());
            }
        });
        initWebView();
        FileSortPrefs.setLightStatusBar(this, true);
        updateStatusBar();
    }

    /**
     * Does nothing when the container is missing. A creation failure is logged and leaves the page
     * without a WebView.
     */
    private void createWebView() {
        if (contentContainer == null) {
            return;
        }
        if (webView != null) {
            contentContainer.removeView(webView);
            webView.clearCache(true);
            webView.stopLoading();
            webView.removeAllViews();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.destroy();
        }
        Context applicationContext = getApplicationContext();
        if (webView == null) {
            try {
                SLog.w(TAG, "create credential protected context.");
                // Calls createCredentialProtectedStorageContext through reflection. If that fails,
                // the plain application context is used instead.
                applicationContext = (Context) Context.class.getMethod("createCredentialProtectedStorageContext").invoke(getApplicationContext());
            } catch (Exception e) {
                SLog.w(TAG, "create credential protected context error.");
            }
            try {
                SLog.v(TAG, "INIT");
                webView = new CommonWebView(applicationContext);
                webView.setHorizontalScrollBarEnabled(false);
                webView.setVerticalScrollBarEnabled(false);
                webView.setNestedScrollingEnabled(false);
                // A transparent background lets the activity background show until the page
                // paints.
                webView.setBackgroundColor(0);
                setupWebView(webView);
                contentContainer.addView(webView, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            } catch (Throwable e) {
                SLog.e(TAG, e);
            }
        }
    }

    private void initWebView() {
        createWebView();
    }

    /**
     * Shows the error panel like showState(3), but the panel type comes from the caller. "1", "2"
     * and "3" map to the matching types, and any other text leaves the previous type on screen.
     */
    public void onDetailPageLoadFail(String failType) {
        SLog.e(TAG, "onDetailPageLoadFail...");
        loadFailed = true;
        pageState = 3;
        ViewUtil.setViewVisibility(contentContainer, View.GONE);
        ViewUtil.setViewVisibility(loadingView, View.GONE);
        ViewUtil.setViewVisibility(exceptionView, View.VISIBLE);
        if (exceptionView != null) {
            if ("2".equals(failType)) {
                exceptionView.setExceptionType(2);
            } else if ("1".equals(failType)) {
                exceptionView.setExceptionType(1);
            } else if ("3".equals(failType)) {
                exceptionView.setExceptionType(3);
            }
        }
        if (webTitleView != null) {
            webTitleView.bringToFront();
            ViewUtil.setViewVisibility(webTitleView, View.VISIBLE);
        }
        updateStatusBar();
    }

    /**
     * Marks the failure before showState(3) so a later onPageFinished cannot switch to the content
     * view.
     */
    public void onDetailPageLoadError() {
        SLog.e(TAG, "onDetailPageLoadError...");
        loadFailed = true;
        showState(3);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The transparent status bar is set before super.onCreate. Phones are locked to portrait,
        // tablets are not.
        FileSortPrefs.setTransparentStatusBar(this);
        if (!SystemInfoUtil.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tips_jumper);
        parseIntent();
        initView();
        loadUrl(buildUrl());
    }


    @Override
    protected void onDestroy() {
        // Releases the WebView before the activity finishes tearing down.
        releaseWebView();
        super.onDestroy();
    }

    private static class TipsWebViewClient extends HtmlWebViewClient {

        /**
         * A weak reference, so callbacks arriving after the activity is gone do nothing.
         */
        private final WeakReference<TipsJumperActivity> activityRef;

        TipsWebViewClient(Context context, IBridge iBridge, CommonWebView webView) {
            super(context, iBridge, webView);
            // The cast requires the context to be a TipsJumperActivity, or construction throws
            // ClassCastException.
            this.activityRef = new WeakReference<>((TipsJumperActivity) context);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Returning true cancels navigation to any URL that isAllowedUrl rejects. Other URLs
            // go to the base client.
            if (request != null && request.getUrl() != null && !isAllowedUrl(request.getUrl())) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url != null && !isAllowedUrl(Uri.parse(url))) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            TipsJumperActivity activity = activityRef.get();
            // WebView also calls onPageFinished after a failed load, so loadFailed keeps the error
            // panel from being replaced.
            if (activity != null && !activity.loadFailed) {
                activity.showState(2);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            TipsJumperActivity activity = activityRef.get();
            // Only main-frame failures switch the page to the error panel. Failing sub-resources
            // are ignored.
            if (activity != null && request.isForMainFrame()) {
                activity.onDetailPageLoadError();
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            TipsJumperActivity activity = activityRef.get();
            if (activity != null && request.isForMainFrame()) {
                // An HTTP error status on the main page counts as a server error, type 3.
                activity.onDetailPageLoadFail("3");
            }
        }
    }

    /**
     * Forwards load progress from WebView to the activity's loading view, through a weak reference
     * to the activity.
     */
    private static final class TipsWebChromeClient extends HtmlWebChromeClient {

        private final WeakReference<TipsJumperActivity> activityRef;

        TipsWebChromeClient(Context context) {
            super(context);
            this.activityRef = new WeakReference<>((TipsJumperActivity) context);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            TipsJumperActivity activity = activityRef.get();
            if (activity != null && activity.loadingView != null) {
                activity.loadingView.setProgress(newProgress);
            }
        }
    }
}
