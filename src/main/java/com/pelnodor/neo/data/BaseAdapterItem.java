/*
 * Common view of list items, so one adapter can show categories (0), shows (1), videos (2) and
 * headlines (3). populateObject fills an item from one JSON object.
 */
package com.pelnodor.neo.data;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public interface BaseAdapterItem {

	public int getType();

	public String getTitle();

	public String getBitmapUrl();

	public int getRemoteId();

	public String getDescription();

	public int getLocalVideoCount();

	public int getRemoteVideoCount();

	public void populateObject(JSONObject obj, String type)
			throws JSONException, UnsupportedEncodingException;

	public String getWallpaperBitmapUrl();

	public int getShowId();

	public void setTitle(String title);
}
