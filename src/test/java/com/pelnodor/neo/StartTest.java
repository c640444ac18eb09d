/*
 * Checks the cold start. The application class must be AppData, and SplashScreen, once the main
 * looper's clock has moved 2.6 s on, must start UrduHeadlinesList, which then builds with its
 * sliding tabs view present.
 */
package com.pelnodor.neo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.pelnodor.neo.ui.UrduHeadlinesList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensUrduHeadlines() {
        assertEquals(AppData.class, RuntimeEnvironment.getApplication().getClass());
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Advancing the looper clock runs any delayed start the splash posted; without it
        // getNextStartedActivity returns null and the check fails.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(UrduHeadlinesList.class.getName(), next.getComponent().getClassName());
        // The list screen is built from the exact intent the splash sent, so any extras it carries
        // are kept.
        UrduHeadlinesList list = Robolectric.buildActivity(UrduHeadlinesList.class, next).setup().get();
        assertNotNull(list.findViewById(R.id.sliding_tabs));
    }
}
