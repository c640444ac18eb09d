/*
 * Fetches VAST ad data for one ad slot, choosing the request URL from the ad type and acting as
 * its own fetch listener. Each outcome is posted as a VastAdFetcherEvents carrying the slot index,
 * type and ad server.
 */
package io.fenvarix.sdk.fetchers;

import io.fenvarix.sdk.FenvarixEventBus;
import io.fenvarix.sdk.events.FetcherEvents.VastAdFetcherEvents;
import io.fenvarix.sdk.log.FenvarixLog;
import io.fenvarix.sdk.util.DFPUrlManager;

public class VASTAdDataFetcher extends DataFetcher implements DataFetcher.DataFetchedListener {

    private final String logTag = "VASTAdDataFetcher";
    protected String mAdType;
    protected int mAdIndex;
    private String adServer;
    private String fetchedUrl, responseStatus;


    public VASTAdDataFetcher(int index, String type, String dfpClientId, String adServer, String customAdTargetingString) {
        super();
        FenvarixLog.e(logTag, "FenvarixVastFetcher: calling");
        mAdType = type;
        mAdIndex = index;
        this.adServer = adServer;


        // Checks run in this order, so a type containing both "object" and "posters" uses the
        // objects URL; a type matching none leaves mDataUrl null, and the fetch fails.
        if (type.contains("object")) {
            mDataUrl = DFPUrlManager.getObjectsUrl(dfpClientId, customAdTargetingString);
        } else if (type.contains("posters")) {
            mDataUrl = DFPUrlManager.getPostersUrl(dfpClientId, customAdTargetingString);
        } else if (type.contains("tickers"))
            mDataUrl = DFPUrlManager.getTickersUrl(dfpClientId, customAdTargetingString);

        FenvarixLog.e("VastAdFetcher", mDataUrl);


        setOnDataFetchedListener(this);
    }


    @Override
    public void onDataFetchSuccess(String data) {
        FenvarixEventBus.getFenvarixDefault(this).post(new VastAdFetcherEvents(data, mAdIndex, mAdType, adServer, fetchedUrl, responseStatus, false));
    }

    /**
     * Runs on the worker thread before onDataFetchUrlAndStatus, so fetchedUrl and responseStatus
     * in a failure event are still null.
     */
    @Override
    public void onDataFetchFailure(String message) {
        FenvarixLog.e(logTag, "FenvarixVast: fialed " + message);
        FenvarixEventBus.getFenvarixDefault(this).post(new VastAdFetcherEvents(message, mAdIndex, mAdType, adServer, fetchedUrl, responseStatus, true));
    }

    /**
     * Called from onPostExecute just before onDataFetchSuccess, so the success event carries these
     * values.
     */
    @Override
    public void onDataFetchUrlAndStatus(String url, String responseStatus) {
        fetchedUrl = url;
        this.responseStatus = responseStatus;
    }

}
