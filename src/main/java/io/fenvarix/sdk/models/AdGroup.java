package io.fenvarix.sdk.models;

import io.fenvarix.sdk.models.ads.Ad;

import java.util.ArrayList;

/**
 * The link groups of one kind of ad from the metadata (each group a list of spot ids), and the
 * ads parsed for them.
 */
public class AdGroup<T extends Ad> {

    private final ArrayList<ArrayList<String>> links;
    private final ArrayList<T> ads = new ArrayList<>();

    public AdGroup(ArrayList<ArrayList<String>> links) {
        this.links = links;
    }

    public ArrayList<ArrayList<String>> getLinks() {
        return links;
    }

    public void addAdObject(T ad) {
        ads.add(ad);
    }
}
