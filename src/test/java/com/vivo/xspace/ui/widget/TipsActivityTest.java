/*
 * Robolectric tests of the tips entry, the tips web page and its feedback dialog. For the page, a
 * local JDK HttpServer answers with the status held in the status field. engineLoads plays the web
 * view's part: it fetches the last loaded URL and reports the outcome to the page's WebViewClient,
 * so the test can check which panel each outcome shows. The other tests cover the entry finishing
 * without a jump while a guide task runs in multi-window mode, and the dialog's issue rows and
 * commit button.
 */
package com.vivo.xspace.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;
import com.vivo.tipshelper.ui.FeedbackDialog;
import com.vivo.tipshelper.ui.TipsJumperActivity;
import com.vivo.xspace.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The tips entry opens the tips page from the configured server and shows its states. */
@RunWith(RobolectricTestRunner.class)
public class TipsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Request URIs the server has received, in arrival order; the server's handler appends to it.
     */
    private final List<String> requests = new ArrayList<>();
    /**
     * Status the handler answers with; it starts at 500 so the first load fails, and the test sets
     * it to 200 before refreshing.
     */
    private int status = 500;

    @Test
    public void tipsPageLoadsFromTheServerAndShowsLoadingAndErrorStates() throws Exception {
        // Binds the loopback address on port 0 so the system picks a free port, read back below
        // for the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            byte[] page = "<html><body>tips</body></html>".getBytes("UTF-8");
            // The body is sent even with a 500, with its byte length as the content length.
            exchange.sendResponseHeaders(status, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
        });
        server.start();
        // Points the tips server address at this local server through the tips.server.url system
        // property.
        System.setProperty("tips.server.url", "http://localhost:" + server.getAddress().getPort());

        Activity entry = Robolectric.buildActivity(TipsActivity.class).setup().get();
        // The entry only forwards: it starts the jumper activity and finishes.
        assertTrue(entry.isFinishing());
        Intent jump = shadowOf(app).getNextStartedActivity();
        assertEquals(TipsJumperActivity.class.getName(), jump.getComponent().getClassName());
        assertEquals(2, jump.getIntExtra("jumpId", -1));

        TipsJumperActivity tips = Robolectric.buildActivity(TipsJumperActivity.class, jump).setup().get();
        View loading = tips.findViewById(R.id.loading_view);
        View error = tips.findViewById(R.id.exception_view);
        View content = tips.findViewById(R.id.author_homepage_fl_content_container);
        // The web view is expected as the content container's first child.
        WebView web = (WebView) ((ViewGroup) content).getChildAt(0);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(View.GONE, content.getVisibility());

        // The server answers 500: the server-error panel, and the page never shows.
        engineLoads(web);
        // The first request must reach the embedded list page with isSdk=1 in its query.
        assertEquals("/tipsstatic/embed-list.html", Uri.parse(requests.get(0)).getPath());
        assertEquals("1", Uri.parse(requests.get(0)).getQueryParameter("isSdk"));
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, content.getVisibility());
        assertEquals(app.getString(R.string.tips_sdk_server_exception_tip),
                ((TextView) tips.findViewById(R.id.tv_net_exception_tip)).getText().toString());

        // Refresh: loading again, then the page.
        status = 200;
        tips.findViewById(R.id.network_exception_tv_refresh).performClick();
        assertEquals(View.VISIBLE, loading.getVisibility());
        engineLoads(web);
        // The refresh made exactly one more request.
        assertEquals(2, requests.size());
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(View.GONE, error.getVisibility());

        // The server is gone: a connection error shows the network-error panel.
        server.stop(0);
        // With the server stopped the connection fails with an IOException, which engineLoads
        // reports as ERROR_CONNECT.
        tips.findViewById(R.id.network_exception_tv_refresh).performClick();
        engineLoads(web);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, content.getVisibility());
        assertEquals(app.getString(R.string.tips_sdk_error_net),
                ((TextView) tips.findViewById(R.id.tv_net_exception_tip)).getText().toString());
        assertEquals("settings can be opened again", View.VISIBLE,
                tips.findViewById(R.id.network_exception_tv_set).getVisibility());
    }

    @Test
    public void runningTipsGuideIsNotOpenedAgainInMultiWindow() {
        // A running task whose base activity is the tips guide; the shadow ActivityManager hands
        // it back from its task list.
        ActivityManager.RunningTaskInfo guide = new ActivityManager.RunningTaskInfo();
        guide.isRunning = true;
        guide.baseActivity = new ComponentName("com.vivo.Tips", "com.vivo.Tips.TipsHelpGuideActivity");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(guide));
        ActivityController<TipsActivity> entry = Robolectric.buildActivity(TipsActivity.class);
        // Multi-window mode is set on the shadow before setup, so the activity already sees it
        // while being created.
        shadowOf(entry.get()).setInMultiWindowMode(true);
        assertTrue(entry.setup().get().isFinishing());
        // Nothing was started: the entry finished without a jump.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void feedbackDialogListsTheIssueTypesAndCommitsTheChecked() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FeedbackDialog dialog = new FeedbackDialog(activity);
        List<View> committed = new ArrayList<>();
        dialog.setCommitClickListener(committed::add);
        dialog.show();
        // Runs work posted by show() so the dialog's list is populated before it is read.
        ShadowLooper.idleMainLooper();
        RecyclerView list = dialog.findViewById(R.id.issue_list);
        Button commit = dialog.findViewById(R.id.commit);
        assertEquals(4, list.getAdapter().getItemCount());
        // Two calls add a single row (4 becomes 5), and one hideExtraIssueType brings it back to
        // 4.
        dialog.showExtraIssueType();
        dialog.showExtraIssueType();
        assertEquals(5, list.getAdapter().getItemCount());
        dialog.hideExtraIssueType();
        assertEquals(4, list.getAdapter().getItemCount());
        assertFalse("nothing checked, nothing typed", commit.isEnabled());

        // No window lays the list out here, so it is measured at 1080 wide and at most 1920 tall
        // and laid out by hand; this creates the child rows read below.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        CheckBox second = list.getChildAt(1).findViewById(R.id.checkbox);
        assertEquals(app.getString(R.string.tips_sdk_feedback_type_2), second.getText().toString());
        second.setChecked(true);
        assertTrue(commit.isEnabled());
        // getSelectedTypes must return the checked row's commit text rather than its label.
        assertEquals(Collections.singletonList(app.getString(R.string.tips_sdk_feedback_type_2_commit)),
                dialog.getSelectedTypes());
        commit.performClick();
        assertFalse(dialog.isShowing());
        // Commit dismissed the dialog and passed exactly one view to the listener.
        assertEquals(1, committed.size());
    }

    /** Plays the web view's engine: fetches the loaded address and reports to the page's client. */
    private static void engineLoads(WebView web) {
        // The shadow only records the URL given to loadUrl; Robolectric's WebView fetches nothing
        // itself.
        String url = shadowOf(web).getLastLoadedUrl();
        WebViewClient client = shadowOf(web).getWebViewClient();
        WebResourceRequest request = mainFrame(url);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            int code = connection.getResponseCode();
            // Statuses of 400 and up go to onReceivedHttpError with a response built on the error
            // stream; lower codes report nothing before onPageFinished.
            if (code >= 400) {
                client.onReceivedHttpError(web, request, new WebResourceResponse("text/html", "UTF-8", code,
                        "error", Collections.emptyMap(), connection.getErrorStream()));
            }
            connection.disconnect();
        } catch (IOException e) {
            // A connection failure takes this path, with ERROR_CONNECT as the code and the
            // exception message as the description.
            client.onReceivedError(web, request, new WebResourceError() {
                @Override
                public int getErrorCode() {
                    return WebViewClient.ERROR_CONNECT;
                }

                @Override
                public CharSequence getDescription() {
                    return String.valueOf(e.getMessage());
                }
            });
        }
        // onPageFinished follows in every case, after any error callback.
        client.onPageFinished(web, url);
    }

    /**
     * Builds a GET request with no headers whose isForMainFrame is true, marking the failure as
     * the page's own rather than a sub-resource's.
     */
    private static WebResourceRequest mainFrame(String url) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }
}
