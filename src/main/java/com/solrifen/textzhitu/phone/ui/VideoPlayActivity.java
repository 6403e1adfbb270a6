/*
 * Plays the video whose address comes in the "uid" extra, with the standard MediaController bar.
 * Playback is requested right after the URI is set, and VideoView starts it once the stream is
 * prepared.
 */
package com.solrifen.textzhitu.phone.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.solrifen.textzhitu.phone.R;

/**
 * 片花播放：播放 "uid" 中的视频地址
 */
public class VideoPlayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_play);
		VideoView videoView = (VideoView) findViewById(R.id.video_view);
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("uid")));
		videoView.start();
	}
}
