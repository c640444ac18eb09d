/*
 * Stand-in for the app's own server (hosts news.example, api.example, neo-app.example), which
 * can't be had here: a small HTTP server that answers the app's API from a data file. The JVM's
 * proxy settings (http.proxyHost, http.proxyPort) point the app's fixed http:// URLs at it, so it
 * takes requests in absolute form and routes them by path:
 *   GET  /neo/mobile/categories/{tag}/          categories of a tag            {"data":[...]}
 *   GET  /neo/android/headlines/?cat=N          headlines of a category        {"report_list":[...],"to_delete":[...]}
 *   GET  /neo/android/show/list/                shows                          {"data":[...]}
 *   GET  /neo/android/show/{id}/videos/         videos of a show               {"data":[...]}
 *   GET  /neo/android/live/meta/                live meta                      {"ip":...,"key":...}
 *   POST /neo/mobile/push/register/android/     push registration (token kept) OK
 *   GET  /media/...                             a placeholder PNG, one colour per path
 * The data file is a JSON object with "categories" (per tag), "headlines" (per category id, each
 * {"report_list":[...],"to_delete":[...]}), "shows", "videos" (per show id) and "live".
 */
package example.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class AppServer {

    private static final Pattern CATEGORIES = Pattern.compile("/neo/mobile/categories/([^/]+)/?");
    private static final Pattern VIDEOS = Pattern.compile("/neo/android/show/(\\d+)/videos/?");

    private final HttpServer server;
    private volatile JSONObject data;
    /** Registered push tokens, each with the query it came with (v, platform, appid). */
    public final List<Map<String, String>> registrations = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** Paths requested, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public AppServer(int port, JSONObject data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static JSONObject readData(Path file) throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
    }

    /** Starts the server and points the JVM's HTTP proxy at it. */
    public AppServer start() {
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        requests.add(path + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
        Map<String, String> query = parseForm(uri.getRawQuery());
        try {
            Matcher m;
            if (path.startsWith("/media/")) {
                send(exchange, 200, "image/png", placeholderPng(path));
            } else if ((m = CATEGORIES.matcher(path)).matches()) {
                sendJson(exchange, wrap("data", data.getJSONObject("categories").optJSONArray(m.group(1))));
            } else if (path.startsWith("/neo/android/headlines")) {
                JSONObject headlines = data.getJSONObject("headlines").optJSONObject(query.get("cat"));
                sendJson(exchange, headlines == null ? wrap("report_list", null) : headlines);
            } else if (path.startsWith("/neo/android/show/list")) {
                sendJson(exchange, wrap("data", data.optJSONArray("shows")));
            } else if ((m = VIDEOS.matcher(path)).matches()) {
                sendJson(exchange, wrap("data", data.getJSONObject("videos").optJSONArray(m.group(1))));
            } else if (path.startsWith("/neo/android/live/meta")) {
                sendJson(exchange, data.getJSONObject("live"));
            } else if (path.startsWith("/neo/mobile/push/register/android") && "POST".equals(exchange.getRequestMethod())) {
                Map<String, String> registration = parseForm(readBody(exchange.getRequestBody()));
                if (registration.get("token") == null) {
                    send(exchange, 400, "text/plain", "no token".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                registration.putAll(query);
                registrations.add(registration);
                send(exchange, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static JSONObject wrap(String key, JSONArray items) throws JSONException {
        return new JSONObject().put(key, items == null ? new JSONArray() : items);
    }

    private static void sendJson(HttpExchange exchange, JSONObject body) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> values = new LinkedHashMap<String, String>();
        if (form == null || form.isEmpty()) {
            return values;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return values;
    }

    /** A 320x240 image of one solid colour picked from the path, so that images tell apart. */
    private static byte[] placeholderPng(String path) throws IOException {
        return solidPng(320, 240, Color.HSBtoRGB((path.hashCode() & 0xFF) / 255f, 0.45f, 0.85f));
    }

    /** A PNG of one solid colour. */
    public static byte[] solidPng(int width, int height, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
