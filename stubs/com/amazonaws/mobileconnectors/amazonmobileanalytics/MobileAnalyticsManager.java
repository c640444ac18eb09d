/*
 * Plain stand-in for Amazon Mobile Analytics: nothing is sent anywhere. One manager per app id
 * keeps the events it is sent (its event client) and whether its session runs (its session
 * client), so a run can read them.
 */
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import android.content.Context;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Regions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobileAnalyticsManager {

    private static final Map<String, MobileAnalyticsManager> INSTANCES = new HashMap<String, MobileAnalyticsManager>();

    private final EventClient eventClient = new EventClient();
    private final SessionClient sessionClient = new SessionClient();

    /**
     * Context, region, credentials and config are ignored, and nothing is delivered anywhere; one
     * manager is kept per app id.
     */
    public static synchronized MobileAnalyticsManager getOrCreateInstance(Context context, String appId, Regions region,
            AWSCredentialsProvider credentials, AnalyticsConfig config) throws InitializationException {
        if (appId == null || appId.isEmpty()) {
            throw new InitializationException("no app id");
        }
        MobileAnalyticsManager manager = INSTANCES.get(appId);
        if (manager == null) {
            manager = new MobileAnalyticsManager();
            INSTANCES.put(appId, manager);
        }
        return manager;
    }

    public EventClient getEventClient() {
        return eventClient;
    }

    public SessionClient getSessionClient() {
        return sessionClient;
    }

    public static class EventClient {
        public final List<AnalyticsEvent> recorded = Collections.synchronizedList(new ArrayList<AnalyticsEvent>());
        public final List<AnalyticsEvent> submitted = Collections.synchronizedList(new ArrayList<AnalyticsEvent>());

        public AnalyticsEvent createEvent(String eventType) {
            return new AnalyticsEvent(eventType);
        }

        public void recordEvent(AnalyticsEvent event) {
            recorded.add(event);
        }

        /**
         * Copies the recorded events to submitted without sending them or clearing recorded.
         */
        public synchronized void submitEvents() {
            submitted.addAll(recorded);
        }
    }

    public static class SessionClient {
        public volatile boolean running;

        public void resumeSession() {
            running = true;
        }

        public void pauseSession() {
            running = false;
        }
    }
}
