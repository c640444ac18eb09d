/*
 * Reports an ad fetch in one of two shapes. One is a URL with its response code, marked by
 * isUrlAndStatusInfo; the other is a data string with a caller-given failed flag.
 */
package io.fenvarix.sdk.events.FetcherEvents;

public class FenvarixAdFetcherEvents {

    private String data, url, responseCode;
    private boolean failed = false;
    private boolean urlAndStatusInfo = false;

    /**
     * data stays null and failed stays false here, so receivers should test isUrlAndStatusInfo
     * before anything else.
     */
    public FenvarixAdFetcherEvents(String url, String responseCode) {
        this.url = url;
        this.responseCode = responseCode;
        this.urlAndStatusInfo = true;
    }

    public FenvarixAdFetcherEvents(String data, boolean failed) {
        this.data = data;
        this.failed = failed;
    }

    public String getUrl() {
        return url;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public String getData() {
        return data;
    }

    public boolean isFailed() {
        return failed;
    }

    public boolean isUrlAndStatusInfo() {
        return urlAndStatusInfo;
    }
}
