/*
 * Stand-in for the app's own server (hosts news.example, api.example, neo-app.example), which
 * can't be had here: a small HTTP server that answers the app's API from a data file. The JVM's
 * proxy settings (http.proxyHost, http.proxyPort) point the app's fixed http:// URLs at it, so it
 * takes requests in absolute form and routes them by path. Its https:// URLs (https.proxyHost,
 * https.proxyPort) reach a tunnel that takes CONNECT and hands the connection to an HTTPS server
 * with the same routes, whose certificate for the app's hosts is made here by the JDK's keytool
 * and trusted by this JVM's HTTPS connections:
 *   GET  /neo/mobile/categories/{tag}/          categories of a tag            {"data":[...]}
 *   GET  /neo/android/headlines/?cat=N          headlines of a category        {"report_list":[...],"to_delete":[...]}
 *   GET  /neo/android/show/list/                shows                          {"data":[...]}
 *   GET  /neo/android/show/{id}/videos/         videos of a show               {"data":[...]}
 *   GET  /neo/android/live/meta/                live meta                      {"ip":...,"key":...}
 *   POST /neo/mobile/push/register/android/     push registration (token kept, and whether it came over TLS) OK
 *   GET  /media/...                             a placeholder PNG, one colour per path
 * The data file is a JSON object with "categories" (per tag), "headlines" (per category id, each
 * {"report_list":[...],"to_delete":[...]}), "shows", "videos" (per show id) and "live".
 */
package example.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class AppServer {

    private static final Pattern CATEGORIES = Pattern.compile("/neo/mobile/categories/([^/]+)/?");
    private static final Pattern VIDEOS = Pattern.compile("/neo/android/show/(\\d+)/videos/?");

    private static final char[] STORE_PASSWORD = "stand-in".toCharArray();
    /** The TLS side's key store, made once a JVM. */
    private static KeyStore keyStore;

    private final HttpServer server;
    private final HttpsServer secureServer;
    private final ServerSocket tunnel;
    private volatile JSONObject data;
    /** Registered push tokens, each with the query it came with (v, platform, appid) and "secure". */
    public final List<Map<String, String>> registrations = new CopyOnWriteArrayList<Map<String, String>>();
    /** Paths requested, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<String>();

    public AppServer(int port, JSONObject data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        secureServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        secureServer.createContext("/", this::handle);
        tunnel = new ServerSocket(Integer.getInteger("neo.tunnel.port", 0), 50, java.net.InetAddress.getByName("127.0.0.1"));
    }

    public static JSONObject readData(Path file) throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
    }

    /** Starts the server and points the JVM's HTTP and HTTPS proxies at it. */
    public AppServer start() throws IOException, GeneralSecurityException {
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore(), STORE_PASSWORD);
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(keys.getKeyManagers(), null, null);
        secureServer.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("stand-in", keyStore().getCertificate("stand-in"));
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());

        server.start();
        secureServer.start();
        Thread acceptor = new Thread(this::acceptTunnels, "stand-in tunnel");
        acceptor.setDaemon(true);
        acceptor.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
        return this;
    }

    /** A key and self-signed certificate for the app's hosts, made by the JDK's keytool. */
    private static synchronized KeyStore keyStore() throws IOException, GeneralSecurityException {
        if (keyStore == null) {
            File file = File.createTempFile("stand-in", ".p12");
            file.delete();
            file.deleteOnExit();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "stand-in", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                    "-dname", "CN=neo-app.example", "-ext", "SAN=dns:neo-app.example,dns:news.example,dns:api.example",
                    "-storetype", "PKCS12", "-keystore", file.getPath(),
                    "-storepass", new String(STORE_PASSWORD), "-keypass", new String(STORE_PASSWORD))
                    .redirectErrorStream(true).start();
            try {
                if (keytool.waitFor() != 0) {
                    throw new IOException("keytool: " + new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IOException(e);
            }
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(file)) {
                store.load(in, STORE_PASSWORD);
            }
            keyStore = store;
        }
        return keyStore;
    }

    /** Takes each CONNECT, answers it and joins the connection to the HTTPS server. */
    private void acceptTunnels() {
        while (!tunnel.isClosed()) {
            Socket client = null;
            try {
                client = tunnel.accept();
                InputStream in = client.getInputStream();
                // the CONNECT line and its headers end with an empty line
                for (int last = 0, c; (c = in.read()) != -1; ) {
                    if (c == '\n' && last == '\n') {
                        break;
                    }
                    last = c == '\r' ? last : c;
                }
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                Socket secure = new Socket("127.0.0.1", secureServer.getAddress().getPort());
                pipe(in, secure.getOutputStream(), client, secure);
                pipe(secure.getInputStream(), client.getOutputStream(), client, secure);
            } catch (IOException e) {
                // closed by stop(), a client gone, or the HTTPS side stopped before the tunnel was
                // made: the client is closed, or it would wait for an answer that never comes
                try {
                    if (client != null) {
                        client.close();
                    }
                } catch (IOException closed) {
                    // already closed
                }
            }
        }
    }

    /** Copies one way until either side closes, then closes both. */
    private static void pipe(InputStream from, OutputStream to, Socket a, Socket b) {
        Thread copier = new Thread(() -> {
            try {
                from.transferTo(to);
            } catch (IOException e) {
                // the other way closed the sockets
            } finally {
                try {
                    a.close();
                    b.close();
                } catch (IOException e) {
                    // already closed
                }
            }
        }, "stand-in tunnel pipe");
        copier.setDaemon(true);
        copier.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public void stop() {
        server.stop(0);
        secureServer.stop(0);
        try {
            tunnel.close();
        } catch (IOException e) {
            // already closed
        }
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
                registration.put("secure", String.valueOf(exchange instanceof HttpsExchange));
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
