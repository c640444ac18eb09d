/*
 * Walks the running app through its main screens as a printed tour. At each step AppRun clicks a
 * headline, grid item or drawer row, follow returns the activity that click started, and the test
 * idles until the new screen is ready. Every screen passes through the show helpers, which wait,
 * print the visible texts and save a screenshot. Midway the tour also pushes a message by hand
 * through the broadcast and GCMIntentService and prints the notification that results.
 */
package com.pelnodor.neo;

import com.pelnodor.neo.GCM.GCMIntentService;
import com.pelnodor.neo.ui.About;
import com.pelnodor.neo.ui.LiveStream;
import com.pelnodor.neo.ui.HeadlineDetails;
import com.pelnodor.neo.ui.HeadlinesTest;
import com.pelnodor.neo.ui.ShowsTest;
import com.pelnodor.neo.ui.ShowDetails;
import com.pelnodor.neo.ui.ShowsList;
import com.velsarix.player.PlayerActivity;
import com.velsarix.utils.Util;
import com.velsarix.utils.VideoListItem;
import com.pelnodor.neo.ui.UrduHeadlinesList;

import example.server.AppServer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;

import java.util.function.BooleanSupplier;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: brings up the app server's stand-in with the sample data, starts the app as
 * Android does (AppData, then the launcher SplashScreen), waits out the splash and prints what the
 * Urdu headlines screen shows, with a screenshot under target/screens. Then it clears the lists in
 * memory, stops the server and opens the screen again, which refills it from the provider.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * The steps depend on their order: each follow reads the activity the previous click started,
     * and later drawer clicks go to screens kept from earlier steps, such as shows and about.
     */
    @Test
    public void start() throws Exception {
        // Empty lists at the start make the first screen load its data from the server started
        // next.
        AppRun.clearLists();
        AppServer server = AppRun.startServer();
        UrduHeadlinesList screen = AppRun.launch();
        // Here "ready" means five headlines loaded on the screen, and show waits up to 20 s for
        // that.
        show(() -> HeadlinesTest.loaded(screen, 5), "Urdu headlines (from the server)", screen, "start");

        ((RecyclerView) screen.findViewById(R.id.headlinesGridView)).findViewHolderForAdapterPosition(1).itemView.performClick();
        HeadlineDetails details = AppRun.follow(screen, HeadlineDetails.class);
        show(() -> true, "Tapped the second headline", details, "details");

        // Drawer rows count from 0: row 2 opens Shows, 3 About and 1 Live, as the follow after
        // each click asserts.
        AppRun.clickDrawerRow(screen, 2);
        ShowsList shows = AppRun.follow(screen, ShowsList.class);
        show(() -> ShowsTest.filled(shows, 3), "Drawer: Shows", shows, "shows");
        ShowsTest.grid(shows).findViewHolderForAdapterPosition(0).itemView.performClick();
        ShowDetails showDetails = AppRun.follow(shows, ShowDetails.class);
        show(() -> ShowsTest.filled(showDetails, 4), "Tapped the first show", showDetails, "show-details");
        // Position 1 of the show details grid is the item the tour prints as its newest video.
        ShowsTest.grid(showDetails).findViewHolderForAdapterPosition(1).itemView.performClick();
        PlayerActivity player = AppRun.follow(showDetails, PlayerActivity.class);
        show(() -> true, "Tapped its newest video", player, "player");

        // The click goes to the shows screen's drawer, so the About follow reads the activity that
        // shows started.
        AppRun.clickDrawerRow(shows, 3);
        About about = AppRun.follow(shows, About.class);
        show("Drawer: About", about, "about");

        AppRun.clickDrawerRow(about, 1);
        LiveStream live = AppRun.follow(about, LiveStream.class);
        // LiveStream starts the player by itself, so the test polls for up to 10 s for a started
        // activity before printing the screen.
        AppRun.idleUntil(() -> shadowOf(live).peekNextStartedActivity() != null, 10000);
        show("Drawer: Live", live, "live");
        PlayerActivity livePlayer = AppRun.follow(live, PlayerActivity.class);
        // The stream URL is read from the VideoListItem parcelable the player was started with.
        System.out.println("  plays: " + ((VideoListItem) livePlayer.getIntent().getParcelableExtra(Util.EXTRA_ITEM)).url);

        // Waits up to 10 s for the app's background registration to reach the server before the
        // push is sent.
        AppRun.idleUntil(() -> !server.registrations.isEmpty(), 10000);
        System.out.println("== Push: the server replacement keeps " + server.registrations);
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.pelnodor.neo")
                .putExtra("msg_id", "123").putExtra("msg", "Breaking news text");
        screen.sendBroadcast(push);
        // A condition that never holds makes idleUntil run for the whole 200 ms, giving the
        // receiver time to run and start the service.
        AppRun.idleUntil(() -> false, 200);
        Intent service = shadowOf(screen.getApplication()).getNextStartedService();
        // The started intent service is run synchronously, so the notification exists when the
        // next line reads it.
        Robolectric.buildIntentService(GCMIntentService.class, service).handleIntent();
        Notification notification = shadowOf((NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(123);
        System.out.println("== Push broadcast: notification '" + shadowOf(notification).getContentTitle() + ": "
                + shadowOf(notification).getContentText() + "' opens "
                + shadowOf(notification.contentIntent).getSavedIntent().getComponent().getShortClassName());

        // Clearing the lists and stopping the server leaves the provider as the only source when
        // the screen opens again.
        AppRun.clearLists();
        server.stop();
        UrduHeadlinesList again = AppRun.launch();
        show(() -> HeadlinesTest.loaded(again, 5), "Urdu headlines again, server stopped (from the provider)", again, "start-offline");
    }

    /** Once ready (or after 20 s), and after a moment more for its images, prints the screen. */
    private static void show(BooleanSupplier ready, String title, android.app.Activity activity, String name) throws Exception {
        // A timeout is not reported: the screen is printed even if ready never held within 20 s.
        AppRun.idleUntil(ready, 20000);
        AppRun.idleUntil(() -> false, 1500);
        show(title, activity, name);
    }

    /**
     * Prints the title and activity class, then each text AppRun finds under the decor view on one
     * line with newlines flattened to spaces, then the screenshot path.
     */
    private static void show(String title, android.app.Activity activity, String name) throws Exception {
        System.out.println("== " + title + ": " + activity.getClass().getSimpleName());
        for (String text : AppRun.texts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text.replace('\n', ' '));
        }
        System.out.println("  screenshot: " + AppRun.screenshot(activity, name).getAbsolutePath());
    }
}
