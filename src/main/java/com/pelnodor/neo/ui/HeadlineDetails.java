/*
 * Shows a swipeable pager of headline detail fragments, starting at the index passed in the
 * launching intent. onCreate reads the list, index and tag from the extras and finishes if there
 * is no list. It then sets up the pager and ad container before choosing the current headline and
 * loading a banner ad. Each page change records a screen view for the visible headline and reloads
 * the ad with that headline's location. The list, pager, container and ad view are static, and
 * onDestroy clears them.
 */
package com.pelnodor.neo.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.pelnodor.neo.R;
import com.pelnodor.neo.data.Headline;
import com.pelnodor.neo.utils.AdvanceStatePagerAdapter;
import com.pelnodor.neo.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

public class HeadlineDetails extends  ActionBarActivity implements HeadlineDetailsFragment.OnFragmentInteractionListener {

	private Headline headline;
	/**
	 * Static, so it is shared by every instance and is cleared in onDestroy.
	 */
	private static ArrayList<Headline> headlineList;
	private int headlineIndex;
	private static ViewPager mViewPager = null;
	private static LinearLayout adsBottomContainer = null;
	public static AlertDialog shareAlert = null;
	public  AdvanceStatePagerAdapter mTabsAdapter;
	public static String strTweet = null;
	/**
	 * Created once and reused. LoadAd moves it into the current container.
	 */
	private static PublisherAdView bottomAdView;

	public Boolean tag ;


    @Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		headlineList = getIntent().getExtras().getParcelableArrayList("headlineList");

		// Defaults to 0 when the extra is missing.
		headlineIndex = getIntent().getExtras().getInt("reportIndex");

		 tag = getIntent().getExtras().getBoolean("tag");

		// With no list the screen finishes without inflating a layout.
		if (headlineList == null) {
			finish();
		} else {
			setContentView(R.layout.headline_details_layout);
			Toolbar toolbar = (Toolbar) findViewById(R.id.show_video_toolbar);
			toolbar.setTitle(" ");
			setSupportActionBar(toolbar);
			ActionBar actionBar = getSupportActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			// Must run before doLoadReportDetails, because LoadAd reads the pager and the ad
			// container that doPrepareLayout assigns.
			doPrepareLayout();
			doLoadReportDetails();

			// headline was set by initializelayout. The label reads "Details - <absoluteURL> -
			// <remoteID>".
			Utils.trackScreen(this,
					String.format(
							Locale.US,
					"Details - %s - %d", 
							headline.absoluteURL,
							headline.remoteID));
			
			
		}
		
		
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Destroys the ad view and clears the static references, so the next instance builds fresh
	 * ones.
	 */
	@Override
	public void onDestroy() {

		if (headlineList != null)
			headlineList = null;

		if (bottomAdView != null) {
			bottomAdView.destroy();
		bottomAdView = null;
		}
		adsBottomContainer=null;
		mViewPager = null;
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (bottomAdView != null) {
			bottomAdView.resume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (bottomAdView != null) {
			bottomAdView.pause();
		}
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		Intent intent;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Opened by another caller, or with no caller extra, up finishes this screen and so
			// returns to that caller. Exceptions from navigateUpTo are swallowed, and the result
			// stays true either way.
			if ("Headlines".equalsIgnoreCase(getIntent().getStringExtra("caller"))){
				intent = new Intent(this,
						HeadlinesList.class);
			}
			else {
				finish();
				break;
			}

			try {
			NavUtils.navigateUpTo(this, intent);
			}
			 catch (Exception e) {
			 }
			break;
			
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	
	/**
	 * Takes the headline from the pager's current page rather than headlineIndex. The ad view is
	 * attached only while the container is empty. It is first removed from any earlier parent,
	 * because a view can have only one parent and addView would otherwise throw. A non-empty
	 * location is sent in lower case as the "loc_name" network extra.
	 */
	private void LoadAd(){

			headline = headlineList.get(mViewPager.getCurrentItem());

			if (bottomAdView == null) {
				bottomAdView = new PublisherAdView(this);
				bottomAdView.setAdSizes(Utils.getadSize(this));
				bottomAdView.setAdUnitId("YOUR_AD_UNIT_ID");
			}
			if (adsBottomContainer != null
					&& adsBottomContainer.getChildCount() == 0) {
				adsBottomContainer.setMinimumHeight(Utils.getadSize(this).getHeight());
				if ((LinearLayout) bottomAdView.getParent() != null) {
					((LinearLayout) bottomAdView.getParent())
							.removeAllViews();
				}
				adsBottomContainer.addView(bottomAdView);
			}
			Bundle b = new Bundle();

			if (!Utils.isStringEmpty(headline.location))
				b.putString("loc_name", headline.location.toLowerCase(Locale.US));
			AdMobExtras adMobExtras = new AdMobExtras(b);
			PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
					.addNetworkExtras(adMobExtras)
					.build();
				bottomAdView.loadAd(adRequest);
	}
	

	
	private void doLoadReportDetails(){
		initializelayout();
		LoadAd();
	}
	
	/**
	 * headlineIndex selects the headline shown first; later pages are read from the pager in
	 * LoadAd.
	 */
	public void initializelayout() {

		if (headlineList == null) finish();
			headline = headlineList.get(headlineIndex);
	}

	public void doPrepareLayout() {
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mTabsAdapter = new AdvanceStatePagerAdapter(getSupportFragmentManager(), headlineList, tag);
		mViewPager.setAdapter(mTabsAdapter);
		// The starting page is set before the listener is attached, so it does not trigger
		// onPageSelected. onCreate loads the first ad itself.
		mViewPager.setCurrentItem(headlineIndex);
		mTabsAdapter.notifyDataSetChanged();
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageScrollStateChanged(int position) {

			}

			public void onPageScrolled(int position, float positionOffset,
									   int positionOffsetPixels) {

			}

			// Example: swiping from page 2 to page 3 records page 3's URL and id and reloads the
			// ad with page 3's location.
			public void onPageSelected(int position) {
				Utils.trackScreen(
						HeadlineDetails.this,
						String.format(
								Locale.US,
								"Details - %s - %d",
								mTabsAdapter.headlineList.get(mViewPager
										.getCurrentItem()).absoluteURL,
								mTabsAdapter.headlineList.get(mViewPager
										.getCurrentItem()).remoteID));
				
				LoadAd();
			}
		});
		
		/*Ad Container*/
		adsBottomContainer = (LinearLayout) findViewById(R.id.adsBottomContainer);
			
	}
	
	
	/**
	 * Forwards to Utils.trackEvent with this activity as the context.
	 */
	public void trackShareEvents(Context context, String category, String action, String label, Long value){
		Utils.trackEvent(this,category, action,
				  label, value);
	}

	/**
	 * Called by the detail fragments through the listener interface. It makes the adapter refresh
	 * its pages after a font size change.
	 */
	@Override
	public void onUpdateFontSize() {
		mTabsAdapter.notifyDataSetChanged();
	}
}
