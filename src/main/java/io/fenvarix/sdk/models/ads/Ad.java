package io.fenvarix.sdk.models.ads;

import java.util.ArrayList;

/**
 * An ad spot on the video: its id, "moving" (its corner points come as a track) or "static" (one
 * set of corner points for every frame), the frames it shows in, its ad server ("dfp" or
 * "fenvarix"), its four corner points (top-left, top-right, bottom-right, bottom-left, in a video
 * space 240 high) and its size name.
 */
public abstract class Ad {

    private final String spotId;
    private final String type;
    private final long startFrame;
    private final long endFrame;
    private final String adServer;
    private final ArrayList<ArrayList<Double>> cornerPoints;
    private final String size;

    protected Ad(String spotId, String type, long startFrame, long endFrame, String adServer,
                 ArrayList<ArrayList<Double>> cornerPoints, String size) {
        this.spotId = spotId;
        this.type = type;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
        this.adServer = adServer;
        this.cornerPoints = cornerPoints;
        this.size = size;
    }

    public String getSpotId() {
        return spotId;
    }

    public String getType() {
        return type;
    }

    public long getStartFrame() {
        return startFrame;
    }

    public long getEndFrame() {
        return endFrame;
    }

    public String getAdServer() {
        return adServer;
    }

    public ArrayList<ArrayList<Double>> getCornerPoints() {
        return cornerPoints;
    }

    public String getSize() {
        return size;
    }
}
