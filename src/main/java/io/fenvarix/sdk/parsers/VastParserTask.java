/*
 * Turns VAST XML carried by a fetcher event into an AdUnit and posts the result on the event bus.
 * doInBackground ignores its params, reads the XML from the VastAdFetcherEvents given at
 * construction, and copies URLs and ids from VASTXmlParser into fields. onPostExecute reads those
 * fields on the main thread and posts either a failure event or a success event with the static
 * resource URL, the unit, the original fetcher event and requestId. The task registers on the bus
 * in its constructor and unregisters at the end of onPostExecute.
 */
package io.fenvarix.sdk.parsers;

import android.content.Context;
import android.os.AsyncTask;

import io.fenvarix.sdk.FenvarixEventBus;
import io.fenvarix.sdk.events.FetcherEvents.VastAdFetcherEvents;
import io.fenvarix.sdk.events.ParserEvents.FenvarixAdViewEvents;
import io.fenvarix.sdk.events.ParserEvents.VastParserEvents;
import io.fenvarix.sdk.log.DebugLog;
import io.fenvarix.sdk.log.FenvarixLog;
import io.fenvarix.sdk.models.AdUnit;
import io.fenvarix.sdk.models.VASTXmlParser;

import java.util.ArrayList;

public class VastParserTask extends AsyncTask<String, Void, Void> {

    private final String logTag = "VastParserTask";
    private String staticResourceUrl;
    private ArrayList<String> impressionUrls;
    private ArrayList<String> creativeViewTrackerUrls;
    private String clickUrl;
    private String adSize;
    private String campaignId;
    private String creativeId;
    private Context context;
    private VastAdFetcherEvents fetcherEvents;
    private String adSystem;
    private long requestId;
    /**
     * Set either by the empty-data check or by the parser's own flag; onPostExecute uses it to
     * choose between the failure and success events.
     */
    private boolean parsingFailed = false;
    private ArrayList<String> startTrackerUrls;

    public VastParserTask(Context context, VastAdFetcherEvents event, long requestId) {
        this.context = context;
        this.fetcherEvents = event;
        this.requestId = requestId;
        FenvarixEventBus.getFenvarixDefault(this).register(this);
    }

    @Override
    protected Void doInBackground(String... params) {
        // The execute arguments are never read; the XML comes only from the fetcher event.
        String data = fetcherEvents.getData();
        // For null or empty data a failure event is posted here and parsingFailed is set, so
        // onPostExecute posts a second failure event as well.
        if (data == null || data.equals("")) {
            FenvarixEventBus.getFenvarixDefault(this).post(new VastParserEvents("VastParserTask -> EMPTY DATA"));
            parsingFailed = true;
            return null;
        }
        VASTXmlParser parser = new VASTXmlParser(context, null, data);
        staticResourceUrl = parser.getStaticResourceURL();
        // These fresh lists are overwritten by the parser's results below, so the unit receives
        // whatever lists the parser returns.
        impressionUrls = new ArrayList<>();
        creativeViewTrackerUrls = new ArrayList<>();
        // tracking types: 2 = start, 13 = creative view
        startTrackerUrls = (ArrayList) parser.getTrackingByType(2);
        creativeViewTrackerUrls = (ArrayList) parser.getTrackingByType(13);
        impressionUrls = (ArrayList) parser.getImpressionTrackerUrl();
        clickUrl = parser.getClickThroughUrl();
        adSize = parser.getAdSize();
        campaignId = parser.getCampaignID();
        creativeId = parser.getCreativeID();
        adSystem = parser.getAdSystem();
        // The parser's own flag decides which event onPostExecute posts.
        parsingFailed = parser.isParsingFailed();

        FenvarixLog.e(logTag, "Ad: " + adSize + " AdClickUrl: " + clickUrl + " AdImageURL:"+
                staticResourceUrl);
        DebugLog.d(logTag, "Ad: " + adSize + " AdClickUrl: " + clickUrl + " AdImageURL:"+
                staticResourceUrl);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (parsingFailed) {
            FenvarixEventBus.getFenvarixDefault(this).post(new VastParserEvents("VastParserTask -> No data returned"));
        } else {
            // Fields written in doInBackground are visible here because AsyncTask orders
            // doInBackground before onPostExecute.
            AdUnit unit = new AdUnit();
            unit.setClickUrl(clickUrl);
            unit.setImpressionUrls(impressionUrls);
            unit.setCreativeViewTrackerUrls(creativeViewTrackerUrls);
            unit.setAdSize(adSize);
            unit.setCampaignID(campaignId);
            unit.setCreativeId(creativeId);
            unit.setAdSystem(adSystem);
            // Receives the tracking URLs of type 2, which the comment above the parser calls
            // start.
            unit.setmStart(startTrackerUrls);
            // The fetcher event and requestId are passed back so a receiver can match this result
            // to the request that produced it.
            FenvarixEventBus.getFenvarixDefault(this).post(new VastParserEvents(staticResourceUrl,
                    unit, fetcherEvents, requestId));
        }
        FenvarixEventBus.getFenvarixDefault(this).unregister(this);
    }

    /**
     * Only logs on detach; the task keeps running and still posts its result.
     */
    public void onEvent(FenvarixAdViewEvents event) {
        if (event.isDetached()) {
            FenvarixLog.e("VastParser", "canceling");
        }
    }
}
