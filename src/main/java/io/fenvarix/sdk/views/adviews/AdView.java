/*
 * Base Android layout for ad overlays that follow spots in a playing video. It gathers Ad objects,
 * builds a map from frame number to corner points, and reports clicks, impressions and tracker
 * URLs. Static ads go into that map at once. Moving ads ask the event listener for track data one
 * spot at a time, with later spots queued, and onTracksParseSuccess stages the parsed frames in
 * frameData. When onTracksParseComplete sees enough frames, checkForErrorAndCopyIfComplete either
 * finds gaps, which are requested again, or merges the frames; then the next queued spot is
 * fetched or SocketHandler is told this link is done. On detach the view totals its time on screen
 * and records an impression to Countly and Amazon analytics, as clicks are.
 */
package io.fenvarix.sdk.views.adviews;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;

import io.fenvarix.sdk.DataManager;
import io.fenvarix.sdk.FenvarixAdView;
import io.fenvarix.sdk.R;
import io.fenvarix.sdk.log.FenvarixLog;
import io.fenvarix.sdk.models.AdUnit;
import io.fenvarix.sdk.models.ads.Ad;
import io.fenvarix.sdk.util.SocketHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ly.count.android.api.fenvarix.FenvarixCountly;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public abstract class AdView extends RelativeLayout {

	/**
	 * Starts as the shared no-op default, so sendGetTrackEvent can be called before a real
	 * listener is set. The static default is built at class load, before any instance initializer
	 * runs, so it is not null here even though it is declared below.
	 */
	private OnAdViewEventListener eventListener = defaultEventListener;
	/**
	 * Drops track requests and returns null for the video id and partner key, which then appear as
	 * "null" in the impression log line.
	 */
	private static OnAdViewEventListener defaultEventListener = new OnAdViewEventListener() {

		@Override
		public void sendGetTrackEvent(String trackEvent,
				Map<String, Object> params) {

		}

		@Override
		public String getVideoId() {
			return null;
		}

		@Override
		public String getPartnerAPIKey() {
			return null;
		}
	};

	private String logTag = "AdView";
	/**
	 * Static, so one conversion listener is shared by every AdView, and the last
	 * setAdViewCoordinateConversionListener call wins.
	 */
	protected static OnAdviewCoordinatesConversionListener listener;

	/**
	 * mAdTrackEvent is the event name handed to the listener. mAdViewType goes out as spotType
	 * and, as "Object", "Poster" or "Ticker", picks the SocketHandler counter in
	 * notifyFetchCompleted, so it must be set before any fetch completes.
	 */
	protected String mAdTrackEvent, mAdViewType;
	protected Context mContext;

	boolean clicked;

	protected double mVideoFrameRate;

	/**
	 * Frame number to that frame's corner points, the data the animation reads. Static spots write
	 * here directly; moving spots write here only after a fetch with no missing frames.
	 */
	protected HashMap<Long, ArrayList<ArrayList<Double>>> cornerPointsForAnimation = new HashMap<Long, ArrayList<ArrayList<Double>>>();
	/**
	 * Eight floats: the four (x, y) corners of the current target quad.
	 */
	protected float[] destForAnimation;
	/**
	 * Four (x, y) points all at the origin, so mapping a quad onto them collapses the view to a
	 * point.
	 */
	protected float[] destForHiding;

	/**
	 * Staging area for the frames of the moving spot being fetched, kept apart so a partial track
	 * never reaches cornerPointsForAnimation.
	 */
	private HashMap<Long, ArrayList<ArrayList<Double>>> frameData = new HashMap<>();

	/**
	 * Moving spots waiting for the single fetch slot, served first in first out.
	 */
	private ArrayList<Ad> queuedObjects = new ArrayList<>();

	protected ArrayList<Ad> adObjects;
	protected Ad currentObject;
	protected AdUnit adUnit;

	/**
	 * Static, so one paused flag is shared by every AdView.
	 */
	public static boolean isVideoPaused = false;

	/**
	 * framesReceived counts frames parsed for the current fetch, repeats included. clickFrame
	 * keeps its last value when the player position can't be read.
	 */
	long framesReceived, clickFrame = 0;
	protected int mLinkIndex;

	private boolean adFetched = false;
	private boolean fetchingData = false;
	protected boolean isVisible = false;
	protected boolean shouldCloseButtonReposition = true;
	protected boolean mAdClicked = false;
	/**
	 * One flag per quarter of the video, index 0 for the first; here it is only read, to build the
	 * quartile string.
	 */
	protected boolean[] mVideoQuartileLocations = new boolean[4];
	/**
	 * timeOnScreen gathers milliseconds over visible periods; START_TIME is the start of the
	 * current one and is subtracted from the clock on detach.
	 */
	protected long START_TIME = -1, timeOnScreen = 0;
	protected boolean areAdViewDimensionsFound = false;
	/**
	 * Index 0 is width, index 1 is height; both are reported with the impression.
	 */
	protected float[] mAdViewDimensions = new float[2];

	FenvarixAdView.FenvarixViewControls playerControls;

	/**
	 * Total spots expected for this view. Static-spot completion fires only when spotIds reaches
	 * this count, so set it before adding ads.
	 */
	private int numberOfSpots;
	protected ArrayList<String> spotIds;
	protected boolean isDataReady = false;

	/**
	 * Opacity step per frame for blending in and out, as fractions of full opacity.
	 */
	protected float BLEND_IN_INCREMENT = 0.0f;
	protected float BLEND_OUT_INCREMENT = 0.0f;
	protected int BLEND_OUT_FRAMES = 0;

	protected boolean orientationChanged = false;

	public AdView(Context context, int blendIn, int blendOut) {
		super(context);
		initialize(context);
		BLEND_OUT_FRAMES = blendOut;
		// Zero frames counts as one so the division stays finite. BLEND_OUT_FRAMES keeps the raw
		// value, so it can be 0 while the increment is 1.
		int blendOutFrames = blendOut == 0 ? 1 : blendOut;
		blendIn = blendIn == 0 ? 1 : blendIn;
		// For example, blendIn 4 gives 0.25 per frame, and blendIn 0 gives 1.0, a full change in
		// one frame.
		BLEND_IN_INCREMENT = (1.0f) / (blendIn * 1.0f);
		BLEND_OUT_INCREMENT = (1.0f) / (blendOutFrames * 1.0f);

	}

	/**
	 * The XML constructors leave both blend increments at 0.
	 */
	public AdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public interface OnAdViewEventListener {
		public void sendGetTrackEvent(String trackEvent,
				Map<String, Object> params);

		public String getVideoId();

		public String getPartnerAPIKey();
	}

	public void setOnAdViewEventListener(OnAdViewEventListener listener) {
		this.eventListener = listener;
	}

	public void addAdObject(Ad adObject) {
		if (spotIds == null)
			spotIds = new ArrayList<>();
		// Every ad's spot id is recorded whatever its type, so spotIds.size() counts all ads added
		// for the completion check.
		spotIds.add(adObject.getSpotId());
		adObjects.add(adObject);
		if (adObject.getType().equals("moving")) {
			// Only one track fetch runs at a time; fetchingData holds the slot until the last
			// queued spot is merged.
			if (!fetchingData) {
				fetchingData = true;
				currentObject = adObject;
				// The count restarts because onTracksParseComplete compares it against this spot's
				// frame range.
				framesReceived = 0;
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("spotId", adObject.getSpotId());
				params.put("spotType", mAdViewType);
				FenvarixLog.d(logTag,
						"Starting data fetch for spot: " + adObject.getSpotId());
				eventListener.sendGetTrackEvent(mAdTrackEvent, params);
			} else {
				FenvarixLog
						.d(logTag,
								"Already fetching data for another spot. Queueing this spot: "
										+ adObject.getSpotId());
				// onTracksParseComplete takes this spot when the current one is merged.
				queuedObjects.add(adObject);
			}

		} else if (adObject.getType().equals("static")) {
			// Each frame in [start, end) gets the same corner point list; for example, start 10
			// and end 13 fill frames 10, 11 and 12 with one shared list.
			for (long i = adObject.getStartFrame(); i < adObject.getEndFrame(); i++) {
				cornerPointsForAnimation.put(i, adObject.getCornerPoints());
			}
			FenvarixLog.e("SocketHandler",
					"else if(adObject.getType().equals(\"static\"))");
			// Completion is reported from here only once all expected spots are added and no
			// moving fetch is running; otherwise the end of the fetch reports it.
			if (spotIds.size() == numberOfSpots) {
				FenvarixLog.e("SocketHandler",
						"if(spotIds.size() == numberOfSpots)*" + spotIds.size()
								+ "*" + numberOfSpots);
				// Notify that the data fetching is completed.
				if (!fetchingData) {
					FenvarixLog.e("SocketHandler", "inside !isFetchingData");
					notifyFetchCompleted();
				}

			}
			// A moving spot whose track is being fetched stays the current object, because its
			// completion check reads the current object's frame range.
			if (!fetchingData)
				currentObject = adObject;
		}
	}

	/**
	 * Stores the parsed track data received for a frame.
	 * 
	 * @param frameNumber
	 *            - The frame the data belongs to
	 * @param newData
	 *            - The parsed corner points
	 */
	public void onTracksParseSuccess(long frameNumber,
			ArrayList<ArrayList<Double>> newData) {
		// A frame delivered twice counts twice, but the later put replaces the earlier data. The
		// gap scan, not this count, decides whether the track is whole.
		framesReceived++;
		frameData.put(frameNumber, newData);

	}

	/**
	 * Called when parsing of the track data for a spot has finished.
	 * 
	 * @param frameNumber
	 * @param spotId
	 * @param fetchTrigger
	 */
	public void onTracksParseComplete(long frameNumber, String spotId,
			String fetchTrigger) {
		FenvarixLog.e("ADVIEW-PARSE COMPLETE", spotId + "*" + frameNumber + "*"
				+ fetchTrigger);
		// Only the first ad whose spot id matches is handled, then the loop breaks.
		for (Ad adObj : adObjects) {

			if (adObj.getSpotId().equals(spotId)) {
				// Needs at least end - start + 1 frames, the size of the inclusive range the gap
				// scan walks; for example, start 100 and end 199 need 100. The range comes from
				// currentObject, the spot being fetched.
				if (framesReceived > currentObject.getEndFrame()
						- currentObject.getStartFrame()) {
					// True means gaps were found, and then nothing was merged.
					if (checkForErrorAndCopyIfComplete(spotId)) {
						FenvarixLog.e("ADVIEW-Error",
								"Some data is missing!");
						// Asks again for only the gap intervals; fetchingData stays true, so this
						// spot keeps the slot until a later completion passes.
						requestCorruptDataCorrection(adObj.getSpotId());
					} else {
						if (queuedObjects.size() != 0) {
							// The merge has already emptied frameData, so the next spot starts
							// with an empty stage, and fetchingData stays true through the
							// hand-off.
							framesReceived = 0;
							Ad fetchAd = queuedObjects.get(0);
							currentObject = fetchAd;
							Map<String, Object> params = new HashMap<String, Object>();
							params.put("spotId", fetchAd.getSpotId());
							params.put("spotType", mAdViewType);
							FenvarixLog.e(logTag, "Fetching for: "
									+ fetchAd.getSpotId());
							eventListener.sendGetTrackEvent(mAdTrackEvent,
									params);
							// Removed only after its request is sent, so the queue head is always
							// the next spot waiting.
							queuedObjects.remove(0);

						} else { // When no frames are missing and no queued
									// transactions
							framesReceived = 0;
							// Only notifies after the data has been completed
							// for that spotID.
							notifyFetchCompleted();
							frameData.clear();
							frameData = null;
							FenvarixLog.d("Track",
									"Complete for SpotIds:"
											+ spotIds.toString());
							// Freeing the slot lets a later moving ad start its own fetch and lets
							// static spots report completion.
							fetchingData = false;
						}

					}
				} else {
					FenvarixLog.e(logTag, "Needs to fetch more data!");
				}
				break;
			}
		}

	}

	/**
	 * Gaps found by the latest checkForErrorAndCopyIfComplete, each a two-element list holding the
	 * first and last missing frame, both inclusive.
	 */
	ArrayList<ArrayList<Long>> missingIntervals;

	/**
	 * Must follow checkForErrorAndCopyIfComplete, which creates the list. The same list object
	 * goes to the listener and is then cleared here.
	 */
	public void requestCorruptDataCorrection(String spotId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("spotId", spotId);
		params.put("spotType", mAdViewType);
		params.put("intervals", missingIntervals);
		eventListener.sendGetTrackEvent(mAdTrackEvent, params);
		missingIntervals.clear();

	}

	/**
	 * Returns true when frames are missing and leaves them in missingIntervals; returns false
	 * after merging the staged frames into cornerPointsForAnimation.
	 */
	public boolean checkForErrorAndCopyIfComplete(String spotId) {
		Ad ad = null;
		boolean isError = false;
		// The spot being fetched is checked first, so the scan of adObjects runs only for other
		// spot ids.
		if (currentObject.getSpotId().equals(spotId)) {
			ad = currentObject;
		} else {
			for (Ad a : adObjects) {
				if (a.getSpotId().equals(spotId)) {
					ad = a;
					break;
				}
			}
		}
		// A fresh list each call, so gaps from an earlier check don't carry over.
		missingIntervals = new ArrayList<ArrayList<Long>>();
		if (ad != null) {
			long mStart = 0;

			boolean isFirstFrame = true;
			// Walks from start to end inclusive. A gap opens at the first missing frame and closes
			// at the next present frame or at the end frame. For range 0..9 with frames 3, 4, 8
			// and 9 missing: frame 3 opens a gap, frame 5 closes it as [3, 4], frame 8 opens one,
			// and frame 9, the end, closes it as [8, 9].
			for (long index = ad.getStartFrame(); index <= ad.getEndFrame(); index++) {
				if (frameData.get(index) == null) {
					if (isFirstFrame) {
						mStart = index;
						isFirstFrame = false;
					} else {
						if (index == ad.getEndFrame()) {
							long mEnd = ad.getEndFrame();
							ArrayList<Long> interval = new ArrayList<>();
							interval.add(mStart);
							interval.add(mEnd);
							missingIntervals.add(interval);
							isFirstFrame = true;
						}
						continue;
					}
				} else {
					if (!isFirstFrame) {
						// The gap ends on the frame just before this present one.
						long mEnd = index - 1;
						ArrayList<Long> interval = new ArrayList<>();
						interval.add(mStart);
						interval.add(mEnd);
						missingIntervals.add(interval);
						isFirstFrame = true;
					}
				}

			}
		}
		// With no gaps, the staged frames replace any entries for the same frames and the stage is
		// emptied. If no ad matches the spot id, nothing is scanned and this branch runs. With
		// gaps, the stage is kept so a correction fetch only has to fill the holes.
		if (missingIntervals.size() == 0) {
			cornerPointsForAnimation.putAll(frameData);
			frameData.clear();
		} else
			isError = true;
		return isError;
	}

	public void setLinkIndex(int index) {
		this.mLinkIndex = index;
	}

	public void setNumberOfSpots(int numOfSpots) {
		numberOfSpots = numOfSpots;
	}

	/**
	 * Marks this link index fetched in the SocketHandler singleton, then asks it to check all
	 * links of that kind. A type other than the three named does nothing.
	 */
	private void notifyFetchCompleted() {
		if (mAdViewType.equals("Object")) {
			SocketHandler.getInstance().objectFetched(mLinkIndex);
			SocketHandler.getInstance()
					.checkIfDataFetchCompletedForAllLinksOfObjects();
		} else if (mAdViewType.equals("Poster")) {
			SocketHandler.getInstance().posterFetched(mLinkIndex);
			SocketHandler.getInstance()
					.checkIfDataFetchCompletedForAllLinksOfPosters();
		} else if (mAdViewType.equals("Ticker")) {
			SocketHandler.getInstance().tickerFetched(mLinkIndex);
			SocketHandler.getInstance()
					.checkIfDataFetchCompletedForAllLinksOfTickers();
		}

	}

	private void initialize(Context context) {

		this.mContext = context;
		destForAnimation = new float[8];
		destForHiding = new float[] { 0, 0, 0, 0, 0, 0, 0, 0 };
		adObjects = new ArrayList<Ad>();
		// Starts at 500 by 500 and hidden; placement and visibility are left to later code.
		setLayoutParams(new RelativeLayout.LayoutParams(500, 500));
		setVisibility(View.INVISIBLE);

	}

	/**
	 * Warps the view so its four source corners land on four destination corners, using a matrix.
	 */
	protected class FenvarixAnimation extends Animation {

		private float[] destinationRect, sourceRect;

		public FenvarixAnimation(float[] src, float[] dst) {
			sourceRect = src;
			destinationRect = dst;
		}

		@Override
		public boolean willChangeTransformationMatrix() {
			return true;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			Matrix matrix = t.getMatrix();
			if (matrix != null) {
				// interpolatedTime is ignored, so every step applies the full warp and the view
				// jumps to the destination quad. Both arrays need at least eight floats, four (x,
				// y) pairs read from index 0.
				matrix.setPolyToPoly(sourceRect, 0, destinationRect, 0, 4);
			}
		}

		/**
		 * @return destinationRect
		 */
		public float[] getAnimationDestinationRect() {
			return destinationRect;
		}

		/**
		 * @param destinationRect
		 *            - The destinationRect to set
		 */
		public void setAnimationDestinationRect(float[] destinationRect) {
			this.destinationRect = destinationRect;
		}

		/**
		 * @return src
		 */
		public float[] getAnimationSourceRect() {
			return sourceRect;
		}

		/**
		 * @param sourceRect
		 *            - The sourceRect to set
		 */
		public void setAnimationSourceRect(float[] sourceRect) {
			this.sourceRect = sourceRect;
		}

	}

	public void setFenvarixViewControls(FenvarixAdView.FenvarixViewControls playerControls) {
		this.playerControls = playerControls;
	}

	public void setDataReady(boolean dataReady) {
		isDataReady = dataReady;
	}

	public boolean isDataReady() {
		return isDataReady;
	}

	public void setFrameDest(float[] coordinates) {
		this.destForAnimation = coordinates;
	}

	public float[] getFrameDest() {
		return destForAnimation;
	}

	public void setAdUnit(AdUnit adUnit) {
		this.adUnit = adUnit;
	}

	public AdUnit getAdUnit() {
		return adUnit;
	}

	public boolean isVisible() {
		return isVisible;
	}

	public ArrayList<Ad> getAdObjects() {
		return adObjects;
	}

	// Calls all the trackers one by one.

	protected void callTrackerUrls(AdUnit mAdUnit) {

		// Each of the three groups fires at most once per AdUnit: its flag is set before the
		// requests, and any failed URL clears it, so a later call repeats the whole group,
		// including URLs that already succeeded. Requests run synchronously on the calling thread,
		// and only the status code is read.
		if (mAdUnit != null) {
			FenvarixLog.e(logTag, "calling tracker urls for: " + mAdViewType);

			// Calling impressionUrls
			ArrayList<String> impressionsUrlList = mAdUnit.getmImpressionUrls();

			if (impressionsUrlList != null && impressionsUrlList.size() > 0
					&& !mAdUnit.isAdImpressionCalled()) {

				mAdUnit.setAdImpressionCalled(true);

				HttpClient client = new DefaultHttpClient();

				FenvarixLog.e("Image", System.getProperty("http.agent") + "");
				for (int i = 0; i < impressionsUrlList.size(); i++) {
					try {
						String impressionTrackerUrl = impressionsUrlList.get(i);

						FenvarixLog.e("ImageAdView", "impressionTrackerUrl: "
								+ impressionTrackerUrl);

						HttpGet request = new HttpGet(impressionTrackerUrl);
						// User-Agent is the platform's http.agent property, and X-Requested-With
						// is the app's package name.
						request.setHeader("User-Agent",
								System.getProperty("http.agent"));
						request.setHeader("X-Requested-With",
								mContext.getPackageName());
						HttpResponse response = client.execute(request);
						int status = response.getStatusLine().getStatusCode();

						FenvarixLog.e("ImageAdView",
								"calling IMPRESSION URL: responseCode: "
										+ status);
					} catch (Exception e) {
						e.printStackTrace();
						FenvarixLog.e("ImageAdView",
								"impressionTrackerUrl: " + e.toString());
						mAdUnit.setAdImpressionCalled(false);
					}
				}
			}

			// Calling creativeUrls
			ArrayList<String> creativeViewTrackerUrlsList = mAdUnit
					.getmCreativeViewTrackerUrls();

			if (creativeViewTrackerUrlsList != null
					&& creativeViewTrackerUrlsList.size() > 0
					&& !mAdUnit.isAdCreativeTrackerCalled()) {

				mAdUnit.setAdCreativeTrackerCalled(true);

				HttpClient client = new DefaultHttpClient();

				for (int i = 0; i < creativeViewTrackerUrlsList.size(); i++) {
					try {
						String creativeTrackerUrl = creativeViewTrackerUrlsList
								.get(i);
						FenvarixLog.e("ImageAdView", "creativeTrackerUrl: "
								+ creativeTrackerUrl);

						HttpGet request = new HttpGet(creativeTrackerUrl);
						request.setHeader("User-Agent",
								System.getProperty("http.agent"));
						request.setHeader("X-Requested-With",
								mContext.getPackageName());
						HttpResponse response = client.execute(request);
						int status = response.getStatusLine().getStatusCode();

						FenvarixLog.e("ImageAdView",
								"calling creativeTracker URL: responseCode: "
										+ status);

					} catch (Exception e) {
						e.printStackTrace();
						FenvarixLog.e("ImageAdView",
								"creativeTrackerUrl: " + e.toString());
						mAdUnit.setAdCreativeTrackerCalled(false);
					}
				}
			}

			// Calling startUrl
			ArrayList<String> startTrackerUrlsList = mAdUnit.getmStart();

			if (startTrackerUrlsList != null
					&& startTrackerUrlsList.size() > 0
					&& !mAdUnit.isStartTrackerCalled()) {

				mAdUnit.setStartTrackerCalled(true);

				HttpClient client = new DefaultHttpClient();

				for (int i = 0; i < startTrackerUrlsList.size(); i++) {
					try {
						String startTrackerUrl = startTrackerUrlsList.get(i);
						FenvarixLog.e("ImageAdView", "startTrackerUrl: "
								+ startTrackerUrl);

						HttpGet request = new HttpGet(startTrackerUrl);
						request.setHeader("User-Agent",
								System.getProperty("http.agent"));
						request.setHeader("X-Requested-With",
								mContext.getPackageName());
						HttpResponse response = client.execute(request);
						int status = response.getStatusLine().getStatusCode();

						FenvarixLog.e("ImageAdView",
								"calling startTrackerUrl URL: responseCode: "
										+ status);

					} catch (Exception e) {
						e.printStackTrace();
						FenvarixLog.e("ImageAdView",
								"startTrackerUrl: " + e.toString());
						mAdUnit.setStartTrackerCalled(false);
					}
				}
			}
		}

	}

	public void onAdClick() {

		mAdClicked = true;

		try {
			// The click frame is the player position times the frame rate, rounded up: a position
			// of 2.5 at 30 gives 75.0, so frame 75, and 2.51 gives 75.3, so frame 76.
			Double position = playerControls.getPlayerCurrentPosition()
					* mVideoFrameRate;
			clickFrame = (long) Math.ceil(position);

		} catch (Exception e) {
			Log.e("FenvarixView", "Player object is null." + e.toString());
		}

		// currentObject and adUnit must be set; the spot reported is whatever currentObject holds
		// at the time of the click.
		String spotId = currentObject.getSpotId();
		String actionType = adUnit.getActionType();
		String clickUrl = adUnit.getClickUrl();
		sendAdClickEvent(spotId, String.valueOf(clickFrame), actionType,
				clickUrl);

	}

	/**
	 * Returns the quarter of the video the player is in, 0 to 3, and 0 when it can't tell.
	 */
	protected int checkVideoQuater() {

		double quater = 1.0;

		try {
			// Quarter length is an integer division; for a duration of 100 and a position of 60,
			// the quarter length is 25 and the ratio is 2.4. If the player can't be read, quater
			// stays 1.0 and the result is 0.
			Long seconds = playerControls.getPlayerDuration() / 4;
			quater = ((playerControls.getPlayerCurrentPosition() * 1.0) / seconds) * 1.0;

		} catch (Exception e) {
			Log.e("FenvarixView", "Player object is null." + e.toString());
		}

		// ceil(2.4) - 1 gives 2, the third quarter. A position of exactly 25 gives 1.0 and index
		// 0. Position 0 gives -1, and a duration under 4 makes the ratio infinite or NaN; both are
		// forced to 0.
		int quaterVal = (int) Math.ceil(quater) - 1;
		if (quaterVal < 0 || quaterVal > 3) {
			quaterVal = 0;
		}
		return quaterVal;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		if (isVisible) {
			FenvarixLog.e("AdView", "timeBefore: " + timeOnScreen);

			// Closes the current visible period before reporting, so the total includes it.
			timeOnScreen += (System.currentTimeMillis() - START_TIME);
			FenvarixLog.e("AdView", "timeAfter: " + timeOnScreen);

		}
		// Everything below runs in one try block, so an exception from a null adUnit or an empty
		// impression URL list skips the impression event too.
		try {
			FenvarixLog.e("AdView logs: ",
					"CampaignID: " + adUnit.getCampaignID());
			FenvarixLog.e("AdView logs: ",
					"CreativeID: " + adUnit.getCreativeId());
			FenvarixLog.e("AdView logs: ", "time: " + timeOnScreen);
			FenvarixLog.e("AdView logs: ",
					"quartile: " + mVideoQuartileLocations[0] + " "
							+ mVideoQuartileLocations[1] + " "
							+ mVideoQuartileLocations[2] + " "
							+ mVideoQuartileLocations[3]);
			FenvarixLog.e("AdView logs: ",
					"click: "
							+ (mAdClicked ? adUnit.getClickUrl()
									: "Not Clicked"));
			FenvarixLog.e("AdView logs: ",
					"impression: "
							+ (adUnit.isAdImpressionCalled() ? (String) adUnit
									.getmImpressionUrls().get(0) : "NOT CALLED"));
			FenvarixLog.e("AdView logs: ", "adView width: "
					+ mAdViewDimensions[0] + " height: " + mAdViewDimensions[1]);

			sendAdImpressionEvent();

		} catch (Exception e) {
			FenvarixLog.e("AdView", e.toString());
		}
	}

	private void sendAdClickEvent(String spotId, String frameNumber,
			String actionType, String url) {

		// Amazon gets the raw values and does its own "-" replacement; reassigning the parameters
		// there does not change them here.
		recordAmazonAdClick(spotId, frameNumber, actionType, url);

		// Null or empty values become "-" so each segmentation key has a non-empty value.
		spotId = (spotId == null || spotId.isEmpty()) ? "-" : spotId;
		frameNumber = (frameNumber == null || frameNumber.isEmpty()) ? "-"
				: frameNumber;
		actionType = (actionType == null || actionType.isEmpty()) ? "-"
				: actionType;
		url = (url == null || url.isEmpty()) ? "-" : url;

		HashMap<String, String> segmentation = new HashMap<String, String>();
		segmentation.put("sdkVersion", getResources()
				.getString(R.string.sdk_version));
		segmentation.put("spotType", mAdViewType);
		segmentation.put("spotId", spotId);
		segmentation.put("frameNumber", frameNumber);
		segmentation.put("actionType", actionType);
		segmentation.put("url", url);
		segmentation.put("sessionId", DataManager.getInstance()
				.getUniqueSessionId());

		// Recorded as one occurrence of "adClick" with the segmentation map.
		FenvarixCountly.sharedInstance()
				.recordEvent("adClick", segmentation, 1);

	}

	private void recordAmazonAdClick(String spotId, String frameNumber,
			String actionType, String url) {

		FenvarixLog.e("AdView", "AmazonAnalytics: adClick");

		// The Amazon analytics instance is looked up again for recording, using this view.
		AnalyticsEvent event = FenvarixAdView.getAmazonAnalyticsInstance(this)
				.getEventClient().createEvent("adClick");
		spotId = (spotId == null || spotId.isEmpty()) ? "-" : spotId;
		frameNumber = (frameNumber == null || frameNumber.isEmpty()) ? "-"
				: frameNumber;
		actionType = (actionType == null || actionType.isEmpty()) ? "-"
				: actionType;
		url = (url == null || url.isEmpty()) ? "-" : url;

		event.addAttribute("sdkVersion",
				getResources().getString(R.string.sdk_version));
		event.addAttribute("spotType", mAdViewType);
		event.addAttribute("spotId", spotId);
		event.addAttribute("frameNumber", frameNumber);
		event.addAttribute("actionType", actionType);
		event.addAttribute("url", url);
		event.addAttribute("sessionId", DataManager.getInstance()
				.getUniqueSessionId());

		FenvarixAdView.getAmazonAnalyticsInstance(this).getEventClient()
				.recordEvent(event);

		FenvarixLog.e(logTag,
				"adClickAmazonAnalytics: " + event.getAllAttributes().toString());

	}

	private void sendAdImpressionEvent() {

		recordAmazonImpression();

		String impressionUrl = "";

		// Impression URLs are listed only once they have been fired, joined with "  |||  " after
		// each one.
		if (adUnit.isAdImpressionCalled()) {
			for (String temp : adUnit.getmImpressionUrls()) {
				impressionUrl += (temp + "  |||  ");
			}
		}

		HashMap<String, String> segmentation = new HashMap<String, String>();
		segmentation.put("sdkVersion", getResources()
				.getString(R.string.sdk_version));
		segmentation.put("spotType", mAdViewType);
		segmentation.put("timeOfFlight", String.valueOf(timeOnScreen));
		segmentation.put("widthOnScreen", "" + mAdViewDimensions[0]);
		segmentation.put("heightOnScreen", "" + mAdViewDimensions[1]);
		segmentation.put("sessionId", DataManager.getInstance()
				.getUniqueSessionId());

		String quartile = "";
		// Builds a comma list of the quarters reached; flags false, true, true, false give ",2,3",
		// and stripping the leading comma leaves "2,3". If no flag is set, the result is the empty
		// string.
		if (mVideoQuartileLocations[0])
			quartile = quartile + "" + "1";
		if (mVideoQuartileLocations[1])
			quartile = quartile + "," + "2";
		if (mVideoQuartileLocations[2])
			quartile = quartile + "," + "3";
		if (mVideoQuartileLocations[3])
			quartile = quartile + "," + "4";
		if (quartile.startsWith(","))
			quartile = quartile.substring(1);

		segmentation.put("quartile", quartile);

		FenvarixCountly.sharedInstance().recordEvent("adImpression",
				segmentation, 1);

		// Sent only to the log, not to either analytics service.
		String venueInfo = "";
		venueInfo += ("campID: " + adUnit.getCampaignID());
		venueInfo += (" creativeID: " + adUnit.getCreativeId());
		venueInfo += (" timeOnScreen: " + timeOnScreen);
		venueInfo += (" spaceOnScreen: width=" + mAdViewDimensions[0] + " height=" + mAdViewDimensions[1]);
		venueInfo += (" quartile: " + quartile);
		venueInfo += (" clickUrl: " + adUnit.getClickUrl());
		venueInfo += (" impressionUrls: " + impressionUrl);
		venueInfo += (" videoID: " + eventListener.getVideoId());
		venueInfo += (" partnerKey: " + eventListener.getPartnerAPIKey());

		FenvarixLog.e("FenvarixAdView", "Submitting: " + venueInfo);

	}

	/**
	 * Sends the same impression attributes as sendAdImpressionEvent, apart from the impression URL
	 * list, to Amazon analytics under "adImpression".
	 */
	private void recordAmazonImpression() {

		FenvarixLog.e("AdView", "AmazonAnalytics: AdViewImpressionAnalytics");

		AnalyticsEvent event = FenvarixAdView.getAmazonAnalyticsInstance(this)
				.getEventClient().createEvent("adImpression");

		event.addAttribute("sdkVersion",
				getResources().getString(R.string.sdk_version));
		event.addAttribute("spotType", mAdViewType);
		event.addAttribute("timeOfFlight", String.valueOf(timeOnScreen));
		event.addAttribute("widthOnScreen", "" + mAdViewDimensions[0]);
		event.addAttribute("heightOnScreen", "" + mAdViewDimensions[1]);
		event.addAttribute("sessionId", DataManager.getInstance()
				.getUniqueSessionId());

		String quartile = "";
		if (mVideoQuartileLocations[0])
			quartile = quartile + "" + "1";
		if (mVideoQuartileLocations[1])
			quartile = quartile + "," + "2";
		if (mVideoQuartileLocations[2])
			quartile = quartile + "," + "3";
		if (mVideoQuartileLocations[3])
			quartile = quartile + "," + "4";
		if (quartile.startsWith(","))
			quartile = quartile.substring(1);

		event.addAttribute("quartile", quartile);

		FenvarixAdView.getAmazonAnalyticsInstance(this).getEventClient()
				.recordEvent(event);

		FenvarixLog.e(logTag,
				"adImpressionsAmazonAnalytics: " + event.getAllAttributes().toString());

	}

	/**
	 * Clears the dimensions flag so the view's size is found again, and flags the orientation
	 * change for other code to read.
	 */
	public void onOrientationChanged() {
		areAdViewDimensionsFound = false;
		orientationChanged = true;

	}

	public interface OnAdviewCoordinatesConversionListener {
		void onCoordinatesConversionComplete(AdView adv);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				MeasureSpec.getSize(heightMeasureSpec));
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Sets the static field, so the listener replaces the one for every AdView, not just this one.
	 */
	public void setAdViewCoordinateConversionListener(
			OnAdviewCoordinatesConversionListener listener) {
		AdView.listener = listener;
	}

	public boolean isClicked() {
		return clicked;
	}

	public void setClicked(boolean clicked) {
		this.clicked = clicked;
	}

	public boolean isAdFetched() {
		return adFetched;
	}

	public void setAdFetched(boolean adFetched) {
		this.adFetched = adFetched;
	}

}
