/*
 * Robolectric tests for the shows grid and a show's video list, run against the ServerRule's test
 * server. openShows waits for three shows. openShow taps a cell, follows the started ShowDetails
 * and waits for four items, the header plus videos. Both helpers then idle briefly so view holders
 * exist before cells are read. The tests check the column count by screen size, badges, the
 * wallpaper size request, the seen count stored by a tap, the capped badge and the empty slot, and
 * the player intent for a video. Several tests restart with the server stopped, so the data must
 * come back from the provider.
 */
package com.pelnodor.neo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelnodor.neo.AppData;
import com.pelnodor.neo.AppRun;
import com.pelnodor.neo.R;
import com.pelnodor.neo.data.Show;
import com.pelnodor.neo.utils.RecyclerViewAdapter;
import com.pelnodor.neo.utils.Settings;
import com.velsarix.player.PlayerActivity;
import com.velsarix.utils.Util;
import com.velsarix.utils.VideoListItem;

import example.server.AppServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShowsTest {

    @Rule
    public final AppRun.ServerRule app = new AppRun.ServerRule();

    /**
     * ShowsList and ShowDetails both use this grid id, so one helper serves both screens.
     */
    public static RecyclerView grid(android.app.Activity screen) {
        return (RecyclerView) screen.findViewById(R.id.gridView);
    }

    public static boolean filled(android.app.Activity screen, int items) {
        return grid(screen).getAdapter().getItemCount() >= items;
    }

    /**
     * Returns an empty string when the badge is hidden, so a hidden badge and an empty one read
     * the same.
     */
    private static String badge(RecyclerView grid, int position) {
        TextView counts = (TextView) grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.counts);
        return counts.getVisibility() == View.VISIBLE ? counts.getText().toString() : "";
    }

    public static ShowsList openShows() {
        ShowsList shows = Robolectric.buildActivity(ShowsList.class).setup().get();
        assertTrue(AppRun.idleUntil(() -> filled(shows, 3), 20000));
        AppRun.idleUntil(() -> false, 200);
        return shows;
    }

    @Test
    public void gridShowsBadgesAndATapStoresTheSeenCount() {
        ShowsList shows = openShows();
        RecyclerView grid = grid(shows);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < 3; i++) {
            names.add(((TextView) grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.title)).getText().toString());
        }
        assertEquals(List.of("Neo Talk", "Sports Hour", "Business Today"), names);
        assertEquals("3", badge(grid, 0));
        assertEquals("2", badge(grid, 1));
        // the wallpaper is asked for in its own shape, 1.6 times as wide as it is high
        Uri list = Uri.parse(app.server.requests.stream().filter(r -> r.startsWith("/neo/android/show/list")).findFirst().get());
        // wh must equal ww / 1.6 within 1 to allow for rounding. For a ww of 1080, that is 675.
        assertEquals(Integer.parseInt(list.getQueryParameter("ww")) / 1.6, Integer.parseInt(list.getQueryParameter("wh")), 1);

        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(shows).getNextStartedActivity();
        assertEquals(ShowDetails.class.getName(), intent.getComponent().getClassName());
        // The first cell is the show with id 7.
        assertEquals(7, intent.getIntExtra("show_id", -1));

        // a new start reads the shows back from the provider, with the count seen
        AppRun.clearLists();
        app.server.stop();
        ShowsList again = Robolectric.buildActivity(ShowsList.class).setup().get();
        assertTrue(AppRun.idleUntil(() -> filled(again, 3), 20000));
        AppRun.idleUntil(() -> false, 200);
        // After the tap, the first show's badge is hidden because its count has been seen, while
        // the second show, never tapped, still shows 2.
        assertEquals("", badge(grid(again), 0));
        assertEquals("2", badge(grid(again), 1));
    }

    @Test
    @Config(qualifiers = "large")
    public void tabletsGetThreeColumns() {
        ShowsList shows = Robolectric.buildActivity(ShowsList.class).setup().get();
        assertEquals(3, ((GridLayoutManager) grid(shows).getLayoutManager()).getSpanCount());
    }

    @Test
    public void badgeIsCappedAtFortyAndAnEmptySlotNeedsNoAdContainer() {
        Show show = new Show();
        show.name = "Neo Talk";
        // Both the total of 55 and the 45 unseen exceed 40, so either way the badge shows the cap,
        // 40.
        show.setCount(55);
        show.setLocalCount(10);
        ArrayList<com.pelnodor.neo.data.BaseAdapterItem> items = new ArrayList<com.pelnodor.neo.data.BaseAdapterItem>();
        items.add(show);
        // an empty (ad) slot in a grid whose items have no ad container
        items.add(null);
        // Stopping the server keeps a download from filling the grid over the items set below.
        app.server.stop();
        ShowsList shows = Robolectric.buildActivity(ShowsList.class).setup().get();
        AppRun.idleUntil(() -> false, 500);
        ((RecyclerViewAdapter) grid(shows).getAdapter()).clearDataSet(items);
        AppRun.idleUntil(() -> false, 200);
        assertEquals("40", badge(grid(shows), 0));
        // A holder exists for the null slot, so binding it succeeded even though the cell has no
        // ad container.
        assertNotNull(grid(shows).findViewHolderForAdapterPosition(1));
    }

    public static ShowDetails openShow(ShowsList shows, int position) {
        grid(shows).findViewHolderForAdapterPosition(position).itemView.performClick();
        ShowDetails details = AppRun.follow(shows, ShowDetails.class);
        assertTrue(AppRun.idleUntil(() -> filled(details, 4), 20000));
        AppRun.idleUntil(() -> false, 200);
        return details;
    }

    @Test
    public void showDetailsListsVideosAndATapPlaysOne() {
        ShowDetails details = openShow(openShows(), 0);
        RecyclerView grid = grid(details);
        RecyclerViewAdapter adapter = (RecyclerViewAdapter) grid.getAdapter();
        // the show's wallpaper header spans the row, then its videos, newest first
        assertEquals(1, adapter.getItem(0).getType());
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanSizeLookup().getSpanSize(0));
        assertEquals(1, ((GridLayoutManager) grid.getLayoutManager()).getSpanSizeLookup().getSpanSize(1));
        View first = grid.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Neo Talk episode 3", ((TextView) first.findViewById(R.id.title)).getText().toString());
        assertEquals("14 Dec 26", ((TextView) first.findViewById(R.id.videoDate)).getText().toString());
        assertEquals("22:05", ((TextView) first.findViewById(R.id.videoDuration)).getText().toString());

        first.performClick();
        Intent play = shadowOf(details).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        // The live flag is read with a true default, so a missing extra would also fail.
        assertTrue(!play.getBooleanExtra(Util.EXTRA_LIVE, true));
        VideoListItem item = play.getParcelableExtra(Util.EXTRA_ITEM);
        assertEquals("501", item.remoteID);
        assertEquals("http://media.example/videos/501.mp4", item.url);
        assertEquals("Neo Talk", item.showName);
        assertEquals("320x50", item.adSize);
        assertEquals(Settings.VAST_TICKER, item.tickerTag);
        // The preroll tag carries the video's page URL, percent-encoded, as description_url.
        assertTrue(play.getStringExtra(Util.EXTRA_PREROLL).contains("description_url=http%3A%2F%2Fnews.example%2Fvideo%2F501&"));

        // read back from the provider, the video keeps its id
        AppRun.clearLists();
        app.server.stop();
        ShowsList shows = Robolectric.buildActivity(ShowsList.class).setup().get();
        assertTrue(AppRun.idleUntil(() -> filled(shows, 3), 20000));
        AppRun.idleUntil(() -> false, 200);
        ShowDetails again = openShow(shows, 0);
        grid(again).findViewHolderForAdapterPosition(1).itemView.performClick();
        VideoListItem stored = shadowOf(again).getNextStartedActivity().getParcelableExtra(Util.EXTRA_ITEM);
        // Only the id is compared after the reload; the other fields were checked on the copy the
        // server sent.
        assertEquals("501", stored.remoteID);
    }
}
