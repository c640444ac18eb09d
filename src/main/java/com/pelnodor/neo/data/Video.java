/*
 * Holds one video entry that populateObject reads from server JSON. The list adapter shows it as
 * item type 2. The duration arrives in seconds and is replaced at once by its formatted text, and
 * relative thumbnail paths are completed to full URLs. The second populateObject argument decides
 * whether the video is tied to a show.
 */
package com.pelnodor.neo.data;

import android.webkit.URLUtil;

import com.pelnodor.neo.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter item of type 2.
 */
public class Video implements BaseAdapterItem {

	// Base ID for Database
	public int _id = 0;

	// Remote ID for each Video
	public int remoteID = 0;

	// Video Title
	public String title = null;

	// Video Complete URL
	public String urlVideo = null;

	// Video Duration
	public String duration = null;

	// Video Thumbnail URL
	public String urlThumb = null;

	// Video Date
	public Date date = null;

	// Show ID associated with video
	public int showID = 0;

	// Show Name associated with video
	public String showName = null;

	// Video hash
	public String hash = null;
	
	//video description
	public String description = null;
	
	public String absoluteURL = null;

	/**
	 * Short form with a two-digit year and no time. A null date gives an empty string.
	 */
	public String getDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yy", Locale.US);
		String date = "";
		if (this.date != null)
			date = sdf.format(this.date);
		return date;
	}

	/**
	 * True only when urlThumb is non-empty according to Utils.isStringEmpty.
	 */
	public boolean hasThumbnail() {
		if(Utils.isStringEmpty(urlThumb)) {
			return false;
		}
		return true;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getBitmapUrl() {
		return urlThumb;
	}

	@Override
	public int getRemoteId() {
		return remoteID;
	}

	@Override
	public String getDescription() {
		return description;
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
		// Order matters: getDuration parses the raw seconds stored here, so it must run before the
		// field is overwritten with the formatted text. A non-numeric duration throws
		// NumberFormatException.
		this.duration = obj.getString("duration");
		this.duration = this.getDuration();

		this.urlVideo = obj.getString("url");

		this.urlThumb = obj.getString("thumb_url");
		// Only non-empty relative thumbnail paths get the media base prepended.
		if (!Utils.isStringEmpty(urlThumb) && !URLUtil.isNetworkUrl(urlThumb))
			this.urlThumb = "http://neo-app.example/media/" + this.urlThumb;

		this.date = Utils.getDateObj(obj.getString("date"));
		this.title = obj.getString("title");

		// For the videos source, showID is -1 and show_id is not read. Any other source requires a
		// numeric show_id.
		if(string.equals("videos")) {
			this.showID = -1;
		} else {
			this.showID = Integer.parseInt(obj.getString("show_id"));
		}
		
		// The id key must exist; an empty value leaves remoteID at 0.
		if (!Utils.isStringEmpty(obj.getString("id")))
			this.remoteID = Integer.parseInt(obj.getString("id"));

		// show_name, details, hash and url_web are required: a missing key throws JSONException
		// and leaves the earlier fields already set.
		this.showName = obj.getString("show_name");

		this.description = obj.getString("details");

		this.hash = obj.getString("hash");
		
		this.absoluteURL = obj.getString("url_web");
	}

	// Formats the duration given in seconds for display
	private String getDuration() {
		// Valid only while duration still holds the raw seconds string.
		return Utils.durationFormat(Integer.parseInt(this.duration));
	}

	@Override
	public String getWallpaperBitmapUrl() {
		//not in use for video
		return null;
	}
	public String getShowName() {
		return this.showName;
	}

	@Override
	public int getType() {
		// for videos
		return 2;
	}

	@Override
	public int getShowId() {
		return this.showID;
	}
	
	@Override
	public void setTitle(String title) {
		this.title = title;
	}
}
