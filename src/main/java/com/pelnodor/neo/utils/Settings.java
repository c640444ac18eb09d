package com.pelnodor.neo.utils;

/**
 * Ad tags the player hands to the interactive-ad SDK for its poster, object (product) and ticker
 * ads. They are VAST tags of the preroll's shape; the SDK fills in the url, description_url and
 * correlator macros.
 */
public class Settings {

	private static final String VAST_TAG = "https://pubads.g.doubleclick.net/gampad/ads?sz=400x300&iu=/YOUR_NETWORK_CODE/%s&impl=s&gdfp_req=1&env=vp&output=xml_vast2&unviewed_position_start=1&url=[referrer_url]&description_url=[description_url]&correlator=[timestamp]";

	public static final String VAST_POSTER = String.format(VAST_TAG, "android_neo_vod_poster");
	public static final String VAST_PRODUCT = String.format(VAST_TAG, "android_neo_vod_product");
	public static final String VAST_TICKER = String.format(VAST_TAG, "android_neo_vod_ticker");
}
