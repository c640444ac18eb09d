package com.pelnodor.neo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnodor.neo.db.DBHelper;
import com.pelnodor.neo.ui.UrduHeadlinesList;

import example.server.AppServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/** Runs the app as Android does, against the app server's stand-in, and reads what it shows. */
public final class AppRun {

    private AppRun() {
    }

    /** For each test: fresh lists and the app server's stand-in up with the sample data. */
    public static class ServerRule extends ExternalResource {
        public AppServer server;

        @Override
        protected void before() throws Exception {
            clearLists();
            server = startServer();
        }

        @Override
        protected void after() {
            awaitRegistrations();
            server.stop();
        }
    }

    /**
     * Waits until what is queued now on AsyncTask's serial executor has run: each start of the app
     * registers there, in turn. A registration left running would post after its test, and store
     * into an application that is gone.
     */
    public static void awaitRegistrations() {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        if (!idleUntil(() -> done.getCount() == 0, 60000)) {
            throw new AssertionError("the app's registrations did not end");
        }
    }

    public static AppServer startServer() throws Exception {
        return new AppServer(Integer.getInteger("neo.server.port", 18089),
                AppServer.readData(Paths.get(System.getProperty("neo.sample.data", "stubs/sample-data.json")))).start();
    }

    /**
     * Empties the lists that AppData keeps across screens, and forgets the DBHelper of an earlier
     * test's application (static state survives between tests in one sandbox). The device gets
     * its ANDROID_ID, which Robolectric leaves unset.
     */
    public static void clearLists() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        try {
            Field instance = DBHelper.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        AppData.categoryList.clear();
        AppData.urduCategoryList.clear();
        AppData.showList.clear();
        AppData.videoList.clear();
        AppData.setcurrentCatPos(0);
    }

    /** Runs the main looper, in real time, until the condition holds or the time is up. */
    public static boolean idleUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** Starts the launcher activity, waits out the splash and opens the screen it starts. */
    public static UrduHeadlinesList launch() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        Intent next = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(UrduHeadlinesList.class, next).setup().get();
    }

    /** Starts the activity that the given one started last. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** Taps a row of the screen's drawer. */
    public static void clickDrawerRow(Activity screen, int position) {
        ListView rows = (ListView) screen.findViewById(R.id.listview_drawer);
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
    }

    /** The texts of the shown text views under root, in drawing order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<String>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /**
     * Runs the display for the given time: each 16 ms the clock moves on and the window is drawn
     * at that time, so that view animations step as on a device.
     */
    public static void frames(Activity activity, long millis) throws ReflectiveOperationException {
        View root = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        Field attachInfoField = View.class.getDeclaredField("mAttachInfo");
        attachInfoField.setAccessible(true);
        Object attachInfo = attachInfoField.get(root);
        Field drawingTime = attachInfo.getClass().getDeclaredField("mDrawingTime");
        drawingTime.setAccessible(true);
        for (long t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawingTime.setLong(attachInfo, SystemClock.uptimeMillis());
            root.draw(canvas);
        }
    }

    /** Draws the activity's window into target/screens/NAME.png. */
    public static File screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
