package com.pelnodor.neo.ui;

import android.annotation.SuppressLint;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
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
import com.pelnodor.neo.data.Category;
import com.pelnodor.neo.db.DBUtils;
import com.pelnodor.neo.provider.CategoryContract;
import com.pelnodor.neo.utils.HeadlinesStatePagerAdapter;
import com.pelnodor.neo.utils.JSONHelper;
import com.pelnodor.neo.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;

/**
 * Activity that shows one tab per category in a ViewPager. Cached categories are read through
 * loader 3 first, and then the list is downloaded again. Subclasses change the tag, URL, direction
 * and tracker prefix through the protected getters.
 */
public class HeadlinesList extends Drawer implements LoaderManager.LoaderCallbacks<Cursor>,
		ImageLoader.ImageLoaderProvider {
	// == View Attributes ==
	protected ArrayList<BaseAdapterItem> adapterCategoryList;
	protected BitmapCache imageCache;
	protected ImageLoader imageLoader;
	protected HeadlinesStatePagerAdapter mHeadlinesAdapter; // control view page

	protected ViewPager mViewPager = null; // page control
	protected TabLayout mtabLayout = null;

	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(getView());
		drawerCaller();
		// Image cache backing the image loader
		imageCache = BitmapCache.getInstance(getSupportFragmentManager());
		imageLoader = new ImageLoader(AppData.getImageRequestQueue(this),
				imageCache);
		prepareLayout();
		// The loader runs only when the shared list exists and is empty. Otherwise the list was
		// already filled by an earlier screen, so the pager is built from memory with no database
		// read or download.
		if (getCategoryList() != null && getCategoryList().size() == 0)
			getLoaderManager().initLoader(3, null, this);
		else {
			refreshCategoryList();
			// reporting
			Utils.trackScreen(this, getTrackerScreenName());
		}
	}

	protected ArrayList<Category> getCategoryList() {
		// This returns the shared AppData list itself, so anything added through it is seen by
		// every screen reading AppData.categoryList. The lock covers only the read of the
		// reference.
		synchronized (AppData.categoryList) {
			return AppData.categoryList;
		}
	}

	protected String getScreenName() {
		return "Headlines";
	}

	public void onPause() {
		super.onPause();
	}

	public void onResume() {
		super.onResume();
		LoadAd();
	}

	public void onStop() {
		closeProgressDialog();
		super.onStop();

	}

	public void onDestroy() {
		// This is set first so that Volley callbacks arriving after destruction skip refreshing
		// the pager and showing toasts.
		isClosed = true;
		if (imageCache != null)
			imageCache.clearCache();
		// The ad views are static in AppData and would outlive this activity. They are destroyed
		// and nulled here, and LoadAd creates fresh ones on the next resume.
		if (AppData.headlineAdView_fst != null) {
			AppData.headlineAdView_fst.destroy();
			AppData.headlineAdView_fst = null;
		}
		if (AppData.headlineAdView_sec != null) {
			AppData.headlineAdView_sec.destroy();
			AppData.headlineAdView_sec = null;
		}
		if (mHeadlinesAdapter != null) {
			mHeadlinesAdapter = null;
		}
		if (adapterCategoryList != null) {
			adapterCategoryList.clear();
			adapterCategoryList = null;
		}
		closeProgressDialog();
		super.onDestroy();
	}

	// ==========================================================
	// Refresh => Downloads the JSON update it to all the varaibles
	// ==========================================================
	public void refresh() {
		// When offline nothing happens: no dialog and no error, and the cached categories stay as
		// they are.
		if (Utils.isConnectedToInternet(this)) {
			showProgressDialog(getResources().getString(R.string.load_categories));
			downloadData();
		}
	}

	// ==========================================================
	// Downloads the JSON update it to all the varaibles
	// Using Volley Developed By Google
	// ==========================================================
	public void downloadData() {
		// using Generic String Request (SnrStringRequest)
		SnrStringRequest snrStringRequest = new SnrStringRequest(
				Utils.makeUrl(prepareUrl(), getCon()),
				// Implementing onCompleteListener of Google Volley;
						new Response.Listener<String>() {
							// Override onResponse to add stuff when the request
							// completed and respond
							@Override
							public void onResponse(String response) {
								// close the process bar
								closeProgressDialog();
								// Check if closed
								if (!isClosed) {
									// filling mHeadlinesAdapter pager Adapter
									refreshCategoryList();
								}
							}
						},
						// Implementing onErrorListener of Google Volley;
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								// Close the process bar
								closeProgressDialog();
								// Check if closed
								if (!isClosed)
									// Showing Error
									Toast.makeText(
											HeadlinesList.this,
											getResources().getString(
													R.string.server_error),
											Toast.LENGTH_SHORT).show();

							}
						},
						// Override onParse of Google Volley For handling data
						// parsing;
						new Response.ParseListener<String>() {
							@Override
							public void onParse(String data)
									throws VolleyError {
								// The database is updated against the old in-memory list before
								// the merge. tracker_flag is computed before the loop below
								// because the list is no longer empty once newlist is merged in.
								try {
									// buildList to construct JSON into
									// ArrayList of Category.class
									// From JsonHelper class
									ArrayList<Category> newlist = JSONHelper
											.buildList(Category.class, data,
													getType());

									// create or update Category data in
									// databases
									DBUtils.updateCategory(getCon(),
											getCategoryList(), newlist, getTag());
									// check if Category List currently empty
									// and newlist have data
									// if true than it will report to google
									// analytics
									boolean tracker_flag = (getCategoryList() != null
											&& getCategoryList().size() == 0 && newlist
											.size() != 0);
									// ===================================
									// Copy the newlist element one by one into
									// category List;
									// ===================================
									for (int n = 0; n < newlist.size(); n++)
										AppData.addToCategories(
												newlist.get(n),
												getCategoryList());
									// This reports the first category because page 0 is the one
									// shown after the first fill.
									if (tracker_flag)
										// reporting
										Utils.trackScreen(
												HeadlinesList.this,
												String.format(Locale.US,
														getTrackerScreenNamePrefix(),
														getCategoryList().get(0).getTitle()));
								} catch (JSONException ex) {
									// A JSON failure is rethrown as a VolleyError instead of
									// escaping as a JSONException.
									throw new VolleyError(ex);
								}
							}
						});

		// Add the Ready Request into Request Queue (AppData.getRequestQueue)
		if (prepareUrl() != null) {
			// An override returning a null URL skips the network request entirely.
			AppData.getRequestQueue(getApplicationContext()).add(
					snrStringRequest);
		}
	}

	// ==========================================================
	// Sets up the view pager, its adapter and the tabs
	// ==========================================================
	
	public void prepareLayout() {
		// setting the mViewPager id from screen
		mViewPager = (ViewPager) findViewById(R.id.pager);
		// used to populate mViewPager with the categories
		adapterCategoryList = new ArrayList<BaseAdapterItem>();
		// The adapter is given adapterCategoryList, which starts empty and is refilled in place by
		// refreshCategoryList.
		mHeadlinesAdapter = new HeadlinesStatePagerAdapter(
				getSupportFragmentManager(), adapterCategoryList, getTag());
		mViewPager.setAdapter(mHeadlinesAdapter);
		mViewPager.setCurrentItem(0);
		mHeadlinesAdapter.notifyDataSetChanged();
		mtabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
		mtabLayout.setupWithViewPager(mViewPager);
		mtabLayout.setTabTextColors(getResources().getColor(R.color.grey_text), getResources().getColor(R.color.red));

		if (isRTL()) {
			// On SDK 18 and above, tabs and pages are mirrored for RTL screens. Older devices are
			// forced to LTR even when isRTL is true.
			if (Build.VERSION.SDK_INT >= 18) {
				mtabLayout
						.setLayoutDirection(android.view.View.LAYOUT_DIRECTION_RTL);
				mViewPager
						.setLayoutDirection(android.view.View.LAYOUT_DIRECTION_RTL);
			} else {
				mtabLayout
						.setLayoutDirection(android.view.View.LAYOUT_DIRECTION_LTR);
				mViewPager
						.setLayoutDirection(android.view.View.LAYOUT_DIRECTION_LTR);
			}

		}
		// Every page change reports the newly selected tab and reloads both shared ads.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				Utils.trackScreen(HeadlinesList.this, getTrackerScreenName());
				LoadAd();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * The prefix is a format string with one %s. For example, "Headlines English - %s" with title
	 * "Sports" gives "Headlines English - Sports". The adapter list must hold an item at the
	 * current page.
	 */
	protected String getTrackerScreenName() {
		return String.format(Locale.US, getTrackerScreenNamePrefix(),
				mHeadlinesAdapter.categoryList.get(mViewPager.getCurrentItem())
						.getTitle());
	}
	protected String getTrackerScreenNamePrefix() {
		return "Headlines English - %s";
	}
	/**
	 * The two ad views are shared statically across screens and are created only when null. One
	 * request is built and used for both on every call.
	 */
	private void LoadAd() {
		if (AppData.headlineAdView_fst == null) {
			AppData.headlineAdView_fst = new PublisherAdView(this);
			AppData.headlineAdView_fst.setAdSizes(Utils.getadSize(this));
			AppData.headlineAdView_fst
					.setAdUnitId("/YOUR_NETWORK_CODE/android_neo_headlines_top");
		}
		if (AppData.headlineAdView_sec == null) {
			AppData.headlineAdView_sec = new PublisherAdView(this);
			AppData.headlineAdView_sec.setAdSizes(Utils.getadSize(this));
			AppData.headlineAdView_sec
					.setAdUnitId("/YOUR_NETWORK_CODE/android_neo_headlines_bottom");

		}
		// create a new ad request builder
		PublisherAdRequest.Builder adrequestbuilder = new PublisherAdRequest.Builder();
		PublisherAdRequest adRequest = adrequestbuilder.build();
		// trigger the fetching of a new ad
		AppData.headlineAdView_fst.loadAd(adRequest);
		AppData.headlineAdView_sec.loadAd(adRequest);

	}

	/**
	 * Clearing and refilling keeps the same list instance that the adapter holds. The tabs are set
	 * up again so their count matches the new pages. A null shared list leaves the pager
	 * untouched.
	 */
	protected void refreshCategoryList() {
		if (getCategoryList() != null) {
			adapterCategoryList.clear();
			adapterCategoryList.addAll(getCategoryList());
			mHeadlinesAdapter.setCategoryList(adapterCategoryList);
			mHeadlinesAdapter.notifyDataSetChanged();
			mtabLayout.setupWithViewPager(mViewPager);
		}
	}

	protected void drawerCaller() {
		// used to create the navigation drawer for this screen
		prepareDrawerLayout(getScreenName());
	}

	protected int getView() {
		return R.layout.activity_headlines;
	}

	protected String getType() {
		return "categories";
	}

	protected String prepareUrl() {
		return String.format(Locale.US,
				"http://news.example/neo/mobile/categories/%s/", getTag());
	}

	@Override
	public ImageLoader getImageLoaderInstance() {
		return imageLoader;
	}

	protected Boolean isRTL() {
		return false;
	}

	protected Context getCon() {
		return this;
	}
	protected String getTag() {
		return "Headlines-en";
	}

	/**
	 * The tag is part of the URI, so each subclass reads only its own category rows.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Get the  Content URI for the request.
		Uri uri = CategoryContract.BASE_CONTENT_URI.buildUpon()
				.appendPath("category").appendPath(getTag()).build();

		// Returns a new CursorLoader for querying the Content Provider, as
		// SQL query.
		return new CursorLoader(getCon(), uri,
				CategoryContract.CategoryQuery.PROJECTION, null, null, null);

	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		
		// Column indexes 0 to 3 must follow the order of
		// CategoryContract.CategoryQuery.PROJECTION: id, remote id, sort number, name.
		Category category;

		// Each time we have new Category , so update the variable.
		if (data.moveToFirst()) {
			do {
				category = new Category();
				category._id = data.getInt(0);
				category.remoteID = data.getInt(1);
				category.sortNumber = data.getInt(2);
				category.name = data.getString(3);

				AppData.addToCategories(category, getCategoryList());

			} while (data.moveToNext());
			refreshCategoryList();
			if (getCategoryList() != null && getCategoryList().size() != 0) {
				// reporting
				Utils.trackScreen(this, getTrackerScreenName());
			}
		}
		// A download always follows the cached load, even when the cursor was empty, so the cache
		// is shown first and then replaced by fresh data.
		if (!isClosed)
			refresh();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

}
