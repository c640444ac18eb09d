/*
 * Provides the Urdu headlines screen by overriding HeadlinesList hooks: the category list comes
 * from AppData.urduCategoryList, layout is right-to-left, and the tag, screen and tracker names
 * are Urdu-specific. Its one added lifecycle step closes the progress dialog on stop.
 */
package com.pelnodor.neo.ui;

import android.content.Context;
import android.os.Bundle;

import com.pelnodor.neo.AppData;
import com.pelnodor.neo.data.Category;

import java.util.ArrayList;
import java.util.Locale;

public class UrduHeadlinesList extends HeadlinesList {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected ArrayList<Category> getCategoryList() {
		synchronized (AppData.urduCategoryList) {
			return AppData.urduCategoryList;
		}

	}

	@Override
	protected Boolean isRTL() {
		return true;
	}

	@Override
	protected String getTag() {
		return "Headlines-ur";
	}

	@Override
	protected String getScreenName() {
		return "Headlines-ur";
	}

	@Override
	protected String getTrackerScreenName() {
		// Fills the %s of the prefix with the title of the category on the pager's current page,
		// giving "Headlines Urdu - " followed by that title.
		return String.format(Locale.US, getTrackerScreenNamePrefix(),
				mHeadlinesAdapter.categoryList.get(mViewPager.getCurrentItem())
						.getTitle());
	}

	@Override
	protected String getTrackerScreenNamePrefix() {
		return "Headlines Urdu - %s";
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		// Closes any open progress dialog before the activity stops.
		closeProgressDialog();
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected Context getCon() {
		return this;
	}
}
