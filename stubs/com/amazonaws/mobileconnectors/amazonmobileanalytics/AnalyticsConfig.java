/* Plain stand-in for Amazon Mobile Analytics' AnalyticsConfig: the delivery settings. */
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

public class AnalyticsConfig {
    private boolean allowsWANDelivery;

    public AnalyticsConfig withAllowsWANDelivery(boolean allowed) {
        allowsWANDelivery = allowed;
        return this;
    }
}
