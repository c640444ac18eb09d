package io.fenvarix.sdk.models.ads;

import java.util.ArrayList;

/**
 * An object ad: an image placed on something in the video, sized "small", "medium" or "large".
 */
public class ObjectAd extends Ad {

    public ObjectAd(String id, String type, long startFrame, long endFrame, String adServer,
                    ArrayList<ArrayList<Double>> cornerPoints, String size) {
        super(id, type, startFrame, endFrame, adServer, cornerPoints, size);
    }
}
