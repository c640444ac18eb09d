/*
 * Shows the splash layout and requests a startup interstitial ad. After a delay it either shows
 * the ad or moves on to UrduHeadlinesList. leaveApp is set in onStop and cleared on restart or
 * when the ad closes. It blocks the move while the activity is not visible. The lock guards it
 * between the ad callback, the delayed handler and onStop.
 */
package com.pelnodor.neo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.pelnodor.neo.ui.UrduHeadlinesList;

public class SplashScreen extends Activity {

	/**
	 * Finishing the splash after starting the list keeps Back from returning to it. Nothing
	 * happens once leaveApp is set.
	 */
	public void setupAppLayout() {
		if (!leaveApp) {
			Intent myIntent = new Intent(SplashScreen.this,
					UrduHeadlinesList.class);
			startActivity(myIntent);
			SplashScreen.this.finish();
		}
	}

	private Object lock = new Object();
	boolean leaveApp = false;
	PublisherAdRequest adRequest;
	PublisherInterstitialAd interstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		GoogleAnalytics.getInstance(SplashScreen.this)
				.setLocalDispatchPeriod(10);

		interstitialAd = new PublisherInterstitialAd(this);
		interstitialAd.setAdUnitId("/306335350/android_neo_startup_interstitial");
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {

				synchronized (lock) {
					// Closing the ad clears leaveApp so the move to the list goes ahead.
					leaveApp = false;
					setupAppLayout();
				}
			}
		});

		adRequest = new PublisherAdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);

		// Show the interstitial if it is ready by now, otherwise go straight on
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				synchronized (lock) {
					if (interstitialAd.isLoaded() && !leaveApp) {
						interstitialAd.show();
					} else
						setupAppLayout();
				}
			}
		}.sendMessageDelayed(new Message(), 2500);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	protected void onRestart() {
		super.onRestart();
		// Coming back from the background repeats the ad-or-continue check after 2000 ms.
		leaveApp = false;

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (interstitialAd.isLoaded() && !leaveApp) {
					interstitialAd.show();
				} else
					setupAppLayout();
			}
		}, 2000);
	}

	@Override
	public void onStop() {
		synchronized (lock) {
			leaveApp = true;
		}
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onDestroy() {
		// Resets the shared AppData.deviceID to an empty string when the splash is destroyed.
		AppData.deviceID = "";
		super.onDestroy();
	}

}
