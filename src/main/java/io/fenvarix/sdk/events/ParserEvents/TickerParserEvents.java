/*
 * Delivers parsed TickerAd items as a list, or reports an error text with failed set to true. The
 * error constructor leaves the list null.
 */
package io.fenvarix.sdk.events.ParserEvents;

import io.fenvarix.sdk.models.ads.TickerAd;

import java.util.ArrayList;

public class TickerParserEvents {

    private ArrayList<TickerAd> ads;
    private String error;
    private boolean failed = false;

    public TickerParserEvents(String error) {
        this.error = error;
        this.failed = true;
    }

    public TickerParserEvents(ArrayList<TickerAd> ads) {
        this.ads = ads;
    }

    public ArrayList<TickerAd> getAds() {
        return ads;
    }

    public String getError() {
        return error;
    }

    public boolean isFailed() {
        return failed;
    }
}
