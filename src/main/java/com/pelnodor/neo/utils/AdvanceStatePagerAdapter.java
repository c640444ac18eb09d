/*
 * Feeds a ViewPager one detail fragment per Headline in a list, passing each page its 1-based
 * index, the list size and the tag flag. When the pager rechecks item positions, pages can refresh
 * themselves in place. The adapter saves no page state across restores.
 */
package com.pelnodor.neo.utils;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.pelnodor.neo.data.Headline;
import com.pelnodor.neo.ui.HeadlineDetailsFragment;

import java.util.ArrayList;

public class AdvanceStatePagerAdapter extends
		FragmentStatePagerAdapter {

	public ArrayList<Headline> headlineList;
	public Boolean tag;
	/**
	 * Only replaces the list reference; pages and count change when the pager next queries the
	 * adapter.
	 */
	public void setReportList(ArrayList<Headline> headlineList) {
		this.headlineList = headlineList;
	}
	public AdvanceStatePagerAdapter(FragmentManager fm,
			ArrayList<Headline> headlineList, Boolean tag) {
		super(fm);
		this.headlineList = headlineList;
		this.tag = tag;
	}

	@Override
	public Fragment getItem(int position) {
		// Position is 0-based, so the first page gets 1; for example, position 0 of 5 headlines
		// yields page 1 of 5.
		return HeadlineDetailsFragment.newInstance(headlineList.get(position), position+1, headlineList.size(),tag);

	}

	@Override
	public int getCount() {
		return headlineList.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
	}
		
		
	@Override
	public int getItemPosition(Object object) {
		// Pages that implement UpdateableFragment refresh their content here. The inherited result
		// keeps each page where it is instead of recreating it.
		if(object instanceof UpdateableFragment) {
            ((UpdateableFragment) object).update();
        }
		return super.getItemPosition(object);
	}
	
	@Override
	public Parcelable saveState() {
	    // Returning null hands back no saved fragment state, so after a restore the pages are
	    // rebuilt through getItem.
	    return null;
	}
}
