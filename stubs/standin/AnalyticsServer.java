// Stand-in for the analytics SDK's servers (events, settings, messages, user config, recommendations, files).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps every request it is sent and answers from what it was sent and from the data it is
 * given: user ids per device, campaigns, notifications, user configs, recommendations and files.
 * Paths: POST /events (gzipped or not), GET /settings, GET /messages, GET /user_config,
 * POST /user_config/info, GET /recommendations/w/aq_{appId}/r, GET /files/{name}.
 */
public class AnalyticsServer implements HttpHandler {

    /** One request as the server read it; the body is unzipped when it came gzipped. */
    public static class Received {
        public String method, path;
        public Map<String, String> query = new HashMap<>();
        public Map<String, String> headers = new HashMap<>();
        public String body;
        public boolean gzipped;
    }

    public final List<Received> received = new CopyOnWriteArrayList<>();
    /** Status answered to event batches. */
    public volatile int eventsStatus = 200;
    /** Push-booster interval in hours, sent with the settings. */
    public volatile long interval;
    private final Map<String, Long> userIds = new HashMap<>();
    private final Map<String, JSONArray> campaigns = new HashMap<>();
    private final Map<String, JSONArray> notifications = new HashMap<>();
    private final Map<String, JSONObject> firstExitPushes = new HashMap<>();
    private final Map<String, String> userConfigs = new HashMap<>();
    private final Map<String, JSONArray> recommendations = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final HttpServer server;

    private AnalyticsServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
    }

    public static AnalyticsServer start() throws IOException {
        AnalyticsServer s = new AnalyticsServer();
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Points every server setting of the SDK at this server. */
    public void pointSettings() {
        System.setProperty("syleza.events.url", url("/events"));
        System.setProperty("syleza.settings.url", url("/settings"));
        System.setProperty("syleza.messages.url", url("/messages"));
        System.setProperty("syleza.config.url", url("/user_config"));
        System.setProperty("syleza.config.info.url", url("/user_config/info"));
        System.setProperty("syleza.recommendations.url", url("/recommendations"));
    }

    public List<Received> at(String path) {
        List<Received> list = new ArrayList<>();
        for (Received r : received) {
            if (r.path.equals(path)) list.add(r);
        }
        return list;
    }

    public synchronized void addCampaign(String appId, JSONObject campaign) {
        list(campaigns, appId).put(campaign);
    }

    public synchronized void addNotification(String appId, JSONObject notification) {
        list(notifications, appId).put(notification);
    }

    public synchronized void setFirstExitPush(String appId, JSONObject message) {
        firstExitPushes.put(appId, message);
    }

    /** A null config makes the server answer 204 (no config). */
    public synchronized void setUserConfig(String appId, String config) {
        userConfigs.put(appId, config);
    }

    public synchronized void setRecommendations(String appId, String userId, JSONArray products) {
        recommendations.put(appId + "/" + userId, products);
    }

    public synchronized void putFile(String name, byte[] content) {
        files.put(name, content);
    }

    private static JSONArray list(Map<String, JSONArray> map, String key) {
        if (!map.containsKey(key)) map.put(key, new JSONArray());
        return map.get(key);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Received r = read(exchange);
        received.add(r);
        int status = 404;
        byte[] answer = new byte[0];
        try {
            synchronized (this) {
                String appId = r.query.get("appId");
                if (r.path.equals("/events") && r.method.equals("POST")) {
                    new JSONObject(r.body);
                    status = eventsStatus;
                } else if (r.path.equals("/settings")) {
                    String device = r.query.get("deviceId");
                    if (!userIds.containsKey(device)) userIds.put(device, 1000L + userIds.size());
                    status = 200;
                    answer = new JSONObject().put("userId", userIds.get(device)).put("interval", interval).toString().getBytes("UTF-8");
                } else if (r.path.equals("/messages")) {
                    JSONObject m = new JSONObject().put("inApp", list(campaigns, appId)).put("notifications", list(notifications, appId));
                    if (firstExitPushes.containsKey(appId)) m.put("firstExitPush", firstExitPushes.get(appId));
                    status = 200;
                    answer = m.toString().getBytes("UTF-8");
                } else if (r.path.equals("/user_config")) {
                    String config = userConfigs.get(appId);
                    status = config == null ? 204 : 200;
                    if (config != null) answer = config.getBytes("UTF-8");
                } else if (r.path.equals("/user_config/info") && r.method.equals("POST")) {
                    new JSONObject(r.body);
                    status = 200;
                } else if (r.path.startsWith("/recommendations/w/aq_") && r.path.endsWith("/r")) {
                    String app = r.path.substring("/recommendations/w/aq_".length(), r.path.length() - 2);
                    JSONArray value = recommendations.get(app + "/" + r.query.get("uid"));
                    if (value != null) {
                        status = 200;
                        answer = new JSONObject().put("value", value).toString().getBytes("UTF-8");
                    }
                } else if (r.path.startsWith("/files/") && files.containsKey(r.path.substring(7))) {
                    status = 200;
                    answer = files.get(r.path.substring(7));
                }
            }
        } catch (JSONException e) {
            status = 400;
            answer = e.toString().getBytes("UTF-8");
        }
        exchange.sendResponseHeaders(status, status == 204 || answer.length == 0 ? -1 : answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    private static Received read(HttpExchange exchange) throws IOException {
        Received r = new Received();
        r.method = exchange.getRequestMethod();
        r.path = exchange.getRequestURI().getPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                r.query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
            r.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
        }
        r.gzipped = "gzip".equalsIgnoreCase(r.headers.get("content-encoding"));
        InputStream in = r.gzipped ? new GZIPInputStream(exchange.getRequestBody()) : exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) body.write(buffer, 0, n);
        r.body = body.toString("UTF-8");
        return r;
    }
}
