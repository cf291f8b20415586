// Stand-in for the vendor tips SDK's server settings device.TipsServerConfig (not on Maven Central).
package device;

import android.net.Uri;
import android.text.TextUtils;

import com.vivo.tipshelper.data.NetEnv;
import com.vivo.tipshelper.util.common.ReflectUtil;

/**
 * The environment the host app chose and the tips server the SDK talks to. The server is another
 * program: a run names it with the Java system property or the Android system property
 * "tips.server.url"; without either it is a server on this machine.
 */
public final class TipsServerConfig {
    public static final String SERVER_URL_PROPERTY = "tips.server.url";
    public static final String DEFAULT_SERVER_URL = "http://localhost:8080";

    private static volatile NetEnv env = NetEnv.ENV_USER;

    private TipsServerConfig() {
    }

    public static NetEnv getEnv() {
        return env;
    }

    public static void setEnv(NetEnv netEnv) {
        if (netEnv != null) {
            env = netEnv;
        }
    }

    /** Scheme, host and port of the tips server, without a trailing slash. */
    public static String getServerUrl() {
        String url = System.getProperty(SERVER_URL_PROPERTY);
        if (TextUtils.isEmpty(url)) {
            url = ReflectUtil.getSystemProperties(SERVER_URL_PROPERTY, DEFAULT_SERVER_URL);
        }
        if (TextUtils.isEmpty(url)) {
            url = DEFAULT_SERVER_URL;
        }
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /** The page's path and query on the configured server, e.g. "https://a.example/p?q=1" gives "<server>/p?q=1". */
    public static String getPageUrl(String pageUrl) {
        Uri uri = Uri.parse(pageUrl);
        String path = uri.getEncodedPath() == null ? "" : uri.getEncodedPath();
        String query = uri.getEncodedQuery();
        return getServerUrl() + path + (query == null ? "" : "?" + query);
    }
}
