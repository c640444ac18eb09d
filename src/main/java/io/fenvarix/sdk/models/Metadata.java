package io.fenvarix.sdk.models;

import java.util.Map;

/**
 * A video's ad metadata: its frame count, the link groups of objects, posters and tickers, and per
 * kind a map from spot id to the index of its link group.
 */
public class Metadata {

    private final FenvarixObject objects;
    private final Poster posters;
    private final Ticker tickers;
    private final int frameCount;
    private final Map<String, Integer> objectsMap;
    private final Map<String, Integer> postersMap;
    private final Map<String, Integer> tickersMap;

    public Metadata(FenvarixObject objects, Poster posters, Ticker tickers, int frameCount,
                    Map<String, Integer> objectsMap, Map<String, Integer> postersMap,
                    Map<String, Integer> tickersMap) {
        this.objects = objects;
        this.posters = posters;
        this.tickers = tickers;
        this.frameCount = frameCount;
        this.objectsMap = objectsMap;
        this.postersMap = postersMap;
        this.tickersMap = tickersMap;
    }

    public int getFrameCount() {
        return frameCount;
    }

    public FenvarixObject getObjects() {
        return objects;
    }

    public Poster getPosters() {
        return posters;
    }

    public Ticker getTickers() {
        return tickers;
    }

    public Map<String, Integer> getObjectsMap() {
        return objectsMap;
    }

    public Map<String, Integer> getPostersMap() {
        return postersMap;
    }

    public Map<String, Integer> getTickersMap() {
        return tickersMap;
    }
}
