/*
 * Shows a grid of shows held in the shared AppData.showList, filling it first from a local content
 * provider and then from a JSON download. When the shared list is empty, onCreate starts loader 1;
 * onLoadFinished turns the cursor rows into Show objects, redraws the grid and then calls refresh
 * to download. In downloadData the parse listener merges the parsed shows into AppData.showList
 * and the database, and the success listener redraws the grid from a copy of that list.
 * Swipe-to-refresh calls downloadData directly, and tapping a show saves its count and opens
 * ShowDetails.
 */
package com.pelnodor.neo.ui;

import android.annotation.SuppressLint;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.SnrStringRequest;
import com.android.volley.toolbox.plus.BitmapCache;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.pelnodor.neo.AppData;
import com.pelnodor.neo.R;
import com.pelnodor.neo.data.BaseAdapterItem;
import com.pelnodor.neo.data.Show;
import com.pelnodor.neo.db.DBHelper;
import com.pelnodor.neo.db.DBUtils;
import com.pelnodor.neo.provider.ShowsContract;
import com.pelnodor.neo.utils.JSONHelper;
import com.pelnodor.neo.utils.RecyclerViewAdapter;
import com.pelnodor.neo.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;

public class ShowsList extends Drawer implements LoaderManager.LoaderCallbacks<Cursor>,
		ImageLoader.ImageLoaderProvider {

	private BitmapCache imageCache;
	private ImageLoader imageLoader;
	private RecyclerViewAdapter customAdapter = null;
	private RecyclerView.LayoutManager layoutManager;
	SwipeRefreshLayout swipeLayout;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getView());
		prepareDrawerLayout("Shows");
		imageCache = BitmapCache.getInstance(getSupportFragmentManager());
		imageLoader = new ImageLoader(AppData.getImageRequestQueue(this),
				imageCache);

		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeLayout.setColorSchemeResources(R.color.refresh_color1,
				R.color.refresh_color2, R.color.refresh_color3,
				R.color.refresh_color4);
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				Utils.trackScreen(ShowsList.this, getScreenName());
				Utils.trackEvent(ShowsList.this, "UI", "Click", "Refresh",
						null);
				// When offline, the spinner is stopped at once and a toast is shown instead of
				// starting a request.
				if (Utils.isConnectedToInternet(ShowsList.this)) {
					downloadData();
				} else {
					swipeLayout.setRefreshing(false);
					Toast.makeText(
							ShowsList.this,
							getResources().getString(R.string.not_connected),
							Toast.LENGTH_SHORT).show();
				}
				// Stop the refresh indicator after a timeout in any case
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						swipeLayout.setRefreshing(false);
					}
				}, 10000);
			}
		});

		adsBottomContainer = (LinearLayout) findViewById(R.id.adBottomContainer);

		prepareLayout();

		// A non-empty shared list, for example one filled by an earlier instance of this screen,
		// is redrawn from memory with no loader and no download. Otherwise the database is read
		// first.
		if (AppData.showList.size() == 0)
			getLoaderManager().initLoader(1, null, this);
		else
			refreshShowList();
	}

	@Override
	public void onResume() {
		super.onResume();
		Utils.trackScreen(this, "Shows");
		// customAdapter is created in prepareLayout during onCreate, so it is set here. Redrawing
		// on each resume shows item changes made before leaving, such as the local count set by
		// the click handler.
		customAdapter.notifyDataSetChanged();

		if (bottomAdView != null) {
			bottomAdView.resume();
			PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
					.build();
			bottomAdView.loadAd(adRequest);
		}
	}

	/**
	 * The ad view is created only once and is added only to an empty container, so repeated calls
	 * do not add it twice.
	 */
	private void loadAd() {
		if (bottomAdView == null) {
			bottomAdView = new PublisherAdView(this);
			bottomAdView.setAdUnitId("/0000000000/ad_unit_id_placeholder");
			bottomAdView.setAdSizes(Utils.getadSize(this));
		}

		if (adsBottomContainer != null
				&& adsBottomContainer.getChildCount() == 0) {
			adsBottomContainer.setMinimumHeight(Utils.getadSize(this)
					.getHeight());
			adsBottomContainer.addView(bottomAdView);
		}
	}

	@Override
	public void onStop() {

		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Set before super so that late network callbacks and onLoadFinished skip their toasts and
		// the follow-up refresh.
		isClosed = true;
		if (imageCache != null)
			imageCache.clearCache();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		if (bottomAdView != null)
			bottomAdView.pause();
		super.onPause();
	}

	public void refresh() {
		if (Utils.isConnectedToInternet(this)) {
			showProgressDialog(getResources()
					.getString(R.string.load_shows));
			downloadData();

		}

	}

	/**
	 * Builds the request on every call, but it is queued only when prepareUrl returns non-null, so
	 * a subclass override returning null skips the download.
	 */
	public void downloadData() {
		SnrStringRequest req = new SnrStringRequest(Utils.makeUrl(prepareUrl(),
				this), new Response.Listener<String>() {

			@Override
			public void onResponse(String result) {
				// Both listeners stop the swipe spinner and close the dialog that refresh may have
				// opened, whichever way the request ends.
				if (swipeLayout.isRefreshing())
					swipeLayout.setRefreshing(false);
				closeProgressDialog();
				refreshShowList();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (swipeLayout.isRefreshing())
					swipeLayout.setRefreshing(false);
				closeProgressDialog();
				// Skips the toast once onDestroy has marked the screen closed.
				if (!isClosed)
					Toast.makeText(ShowsList.this,
							getResources().getString(R.string.server_error),
							Toast.LENGTH_SHORT).show();
			}
		}, new Response.ParseListener<String>() {

			@Override
			public void onParse(String response) throws VolleyError {
				try {
					ArrayList<Show> list = JSONHelper.buildList(
							Show.class, response, getType());
					// Every parsed show goes through addToShowList. updateShows then receives both
					// the whole shared list and the freshly parsed list.
					for (int i = 0; i < list.size(); i++)
						AppData.addToShowList(list.get(i));

					DBUtils.updateShows(getContext(), AppData.showList, list);
				} catch (JSONException e) {
					// The JSONException is wrapped in a VolleyError, the only exception onParse
					// declares.
					throw new VolleyError(e);
				}
			}
		});
		if (prepareUrl() != null)
			AppData.getRequestQueue(getApplicationContext()).add(req);
	}

	public void prepareLayout() {

		loadAd();

		RecyclerView gridView = (RecyclerView) findViewById(R.id.gridView);

		// Uses three columns on tablets and two on other devices.
		if (Utils.isTablet(this))
			layoutManager = new GridLayoutManager(this, 3);
		else
			layoutManager = new GridLayoutManager(this, 2);

		gridView.setLayoutManager(layoutManager);

		// The adapter starts empty and is filled only by refreshShowList.
		customAdapter = new RecyclerViewAdapter(this, R.layout.show_item,
				R.layout.show_item, new ArrayList<BaseAdapterItem>(), false);

		gridView.setAdapter(customAdapter);

		customAdapter.SetOnItemClickListener(new RecyclerViewAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {

				Show item = (Show) customAdapter.getItem(position);

				if (item != null) {
					// A remote count of 0 leaves the local count as it is. For example, a remote
					// count of 12 sets the local count to 12, which is saved through updateCount
					// before the details screen opens.
					if (item.getRemoteVideoCount() != 0)
						item.setLocalCount(item.getRemoteVideoCount());
					DBHelper.getInstance(ShowsList.this).updateCount(item);
					Intent intent = new Intent(ShowsList.this, ShowDetails.class);
					// The details screen is given the show's remote id, not its local _id.
					intent.putExtra("show_id", item.remoteID);
					startActivity(intent);
				}

			}
		});

	}

	protected void refreshShowList() {

		// Copies the shared list while holding its lock, so the adapter gets a snapshot rather
		// than the shared list itself.
		synchronized (AppData.showList) {
			ArrayList<BaseAdapterItem> list = new ArrayList<BaseAdapterItem>();
			list.addAll(AppData.showList);
			customAdapter.clearDataSet(list);
		}
	}

	@SuppressWarnings("rawtypes")
	private String getType() {
		return "shows";
	}

	protected int getView() {
		return R.layout.video_list;
	}

	@Override
	public ImageLoader getImageLoaderInstance() {
		return imageLoader;
	}

	protected String getScreenName() {
		return "Shows";
	}

	protected String prepareUrl() {

		// Locale.US keeps the numbers in ASCII digits whatever the device locale is. The five
		// values fill device, lw, lh, ww and wh in that order.
		return String
				.format(Locale.US,
						"http://api.example/neo/android/show/list/"
								+ "?eps=0&device=%s&lw=%s&lh=%s&ww=%s&wh=%s",
						Utils.getDeviceDensity(this), AppData
								.getdimShowLogoWidth(this, true), AppData
								.getdimShowLogoHeight(this, true), AppData
								.getdimShowWallpaperWidth(this, true), AppData
								.getdimShowWallpaperHeight(this, true));

	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Queries the provider's "shows" path under BASE_CONTENT_URI with no selection and no sort
		// order.
		Uri shows = ShowsContract.BASE_CONTENT_URI.buildUpon()
				.appendPath("shows").build();
		return new CursorLoader(getContext(), shows,
				ShowsContract.ShowsQuery.PROJECTION, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Column indexes 0 to 8 must match the order of ShowsQuery.PROJECTION. An empty cursor
		// adds nothing and skips the redraw, but the download below still runs.
		if (cursor.moveToFirst()) {
			do {
				Show item = new Show();
				item._id = cursor.getInt(0);
				item.name = cursor.getString(1);
				item.sortID = cursor.getInt(2);
				item.remoteID = cursor.getInt(3);
				item.about = cursor.getString(4);
				item.urlLogo = cursor.getString(5);
				item.urlWallpaper = cursor.getString(6);
				item.localcount = cursor.getInt(7);
				item.remoteCount = cursor.getInt(8);
				AppData.addToShowList(item);
			} while (cursor.moveToNext());
			refreshShowList();
		}
		// A network refresh always follows the local load unless the screen has been destroyed.
		if (!isClosed)
			refresh();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}

}
