/*
 * Builds one headline-list fragment per Category in a list and titles each tab from that category.
 * The Urdu fragment variant is used when the adapter's tag is "Headlines-ur". No fragment state is
 * saved across restores.
 */
package com.pelnodor.neo.utils;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.pelnodor.neo.data.BaseAdapterItem;
import com.pelnodor.neo.data.Category;
import com.pelnodor.neo.ui.HeadlinesListFragment;
import com.pelnodor.neo.ui.UrduHeadlinesListFragment;

import java.util.ArrayList;

public class HeadlinesStatePagerAdapter extends FragmentStatePagerAdapter{

	
		public ArrayList<BaseAdapterItem> categoryList;
		/**
		 * Must be non-null by the time getItem runs, since equals is called on it there.
		 */
		String tag = null;
		public void setCategoryList(ArrayList<BaseAdapterItem> categoryList) {
			this.categoryList = categoryList;
		}

		public HeadlinesStatePagerAdapter(FragmentManager fm, ArrayList<BaseAdapterItem> categoryList, String tag) {
			super(fm);
			this.categoryList = categoryList;
			this.tag=tag;
		}

		@Override
		public Fragment getItem(int position) {
			// Each entry is cast to Category, so the list may hold only Category items; any other
			// BaseAdapterItem throws ClassCastException here.
			return tag.equals("Headlines-ur")?UrduHeadlinesListFragment.newInstance((Category)categoryList.get(position)) : HeadlinesListFragment.newInstance((Category)categoryList.get(position));
		}

		
		@Override
		public int getCount() {
			return categoryList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}


		@Override
		public Parcelable saveState() {
		    // Returning null hands back no saved fragment state, so restored pages are rebuilt
		    // through getItem.
		    return null;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			// Titles come from the same list and index as the pages, so each tab title matches its
			// page.
			return (this.categoryList.get(position)).getTitle();
		  }
	
}
