/*
 * Parses a JSON array of poster ads in the background into PosterAd models and posts the list on
 * the Fenvarix event bus from onPostExecute. Any parse error posts a failure event from the worker
 * thread, and no poster list is posted after it. The instance registers on the bus when built and
 * unregisters once done.
 */
package io.fenvarix.sdk.parsers;

import android.os.AsyncTask;

import io.fenvarix.sdk.FenvarixEventBus;
import io.fenvarix.sdk.events.ParserEvents.FenvarixAdViewEvents;
import io.fenvarix.sdk.events.ParserEvents.PosterParserEvents;
import io.fenvarix.sdk.log.FenvarixLog;
import io.fenvarix.sdk.models.ads.PosterAd;
import io.fenvarix.sdk.util.configuration.ConfigurationManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostersParser extends AsyncTask<String, PosterAd, Void> {

    private ArrayList<PosterAd> posters = new ArrayList<>();
    private boolean failed = false;

    public PostersParser() {
        FenvarixEventBus.getFenvarixDefault(this).register(this);
    }

    @Override
    protected Void doInBackground(String... data) {
        try {
            JSONArray rawPosters = new JSONArray(data[0]);
            // Required per poster: id, type, startFrame, endFrame, aspectRatio and cornerPoints;
            // adServer falls back to the configured default.
            for (int i = 0; i < rawPosters.length(); i++) {
                JSONObject rawPoster = rawPosters.getJSONObject(i);
                String id = rawPoster.getString("id");
                String exitType = rawPoster.getString("type");
                long startFrame = rawPoster.getLong("startFrame");
                long endFrame = rawPoster.getLong("endFrame");
                // Every poster gets the fixed size "small"; no size field is read from the input.
                String adSize = "small";

                String adServer;
                try {
                    adServer = rawPoster.getString("adServer");
                } catch (Exception ex) {
                    adServer = ConfigurationManager.getInstance().getDefaultAdServer();
                }

                String aspectRatio = rawPoster.getString("aspectRatio");

                ArrayList<ArrayList<Double>> cornerPoints = new ArrayList<>();
                // A missing or malformed cornerPoints aborts the whole parse: the failure is
                // posted and the return skips all remaining posters. E.g. an error in the second
                // of five posters leaves one entry in posters, and that list is never posted.
                try {
                    JSONArray coordinates = rawPoster.getJSONArray("cornerPoints");
                    for (int j = 0; j < coordinates.length(); j++) {
                        JSONArray rawPoint = coordinates.getJSONArray(j);
                        ArrayList<Double> point = new ArrayList<>();
                        // Only the first two numbers of each point are kept; extra entries are
                        // ignored.
                        point.add(rawPoint.getDouble(0));
                        point.add(rawPoint.getDouble(1));
                        cornerPoints.add(point);
                    }
                } catch (Exception ex) {
                    FenvarixEventBus.getFenvarixDefault(this).post(new PosterParserEvents("PostersParser -> Exception: " + ex.toString()));
                    failed = true;
                    return null;
                }

                PosterAd ad = new PosterAd(id, exitType, startFrame, endFrame, adServer, cornerPoints, adSize, aspectRatio);
                posters.add(ad);
            }
        } catch (JSONException e) {
            FenvarixEventBus.getFenvarixDefault(this).post(new PosterParserEvents("PostersParser -> Exception: " + e.toString()));
            failed = true;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
        super.onPostExecute(v);
        if (!failed) {
            FenvarixEventBus.getFenvarixDefault(this).post(new PosterParserEvents(posters));
        }
        FenvarixEventBus.getFenvarixDefault(this).unregister(this);
    }

    /**
     * A detach event is only logged; the result is still posted.
     */
    public void onEvent(FenvarixAdViewEvents event) {
        if (event.isDetached()) {
            FenvarixLog.e("PostersParser", "canceling");
        }
    }
}
