package com.pelnodor.neo.data;

import android.webkit.URLUtil;

import com.pelnodor.neo.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter item of type 1. getShowId always returns -1 for shows.
 */
public class Show implements BaseAdapterItem {

	// Base ID for Database
	public int _id = 0;;

	// Show Name for display
	public String name = null;

	// sorting id for shows
	public int sortID =  0;

	// Remote ID for each Show
	public int remoteID = 0;

	// Extra details about the show
	public String about = null;;

	// Boolean to check if active
	public boolean iActivated = false;

	// Complete URL to download Show Logo Bitmap
	public String urlLogo = null;;

	// Complete URL to download Show Wallpaper Bitmap
	public String urlWallpaper = null;

	// Videos of the show
	public ArrayList<Video> videoList = new ArrayList<Video>();

	// Videos of this show to be sent for deletion
	public String toDeletelist = null;

	// count of local videos
	public int localcount = 0;

	// count of videos on the server
	public int remoteCount = 0;

	/**
	 * localcount is set here, separately from remoteCount, which populateObject fills from the
	 * server.
	 */
	public void setLocalCount(int count) {
		localcount = count;
	}

	public int getLocalVideoCount() {
		return localcount;
	}

	public void setCount(int count) {
		remoteCount = count;
	}

	public int getRemoteVideoCount() {
		return remoteCount;
	}

	public Show() {
	}

	@Override
	public String getTitle() {
		return name;
	}

	@Override
	public String getBitmapUrl() {
		return urlLogo;
	}

	@Override
	public int getType() {
		return 1;
	}

	@Override
	public String getWallpaperBitmapUrl() {
		return urlWallpaper;
	}

	@Override
	public String getDescription() {
		return about;
	}

	@Override
	public int getShowId() {
		return -1;
	}

	@Override
	public void populateObject(JSONObject obj, String string)
			throws JSONException, UnsupportedEncodingException {
		// Every key read here is required, and a missing key throws JSONException. sort_number and
		// id are trimmed before parsing, and a non-numeric value throws NumberFormatException.
		this.urlLogo = obj.getString("logo");
		this.urlWallpaper = obj.getString("wallpaper");
		this.sortID = Integer.parseInt(obj.getString("sort_number").trim());
		this.remoteID = Integer.parseInt(obj.getString("id").trim());
		this.name = obj.getString("name");
		this.about = obj.getString("about");
		this.remoteCount = obj.getInt("videos_count");
			
		if (!Utils.isStringEmpty(urlLogo) && !URLUtil.isNetworkUrl(urlLogo))
			urlLogo = "http://neo-app.example/media/" + urlLogo;
		if (!Utils.isStringEmpty(urlWallpaper) && !URLUtil.isNetworkUrl(urlWallpaper))
			urlWallpaper = "http://neo-app.example/media/" + urlWallpaper;
	}

	@Override
	public int getRemoteId() {
		return remoteID;
	}

	@Override
	public void setTitle(String title) {
		this.name = title;
	}
}
