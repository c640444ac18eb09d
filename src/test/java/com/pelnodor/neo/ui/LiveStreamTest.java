/*
 * Robolectric tests for the live screen, which asks the server for live meta and then starts the
 * player activity with a stream item. nextPlay waits up to ten seconds for a started activity and
 * takes it from the queue. One test checks the stream URL and the live flag, then checks that
 * tapping quality switches to HD, starts the player again and is remembered by a new screen. The
 * other replaces the live data with an object holding only ip, and expects the server error toast
 * and no player.
 */
package com.pelnodor.neo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelnodor.neo.AppData;
import com.pelnodor.neo.AppRun;
import com.pelnodor.neo.R;
import com.velsarix.player.PlayerActivity;
import com.velsarix.utils.Util;
import com.velsarix.utils.VideoListItem;

import example.server.AppServer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LiveStreamTest {

    @Rule
    public final AppRun.ServerRule app = new AppRun.ServerRule();

    /**
     * peek leaves the intent queued so the wait does not consume it. get then takes it, so the
     * next call waits for a new start.
     */
    private static Intent nextPlay(LiveStream live) {
        assertTrue(AppRun.idleUntil(() -> shadowOf(live).peekNextStartedActivity() != null, 10000));
        return shadowOf(live).getNextStartedActivity();
    }

    @Test
    public void livePlaysTheStreamFromTheMetaInTheStoredQuality() {
        LiveStream live = Robolectric.buildActivity(LiveStream.class).setup().get();
        Intent play = nextPlay(live);
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getBooleanExtra(Util.EXTRA_LIVE, false));
        VideoListItem item = play.getParcelableExtra(Util.EXTRA_ITEM);
        assertEquals("http://live.example/neo/live/sd/neo-live-1/playlist.m3u8", item.url);
        // Matched by prefix because further parameters follow platform.
        assertTrue(app.server.requests.stream().anyMatch(r -> r.startsWith("/neo/android/live/meta/?v=1.0&platform=android")));

        // The quality tap stores HD, relabels the button and starts the player again with the hd
        // path in place of sd.
        live.findViewById(R.id.live_quality).performClick();
        assertTrue(AppData.isLiveQualityHD(live));
        assertEquals("HD", ((android.widget.Button) live.findViewById(R.id.live_quality)).getText().toString());
        assertEquals("http://live.example/neo/live/hd/neo-live-1/playlist.m3u8",
                ((VideoListItem) nextPlay(live).getParcelableExtra(Util.EXTRA_ITEM)).url);

        // A new screen reads the stored quality, so it plays HD without another tap.
        LiveStream again = Robolectric.buildActivity(LiveStream.class).setup().get();
        assertEquals("http://live.example/neo/live/hd/neo-live-1/playlist.m3u8",
                ((VideoListItem) nextPlay(again).getParcelableExtra(Util.EXTRA_ITEM)).url);
    }

    @Test
    public void badMetaSaysServerError() throws Exception {
        JSONObject data = AppServer.readData(java.nio.file.Paths.get(System.getProperty("neo.sample.data")));
        // Live data holding only ip makes the meta unusable here.
        data.put("live", new JSONObject().put("ip", "live.example"));
        app.server.setData(data);
        LiveStream live = Robolectric.buildActivity(LiveStream.class).setup().get();
        String error = live.getString(R.string.server_error);
        assertTrue(AppRun.idleUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()), 10000));
        // No player is started when the meta is bad.
        assertEquals(null, shadowOf(live).getNextStartedActivity());
    }
}
