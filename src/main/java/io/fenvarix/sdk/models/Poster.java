package io.fenvarix.sdk.models;

import io.fenvarix.sdk.models.ads.PosterAd;

import java.util.ArrayList;

/**
 * The poster link groups of a video's metadata.
 */
public class Poster extends AdGroup<PosterAd> {

    public Poster(ArrayList<ArrayList<String>> links) {
        super(links);
    }
}
