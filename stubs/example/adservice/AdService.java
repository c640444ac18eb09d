/*
 * Plain stand-in for the interactive-ad SDK's metadata service and its ad server, which can't be
 * had here. A socket.io server (websocket) answers the SDK's requests from a data file:
 *   get (init)                  -> config, then init
 *   getMetadata                 -> metadata of the request's videoId
 *   getObjects/Posters/Tickers  -> the ads of the requested spotIds
 *   getObjectTrack/...Track     -> the track of a spotId, frame by frame (only the requested
 *                                  intervals when it names some), interpolated from keyframes
 * Each answer echoes the request's requestId and sessionId. An HTTP server beside it serves the
 * VAST document of each kind (/vast/object, /vast/poster, /vast/ticker), the ad images
 * (/images/NAME.png, one solid colour) and counts tracker and click hits (/track/..., /click).
 * The data file: "videos" (metadata per video id), "config", "ads" (objects, posters, tickers),
 * "tracks" (per spot id: startFrame, endFrame, from and to corner points) and "vast" (per kind:
 * title, action, type, rtl, color, landing). "${http}" in the config stands for the HTTP server.
 */
package example.adservice;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import example.server.AppServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;


public class AdService {

    private final JSONObject data;
    private final SocketIOServer socket;
    private final HttpServer http;
    /** Socket events received, by name, in order. */
    public final List<String> received = new CopyOnWriteArrayList<String>();
    /** HTTP paths requested (VAST, images, trackers, clicks), in order. */
    public final List<String> httpRequests = new CopyOnWriteArrayList<String>();

    public AdService(int socketPort, int httpPort, JSONObject data) throws IOException {
        this.data = data;
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(socketPort);
        config.setTransports(Transport.WEBSOCKET);
        config.getSocketConfig().setReuseAddress(true);
        socket = new SocketIOServer(config);
        socket.addEventListener("get", Map.class, (client, request, ack) -> onGet(client, request));
        socket.addEventListener("getMetadata", Map.class, (client, request, ack) -> onMetadata(client, request));
        for (String kind : new String[]{"objects", "posters", "tickers"}) {
            String request = "get" + Character.toUpperCase(kind.charAt(0)) + kind.substring(1);
            socket.addEventListener(request, Map.class, (client, body, ack) -> onAds(client, kind, body));
        }
        for (String kind : new String[]{"object", "poster", "ticker"}) {
            String request = "get" + Character.toUpperCase(kind.charAt(0)) + kind.substring(1) + "Track";
            socket.addEventListener(request, Map.class, (client, body, ack) -> onTrack(client, kind + "Track", body));
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/", this::onHttp);
    }

    public AdService start() {
        socket.start();
        http.start();
        return this;
    }

    public void stop() {
        socket.stop();
        http.stop(0);
    }

    public String getHttpUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private static Map<String, Object> reply(Map<?, ?> request) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("requestId", request.get("requestId"));
        reply.put("sessionId", request.get("sessionId"));
        return reply;
    }

    private void onGet(SocketIOClient client, Map<?, ?> request) throws JSONException {
        received.add("get");
        Map<?, ?> init = (Map<?, ?>) request.get("data");
        Map<String, Object> config = reply(init);
        config.put("config", toMap(new JSONObject(data.getJSONObject("config").toString().replace("${http}", getHttpUrl()))));
        client.sendEvent("config", config);
        client.sendEvent("init", reply(init));
    }

    private void onMetadata(SocketIOClient client, Map<?, ?> request) throws JSONException {
        received.add("getMetadata");
        Map<String, Object> answer = reply(request);
        JSONObject metadata = data.getJSONObject("videos").optJSONObject(String.valueOf(request.get("videoId")));
        if (metadata == null) {
            answer.put("error", "unknown video " + request.get("videoId"));
        } else {
            answer.put("metadata", toMap(metadata));
        }
        client.sendEvent("metadata", answer);
    }

    private void onAds(SocketIOClient client, String kind, Map<?, ?> request) throws JSONException {
        received.add(kind);
        List<?> spotIds = (List<?>) request.get("spotIds");
        List<Object> ads = new ArrayList<Object>();
        JSONArray all = data.getJSONObject("ads").getJSONArray(kind);
        for (int i = 0; i < all.length(); i++) {
            if (spotIds != null && spotIds.contains(all.getJSONObject(i).getString("id"))) {
                ads.add(toMap(all.getJSONObject(i)));
            }
        }
        Map<String, Object> answer = reply(request);
        answer.put(kind, ads);
        client.sendEvent(kind, answer);
    }

