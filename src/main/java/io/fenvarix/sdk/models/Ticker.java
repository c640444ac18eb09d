package io.fenvarix.sdk.models;

import io.fenvarix.sdk.models.ads.TickerAd;

import java.util.ArrayList;

/**
 * The ticker link groups of a video's metadata.
 */
public class Ticker extends AdGroup<TickerAd> {

    public Ticker(ArrayList<ArrayList<String>> links) {
        super(links);
    }
}
