/*
 * Holds one news headline. populateObject fills it from server JSON, and it is passed between
 * components as a Parcelable. Relative image paths are turned into full media URLs. The date
 * travels through the parcel as text written by getDate and parsed back by
 * Utils.getHeadlineDateObj, so those two formats must stay compatible. As a BaseAdapterItem it
 * reports type 3 and uses its small thumbnail as the list bitmap.
 */
package com.pelnodor.neo.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.webkit.URLUtil;

import com.pelnodor.neo.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Headline implements Parcelable,BaseAdapterItem {

	// Base ID for Database
	public int _id = 0;;

	// Category ID of the headline
	public int catID = -1;

	// Remote ID of the headline
	public int remoteID = 0;

	// Sorting Id for headlines
	public int sortID = 0;

	// Headline Text;
	public String title = null;

	// Headline details
	public String details = null;

	// Headline web URL
	public String absoluteURL = null;

	// Headline Smaller Bitmap Url;
	public String smallBitmapURL = null;

	// Headline Top Bitmap Url;
	public String topBitmapURL = null;

	// Headline Location top
	public String location = null;

	// Headline Date
	public Date date = null;

	// Headline hash
	public String hash = null;

	public Headline() {
	}

	/**
	 * True only when smallBitmapURL is non-empty according to Utils.isStringEmpty.
	 */
	public boolean hasThumbnail() {
		return Utils.isStringEmpty(smallBitmapURL) ? false : true;
	}

	@Override
	public int getType() {
		return 3;
	}
	@Override
	
	public String getTitle() {
		return title;
	}

	@Override
	public String getBitmapUrl() {
		return smallBitmapURL;
	}

	@Override
	public int getRemoteId() {
		return remoteID;
	}

	@Override
	public String getDescription() {
		return details;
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

		// title, thumb_small, thumb_top and location are required: a missing key throws
		// JSONException and stops the fill partway.
		this.title = obj.getString("title");
		smallBitmapURL = obj.getString("thumb_small");
		topBitmapURL = obj.getString("thumb_top");
		this.location = obj.getString("location");
		// A bare name such as a.jpg gets the media base prepended. Empty values and values already
		// starting with http or https are left as they are.
		if (!Utils.isStringEmpty(smallBitmapURL) && !URLUtil.isNetworkUrl(smallBitmapURL))
			smallBitmapURL = "http://neo-app.example/media/" + smallBitmapURL;

		if (!Utils.isStringEmpty(topBitmapURL) && !URLUtil.isNetworkUrl(topBitmapURL))
			topBitmapURL = "http://neo-app.example/media/" + topBitmapURL;

		// date is optional; without it the date stays null and getDate returns an empty string.
		if (obj.has("date"))
			this.date = Utils.getHeadlineDateObj(obj.getString("date"));

		// A missing category key is caught and catID stays -1. A present but non-numeric value
		// still throws NumberFormatException out of this method.
		try {
			if (!Utils.isStringEmpty(obj.getString("category")))
				this.catID = Integer.parseInt(obj.getString("category").trim());
		} catch (JSONException e) {
			// category is optional
		}

		// The id key must exist; an empty value leaves remoteID at 0.
		if (!Utils.isStringEmpty(obj.getString("id")))
			this.remoteID = Integer.parseInt(obj.getString("id"));

		if (obj.has("position") && !Utils.isStringEmpty(obj.getString("position")))
			sortID = Integer.parseInt(obj.getString("position"));
		
		if (obj.has("absolute_url") && !Utils.isStringEmpty(obj.getString("absolute_url")))
			absoluteURL = obj.getString("absolute_url");
		
		// details is read from a copy rebuilt from the object's text. If that fails, the error is
		// logged and details keeps its previous value.
		if (obj.has("details")) {
			try {
				JSONObject jobj = new JSONObject(obj.toString());
				this.details = jobj.getString("details");
			} catch (JSONException e) {
				Log.i("NEO", "Error parsing response");
				e.printStackTrace();
			}
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields are written in a fixed order that the Parcel constructor reads back in the same
		// order, so adding a field means changing both. _id is not written, so an unparcelled
		// headline has _id 0.
		dest.writeInt(remoteID);
		dest.writeInt(catID);
		dest.writeInt(sortID);
		dest.writeString(title);
		dest.writeString(details);
		dest.writeString(topBitmapURL);
		dest.writeString(smallBitmapURL);
		dest.writeString(absoluteURL);
		dest.writeString(location);
		// The date goes through as minute-precision text, so seconds are lost after a round trip.
		// A null date is written as an empty string.
		dest.writeString(getDate());
		dest.writeString(hash);
	}

	private Headline(Parcel parcel) {
		this.remoteID = parcel.readInt();
		this.catID = parcel.readInt();
		this.sortID = parcel.readInt();
		this.title = parcel.readString();
		this.details = parcel.readString();
		this.topBitmapURL = parcel.readString();
		this.smallBitmapURL = parcel.readString();
		this.absoluteURL = parcel.readString();
		this.location = parcel.readString();
		this.date = Utils.getHeadlineDateObj(parcel.readString());
		this.hash = parcel.readString();
	}

	/**
	 * Required by the Parcelable contract for rebuilding headlines from a parcel.
	 */
	public static final Parcelable.Creator<Headline> CREATOR = new Parcelable.Creator<Headline>() {

		@Override
		public Headline createFromParcel(Parcel source) {
			return new Headline(source);
		}

		@Override
		public Headline[] newArray(int size) {
			return new Headline[size];
		}

	};

	/**
	 * Uses a 12-hour clock with an AM/PM marker and US month names. A new formatter is built on
	 * each call, and a null date gives an empty string.
	 */
	public String getDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy hh:mm a",
				Locale.US);
		String date = "";
		if (this.date != null)
			date = sdf.format(this.date);

		return date;
	}

	@Override
	public String getWallpaperBitmapUrl() {
		return topBitmapURL;
	}

	@Override
	public int getShowId() {
		//not for headline
		return 0;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;		
	}
}
