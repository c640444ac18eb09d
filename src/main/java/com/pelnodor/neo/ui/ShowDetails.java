/*
 * Shows the videos of one show in a grid, with the show as a full-width header item followed by
 * its video items. onCreate resolves the show from the intent's "show_id" extra and builds the
 * layout. It then either draws the videos already in the show's in-memory list or starts loader 2
 * to read cached rows from the content provider; when that cursor is read, a server download
 * follows, and its parse step stores the results in the database and merges them into the same
 * list before the response callback redraws the grid. Tapping a video stores it in the video field
 * and plays it: on a connected cast session or in a local player, after the interstitial ad when
 * one is loaded. Overridable hooks such as getShow, videoList, prepareUrl, getType and getView let
 * subclasses reuse this flow.
 */
package com.pelnodor.neo.ui;

import android.annotation.SuppressLint;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NavUtils;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.SnrStringRequest;
import com.android.volley.toolbox.plus.BitmapCache;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.velsarix.utils.Util;
import com.velsarix.utils.VideoListItem;
import com.pelnodor.neo.AppData;
import com.pelnodor.neo.R;
import com.pelnodor.neo.data.BaseAdapterItem;
import com.pelnodor.neo.data.Show;
import com.pelnodor.neo.data.Video;
import com.pelnodor.neo.db.DBUtils;
import com.pelnodor.neo.provider.VideoContract;
import com.pelnodor.neo.utils.JSONHelper;
import com.pelnodor.neo.utils.RecyclerViewAdapter;
import com.pelnodor.neo.utils.Settings;
import com.pelnodor.neo.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;

/**
 * 
 * This activity will display the videos from a particular show.
 * 
 */

