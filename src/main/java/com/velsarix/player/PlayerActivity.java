/*
 * Plays a VideoListItem full screen in a FrameLayout stacked bottom to top: the video, the SDK's
 * ad view over all of it, the title at top left and the overlay banner at bottom center. The item
 * and live flag arrive as the intent extras that Util.playUrl puts. The SDK hears of user play,
 * pause and seek through SdkVideoView, of preparation and seek end through the player's listeners,
 * and of surface size through a layout listener. It drives the player back through the
 * FenvarixViewControls methods, which use the ForSdk variants so its own commands raise no events.
 */
package com.velsarix.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.velsarix.utils.Util;
import com.velsarix.utils.VideoListItem;

import io.fenvarix.sdk.FenvarixAdView;

/**
 * Plays a VideoListItem's URL full screen with media controls and its title, the interactive-ad
 * SDK's view over the video and the overlay banner at the bottom. Play, pause and seeks, the video
 * surface's size, touches and the back key all go to the SDK.
 */
public class PlayerActivity extends Activity implements FenvarixAdView.FenvarixViewControls {

	/** The partner key the SDK's service knows this app by. */
	public static final String PARTNER_API_KEY = "YOUR_PARTNER_API_KEY";

	/**
	 * Must be present in the intent: onCreate reads its title, overlay unit, ad size, tags and url
	 * without any null check.
	 */
	protected VideoListItem item;
	protected boolean live;
	protected SdkVideoView videoView;
	protected FenvarixAdView adView;
	protected PublisherAdView overlayAdView;
	/**
	 * Set by the SDK through isFenvarixReady.
	 */
	protected boolean fenvarixReady;

	/** A video view that tells the SDK when it plays, pauses and seeks. */
	public class SdkVideoView extends VideoView {

		public SdkVideoView(Context context) {
			super(context);
		}

		@Override
		public void start() {
			super.start();
			// The event follows the real start, so the player already plays when the SDK hears of
			// it.
			adView.playerEventOccured(FenvarixAdView.PLAY);
		}

		@Override
		public void pause() {
			super.pause();
			adView.playerEventOccured(FenvarixAdView.PAUSE);
		}

		/** Plays or pauses for the SDK itself, which then needs no event of it. */
		void startForSdk() {
			super.start();
		}

		void pauseForSdk() {
			super.pause();
		}

		@Override
		public void seekTo(int msec) {
			// SEEK_START goes out before the seek; the matching SEEK_END comes from the
			// seek-complete listener set in onPrepared, so each seek reaches the SDK as a pair.
			adView.playerEventOccured(FenvarixAdView.SEEK_START);
			super.seekTo(msec);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		item = getIntent().getParcelableExtra(Util.EXTRA_ITEM);
		live = getIntent().getBooleanExtra(Util.EXTRA_LIVE, false);

		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		videoView = new SdkVideoView(this);
		// WRAP_CONTENT height centered lets the video keep its aspect in the middle, while the ad
		// view added next fills the whole frame on top of it.
		root.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		adView = new FenvarixAdView(this);
		adView.setFenvarixViewControlListener(this);
		root.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		TextView titleView = new TextView(this);
		titleView.setTextColor(Color.WHITE);
		titleView.setPadding(16, 16, 16, 16);
		titleView.setText(item.title);
		root.addView(titleView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));

		overlayAdView = new PublisherAdView(this);
		overlayAdView.setAdUnitId(item.overLayUrl);
		overlayAdView.setAdSizes(parseAdSize(item.adSize));
		root.addView(overlayAdView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		setContentView(root);

		// The SDK is set up for this video's remote ID before its poster, object and ticker tags
		// are given.
		adView.setUp(item.remoteID, PARTNER_API_KEY, false);
		adView.setPostersTag(item.posterTag);
		adView.setObjectsTag(item.productTag);
		adView.setTickersTag(item.tickerTag);

		videoView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
					int oldTop, int oldRight, int oldBottom) {
				// Reports only real size changes: a layout that moves the view but keeps, say,
				// 1080x608 makes no call.
				if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
					adView.surfaceViewSizeChanged(right - left, bottom - top);
				}
			}
		});
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// The listener goes on the MediaPlayer, which the VideoView hands out only once
				// prepared.
				mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
					@Override
					public void onSeekComplete(MediaPlayer mp) {
						adView.playerEventOccured(FenvarixAdView.SEEK_END);
					}
				});
				adView.onMediaPlayerPrepared();
				// Goes through the override, so the automatic start also sends PLAY to the SDK.
				videoView.start();
			}
		});
		MediaController controller = new MediaController(this);
		controller.setAnchorView(videoView);
		videoView.setMediaController(controller);
		// Starts preparing the stream; onPrepared above runs later and starts playback.
		videoView.setVideoURI(Uri.parse(item.url));

		PublisherAdRequest request = new PublisherAdRequest.Builder().build();
		overlayAdView.loadAd(request);
	}

	/** The banner size named "widthxheight" in dp; a banner when it names none. */
	static AdSize parseAdSize(String name) {
		try {
			// For "728x90" this gives 728 by 90 dp; a null name, one without "x" or one with
			// non-numbers throws a RuntimeException and falls back to BANNER.
			String[] parts = name.split("x");
			return new AdSize(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()));
		} catch (RuntimeException e) {
			return AdSize.BANNER;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Taps the SDK claims for an ad are consumed before the controls or other views see them.
		if (adView.isAdClicked(ev)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The SDK gets the back key first; only when it does not take it does the activity's
		// default handling run.
		if (keyCode == KeyEvent.KEYCODE_BACK && adView.onKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		overlayAdView.pause();
		// The check keeps a stopped player from being paused; when it does pause, the override
		// sends PAUSE to the SDK.
		if (videoView.isPlaying()) {
			videoView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		overlayAdView.resume();
	}

	@Override
	protected void onDestroy() {
		overlayAdView.destroy();
		// Releases the player when the activity goes, after the banner is torn down.
		videoView.stopPlayback();
		super.onDestroy();
	}

	@Override
	public int getPlayerCurrentPosition() {
		return videoView.getCurrentPosition();
	}

	@Override
	public long getPlayerDuration() {
		return videoView.getDuration();
	}

	@Override
	public void pausePlayer() {
		// The ForSdk variant keeps the SDK's own pause from coming back to it as a PAUSE event.
		videoView.pauseForSdk();
	}

	@Override
	public void playPlayer() {
		videoView.startForSdk();
	}

	@Override
	public boolean isPlayerPlaying() {
		return videoView.isPlaying();
	}

	@Override
	public void isFenvarixReady(boolean ready) {
		fenvarixReady = ready;
	}
}
