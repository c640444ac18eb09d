package com.pelnodor.neo.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.SnrStringRequest;
import com.pelnodor.neo.AppData;
import com.pelnodor.neo.R;
import com.pelnodor.neo.utils.JSONHelper;
import com.pelnodor.neo.utils.Utils;
import com.velsarix.utils.Util;
import com.velsarix.utils.VideoListItem;

import org.json.JSONException;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Live TV inside the drawer shell. Downloads the live meta (stream host and session), builds the
 * stream URL in the stored quality and plays it: on the cast device when one is connected, else
 * in the player. The quality button switches between SD and HD and plays again.
 */
public class LiveStream extends Drawer {

	public static final String LIVE_META_URL = "http://api.example/neo/android/live/meta/";
	/** Host, quality ("hd" or "sd") and session id. */
	public static final String LIVE_STREAM_URL = "http://%s/neo/live/%s/%s/playlist.m3u8";

	protected Hashtable<String, String> liveMeta;
	private Button qualityButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.live_stream);
		prepareDrawerLayout("Live");
		prepareCast(R.id.miniController);

		qualityButton = (Button) findViewById(R.id.live_quality);
		showQuality();
		qualityButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppData.switchLiveQuality(LiveStream.this);
				showQuality();
				play();
			}
		});
		findViewById(R.id.live_play).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				play();
			}
		});
		downloadMeta();
	}

	@Override
	public void onResume() {
		super.onResume();
		Utils.trackScreen(this, "Live");
		mCastManager.addVideoCastConsumer(mCastConsumer);
		mCastManager.incrementUiCounter();
	}

	@Override
	protected void onPause() {
		mCastManager.decrementUiCounter();
		mCastManager.removeVideoCastConsumer(mCastConsumer);
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_videos, menu);
		mediaRouteMenuItem = mCastManager.addMediaRouterButton(menu, R.id.media_route_menu_item);
		return true;
	}

	private void showQuality() {
		qualityButton.setText(AppData.isLiveQualityHD(this) ? "HD" : "SD");
	}

	/**
	 * Reads the live meta from the server, then plays; offline or on a bad answer it says so.
	 */
	public void downloadMeta() {
		if (!Utils.isConnectedToInternet(this)) {
			Toast.makeText(this, getResources().getString(R.string.not_connected), Toast.LENGTH_SHORT).show();
			return;
		}
		showProgressDialog(getResources().getString(R.string.loading));
		SnrStringRequest req = new SnrStringRequest(Utils.makeUrl(LIVE_META_URL, this),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						closeProgressDialog();
						play();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						closeProgressDialog();
						if (!isClosed)
							Toast.makeText(LiveStream.this, getResources().getString(R.string.server_error),
									Toast.LENGTH_SHORT).show();
					}
				}, new Response.ParseListener<String>() {
					@Override
					public void onParse(String response) throws VolleyError {
						try {
							liveMeta = JSONHelper.getLiveTvMeta(response);
						} catch (JSONException e) {
							throw new VolleyError(e);
						}
					}
				});
		AppData.getRequestQueue(getApplicationContext()).add(req);
	}

	public String getStreamUrl() {
		return String.format(Locale.US, LIVE_STREAM_URL, liveMeta.get("ip"),
				AppData.isLiveQualityHD(this) ? "hd" : "sd", liveMeta.get("session_id"));
	}

	/**
	 * Plays the stream once the meta is in; before that it fetches the meta again.
	 */
	public void play() {
		if (liveMeta == null) {
			downloadMeta();
			return;
		}
		String url = getStreamUrl();
		if (mCastManager.isConnected()) {
			Utils.trackScreen(this, "Cast Live");
			startCast(true, "Neo TV - Live", "Live", "", "", url, this);
			return;
		}
		try {
			Util.playUrl(this, new VideoListItem("live", "Neo TV - Live", "Live", url, "", "", "", "",
					"/YOUR_NETWORK_CODE/android_neo_videos_overlay", Utils.getAdSizeName(this), null, null,
					null, null, null, true), true, null, null, null);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
