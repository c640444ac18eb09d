/*
 * Reports the outcome of parsing an ad response. On success it holds the ad image URL, the built
 * AdUnit, the fetcher event it came from and a fetch time. On failure it holds only an error text
 * with failed set.
 */
package io.fenvarix.sdk.events.ParserEvents;

import io.fenvarix.sdk.events.FetcherEvents.VastAdFetcherEvents;
import io.fenvarix.sdk.models.AdUnit;

public class VastParserEvents {

    private String adImageUrl,error;
    private AdUnit adUnit;
    private VastAdFetcherEvents vastAdFetchEvent;
    private long vastFetchTime;
    private boolean failed = false;

    public VastParserEvents(String error){
        this.error = error;
        this.failed = true;
    }

    /**
     * The source VastAdFetcherEvents is kept so receivers can still read its index, spot id, URL
     * and response code. failed stays false, and vastFetchTime is stored as passed.
     */
    public VastParserEvents(String adImageUrl, AdUnit adUnit, VastAdFetcherEvents vastAdFetchEvent, long vastFetchTime){

        this.adImageUrl = adImageUrl;
        this.adUnit = adUnit;
        this.vastAdFetchEvent = vastAdFetchEvent;
        this.vastFetchTime = vastFetchTime;
    }

    public VastAdFetcherEvents getVastAdFetchEvent() {

        return this.vastAdFetchEvent;
    }

    public long getVastFetchTime() {
        return vastFetchTime;
    }

    public AdUnit getAdUnit() {
        return adUnit;
    }

    public String getAdImageUrl() {

        return adImageUrl;
    }

    public String getError() {
        return error;
    }

    public boolean isFailed() {
        return failed;
    }
}
