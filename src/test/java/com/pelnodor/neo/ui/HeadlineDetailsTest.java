/*
 * Robolectric tests for the headline details screen. Each test starts from the Urdu headlines list
 * served by a local test server: setup clears the shared lists, starts the server, waits for at
 * least five rows, taps the second row and builds HeadlineDetails from the intent that tap
 * produced. The helpers find the fragment whose menu is visible, which is the page the pager
 * shows, and read views from it, so every check is against the current page. The tests cover
 * recreation, Up navigation, page counters, a font size kept across pages and reopenings, the ten
 * sp floor, and the share dialog's mail, browser and app targets.
 */
package com.pelnodor.neo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.pelnodor.neo.AppRun;
import com.pelnodor.neo.R;
import com.pelnodor.neo.utils.Utils;

import example.server.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HeadlineDetailsTest {

    /**
     * Set in setup from AppRun.startServer and stopped in tearDown, so each test gets its own
     * server.
     */
    private AppServer server;
    /**
     * The screen opened from the second list row. pagesAndFontSizeStoredAcrossPagesAndOpens
     * replaces it with a rebuilt screen so that the helpers below read the new one.
     */
    private HeadlineDetails details;

    @Before
    public void openSecondHeadline() throws Exception {
        // The lists are cleared before launching, so the launch below starts from empty lists
        // rather than from whatever an earlier test left.
        AppRun.clearLists();
        server = AppRun.startServer();
        UrduHeadlinesList list = AppRun.launch();
        // Five rows are awaited because the Urdu data gives four headlines plus an ad slot, as
        // HeadlinesTest checks. The 20 second limit turns a stalled load into a failed assertion
        // instead of a hang.
        assertTrue(AppRun.idleUntil(() -> HeadlinesTest.loaded(list, 5), 20000));
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.headlinesGridView);
        // Adapter position 1 is the second row, so the started intent must carry reportIndex 1.
        // The -1 default would reveal a missing extra.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra("reportIndex", -1));
        // setup() takes the activity through create, start and resume with the captured intent, as
        // the list would have launched it.
        details = Robolectric.buildActivity(HeadlineDetails.class, intent).setup().get();
        // The condition is never true, so this idles for the full 200 ms and lets posted work,
        // such as the pager attaching its fragments, run before the tests read views.
        AppRun.idleUntil(() -> false, 200);
    }

    @After
    public void tearDown() {
        // Waiting first lets pending registrations finish while the server still answers.
        AppRun.awaitRegistrations();
        server.stop();
    }

    /**
     * The pager keeps neighbouring pages attached as fragments too, and only the current one has
     * its menu visible. Returns null when no page is attached.
     */
    private HeadlineDetailsFragment page() {
        for (Fragment f : details.getSupportFragmentManager().getFragments()) {
            if (f instanceof HeadlineDetailsFragment && f.isMenuVisible()) {
                return (HeadlineDetailsFragment) f;
            }
        }
        return null;
    }

    private TextView view(int id) {
        return (TextView) page().getView().findViewById(id);
    }

    /**
     * Converts the text size from pixels to sp by dividing by scaledDensity, so it can be compared
     * with the stored preference. At a scaledDensity of 1.5, 22.5 px reads as 15 sp.
     */
    private float detailsSp() {
        return view(R.id.headline_details).getTextSize() / details.getResources().getDisplayMetrics().scaledDensity;
    }

    @Test
    public void aRecreatedScreenKeepsItsPagesAndUpReturnsToAnotherCaller() {
        // A copy is used so that removing the caller extra later leaves the details screen's own
        // intent untouched.
        Intent intent = new Intent(details.getIntent());
        ActivityController<HeadlineDetails> controller = Robolectric.buildActivity(HeadlineDetails.class, intent).setup();
        // recreate destroys and rebuilds the activity. Every restored HeadlineDetailsFragment, not
        // only the visible one, must still hold its headline.
        controller.recreate();
        AppRun.idleUntil(() -> false, 200);
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof HeadlineDetailsFragment) {
                assertNotNull(((HeadlineDetailsFragment) f).headline);
            }
        }

        // Without a caller extra, pressing Up must end with the screen finishing.
        intent.removeExtra("caller");
        HeadlineDetails other = Robolectric.buildActivity(HeadlineDetails.class, intent).setup().get();
        shadowOf(other).clickMenuItem(android.R.id.home);
        assertTrue(other.isFinishing());
    }

    @Test
    public void pagesAndFontSizeStoredAcrossPagesAndOpens() {
        // The counter is one-based over four headlines: index 1 shows 2/4, and pager item 2 shows
        // 3/4.
        assertEquals("2/4", view(R.id.headline_count).getText().toString());
        assertEquals("اسلام آباد میں نئی میٹرو لائن کا افتتاح", view(R.id.headline_title).getText().toString());
        ((ViewPager) details.findViewById(R.id.pager)).setCurrentItem(2);
        AppRun.idleUntil(() -> false, 200);
        assertEquals("3/4", view(R.id.headline_count).getText().toString());

        // After one press, the stored size and the size actually shown must both be 15 sp.
        view(R.id.font_increase).performClick();
        AppRun.idleUntil(() -> false, 200);
        assertEquals(15f, Utils.getDetailsTextSize(details, 0), 0.01);
        assertEquals(15f, detailsSp(), 0.01);
        ((ViewPager) details.findViewById(R.id.pager)).setCurrentItem(1);
        AppRun.idleUntil(() -> false, 200);
        assertEquals(15f, detailsSp(), 0.01);

        // A fresh screen built from the same intent must read 15 sp back from the preference. The
        // field is reassigned because view() and detailsSp() read from it.
        HeadlineDetails reopened = Robolectric.buildActivity(HeadlineDetails.class, details.getIntent()).setup().get();
        details = reopened;
        AppRun.idleUntil(() -> false, 200);
        assertEquals(15f, detailsSp(), 0.01);
    }

    @Test
    public void fontStopsAtTenSp() {
        // At the 10 sp floor, a decrease leaves the size unchanged. Starting from 11 sp, it ends
        // at 10 and goes no lower, and the shown text follows.
        Utils.updateDetailsTextSizePref(details, 10f);
        view(R.id.font_decrease).performClick();
        assertEquals(10f, Utils.getDetailsTextSize(details, 0), 0.01);
        Utils.updateDetailsTextSizePref(details, 11f);
        view(R.id.font_decrease).performClick();
        assertEquals(10f, Utils.getDetailsTextSize(details, 0), 0.01);
        assertEquals(10f, detailsSp(), 0.01);
    }

    /**
     * Opens the share dialog from the current page and returns the newest alert dialog Robolectric
     * recorded, so each call yields the dialog it just opened.
     */
    private AlertDialog openShare() {
        view(R.id.share_button).performClick();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void shareByMailAndInBrowser() {
        // Mail goes through a chooser that wraps a message/rfc822 intent. Its text ends with the
        // story link carrying ref=android.
        openShare().findViewById(R.id.btn_email).performClick();
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals(details.getString(R.string.share_headline_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://news.example/story/3002?ref=android"));

        // The browser button opens the bare story link, without the ref parameter.
        openShare().findViewById(R.id.btn_open_in_browser).performClick();
        Intent view = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://news.example/story/3002", view.getDataString());
    }

    /**
     * Builds a minimal ResolveInfo naming one package and activity. That is enough for the shadow
     * package manager to report an app that handles the intent.
     */
    private static ResolveInfo app(String pkg, String activity) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.name = activity;
        info.activityInfo.packageName = pkg;
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = pkg;
        return info;
    }

    @Test
    public void shareOnAppsOnlyWhenInstalled() {
        // With no app registered for text/plain sends, both app buttons show an install message
        // instead of starting an activity.
        openShare().findViewById(R.id.btn_facebook).performClick();
        assertEquals("Please intall facebook app to share.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        openShare().findViewById(R.id.btn_twitter).performClick();
        assertEquals("Please install twitter app to share.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Once both packages are registered for ACTION_SEND with text/plain, the share buttons
        // start those exact activities.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        shadowOf(details.getPackageManager()).addResolveInfoForIntent(send, app("com.facebook.katana", "com.facebook.composer.ShareActivity"));
        shadowOf(details.getPackageManager()).addResolveInfoForIntent(send, app("com.twitter.android", "com.twitter.android.composer.ComposerActivity"));
        openShare().findViewById(R.id.btn_facebook).performClick();
        Intent fb = shadowOf(details).getNextStartedActivity();
        assertEquals(new ComponentName("com.facebook.katana", "com.facebook.composer.ShareActivity"), fb.getComponent());
        // The first app gets only the link as text. The second gets the title, a \n\r pair and
        // then the link.
        assertEquals("http://news.example/story/3002?ref=android", fb.getStringExtra(Intent.EXTRA_TEXT));
        openShare().findViewById(R.id.btn_twitter).performClick();
        Intent tw = shadowOf(details).getNextStartedActivity();
        assertEquals("com.twitter.android.composer.ComposerActivity", tw.getComponent().getClassName());
        assertEquals("اسلام آباد میں نئی میٹرو لائن کا افتتاح\n\rhttp://news.example/story/3002?ref=android",
                tw.getStringExtra(Intent.EXTRA_TEXT));
    }
}
