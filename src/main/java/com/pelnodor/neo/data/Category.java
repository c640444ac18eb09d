package com.pelnodor.neo.data;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Category implements BaseAdapterItem {

	// Base ID for Database
	public int _id = 0;;

	// Remote ID of the category
	public int remoteID = 0;

	// Sorting Id for Categories
	public int sortNumber = 0;

	// Category Name for display
	public String name = null;

	// To Handle Headline insertion
	public Object lockHeadlineList = new Object();
	public ArrayList<Headline> headlineList = new ArrayList<Headline>();

	// Is first item
	public boolean isFirst = true;

	// To know if selected
	public boolean isSelected = false;

	public Category() {

	}

	@Override
	public int getType() {
		return 0;
	}

	@Override
	public String getTitle() {
		return name;
	}

	/**
	 * Categories have no image, description or video counts, so these getters return null or 0.
	 */
	@Override
	public String getBitmapUrl() {
		return null;
	}

	@Override
	public int getRemoteId() {
		return remoteID;
	}

	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public int getLocalVideoCount() {
		return 0;
	}

	@Override
	public int getRemoteVideoCount() {
		return 0;
	}

	@Override
	public void populateObject(JSONObject obj, String string)
			throws JSONException, UnsupportedEncodingException {

		// position and id arrive as strings and are trimmed before parsing. A non-numeric value
		// throws NumberFormatException, and a missing key throws JSONException.
		this.sortNumber = Integer.parseInt(obj.getString("position").trim());
		this.name = obj.getString("name");
		this.remoteID = Integer.parseInt(obj.getString("id").trim());
	}

	@Override
	public String getWallpaperBitmapUrl() {
		// not for category
		return null;
	}

	@Override
	public int getShowId() {
		// not for category
		return 0;
	}

	@Override
	public void setTitle(String title) {
		this.name = title;
	}


}
