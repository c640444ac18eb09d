/*
 * Plain stand-in for the SDK's analytics client (a Countly fork): nothing is sent anywhere; one
 * instance keeps its settings and every event it is sent, so a run can read them.
 */
package ly.count.android.api.fenvarix;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FenvarixCountly {

    /** One recorded event: its key, segmentation and count. */
    public static class Event {
        public final String key;
        public final Map<String, String> segmentation;
        public final int count;

        Event(String key, Map<String, String> segmentation, int count) {
            this.key = key;
            this.segmentation = segmentation == null ? null : new HashMap<String, String>(segmentation);
            this.count = count;
        }
    }

    private static final FenvarixCountly INSTANCE = new FenvarixCountly();

    public final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());
    public String serverUrl;
    public String appKey;
    public String deviceId;
    public int activeSessions;

    public static FenvarixCountly sharedInstance() {
        return INSTANCE;
    }

    public void init(Context context, String serverUrl, String appKey, String deviceId) {
        this.serverUrl = serverUrl;
        this.appKey = appKey;
        this.deviceId = deviceId;
    }

    public void setLoggingEnabled(boolean enabled) {
    }

    public synchronized void onStart() {
        activeSessions++;
    }

    public synchronized void onStop() {
        activeSessions--;
    }

    public void recordEvent(String key, Map<String, String> segmentation, int count) {
        events.add(new Event(key, segmentation, count));
    }
}
