package com.pelnodor.neo;

import com.pelnodor.neo.ui.About;
import com.pelnodor.neo.ui.HeadlineDetails;
import com.pelnodor.neo.ui.ShowDetails;
import com.pelnodor.neo.ui.ShowsList;
import com.velsarix.player.PlayerActivity;
import com.pelnodor.neo.ui.UrduHeadlinesList;

import example.server.AppServer;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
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

    @Test
    public void start() throws Exception {
        AppServer server = AppRun.startServer();
        UrduHeadlinesList screen = AppRun.launch();
        AppRun.idleUntil(() -> firstList(screen) != null && firstList(screen).getAdapter().getItemCount() > 1, 20000);
        AppRun.idleUntil(() -> false, 1500);
        show("Urdu headlines (from the server)", screen, "start");

        firstList(screen).findViewHolderForAdapterPosition(1).itemView.performClick();
        HeadlineDetails details = AppRun.follow(screen, HeadlineDetails.class);
        AppRun.idleUntil(() -> false, 1500);
        show("Tapped the second headline", details, "details");

        AppRun.clickDrawerRow(screen, 2);
        ShowsList shows = AppRun.follow(screen, ShowsList.class);
        AppRun.idleUntil(() -> grid(shows).getAdapter().getItemCount() >= 3, 20000);
        AppRun.idleUntil(() -> false, 1500);
        show("Drawer: Shows", shows, "shows");
        grid(shows).findViewHolderForAdapterPosition(0).itemView.performClick();
        ShowDetails showDetails = AppRun.follow(shows, ShowDetails.class);
        AppRun.idleUntil(() -> grid(showDetails).getAdapter().getItemCount() >= 4, 20000);
        AppRun.idleUntil(() -> false, 1500);
        show("Tapped the first show", showDetails, "show-details");
        grid(showDetails).findViewHolderForAdapterPosition(1).itemView.performClick();
        PlayerActivity player = AppRun.follow(showDetails, PlayerActivity.class);
        AppRun.idleUntil(() -> false, 1500);
        show("Tapped its newest video", player, "player");

        AppRun.clickDrawerRow(shows, 3);
        About about = AppRun.follow(shows, About.class);
        show("Drawer: About", about, "about");

        AppRun.clearLists();
        server.stop();
        UrduHeadlinesList again = AppRun.launch();
        AppRun.idleUntil(() -> firstList(again) != null && firstList(again).getAdapter().getItemCount() > 1, 20000);
        AppRun.idleUntil(() -> false, 1500);
        show("Urdu headlines again, server stopped (from the provider)", again, "start-offline");
    }

    static RecyclerView grid(android.app.Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.gridView);
    }

    static RecyclerView firstList(android.app.Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.headlinesGridView);
    }

    private static void show(String title, android.app.Activity activity, String name) throws Exception {
        System.out.println("== " + title + ": " + activity.getClass().getSimpleName());
        for (String text : AppRun.texts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text.replace('\n', ' '));
        }
        System.out.println("  screenshot: " + AppRun.screenshot(activity, name).getAbsolutePath());
    }
}
