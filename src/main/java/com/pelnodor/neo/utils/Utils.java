package com.pelnodor.neo.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelnodor.neo.AppData;
import com.pelnodor.neo.data.BaseAdapterItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers shared by the screens: list lookups by remote ID, date parsing, request URLs,
 * tracking, device facts, cache and preference clean-up.
 */
public class Utils {

	private static final String SP_DETAILS_TEXT_SIZE = "DETAILS_TEXT_SIZE";

	/** Forms the server sends dates in, after the app's own stored forms. */
	private static final String[] SERVER_DATE_FORMATS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"};

	public static boolean isStringEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * Returns the first item whose remote ID matches, or null.
	 */
	public static <T extends BaseAdapterItem> T getObject(int remoteId, ArrayList<T> list) {
		int pos = getObjectPos(list, remoteId);
		return pos == -1 ? null : list.get(pos);
	}

	public static <T extends BaseAdapterItem> int getObjectPos(ArrayList<T> list, T item) {
		return getObjectPos(list, item.getRemoteId());
	}

	/**
	 * Index of the first item whose remote ID matches, or -1.
	 */
	public static <T extends BaseAdapterItem> int getObjectPos(ArrayList<T> list, int remoteId) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getRemoteId() == remoteId) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The items of current that latest no longer holds.
	 */
	public static <T extends BaseAdapterItem> ArrayList<T> getDeleteables(ArrayList<T> current, ArrayList<T> latest) {
		ArrayList<T> deleteables = new ArrayList<T>();
		for (T item : current) {
			if (getObjectPos(latest, item.getRemoteId()) == -1) {
				deleteables.add(item);
			}
		}
		return deleteables;
	}

	/**
	 * The IDs of toDelete that name an item of current.
	 */
	public static <T extends BaseAdapterItem> ArrayList<Integer> getToDeleteObjects(ArrayList<T> current, ArrayList<Integer> toDelete) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (Integer id : toDelete) {
			if (id != null && getObjectPos(current, id.intValue()) != -1) {
				ids.add(id);
			}
		}
		return ids;
	}

	/**
	 * Parses a headline date as stored ("dd MMM yyyy hh:mm a") or as the server sends it; null
	 * when it is empty or in no known form.
	 */
	public static Date getHeadlineDateObj(String s) {
		return parseDate(s, "dd MMM yyyy hh:mm a");
	}

	/**
	 * Parses a video date as stored ("dd MMM yy") or as the server sends it; null when it is
	 * empty or in no known form.
	 */
	public static Date getDateObj(String s) {
		return parseDate(s, "dd MMM yy");
	}

	private static Date parseDate(String s, String storedFormat) {
		if (isStringEmpty(s)) {
			return null;
		}
		try {
			return new SimpleDateFormat(storedFormat, Locale.US).parse(s.trim());
		} catch (ParseException e) {
			for (String format : SERVER_DATE_FORMATS) {
				try {
					return new SimpleDateFormat(format, Locale.US).parse(s.trim());
				} catch (ParseException ignored) {
				}
			}
			return null;
		}
	}

	/**
	 * Seconds as m:ss, or h:mm:ss from an hour up.
	 */
	public static String durationFormat(int seconds) {
		int hours = seconds / 3600;
		int minutes = (seconds % 3600) / 60;
		int secs = seconds % 60;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
		}
		return String.format(Locale.US, "%d:%02d", minutes, secs);
	}

	/**
	 * Adds the app version, platform and device ID to a request URL, as the push registration
	 * does.
	 */
	public static String makeUrl(String url, Context ctx) {
		String version = "";
		try {
			version = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// sent without a version
		}
		return url + (url.indexOf('?') == -1 ? "?" : "&") + "v=" + version
				+ "&platform=android&appid=" + getDeviceId(ctx);
	}

	public static void trackScreen(Context ctx, String screenName) {
		Tracker tracker = ((AppData) ctx.getApplicationContext()).getTracker();
		tracker.setScreenName(screenName);
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	public static void trackEvent(Context ctx, String category, String action, String label, Number value) {
		HitBuilders.EventBuilder event = new HitBuilders.EventBuilder()
				.setCategory(category).setAction(action).setLabel(label);
		if (value != null) {
			event.setValue(value.longValue());
		}
		((AppData) ctx.getApplicationContext()).getTracker().send(event.build());
	}

	public static boolean isTablet(Context ctx) {
		int size = ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * Leaderboard on a tablet, banner on a phone.
	 */
	public static AdSize getadSize(Context ctx) {
		if (AppData.adSize == null) {
			AppData.adSize = isTablet(ctx) ? AdSize.LEADERBOARD : AdSize.BANNER;
		}
		return AppData.adSize;
	}

	/**
	 * The banner size as "widthxheight" in dp.
	 */
	public static String getAdSizeName(Context ctx) {
		if (AppData.adSizeName == null) {
			AppData.adSizeName = getadSize(ctx).toString();
		}
		return AppData.adSizeName;
	}

	public static String getDeviceDensity(Context ctx) {
		int dpi = ctx.getResources().getDisplayMetrics().densityDpi;
		if (dpi <= DisplayMetrics.DENSITY_LOW) return "ldpi";
		if (dpi <= DisplayMetrics.DENSITY_MEDIUM) return "mdpi";
		if (dpi <= DisplayMetrics.DENSITY_HIGH) return "hdpi";
		if (dpi <= DisplayMetrics.DENSITY_XHIGH) return "xhdpi";
		if (dpi <= DisplayMetrics.DENSITY_XXHIGH) return "xxhdpi";
		return "xxxhdpi";
	}

	/**
	 * Stores the screen's size and density in AppData, which derives every thumbnail size from
	 * them, and returns the width in pixels.
	 */
	public static int getDeviceScreenWidth(Context ctx) {
		DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
		AppData.setdeviceScreenWidth(metrics.widthPixels);
		AppData.setdeviceScreenHeight(metrics.heightPixels);
		AppData.setdensity(metrics.density);
		return metrics.widthPixels;
	}

	public static boolean isConnectedToInternet(Context ctx) {
		ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnectedOrConnecting();
	}

	/**
	 * Empties the image disk cache.
	 */
	public static void clrCache(Context ctx) {
		AppData.getImageRequestQueue(ctx).getCache().clear();
	}

	public static void clrSharedPrefs(Context ctx) {
		ctx.getSharedPreferences("Neo", Context.MODE_PRIVATE).edit().clear().commit();
	}

	public static String dbSafe(String s) {
		return s == null ? "" : s.replace("'", "''");
	}

	public static String getDeviceId(Context ctx) {
		if (isStringEmpty(AppData.deviceID)) {
			String id = android.provider.Settings.Secure.getString(ctx.getContentResolver(),
					android.provider.Settings.Secure.ANDROID_ID);
			AppData.deviceID = id == null ? "" : id;
		}
		return AppData.deviceID;
	}

	/**
	 * There is no shortening service here: the share URL is kept as it is.
	 */
	public static String shortenUrl(String url) {
		return url;
	}

	public static void showOkDialog(Context ctx, String message) {
		new AlertDialog.Builder(ctx).setMessage(message).setPositiveButton("OK", null).show();
	}

	public static float getDetailsTextSize(Context ctx, float defaultSp) {
		return prefs(ctx).getFloat(SP_DETAILS_TEXT_SIZE, defaultSp);
	}

	public static void updateDetailsTextSizePref(Context ctx, float sp) {
		prefs(ctx).edit().putFloat(SP_DETAILS_TEXT_SIZE, sp).commit();
	}

	/**
	 * The server's value when it has one, else the current one.
	 */
	public static String selectUpdated(String current, String latest) {
		return isStringEmpty(latest) ? current : latest;
	}

	private static SharedPreferences prefs(Context ctx) {
		return ctx.getSharedPreferences("Neo", Context.MODE_PRIVATE);
	}
}
