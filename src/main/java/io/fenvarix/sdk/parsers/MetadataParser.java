/*
 * Parses a metadata JSON string in the background into a Metadata model that holds object, poster
 * and ticker link groups plus a frame count, and posts it on the Fenvarix event bus. The instance
 * registers on the bus when built, listens for detach events while it runs, and unregisters in
 * onPostExecute. A parse error posts a failure event from the worker thread. The success event is
 * posted from the main thread only if parsing worked and no detach arrived.
 */
package io.fenvarix.sdk.parsers;

import android.os.AsyncTask;

import io.fenvarix.sdk.FenvarixEventBus;
import io.fenvarix.sdk.events.ParserEvents.FenvarixAdViewEvents;
import io.fenvarix.sdk.events.ParserEvents.MetaDataParserEvents;
import io.fenvarix.sdk.log.FenvarixLog;
import io.fenvarix.sdk.models.FenvarixObject;
import io.fenvarix.sdk.models.Metadata;
import io.fenvarix.sdk.models.Poster;
import io.fenvarix.sdk.models.Ticker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MetadataParser extends AsyncTask<String, String, Void> {

    private Metadata metadata;
    /**
     * canceled is set by onEvent and checked once in onPostExecute; it does not stop the parse
     * itself.
     */
    private boolean failed = false, canceled = false;

    public MetadataParser() {
        FenvarixEventBus.getFenvarixDefault(this).register(this);
    }

    @Override
    protected Void doInBackground(String... data) {
        try {
            // The local JSONObject hides the field of the same name, so the result is stored
            // through this.metadata. The three sections and their links arrays are required; a
            // missing key throws and is reported as a failure.
            JSONObject metadata = new JSONObject(data[0]);
            JSONObject objectsLinks = metadata.getJSONObject("objects");
            JSONObject posterLinks = metadata.getJSONObject("posters");
            JSONObject tickerLinks = metadata.getJSONObject("tickers");
            JSONArray objects = objectsLinks.getJSONArray("links");
            JSONArray posters = posterLinks.getJSONArray("links");
            JSONArray tickers = tickerLinks.getJSONArray("links");

            ArrayList<ArrayList<String>> oLinks = new ArrayList<>();
            ArrayList<ArrayList<String>> pLinks = new ArrayList<>();
            ArrayList<ArrayList<String>> tLinks = new ArrayList<>();
            Map<String, Integer> oLinkMap = new HashMap<>(), pLinkMap = new HashMap<>(), tLinkMap = new HashMap<>();

            // Each inner array is one link group, and every spot id maps to its group index. E.g.
            // links [["a","b"],["c"]] give groups [[a,b],[c]] and map {a:0, b:0, c:1}. A spot id
            // listed in two groups keeps the later index.
            for (int i = 0; i < objects.length(); i++) {
                ArrayList<String> linkSet = new ArrayList<>();
                JSONArray link = objects.getJSONArray(i);
                for (int j = 0; j < link.length(); j++) {
                    String spotId = link.getString(j);
                    linkSet.add(spotId);
                    oLinkMap.put(spotId, i);

                }
                oLinks.add(linkSet);
            }

            for (int i = 0; i < posters.length(); i++) {
                ArrayList<String> linkSet = new ArrayList<>();
                JSONArray link = posters.getJSONArray(i);
                for (int j = 0; j < link.length(); j++) {
                    String spotId = link.getString(j);
                    linkSet.add(spotId);
                    pLinkMap.put(spotId, i);

                }
                pLinks.add(linkSet);
            }

            for (int i = 0; i < tickers.length(); i++) {
                ArrayList<String> linkSet = new ArrayList<>();
                JSONArray link = tickers.getJSONArray(i);
                for (int j = 0; j < link.length(); j++) {
                    String spotId = link.getString(j);
                    linkSet.add(spotId);
                    tLinkMap.put(spotId, i);

                }
                tLinks.add(linkSet);
            }

            FenvarixObject obj = new FenvarixObject(oLinks);
            Poster poster = new Poster(pLinks);
            Ticker ticker = new Ticker(tLinks);

            // Required; a missing frameCount fails the whole parse even though all link lists were
            // already built.
            int frameCount = metadata.getInt("frameCount");

            this.metadata = new Metadata(obj, poster, ticker, frameCount, oLinkMap, pLinkMap, tLinkMap);

        } catch (Exception e) {
            FenvarixEventBus.getFenvarixDefault(this).post(new MetaDataParserEvents("MetadataParser -> Exception: " + e.toString()));
            failed = true;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
        super.onPostExecute(v);
        if (!failed && !canceled) {
            FenvarixEventBus.getFenvarixDefault(this).post(new MetaDataParserEvents(metadata));
        }
        // Runs whether or not a result was posted, so a finished parser stops receiving detach
        // events.
        FenvarixEventBus.getFenvarixDefault(this).unregister(this);
    }

    public void onEvent(FenvarixAdViewEvents event) {
        if (event.isDetached()) {
            canceled = true;
            FenvarixLog.e("MetaDataParser", "canceling");
        }
    }
}
