// Stand-in for the TV-provider sign-in, authorisation and parental-PIN service (plain; see the class comment).
package provider;

import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.talrano.hbosdk.Connector;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;
import org.robolectric.Shadows;

/**
 * Stand-in for the TV-provider service that com.talrano.hbosdk.ConnectingAPI and the SDK's web screens
 * use (plain: one account). Listens on 127.0.0.1:8788 under /tvewebapi/ (R.string.provider_root_url).
 * Every API reply is the JSON array [{"functionName":..,"functionArguments":[..]}] ConnectingAPI parses.
 * The login page MvpdLogin.aspx signs the user in (cookie .ASPXUATH); API calls count as signed in when
 * they carry that cookie. The parental PIN is the one set (DEFAULT_PIN after reset); with no PIN the
 * account is new, so authorize answers NewUser until UserSettings.ashx?pin=NNNN sets one.
 */
public final class ProviderServer {

    public static final String DEFAULT_PIN = "1234";
    private static final Pattern BRIDGE_CALL =
            Pattern.compile("window\\.(\\w+)\\.(\\w+)\\(document\\.documentElement\\.(textContent|innerHTML)\\)");
    private static HttpServer server;
    private static String pin;
    private static String session;
    private static int lastStreamId;
    private static final Set<String> refused = new HashSet<String>();

