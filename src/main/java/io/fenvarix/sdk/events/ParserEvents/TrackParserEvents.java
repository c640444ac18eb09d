/*
 * Reports track parsing in three shapes. A per-frame event holds a frame number, point lists, spot
 * id and type. A completion event holds an offset, spot id and type with complete set. An error
 * event holds only its text with failed set.
 */
package io.fenvarix.sdk.events.ParserEvents;

import java.util.ArrayList;

public class TrackParserEvents {

    private ArrayList<ArrayList<Double>> points;
    private String spotId;
    private long offset, frameNumber;
    private String type,error;
    private boolean complete = false, failed = false;

    /**
     * In a completion event, frameNumber stays 0 and points stays null.
     */
    public TrackParserEvents(long offset, String spotId, String type) {
        this.offset = offset;
        this.spotId = spotId;
        this.type = type;
        this.complete = true;
    }

    /**
     * In a per-frame event, complete stays false and offset stays 0, so isComplete tells these
     * apart from the final event.
     */
    public TrackParserEvents(long frameno, ArrayList<ArrayList<Double>> points, String spotId, String type) {
        this.frameNumber = frameno;
        this.points = points;
        this.spotId = spotId;
        this.type = type;
    }

    public TrackParserEvents(String error) {
        this.error = error;
        this.failed = true;
    }

    public ArrayList<ArrayList<Double>> getmPoints() {
        return points;
    }

    public String getmSpotId() {
        return spotId;
    }

    public String getmType() {
        return type;
    }

    public long getmFrameNumber() {
        return frameNumber;
    }

    public long getmOffset() {
        return offset;
    }

    public boolean isComplete() {
        return complete;
    }

    public String getError() {
        return error;
    }

    public boolean isFailed() {
        return failed;
    }
}
