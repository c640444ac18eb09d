/*
 * A plain holder the VAST parsing fills through setters and the ad views read back; nothing is
 * computed here. The URL lists are stored and returned as given, so a caller that changes a
 * returned list changes the unit's own list. Each field stays null or false until its setter runs,
 * so readers must allow for an ad the answer left incomplete.
 */
package io.fenvarix.sdk.models;

import java.util.ArrayList;

/**
 * What a VAST answer gives one ad: its click URL, its impression, creativeView and start tracking
 * URLs, size name (or, for a text ticker, its text), campaign, creative and ad system, the action a
 * tap takes (standard, twitter, popup or none), and whether each tracker was called. The trackers
 * are fired from worker threads.
 */
public class AdUnit {

    private String clickUrl;
    /**
     * Null until setImpressionUrls runs; an answer without impressions may leave it so.
     */
    private ArrayList<String> mImpressionUrls;
    private ArrayList<String> mCreativeViewTrackerUrls;
    private ArrayList<String> mStart;
    /**
     * For a text ticker this holds the ticker's text rather than a size, so size parsing must not
     * be applied to it.
     */
    private String adSize;
    private String campaignID;
    private String creativeId;
    private String adSystem;
    private String actionType;
    /**
     * Volatile, so a flag set on one worker thread is seen by the others without locking; each of
     * the three flags records whether its tracker URLs were called for this ad.
     */
    private volatile boolean adImpressionCalled;
    private volatile boolean adCreativeTrackerCalled;
    private volatile boolean startTrackerCalled;

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public ArrayList<String> getmImpressionUrls() {
        return mImpressionUrls;
    }

    public void setImpressionUrls(ArrayList<String> impressionUrls) {
        this.mImpressionUrls = impressionUrls;
    }

    public ArrayList<String> getmCreativeViewTrackerUrls() {
        return mCreativeViewTrackerUrls;
    }

    public void setCreativeViewTrackerUrls(ArrayList<String> creativeViewTrackerUrls) {
        this.mCreativeViewTrackerUrls = creativeViewTrackerUrls;
    }

    public ArrayList<String> getmStart() {
        return mStart;
    }

    /**
     * Stores the start tracking URLs; the list is kept as given, not copied.
     */
    public void setmStart(ArrayList<String> start) {
        this.mStart = start;
    }

    public String getAdSize() {
        return adSize;
    }

    public void setAdSize(String adSize) {
        this.adSize = adSize;
    }

    public String getCampaignID() {
        return campaignID;
    }

    public void setCampaignID(String campaignID) {
        this.campaignID = campaignID;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public void setCreativeId(String creativeId) {
        this.creativeId = creativeId;
    }

    public String getAdSystem() {
        return adSystem;
    }

    public void setAdSystem(String adSystem) {
        this.adSystem = adSystem;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public boolean isAdImpressionCalled() {
        return adImpressionCalled;
    }

    public void setAdImpressionCalled(boolean adImpressionCalled) {
        this.adImpressionCalled = adImpressionCalled;
    }

    public boolean isAdCreativeTrackerCalled() {
        return adCreativeTrackerCalled;
    }

    public void setAdCreativeTrackerCalled(boolean adCreativeTrackerCalled) {
        this.adCreativeTrackerCalled = adCreativeTrackerCalled;
    }

    public boolean isStartTrackerCalled() {
        return startTrackerCalled;
    }

    /**
     * Callers set this after firing the start trackers so that a later check finds them already
     * called.
     */
    public void setStartTrackerCalled(boolean startTrackerCalled) {
        this.startTrackerCalled = startTrackerCalled;
    }
}
