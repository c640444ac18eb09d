package com.velsarix.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.pelnodor.neo.AppRun;
import com.velsarix.utils.Util;
import com.velsarix.utils.VideoListItem;

import example.adservice.AdService;

import io.fenvarix.sdk.FenvarixAdView;
import io.fenvarix.sdk.views.FenvarixBrowser;
import io.fenvarix.sdk.views.FenvarixPopoverView;
import io.fenvarix.sdk.util.configuration.ConfigurationManager;
import io.fenvarix.sdk.views.adviews.AdView;

import ly.count.android.api.fenvarix.FenvarixCountly;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The SDK against its service's stand-in, hosted by the real player on the sample video (2500
 * frames over 100 s, so 25 frames a second; the surface is 640x360, 1.5 times the ads' space).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class AdsEndToEndTest {

    private AdService service;
    private ActivityController<PlayerActivity> controller;
    private PlayerActivity player;

    /** The SDK's metadata service stand-in on its ports, with the sample ad data. */
    public static AdService startService() throws Exception {
        return new AdService(Integer.getInteger("fenvarix.service.port"), Integer.getInteger("fenvarix.ads.port"),
                new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("fenvarix.sample.data"))), "UTF-8"))).start();
    }

    /** Opens the player on the sample video, waits for its ads, then the video is prepared and plays. */
    public static ActivityController<PlayerActivity> play(AdService service) throws Exception {
        VideoListItem item = new VideoListItem("501", "Neo Talk episode 3", "Neo Talk", "http://media.example/videos/501.mp4",
                "14 Dec 26", "22:05", "", "http://news.example/video/501", "/unit", "320x50", null, null, null, null, null, true);
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class,
                new Intent().putExtra(Util.EXTRA_ITEM, item)).setup();
        PlayerActivity player = controller.get();
        shadowOf(player.videoView).setDuration(100000);
        assertTrue(service.received + " " + service.httpRequests,
                AppRun.idleUntil(() -> service.httpRequests.stream().filter(r -> r.startsWith("/images/")).distinct().count() == 3, 20000));
        AppRun.idleUntil(() -> false, 1000);
        shadowOf(player.videoView).getOnPreparedListener().onPrepared(new MediaPlayer());
        return controller;
    }

    /** Moves playback to ms and lets a second of frames run. */
    public static void at(PlayerActivity player, int ms) throws Exception {
        Field position = org.robolectric.shadows.ShadowVideoView.class.getDeclaredField("currentPosition");
        position.setAccessible(true);
        position.set(shadowOf(player.videoView), ms);
        AppRun.frames(player, 1000);
    }

    @Before
    public void setUp() throws Exception {
        AppRun.clearLists();
        Field instance = ConfigurationManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        service = startService();
        controller = play(service);
        player = controller.get();
    }

    @After
    public void tearDown() {
        try {
            if (controller != null) {
                controller.pause().stop().destroy();
                AppRun.idleUntil(() -> false, 300);
            }
        } finally {
            service.stop();
            // no later test runs in this test's sandbox to wait for a registration left running
            AppRun.awaitRegistrations();
        }
    }

    /** The SDK view's child of that class, or null. */
    private View child(String type) {
        for (int i = 0; i < player.adView.getChildCount(); i++) {
            if (player.adView.getChildAt(i).getClass().getSimpleName().equals(type)) {
                return player.adView.getChildAt(i);
            }
        }
        return null;
    }

    private View adView(String type) {
        View view = child(type);
        if (view == null) {
            throw new AssertionError(type);
        }
        return view;
    }

    private float[] frame(String type) throws Exception {
        View view = adView(type);
        return (float[]) view.getClass().getMethod("getFrameDest").invoke(view);
    }

    private void tap(float x, float y) throws Exception {
        long now = SystemClock.uptimeMillis();
        player.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppRun.frames(player, 300);
    }

    /**
     * One player session runs the three jobs: a process keeps the SDK's service connection and
     * configuration as singletons, so this plays the video once, as a user would.
     */
    @Test
    public void adsAreDrawnTheirTapsActAndTheServiceConfiguresTheSdk() throws Exception {
        // job 15: the service's configuration is saved, analytics events reach their clients
        ConfigurationManager config = ConfigurationManager.getInstance();
        assertEquals("0.0.5", config.getSDKConfigurationVersion());
        assertEquals("popup", config.getActionType("objects"));
        assertEquals(service.getHttpUrl() + "/vast/ticker?iu=/stand-in/ticker&url=[referrer_url]&description_url=[description_url]&correlator=[timestamp]",
                config.getFenvarixTag("ticker"));
        assertTrue(FenvarixCountly.sharedInstance().serverUrl.startsWith("https://"));
        assertTrue(FenvarixCountly.sharedInstance().events.stream().anyMatch(e -> e.key.equals("metadataRequest")));
        assertTrue(FenvarixCountly.sharedInstance().events.stream().anyMatch(e -> e.key.equals("vastRequest")));
        MobileAnalyticsManager amazon = MobileAnalyticsManager.getOrCreateInstance(player,
                player.getString(com.pelnodor.neo.R.string.amazon_analytics_key), null, null, null);
        assertTrue(amazon.getEventClient().recorded.stream().map(AnalyticsEvent::getEventType).anyMatch("vastRequest"::equals));

        // job 13: the ads are drawn over the video at their frames
        assertTrue(service.received.containsAll(java.util.List.of("get", "getMetadata", "objects", "posters", "tickers", "objectTrack:obj-1")));
        at(player, 4000);
        AppRun.screenshot(player, "ads-4s");
        // frame 100: the moving object is a third of the way from its first keyframe, the poster
        // and the ticker stand at their corner points, each scaled 1.5 onto the surface
        assertEquals(1f, adView("ObjectAdView").getAlpha(), 0);
        assertEquals(120f, frame("ObjectAdView")[0], 1);
        assertEquals(450f, frame("PosterAdView")[0], 0);
        assertEquals(142.5f, frame("PosterAdView")[7], 0);
        assertEquals(315f, frame("TickerAdView")[1], 0);
        assertTrue(service.httpRequests.containsAll(java.util.List.of("/track/impression/object", "/track/start/poster", "/track/creativeView/ticker")));

        at(player, 10000);
        AppRun.screenshot(player, "ads-10s");
        assertEquals(255f, frame("ObjectAdView")[0], 1);

        // job 14: a tap on an ad does its action
        at(player, 4000);
        ViewGroup content = (ViewGroup) player.findViewById(android.R.id.content);

        // the poster's action is standard: the in-app browser opens and the video pauses (a tap
        // away from its close corner, the square from 24 px above and left of its first corner)
        tap(570, 125);
        View browser = content.getChildAt(content.getChildCount() - 1);
        assertTrue(browser instanceof FenvarixBrowser);
        assertFalse(player.videoView.isPlaying());
        player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppRun.frames(player, 1000);
        assertTrue(FenvarixBrowser.isFenvarixWebViewClosed());
        assertTrue(player.videoView.isPlaying());

        // the object's is popup: a popover by the ad
        tap(frame("ObjectAdView")[0] + 20, frame("ObjectAdView")[1] + 20);
        boolean popover = false;
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            popover |= child instanceof ViewGroup && ((ViewGroup) child).getChildCount() > 0
                    && ((ViewGroup) child).getChildAt(0) instanceof FenvarixPopoverView;
        }
        assertTrue(popover);

        // the ticker's is twitter: the tweet goes to an installed client, even with an ad before
        // it in the search whose action is none
        ((AdView) adView("ObjectAdView")).getAdUnit().setActionType("none");
        ResolveInfo twitter = new ResolveInfo();
        twitter.activityInfo = new ActivityInfo();
        twitter.activityInfo.packageName = "com.twitter.android";
        twitter.activityInfo.name = "com.twitter.android.composer.ComposerActivity";
        shadowOf(player.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), twitter);
        tap(320, 340);
        Intent tweet = shadowOf(player).getNextStartedActivity();
        assertNotNull(tweet);
        assertEquals("com.twitter.android", tweet.getPackage());
        assertEquals("Watch Neo Talk", tweet.getStringExtra(Intent.EXTRA_TEXT));

        // frame 1750: the object (to 300) and the poster (to 1500) have faded out, the ticker stays
        at(player, 70000);
        assertEquals(0f, adView("ObjectAdView").getAlpha(), 0);
        assertEquals(0f, adView("PosterAdView").getAlpha(), 0);
        assertEquals(1f, adView("TickerAdView").getAlpha(), 0);

        // the poster's close button shows at its first corner; a tap there removes the poster
        at(player, 4000);
        AppRun.screenshot(player, "ads-close");
        View close = adView("ImageView");
        assertEquals(View.VISIBLE, close.getVisibility());
        tap(440, 20);
        assertEquals(View.GONE, close.getVisibility());
        assertNull(child("PosterAdView"));
        assertEquals(1f, adView("ObjectAdView").getAlpha(), 0);
        assertEquals(1f, adView("TickerAdView").getAlpha(), 0);
    }
}
