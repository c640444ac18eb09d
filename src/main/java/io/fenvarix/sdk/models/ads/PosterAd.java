package io.fenvarix.sdk.models.ads;

import java.util.ArrayList;

/**
 * A poster ad: an image on a flat surface in the video, with its aspect ratio (e.g. "4:3").
 */
public class PosterAd extends Ad {

    private final String aspectRatio;

    public PosterAd(String id, String type, long startFrame, long endFrame, String adServer,
                    ArrayList<ArrayList<Double>> cornerPoints, String size, String aspectRatio) {
        super(id, type, startFrame, endFrame, adServer, cornerPoints, size);
        this.aspectRatio = aspectRatio;
    }

    public String getAspectRatio() {
        return aspectRatio;
    }
}
