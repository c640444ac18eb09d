/*
 * Checks that the player activity hosts the SDK's ad view and passes playback to it. The first
 * test opens a video from a show's grid, checks that the ad view shares the video view's parent
 * and carries the video id, partner key, player controls and banner settings, then fires the
 * video's prepared listener so playback starts. The second builds a live player directly and
 * checks that pause, start and seek on the video view reach the ad view's private fields, which
 * are read by reflection. Each test instance captures the default crash handler when it is built
 * and restores it afterwards.
 */
package com.velsarix.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;

import com.google.android.gms.ads.AdSize;
import com.pelnodor.neo.AppRun;
import com.pelnodor.neo.ui.ShowDetails;
import com.pelnodor.neo.ui.ShowsTest;
import com.pelnodor.neo.utils.Settings;
import com.velsarix.utils.Util;
import com.velsarix.utils.VideoListItem;

import example.server.AppServer;

import io.fenvarix.sdk.FenvarixAdView;
import io.fenvarix.sdk.util.DFPUrlManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * JUnit applies a rule only through a public field; this one wraps every test method of the
     * class.
     */
    @Rule
    public final AppRun.ServerRule app = new AppRun.ServerRule();

    /** The SDK's view makes itself the process's crash handler; the test's player goes with it. */
    private final Thread.UncaughtExceptionHandler crashHandler = Thread.getDefaultUncaughtExceptionHandler();

    /**
     * Runs after each test, whether it passed or failed, so a handler the SDK view installed does
     * not outlive its test. JUnit builds a new instance for each test, so the captured handler is
     * the one in place before that test's views.
     */
    @After
    public void restoreCrashHandler() {
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }

    /**
     * getDeclaredField looks only at FenvarixAdView itself, not its superclasses, so the name must
     * be declared there; the caller casts the raw value.
     */
    private static Object field(Object target, String name) throws Exception {
        Field f = FenvarixAdView.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    /**
     * The shadow keeps the listener the activity registered, so calling it directly runs the
     * activity's own prepared handling as if the media had loaded.
     */
    private static void prepare(PlayerActivity player) {
        shadowOf(player.videoView).getOnPreparedListener().onPrepared(new MediaPlayer());
    }

    @Test
    public void aVideoTapOpensThePlayerWithTheSdkOverIt() throws Exception {
        // Clicks adapter position 1 in the first show's grid; the checks below expect that item to
        // be video 501.
        ShowDetails details = ShowsTest.openShow(ShowsTest.openShows(), 0);
        ShowsTest.grid(details).findViewHolderForAdapterPosition(1).itemView.performClick();
        PlayerActivity player = AppRun.follow(details, PlayerActivity.class);

        assertEquals("http://media.example/videos/501.mp4", shadowOf(player.videoView).getVideoURIString());
        assertSame(player.videoView.getParent(), player.adView.getParent());
        assertEquals("501", player.adView.getVideoId());
        assertEquals(PlayerActivity.PARTNER_API_KEY, player.adView.getPartnerAPIKey());
        assertSame(player, field(player.adView, "viewControls"));
        // Only the part of the ticker tag before "&url=" is compared, because the SDK appends its
        // own url, correlator and targeting parameters to the tag.
        assertTrue(DFPUrlManager.getTickersUrl("", "dfp").startsWith(Settings.VAST_TICKER.substring(0, Settings.VAST_TICKER.indexOf("&url="))));
        assertEquals("/YOUR_NETWORK_CODE/android_neo_videos_overlay", player.overlayAdView.getAdUnitId());
        assertEquals(320, player.overlayAdView.getAdSize().getWidth());

        prepare(player);
        // mediaPrepared is set only by the prepared callback above, so this shows that the
        // callback reached the SDK view.
        assertTrue((Boolean) field(player.adView, "mediaPrepared"));
        assertTrue(player.videoView.isPlaying());
    }

    @Test
    public void playPauseAndSeekReachTheSdk() throws Exception {
        // The "728x90" size string gives the overlay banner the 728 width checked below;
        // EXTRA_LIVE makes the activity report itself as live.
        VideoListItem item = new VideoListItem("9", "Live", "Live", "http://live.example/neo/live/sd/k/playlist.m3u8", "", "", "", "",
                "/unit", "728x90", null, null, null, null, null, true);
        Intent intent = new Intent().putExtra(Util.EXTRA_ITEM, item).putExtra(Util.EXTRA_LIVE, true);
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        assertTrue(player.live);
        assertEquals(728, player.overlayAdView.getAdSize().getWidth());
        prepare(player);

        player.videoView.pause();
        assertTrue((Boolean) field(player.adView, "videoPaused"));
        player.videoView.start();
        assertFalse((Boolean) field(player.adView, "videoPaused"));
        // A seek shows the SDK's hiding layout and leaves the player not ready, as the next two
        // checks confirm.
        player.videoView.seekTo(1000);
        assertEquals(View.VISIBLE, ((View) field(player.adView, "hidingLayout")).getVisibility());
        assertFalse(player.fenvarixReady);
        // the SDK's own pause and play do not come back to it as events
        player.pausePlayer();
        // videoPaused is still false from the start above, so the activity's own pausePlayer did
        // not set the SDK's pause state.
        assertFalse((Boolean) field(player.adView, "videoPaused"));
    }

    @Test
    public void anUnnamedBannerSizeFallsBackToABanner() {
        // A null size string yields AdSize.BANNER; "728x90" parses to a height of 90.
        assertEquals(AdSize.BANNER, PlayerActivity.parseAdSize(null));
        assertEquals(90, PlayerActivity.parseAdSize("728x90").getHeight());
    }
}
