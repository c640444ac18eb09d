package com.velsarix.utils;

import android.app.Activity;
import android.content.Intent;

import com.velsarix.player.PlayerActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Opens the player on a video.
 */
public class Util {

	public static final String EXTRA_ITEM = "com.velsarix.item";
	public static final String EXTRA_LIVE = "com.velsarix.live";
	public static final String EXTRA_PREROLL = "com.velsarix.preroll";

	/**
	 * Plays item in the player: live is false for video on demand, true for a live stream. The
	 * item's preroll tag gets its macros filled, URL-encoded: the referrer (the app's package when
	 * null), the description URL (the item's web page when null) and the correlator (the time now
	 * when null).
	 */
	public static void playUrl(Activity activity, VideoListItem item, boolean live, String referrerUrl,
			String descriptionUrl, String correlator) throws UnsupportedEncodingException {
		Intent intent = new Intent(activity, PlayerActivity.class);
		intent.putExtra(EXTRA_ITEM, item);
		intent.putExtra(EXTRA_LIVE, live);
		if (item.prerollTag != null) {
			String referrer = referrerUrl != null ? referrerUrl : "android-app://" + activity.getPackageName();
			String description = descriptionUrl != null ? descriptionUrl
					: (item.absoluteURL != null ? item.absoluteURL : referrer);
			String timestamp = correlator != null ? correlator : String.valueOf(System.currentTimeMillis());
			intent.putExtra(EXTRA_PREROLL, item.prerollTag
					.replace("[referrer_url]", URLEncoder.encode(referrer, "UTF-8"))
					.replace("[description_url]", URLEncoder.encode(description, "UTF-8"))
					.replace("[timestamp]", URLEncoder.encode(timestamp, "UTF-8")));
		}
		activity.startActivity(intent);
	}
}
