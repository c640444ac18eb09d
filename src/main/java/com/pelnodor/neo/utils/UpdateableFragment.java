package com.pelnodor.neo.utils;

/**
 * A pager page that redraws itself in place when its adapter's data changes.
 */
public interface UpdateableFragment {
	public void update();
}
