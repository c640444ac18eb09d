/*
 * Carries the list of parsed ObjectAd items, or an error text with failed set to true. On the
 * error path the list stays null, so check isFailed first.
 */
package io.fenvarix.sdk.events.ParserEvents;

import io.fenvarix.sdk.models.ads.ObjectAd;

import java.util.ArrayList;

public class ObjectParserEvents {

    private ArrayList<ObjectAd> ads;
    private String error;
    private boolean failed = false;

    public ObjectParserEvents(String error) {
        this.error = error;
        this.failed = true;
    }

    public ObjectParserEvents(ArrayList<ObjectAd> ads) {
        this.ads = ads;
    }

    public ArrayList<ObjectAd> getAds() {
        return ads;
    }

    public String getError() {
        return error;
    }

    public boolean isFailed() {
        return failed;
    }
}
