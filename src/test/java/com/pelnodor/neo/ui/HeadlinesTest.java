/*
 * Robolectric tests for the headline list screens, run against the test server that the ServerRule
 * provides. The static helpers read tab names, the adapter of the visible grid and the rows stored
 * in the content provider; HeadlineDetailsTest reuses loaded to wait for a list. The tests check
 * that tabs and headlines come from the server and are stored, and that the English screen asks
 * for its own data. Others check that a refresh adds new headlines and removes those named in
 * to_delete, and that stored data shows when the server is down. The last two check that
 * recreation dismisses the loading dialog and that an offline pull-to-refresh sends no request.
 */
package com.pelnodor.neo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.pelnodor.neo.AppData;
import com.pelnodor.neo.AppRun;
import com.pelnodor.neo.R;
import com.pelnodor.neo.data.Category;
import com.pelnodor.neo.data.Headline;
import com.pelnodor.neo.provider.CategoryContract;
import com.pelnodor.neo.utils.RecyclerViewAdapter;

import example.server.AppServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HeadlinesTest {

    /**
     * Exposes the test server as app.server, whose requests log the tests below search by prefix.
     */
    @Rule
    public final AppRun.ServerRule app = new AppRun.ServerRule();

    /**
     * Collects tab labels in tab order, for comparison with the expected category names.
     */
    static List<String> tabs(HeadlinesList screen) {
        TabLayout tabs = (TabLayout) screen.findViewById(R.id.sliding_tabs);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            names.add(tabs.getTabAt(i).getText().toString());
        }
        return names;
    }

    /**
     * Returns null while the screen has no grid view, so callers that poll get false from loaded
     * instead of an exception.
     */
    public static RecyclerViewAdapter shownList(HeadlinesList screen) {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.headlinesGridView);
        return list == null ? null : (RecyclerViewAdapter) list.getAdapter();
    }

    /**
     * Uses >= so the wait ends as soon as the list, counted with its ad slot, reaches the
     * requested size.
     */
    public static boolean loaded(HeadlinesList screen, int items) {
        return shownList(screen) != null && shownList(screen).getItemCount() >= items;
    }

    /**
     * The same visible-page rule as in HeadlineDetailsTest: the fragment whose menu is visible
     * belongs to the tab on screen.
     */
    static HeadlinesListFragment shownFragment(HeadlinesList screen) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof HeadlinesListFragment && f.isMenuVisible()) {
                return (HeadlinesListFragment) f;
            }
        }
        return null;
    }

    /**
     * Counts the provider rows under headlines/<cat>. try-with-resources closes the cursor even
     * when counting fails.
     */
    private static int storedHeadlines(String cat) {
        Context context = RuntimeEnvironment.getApplication();
        try (Cursor c = context.getContentResolver().query(CategoryContract.BASE_CONTENT_URI.buildUpon()
                .appendPath("headlines").appendPath(cat).build(), null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void urduTabsAndHeadlinesComeFromTheServer() {
        UrduHeadlinesList screen = AppRun.launch();
        assertTrue(AppRun.idleUntil(() -> loaded(screen, 5), 20000));
        // The tab names and their order come from the server's Urdu category list.
        assertEquals(List.of("پاکستان", "دنیا", "کھیل"), tabs(screen));
        RecyclerViewAdapter adapter = shownList(screen);
        // four headlines, newest first, with the ad slot at row 2
        assertEquals(5, adapter.getItemCount());
        assertEquals("کراچی میں بارش کے بعد نظام زندگی بحال", adapter.getItem(0).getTitle());
        // Position 2 is the ad slot and holds no headline, so getItem returns null there.
        assertNull(adapter.getItem(2));
        // Requests are matched by prefix because further query parameters follow.
        assertTrue(app.server.requests.stream().anyMatch(r -> r.startsWith("/neo/mobile/categories/Headlines-ur/?v=")));
        assertTrue(app.server.requests.stream().anyMatch(r -> r.startsWith("/neo/android/headlines/?cat=31&full=1")));
        assertTrue(app.server.requests.stream().anyMatch(r -> r.startsWith("/media/headlines/3001_t.jpg")));
        // Only the four real headlines are stored in the provider; the ad slot is not a row.
        assertEquals(4, storedHeadlines("31"));
    }

    @Test
    public void englishScreenUsesItsOwnTag() {
        HeadlinesList screen = Robolectric.buildActivity(HeadlinesList.class).setup().get();
        assertTrue(AppRun.idleUntil(() -> loaded(screen, 5), 20000));
        assertEquals(List.of("Pakistan", "World", "Business"), tabs(screen));
        assertEquals("Rain relief reaches Karachi suburbs", shownList(screen).getItem(0).getTitle());
    }

    @Test
    public void refreshHonoursToDelete() throws Exception {
        UrduHeadlinesList screen = AppRun.launch();
        assertTrue(AppRun.idleUntil(() -> loaded(screen, 5), 20000));
        // the server now sends one new headline and drops the oldest one
        JSONObject data = AppServer.readData(java.nio.file.Paths.get(System.getProperty("neo.sample.data")));
        JSONObject cat = data.getJSONObject("headlines").getJSONObject("31");
        // The fresh item copies the first headline through a JSON string, which leaves the
        // original object unchanged, and then gets a new id, title and date.
        JSONObject fresh = new JSONObject(cat.getJSONArray("report_list").getJSONObject(0).toString())
                .put("id", "3009").put("title", "تازہ خبر").put("date", "2026-12-16 08:00:00");
        // report_list now holds only the fresh item, and to_delete names 3004.
        cat.put("report_list", new JSONArray().put(fresh)).put("to_delete", new JSONArray().put("3004"));
        app.server.setData(data);
        // Toasts are reset so that the check below sees only a toast raised by the refresh.
        ShadowToast.reset();

        shownFragment(screen).downloadData();
        assertTrue(AppRun.idleUntil(() -> "تازہ خبر".equals(shownList(screen).getItem(0).getTitle()), 20000));
        List<Integer> ids = new ArrayList<Integer>();
        for (Headline h : AppData.getCategory(31, AppData.urduCategoryList).headlineList) {
            ids.add(h.remoteID);
        }
        // The new headline comes first and 3004 is gone. Headlines left out of report_list stay,
        // so a refresh merges into the list rather than replacing it.
        assertEquals(List.of(3009, 3001, 3002, 3003), ids);
        assertEquals(0, ShadowToast.shownToastCount());
        // The deleted headline is also gone from the provider, not only from the in-memory list.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                CategoryContract.BASE_CONTENT_URI.buildUpon().appendPath("headlines").build(),
                null, "REMOTE_ID=?", new String[]{"3004"}, null)) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void storedDataShowsWhenTheServerIsDown() {
        UrduHeadlinesList first = AppRun.launch();
        assertTrue(AppRun.idleUntil(() -> loaded(first, 5), 20000));
        // Clearing the lists and stopping the server leaves the provider as the only source for
        // the second launch.
        AppRun.clearLists();
        app.server.stop();
        ShadowToast.reset();

        UrduHeadlinesList again = AppRun.launch();
        // Waits for both the stored rows and the error toast, so the test does not depend on which
        // one shows first.
        assertTrue(AppRun.idleUntil(() -> loaded(again, 5) && ShadowToast.shownToastCount() > 0, 20000));
        assertEquals(List.of("پاکستان", "دنیا", "کھیل"), tabs(again));
        assertEquals("کراچی میں بارش کے بعد نظام زندگی بحال", shownList(again).getItem(0).getTitle());
        assertEquals(again.getString(R.string.server_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRotationTakesTheLoadingDialogAwayAndThePagesMadeAnewStillDownload() {
        ActivityController<HeadlinesList> controller = Robolectric.buildActivity(HeadlinesList.class).setup();
        assertTrue(AppRun.idleUntil(() -> loaded(controller.get(), 5), 20000));
        HeadlinesListFragment page = shownFragment(controller.get());
        page.showProgressDialog("loading");
        ProgressDialog dialog = page.progDialog;
        controller.recreate();
        // The dialog taken from the old fragment must no longer be showing once the activity has
        // been recreated.
        assertFalse(dialog.isShowing());
        // With the log cleared, a later match on cat=11 can only come from a download started by a
        // recreated fragment.
        app.server.requests.clear();
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof HeadlinesListFragment) {
                ((HeadlinesListFragment) f).downloadData();
            }
        }
        assertTrue(AppRun.idleUntil(() -> app.server.requests.stream().anyMatch(r -> r.startsWith("/neo/android/headlines/?cat=11&")), 5000));
    }

    @Test
    public void pullToRefreshOfflineSaysNotConnected() throws Exception {
        UrduHeadlinesList screen = AppRun.launch();
        assertTrue(AppRun.idleUntil(() -> loaded(screen, 5), 20000));
        ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow reports no connection. The idle lets anything
        // listening for the change run before requests are counted.
        shadowOf(cm).setActiveNetworkInfo(null);
        AppRun.idleUntil(() -> false, 500);
        long requests = app.server.requests.stream().filter(r -> r.startsWith("/neo/android/headlines/?cat=31")).count();

        SwipeRefreshLayout swipe = (SwipeRefreshLayout) shownFragment(screen).getView().findViewById(R.id.swipe_container);
        // The refresh listener is read by reflection from SwipeRefreshLayout's private mListener
        // field, so onRefresh runs as a pull would trigger it, without a touch gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        AppRun.idleUntil(() -> false, 300);
        assertEquals(screen.getString(R.string.not_connected), ShadowToast.getTextOfLatestToast());
        // The cat=31 count is unchanged, so no request went out, and the list already loaded is
        // kept.
        assertEquals(requests, app.server.requests.stream().filter(r -> r.startsWith("/neo/android/headlines/?cat=31")).count());
        assertFalse(AppData.urduCategoryList.isEmpty());
    }
}
