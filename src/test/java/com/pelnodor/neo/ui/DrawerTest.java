/*
 * Tests the navigation drawer shared by the screens, the back-to-exit rule on the headlines
 * screen, the About screen, and the reset that clears stored data. Each test runs under
 * AppRun.ServerRule. AppRun.launch opens the headlines screen, clickDrawerRow picks a drawer row,
 * and follow returns the activity that click started. The reset tests confirm the dialog, then
 * check the provider tables, the in-memory Urdu list and the "Neo" preferences. They also check
 * the restart dialog, which is expected only while its screen is alive.
 */
package com.pelnodor.neo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.pelnodor.neo.AppData;
import com.pelnodor.neo.AppRun;
import com.pelnodor.neo.R;
import com.pelnodor.neo.SplashScreen;
import com.pelnodor.neo.provider.CategoryContract;

import example.server.AppServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @Rule
    public final AppRun.ServerRule app = new AppRun.ServerRule();

    @Test
    public void eachRowOpensItsScreenAndTheCurrentRowIsMarked() {
        UrduHeadlinesList headlines = AppRun.launch();
        ListView rows = (ListView) headlines.findViewById(R.id.listview_drawer);
        // Row 0, Headlines, is the current row on this screen, so its title is expected in the red
        // colour.
        TextView current = (TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.title);
        assertEquals("Headlines", current.getText().toString());
        assertEquals(headlines.getResources().getColor(R.color.red), current.getCurrentTextColor());
        // Row 0 has an icon drawable; row 2 has none.
        assertNotNull(((ImageView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.icon)).getDrawable());
        assertNull(((ImageView) rows.getAdapter().getView(2, null, rows).findViewById(R.id.icon)).getDrawable());

        // Opening another screen from the drawer finishes the current one.
        AppRun.clickDrawerRow(headlines, 2);
        assertTrue(headlines.isFinishing());
        ShowsList shows = AppRun.follow(headlines, ShowsList.class);
        ListView showRows = (ListView) shows.findViewById(R.id.listview_drawer);
        assertEquals(shows.getResources().getColor(R.color.red),
                ((TextView) showRows.getAdapter().getView(2, null, showRows).findViewById(R.id.title)).getCurrentTextColor());
        // The chain runs Shows, About, Live; row 0 on Live starts UrduHeadlinesList again.
        AppRun.clickDrawerRow(shows, 3);
        About about = AppRun.follow(shows, About.class);
        AppRun.clickDrawerRow(about, 1);
        LiveStream live = AppRun.follow(about, LiveStream.class);
        AppRun.clickDrawerRow(live, 0);
        assertEquals(UrduHeadlinesList.class.getName(), shadowOf(live).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void secondBackWithinOneAndAHalfSecondsExits() {
        // The first back only shows a toast. After 1.6 s, past the 1.5 s window, a second back
        // only toasts again, making the count 2. A third back right after finishes the screen with
        // no further toast and empties AppData.urduCategoryList.
        UrduHeadlinesList screen = AppRun.launch();
        ShadowToast.reset();
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1600));
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(AppData.urduCategoryList.isEmpty());
    }

    @Test
    public void aboutShowsVersionContactAndKeepsTheSwitch() {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // After one toggle the tracker must report advertising-id collection off, and the About
        // switch must start unchecked.
        AppData.toggleShareDemographicsPref(app);
        assertFalse(((AppData) app).getTracker().isAdvertisingIdCollectionEnabled());

        ActivityController<About> controller = Robolectric.buildActivity(About.class).setup();
        About about = controller.get();
        assertEquals("v1.0", ((TextView) about.findViewById(R.id.versionText)).getText().toString());
        Switch demographics = (Switch) about.findViewById(R.id.btn_toggle_demographics_prefs);
        assertFalse(demographics.isChecked());
        // Checking the switch writes the preference at once and relabels the switch ON.
        demographics.setChecked(true);
        assertTrue(AppData.getShareDemographicsPref(about));
        assertEquals("ON", demographics.getText().toString());

        // A new About reads the stored preference, so its switch starts checked.
        About again = Robolectric.buildActivity(About.class).setup().get();
        assertTrue(((Switch) again.findViewById(R.id.btn_toggle_demographics_prefs)).isChecked());

        // The contact button starts a chooser; the mail intent it wraps is under EXTRA_INTENT.
        again.findViewById(R.id.contact_btn).performClick();
        Intent chooser = shadowOf(again).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@mailhost.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void resetEmptiesStoredDataAndRelaunches() {
        UrduHeadlinesList screen = AppRun.launch();
        assertTrue(AppRun.idleUntil(() -> HeadlinesTest.loaded(screen, 5), 20000));
        // Writes a preference first, so the empty-preferences check after the reset proves
        // something was cleared.
        Utils_updatePrefs(screen);
        // Row 4 is the reset entry, and it first asks for confirmation.
        AppRun.clickDrawerRow(screen, 4);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.clear_data_message), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String restartMessage = screen.getString(R.string.restart_app_message);
        // The clearing ends asynchronously, so the test polls for up to 10 s until the latest
        // dialog carries the restart message.
        assertTrue(AppRun.idleUntil(() -> restartMessage.equals(String.valueOf(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 10000));
        AlertDialog restart = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();

        // Each table is queried through its base route, and the table name is the assertion
        // message, so a failure names the table.
        for (String table : new String[]{"category", "headlines", "shows", "videos"}) {
            try (Cursor c = screen.getContentResolver().query(CategoryContract.BASE_CONTENT_URI.buildUpon()
                    .appendPath(table).build(), null, null, null, null)) {
                assertEquals(table, 0, c.getCount());
            }
        }
        assertTrue(AppData.urduCategoryList.isEmpty());
        assertTrue(screen.getSharedPreferences("Neo", Context.MODE_PRIVATE).getAll().isEmpty());

        // Accepting the restart dialog must finish the screen and start SplashScreen; the 100 ms
        // idle lets posted work run first.
        restart.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idleUntil(() -> false, 100);
        assertTrue(screen.isFinishing());
        assertEquals(SplashScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aResetEndingAfterItsScreenIsGoneShowsNoDialog() {
        // Built through a controller so the screen can be destroyed while the reset is still
        // running.
        ActivityController<HeadlinesList> controller = Robolectric.buildActivity(HeadlinesList.class).setup();
        HeadlinesList screen = controller.get();
        AppRun.clickDrawerRow(screen, 4);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The screen is destroyed right after confirming, before the clearing ends.
        controller.pause().stop().destroy();
        String restartMessage = screen.getString(R.string.restart_app_message);
        // No restart dialog may appear within 3 s, so idleUntil must time out and return false.
        assertFalse(AppRun.idleUntil(() -> restartMessage.equals(String.valueOf(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 3000));
    }

    /**
     * Sets the details text size to 18 through Utils, which writes the "Neo" preferences, then
     * checks that the file is no longer empty.
     */
    private static void Utils_updatePrefs(Context context) {
        com.pelnodor.neo.utils.Utils.updateDetailsTextSizePref(context, 18f);
        assertFalse(context.getSharedPreferences("Neo", Context.MODE_PRIVATE).getAll().isEmpty());
    }
}
