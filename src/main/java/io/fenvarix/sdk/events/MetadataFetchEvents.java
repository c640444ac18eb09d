/*
 * Holds one metadata-fetch notification with the same fields as DataManagerEvent. Each event has
 * an event tag, commonly one of the constants below, and either a text payload or a string map,
 * with an optional type. An event can instead carry only a cancelled flag.
 */
package io.fenvarix.sdk.events;

import java.util.HashMap;

public class MetadataFetchEvents {

    /**
     * This value begins with a lowercase o, whereas DataManagerEvent.onSocketConnect begins with a
     * capital. The two classes' tags for this event do not compare equal.
     */
    public static final String onSocketConnect = "onSocketConnect";
    public static final String onMetadataReceived = "onMetadataReceived";
    public static final String onTracksReceived = "onTracksReceived";
    public static final String onObjectsReceived = "onObjectsReceived";
    public static final String onPostersReceived = "onPostersReceived";
    public static final String onTickersReceived = "onTickersReceived";
    public static final String onError = "onError";

    /**
     * Unset data, type or eventTag read back as "" rather than null; only dataMap stays null when
     * not given.
     */
    private String data = "",type="",eventTag="";
    private HashMap<String,String> dataMap;
    private boolean cancelled = false;

    public MetadataFetchEvents(String eventTag, String data, String type) {
        this.eventTag = eventTag;
        this.data = data;
        this.type = type;
    }

    public MetadataFetchEvents(String eventTag, String data ) {
        this.eventTag = eventTag;
        this.data = data;
    }

    public MetadataFetchEvents(String eventTag, HashMap<String,String> dataMap ) {
        this.eventTag = eventTag;
        this.dataMap = dataMap;
    }

    public MetadataFetchEvents(String eventTag, HashMap<String,String> dataMap, String type ) {
        this.eventTag = eventTag;
        this.dataMap = dataMap;
        this.type = type;
    }

    public MetadataFetchEvents(String eventTag) {
        this.eventTag = eventTag;
    }

    public MetadataFetchEvents(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public String getData() {
        return data;
    }

    public String geteventTag() {
        return eventTag;
    }

    public String getType() {
        return type;
    }


    public HashMap<String,String> getDataMap() {
        return dataMap;
    }

    public boolean isCancelled() {
        return cancelled;
    }


}
