/*
 * Tracks which ad views of each kind have finished fetching and tells DataManager to disconnect
 * once all three kinds are complete. For each kind, callers set the expected total, which marks
 * the kind incomplete when it is positive. They then report each fetched ad view by hash code and
 * call the matching check method. A kind completes when its map holds exactly the expected number
 * of entries, all true, and when all three are complete the maps and flags reset for the next
 * round. The single instance and the three static maps are created together on the first
 * getInstance call.
 */
package io.fenvarix.sdk.util;

import io.fenvarix.sdk.DataManager;
import io.fenvarix.sdk.log.FenvarixLog;

import java.util.HashMap;
import java.util.Iterator;

public class SocketHandler {

    private String logTag = "SocketHandler";
    private static SocketHandler instance = null;
    private int totalObjectAdviews;
    private int totalPosterAdviews;
    private int totalTickerAdviews;
    /**
     * Keyed by hash code, so reporting the same view twice counts once, as do two views with equal
     * hash codes.
     */
    private static HashMap<Integer, Boolean> objectsFetchedMap;
    private static HashMap<Integer, Boolean> postersFetchedMap;
    private static HashMap<Integer, Boolean> tickersFetchedMap;
    /**
     * Starting at true lets a kind with no views, or a total of 0, leave disconnection unblocked.
     */
    private boolean objectsDataComplete = true;
    private boolean postersDataComplete = true;
    private boolean tickersDataComplete = true;

    public static SocketHandler getInstance() {
        if (instance == null) {
            instance = new SocketHandler();
            objectsFetchedMap = new HashMap<>();
            postersFetchedMap = new HashMap<>();
            tickersFetchedMap = new HashMap<>();
        }
        return instance;
    }

    /**
     * Totals are not cleared, only the maps and flags, so each round needs fresh set* calls to
     * mark its kinds incomplete again.
     */
    private void resetFetchState() {
        objectsFetchedMap.clear();
        postersFetchedMap.clear();
        tickersFetchedMap.clear();
        objectsDataComplete = true;
        postersDataComplete = true;
        tickersDataComplete = true;
    }

    public void setTotalNumberOfObjectAdviews(int count) {
        // A count of 0 or below leaves the flag as it was, but the total is still stored.
        if (count > 0){
            objectsDataComplete = false;
        }
        totalObjectAdviews = count;
        FenvarixLog.e(logTag,"total objects: " + totalObjectAdviews);
    }

    public void setTotalNumberOfPostersAdviews(int count) {
        if (count > 0){
            postersDataComplete = false;
        }
        totalPosterAdviews = count;
        FenvarixLog.e(logTag, "total posters: " + totalPosterAdviews);
    }

    public void setTotalNumberOfTickersAdviews(int count) {
        if (count > 0) {
            tickersDataComplete = false;
        }
        totalTickerAdviews = count;
        FenvarixLog.e(logTag, "total tickers: " + totalTickerAdviews);
    }

    public void objectFetched(int adViewHashCode) {
        // Values are only ever put as true here, so the loop in each check passes whenever the
        // sizes match.
        objectsFetchedMap.put(adViewHashCode, true);
    }

    public void posterFetched(int adViewHashCode) {
        postersFetchedMap.put(adViewHashCode, true);
    }

    public void tickerFetched(int adViewHashCode) {
        tickersFetchedMap.put(adViewHashCode, true);
    }

    public void checkIfDataFetchCompletedForAllLinksOfObjects() {
        // The size must equal the total exactly: with a total of 3, completion happens on the
        // check after the third distinct view; a fourth distinct view before that check means the
        // sizes no longer match.
        if (totalObjectAdviews == objectsFetchedMap.size()) {
            Iterator<Integer> it = objectsFetchedMap.keySet().iterator();
            while (it.hasNext()) {
                int key = it.next();
                if (objectsFetchedMap.get(key)) {
                    continue;
                }
                return;
            }
            objectsDataComplete = true;
            // Disconnects only if the other two kinds are already complete; otherwise the last
            // kind's check triggers it.
            disconnectWhenAllFetched();
        }
    }

    public void checkIfDataFetchCompletedForAllLinksOfPosters() {
        if (totalPosterAdviews == postersFetchedMap.size()) {
            Iterator<Integer> it = postersFetchedMap.keySet().iterator();
            while (it.hasNext()) {
                int key = it.next();
                if (postersFetchedMap.get(key)) {
                    continue;
                }
                return;
            }
            postersDataComplete = true;
            disconnectWhenAllFetched();
        }
    }

    public void checkIfDataFetchCompletedForAllLinksOfTickers() {
        if (totalTickerAdviews == tickersFetchedMap.size()) {
            Iterator<Integer> it = tickersFetchedMap.keySet().iterator();
            while (it.hasNext()) {
                int key = it.next();
                if (tickersFetchedMap.get(key)) {
                    continue;
                }
                return;
            }
            tickersDataComplete = true;
            disconnectWhenAllFetched();
        }
    }

    private void disconnectWhenAllFetched() {
        // Example: totals of 2 objects, 0 posters and 1 ticker leave posters complete from the
        // start, so the disconnect follows whichever of the object or ticker checks succeeds
        // second.
        if (objectsDataComplete && postersDataComplete && tickersDataComplete) {
            FenvarixLog.e(logTag, "Ad data completely fetched disconnecting/closing the socket");
            DataManager.getInstance().disconnect();
            resetFetchState();
        }
    }
}
