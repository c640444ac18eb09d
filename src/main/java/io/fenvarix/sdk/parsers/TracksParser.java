/*
 * Parses a JSON track payload on a background thread into per-track lists of two-coordinate points
 * and reports them on the event bus. Each track is handed to publishProgress as soon as it is
 * read, so onProgressUpdate posts one TrackParserEvents per track on the main thread, tagged with
 * spotId and requestTag. onPostExecute then posts a final event carrying endFrame, unless parsing
 * threw. The task registers itself on the bus in its constructor and unregisters at the end of
 * onPostExecute.
 */
package io.fenvarix.sdk.parsers;

import android.os.AsyncTask;

import io.fenvarix.sdk.FenvarixEventBus;
import io.fenvarix.sdk.events.ParserEvents.FenvarixAdViewEvents;
import io.fenvarix.sdk.events.ParserEvents.TrackParserEvents;
import io.fenvarix.sdk.log.FenvarixLog;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class TracksParser extends AsyncTask<String, TracksParser.Track, Long> {
    /**
     * Set only by the catch block, and read in onPostExecute to suppress the final event.
     */
    private boolean parseFailed = false;
    /**
     * Written in doInBackground before any track is published, so every progress event carries it.
     */
    private String spotId;
    private String requestTag;

    public TracksParser(String requestTag) {
        this.requestTag = requestTag;
        FenvarixEventBus.getFenvarixDefault(this).register(this);
    }

    @Override
    protected Long doInBackground(String... params) {
        Long videoDuration = null;
        try {
            // Expected shape: {"spotId":"s","endFrame":250,"track":{"7":[[0.1,0.2],[0.3,0.4]]}}
            // yields one Track with id 7 and two points, and the task's result is 250.
            JSONObject dataJSON = new JSONObject(params[0]);
            spotId = dataJSON.getString("spotId");
            long endFrame = dataJSON.getLong("endFrame");
            JSONObject tracksJSON = dataJSON.getJSONObject("track");
            Iterator<String> iterator = tracksJSON.keys();
            while (iterator.hasNext()) {
                ArrayList<ArrayList<Double>> pointsList = new ArrayList<>();
                String key = iterator.next();
                JSONArray tracksArray = tracksJSON.getJSONArray(key);
                for (int index = 0; index < tracksArray.length(); index++) {
                    JSONArray track = tracksArray.getJSONArray(index);
                    ArrayList<Double> currentPoint = new ArrayList<>();
                    // Only the first two numbers of each point are kept; extra values are ignored,
                    // and a point with fewer than two throws and ends the whole parse.
                    currentPoint.add(track.getDouble(0));
                    currentPoint.add(track.getDouble(1));
                    pointsList.add(currentPoint);
                }
                // Long.parseLong throws on a non-numeric key; tracks published before that point
                // have already gone out.
                publishProgress(new Track(Long.parseLong(key), pointsList));
            }
            // Assigned only after every track succeeds, so on failure the result stays null.
            videoDuration = endFrame;
        } catch (Exception ex) {
            FenvarixEventBus.getFenvarixDefault(this).post(new TrackParserEvents("TracksParser -> Exception: " + ex.toString()));
            // The error event is posted from the background thread, and onPostExecute then skips
            // the final event.
            parseFailed = true;
        }
        return videoDuration;
    }

    @Override
    protected void onProgressUpdate(Track... values) {
        super.onProgressUpdate(values);
        // Only values[0] is read because each publishProgress call passes a single Track.
        FenvarixEventBus.getFenvarixDefault(this).post(new TrackParserEvents(
                values[0].trackId, values[0].points, spotId, requestTag));
    }

    @Override
    protected void onPostExecute(Long videoDuration) {
        super.onPostExecute(videoDuration);
        // When parseFailed is false, videoDuration was set from endFrame, so unboxing it cannot
        // hit null.
        if (!parseFailed) {
            FenvarixEventBus.getFenvarixDefault(this).post(new TrackParserEvents(
                    videoDuration.longValue(), spotId, requestTag));
        }
        FenvarixEventBus.getFenvarixDefault(this).unregister(this);
    }

    /**
     * Only logs on detach; the running task is not stopped here.
     */
    public void onEvent(FenvarixAdViewEvents event) {
        if (event.isDetached()) {
            FenvarixLog.e("TracksParser", "canceling");
        }
    }

    public class Track {
        long trackId;
        ArrayList<ArrayList<Double>> points;

        public Track(long trackId, ArrayList<ArrayList<Double>> points) {
            this.trackId = trackId;
            this.points = points;
        }
    }

}
