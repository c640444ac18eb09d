/*
 * Parses a JSON array of object ads in the background into ObjectAd models and posts the list on
 * the Fenvarix event bus from onPostExecute. A JSON error in a required field posts a failure
 * event from the worker thread, and the partly built list is then never posted. The instance
 * registers on the bus when built and unregisters once done.
 */
package io.fenvarix.sdk.parsers;

import android.os.AsyncTask;

import io.fenvarix.sdk.FenvarixEventBus;
import io.fenvarix.sdk.events.ParserEvents.FenvarixAdViewEvents;
import io.fenvarix.sdk.events.ParserEvents.ObjectParserEvents;
import io.fenvarix.sdk.log.FenvarixLog;
import io.fenvarix.sdk.models.ads.ObjectAd;
import io.fenvarix.sdk.util.configuration.ConfigurationManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObjectsParser extends AsyncTask<String, ObjectAd, Void> {

    /**
     * Filled on the worker thread and read in onPostExecute; an empty input array gives an empty
     * list and still a success event.
     */
    private ArrayList<ObjectAd> objects = new ArrayList<>();
    private boolean failed = false;

    public ObjectsParser() {
        FenvarixEventBus.getFenvarixDefault(this).register(this);
    }

    @Override
    protected Void doInBackground(String... data) {
        FenvarixLog.e("objectParser", "objectParser: " + data[0]);
        try {
            JSONArray rawObjects = new JSONArray(data[0]);
            for (int i = 0; i < rawObjects.length(); i++) {
                JSONObject rawObject = rawObjects.getJSONObject(i);
                // id, type, size, startFrame and endFrame are required; adServer and cornerPoints
                // are optional.
                String id = rawObject.getString("id");
                String exitType = rawObject.getString("type");
                String adSize = rawObject.getString("size");
                long startFrame = rawObject.getLong("startFrame");
                long endFrame = rawObject.getLong("endFrame");

                String adServer;
                // A missing adServer falls back to the configured default ad server.
                try {
                    adServer = rawObject.getString("adServer");
                } catch (Exception ex) {
                    adServer = ConfigurationManager.getInstance().getDefaultAdServer();
                }

                ArrayList<ArrayList<Double>> cornerPoints = new ArrayList<>();
                // Each point keeps only its first two numbers, e.g. [[0.1,0.2,9]] gives
                // [[0.1,0.2]]. A missing or malformed cornerPoints keeps the points read before
                // the error, possibly none, and the ad is still added.
                try {
                        JSONArray coordinates = rawObject.getJSONArray("cornerPoints");
                        for (int j = 0; j < coordinates.length(); j++) {
                            JSONArray rawPoint = coordinates.getJSONArray(j);
                            ArrayList<Double> point = new ArrayList<>();
                            point.add(rawPoint.getDouble(0));
                            point.add(rawPoint.getDouble(1));
                            cornerPoints.add(point);
                        }
                } catch (JSONException ex) {

                }

                ObjectAd ad = new ObjectAd(id, exitType, startFrame, endFrame, adServer, cornerPoints, adSize);
                objects.add(ad);
            }
        } catch (JSONException e) {
            FenvarixEventBus.getFenvarixDefault(this).post(new ObjectParserEvents("ObjectsParser -> Exception: " + e.toString()));
            failed = true;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
        super.onPostExecute(v);
        if (!failed) {
            FenvarixEventBus.getFenvarixDefault(this).post(new ObjectParserEvents(objects));
        }
        FenvarixEventBus.getFenvarixDefault(this).unregister(this);
    }

    /**
     * A detach event is only logged here; it does not stop the result from being posted.
     */
    public void onEvent(FenvarixAdViewEvents event) {
        if (event.isDetached()) {
            FenvarixLog.e("ObjectParser", "canceling");
        }
    }
}