public class ShowDetails extends Drawer implements
		LoaderManager.LoaderCallbacks<Cursor>, ImageLoader.ImageLoaderProvider {

	/**
	 * Built in onCreate over the shared image request queue and this activity's imageCache, and
	 * handed out through getImageLoaderInstance to views that ask this activity as an
	 * ImageLoaderProvider.
	 */
	private ImageLoader imageLoader;

	/**
	 * Stores bitmaps in memory.
	 */
	private BitmapCache imageCache;

	/**
	 * Refresh layout when swiped
	 */
	SwipeRefreshLayout swipeLayout;

	/**
	 * Holds the current show data
	 */
	public Show show = null;

	/**
	 * Cached video selected by the user for playing
	 */
	Video video = null;

	/**
	 * Recreated in prepareLayout; refreshVideoList fills it with the show at position 0 and the
	 * videos after it, and the span lookup and click listener read items from it by position.
	 */
	private RecyclerViewAdapter customAdapter = null;

	/**
	 * Three columns on tablets and two otherwise; the span lookup reads its span count so the
	 * header fills a whole row.
	 */
	private GridLayoutManager gridLayoutManager;

	/**
	 * Adds drawer and loads all the previously cached videos for the show
	 * 
	 * @param savedInstanceState
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// getView is a hook, so every id looked up below must exist in whichever layout it
		// returns.
		setContentView(getView());

		// Side menu
		drawerCaller();

		// bottom mini controller
		this.prepareCast(R.id.miniController);

		imageCache = BitmapCache.getInstance(getSupportFragmentManager());
		// The loader shares the app-wide image request queue but uses this activity's cache, which
		// onDestroy clears.
		imageLoader = new ImageLoader(AppData.getImageRequestQueue(this),
				imageCache);

		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeLayout.setColorSchemeResources(R.color.refresh_color1,
				R.color.refresh_color2, R.color.refresh_color3,
				R.color.refresh_color4);
		// On swipe the event is tracked, then a download starts if online, or a short toast is
		// shown if not.
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			public void onRefresh() {

				Utils.trackScreen(ShowDetails.this, getScreenName());
				Utils.trackEvent(ShowDetails.this, "UI", "Click", "Refresh",
						null);

				if (Utils.isConnectedToInternet(ShowDetails.this)) {
					downloadData();
				} else {
					Toast.makeText(
							ShowDetails.this,
							ShowDetails.this.getResources().getString(
									R.string.not_connected),
							Toast.LENGTH_SHORT).show();
				}
				// Safety stop: the spinner is turned off after 10000 ms even if neither download
				// callback arrives; either callback turns it off sooner.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						swipeLayout.setRefreshing(false);
					}
				}, 10000);
			}
		});

		adsBottomContainer = (LinearLayout) findViewById(R.id.adBottomContainer);

		// Created once here and reloaded on every onResume; playVideo shows it when loaded, and
		// playback then waits for onAdClosed.
		interstitialAd = new PublisherInterstitialAd(this);
		interstitialAd.setAdUnitId("/YOUR_NETWORK_CODE/android_neo_videos_interstitial");
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				// The ad listener receives no video, so it plays the one the click listener saved
				// in the video field, repeating playVideo's play branch. It also closes the
				// progress dialog that playVideo opened.
				closeProgressDialog();
				if (video != null) {
					try {
						if (mCastManager.isConnected()) {
							Utils.trackScreen(ShowDetails.this, "Cast Videos - "
									+ video.showName + " - " + video.getDate()
									+ " - " + video.getTitle() + " - "
									+ Integer.toString(video.remoteID));
							startCast(false, "Videos", video.getTitle(),
									video.getBitmapUrl(), video.getBitmapUrl(),
									video.urlVideo, ShowDetails.this);
						} else {
							Util.playUrl(
									ShowDetails.this,
									new VideoListItem(String
											.valueOf(video.remoteID), video
											.getTitle(), video.showName,
											video.urlVideo, video.getDate(),
											video.duration, video
													.getDescription(),
											video.absoluteURL,
											"/YOUR_NETWORK_CODE/android_neo_videos_overlay",
											Utils.getAdSizeName(ShowDetails.this),
											"https://pubads.g.doubleclick.net/gampad/ads?sz=400x300&iu=/YOUR_NETWORK_CODE/android_neo_vod_preroll&impl=s&gdfp_req=1&env=vp&output=xml_vast2&unviewed_position_start=1&url=[referrer_url]&description_url=[description_url]&correlator=[timestamp]",
											Settings.VAST_POSTER, Settings.VAST_PRODUCT,
											Settings.VAST_TICKER,
											null, true), false, null, null, null);
						}
					} catch (UnsupportedEncodingException e) {
						// On this exception playback is skipped and only the stack trace is
						// printed.
						e.printStackTrace();
					}
				}
			}
		});

		// If no show matches the extra, the activity finishes and return stops onCreate before the
		// toolbar or grid is set up.
		show = AppData.getShow(this.getIntent().getExtras().getInt("show_id"));

		if (show == null) {
			finish();
			return;
		}

		// Track screen for google analytics
		Utils.trackScreen(ShowDetails.this, getScreenName());

		Toolbar topAppBar = (Toolbar) findViewById(R.id.show_video_toolbar);
		topAppBar.setTitle(" ");
		setSupportActionBar(topAppBar);

		ActionBar supportActionBar = getSupportActionBar();
		supportActionBar.setDisplayHomeAsUpEnabled(true);
		supportActionBar.setHomeButtonEnabled(true);

		// Must run before the branch below, because both refreshVideoList and the loader results
		// need customAdapter.
		prepareLayout();

		// Load the cached entries from the database if none are in memory
		if (videoList() != null && videoList().size() == 0 ) {
			// The database is read only when the list exists and is empty, and the server download
			// is chained from onLoadFinished.
			getLoaderManager().initLoader(2, null, this);
		} else {
			// With videos already in memory they are drawn at once and no download starts here;
			// with a null list this does nothing.
			refreshVideoList();
		}
	}

	/**
	 * The show's name, or null when there is no show.
	 */
	protected String getScreenName() {
		return getShow() != null ? show.name : null;
	}

	public void onStart() {
		super.onStart();
	}

	/**
	 * Registers the cast consumer and loads the ads
	 */
	@Override
	public void onResume() {
		super.onResume();

		// Registering the consumer and incrementing the UI counter are undone in onPause and must
		// stay paired.
		mCastManager = VideoCastManager.getInstance();
		mCastManager.addVideoCastConsumer(mCastConsumer);
		mCastManager.incrementUiCounter();

		// Update title for live streams
		try {
			// Any exception from the live check is swallowed, and the mini controller title is
			// simply left unchanged; when live, the title becomes "Neo TV - Live".
			if (mCastManager.isRemoteStreamLive()) {
				mMini.setTitle(String.format(Locale.US, "%s - Live",
						"Neo TV"));
			}
		} catch (Exception e) {
		}

		// Now load the ad
		if (interstitialAd != null) {
			// A fresh interstitial request is sent on every resume.
			PublisherAdRequest interstitialAdRequest = new PublisherAdRequest.Builder()
					.build();

			interstitialAd.loadAd(interstitialAdRequest);
		}

		// loadAd in onCreate already created the banner, so on every resume it is resumed and
		// loaded with a new request.
		if (bottomAdView != null) {
			bottomAdView.resume();

			// Pass this ad request to the GMA for loading into the BannerView.
			PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
					.build();
			bottomAdView.loadAd(adRequest);
		}

	}

	/**
	 * The banner is created only once, with its size from Utils and its unit from the overridable
	 * dfp_Video_Id. It is added only to an empty container, so calling this again never adds it
	 * twice.
	 */
	protected void loadAd() {
		if (bottomAdView == null) {
			bottomAdView = new PublisherAdView(this);

			bottomAdView.setAdSizes(Utils.getadSize(this));

			bottomAdView.setAdUnitId(dfp_Video_Id());
		}

		if (adsBottomContainer != null
				&& adsBottomContainer.getChildCount() == 0) {
			adsBottomContainer.setMinimumHeight(Utils.getadSize(this)
					.getHeight());
			adsBottomContainer.addView(bottomAdView);
		}
	}

	/**
	 * Up delegates to onBackPressed, which navigates to the parent; every item, matched or not, is
	 * reported as handled.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Go back to the parent activity when up is pressed.
			onBackPressed();
			break;
		default:
			break;
		}

		return true;
	}

	/**
	 * Sets up the bottom ad and the grid of videos
	 */
	public void prepareLayout() {

		loadAd();

		RecyclerView gridView = (RecyclerView) findViewById(R.id.gridView);

		if (Utils.isTablet(this)) {
			// In case of tablet, irrespective of portrait or landscape
			// still go with 3 columns
			gridLayoutManager = new GridLayoutManager(this, 3);
		} else {
			gridLayoutManager = new GridLayoutManager(this, 2);
		}

		gridView.setLayoutManager(gridLayoutManager);

		// Initialize custom adapter
		customAdapter = new RecyclerViewAdapter(this,
				R.layout.wallpaper_layout,
				R.layout.video_item, new ArrayList<BaseAdapterItem>(), true);

		gridView.setAdapter(customAdapter);

		customAdapter.SetOnItemClickListener(showDetailsClickListener());

		// Items of type 1 (the show header) take the full span count, for example 3 on a tablet;
		// all others take one column, so two or three videos sit in each row.
		gridLayoutManager
				.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
					@Override
					public int getSpanSize(int position) {
						// The show header spans the whole row
						return (customAdapter.getItem(position).getType() == 1 ? gridLayoutManager
								.getSpanCount() : 1);
					}
				});

	}

	/**
	 * Does nothing when offline; otherwise the progress dialog it opens is closed by whichever
	 * download callback runs.
	 */
	public void refresh() {

		if (Utils.isConnectedToInternet(this)) {

			showProgressDialog(getResources().getString(R.string.load_videos));

			downloadData();
		}
	}

	/**
	 * Downloads data for a show
	 */
	public void downloadData() {

		// Create a new request
		SnrStringRequest myReq = new SnrStringRequest(
				Utils.makeUrl(prepareUrl(), this),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						// Handles both refresh paths: swipe refresh stops its spinner, and refresh
						// closes its dialog.
						if (swipeLayout.isRefreshing()) {
							swipeLayout.setRefreshing(false);
						}

						closeProgressDialog();

						// isClosed is set in onDestroy, so a late response does not touch the
						// adapter of a destroyed activity.
						if (!isClosed) {
							refreshVideoList();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						if (swipeLayout.isRefreshing()) {
							swipeLayout.setRefreshing(false);
						}

						closeProgressDialog();

						if (!isClosed) {

							// Handle errors
							Toast.makeText(
									ShowDetails.this,
									getResources().getString(
											R.string.server_error),
									Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ParseListener<String>() {
					// Builds Video objects with JSONHelper using getType, writes them through
					// DBUtils.updateVideos against the current list and getRemoteID, then merges
					// them into videoList. The response listener only redraws from videoList, so
					// new data reaches the grid through this step. A JSONException is rethrown as
					// a VolleyError.
					@Override
					public void onParse(String jsonString) throws VolleyError {

						try {

							// Create list of videos from the server data
							ArrayList<Video> list = JSONHelper
									.buildList(Video.class, jsonString,
											getType());

							// Updating to DB
							DBUtils.updateVideos(ShowDetails.this, videoList(),
									getRemoteID(), list);
							
							// Each parsed video is merged one at a time, and
							// AppData.addToVideoList decides how a video already in the list is
							// handled.
							for (int count = 0; count < list.size(); count++) {
								
								Video postObj = list.get(count);
								AppData.addToVideoList(postObj, videoList());
							}

						} catch (JSONException e) {
							VolleyError error = new VolleyError(e);
							throw error;
						}
					}
				});

		// Start downloader only if url is valid
		if (prepareUrl() != null)
			AppData.getRequestQueue(getApplicationContext()).add(myReq);
	}

	/**
	 * Rebuilds the whole dataset with the show first and the videos after it in list order; five
	 * videos give six items. It does nothing when the show or its list is null.
	 */
	protected void refreshVideoList() {
		if (getShow() != null && videoList() != null ) {

			ArrayList<BaseAdapterItem> dataset = new ArrayList<BaseAdapterItem>();
			
			dataset.add(getShow());
			dataset.addAll(videoList());
			
			customAdapter.clearDataSet(dataset);
		}
	}

	/**
	 * Closes any open dialog so none outlives the visible activity.
	 */
	public void onStop() {
		closeProgressDialog();
		super.onStop();

	}

	@Override
	public void onPause() {
		// Mirrors onResume: the counter and consumer registered there are released here, and the
		// banner is paused.
		mCastManager.decrementUiCounter();
		mCastManager.removeVideoCastConsumer(mCastConsumer);

		if (bottomAdView != null) {
			bottomAdView.pause();
		}

		super.onPause();
	}

	/**
	 * Called when activity is destroyed. Clear images from cache and activity
	 */
	@Override
	public void onDestroy() {

		// Set first so download callbacks and loader results that arrive afterwards skip their UI
		// work.
		isClosed = true;

		if (imageCache != null) {
			imageCache.clearCache();
		}

		if(mCastManager != null){
			mMini.removeOnMiniControllerChangedListener(mCastManager);
			if(mMini != null){
				mCastManager.removeMiniController(mMini);
			}
		}

		closeProgressDialog();
		super.onDestroy();
	}

	/**
	 * Back press navigates up to the parent activity
	 */
	@Override
	public void onBackPressed() {
		// Always navigates up to the parent activity's intent instead of popping the back stack.
		NavUtils.navigateUpTo(this, NavUtils.getParentActivityIntent(this));
	}

	/**
	 * Ad unit for the bottom banner; subclasses can return another.
	 */
	protected String dfp_Video_Id() {
		return "/YOUR_NETWORK_CODE/android_neo_episodes_bottom";
	}

	/**
	 * The child class should override this. MOst of the functionality is driven
	 * by show which is accessed by this method
	 */
	protected Show getShow() {
		// Most of the flow reads the show through this hook, so a subclass can supply its own.
		return this.show;
	}

	protected int getRemoteID() {
		// Reads the show field directly, so it needs a non-null show.
		return this.show.remoteID;
	}

	protected String getType() {
		// Passed to JSONHelper.buildList when parsing the server response.
		return "showDetails";
	}

	/**
	 * Empty hook called from onCreate to set up the side menu.
	 */
	protected void drawerCaller() {
	}

	protected int getView() {
		return R.layout.show_video_list;
	}

	protected ArrayList<Video> videoList() {
		// Returns the list object held by the show, so merges from the database and the server
		// change that list directly.
		return getShow() != null ? this.show.videoList : null;
	}

	/**
	 * Builds the videos url for the show with thumb dimensions.
	 */
	protected String prepareUrl() {
		// For example, show id 42 with thumbnails of 320 by 180 gives the path show/42/videos/
		// with ecw=320 and ech=180. A null result, when there is no show, keeps downloadData from
		// queuing the request.
		return getShow() != null ? String.format(
				Locale.US,
				"http://api.example/neo/android/show/%d/videos/?ecw=%d&ech=%d",
				show.remoteID,
				AppData.getdimVideosThumbWidth(ShowDetails.this, true),
				AppData.getdimVideosThumbHeight(ShowDetails.this, true)) : null;
	}

	/**
	 * Show details activity implementation of {@link RecyclerViewAdapter.OnItemClickListener}.
	 */
	private RecyclerViewAdapter.OnItemClickListener showDetailsClickListener() {
		return new RecyclerViewAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				// Only type 2 items are videos, so clicks on the header are ignored; the video is
				// saved for the interstitial's close callback.
				if (customAdapter.getItem(position).getType() == 2) {
					// Store the video onbject for later use in interstitial ad
					// listener when ad closes
					video = (Video) customAdapter.getItem(position);

					playVideo(video);
				}
			}
		};
	}

	/**
	 * Offline, a long toast is shown. Online, a progress dialog opens, and then either the loaded
	 * interstitial is shown, with playback deferred to onAdClosed, or the dialog is closed and the
	 * video plays at once, cast when a session is connected or locally otherwise. The screen view
	 * at the end is tracked in every branch.
	 */
	protected void playVideo(final Video video) {

		// Check for connectivity
		if (Utils.isConnectedToInternet(ShowDetails.this)) {
			// Progress dialog
			showProgressDialog(getResources().getString(R.string.loading));

			// Show interstitial ad if loaded
			if (interstitialAd.isLoaded()) {
				interstitialAd.show();
			} else {
				closeProgressDialog();
				if (video != null) {
					try {
						if (mCastManager.isConnected()) {
							Utils.trackScreen(ShowDetails.this, "Cast Videos - "
									+ video.showName + " - " + video.getDate()
									+ " - " + video.getTitle() + " - "
									+ Integer.toString(video.remoteID));
							startCast(false, "Videos", video.getTitle(),
									video.getBitmapUrl(), video.getBitmapUrl(),
									video.urlVideo, this);
						} else {
							Util.playUrl(
									this,
									new VideoListItem(String
											.valueOf(video.remoteID), video
											.getTitle(), video.showName,
											video.urlVideo, video.getDate(),
											video.duration, video
													.getDescription(),
											video.absoluteURL,
											"/YOUR_NETWORK_CODE/android_neo_videos_overlay",
											Utils.getAdSizeName(ShowDetails.this),
											"https://pubads.g.doubleclick.net/gampad/ads?sz=400x300&iu=/YOUR_NETWORK_CODE/android_neo_vod_preroll&impl=s&gdfp_req=1&env=vp&output=xml_vast2&unviewed_position_start=1&url=[referrer_url]&description_url=[description_url]&correlator=[timestamp]",
											Settings.VAST_POSTER, Settings.VAST_PRODUCT,
											Settings.VAST_TICKER,
											null, true), false, null, null, null);
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			Toast.makeText(this,
					getResources().getString(R.string.not_connected),
					Toast.LENGTH_LONG).show();
		}

		Utils.trackScreen(
				this,
				String.format("Videos - %s - %s - %s - %s", video.showName,
						video.getDate(), video.title, Integer
								.toString(video.remoteID)));

	}

	/**
	 * Adds the media route button to the menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_videos, menu);
		// The cast manager adds the media route button to the inflated menu, and clicks on it are
		// tracked.
		mediaRouteMenuItem = mCastManager.addMediaRouterButton(menu,
				R.id.media_route_menu_item);

		mediaRouteMenuItem
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						Utils.trackEvent(ShowDetails.this, "UI", "Cast",
								"Videos", null);
						return true;
					}
				});

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public ImageLoader getImageLoaderInstance() {
		return imageLoader;
	}

	@Override
	public Context getContext() {
		return this;
	}

	/**
	 * Queries the path videos/<show remote id> under the contract's base URI with its projection,
	 * and passes no selection or sort order.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		// Videos for a particular show
		Uri videosForShowUri = VideoContract.BASE_CONTENT_URI.buildUpon()
				.appendPath("videos")
				.appendPath(String.valueOf(getShow().remoteID)).build();

		return new CursorLoader(getContext(), videosForShowUri,
				VideoContract.VideosQuery.PROJECTION, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Column indexes follow VideoContract's projection; note that 9, 10 and 11 map to
		// showName, description and hash. The grid is redrawn once after all rows are merged, and
		// not at all for an empty cursor.
		if (cursor.moveToFirst()) {
			do {

				Video loadedVideo = new Video();

				loadedVideo._id = cursor.getInt(0);
				loadedVideo.remoteID = cursor.getInt(1);
				loadedVideo.showID = cursor.getInt(2);
				loadedVideo.title = cursor.getString(3);
				loadedVideo.duration = cursor.getString(4);
				loadedVideo.urlThumb = cursor.getString(5);
				loadedVideo.date = Utils.getDateObj(cursor
						.getString(6));
				loadedVideo.urlVideo = cursor.getString(7);
				loadedVideo.absoluteURL = cursor.getString(8);
				loadedVideo.hash = cursor.getString(11);
				loadedVideo.description = cursor.getString(10);
				loadedVideo.showName = cursor.getString(9);

				AppData.addToVideoList(loadedVideo, videoList());

			} while (cursor.moveToNext());
			refreshVideoList();
		}

		// The server fetch runs whether or not cached rows were found, unless the activity has
		// been destroyed.
		if (!isClosed) {
			// Fetch fresh videos from the server
			refresh();
		}
	}

	/**
	 * Rows are copied into Video objects in onLoadFinished, so nothing keeps the cursor to release
	 * here.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

}
