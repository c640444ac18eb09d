package com.velsarix.player;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.velsarix.utils.Util;
import com.velsarix.utils.VideoListItem;

/**
 * Plays a VideoListItem's URL full screen with media controls and its title.
 */
public class PlayerActivity extends Activity {

	protected VideoListItem item;
	protected boolean live;
	protected VideoView videoView;
	protected TextView titleView;
	protected FrameLayout root;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		item = getIntent().getParcelableExtra(Util.EXTRA_ITEM);
		live = getIntent().getBooleanExtra(Util.EXTRA_LIVE, false);

		root = new FrameLayout(this);
		root.setBackgroundColor(0xFF000000);
		videoView = new VideoView(this);
		root.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		titleView = new TextView(this);
		titleView.setTextColor(0xFFFFFFFF);
		titleView.setText(item.title);
		root.addView(titleView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
		setContentView(root);

		MediaController controller = new MediaController(this);
		controller.setAnchorView(videoView);
		videoView.setMediaController(controller);
		videoView.setVideoURI(Uri.parse(item.url));
		videoView.start();
	}
}
