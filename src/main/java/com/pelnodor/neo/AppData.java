/*
 * Keeps app-wide state in static fields of the Application subclass: two Volley request queues,
 * fonts and an image loader, in-memory category, headline, show and video lists, and pixel sizes
 * for image slots. onCreate builds both queues, starts cloud-messaging registration and sets up
 * the cast manager, and other code then reaches everything through static getters. Image sizes
 * come from a JSON string in the "Neo" preferences or, failing that, are computed from the screen
 * width and density fields, which must be set before calcSetAppGfxDims runs. The list helpers
 * insert or update by remoteID while holding the list's own lock and re-sort after each change.
 */
package com.pelnodor.neo;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.plus.BitmapCache;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.pelnodor.neo.GCM.GCMServerUtilities;
import com.pelnodor.neo.data.Category;
import com.pelnodor.neo.data.Headline;
import com.pelnodor.neo.data.Show;
import com.pelnodor.neo.data.Video;
import com.pelnodor.neo.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class AppData extends Application{

	/**
	 * Queue for non-image requests. It is built in onCreate, or by getRequestQueue if still null,
	 * and has no response cache.
	 */
	public static RequestQueue	requestQueue;
	/**
	 * Queue for image requests. It is backed by a disk cache under the "images" subdirectory, and
	 * getImageLoader wraps it.
	 */
	public static RequestQueue	imageRequestQueue;
	public static PublisherAdView headlineAdView_fst;
	public static PublisherAdView headlineAdView_sec;
	private Tracker		tracker;
	public static String deviceID = "";

	public static AdSize adSize = null;
	public static String adSizeName = null;

    public static Boolean isXlarge = false;



	public static final String CACHE_DIR = "images";

	private static int deviceScreenWidth;
	private static int deviceScreenHeight;

	private static float density = 0.0F;

	/**
	 * Every size field starts at -1, meaning "not loaded". checkValue treats any value of zero or
	 * below as a reason to reload all sizes.
	 */
	private static int dimVideosThumbWidth = -1;
	private static int dimVideosThumbHeight = -1;

	private static int dimTabletVideosThumbWidth = -1;
	private static int dimTabletVideosThumbHeight = -1;

	private static int dimHeaderThumbWidth = -1;
	private static int dimHeaderThumbHeight = -1;

	private static int dimHeadlineThumbWidth = -1;
	private static int dimHeadlineThumbHeight = -1;

	private static int dimShowLogoWidth = -1;
	private static int dimShowLogoHeight = -1;

	private static int dimShowWallpaperWidth = -1;
	private static int dimShowWallpaperHeight = -1;

	private static int dimTabletShowThumbWidth = -1;
	private static int dimTabletShowThumbHeight = -1;



	public static ArrayList<Video> videoList = new ArrayList<Video>();
	public static ArrayList<Show> showList = new ArrayList<Show>();

	/**
	 * Widths that server images can be requested in. getImageWidth scans these in order and
	 * depends on them staying ascending.
	 */
	public static ArrayList<Integer> imageWidthList = new ArrayList<Integer>(Arrays.asList(90, 150, 180, 240, 320, 400, 500, 640, 800, 1024, 1200));

	/**
	 * Index of the selected category. It is only stored and read here, with no bounds check
	 * against categoryList.
	 */
	private static int currentCatPos = 0;


	private static Typeface font_DINlight = null;
	private static Typeface font_DINmedium = null;
	private static Typeface font_MyriadPro = null;
	private static Typeface font_awesome = null;
	private static ImageLoader imageLoaderVolley = null;


	/**
	 * Sharedpref name - Neo
	 */

	private static final String SP_VALUE_HQ = "hd";
	private static final String SP_APP_DIMENSIONS_JSON = "APP_DIMENSIONS_JSON";
	private static final String JSON_DIM_HEADERTHUMB_WIDTH = "JSON_DIM_HEADERTHUMB_WIDTH";
	private static final String JSON_DIM_HEADERTHUMB_HEIGHT = "JSON_DIM_HEADERTHUMB_HEIGHT";
	private static final String JSON_DIM_HEADLINETHUMB_WIDTH = "JSON_DIM_HEADLINETHUMB_WIDTH";
	private static final String JSON_DIM_HEADLINETHUMB_HEIGHT = "JSON_DIM_HEADLINETHUMB_HEIGHT";

	public static final String JSON_DIM_VIDEO_THUMB_WIDTH = "JSON_DIM_VIDEO_THUMB_WIDTH";
	private static final String JSON_DIM_VIDEO_THUMB_HEIGHT = "JSON_DIM_VIDEO_THUMB_HEIGHT";

	private static final String JSON_DIM_TAB_VIDEO_THUMB_WIDTH = "JSON_DIM_TAB_VIDEO_THUMB_WIDTH";
	private static final String JSON_DIM_TAB_VIDEO_THUMB_HEIGHT = "JSON_DIM_TAB_VIDEO_THUMB_HEIGHT";

	public static final String JSON_DIM_SHOW_LOGO_WIDTH = "JSON_DIM_SHOW_LOGO_WIDTH";
	public static final String JSON_DIM_SHOW_LOGO_HEIGHT = "JSON_DIM_SHOW_LOGO_HEIGHT";

	private static final String JSON_DIM_SHOW_WALLPAPER_WIDTH = "JSON_DIM_SHOW_WALLPAPER_WIDTH";
	private static final String JSON_DIM_SHOW_WALLPAPER_HEIGHT = "JSON_DIM_SHOW_WALLPAPER_HEIGHT";

	private static final String JSON_DIM_TAB_SHOW_THUMB_WIDTH = "JSON_DIM_TAB_SHOW_THUMB_WIDTH";
	private static final String JSON_DIM_TAB_SHOW_THUMB_HEIGHT = "JSON_DIM_TAB_SHOW_THUMB_HEIGHT";




	/**
	 * Each list is sorted by ascending sortNumber whenever addToCategories changes it.
	 */
	public static ArrayList<Category> categoryList = new ArrayList<Category>();
	public static ArrayList<Category> urduCategoryList = new ArrayList<Category>();


	/**
	 * Orders categories by ascending sortNumber, so a category with sortNumber 1 sorts before one
	 * with 4. Equal numbers compare as 0.
	 */
	public static Comparator<Category> comparator_ltr = new Comparator<Category>(){
		@Override
		public int compare(Category cat_1, Category cat_2) {
			int compare = 0;

			// DO THE ACTUAL COMPARING
			if(cat_1.sortNumber < cat_2.sortNumber){compare = -1;}
			else if(cat_1.sortNumber > cat_2.sortNumber){compare = 1;}
			else if(cat_1.sortNumber == cat_2.sortNumber){compare = 0;}

			return compare;
		}
	};





	/**
	 * The registration data lives in a preferences file named after SplashScreen's simple class
	 * name. This is separate from the "Neo" file used for settings and sizes.
	 */
	private static SharedPreferences getGCMPreferences(Context context) 
	{
		return context.getSharedPreferences(SplashScreen.class.getSimpleName(), Context.MODE_PRIVATE);
	}

	/**
	 * A missing package is turned into an unchecked exception. Called from
	 * registerForCloudMessaging, that exception is caught by its generic catch.
	 */
	private static int getAppVersion(Context context) 
	{
		try 
		{
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Returns "" when no ID is stored, or when the stored versionCode differs from the installed
	 * one. The Integer.MIN_VALUE default ensures a missing version never matches, so an update
	 * forces a new registration.
	 */
	private static String getRegistrationId(Context context) 
	{
		SharedPreferences preferences = getGCMPreferences(context);
		String regID = preferences.getString("registration_id", "");
		if (regID.isEmpty()) 
		{
			Log.i("GCM", "Registration not found.");
			regID = "";
		}
		else if (preferences.getInt("appVersion", Integer.MIN_VALUE) != getAppVersion(context))
		{
			Log.i("GCM", "App version changed.");
			regID = "";
		} 

		return regID;
	}

	/**
	 * Starts background registration only when getRegistrationId gives an empty ID. Any exception
	 * while checking is logged, not thrown, so app start goes on.
	 */
	public static void registerForCloudMessaging(final Context context) {
		try {
			String regID = getRegistrationId(context);
			if ("YOUR_GCM_SENDER_ID" != null && regID.isEmpty()){
				registerInBackground(context);
			}
		} catch (Exception e) {
			Log.v("WORDPRESS", "Could not register for GCM: " + e.getMessage());
		}
	}

	/**
	 * Saves the ID together with the current versionCode, which lets getRegistrationId drop it
	 * after an update. commit writes synchronously, which is acceptable because the only shown
	 * caller runs in doInBackground.
	 */
	private static void storeRegistrationId(Context context, String regID) {
		final SharedPreferences preferences = getGCMPreferences(context);
		int appVersion = getAppVersion(context);
		Log.i("GCM", "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("registration_id", regID);
		editor.putInt("appVersion", appVersion);
		editor.commit();
	}

	/**
	 * gcm.register blocks on the network, so it runs off the main thread. The ID is stored only
	 * when GCMServerUtilities.register succeeds. On a failed post or an IOException nothing is
	 * stored, so the next call to registerForCloudMessaging tries again.
	 */
	private static void registerInBackground(final Context context) {
		// An anonymous AsyncTask with an empty onPostExecute. Nothing is reported back to the
		// caller, and the result is seen only through the stored preference.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
					String regID = gcm.register("YOUR_GCM_SENDER_ID");
					if (GCMServerUtilities.register(context, regID))
						storeRegistrationId(context, regID);
				} catch (IOException ex) {
					Log.e("GCM", "Error :" + ex.getMessage());
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {

			}
		}.execute(null, null, null);
	}

	/**
	 * The queues are created before registration and cast setup, so request code run from them
	 * finds requestQueue and imageRequestQueue already set. super.onCreate runs last.
	 */
	@Override
	public void onCreate() {


		VolleyLog.setTag("NEO");
		requestQueue = createRequestQueue(this);
		imageRequestQueue = createImageRequestQueue(this);

		registerForCloudMessaging(AppData.this);
		VideoCastManager.initialize(AppData.this,
				 "YOUR_CAST_APP_ID", null, null)
				.setVolumeStep(0.5)
				.enableFeatures(30);

		super.onCreate();
	}

	/**
	 * Lazily builds the queue if the static is still null, for example when called before onCreate
	 * has set it.
	 */
	public static RequestQueue getRequestQueue(final Context context) {
		if (requestQueue == null) {
			requestQueue = createRequestQueue(context);
		}
		return requestQueue;
	}

	public static RequestQueue getImageRequestQueue(final Context context) {
		if (imageRequestQueue == null) {
			imageRequestQueue = createImageRequestQueue(context);
		}
		return imageRequestQueue;
	}

	/**
	 * Returns the given typeface when it is non-null. Otherwise it builds a new one from the named
	 * asset. The static fields passed in by the wrappers below are not assigned here.
	 */
	private static Typeface getFont(Context context, Typeface typeface, String fontName)
	{
		if (typeface == null)
		{       
			typeface = Typeface.createFromAsset(context.getAssets(), fontName);
		}
		return typeface;
	}

	public static Typeface getFont_DINlight(final Context context)
	{
		return getFont(context, font_DINlight, "DIN Light.ttf");
	}

	public static Typeface getFont_DINmedium(final Context context)
	{
		return getFont(context, font_DINmedium, "DIN Alternate Medium.ttf");
	}


	public static Typeface getFont_MyriadPro(final Context context)
	{
		return getFont(context, font_MyriadPro, "MyriadPro-Regular.otf");
	} 

	public static Typeface getFont_Awesome(final Context context)
	{
		return getFont(context, font_awesome, "fontawesome-webfont.ttf");
	} 

	/**
	 * Reads the "hd" flag from the "Neo" preferences, defaulting to false.
	 */
	public static boolean isLiveQualityHD(final Context context) {
		final SharedPreferences sharedPreferences = context.getSharedPreferences("Neo", Context.MODE_PRIVATE);
		final boolean qualityHD = sharedPreferences.getBoolean(SP_VALUE_HQ,false);
		return qualityHD;
	}

	/**
	 * Inverts the stored flag. Because the default is false, the first call on a fresh install
	 * stores true.
	 */
	public static void switchLiveQuality(final Context context) {
		final SharedPreferences sharedPreferences = context.getSharedPreferences("Neo", Context.MODE_PRIVATE);
		final SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
		final boolean valueHQ = !isLiveQualityHD(context);
		preferencesEditor.putBoolean(SP_VALUE_HQ, valueHQ);
		preferencesEditor.commit();
	}

	public static void setcurrentCatPos(int pos){
		currentCatPos = pos;
	}

	public static int getcurrentCatPos(){
		return AppData.currentCatPos;
	}

	/**
	 * Loads all fourteen size fields from the stored JSON. If the JSON is empty or any key is
	 * missing or not an int, a JSONException sends control to calcSetAppGfxDims, which recomputes
	 * everything and overwrites the stored string.
	 */
	public static void loadSetAppGfxDims(final Context context)
	{
		Utils.getDeviceScreenWidth(context);
		final SharedPreferences sharedPreferences = context.getSharedPreferences("Neo", Context.MODE_PRIVATE);
		final String json = sharedPreferences.getString(SP_APP_DIMENSIONS_JSON, "");

		// The stored JSON is only present after an earlier calcSetAppGfxDims succeeded in writing
		// it.
		if (!Utils.isStringEmpty(json))
		{
			try 
			{
				JSONObject jsonObject = new JSONObject(json);
				dimHeaderThumbWidth = jsonObject.getInt(JSON_DIM_HEADERTHUMB_WIDTH);
				dimHeaderThumbHeight = jsonObject.getInt(JSON_DIM_HEADERTHUMB_HEIGHT);
				dimHeadlineThumbWidth = jsonObject.getInt(JSON_DIM_HEADLINETHUMB_WIDTH);
				dimHeadlineThumbHeight = jsonObject.getInt(JSON_DIM_HEADLINETHUMB_HEIGHT);

				dimVideosThumbWidth = jsonObject.getInt(JSON_DIM_VIDEO_THUMB_WIDTH);
				dimVideosThumbHeight = jsonObject.getInt(JSON_DIM_VIDEO_THUMB_HEIGHT);
				dimTabletVideosThumbWidth = jsonObject.getInt(JSON_DIM_TAB_VIDEO_THUMB_WIDTH);
				dimTabletVideosThumbHeight = jsonObject.getInt(JSON_DIM_TAB_VIDEO_THUMB_HEIGHT);
				
				dimShowLogoWidth = jsonObject.getInt(JSON_DIM_SHOW_LOGO_WIDTH);
				dimShowLogoHeight = jsonObject.getInt(JSON_DIM_SHOW_LOGO_HEIGHT);
				dimShowWallpaperWidth = jsonObject.getInt(JSON_DIM_SHOW_WALLPAPER_WIDTH);
				dimShowWallpaperHeight = jsonObject.getInt(JSON_DIM_SHOW_WALLPAPER_HEIGHT);
				
				dimTabletShowThumbWidth = jsonObject.getInt(JSON_DIM_TAB_SHOW_THUMB_WIDTH);
				dimTabletShowThumbHeight = jsonObject.getInt(JSON_DIM_TAB_SHOW_THUMB_HEIGHT);
			} 
			catch (JSONException e)
			{
				calcSetAppGfxDims(context);
			}

		}
		else
		{
			calcSetAppGfxDims(context);
		}
	}

	/**
	 * Computes sizes from deviceScreenWidth and density and persists them. With width 1080 and
	 * density 3.0: header is 1080x812, headline is 270x203 (25% width), phone video is
	 * (1080-45)/2=517 wide and 388 high, tablet video is (1080-60)/3=340 wide and 255 high, and
	 * wallpaper is 1080x675.
	 */
	public static void calcSetAppGfxDims(final Context context)
	{
		dimHeaderThumbWidth = deviceScreenWidth;
		// Heights use a 1.33 width-to-height ratio. Casting to int truncates, so 1080/1.33≈812.03
		// becomes 812.
		dimHeaderThumbHeight = (int)(deviceScreenWidth / 1.33);
		dimHeadlineThumbWidth = deviceScreenWidth * 25 / 100;
		dimHeadlineThumbHeight = (int)(dimHeadlineThumbWidth / 1.33);

		// The cast applies to the difference, and the division by 2 is then integer division. The
		// 15 density-scaled pixels are subtracted once for the two-column layout, and the
		// three-column tablet layout below subtracts 20.
		dimVideosThumbWidth = (int)(deviceScreenWidth - (15.0F * density)) / 2;
		dimVideosThumbHeight = (int)(dimVideosThumbWidth / 1.33);

		dimTabletVideosThumbWidth = (int)(deviceScreenWidth - (20.0F * density)) / 3;
		dimTabletVideosThumbHeight = (int)(dimTabletVideosThumbWidth / 1.33);

		dimShowLogoWidth = (int)(deviceScreenWidth - (15.0F * density)) / 2;
		dimShowLogoHeight= (int)(dimShowLogoWidth / 1.33);

		dimShowWallpaperWidth= deviceScreenWidth;
		dimShowWallpaperHeight = (int)(dimShowWallpaperWidth / 1.6);

		dimTabletShowThumbWidth = (int)(deviceScreenWidth - (20.0F * density)) / 3;
		dimTabletShowThumbHeight = (int)(dimTabletShowThumbWidth / 1.33);

		// Any exception while building or saving is swallowed. The fields keep their computed
		// values for this run, but nothing is stored, so the next load computes again.
		JSONObject jsonObject = new JSONObject();
		try 
		{
			jsonObject.put(JSON_DIM_HEADLINETHUMB_WIDTH, dimHeadlineThumbWidth);
			jsonObject.put(JSON_DIM_HEADLINETHUMB_HEIGHT, dimHeadlineThumbHeight);
			jsonObject.put(JSON_DIM_HEADERTHUMB_WIDTH, dimHeaderThumbWidth);
			jsonObject.put(JSON_DIM_HEADERTHUMB_HEIGHT, dimHeaderThumbHeight);
			jsonObject.put(JSON_DIM_VIDEO_THUMB_WIDTH, dimVideosThumbWidth);
			jsonObject.put(JSON_DIM_VIDEO_THUMB_HEIGHT, dimVideosThumbHeight);
			jsonObject.put(JSON_DIM_TAB_VIDEO_THUMB_WIDTH, dimTabletVideosThumbWidth);
			jsonObject.put(JSON_DIM_TAB_VIDEO_THUMB_HEIGHT, dimTabletVideosThumbHeight);
			
			jsonObject.put(JSON_DIM_SHOW_LOGO_WIDTH, dimShowLogoWidth);
			jsonObject.put(JSON_DIM_SHOW_LOGO_HEIGHT, dimShowLogoHeight);
			jsonObject.put(JSON_DIM_SHOW_WALLPAPER_WIDTH, dimShowWallpaperWidth);
			jsonObject.put(JSON_DIM_SHOW_WALLPAPER_HEIGHT, dimShowWallpaperHeight);
			
			jsonObject.put(JSON_DIM_TAB_SHOW_THUMB_WIDTH, dimTabletShowThumbWidth);
			jsonObject.put(JSON_DIM_TAB_SHOW_THUMB_HEIGHT, dimTabletShowThumbHeight);

			String json = jsonObject.toString();

			final SharedPreferences sharedPreferences = context.getSharedPreferences("Neo", Context.MODE_PRIVATE);
			final SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
			preferencesEditor.putString(SP_APP_DIMENSIONS_JSON, json);
			preferencesEditor.commit();
		}
		catch (Exception exception) 
		{
		}
	}

	public static float getdensity()
	{
		return density;
	}

	public static void setdensity(float value)
	{
		density = value;
	}
	
	/**
	 * A value of zero or below reloads every size through loadSetAppGfxDims. Getters read the
	 * field again after this call, so they return the refreshed value.
	 */
	private static void checkValue(int value, final Context context)
	{
		if (value <= 0)
		{
			loadSetAppGfxDims(context); 
		}
	}

	/**
	 * Rounds a width up to the smallest entry in imageWidthList that is at least as large. For
	 * example, 270 gives 320, 517 gives 640 and 90 gives 90. Widths above 1200 are capped at the
	 * last entry, 1200.
	 */
	public static int getImageWidth(int imageWidth)
	{
		for (int i=0; i < imageWidthList.size(); i++)
		{
			if (imageWidth <= imageWidthList.get(i))
			{
				imageWidth = imageWidthList.get(i);
				return imageWidth;
			}
		}
		return imageWidthList.get(imageWidthList.size() - 1);
	}

	public static void setdeviceScreenWidth(int width)
	{
		deviceScreenWidth = width;
	}

	public static void setdeviceScreenHeight(int height)
	{
		deviceScreenHeight = height;
	}

	/**
	 * Runs checkValue on the width. The screen width itself is only set through
	 * setdeviceScreenWidth, so it returns whatever the field holds after that call.
	 */
	public static int getdeviceScreenWidth(final Context context)
	{		
		checkValue(deviceScreenWidth, context);
		return deviceScreenWidth;
	}

	public static int getdeviceScreenHeight()
	{
		return deviceScreenHeight;
	}

	public static int getdimHeaderThumbWidth(final Context context)
	{
		checkValue(dimHeaderThumbWidth, context);
		return dimHeaderThumbWidth;
	}

	public static int getdimHeaderThumbHeight(final Context context)
	{
		checkValue(dimHeaderThumbHeight, context);
		return dimHeaderThumbHeight;
	}

	public static int getdimHeadlineThumbWidth(final Context context)
	{
		checkValue(dimHeadlineThumbWidth, context);
		return dimHeadlineThumbWidth;
	}

	public static int getdimHeadlineThumbHeight(final Context context)
	{
		checkValue(dimHeadlineThumbHeight, context);
		return dimHeadlineThumbHeight;
	}

	/**
	 * Tablets, as decided by Utils.isTablet, get the three-column size and phones the two-column
	 * size. The height getter below branches the same way.
	 */
	public static int getdimVideosThumbWidth(final Context context)
	{
        if(Utils.isTablet(context)){
            checkValue(dimTabletVideosThumbWidth, context);
            return dimTabletVideosThumbWidth;
        }else {
            checkValue(dimVideosThumbWidth, context);
            return dimVideosThumbWidth;
        }
	}

	public static int getdimVideosThumbHeight(final Context context)
	{
        if(Utils.isTablet(context)){
            checkValue(dimTabletVideosThumbHeight, context);
            return dimTabletVideosThumbHeight;
        }else {
            checkValue(dimVideosThumbHeight, context);
            return dimVideosThumbHeight;
        }
	}
	
	/**
	 * On a tablet this returns the tablet show thumbnail width rather than the logo width.
	 */
	public static int getdimShowLogoWidth(final Context context)
	{
        if(Utils.isTablet(context)){
            checkValue(dimTabletShowThumbWidth, context);
            return dimTabletShowThumbWidth;
        }else {
            checkValue(dimShowLogoWidth, context);
            return dimShowLogoWidth;
        }
	}
	
	public static int getdimShowLogoHeight(final Context context)
	{
        if(Utils.isTablet(context)){
            checkValue(dimTabletShowThumbHeight, context);
            return dimTabletShowThumbHeight;
        }else {
            checkValue(dimShowLogoHeight, context);
            return dimShowLogoHeight;
        }
	}
	
	public static int getdimShowWallpaperWidth(final Context context)
	{
		checkValue(dimShowWallpaperWidth, context);
		return dimShowWallpaperWidth;
	}
	
	public static int getdimShowWallpaperHeight(final Context context)
	{
		checkValue(dimShowWallpaperHeight, context);
		return dimShowWallpaperHeight;
	}	


	/**
	 * When optimizedForWeb is set, the width is rounded up to a server bucket through
	 * getImageWidth. Otherwise the computed field is returned unchanged.
	 */
	public static int getdimHeaderThumbWidth(final Context context, boolean optimizedForWeb)
	{
		checkValue(dimHeaderThumbWidth, context);

		if (optimizedForWeb)
		{
			final int imageWidth = AppData.getImageWidth(dimHeaderThumbWidth);
			return imageWidth;
		}
		else
		{
			return dimHeaderThumbWidth;	
		}
	}

	public static int getdimHeaderThumbHeight(final Context context, boolean optimizedForWeb)
	{
		checkValue(dimHeaderThumbHeight, context);

		if (optimizedForWeb)
		{
			// The web height is derived from the bucketed width, not the stored height, to keep
			// the 1.33 ratio. A width of 1080 buckets to 1200, giving (int)(1200/1.33)=902.
			final int imageWidth = AppData.getImageWidth(dimHeaderThumbWidth);
			return (int)(imageWidth / 1.33);
		}
		else
		{
			return dimHeaderThumbHeight;	
		}
	}

	public static int getdimHeadlineThumbWidth(final Context context, boolean optimizedForWeb)
	{
		checkValue(dimHeadlineThumbWidth, context);

		if (optimizedForWeb)
		{
			final int imageWidth = AppData.getImageWidth(dimHeadlineThumbWidth);
			return imageWidth;
		}
		else
		{
			return dimHeadlineThumbWidth;	
		}
	}

	/**
	 * The headline width 270 buckets to 320, so the web height is (int)(320/1.33)=240.
	 */
	public static int getdimHeadlineThumbHeight(final Context context, boolean optimizedForWeb)
	{
		checkValue(dimHeadlineThumbHeight, context);

		if (optimizedForWeb)
		{
			return (int)(AppData.getImageWidth(dimHeadlineThumbWidth) / 1.33);
		}
		else
		{
			return dimHeadlineThumbHeight;
		}
	}

	public static int getdimVideosThumbWidth(final Context context, boolean optimizedForWeb)
	{
        if(Utils.isTablet(context)) {
            checkValue(dimTabletVideosThumbWidth, context);

            if (optimizedForWeb) {
                final int imageWidth = AppData.getImageWidth(dimTabletVideosThumbWidth);
                return imageWidth;
            } else {
                return dimTabletVideosThumbWidth;
            }
        }
        else{
            checkValue(dimVideosThumbWidth, context);

            if (optimizedForWeb)
            {
                final int imageWidth = AppData.getImageWidth(dimVideosThumbWidth);
                return imageWidth;
            }
            else
            {
                return dimVideosThumbWidth;
            }
        }
	}

	/**
	 * Both branches compute the web height from the matching bucketed width divided by 1.33, for
	 * example 517 goes to 640 and then to 481.
	 */
	public static int getdimVideosThumbHeight(final Context context, boolean optimizedForWeb)
	{
        if(Utils.isTablet(context)) {
            checkValue(dimTabletVideosThumbHeight, context);

            if (optimizedForWeb) {
                return (int) (AppData.getImageWidth(dimTabletVideosThumbWidth) / 1.33);
            } else {
                return dimTabletVideosThumbHeight;
            }
        }
        else{
            checkValue(dimVideosThumbHeight, context);

            if (optimizedForWeb)
            {
                return (int)(AppData.getImageWidth(dimVideosThumbWidth) / 1.33);
            }
            else
            {
                return dimVideosThumbHeight;
            }
        }
	}
	
	public static int getdimShowLogoWidth(final Context context, boolean optimizedForWeb)
	{
        if(Utils.isTablet(context)) {
            checkValue(dimTabletShowThumbWidth, context);

            if (optimizedForWeb) {
                final int imageWidth = AppData.getImageWidth(dimTabletShowThumbWidth);
                return imageWidth;
            } else {
                return dimTabletShowThumbWidth;
            }
        }
        else{
            checkValue(dimShowLogoWidth, context);

            if (optimizedForWeb)
            {
                final int imageWidth = AppData.getImageWidth(dimShowLogoWidth);
                return imageWidth;
            }
            else
            {
                return dimShowLogoWidth;
            }
        }
	}
	
	/**
	 * Follows the same tablet and phone split as getdimShowLogoWidth, so the width and height
	 * always come from the same pair.
	 */
	public static int getdimShowLogoHeight(final Context context, boolean optimizedForWeb)
	{
        if(Utils.isTablet(context)) {
            checkValue(dimTabletShowThumbHeight, context);

            if (optimizedForWeb) {
                return (int) (AppData.getImageWidth(dimTabletShowThumbWidth) / 1.33);
            } else {
                return dimTabletShowThumbHeight;
            }
        }
        else{
            checkValue(dimShowLogoHeight, context);

            if (optimizedForWeb)
            {
                return (int)(AppData.getImageWidth(dimShowLogoWidth) / 1.33);
            }
            else
            {
                return dimShowLogoHeight;
            }
        }
	}
	
	public static int getdimShowWallpaperWidth(final Context context, boolean optimizedForWeb)
	{
		checkValue(dimShowWallpaperWidth, context);

		if (optimizedForWeb)
		{
			final int imageWidth = AppData.getImageWidth(dimShowWallpaperWidth);
			return imageWidth;
		}
		else
		{
			return dimShowWallpaperWidth;
		}
	}
	
	/**
	 * The wallpaper uses a 1.6 ratio instead of 1.33. A width of 1080 buckets to 1200, giving a
	 * web height of 750.
	 */
	public static int getdimShowWallpaperHeight(final Context context, boolean optimizedForWeb)
	{
		checkValue(dimShowWallpaperHeight, context);

		if (optimizedForWeb)
		{
			return (int)(AppData.getImageWidth(dimShowWallpaperWidth) / 1.6);
		}
		else
		{
			return dimShowWallpaperHeight;
		}
	}	
	

	/**
	 * Creates the tracker once per Application instance. Whether advertising-ID collection is on
	 * is set from the share-demographics preference only at creation, so toggling the preference
	 * later does not change an existing tracker.
	 */
	public Tracker getTracker()
	{	
		if (tracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			tracker = analytics.newTracker("UA-XXXXXXXX-X");

			tracker.enableAdvertisingIdCollection(getShareDemographicsPref(AppData.this));
		}
		return tracker;
	}

	/**
	 * Builds the loader once, on the first call. The context passed to that first call must be a
	 * FragmentActivity, because the cast fails otherwise. That activity's fragment manager is what
	 * BitmapCache.getInstance receives, and later calls reuse the same loader whatever context
	 * they pass.
	 */
	public static ImageLoader getImageLoader(final Context context)
	{
		if (imageLoaderVolley == null)
		{
			final FragmentActivity fragmentActivity = (FragmentActivity) context;
			BitmapCache bitmapCache = BitmapCache.getInstance(fragmentActivity.getSupportFragmentManager());

			imageLoaderVolley = new ImageLoader(getImageRequestQueue(context), bitmapCache);
		}
		return AppData.imageLoaderVolley;
	}

	/**
	 * Upserts by remoteID. An existing entry gets its name and sortNumber replaced, and the passed
	 * object is discarded. A new one is appended. The list is then re-sorted ascending, and the
	 * method always returns true.
	 */
	public static boolean addToCategories(Category category, final ArrayList<Category> categoryList)
	{
		synchronized(categoryList)
		{
			if (categoryExists(category, categoryList))
			{
				final Category categoryObject = getCategory(category.remoteID, categoryList);

				categoryObject.name = category.name;
				categoryObject.sortNumber = category.sortNumber;
			}
			else
			{
				categoryList.add(category);
			}

			// WE JUST NEED TO SORT LIST, NO NEED TO MANIPULATE LIST
			Collections.sort(categoryList, AppData.comparator_ltr);
		}

		return true;
	}

	/**
	 * Finds the category whose remoteID equals headline.catID, updates the matching headline's
	 * fields or appends the new one, then sorts that category's headlines newest first. It returns
	 * false, without changing anything, when no category matches.
	 */
	public static boolean addToCategoryHeadlineList(Headline headline, final ArrayList<Category> categoryList)
	{
		synchronized(categoryList) 
		{
			boolean status = false;
			// This lookup happens under the lock on categoryList, but the category's own
			// headlineList is not locked separately.
			Category category = getHeadlineCategory(headline, categoryList);

			if (category != null)
			{
				if (headlineExists(category, headline))
				{
					final Headline headlineObject = getHeadline(category, headline.remoteID);
					headlineObject.catID = headline.catID;
					headlineObject.sortID = headline.sortID;
					headlineObject.title = headline.title;
					headlineObject.details = headline.details;
					headlineObject.absoluteURL = headline.absoluteURL;
					headlineObject.smallBitmapURL = headline.smallBitmapURL;
					headlineObject.topBitmapURL = headline.topBitmapURL;
					headlineObject.location = headline.location;
					headlineObject.date = headline.date;
				}
				else
				{
					final ArrayList<Headline> headlineList = category.headlineList;
					headlineList.add(headline);
				}


				// The sort runs after both the update and the insert branches, because a changed
				// date can move an existing headline.
				final ArrayList<Headline> headlineList = category.headlineList;

					Collections.sort(headlineList, new Comparator<Headline>(){
						@Override
						public int compare(Headline headline1, Headline headline2) {
							return compareObjectsWithDate(headline1.date, headline2.date, headline1.remoteID, headline2.remoteID);
						}});
				status = true;
			}
			return status;
		}
	}

	/**
	 * Linear scan that returns the first category whose remoteID equals the headline's catID, or
	 * null when none matches.
	 */
	public static Category getHeadlineCategory(Headline headline, final ArrayList<Category> categoryList) 
	{
		Category category = null;
		for (int i = 0; i < categoryList.size(); i++) 
		{
			if (categoryList.get(i).remoteID == headline.catID)
			{
				category = categoryList.get(i);
				break;
			}
		}
		return category;
	}

	/**
	 * Linear scan by remoteID that returns the first match. A null list or no match gives null.
	 */
	public static Category getCategory(int categoryID, final ArrayList<Category> categoryList)
	{
		if (categoryList != null)
		{
			final Iterator<Category> categoryIterator = categoryList.iterator();

			while (categoryIterator.hasNext())
			{
				final Category category = categoryIterator.next();

				if (category.remoteID == categoryID)
				{
					return category;
				}
			}
			return null;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Returns null for a null category, a null headlineList or no matching remoteID.
	 */
	public static Headline getHeadline(Category category, int headlineID)
	{
		if (category != null && category.headlineList != null)
		{
			final Iterator<Headline> headlineIterator = category.headlineList.iterator();

			while (headlineIterator.hasNext())
			{
				final Headline headline = headlineIterator.next();

				if (headline.remoteID == headlineID)
				{
					return headline;
				}
			}
			return null;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Compares by remoteID only, so two different objects with the same ID count as the same
	 * category.
	 */
	public static boolean categoryExists(Category category, final ArrayList<Category> categoryList)
	{
		boolean status = false;

		for (int i = 0; i < categoryList.size(); i++) 
		{
			if (categoryList.get(i).remoteID == category.remoteID) 
			{
				status = true;
				break;
			}
		}
		return status;
	}

	/**
	 * Matches by remoteID within the category's headlineList.
	 */
	public static boolean headlineExists(Category category, Headline headline)
	{
		boolean status = false;
		if (category != null)
		{
			for (int i = 0; i < category.headlineList.size(); i++) 
			{
				if (category.headlineList.get(i).remoteID == headline.remoteID) 
				{
					status = true;
					break;
				}
			}
		}
		else
		{
			// A null category reports true without scanning.
			return true;
		}
		return status;
	}

	/**
	 * Linear search by remoteID under the showList lock. It returns null when absent.
	 */
	public static Show getShow(int showID) 
	{
		synchronized (showList) 
		{
			for (int i = 0; i < showList.size(); i++)
			{
				if (showList.get(i).remoteID == showID)
				{
					return showList.get(i);
				}
			}
			return null;
		}
	}

	/**
	 * Upserts a show by remoteID under the showList lock, then sorts the list by ascending sortID.
	 * An existing show is updated in place, so references other code already holds stay valid.
	 */
	public static void addToShowList(Show newShow) 
	{
		synchronized (showList) 
		{
			// The existing entry, if any, comes from Utils.getObject keyed on remoteID.
			Show show = Utils.getObject(newShow.remoteID, showList);

			if (show != null)
			{
				show.name = Utils.selectUpdated(show.name, newShow.name);
				show.about = Utils.selectUpdated(show.about, newShow.about);
				show.setCount(newShow.getRemoteVideoCount());
				if (show.sortID != newShow.sortID)
				{
					show.sortID = newShow.sortID;
				}
				// The URLs are replaced only when their text differs. compareTo requires both the
				// stored and the incoming URL to be non-null.
				if (show.urlWallpaper.compareTo(newShow.urlWallpaper) != 0)
				{
					show.urlWallpaper = newShow.urlWallpaper;
				}
				if (show.urlLogo.compareTo(newShow.urlLogo) != 0) 
				{
					show.urlLogo = newShow.urlLogo;
				}
			}
			else
			{
				// A new Show is built and the fields are copied, so later changes to newShow do
				// not reach the stored entry.
				show = new Show();
				show.remoteID = newShow.remoteID;
				show.name = newShow.name;
				show.about = newShow.about;
				show.sortID = newShow.sortID;
				show.urlLogo = newShow.urlLogo;
				show.urlWallpaper = newShow.urlWallpaper;
				show._id = newShow._id;
				show.setLocalCount(newShow.getLocalVideoCount());
				show.setCount(newShow.getRemoteVideoCount());
				showList.add(show);
				show.setCount(newShow.getRemoteVideoCount());
			}

			// Shows with equal sortID compare as 0, so their relative order depends on the sort.
			Collections.sort(showList, new Comparator<Show>() {
				@Override
				public int compare(Show show1, Show show2)
				{
					int returnValue = 0;

					if (show1.sortID < show2.sortID)
					{
						returnValue = -1;
					}
					else if (show1.sortID > show2.sortID)
					{
						returnValue = 1;
					}
					else if (show1.sortID == show2.sortID)
					{
						returnValue = 0;
					}
					return returnValue;
				};
			});
		}
	}

	/**
	 * Appends without checking for an existing remoteID, so adding the same video twice keeps
	 * both. The list is then sorted newest first. It returns false only for a null video.
	 */
	public static boolean addToVideoList(Video video, final ArrayList<Video> videos)
	{
		if (video != null)
		{
			synchronized(videos) 
			{
				videos.add(video);
				Collections.sort(videos, new Comparator<Video>(){
					@Override
					public int compare(Video video1, Video video2) {
						return compareObjectsWithDate(video1.date, video2.date, video1.remoteID, video2.remoteID);
					}});
			}
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Sorts newest first. A later date returns -1 so it comes first, an earlier one keeps the
	 * default 1, and equal dates fall back to the larger remoteID first. For example, equal dates
	 * with IDs 7 and 3 return -1, so 7 leads.
	 */
	private static int compareObjectsWithDate(Date date1, Date date2, int remoteID1, int remoteID2)
	{
		int returnVal = 1;

		// If either date is null, both items are ordered by descending remoteID alone. For IDs 3
		// and 7 the default 1 stays, putting 7 first.
		if ((date1 == null) || (date2 == null))
		{
			if (remoteID1 >= remoteID2)
			{
				if (remoteID1 > remoteID2)
				{
					returnVal = -1;
				}
				else if (remoteID1 == remoteID2)
				{
					returnVal = 0;
				}
			}
		}
		else if (date1.compareTo(date2) >= 0)
		{
			// The tie and the "greater" cases are separated here. The "less" case leaves returnVal
			// at 1.
			if (date1.compareTo(date2) > 0)
			{
				returnVal = -1;
			}
			else if (date1.compareTo(date2) == 0)
			{
				if (remoteID1 >= remoteID2)
				{
					if (remoteID1 > remoteID2)
					{
						returnVal = -1;
					}
					else if (remoteID1 == remoteID2)
					{
						returnVal = 0;
					}
				}
			}
		}
		return returnVal;
	}

	/**
	 * Uses the HttpURLConnection-based HurlStack. Starting the queue here means requests added
	 * right after creation are dispatched.
	 */
	private static RequestQueue createRequestQueue(final Context context)
	{
		HttpStack stack = new HurlStack();
		Network network = new BasicNetwork(stack);
		// NoCache keeps no responses, so every non-image request goes to the network.
		Cache cache = new NoCache();

		final RequestQueue requestQueue = new RequestQueue(cache, network);
		requestQueue.start();
		return requestQueue;
	}	

	/**
	 * Same network setup as createRequestQueue, but responses are stored in a disk cache under the
	 * directory from getDiskCacheDir.
	 */
	private static RequestQueue createImageRequestQueue(final Context context)
	{
		HttpStack stack = new HurlStack();
		Network network = new BasicNetwork(stack);

		File cacheDir = getDiskCacheDir(context, CACHE_DIR);
		// The maximum cache size in bytes passed to DiskBasedCache, which is 20 MiB.
		final int size = 20971520;

		Cache cache = new DiskBasedCache(cacheDir, size);
		final RequestQueue requestQueue = new RequestQueue(cache, network);
		requestQueue.start();
		return requestQueue;
	}

	// Returns a subdirectory of the app cache directory. Tries to use external
	// but if not mounted, falls back on internal storage.
	public static File getDiskCacheDir(Context context, String uniqueName) {
		// Check if media is mounted or storage is built-in, if so, try and use external cache dir
		// otherwise use internal cache dir
		String cachePath;
		// An exception anywhere in the check, for example when the external cache directory is
		// unavailable and getExternalCacheDir returns null, sends the path to internal storage.
		try {
			cachePath = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
					!Environment.isExternalStorageRemovable() ? context.getExternalCacheDir().getPath() :
						context.getCacheDir().getPath();
		}catch (Exception e){ cachePath = context.getCacheDir().getPath(); }

		return new File(cachePath + File.separator + uniqueName);
	}

	private static final String SHARE_DEMOGRAPHICS = "SHARE_DEMOGRAPHICS";
	/**
	 * Flips the stored flag. Because the default is true, the first toggle on a fresh install
	 * stores false.
	 */
	public static void toggleShareDemographicsPref(final Context context) {
		final SharedPreferences sharedPreferences = context.getSharedPreferences("Neo", Context.MODE_PRIVATE);
		SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
		preferencesEditor.putBoolean(SHARE_DEMOGRAPHICS, !getShareDemographicsPref(context));
		preferencesEditor.commit();
	}

	/**
	 * Defaults to true, so advertising-ID collection is enabled in getTracker until the user
	 * toggles it off.
	 */
	public static boolean getShareDemographicsPref(final Context context) {
		final SharedPreferences sharedPreferences = context.getSharedPreferences("Neo", Context.MODE_PRIVATE);
		boolean sharedDemographicsPref = sharedPreferences.getBoolean(SHARE_DEMOGRAPHICS, true);
		return (sharedDemographicsPref);
	}
}
