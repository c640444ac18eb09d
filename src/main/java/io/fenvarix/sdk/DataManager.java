/*
 * Keeps one socket.io connection to the metadata service and turns its replies into
 * MetadataFetchEvents on the shared SDK event bus. connect() opens a websocket-only socket and
 * registers the listeners. The socket's connect event triggers requestConnection(), whose init
 * request id gates the init and config replies. emitEvent() sends later requests and records each
 * request id per kind, so each reply listener accepts only its own answers for the current
 * session. The connection and error listeners share the connecting flag and the per-message error
 * counts, and disconnect() tears down the socket and clears the per-kind id lists.
 */
package io.fenvarix.sdk;

import android.os.Build;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;

import io.fenvarix.sdk.events.MetadataFetchEvents;
import io.fenvarix.sdk.events.ParserEvents.FenvarixAdViewEvents;
import io.fenvarix.sdk.log.FenvarixLog;
import io.fenvarix.sdk.util.configuration.ConfigurationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A singleton: the constructor is protected and getInstance() creates the one instance, which
 * registers itself on the SDK event bus so that onEvent receives view events.
 */
public class DataManager {


    private static DataManager instance = null;
    /**
     * Service address, fixed at the first getInstance() call; requestConnection() also appends the
     * init path to it.
     */
    private static String baseUrl;
    private String tag = DataManager.class.getSimpleName();

    /**
     * Sent in the environment block of every request; set by connect() and replaced by
     * onConfigUpdated().
     */
    private String configVersion;
    /**
     * Every request carries this session, and every reply for any other session is ignored; it is
     * set only through setUniqueSessionId().
     */
    private String sessionId;
    /**
     * Id of the latest init request; the init and config listeners accept only replies that echo
     * it.
     */
    private String initRequestId;
    /**
     * Only one metadata request is tracked: a newer getMetadata overwrites it, so replies to
     * earlier ones are then dropped.
     */
    private String metadataRequestId;
    /**
     * Ids sent for each request kind, created lazily by emitEvent and cleared by disconnect(); a
     * reply is accepted if its requestId appears anywhere in the matching list.
     */
    private ArrayList<String> objectsRequestIds;
    private ArrayList<String> postersRequestIds;
    private ArrayList<String> tickersRequestIds;
    /**
     * Same scheme for the three track request kinds.
     */
    private ArrayList<String> objectTrackRequestIds, posterTrackRequestIds, tickerTrackRequestIds;
    private String apiKey;
    private String videoId;
    private String sdkVersion;
    // Number of times each socket error message has been seen; 0 means it was already reported
    private Map<String, Integer> errorCounts = new HashMap<>();
    private Socket socket;
    /**
     * Occurrences of one error message allowed before it is reported; 20 until connect() replaces
     * it.
     */
    private int maxErrorCount = 20;
    /**
     * True once init has been sent for the current connection; the error listeners and
     * disconnect() reset it, so a later connect event sends init again.
     */
    private boolean connecting = false;
    protected DataManager() {
        // Registration needs the requester's package to match the SDK package, which this class
        // does, so the bus is non-null here.
        FenvarixEventBus.getFenvarixDefault(this).register(this);
    }

    /**
     * The base URL is chosen once, on first creation: the system property wins, otherwise the test
     * or live address according to FenvarixLog's test status at that moment; later calls return
     * the same instance and re-read neither.
     */
    public static synchronized DataManager getInstance() {
        if (instance == null) {
            synchronized (DataManager.class) {
                // The setting fenvarix.metadata.url points the SDK at another metadata service.
                if (FenvarixLog.getFenvarixTestStatus())
                    baseUrl = System.getProperty("fenvarix.metadata.url", "https://test.api.metadata-vendor.example");
                else
                    baseUrl = System.getProperty("fenvarix.metadata.url", "https://api.metadata-vendor.example");

                instance = new DataManager();
            }
        }

        return instance;
    }

