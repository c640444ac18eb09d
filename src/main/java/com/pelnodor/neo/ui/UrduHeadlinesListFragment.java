/*
 * Shows one page of Urdu headlines for a single category. newInstance stores the category and its
 * arguments, and getheadlineList finds the matching entry in AppData.urduCategoryList by remoteID
 * and returns its headlines. The category list and RTL hooks point the base fragment at the Urdu
 * data.
 */
package com.pelnodor.neo.ui;

import android.content.Context;

import com.pelnodor.neo.AppData;
import com.pelnodor.neo.data.Category;
import com.pelnodor.neo.data.Headline;
import com.pelnodor.neo.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

public class UrduHeadlinesListFragment extends HeadlinesListFragment {

	/**
	 * Android fragments need a public no-argument constructor so they can be recreated. After
	 * recreation the category field is unset until something assigns it.
	 */
	public UrduHeadlinesListFragment() {

	}

	/**
	 * The category is stored straight in a field, and its id and name in the arguments bundle, as
	 * for the English page.
	 */
	public static UrduHeadlinesListFragment newInstance(Category category) {

		UrduHeadlinesListFragment fragment = new UrduHeadlinesListFragment();
		fragment.category = category;
		fragment.setArguments(categoryArguments(category));
		return fragment;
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
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected ArrayList<Headline> getheadlineList() {
		synchronized (AppData.urduCategoryList) {
			ArrayList<Headline> headlineList = null;
			// Returns null when no category is set or when no Urdu category has a matching
			// remoteID. The lookup runs inside the list's lock.
			if (category != null
					&& Utils.getObject(category.remoteID,
							AppData.urduCategoryList) != null)
				headlineList = Utils.getObject(category.remoteID,
						AppData.urduCategoryList).headlineList;
			return headlineList;
		}

	}

	@Override
	public String getTrackerScreenName() {
		// Returns an empty string when no category is set.
		return category != null ? String.format(Locale.US,
				"Headlines Urdu - %s", category.getTitle()) : "";
	}

	@Override
	protected ArrayList<Category> getCategoryList() {
		synchronized (AppData.urduCategoryList) {
			return AppData.urduCategoryList;
		}
	}

	@Override
	protected Boolean isRtl() {
		return true;
	}

	@Override
	public Context getContext() {
		return getActivity();
	}

}
