package com.pelnodor.neo.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.SnrStringRequest;
import com.pelnodor.neo.AppData;
import com.pelnodor.neo.R;
import com.pelnodor.neo.data.BaseAdapterItem;
import com.pelnodor.neo.data.Category;
import com.pelnodor.neo.data.Headline;
import com.pelnodor.neo.data.Show;
import com.pelnodor.neo.db.DBUtils;
import com.pelnodor.neo.provider.HeadlinesContract;
import com.pelnodor.neo.utils.JSONHelper;
import com.pelnodor.neo.utils.RecyclerViewAdapter;
import com.pelnodor.neo.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;

/**
 * Page for one category inside the headlines pager. It lists that category's headlines in a
 * RecyclerView, loading cached rows through loader 4 and then downloading fresh ones.
 */
public class HeadlinesListFragment extends Fragment implements
		LoaderManager.LoaderCallbacks<Cursor> {

	Context context;
	SwipeRefreshLayout swipeLayout;
	protected RecyclerViewAdapter headlinesAdapter = null;
	protected GridLayoutManager gridLayoutManager;
	public Category category;
	protected ProgressDialog progDialog;
	// ==========================================================
	// Boolean variable to store the information if the fragment is
	// destroyed
	// ==========================================================
	protected boolean isClosed = false;

	/**
	 * The category is kept in a plain field, and its id and name in the arguments Bundle, from
	 * which onCreate rebuilds it in a copy recreated by the system. Most methods read
	 * category.remoteID, so a non-null category is expected.
	 */
	public static HeadlinesListFragment newInstance(Category c) {
		HeadlinesListFragment f = new HeadlinesListFragment();
		// Supply the category whose headlines are shown.
		f.category = c;
		f.setArguments(categoryArguments(c));
		return f;
	}

	static Bundle categoryArguments(Category c) {
		Bundle args = new Bundle();
		args.putInt("remoteID", c.remoteID);
		args.putString("name", c.name);
		return args;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (category == null && getArguments() != null) {
			category = new Category();
			category.remoteID = getArguments().getInt("remoteID");
			category.name = getArguments().getString("name");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.headlines_frag_layout,
				container, false);
		prepareLayout(rootView);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getContext();
		setHasOptionsMenu(true);
		swipeLayout = (SwipeRefreshLayout) getView().findViewById(
				R.id.swipe_container);
		// setting the colors of the refresh indicator
		swipeLayout.setColorSchemeResources(R.color.refresh_color1,
				R.color.refresh_color2, R.color.refresh_color3,
				R.color.refresh_color4);
		// setting the OnRefreshListener of swipeLayout to perform action on
		// swip and refresh the page
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				Utils.trackScreen(getActivity(), getTrackerScreenName());
				Utils.trackEvent(getActivity(), "UI", "Click", "Refresh", null);
				// ----------- DownLoad Data -------------------------
				if (Utils.isConnectedToInternet(getActivity())) {
					downloadData();
					// ------------------------------------------
				} else {
					if (!isClosed)
						Toast.makeText(
								getActivity(),
								getResources().getString(
										R.string.not_connected),
								Toast.LENGTH_SHORT).show();
				}
				// The swipe spinner is turned off after 10000 ms (10 s) whatever happens. When
				// offline, no request runs, so this is the only thing that stops it.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						swipeLayout.setRefreshing(false);
					}
				}, 10000);
			}
		});
		// The loader runs only when this category's headline list exists and is empty. Otherwise
		// the headlines already in memory are shown directly.
		if (category != null && getheadlineList() != null
				&& getheadlineList().size() == 0)
			getLoaderManager().initLoader(4, null, this);
		else
			refreshHeadlineList();
	}






	protected String getTrackerScreenName() {
		return String.format(Locale.US, "Headlines English - %s", category.getTitle());
	}

	public void onPause() {
		super.onPause();
		// Paused now or invisible Now
	}

	// ==========================================================
	// After the onCreat() comes to onResume()
	// ==========================================================
	public void onResume() {
		super.onResume();
	}

	public void onStop() {
		super.onStop();
	}

	public void onDestroy() {
		// dismiss the progress dialog first: once closed, closeProgressDialog does nothing
		closeProgressDialog();
		isClosed = true;
		super.onDestroy();
	}

	/**
	 * Refresh => Downloads the JSON update it to all the varaibles
	 */
	public void refresh() {

		// Check Connectivity.
		if (Utils.isConnectedToInternet(getActivity())) {
			// Show progress Box.
			if (this.isMenuVisible())
				showProgressDialog(getResources().getString(
						R.string.load_headlines));
			// Only the page whose menu is visible, the one on screen, shows the dialog.
			// Neighbouring pages created by the pager still download, but silently.
			this.downloadData();
		}
	}

	/**
	 * Downloads the JSON update it to all the varaibles
	 */
	public void downloadData() {
		// using Generic String Request (SnrStringRequest)
		SnrStringRequest snrStringRequest = new SnrStringRequest(
				Utils.makeUrl(prepareURL(), getActivity()),
				// Implementing onCompleteListener of Google Volley;
						new Response.Listener<String>() {
							// Override onResponse to add stuff when the request
							// completed and respond
							@Override
							public void onResponse(String response) {
								if (swipeLayout.isRefreshing())
									swipeLayout.setRefreshing(false);
								// close the process bar
								closeProgressDialog();
								// Check if closed
								if (!isClosed) {
									// To Notify Data Changes
									refreshHeadlineList();
								}
							}
						},
						// Implementing onErrorListener of Google Volley;
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								if (swipeLayout.isRefreshing())
									swipeLayout.setRefreshing(false);
								// Close the process bar
								closeProgressDialog();
								// Check if closed
								if (!isClosed) {
									// Showing Error
									Toast.makeText(
											getActivity(),
											getResources().getString(
													R.string.server_error),
											Toast.LENGTH_SHORT).show();
								}

							}
						},
						// Override onParse of Google Volley For handling data
						// parsing;
						new Response.ParseListener<String>() {
							@Override
							public void onParse(String data)
									throws VolleyError {

								try {
									
									// The database sync receives the raw response and the old list
									// before the new headlines are merged into the shared
									// categories.
									ArrayList<Headline> newlist = JSONHelper
											.buildList(Headline.class, data,
													getType());
									
									// Sync this new List with old List(AdapterList)
									// And also store it to Sqldatabase For Offline Feature
									DBUtils.updateHeadline(
											context,
											Utils.getObject(category.remoteID,
													getCategoryList()), data,
											getheadlineList(), newlist);

									for (int n = 0; n < newlist.size(); n++)
										AppData.addToCategoryHeadlineList(
												newlist.get(n),
												getCategoryList());
								}
								catch (JSONException ex) {
									throw new VolleyError(ex);
								}
							}
						});
		// Add the Ready Request into Request Queue (AppData.getRequestQueue)
		if (prepareURL() != null)
			AppData.getRequestQueue(getActivity().getApplicationContext()).add(
					snrStringRequest);
	}

	/**
	 * Sets up the RecyclerView with its grid layout manager and adapter
	 */
	public void prepareLayout(View rootView) {
		// find The RecyclerView and setup layout in layout file and link to the
		// below code
		RecyclerView headlinesRecyclerView = (RecyclerView) rootView.findViewById(R.id.headlinesGridView);
		// A span count of 1 makes every row full width. The lookup below keeps item 0 full width
		// even if the count is raised.
		gridLayoutManager = new GridLayoutManager(headlinesRecyclerView.getContext(), 1);
		// set the layout on recycle view
		headlinesRecyclerView.setLayoutManager(gridLayoutManager);
		// RTL uses a different item layout

		if (!isRtl()) {
			headlinesAdapter = new RecyclerViewAdapter(
					getActivity(),
					R.layout.headlines_top_item_layout,
					R.layout.headlines_item_layout,
					new ArrayList<BaseAdapterItem>(),
					true);
		} else {
			headlinesAdapter = new RecyclerViewAdapter(
					getActivity(),
					R.layout.headlines_top_item_layout,
					R.layout.urdu_headlines_items_layout,
					new ArrayList<BaseAdapterItem>(),
					true);
		}
		headlinesRecyclerView.setAdapter(headlinesAdapter);
		headlinesAdapter.SetOnItemClickListener(clickListener());
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				return position == 0 ? gridLayoutManager.getSpanCount() : 1;
			}
		});
	}

	/**
	 * Rebuilds the adapter's data set from the category's headline list
	 */
	protected void refreshHeadlineList() {
		if (category != null && getheadlineList() != null) {
			ArrayList<BaseAdapterItem> newlist = new ArrayList<BaseAdapterItem>();
			// Add all the HeadlineList of Category into AdapterHeadlineList
			newlist.addAll(getheadlineList());
			// insert empty slots at positions 2 and 11
			if (newlist.size() > 2) {
				newlist.add(2, null);
			}
			if (newlist.size() > 11) {
				newlist.add(11, null);
			}
			// Only the adapter's copy holds the nulls. The shared headline list is never changed
			// here.
			headlinesAdapter.clearDataSet(newlist);
		}
	}

	// To Get Contect
	public Context getContext() {
		return getActivity();
	}

	// To Get Close Status
	public boolean isclosed() {
		return false;
	}

	/**
	 * Funtion of HeadlineList For Getting Headline List
	 *
	 * @return ArrayList<Headline>
	 */
	protected ArrayList<Headline> getheadlineList() {
		// The category is looked up again on each call, and null is returned until it is present
		// in the shared list.
		synchronized (AppData.categoryList) {
			Category category_obj = Utils.getObject(category.remoteID,
					AppData.categoryList);
			if (category_obj != null) {
				return Utils
						.getObject(category.remoteID, AppData.categoryList).headlineList;
			}
			return null;
		}
	}

	// To Getting Show value by eturn null in headlineList
	protected Show getShow() {
		return null;
	}

	// To getting the remoteID iNTEGER value of -1 return by headlineList
	protected int getRemoteID() {
		return -1;
	}

	// To getting the string type in lowercase of value "headlines" headlineList
	protected String getType() {
		return "headlines";
	}

	// builds the headlines request url
	protected String prepareURL() {
		// full is always 1. The header width and height are sent twice, once for the htr pair and
		// once for the hrd pair.
		return String
				.format(Locale.US,
						"http://news.example/neo/android/headlines/?cat=%d&full=%d&hw=%d&hh=%d&htrw=%d&htrh=%d&hrdw=%d&hrdh=%d",
						category.getRemoteId(),
						1,
						AppData.getdimHeadlineThumbWidth(getActivity(), true),
						AppData.getdimHeadlineThumbHeight(getActivity(), true),
						AppData.getdimHeaderThumbWidth(getActivity(), true),
						AppData.getdimHeaderThumbHeight(getActivity(), true),
						AppData.getdimHeaderThumbWidth(getActivity(), true),
						AppData.getdimHeaderThumbHeight(getActivity(), true));
	}


	// Perform action on headLine item click and Start a new Activity .
	protected boolean openHeadlineDetails(Headline headline) {
		// This returns false only when the category is missing. It returns true even when the list
		// is empty and nothing is opened. The whole headline list travels in the intent, and "tag"
		// carries the RTL flag.
		synchronized (getCategoryList()) {
			Category listedCategory = AppData.getCategory(category.remoteID,
					getCategoryList());
			if (listedCategory == null)
				return false;
			else if (listedCategory.headlineList.size() > 0) {
				// Start headline details activity
				Intent intent = new Intent();
				intent.setClass(getActivity(), HeadlineDetails.class);
				// Provide HeadlineList and HeadlineList Caller name.
				if (headline != null)
					intent.putExtra("reportIndex",
							Utils.getObjectPos(listedCategory.headlineList, headline));
				intent.putExtra("caller", "Headlines");
				intent.putExtra("headlineList", listedCategory.headlineList);
				intent.putExtra("tag", isRtl());
				startActivity(intent);
			}
			return true;
		}

	}

	/**
	 * This is a Simple method Of showing a Process Bar on the Screen if Page
	 * Activity is Active and Runing Now
	 *
	 * @param message
	 */
	void showProgressDialog(final String message) {
		// check if not closed and the fragment is visible
		if (!isClosed && isVisible()) {
			progDialog = ProgressDialog.show(getActivity(), "Neo TV", message,
					true);
			progDialog.setCancelable(true);
			progDialog.setCanceledOnTouchOutside(false);
		}
	}

	/**
	 * This is a Simple method Of Removing The Process Bar on the Screen if Page
	 * Activity is Active and Runing Now
	 */
	void closeProgressDialog() {
		// check if the fragment is not closed
		if (!isClosed) {
			if (progDialog != null
					&& progDialog.isShowing())
				progDialog.dismiss();
		}
	}

	// Return the clickListener interaction of the item or view you click
	protected RecyclerViewAdapter.OnItemClickListener clickListener() {
		// The null check also skips the empty slots inserted by refreshHeadlineList.
		return new RecyclerViewAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// item type 3 is a headline
				if (headlinesAdapter.getItem(position)!=null && headlinesAdapter.getItem(position).getType()==3)
					openHeadlineDetails((Headline) headlinesAdapter.getItem(position));
			}
		};
	}

	protected ArrayList<Category> getCategoryList() {
		synchronized (AppData.categoryList) {
			return AppData.categoryList;
		}
	}

	protected Boolean isRtl() {
		return false;
	}


	@Override
	public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
		// Get the  Content URI for the request.
		Uri uri = HeadlinesContract.BASE_CONTENT_URI.buildUpon()
				.appendPath("headlines").appendPath(String.valueOf(category.remoteID)).build();

		// Returns a new CursorLoader for querying the Content Provider, as
		// SQL query.
		return new CursorLoader(getContext(), uri,
				HeadlinesContract.HeadlinesQuery.PROJECTIONS, null, null, null);

	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Column indexes 0 to 9 must follow the order of
		// HeadlinesContract.HeadlinesQuery.PROJECTIONS. Column 6 is parsed into a date by Utils.
		Headline headline;
		// Each time we have new Headline , so update the variable.

		if (data.moveToFirst()) {
			do {
				headline = new Headline();
				headline._id = data.getInt(0);
				headline.catID = data.getInt(1);
				headline.remoteID = data.getInt(2);
				headline.title = data.getString(3);
				headline.details = data.getString(4);
				headline.location = data.getString(5);
				headline.date = Utils.getHeadlineDateObj(data.getString(6));
				headline.absoluteURL = data.getString(7);
				headline.smallBitmapURL = data.getString(8);
				headline.topBitmapURL = data.getString(9);

				AppData.addToCategoryHeadlineList(headline, getCategoryList());

			} while (data.moveToNext());
			refreshHeadlineList();
		}

		// As in the activity, a download follows the cached load even when no rows were found.
		if (!isClosed)
			refresh();


	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}


}