    /**
     * Sends one request over the socket; caller data becomes JSON fields, and the fixed request
     * fields are added afterwards.
     */
    public void emitEvent(String event, Map<String, Object> data) {
        JSONObject obj = new JSONObject();
        // Each key is converted on its own: a JSONException is printed and only that key is
        // dropped.
        for(String key: data.keySet()) {

            try {
                // ArrayList values are re-parsed from their toString() text, so a list of 1 and 2
                // gives the text [1, 2] and then a two-element JSON array.
                if (data.get(key) instanceof ArrayList) {
                    obj.put(key, new JSONArray(data.get(key).toString()));
                } else
                    obj.put(key, data.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            // Ids have one-second resolution: requests sent 12.2 s and 12.9 s after the epoch both
            // get id 12, so a reply to either one matches both.
            String newRequestId = Long.valueOf(System.currentTimeMillis() / 1000).toString();
            // Records the id so the matching reply listener will accept it; event names outside
            // these cases are still sent, but none of the shown reply listeners checks their ids.
            switch (event) {
                case "getObjects":
                    if (objectsRequestIds == null) objectsRequestIds = new ArrayList<>();
                    objectsRequestIds.add(newRequestId);

                    break;
                case "getPosters":
                    if (postersRequestIds == null) postersRequestIds = new ArrayList<>();
                    postersRequestIds.add(newRequestId);

                    break;
                case "getTickers":
                    if (tickersRequestIds == null) tickersRequestIds = new ArrayList<>();
                    tickersRequestIds.add(newRequestId);

                    break;

                case "getObjectTrack":
                    if (objectTrackRequestIds == null) objectTrackRequestIds = new ArrayList<>();
                    objectTrackRequestIds.add(newRequestId);

                    break;
                case "getPosterTrack":
                    if (posterTrackRequestIds == null) posterTrackRequestIds = new ArrayList<>();
                    posterTrackRequestIds.add(newRequestId);

                    break;
                case "getTickerTrack":
                    if (tickerTrackRequestIds == null) tickerTrackRequestIds = new ArrayList<>();
                    tickerTrackRequestIds.add(newRequestId);

                    break;
                case "getMetadata":
                    // Overwrites instead of appending, unlike the list kinds above.
                    metadataRequestId = newRequestId;
                    break;
            }

            // These keys are written after the caller's fields, so a caller key named requestId,
            // sessionId, apiKey, videoId or environment is replaced.
            obj.put("requestId", newRequestId);
            obj.put("sessionId", sessionId);
            obj.put("apiKey", apiKey);
            obj.put("videoId", videoId);
            Map<String, Object> environment = new HashMap<>();
            environment.put("configVersion", configVersion);
            environment.put("sdkVersion", sdkVersion);
            // Build.VERSION.RELEASE is the device's Android release string, for example 14.
            environment.put("platformVersion", Build.VERSION.RELEASE);
            environment.put("platform", "android");
            obj.put("environment", new JSONObject(environment));
        } catch (Exception e) {
            FenvarixLog.e(tag, "Exception emit: " + e.toString());
            e.printStackTrace();
            return;
        }
        FenvarixLog.e(tag, "EMIT: " + event + " : " + data.toString());
        // With no socket, before connect() or after disconnect(), nothing is sent.
        if (socket != null) socket.emit(event, obj);
    }

    /**
     * disconnect() runs first, so any previous socket and its request state are gone before a new
     * one is built. The fields are assigned after IO.socket, so if the URL is rejected they keep
     * their old values and socket stays null.
     */
    public synchronized void connect(String sdkVersion, String configVersion, String videoId, String apiKey, int maxErrorCount) {
        disconnect();
        try {
            IO.Options options = new IO.Options();
            // Only the websocket transport is allowed, with no polling fallback.
            options.transports = new String[] { "websocket" };
            socket = IO.socket(baseUrl, options);
            this.maxErrorCount = maxErrorCount;
            this.apiKey = apiKey;
            this.videoId = videoId;
            this.sdkVersion = sdkVersion;
            this.configVersion = configVersion;
            // Listeners are attached before socket.connect() is called, so the connect event and
            // the first replies reach them.
            socket.on("config", onConfigListener);
            socket.on("init", onInitListener);
            socket.on("connect", onConnectListener);
            socket.on("error", onErrorListener);
            socket.on("metadata", onMetadataListener);
            socket.on("objects", onObjectsListener);
            socket.on("posters", onPostersListener);
            socket.on("tickers", onTickersListener);
            socket.on("objectTrack", onObjectTrackListener);
            socket.on("posterTrack", onPosterTrackListener);
            socket.on("tickerTrack", onTickerTrackListener);

            socket.on("connect_error", onConnectErrorListener);

            socket.connect();
        } catch (Exception e) {
            FenvarixLog.e(tag, "Exception connect: " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Must be set before requests go out: every request carries it and every reply is compared
     * against it.
     */
    public void setUniqueSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getUniqueSessionId() {
        return sessionId;
    }


    /**
     * Sends the init request that starts a metadata session; it runs on each first connect event
     * and after each config update. A fresh initRequestId replaces the old one, so replies to an
     * earlier init are ignored unless that init was sent in the same second.
     */
    public void requestConnection() {
        JSONObject obj = new JSONObject();

        try {
            obj.put("method", "get");
            JSONObject headers = new JSONObject();
            obj.put("headers", headers);
            JSONObject data = new JSONObject();
            initRequestId = Long.valueOf(System.currentTimeMillis() / 1000).toString();
            data.put("requestId", initRequestId);
            data.put("sessionId", sessionId);
            data.put("apiKey", apiKey);
            JSONObject environment = new JSONObject();
            environment.put("configVersion", configVersion);
            environment.put("sdkVersion", sdkVersion);
            environment.put("platformVersion", Build.VERSION.RELEASE);
            environment.put("platform", "android");
            data.put("environment", environment);
            obj.put("data", data);
            // Unlike emitEvent, the payload is wrapped in an envelope carrying method, headers,
            // data and the init URL, and it is sent as the get event.
            obj.put("url", baseUrl + "/metadataStream/init");

        } catch (Exception e) {
            FenvarixLog.e(tag, "Exception requestConnection: " + e.toString());
            e.printStackTrace();
            disconnect();
            return;
        }
        FenvarixLog.e("GET", obj.toString());

        if (socket != null) socket.emit("get", obj);
    }


    /**
     * Stores the new config version and re-sends init, so the service receives the updated version
     * in the environment block.
     */
    public void onConfigUpdated(String configVersion) {
        FenvarixLog.e(tag, "config update " + configVersion);
        this.configVersion = configVersion;
        requestConnection();
    }

    private Emitter.Listener onConfigListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                // args[0] must be a JSONObject; a cast failure, or a missing requestId, sessionId
                // or config field, goes to the catch block, which disconnects and posts onError
                // tagged config.
                JSONObject json = (JSONObject) args[0];
                FenvarixLog.e(tag + "-onConfigUpdate", "data: " +  json.toString());

                String requestId = json.getString("requestId");
                String inSessionId = json.getString("sessionId");

                // Replies to another init or another session are dropped silently.
                if (!requestId.equals(initRequestId) || !inSessionId.equals(sessionId)) return;
                String data = json.getString("config");

                ConfigurationManager.getInstance().updateConfiguration(data);
            } catch (Exception e) {
                FenvarixLog.e(tag, "Exception onConfigUpdate: " +  e.toString());
                e.printStackTrace();
                disconnect();
                HashMap<String, String> error = new HashMap<>();
                error.put("errorMessage", e.getLocalizedMessage());
                error.put("sessionId",sessionId);
                FenvarixEventBus.getFenvarixDefault(DataManager.this).post(new MetadataFetchEvents("onError", error, "config"));
            }

        }
    };

    private Emitter.Listener onInitListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                JSONObject json = (JSONObject) args[0];
                // isNull is true for both a missing and a JSON-null error field, so only a
                // present, non-null error counts as a server error, which is reported and ends the
                // connection.
                if (!json.isNull("error")) {
                    HashMap<String, String> error = new HashMap<>();
                    error.put("errorMessage", json.getString("error"));
                    error.put("sessionId",sessionId);
                    // The third argument names the failing stage; the other listeners pass config,
                    // metadata, error or their reply kind.
                    FenvarixEventBus.getFenvarixDefault(DataManager.this).post(new MetadataFetchEvents("onError", error, "init"));
                    disconnect();
                } else {
                    String requestId = json.getString("requestId");
                    String inSessionId = json.getString("sessionId");

                    if (!requestId.equals(initRequestId) || !inSessionId.equals(sessionId)) return;
                    // The session is announced as connected only when its own init reply arrives,
                    // not when the socket connects.
                    FenvarixEventBus.getFenvarixDefault(DataManager.this).post(new MetadataFetchEvents("onSocketConnect", sessionId));
                }

            } catch (Exception e) {
                FenvarixLog.e(tag, "Exception onInit: " + e.toString());
                e.printStackTrace();
                disconnect();
                HashMap<String, String> error = new HashMap<>();
                error.put("errorMessage", e.getLocalizedMessage());
                error.put("sessionId",sessionId);
                FenvarixEventBus.getFenvarixDefault(DataManager.this).post(new MetadataFetchEvents("onError", error, "init"));
            }

        }
    };

    /**
     * Does nothing when there is no socket, so repeated calls are harmless. The socket is shut
     * down before the listed reply events are unregistered; then the flag, the error counts and
     * the per-kind id lists are reset, while initRequestId and metadataRequestId are left as they
     * are.
     */
    public synchronized void disconnect() {
        if (socket != null) {
            socket.disconnect();
            socket.close();
            socket.off("init");
            socket.off("config");
            socket.off("error");
            socket.off("metadata");
            socket.off("objects");
            socket.off("objectTrack");
            socket.off("posters");
            socket.off("posterTrack");
            socket.off("tickers");
            socket.off("tickerTrack");

            connecting = false;
            // Clearing the counts also drops the 0 markers, so a message reported before this call
            // is counted from scratch on the next connection.
            errorCounts.clear();

            // connect(), emitEvent and requestConnection all test for null, so no further sends
            // happen until a new connect().
            socket = null;

            if (objectsRequestIds != null) objectsRequestIds.clear();
            if (postersRequestIds != null) postersRequestIds.clear();
            if (tickersRequestIds != null) tickersRequestIds.clear();
            if (objectTrackRequestIds != null) objectTrackRequestIds.clear();
            if (posterTrackRequestIds != null) posterTrackRequestIds.clear();
            if (tickerTrackRequestIds != null) tickerTrackRequestIds.clear();
        }
    }

    private Emitter.Listener onConnectListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // The flag makes repeated connect events send init only once, until an error or
            // disconnect() clears it.
            if (connecting) return;
            connecting = true;
            requestConnection();
            FenvarixLog.e(tag, "connect");

        }
    };

    private Emitter.Listener onMetadataListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                JSONObject json = (JSONObject) args[0];
                // A server error here also disconnects, but a parse failure below only posts
                // onError and keeps the connection.
                if (!json.isNull("error")) {
                    HashMap<String, String> error = new HashMap<>();
                    error.put("errorMessage", json.getString("error"));
                    error.put("sessionId",sessionId);
                    FenvarixEventBus.getFenvarixDefault(DataManager.this).post(new MetadataFetchEvents("onError", error, "metadata"));
                    FenvarixLog.e(tag, "disconnecting socket");

                    disconnect();
                } else {
                    String requestId = json.getString("requestId");
                    String inSessionId = json.getString("sessionId");

                    if (!requestId.equals(metadataRequestId) || !inSessionId.equals(sessionId)) return;

                    String metadata = json.getString("metadata");

                    HashMap<String, String> map = new HashMap<>();
                    map.put("data", metadata);
                    map.put("sessionId", sessionId);

                    // Subscribers receive the metadata text under data and the session id under
                    // sessionId.
                    FenvarixEventBus.getFenvarixDefault(DataManager.this).post(new MetadataFetchEvents("onMetadataReceived", map));
                }


            } catch (Exception e) {
                FenvarixLog.e(tag, "Exception onMetadata: " + e.toString());
                e.printStackTrace();
                HashMap<String, String> error = new HashMap<>();
                error.put("errorMessage", e.getLocalizedMessage());
                error.put("sessionId",sessionId);
                FenvarixEventBus.getFenvarixDefault(DataManager.this).post(new MetadataFetchEvents("onError", error, "metadata"));
            }

        }
    };

    /**
     * Throttles connect_error reports per distinct message. With maxErrorCount 3, the first
     * occurrence stores 1 and raises it to 2, the second raises it to 3, and the third finds 3,
     * not below 3, so it stores 0, posts onError tagged error and disconnects. With maxErrorCount
     * of 1 or less, the first occurrence is reported.
     */
    private Emitter.Listener onConnectErrorListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                // Clearing the flag lets the next connect event send init again.
                connecting = false;
                // String concatenation turns any argument, null included, into a map key; an empty
                // args array throws and is only logged below.
                String errorMessage = args[0] + "";

                if (errorCounts.get(errorMessage) == null) {
                    FenvarixLog.e(tag, "initializing error: " + errorMessage);
                    errorCounts.put(errorMessage, 1);
                }

                if (errorCounts.get(errorMessage) == 0) return;

                if (errorCounts.get(errorMessage) < maxErrorCount) {
                    FenvarixLog.e(tag, "updating error: " + errorMessage);

                    int numberOfErrors = errorCounts.get(errorMessage);
                    errorCounts.remove(errorMessage);
                    errorCounts.put(errorMessage, numberOfErrors + 1);

                } else {
                    int numberOfErrors = errorCounts.get(errorMessage);
                    errorCounts.remove(errorMessage);
                    errorCounts.put(errorMessage, 0);

                    FenvarixLog.e(tag, "error submitting: " + errorMessage);
                    HashMap<String, String> error = new HashMap<>();
                    error.put("errorMessage", errorMessage);
                    error.put("sessionId",sessionId);
                    FenvarixEventBus.getFenvarixDefault(DataManager.this).post(new MetadataFetchEvents("onError", error, "error"));

                    disconnect();
                }
            } catch (Exception e) {
                FenvarixLog.e(tag, "exception printing error: " + e.getLocalizedMessage());

            }
        }
    };

    /**
     * Counts the same way as the connect_error listener, except that the count is not set to 0
     * before reporting; disconnect() then clears all counts, so the next occurrence starts again
     * at 1.
     */
    private Emitter.Listener onErrorListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                connecting = false;
                String errorMessage = args[0] + "";
                if (errorCounts.get(errorMessage) == null) {
                    FenvarixLog.e(tag, "initializing error: " + errorMessage);
                    errorCounts.put(errorMessage, 1);
                }

                if (errorCounts.get(errorMessage) == 0) return;

                if (errorCounts.get(errorMessage) < maxErrorCount) {
                    FenvarixLog.e(tag, "updating error: " + errorMessage);

                    int numberOfErrors = errorCounts.get(errorMessage);
                    errorCounts.remove(errorMessage);
                    errorCounts.put(errorMessage, numberOfErrors + 1);

                } else {
                    FenvarixLog.e(tag, "error submitting: " + errorMessage);
                    HashMap<String, String> error = new HashMap<>();
                    error.put("errorMessage", errorMessage);
                    error.put("sessionId",sessionId);
                    FenvarixEventBus.getFenvarixDefault(DataManager.this).post(new MetadataFetchEvents("onError", error, "error"));

                    disconnect();
                }
            } catch (Exception e) {
                FenvarixLog.e(tag, "exception printing error: " + e.getLocalizedMessage());

            }
        }
    };

    /**
     * Server errors on list replies are reported without disconnecting. If getObjects was never
     * emitted, objectsRequestIds is null, and the exception from the contains check is reported by
     * the catch block as onError tagged objects.
     */
    private Emitter.Listener onObjectsListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                JSONObject json = (JSONObject) args[0];
                if (!json.isNull("error")) {
                    HashMap<String, String> error = new HashMap<>();
                    error.put("errorMessage", json.getString("error"));
                    error.put("sessionId",sessionId);
                    FenvarixEventBus.getFenvarixDefault(DataManager.this).post(new MetadataFetchEvents("onError", error, "objects"));
                } else {
                    String requestId = json.getString("requestId");
                    String inSessionId = json.getString("sessionId");

                    if (!objectsRequestIds.contains(requestId) || !inSessionId.equals(sessionId)) return;

                    // Only the objects field is forwarded, as text, together with the session id.
                    String objects = json.getString("objects");
                    FenvarixLog.e(tag, "objects: " + objects);
                    HashMap<String, String> data = new HashMap<>();
                    data.put("data", objects);
                    data.put("sessionId", sessionId);
                    FenvarixEventBus.getFenvarixDefault(DataManager.this).post(new MetadataFetchEvents("onObjectsReceived", data));
                }

            } catch (Exception e) {
                FenvarixLog.e(tag, "Exception onObjects: " + e.toString());
                e.printStackTrace();
                HashMap<String, String> error = new HashMap<>();
                error.put("errorMessage", e.getLocalizedMessage());
                error.put("sessionId",sessionId);
                FenvarixEventBus.getFenvarixDefault(DataManager.this).post(new MetadataFetchEvents("onError", error, "objects"));
            }

        }
    };

    /**
     * Same flow as the objects listener, using postersRequestIds and the posters field.
     */
    private Emitter.Listener onPostersListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {

                JSONObject json = (JSONObject) args[0];
                if (!json.isNull("error")) {
                    HashMap<String, String> error = new HashMap<>();
                    error.put("errorMessage", json.getString("error"));
                    error.put("sessionId",sessionId);
                    FenvarixEventBus.getFenvarixDefault(DataManager.this).post(new MetadataFetchEvents("onError", error, "posters"));
                } else {
                    String requestId = json.getString("requestId");
                    String inSessionId = json.getString("sessionId");

                    if (!postersRequestIds.contains(requestId) || !inSessionId.equals(sessionId)) return;

                    String posters = json.getString("posters");
                    FenvarixLog.e(tag, "posters: " + posters);
                    HashMap<String, String> data = new HashMap<>();
                    data.put("data", posters);
                    data.put("sessionId", sessionId);
                    FenvarixEventBus.getFenvarixDefault(DataManager.this).post(new MetadataFetchEvents("onPostersReceived", data));
                }

            } catch (Exception e) {
                FenvarixLog.e(tag, "Exception onPosters: " + e.toString());
                e.printStackTrace();
                HashMap<String, String> error = new HashMap<>();
                error.put("errorMessage", e.getLocalizedMessage());
                error.put("sessionId",sessionId);
                FenvarixEventBus.getFenvarixDefault(DataManager.this).post(new MetadataFetchEvents("onError", error, "posters"));
            }

        }
    };

    /**
     * Same flow as the objects listener, using tickersRequestIds and the tickers field, but
     * without logging the payload.
     */
    private Emitter.Listener onTickersListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                JSONObject json = (JSONObject) args[0];
                if (!json.isNull("error")) {
                    HashMap<String, String> error = new HashMap<>();
                    error.put("errorMessage", json.getString("error"));
                    error.put("sessionId",sessionId);
                    FenvarixEventBus.getFenvarixDefault(DataManager.this).post(new MetadataFetchEvents("onError", error, "tickers"));
                } else {
                    String requestId = json.getString("requestId");
                    String inSessionId = json.getString("sessionId");

                    if (!tickersRequestIds.contains(requestId) || !inSessionId.equals(sessionId)) return;

                    String tickers = json.getString("tickers");
                    HashMap<String, String> data = new HashMap<>();
                    data.put("data", tickers);
                    data.put("sessionId", sessionId);
                    FenvarixEventBus.getFenvarixDefault(DataManager.this).post(new MetadataFetchEvents("onTickersReceived", data));
                }

            } catch (Exception e) {
                FenvarixLog.e(tag, "Exception onTickers: " + e.toString());
                e.printStackTrace();
                HashMap<String, String> error = new HashMap<>();
                error.put("errorMessage", e.getLocalizedMessage());
                error.put("sessionId",sessionId);
                FenvarixEventBus.getFenvarixDefault(DataManager.this).post(new MetadataFetchEvents("onError", error, "tickers"));
            }

        }
    };

    /**
     * Track replies are checked like list replies, but the whole reply JSON is forwarded as text
     * in an onTracksReceived event whose third argument names the kind, here objects.
     */
    private Emitter.Listener onObjectTrackListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                JSONObject json = (JSONObject) args[0];
                if (!json.isNull("error")) {
                    HashMap<String, String> error = new HashMap<>();
                    error.put("errorMessage", json.getString("error"));
                    error.put("sessionId",sessionId);
                    FenvarixEventBus.getFenvarixDefault(DataManager.this).post(new MetadataFetchEvents("onError", error, "objectTrack"));
                } else {
                    String requestId = json.getString("requestId");
                    String inSessionId = json.getString("sessionId");

                    if (!objectTrackRequestIds.contains(requestId) || !inSessionId.equals(sessionId))
                        return;

                    FenvarixEventBus.getFenvarixDefault(DataManager.this).post(new MetadataFetchEvents("onTracksReceived", json.toString(), "objects"));
                }
            } catch (Exception e) {
                FenvarixLog.e(tag, "Exception onObjectTrack: " + e.toString());
                e.printStackTrace();
                HashMap<String, String> error = new HashMap<>();
                error.put("errorMessage", e.getLocalizedMessage());
                error.put("sessionId",sessionId);
                FenvarixEventBus.getFenvarixDefault(DataManager.this).post(new MetadataFetchEvents("onError", error, "objectTrack"));
            }

        }
    };

    /**
     * Same as the object track listener, with posterTrackRequestIds and the kind posters.
     */
    private Emitter.Listener onPosterTrackListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                JSONObject json = (JSONObject) args[0];
                if (!json.isNull("error")) {
                    HashMap<String, String> error = new HashMap<>();
                    error.put("errorMessage", json.getString("error"));
                    error.put("sessionId",sessionId);
                    FenvarixEventBus.getFenvarixDefault(DataManager.this).post(new MetadataFetchEvents("onError", error, "posterTrack"));
                } else {
                    String requestId = json.getString("requestId");
                    String inSessionId = json.getString("sessionId");

                    if (!posterTrackRequestIds.contains(requestId) || !inSessionId.equals(sessionId))
                        return;

                    FenvarixEventBus.getFenvarixDefault(DataManager.this).post(new MetadataFetchEvents("onTracksReceived", json.toString(), "posters"));
                }
            } catch (Exception e) {
                FenvarixLog.e(tag, "Exception onPosterTrack: " + e.toString());
                e.printStackTrace();
                HashMap<String, String> error = new HashMap<>();
                error.put("errorMessage", e.getLocalizedMessage());
                error.put("sessionId",sessionId);
                FenvarixEventBus.getFenvarixDefault(DataManager.this).post(new MetadataFetchEvents("onError", error, "posterTrack"));
            }


        }
    };

    /**
     * Same as the object track listener, with tickerTrackRequestIds and the kind tickers.
     */
    private Emitter.Listener onTickerTrackListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                JSONObject json = (JSONObject) args[0];
                if (!json.isNull("error")) {
                    HashMap<String, String> error = new HashMap<>();
                    error.put("errorMessage", json.getString("error"));
                    error.put("sessionId",sessionId);
                    FenvarixEventBus.getFenvarixDefault(DataManager.this).post(new MetadataFetchEvents("onError", error, "tickerTrack"));
                } else {
                    String requestId = json.getString("requestId");
                    String inSessionId = json.getString("sessionId");

                    if (!tickerTrackRequestIds.contains(requestId) || !inSessionId.equals(sessionId))
                        return;

                    FenvarixEventBus.getFenvarixDefault(DataManager.this).post(new MetadataFetchEvents("onTracksReceived", json.toString(), "tickers"));
                }
            } catch (Exception e) {
                FenvarixLog.e(tag, "Exception onTickerTrack: " + e.toString());
                e.printStackTrace();
                HashMap<String, String> error = new HashMap<>();
                error.put("errorMessage", e.getLocalizedMessage());
                error.put("sessionId",sessionId);
                FenvarixEventBus.getFenvarixDefault(DataManager.this).post(new MetadataFetchEvents("onError", error, "tickerTrack"));
            }

        }
    };

    /**
     * The event bus calls this for each FenvarixAdViewEvents post. Once the view is detached, this
     * instance stops receiving bus events, but the socket is left as it is.
     */
    public void onEvent(FenvarixAdViewEvents result) {
        if (result.isDetached()) {
            FenvarixLog.e(tag, "canceling data manager");
            FenvarixEventBus.getFenvarixDefault(this).unregister(this);
        }
    }
}
