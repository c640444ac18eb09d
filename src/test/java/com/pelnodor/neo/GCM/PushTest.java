/*
 * Tests the cloud messaging path under Robolectric in two parts. The first is registration with
 * the app server, whose token is expected in the private "SplashScreen" preferences only after a
 * successful post. The second is delivery of a received message through GCMBroadcastReceiver and
 * GCMIntentService into a notification. The registration tests start an AppServer through AppRun
 * and call AppRun.awaitRegistrations before reading preferences, because registration runs in the
 * background. The two delivery tests share the deliver helper, which asserts the routing at each
 * hop and runs the service by hand.
 */
package com.pelnodor.neo.GCM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.pelnodor.neo.AppData;
import com.pelnodor.neo.AppRun;
import com.pelnodor.neo.R;
import com.pelnodor.neo.SplashScreen;
import com.pelnodor.neo.utils.Utils;

import example.server.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** The application, made at its first use: a test may start the server stand-in before it. */
    private Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Registration state lives in the private preferences file named "SplashScreen"; every
     * assertion on registration_id and appVersion reads it through here.
     */
    private SharedPreferences gcmPrefs() {
        return app().getSharedPreferences("SplashScreen", Context.MODE_PRIVATE);
    }

    @Test
    @LazyApplication(LazyLoad.ON)
    public void startRegistersOnceWithTheServerAndStoresTheToken() throws Exception {
        // as on a device, the server is up when the app starts and registers in the background
        AppServer server = AppRun.startServer();
        try {
            // Creating the application here is what sets off the startup registration;
            // awaitRegistrations then blocks until that background work ends, so the preference
            // reads below see its result.
            Application app = app();
            AppRun.awaitRegistrations();
            assertTrue(gcmPrefs().contains("registration_id"));
            String token = gcmPrefs().getString("registration_id", "");
            // Picks the post that carries the stored token; get() fails the test if the server got
            // no such post, so this also proves the stored token is the one that was sent.
            Map<String, String> posted = server.registrations.stream()
                    .filter(r -> token.equals(r.get("token"))).findFirst().get();
            assertEquals("1.0", posted.get("v"));
            assertEquals("android", posted.get("platform"));
            assertEquals(Utils.getDeviceId(app), posted.get("appid"));
            assertEquals("true", posted.get("secure"));
            assertEquals(1, gcmPrefs().getInt("appVersion", 0));

            // Once a token is stored, a second registerForCloudMessaging must not post again, so
            // the server's count before and after has to match.
            int before = server.registrations.size();
            AppData.registerForCloudMessaging(app);
            AppRun.awaitRegistrations();
            assertEquals(before, server.registrations.size());
        } finally {
            // Stopping in finally frees the server even when an assertion fails, so later tests do
            // not meet one still running.
            server.stop();
        }
    }

    @Test
    public void aFailedPostStoresNothing() throws Exception {
        // Waits out any registration left from app startup, so it cannot write the preferences
        // after they are cleared on the next line.
        AppRun.awaitRegistrations();
        gcmPrefs().edit().clear().commit();
        // No server is running yet, so the post fails and register returns false; the follow-up
        // registerForCloudMessaging must then leave registration_id unset.
        assertFalse(GCMServerUtilities.register(app(), "gcm-token"));
        AppData.registerForCloudMessaging(app());
        AppRun.awaitRegistrations();
        assertFalse(gcmPrefs().contains("registration_id"));

        // the post is tried once more after a back-off: a server that comes up meanwhile takes it
        AppServer[] late = new AppServer[1];
        // The one-element array lets the lambda hand the started server back to the test thread,
        // since a lambda can only capture effectively final locals.
        Thread starter = new Thread(() -> {
            try {
                // The 500 ms sleep is meant to fall inside register's back-off, after its first
                // post has failed and before the retry.
                Thread.sleep(500);
                late[0] = AppRun.startServer();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        starter.start();
        try {
            // register blocks through its back-off and retry; true here means the retried post
            // reached the server the thread started.
            assertTrue(GCMServerUtilities.register(app(), "gcm-late"));
            assertTrue(late[0].registrations.stream().anyMatch(r -> "gcm-late".equals(r.get("token"))));
        } finally {
            starter.join();
            late[0].stop();
        }
    }

    /**
     * Builds an intent shaped like a cloud-to-device delivery: the RECEIVE action, the app package
     * as category, msg_id only when id is non-null, and the text under msg.
     */
    private static Intent message(String id, String text) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.pelnodor.neo");
        if (id != null) intent.putExtra("msg_id", id);
        intent.putExtra("msg", text);
        return intent;
    }

    /**
     * Walks a message through each hop. It asserts that the first receiver resolving the intent is
     * GCMBroadcastReceiver, broadcasts it, and idles the main looper so the receiver runs and
     * starts a service. It then asserts that service is GCMIntentService, runs it synchronously
     * with handleIntent, and returns the notification posted under id, or null if there is none.
     */
    private Notification deliver(Intent message, int id) {
        assertEquals(GCMBroadcastReceiver.class.getName(),
                app().getPackageManager().queryBroadcastReceivers(message, 0).get(0).activityInfo.name);
        app().sendBroadcast(message);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(GCMIntentService.class, started).handleIntent();
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(id);
    }

    @Test
    public void aMessageBecomesANotificationThatOpensTheSplash() {
        Notification notification = deliver(message("123", "Breaking news text"), 123);
        assertEquals(app().getString(R.string.app_name), shadowOf(notification).getContentTitle().toString());
        assertEquals("Breaking news text", shadowOf(notification).getContentText().toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashScreen.class.getName(), open.getComponent().getClassName());
        // FLAG_AUTO_CANCEL set means tapping the notification also dismisses it.
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
    }

    @Test
    public void aMessageWithoutAnIdIsDropped() {
        // Without msg_id the service must post nothing at all: no notification under id 0 and an
        // empty manager.
        assertNull(deliver(message(null, "no id"), 0));
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).size());
    }
}
