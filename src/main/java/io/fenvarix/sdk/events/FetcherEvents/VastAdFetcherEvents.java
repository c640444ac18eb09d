/*
 * Bundles one ad request's details in a single object: the response data, slot index, ad type,
 * spot id, requested URL, response code and a failed flag. There are no setters, so every field is
 * fixed at construction.
 */
package io.fenvarix.sdk.events.FetcherEvents;

public class VastAdFetcherEvents {
    private String data,adType,spotId,url,responseCode;
    private int adIndex;
    private boolean failed;

    /**
     * Values are stored exactly as passed, with no checks. The response code stays a string and is
     * never parsed to a number.
     */
    public VastAdFetcherEvents(String data, int adIndex, String adType, String spotId, String url, String responseCode, boolean failed){

        this.data = data;
        this.adIndex = adIndex;
        this.adType = adType;
        this.spotId = spotId;
        this.url = url;
        this.responseCode = responseCode;
        this.failed = failed;

    }

    public String getData() {
        return data;
    }

    public String getAdType() {
        return adType;
    }

    public String getSpotId() {
        return spotId;
    }

    public String getUrl() {
        return url;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public int getAdIndex() {
        return adIndex;
    }

    public boolean isFailed() {
        return failed;
    }
}