    private void onTrack(SocketIOClient client, String event, Map<?, ?> request) throws JSONException {
        String spotId = String.valueOf(request.get("spotId"));
        received.add(event + ":" + spotId);
        JSONObject keyframes = data.getJSONObject("tracks").getJSONObject(spotId);
        long start = keyframes.getLong("startFrame");
        long end = keyframes.getLong("endFrame");
        JSONArray from = keyframes.getJSONArray("from");
        JSONArray to = keyframes.getJSONArray("to");
        List<?> intervals = (List<?>) request.get("intervals");
        Map<String, Object> track = new LinkedHashMap<String, Object>();
        for (long frame = start; frame <= end; frame++) {
            if (intervals != null && !inIntervals(intervals, frame)) {
                continue;
            }
            double t = end == start ? 0 : (frame - start) / (double) (end - start);
            List<Object> points = new ArrayList<Object>();
            for (int i = 0; i < from.length(); i++) {
                List<Object> point = new ArrayList<Object>();
                for (int c = 0; c < 2; c++) {
                    double a = from.getJSONArray(i).getDouble(c);
                    point.add(a + (to.getJSONArray(i).getDouble(c) - a) * t);
                }
                points.add(point);
            }
            track.put(String.valueOf(frame), points);
        }
        Map<String, Object> answer = reply(request);
        answer.put("spotId", spotId);
        answer.put("endFrame", end);
        answer.put("track", track);
        client.sendEvent(event, answer);
    }

    private static boolean inIntervals(List<?> intervals, long frame) {
        for (Object interval : intervals) {
            List<?> bounds = (List<?>) interval;
            if (frame >= ((Number) bounds.get(0)).longValue() && frame <= ((Number) bounds.get(1)).longValue()) {
                return true;
            }
        }
        return false;
    }

    private void onHttp(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        httpRequests.add(path + (exchange.getRequestURI().getRawQuery() == null ? "" : "?" + exchange.getRequestURI().getRawQuery()));
        try {
            if (path.startsWith("/vast/")) {
                AppServer.send(exchange, 200, "application/xml", vast(path.substring("/vast/".length())).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/images/")) {
                AppServer.send(exchange, 200, "image/png", png(path.substring("/images/".length()).replace(".png", "")));
            } else {
                AppServer.send(exchange, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException e) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        }
    }

    /** The VAST document of one kind of ad, from the data file's "vast" entry for that kind. */
    private String vast(String kind) throws JSONException, IOException {
        JSONObject ad = data.getJSONObject("vast").getJSONObject(kind);
        String landing = ad.getString("landing") + "?ing_action=" + ad.getString("action")
                + "&ing_type=" + ad.optString("type", "image") + "&ing_rtl=" + ad.optBoolean("rtl", false);
        String base = getHttpUrl();
        return "<VAST version=\"2.0\"><Ad id=\"campaign-" + kind + "\"><InLine><AdSystem>Stand-in</AdSystem>"
                + "<AdTitle><![CDATA[" + ad.getString("title") + "]]></AdTitle>"
                + "<Impression><![CDATA[" + base + "/track/impression/" + kind + "]]></Impression>"
                + "<Creatives><Creative id=\"creative-" + kind + "\"><NonLinearAds><TrackingEvents>"
                + "<Tracking event=\"creativeView\"><![CDATA[" + base + "/track/creativeView/" + kind + "]]></Tracking>"
                + "<Tracking event=\"start\"><![CDATA[" + base + "/track/start/" + kind + "]]></Tracking>"
                + "</TrackingEvents><NonLinear><StaticResource creativeType=\"image/png\"><![CDATA[" + base + "/images/" + kind + ".png]]>"
                + "</StaticResource><NonLinearClickThrough><![CDATA[" + base + "/click?adurl=" + URLEncoder.encode(landing, "UTF-8")
                + "]]></NonLinearClickThrough></NonLinear></NonLinearAds></Creative></Creatives></InLine></Ad></VAST>";
    }

    private byte[] png(String kind) throws JSONException, IOException {
        Color color = Color.decode(data.getJSONObject("vast").getJSONObject(kind).getString("color"));
        return AppServer.solidPng(200, 150, color.getRGB());
    }

    /** JSON to the Maps and Lists that the socket server sends. */
    private static Object toJava(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toJava(array.get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }

    private static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, toJava(object.get(key)));
        }
        return map;
    }
}
