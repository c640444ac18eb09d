/*
 * Tests the SDK's parts outside a player: its JSON parsers, VAST reading, ad tag building,
 * configuration updates, polygon and frame checks, socket reply matching, track completion and
 * reconnect replay in ad views, crash handler handling and analytics recording. Before each test
 * the instance registers on the SDK's event bus; every onEvent overload appends to one shared
 * list, and awaitEvent idles the looper until an event of a given type arrives, then removes it.
 * Parsers run on the AsyncTask pool, so each result is awaited rather than read at once.
 * DataManager and ConfigurationManager are reached through getInstance and keep state across
 * tests, so some checks compare counts before and after or reset the instance by reflection.
 */
package io.fenvarix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.ViewGroup;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;

import com.pelnodor.neo.AppRun;

import example.server.AppServer;

import io.fenvarix.sdk.events.FetcherEvents.VastAdFetcherEvents;
import io.fenvarix.sdk.fetchers.VASTAdDataFetcher;
import io.fenvarix.sdk.models.ConversionMetrics;
import io.fenvarix.sdk.models.ads.TickerAd;
import io.fenvarix.sdk.views.adviews.TickerAdView;
import io.fenvarix.sdk.events.MetadataFetchEvents;
import io.fenvarix.sdk.events.ParserEvents.MetaDataParserEvents;
import io.fenvarix.sdk.events.ParserEvents.ObjectParserEvents;
import io.fenvarix.sdk.events.ParserEvents.PosterParserEvents;
import io.fenvarix.sdk.events.ParserEvents.TickerParserEvents;
import io.fenvarix.sdk.events.ParserEvents.TrackParserEvents;
import io.fenvarix.sdk.events.ParserEvents.VastParserEvents;
import io.fenvarix.sdk.models.AdUnit;
import io.fenvarix.sdk.models.Metadata;
import io.fenvarix.sdk.models.VASTXmlParser;
import io.fenvarix.sdk.models.FenvarixObject;
import io.fenvarix.sdk.models.Poster;
import io.fenvarix.sdk.models.Ticker;
import io.fenvarix.sdk.models.ads.ObjectAd;
import io.fenvarix.sdk.models.ads.PosterAd;
import io.fenvarix.sdk.parsers.MetadataParser;
import io.fenvarix.sdk.parsers.ObjectsParser;
import io.fenvarix.sdk.parsers.PostersParser;
import io.fenvarix.sdk.parsers.TickersParser;
import io.fenvarix.sdk.parsers.TracksParser;
import io.fenvarix.sdk.parsers.VastParserTask;
import io.fenvarix.sdk.util.DFPUrlManager;
import io.fenvarix.sdk.util.UtilityMethods;
import io.fenvarix.sdk.util.configuration.ConfigurationManager;
import io.fenvarix.sdk.views.adviews.AdView;
import io.fenvarix.sdk.views.adviews.ObjectAdView;
import io.fenvarix.sdk.views.adviews.PosterAdView;

