/*
 * Parses a JSON array of ticker ads in the background into TickerAd models and posts the list on
 * the Fenvarix event bus from onPostExecute. A missing required field or bad JSON posts a failure
 * event from the worker thread, and no ticker list is posted after it. Registration on the bus
 * lasts from construction until onPostExecute.
 */
package io.fenvarix.sdk.parsers;

import android.os.AsyncTask;

import io.fenvarix.sdk.FenvarixEventBus;
import io.fenvarix.sdk.events.ParserEvents.FenvarixAdViewEvents;
import io.fenvarix.sdk.events.ParserEvents.TickerParserEvents;
import io.fenvarix.sdk.log.FenvarixLog;
import io.fenvarix.sdk.models.ads.TickerAd;
import io.fenvarix.sdk.util.configuration.ConfigurationManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TickersParser extends AsyncTask<String, TickerAd, Void> {

    private ArrayList<TickerAd> tickers = new ArrayList<>();
    private boolean failed = false;

    public TickersParser() {
        FenvarixEventBus.getFenvarixDefault(this).register(this);
    }

    @Override
    protected Void doInBackground(String... data) {
        try {
            JSONArray rawTickers = new JSONArray(data[0]);
            for (int i = 0; i < rawTickers.length(); i++) {
                JSONObject rawTicker = rawTickers.getJSONObject(i);

                // required fields
                String id = rawTicker.getString("id");
                String bgColor = rawTicker.getString("backgroundColor");
                String textColor = rawTicker.getString("textColor");
                // An absent font, aspectRatio or twitterText key leaves the empty string rather
                // than null.
                String font = "";

                // optional fields
                try {
                    font = rawTicker.getString("font");
                } catch (JSONException e) {
                }

                String aspectRatio = "";
                try {
                    aspectRatio = rawTicker.getString("aspectRatio");
                } catch (JSONException e) {
                }

                String twitterText = "";
                try {
                    twitterText = rawTicker.getString("twitterText");
                } catch (JSONException e) {
                }

                // Though read after the optional fields, startFrame and endFrame are required; a
                // missing one throws and fails the whole parse.
                long startFrame = rawTicker.getLong("startFrame");
                long endFrame = rawTicker.getLong("endFrame");

                // A missing adServer falls back to the configured default ad server.
                String adServer;
                try {
                    adServer = rawTicker.getString("adServer");
                } catch (Exception ex) {
                    adServer = ConfigurationManager.getInstance().getDefaultAdServer();
                }

                ArrayList<ArrayList<Double>> cornerPoints = new ArrayList<>();
                // A missing or malformed cornerPoints keeps whatever points were read before the
                // error, possibly none, and the ticker is still added. Each point keeps only its
                // first two numbers.
                try {
                    JSONArray coordinates = rawTicker.getJSONArray("cornerPoints");
                    for (int j = 0; j < coordinates.length(); j++) {
                        JSONArray rawPoint = coordinates.getJSONArray(j);
                        ArrayList<Double> point = new ArrayList<>();
                        point.add(rawPoint.getDouble(0));
                        point.add(rawPoint.getDouble(1));
                        cornerPoints.add(point);
                    }
                } catch (JSONException ex) {

                }

                TickerAd ad = new TickerAd(id, startFrame, endFrame, adServer, cornerPoints, bgColor, textColor, font, aspectRatio, twitterText);
                tickers.add(ad);
            }
        } catch (JSONException e) {
            FenvarixEventBus.getFenvarixDefault(this).post(new TickerParserEvents("TickersParser -> Exception: " + e.toString()));
            failed = true;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
        super.onPostExecute(v);
        if (!failed) {
            FenvarixEventBus.getFenvarixDefault(this).post(new TickerParserEvents(tickers));
        }
        FenvarixEventBus.getFenvarixDefault(this).unregister(this);
    }

    /**
     * A detach event is only logged; it does not stop the result from being posted.
     */
    public void onEvent(FenvarixAdViewEvents event) {
        if (event.isDetached()) {
            FenvarixLog.e("TickerParser", "canceling");
        }
    }
}
