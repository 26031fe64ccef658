/*
 * Plays a single video in a full-window VideoView with media controls, starting as soon as the
 * screen is created and pausing when it leaves the foreground.
 */
package com.eltavel.Activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

/**
 * Plays one video: extra imgUrl is the address (http) or the saved file's path, title (or, for a
 * saved file, imgInfo) is shown above it.
 */
public class VideoNewActivity extends Activity {

	private VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.video_player);
		Bundle b = getIntent().getExtras();
		String url = b.getString("imgUrl");
		// A null title falls back to imgInfo.
		String title = b.getString("title");
		((TextView) findViewById(R.id.video_player_title)).setText(title != null ? title : b.getString("imgInfo"));
		videoView = (VideoView) findViewById(R.id.video_player_view);
		videoView.setMediaController(new MediaController(this));
		if (url.startsWith("http://")) {
			videoView.setVideoURI(Uri.parse(url));
		} else {
			videoView.setVideoPath(url);
		}
		videoView.requestFocus();
		videoView.start();
	}

	@Override
	protected void onPause() {
		// Paused before super.onPause so playback stops while the screen is hidden.
		videoView.pause();
		super.onPause();
	}
}
