/*
 * Image ad view that only labels itself as an object ad. It sets mAdViewType and mAdTrackEvent
 * after the parent constructor has built the image child.
 */
package io.fenvarix.sdk.views.adviews;

import android.content.Context;
import android.util.AttributeSet;

public class ObjectAdView extends ImageAdView {

	public ObjectAdView(Context context, int id, int screenOrientation) {
		super(context, id, screenOrientation);

		notifyFetchCompleted();
	}

	public ObjectAdView(Context context, AttributeSet attrs) {
		super(context, attrs);

		notifyFetchCompleted();
	}

	public ObjectAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		notifyFetchCompleted();
	}

	/**
	 * Private, so it is separate from ImageAdView's method of the same name and runs only from
	 * these constructors.
	 */
	private void notifyFetchCompleted() {
		mAdViewType = "Object";
		mAdTrackEvent = "getObjectTrack";
	}
}
