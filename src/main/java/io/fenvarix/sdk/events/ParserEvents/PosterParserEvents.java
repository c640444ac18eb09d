/*
 * Wraps the PosterAd list produced by parsing, or an error text with failed set to true. When
 * failed is true, getAds returns null.
 */
package io.fenvarix.sdk.events.ParserEvents;

import io.fenvarix.sdk.models.ads.PosterAd;

import java.util.ArrayList;

public class PosterParserEvents {

    private ArrayList<PosterAd> ads;
    private String error;
    private boolean failed = false;

    public PosterParserEvents(String error) {
        this.error = error;
        this.failed = true;
    }

    public PosterParserEvents(ArrayList<PosterAd> ads) {
        this.ads = ads;
    }

    public ArrayList<PosterAd> getAds() {
        return ads;
    }

    public String getError() {
        return error;
    }

    public boolean isFailed() {
        return failed;
    }
}