    /** Starts the server once per JVM (per Robolectric sandbox: all SDK 35 tests share one) and resets it. */
    public static synchronized void start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8788), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.createContext("/tvewebapi/", ProviderServer::handle);
            server.start();
        }
        reset();
    }

    /** Signed out, PIN DEFAULT_PIN, no resource refused. */
    public static synchronized void reset() {
        pin = DEFAULT_PIN;
        session = null;
        refused.clear();
    }

    /** The account's parental PIN; null makes it a new account (authorize answers NewUser). */
    public static synchronized void setPin(String newPin) {
        pin = newPin;
    }

    /** Authorisation of these resource ids is refused. */
    public static synchronized void refuse(String... resourceIds) {
        refused.addAll(Arrays.asList(resourceIds));
    }

    public static synchronized boolean isSignedIn() {
        return session != null;
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/tvewebapi/".length());
        String query = exchange.getRequestURI().getRawQuery() == null ? "" : exchange.getRequestURI().getRawQuery();
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        boolean signedIn = session != null && cookies != null && cookies.contains(".ASPXUATH=" + session);
        String api = path.toLowerCase().startsWith("api/hboenabler/") ? path.substring(15) : null;
        String lower = api == null ? "" : api.toLowerCase();
        int status = HttpURLConnection.HTTP_OK;
        String body;
        if (api == null) {
            body = page(exchange, path, query, signedIn);
        } else if (lower.startsWith("setsdrequestor")) {
            boolean complete = query.contains("requestorid=") && query.contains("deviceid=") && query.contains("signvalue=");
            body = reply("SetRequestor", complete ? "1,\"Success\"" : "0,\"Missing parameter\"");
        } else if (lower.startsWith("validatepin/")) {
            body = reply("ValidatePin", String.valueOf(pin != null && pin.equals(api.substring(12))));
        } else if (!signedIn) {
            status = HttpURLConnection.HTTP_UNAUTHORIZED;
            body = reply("ApplicationError", "401,\"Not authenticated\"");
        } else if (lower.equals("getusermvpd/") || lower.equals("getusermvpd")) {
            body = reply("GetUserMvpd", "{\"displayName\":\"Stand-in Cable\",\"mobileLogoURL\":\"\",\"desktopLogoURL\":\"\",\"country\":\"AR\",\"userId\":\"provider-user-1\"}");
        } else if (lower.startsWith("authorize/")) {
            body = authorize(api.substring(10));
        } else if (lower.equals("getuserratings")) {
            body = reply("GetUserRatings", "[{\"RatingId\":4,\"Rating\":\"C\",\"CategoryType\":\"movie\"},{\"RatingId\":4,\"Rating\":\"C\",\"CategoryType\":\"episode\"}]");
        } else if (lower.startsWith("setendstreamtime/")) {
            body = reply("SetEndStreamTime", "\"Success\"");
        } else if (lower.equals("logout")) {
            session = null;
            body = reply("Logout", "\"Success\"");
        } else {
            status = HttpURLConnection.HTTP_NOT_FOUND;
            body = reply("ApplicationError", "404,\"Unknown call\"");
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", api == null ? "text/html; charset=utf-8" : "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // A signed-in user's resource: NewUser without a PIN, else the token and the AuthorizationResult
    private static String authorize(String resourceId) {
        if (pin == null) {
            return reply("NewUser", "\"provider-user-1\"");
        }
        boolean allowed = !refused.contains(resourceId);
        String token = allowed ? UUID.randomUUID().toString() : "";
        return "[" + element("SetToken", "\"" + token + "\"") + ","
                + element("AuthorizationResult", allowed ? "1,\"Success\"," + (++lastStreamId) : "0,\"Not authorized\",0") + "]";
    }

    private static String page(HttpExchange exchange, String path, String query, boolean signedIn) {
        String text;
        if (path.equals("MvpdLogin.aspx")) {
            session = UUID.randomUUID().toString();
            exchange.getResponseHeaders().add("Set-Cookie", ".ASPXUATH=" + session + "; Path=/");
            text = "<p>1Success Auth</p><script>window.checkStatus.SetAuthentication(document.documentElement.textContent);</script>";
        } else if (path.equals("cpanel.aspx")) {
            text = (signedIn ? "<h1>Account provider-user-1</h1><a href=\"UserSettings.ashx\">Parental control</a> <a href=\"DeviceMgmt.ashx\">Devices</a>"
                    : "<img src=\"android-weberror.png\"/>")
                    + "<script>window.SETTINGS_JS.processHTML(document.documentElement.innerHTML);</script>";
        } else if (path.equals("DeviceMgmt.ashx")) {
            text = signedIn ? "<h1>Devices</h1><p>This device</p>" : "<p>Not authenticated</p>";
        } else if (path.equals("UserSettings.ashx")) {
            Matcher newPin = Pattern.compile("pin=(\\d{4})").matcher(query);
            if (signedIn && newPin.find()) {
                pin = newPin.group(1);
            }
            text = signedIn ? "<p>1Success Auth</p><form action=\"UserSettings.ashx\"><input name=\"pin\"/></form>"
                    + "<script>window.checkStatus.authenticationStatusSet(document.documentElement.textContent);</script>"
                    : "<p>Not authenticated</p>";
        } else {
            text = "<p>" + (path.equals("Finish.html") ? "Done" : "Not found") + "</p>";
        }
        return "<html><body>" + text + (path.equals("Finish.html") ? "" : "<a href=\"Finish.html\">Done</a>") + "</body></html>";
    }

    private static String element(String name, String arguments) {
        return "{\"functionName\":\"" + name + "\",\"functionArguments\":[" + arguments + "]}";
    }

    private static String reply(String name, String arguments) {
        return "[" + element(name, arguments) + "]";
    }

    /**
     * The browser's part for a WebView under Robolectric, which neither loads pages nor runs scripts:
     * fetches url with the shared client, sending and keeping cookies in the WebView's CookieManager,
     * tells the WebViewClient the page started and finished, and runs the page's bridge calls
     * (window.NAME.METHOD(document.documentElement.textContent|innerHTML)) on the view's JavaScript
     * interfaces, only on @JavascriptInterface methods taking one String, as a WebView does.
     * Returns the page's HTML.
     */
    public static String browse(WebView view, String url) throws Exception {
        HttpGet get = new HttpGet(url);
        String cookies = CookieManager.getInstance().getCookie(url);
        if (cookies != null) {
            get.setHeader("Cookie", cookies);
        }
        BasicHttpContext context = new BasicHttpContext();
        context.setAttribute(ClientContext.COOKIE_STORE, new BasicCookieStore());
        HttpResponse response = Connector.getClient().execute(get, context);
        String html = EntityUtils.toString(response.getEntity());
        for (Header cookie : response.getHeaders("Set-Cookie")) {
            CookieManager.getInstance().setCookie(url, cookie.getValue());
        }
        Shadows.shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
        Matcher call = BRIDGE_CALL.matcher(html);
        while (call.find()) {
            Object bridge = Shadows.shadowOf(view).getJavascriptInterface(call.group(1));
            for (Method method : bridge == null ? new Method[0] : bridge.getClass().getMethods()) {
                if (method.getName().equals(call.group(2)) && method.isAnnotationPresent(JavascriptInterface.class)
                        && method.getParameterTypes().length == 1 && method.getParameterTypes()[0] == String.class) {
                    method.setAccessible(true);
                    method.invoke(bridge, call.group(3).equals("innerHTML") ? html : html.replaceAll("<[^>]*>", ""));
                }
            }
        }
        Shadows.shadowOf(view).getWebViewClient().onPageFinished(view, url);
        return html;
    }
}
