/* Plain stand-in for Amazon Mobile Analytics' AnalyticsEvent: an event type and its attributes. */
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Only attributes are kept here; the SDK's event also carries metrics.
 */
public class AnalyticsEvent {
    private final String eventType;
    private final Map<String, String> attributes = new HashMap<String, String>();

    AnalyticsEvent(String eventType) {
        this.eventType = eventType;
    }

    public String getEventType() {
        return eventType;
    }

    public void addAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public Map<String, String> getAllAttributes() {
        return new HashMap<String, String>(attributes);
    }
}