import ly.count.android.api.fenvarix.FenvarixCountly;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.Manager;
import com.github.nkzawa.socketio.client.Socket;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/** The SDK's parsers, VAST reading, ad tags, configuration, geometry and request matching. */
@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {

    /**
     * A VAST 2.0 document with one inline ad: ad and creative ids, an ad system, a title, one
     * impression tracker, creativeView and start trackers, a static PNG resource and a
     * click-through whose adurl parameter is percent-encoded. The parser tests check each value
     * through the getters, and the title comes back as the ad size.
     */
    public static final String VAST = "<VAST version=\"2.0\"><Ad id=\"campaign-123\"><InLine><AdSystem>DFP</AdSystem>"
            + "<AdTitle>medium</AdTitle><Impression><![CDATA[http://track.example/imp]]></Impression>"
            + "<Creatives><Creative id=\"creative-456\"><NonLinearAds><TrackingEvents>"
            + "<Tracking event=\"creativeView\"><![CDATA[http://track.example/cv]]></Tracking>"
            + "<Tracking event=\"start\"><![CDATA[http://track.example/start]]></Tracking></TrackingEvents>"
            + "<NonLinear><StaticResource creativeType=\"image/png\"><![CDATA[http://cdn.example/ad.png]]></StaticResource>"
            + "<NonLinearClickThrough><![CDATA[http://adclick.example/click?adurl=http%3A%2F%2Fbrand.example%2F%3Fing_action%3Dpopup]]>"
            + "</NonLinearClickThrough></NonLinear></NonLinearAds></Creative></Creatives></InLine></Ad></VAST>";

    /** The pool the SDK runs its parsers on. */
    private static final java.util.concurrent.Executor POOL = android.os.AsyncTask.THREAD_POOL_EXECUTOR;

    /**
     * Every event the bus hands to an onEvent overload is appended here in arrival order;
     * awaitEvent removes the first match, so one event is taken at most once.
     */
    public final List<Object> events = Collections.synchronizedList(new ArrayList<Object>());

    /**
     * One overload per event type the tests wait for; each only records the event.
     */
    public void onEvent(MetaDataParserEvents e) { events.add(e); }
    public void onEvent(ObjectParserEvents e) { events.add(e); }
    public void onEvent(PosterParserEvents e) { events.add(e); }
    public void onEvent(TickerParserEvents e) { events.add(e); }
    public void onEvent(TrackParserEvents e) { events.add(e); }
    public void onEvent(VastParserEvents e) { events.add(e); }
    public void onEvent(MetadataFetchEvents e) { events.add(e); }
    public void onEvent(VastAdFetcherEvents e) { events.add(e); }

    @Before
    public void register() {
        // Puts a fixed ANDROID_ID into the secure settings before any SDK code in the test runs.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // Registration comes before any parser starts; an event published before it would not
        // reach the list.
        FenvarixEventBus.getFenvarixDefault(this).register(this);
    }

    /** The SDK's views make themselves the process's crash handler; a test's views go with it. */
    private final Thread.UncaughtExceptionHandler crashHandler = Thread.getDefaultUncaughtExceptionHandler();

    /**
     * Unregisters this instance from the bus and restores the crash handler captured when the
     * instance was built, which the SDK's views may have replaced.
     */
    @After
    public void unregister() {
        FenvarixEventBus.getFenvarixDefault(this).unregister(this);
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }

    /**
     * Idles up to 10 s until an event of the type is present, then removes and returns the first
     * one in arrival order, or fails with the type's name. Because the event is removed, a test
     * can wait again for the same type, as the parser test does twice for MetaDataParserEvents.
     * The loop returns right after removing, so the iteration never continues over a changed list.
     */
    @SuppressWarnings("unchecked")
    private <T> T awaitEvent(Class<T> type) {
        AppRun.idleUntil(() -> events.stream().anyMatch(type::isInstance), 10000);
        for (Object e : events) {
            if (type.isInstance(e)) {
                events.remove(e);
                return (T) e;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void parsersTurnTheServicesJsonIntoModels() {
        // Metadata of 2500 frames with one group of two object links, two poster groups of one
        // link each and no ticker links.
        new MetadataParser().executeOnExecutor(POOL, "{\"frameCount\":2500,\"objects\":{\"links\":[[\"obj-1\",\"obj-2\"]]},"
                + "\"posters\":{\"links\":[[\"pos-1\"],[\"pos-2\"]]},\"tickers\":{\"links\":[]}}");
        Metadata metadata = awaitEvent(MetaDataParserEvents.class).getMetaData();
        assertEquals(2500, metadata.getFrameCount());
        assertEquals(Arrays.asList("obj-1", "obj-2"), metadata.getObjects().getLinks().get(0));
        // The posters map gives each link the index of its group: pos-2 sits in the second group,
        // so 1.
        assertEquals(Integer.valueOf(1), metadata.getPostersMap().get("pos-2"));
        assertTrue(metadata.getTickers().getLinks().isEmpty());

        // Creates the configuration singleton with the application context before the objects
        // parser runs.
        ConfigurationManager.getInstance(RuntimeEnvironment.getApplication());
        // obj-1 has corner points but no adServer and is read back with "dfp"; obj-2 is moving,
        // with no corner points, and keeps "fenvarix" and its end frame 402.
        new ObjectsParser().executeOnExecutor(POOL, "[{\"id\":\"obj-1\",\"type\":\"static\",\"size\":\"medium\",\"startFrame\":100,\"endFrame\":300,"
                + "\"cornerPoints\":[[20,30],[120,30],[120,90],[20,90]]},{\"id\":\"obj-2\",\"type\":\"moving\",\"size\":\"small\","
                + "\"startFrame\":400,\"endFrame\":402,\"adServer\":\"fenvarix\"}]");
        ObjectParserEvents objects = awaitEvent(ObjectParserEvents.class);
        assertEquals(2, objects.getAds().size());
        assertEquals("dfp", objects.getAds().get(0).getAdServer());
        // Corner index 1 is [120,30], so its x is 120.
        assertEquals(120.0, objects.getAds().get(0).getCornerPoints().get(1).get(0), 0);
        assertEquals("fenvarix", objects.getAds().get(1).getAdServer());
        assertEquals(402, objects.getAds().get(1).getEndFrame());

        new PostersParser().executeOnExecutor(POOL, "[{\"id\":\"pos-1\",\"type\":\"static\",\"startFrame\":0,\"endFrame\":500,\"aspectRatio\":\"4:3\",\"cornerPoints\":[]}]");
        assertEquals("4:3", awaitEvent(PosterParserEvents.class).getAds().get(0).getAspectRatio());

        // tic-1 has corner points and is read as static with its twitterText kept; tic-2 has no
        // corner points, font, aspect ratio or text and is read as moving.
        new TickersParser().executeOnExecutor(POOL, "[{\"id\":\"tic-1\",\"backgroundColor\":\"#000000\",\"textColor\":\"#FFFFFF\",\"font\":\"\","
                + "\"aspectRatio\":\"\",\"twitterText\":\"Watch now\",\"startFrame\":0,\"endFrame\":2500,"
                + "\"cornerPoints\":[[0,210],[426,210],[426,240],[0,240]]},"
                + "{\"id\":\"tic-2\",\"backgroundColor\":\"#000000\",\"textColor\":\"#FFFFFF\",\"startFrame\":0,\"endFrame\":9}]");
        TickerParserEvents tickers = awaitEvent(TickerParserEvents.class);
        assertEquals("static", tickers.getAds().get(0).getType());
        assertEquals("Watch now", tickers.getAds().get(0).getTwitterText());
        assertEquals("moving", tickers.getAds().get(1).getType());

        // A track for obj-2 keyed by frame number as a string, each frame holding a four-point
        // quad; the event received carries the spot id and four points.
        new TracksParser("objectTrack").executeOnExecutor(POOL, "{\"spotId\":\"obj-2\",\"endFrame\":402,\"track\":{"
                + "\"400\":[[10,10],[60,10],[60,40],[10,40]],\"401\":[[11,10],[61,10],[61,40],[11,40]]}}");
        TrackParserEvents frame = awaitEvent(TrackParserEvents.class);
        assertEquals("obj-2", frame.getmSpotId());
        assertEquals(4, frame.getmPoints().size());

        // Metadata with only a frameCount, without objects, posters or tickers, comes back as a
        // failed event instead of a model.
        new MetadataParser().executeOnExecutor(POOL, "{\"frameCount\":1}");
        assertTrue(awaitEvent(MetaDataParserEvents.class).isFailed());
    }

    @Test
    public void vastIsReadAndBadInputOnlyFails() {
        // Parsing happens in the constructor; everything below only reads getters.
        VASTXmlParser parser = new VASTXmlParser(RuntimeEnvironment.getApplication(), null, VAST);
        assertFalse(parser.isParsingFailed());
        assertEquals("http://cdn.example/ad.png", parser.getStaticResourceURL());
        // getTrackingByType takes numeric event codes: in this document 2 gives the start tracker
        // and 13 the creativeView tracker.
        assertEquals(List.of("http://track.example/start"), parser.getTrackingByType(2));
        assertEquals(List.of("http://track.example/cv"), parser.getTrackingByType(13));
        assertEquals(List.of("http://track.example/imp"), parser.getImpressionTrackerUrl());
        assertTrue(parser.getClickThroughUrl().startsWith("http://adclick.example/click?adurl="));
        // The AdTitle "medium" is what getAdSize returns.
        assertEquals("medium", parser.getAdSize());
        assertEquals("campaign-123", parser.getCampaignID());
        assertEquals("creative-456", parser.getCreativeID());
        assertEquals("DFP", parser.getAdSystem());

        // Null, empty, truncated and non-VAST input each give a parser that reports failure, a
        // null resource and an empty impression list, without throwing.
        for (String bad : new String[]{null, "", "<VAST", "<html/>"}) {
            VASTXmlParser failed = new VASTXmlParser(RuntimeEnvironment.getApplication(), null, bad);
            assertTrue(failed.isParsingFailed());
            assertNull(failed.getStaticResourceURL());
            assertTrue(failed.getImpressionTrackerUrl().isEmpty());
        }
    }

    @Test
    public void vastParserTaskFillsAnAdUnit() {
        // Wraps the VAST text as a fetch result for spot obj-1 of the objects type; the task then
        // runs with fetch time 42.
        VastAdFetcherEvents fetched = new VastAdFetcherEvents(VAST, 0, "objects", "obj-1", "http://ads.example/vast", "200", false);
        new VastParserTask(RuntimeEnvironment.getApplication(), fetched, 42L).executeOnExecutor(POOL);
        // The task copies the impression, creativeView and start trackers and the creative id into
        // the AdUnit and passes the fetch time through unchanged.
        VastParserEvents parsed = awaitEvent(VastParserEvents.class);
        AdUnit unit = parsed.getAdUnit();
        assertEquals("http://cdn.example/ad.png", parsed.getAdImageUrl());
        assertEquals(42L, parsed.getVastFetchTime());
        assertEquals(List.of("http://track.example/imp"), unit.getmImpressionUrls());
        assertEquals(List.of("http://track.example/cv"), unit.getmCreativeViewTrackerUrls());
        assertEquals(List.of("http://track.example/start"), unit.getmStart());
        assertEquals("creative-456", unit.getCreativeId());

        // "<VAST/>" holds no ad, so the task reports a failed event.
        new VastParserTask(RuntimeEnvironment.getApplication(), new VastAdFetcherEvents("<VAST/>", 0, "objects", "obj-1", "http://ads.example/vast", "200", false), 1L).executeOnExecutor(POOL);
        assertTrue(awaitEvent(VastParserEvents.class).isFailed());
    }

    @Test
    public void adTagsGetTheirMacrosAndTargeting() {
        DFPUrlManager.setPackageName("com.pelnodor.neo");
        // The tag's [referrer_url] and [description_url] become the package name and [timestamp]
        // becomes a correlator value.
        DFPUrlManager.setObjectsTag("http://ads.example/vast?iu=/1/x&url=[referrer_url]&description_url=[description_url]&correlator=[timestamp]");
        Map<String, Object> targeting = new HashMap<>();
        targeting.put("show", "7");
        DFPUrlManager.setCustomTargetingParams(targeting);
        String url = DFPUrlManager.getObjectsUrl("medium", "dfp");
        assertTrue(url, url.startsWith("http://ads.example/vast?iu=/1/x&url=com.pelnodor.neo&description_url=com.pelnodor.neo&correlator="));
        assertFalse(url.contains("[timestamp]"));
        // cust_params is the URL-encoded form of "show=7&ing_size=medium": the caller's targeting
        // followed by the size passed to getObjectsUrl.
        assertTrue(url, url.endsWith("&cust_params=show%3D7%26ing_size%3Dmedium"));

        // With no targeting and a ticker tag that has no placeholders, url and correlator
        // parameters are still appended to it.
        DFPUrlManager.setCustomTargetingParams(null);
        DFPUrlManager.setTickersTag("http://ads.example/ticker?iu=/1/t");
        String ticker = DFPUrlManager.getTickersUrl("", "dfp");
        assertTrue(ticker, ticker.startsWith("http://ads.example/ticker?iu=/1/t&url=com.pelnodor.neo"));
        assertTrue(ticker, ticker.contains("&correlator="));
    }

    @Test
    public void aVastFetchAnsweredWithAnErrorIsOnlyAFailure() throws Exception {
        // The objects tag points at the local test server on a path the test expects it to answer
        // with an error.
        AppServer server = AppRun.startServer();
        try {
            DFPUrlManager.setPackageName("com.pelnodor.neo");
            DFPUrlManager.setCustomTargetingParams(null);
            DFPUrlManager.setObjectsTag("http://127.0.0.1:" + server.getPort() + "/no-such-tag?iu=/1/x");
            new VASTAdDataFetcher(0, "objects", "medium", "obj-1", "dfp").executeOnExecutor(POOL);
            // One failure event arrives; after another half second of idling no second
            // VastAdFetcherEvents has come, so the error is reported once only.
            assertTrue(awaitEvent(VastAdFetcherEvents.class).isFailed());
            AppRun.idleUntil(() -> false, 500);
            assertTrue(events.stream().noneMatch(e -> e instanceof VastAdFetcherEvents));
        } finally {
            // Runs even when an assertion fails, waiting for registrations before the server
            // stops.
            AppRun.awaitRegistrations();
            server.stop();
        }
    }

    @Test
    public void configurationFromTheServiceIsSaved() throws Exception {
        // Clearing the private instance lets getInstance build a fresh manager from its defaults,
        // version 0.0.4 with standard object actions, rather than reuse one left by another test.
        Field instance = ConfigurationManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ConfigurationManager config = ConfigurationManager.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("0.0.4", config.getSDKConfigurationVersion());
        assertEquals("standard", config.getActionType("objects"));
        // updateConfiguration applies its changes asynchronously, so the test idles until the
        // version changes before reading anything. The string "0.5" is read as the float popup
        // size, "16:9" as the ratio {16, 9}, and the objectFenvarixTag key is read back through
        // getFenvarixTag("object").
        config.updateConfiguration("{\"version\":\"0.0.5\",\"actionTypes\":{\"objects\":\"popup\",\"posters\":\"standard\",\"tickers\":\"twitter\"},"
                + "\"blendIn\":{\"objects\":10,\"posters\":10,\"tickers\":0},\"popupSize\":\"0.5\",\"popupRatio\":\"16:9\","
                + "\"objectFenvarixTag\":\"http://ads.example/object\"}");
        assertTrue(AppRun.idleUntil(() -> "0.0.5".equals(config.getSDKConfigurationVersion()), 5000));
        assertEquals("popup", config.getActionType("objects"));
        assertEquals("twitter", config.getActionType("tickers"));
        assertEquals(10, config.blendInValueFor("objects"));
        assertEquals(0.5f, config.getPopupSize(), 0);
        assertTrue(Arrays.equals(new int[]{16, 9}, config.getPopupRatio()));
        assertEquals("http://ads.example/object", config.getFenvarixTag("object"));

        // a later update from the service is saved as well
        config.updateConfiguration("{\"version\":\"0.0.6\",\"actionTypes\":{\"objects\":\"standard\",\"posters\":\"standard\",\"tickers\":\"twitter\"}}");
        // The second update is awaited the same way; its objects action switches back to standard.
        assertTrue(AppRun.idleUntil(() -> "0.0.6".equals(config.getSDKConfigurationVersion()), 5000));
        assertEquals("standard", config.getActionType("objects"));
    }

    @Test
    public void geometryRules() {
        // pnpoly takes the vertex count, the x and y arrays and a point: on the 10 by 10 square,
        // (5,5) is inside, (15,5) lies to its right and (5,-1) lies below it.
        float[] xs = {0, 10, 10, 0};
        float[] ys = {0, 0, 10, 10};
        assertTrue(UtilityMethods.pnpoly(4, xs, ys, 5, 5));
        assertFalse(UtilityMethods.pnpoly(4, xs, ys, 15, 5));
        assertFalse(UtilityMethods.pnpoly(4, xs, ys, 5, -1));

        // checkFrameNull is true for frame 7 with four corners and false for frame 8 with three
        // and for frame 9 with no entry.
        HashMap<Long, ArrayList<ArrayList<Double>>> frames = new HashMap<>();
        ArrayList<ArrayList<Double>> quad = new ArrayList<>();
        for (int i = 0; i < 4; i++) quad.add(new ArrayList<>(Arrays.asList(1.0 * i, 2.0 * i)));
        frames.put(7L, quad);
        ArrayList<ArrayList<Double>> three = new ArrayList<>(quad.subList(0, 3));
        frames.put(8L, three);
        assertTrue(UtilityMethods.checkFrameNull(frames, 7));
        assertFalse(UtilityMethods.checkFrameNull(frames, 8));
        assertFalse(UtilityMethods.checkFrameNull(frames, 9));
    }

    @Test
    public void dataManagerSendsItsEnvironmentAndTakesOnlyRepliesToItsCurrentRequests() throws Exception {
        // The shared manager gets session s1, which the reply checks below must match.
        DataManager manager = DataManager.getInstance();
        manager.setUniqueSessionId("s1");
        List<Object> sent = new ArrayList<>();
        Field socket = DataManager.class.getDeclaredField("socket");
        socket.setAccessible(true);
        // Replaces the private socket with one whose emit only records its first argument, so
        // emitEvent runs without a connection.
        socket.set(manager, new Socket(new Manager(), "/") {
            @Override
            public Emitter emit(String event, Object... args) {
                sent.add(args[0]);
                return this;
            }
        });
        manager.emitEvent("getMetadata", new HashMap<String, Object>());
        // The recording socket is removed right after the one emit so no later code sends through
        // it.
        socket.set(manager, null);
        assertEquals("android", ((JSONObject) sent.get(0)).getJSONObject("environment").getString("platform"));
        // metadataRequestId holds the id of the getMetadata request just sent; the private
        // listener compares each reply against it and the session.
        Field idField = DataManager.class.getDeclaredField("metadataRequestId");
        idField.setAccessible(true);
        String current = (String) idField.get(manager);
        Field listenerField = DataManager.class.getDeclaredField("onMetadataListener");
        listenerField.setAccessible(true);
        Emitter.Listener metadata = (Emitter.Listener) listenerField.get(manager);

        // One reply has a different request id and the next the current id but another session;
        // both are dropped, so no event is published.
        metadata.call(new JSONObject().put("requestId", "1").put("sessionId", "s1").put("metadata", "{}"));
        metadata.call(new JSONObject().put("requestId", current).put("sessionId", "other").put("metadata", "{}"));
        assertTrue(events.stream().noneMatch(e -> e instanceof MetadataFetchEvents));
        // Only the current request id together with session s1 publishes an onMetadataReceived
        // event carrying a data map.
        metadata.call(new JSONObject().put("requestId", current).put("sessionId", "s1").put("metadata", "{\"frameCount\":3}"));
        MetadataFetchEvents received = awaitEvent(MetadataFetchEvents.class);
        assertEquals("onMetadataReceived", received.geteventTag());
        assertNotNull(received.getDataMap());
    }

    @Test
    public void aMovingAdsTrackIsCompletedAndItsGapsAskedForAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ObjectAdView view = new ObjectAdView(activity, 0, 0);
        // what each track request carried when it was sent
        List<Map<String, String>> requests = new ArrayList<>();
        // Records each track request's parameters as strings, so the intervals value can be
        // compared as text.
        view.setOnAdViewEventListener(new AdView.OnAdViewEventListener() {
            public void sendGetTrackEvent(String event, Map<String, Object> params) {
                Map<String, String> sent = new HashMap<>();
                params.forEach((k, v) -> sent.put(k, String.valueOf(v)));
                requests.add(sent);
            }
            public String getVideoId() { return "501"; }
            public String getPartnerAPIKey() { return "key"; }
        });
        // Adding a moving ad for frames 10 to 15 with no corner points sends a track request for
        // spot m straight away.
        view.addAdObject(new ObjectAd("m", "moving", 10, 15, "fenvarix", new ArrayList<>(), "small"));
        assertEquals("m", requests.get(0).get("spotId"));

        ArrayList<ArrayList<Double>> quad = new ArrayList<>();
        for (int i = 0; i < 4; i++) quad.add(new ArrayList<>(Arrays.asList(1.0, 2.0)));
        // a static ad in the same view, added while the moving one's track is still coming
        view.addAdObject(new ObjectAd("s", "static", 100, 200, "dfp", quad, "small"));
        // Frames 10, 11, 14 and 15 arrive, with 15 three times; frames 12 and 13 are missing.
        for (long frame : new long[]{10, 11, 14, 15, 15, 15}) view.onTracksParseSuccess(frame, quad);
        // Completing m's track sends exactly one more request, for the gap as the interval [[12,
        // 13]]; the static ad sent none.
        view.onTracksParseComplete(15, "m", "objectTrack");
        assertEquals(2, requests.size());
        assertEquals("[[12, 13]]", requests.get(1).get("intervals"));

        // With the gap filled, the check for m returns false and each frame 10 to 15 has four
        // corners in the animation map.
        view.onTracksParseSuccess(12, quad);
        view.onTracksParseSuccess(13, quad);
        assertFalse(view.checkForErrorAndCopyIfComplete("m"));
        for (long frame = 10; frame <= 15; frame++) assertTrue(UtilityMethods.checkFrameNull(getCorners(view), frame));
    }

    /**
     * Reads AdView's private animation corners; a reflection failure becomes an
     * IllegalStateException, so callers need no throws clause.
     */
    @SuppressWarnings("unchecked")
    private static Map<Long, ArrayList<ArrayList<Double>>> getCorners(AdView view) {
        try {
            Field corners = AdView.class.getDeclaredField("cornerPointsForAnimation");
            corners.setAccessible(true);
            return (Map<Long, ArrayList<ArrayList<Double>>>) corners.get(view);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void aReconnectResendsPendingBatchesAndReplaysTrackRequests() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FenvarixAdView adView = new FenvarixAdView(activity);
        // A real ad view set up for video 501, its metadata then replaced by reflection.
        adView.setUp("501", "key", false);
        ArrayList<ArrayList<String>> links = new ArrayList<>(List.of(new ArrayList<>(List.of("pos-1"))));
        Field metadata = FenvarixAdView.class.getDeclaredField("metadata");
        metadata.setAccessible(true);
        Map<String, Integer> postersMap = new HashMap<>();
        postersMap.put("pos-1", 0);
        // One poster group holding pos-1 at index 0, no objects or tickers, 2500 frames.
        metadata.set(adView, new Metadata(new FenvarixObject(new ArrayList<>()), new Poster(links), new Ticker(new ArrayList<>()),
                2500, new HashMap<>(), postersMap, new HashMap<>()));
        // An objects batch still pending when the reconnect comes.
        adView.pendingObjectLinks.add(new ArrayList<>(List.of("obj-1")));

        // a poster whose moving track lacks frames 2 to 3 when the connection drops
        PosterAdView poster = new PosterAdView(activity, 0, 0);
        // With the ad view as the poster's listener, the poster's track requests go through the ad
        // view.
        poster.setOnAdViewEventListener(adView);
        adView.posterViews.add(poster);
        // A moving poster for frames 0 to 3 whose frames 0 and 1 arrive; frames 2 and 3 stay
        // missing.
        poster.addAdObject(new PosterAd("pos-1", "moving", 0, 3, "fenvarix", new ArrayList<>(), "small", "4:3"));
        ArrayList<ArrayList<Double>> quad = new ArrayList<>();
        for (int i = 0; i < 4; i++) quad.add(new ArrayList<>(Arrays.asList(1.0, 2.0)));
        poster.onTracksParseSuccess(0, quad);
        poster.onTracksParseSuccess(1, quad);

        DataManager manager = DataManager.getInstance();
        // Counts are taken before the reconnect and compared relatively, since the shared manager
        // may already hold request ids from other tests.
        int objectsAsked = requestIds(manager, "objectsRequestIds");
        int postersTracksAsked = requestIds(manager, "posterTrackRequestIds");
        // The reconnect adds one objects request for the pending batch and one poster track
        // request for pos-1's missing frames.
        adView.onSocketConnect("s1");
        assertEquals(objectsAsked + 1, requestIds(manager, "objectsRequestIds"));
        assertEquals(postersTracksAsked + 1, requestIds(manager, "posterTrackRequestIds"));
    }

    @Test
    public void theViewMayBeLaidOutBeforeSetUpAndHandsTheCrashHandlerBack() throws Exception {
        // The view is laid out and drawn for 50 ms before any setUp, so it runs with no video id
        // or key.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        FenvarixAdView adView = new FenvarixAdView(activity);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(adView, new ViewGroup.LayoutParams(640, 360));
        AppRun.frames(activity, 50);
        // setUp is called twice; the view is still the default crash handler afterwards.
        adView.setUp("501", "key", false);
        adView.setUp("501", "key", false);
        assertSame(adView, Thread.getDefaultUncaughtExceptionHandler());
        AppRun.idleUntil(() -> false, 500);
        // Removing the view hands back the handler that was in place before it was built, even
        // after the second setUp.
        content.removeView(adView);
        assertSame(original, Thread.getDefaultUncaughtExceptionHandler());
    }

    @Test
    public void connectsOnTwoThreadsAtOnceThrowNothing() throws Exception {
        // a second setUp starts a second connect thread while the first one may still run
        DataManager manager = DataManager.getInstance();
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        // Each of 200 rounds starts two connect threads at once and joins both before the next
        // round; any exception either throws is collected instead of reaching the default handler.
        for (int round = 0; round < 200; round++) {
            Thread[] connects = new Thread[2];
            for (int i = 0; i < connects.length; i++) {
                connects[i] = new Thread(() -> manager.connect("1", "1", "501", "key", 20));
                connects[i].setUncaughtExceptionHandler((thread, e) -> thrown.add(e));
                connects[i].start();
            }
            for (Thread connect : connects) connect.join();
        }
        // Disconnects the shared manager, then expects an empty list of thrown exceptions.
        manager.disconnect();
        assertEquals(List.of(), thrown);
    }

    @Test
    public void analyticsAreRecordedForAdsWithoutIdsOrAQuartileReached() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FenvarixAdView adView = new FenvarixAdView(activity);
        adView.setUp("501", "key", false);
        List<AnalyticsEvent> amazon = MobileAnalyticsManager.getOrCreateInstance(activity,
                activity.getString(com.pelnodor.neo.R.string.amazon_analytics_key), null, null, null).getEventClient().recorded;
        List<FenvarixCountly.Event> countly = FenvarixCountly.sharedInstance().events;
        // Both recorders are shared across the process, so they are cleared to check only this
        // test's events.
        amazon.clear();
        countly.clear();

        // a VAST ad with no ad system, campaign or creative id
        Method recordVastEvent = FenvarixAdView.class.getDeclaredMethod("recordVastEvent", String.class, String.class,
                String.class, String.class, String.class, String.class, String.class, String.class);
        // recordVastEvent is private, so it is called through reflection with the last three
        // values null.
        recordVastEvent.setAccessible(true);
        recordVastEvent.invoke(adView, "objects", "200", "http://ads.example/vast", "obj-1", "12", null, null, null);
        // an ad view that leaves before playback reaches a quartile
        ObjectAdView view = new ObjectAdView(activity, 0, 0);
        view.setOnAdViewEventListener(adView);
        // With an empty AdUnit and the ad view as listener, adding the view to the content and
        // removing it again records an impression.
        view.setAdUnit(new AdUnit());
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(view);
        content.removeView(view);

        // Exactly two events, in order: the VAST request, then the impression.
        assertEquals(List.of("vastRequest", "adImpression"), amazon.stream().map(AnalyticsEvent::getEventType).collect(Collectors.toList()));
        // A null ad system is left out of the attributes rather than stored.
        assertFalse(amazon.get(0).getAllAttributes().containsKey("adSystem"));
        // With no quartile reached, the impression's quartile segment is an empty string.
        assertEquals("", countly.stream().filter(e -> e.key.equals("adImpression")).findFirst().get().segmentation.get("quartile"));
    }

    @Test
    public void aFrameWithTrackDataPastEveryAdsEndIsStillDrawn() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Creates the configuration singleton with the activity before any view is built.
        ConfigurationManager.getInstance(activity);
        ConversionMetrics metrics = new ConversionMetrics();
        // A scale ratio of 1 maps track corners onto the view unchanged.
        metrics.setScaleRatio(1);
        // playback stands at frame 15, the last frame of each moving ad's track
        FenvarixAdView.FenvarixViewControls player = new FenvarixAdView.FenvarixViewControls() {
            public int getPlayerCurrentPosition() { return 15; }
            public long getPlayerDuration() { return 100; }
            public void pausePlayer() { }
            public void playPlayer() { }
            public boolean isPlayerPlaying() { return true; }
            public void isFenvarixReady(boolean isFenvarixReady) { }
        };
        ArrayList<ArrayList<Double>> quad = new ArrayList<>();
        for (double[] corner : new double[][]{{10, 10}, {60, 10}, {60, 40}, {10, 40}}) quad.add(new ArrayList<>(Arrays.asList(corner[0], corner[1])));
        ObjectAdView object = new ObjectAdView(activity, 0, 0);
        TickerAdView ticker = new TickerAdView(activity, 0, 0);
        AdView.OnAdViewEventListener service = new AdView.OnAdViewEventListener() {
            public void sendGetTrackEvent(String event, Map<String, Object> params) { }
            public String getVideoId() { return "501"; }
            public String getPartnerAPIKey() { return "key"; }
        };
        object.setOnAdViewEventListener(service);
        ticker.setOnAdViewEventListener(service);
        object.addAdObject(new ObjectAd("m", "moving", 10, 15, "fenvarix", new ArrayList<>(), "small"));
        ticker.addAdObject(new TickerAd("t", 10, 15, "fenvarix", null, "#000000", "#FFFFFF", "", "", "Watch"));
        // Each view gets complete frames 10 to 15, the track's completion at 15, the controls, and
        // then a 640x360 place in the content.
        for (AdView view : new AdView[]{object, ticker}) {
            for (long frame = 10; frame <= 15; frame++) view.onTracksParseSuccess(frame, quad);
            view.onTracksParseComplete(15, view.getAdObjects().get(0).getSpotId(), "track");
            view.setFenvarixViewControls(player);
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view, new ViewGroup.LayoutParams(640, 360));
        }
        // Both views are marked as having their images, though none was fetched.
        object.setImageDownloaded(true);
        ticker.setImageDownloaded(true);
        object.startAnimating(1, metrics);
        ticker.startAnimating(1, metrics);
        // After 200 ms of frames both views are fully opaque at frame 15, the last frame of each
        // ad.
        AppRun.frames(activity, 200);
        assertEquals(1f, object.getAlpha(), 0);
        assertEquals(1f, ticker.getAlpha(), 0);
    }

    /**
     * Size of the manager's private list field with that name; 0 when the field is still null.
     */
    private static int requestIds(DataManager manager, String name) throws Exception {
        Field ids = DataManager.class.getDeclaredField(name);
        ids.setAccessible(true);
        return ids.get(manager) == null ? 0 : ((List<?>) ids.get(manager)).size();
    }
}
