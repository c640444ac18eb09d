package io.fenvarix.sdk.models;

import io.fenvarix.sdk.models.ads.ObjectAd;

import java.util.ArrayList;

/**
 * The object link groups of a video's metadata.
 */
public class FenvarixObject extends AdGroup<ObjectAd> {

    public FenvarixObject(ArrayList<ArrayList<String>> links) {
        super(links);
    }
}
