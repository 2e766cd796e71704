/*
 * Plays the raw video resource named video1 as a looping background. The constructor builds an
 * android.resource URI from the package name and resource id, starts playback and restarts it on
 * each completion. Hiding the frame pauses playback and showing it resumes.
 */
package com.pribevan.mars.view.frame;

import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.Button;
import android.widget.VideoView;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.view.FrameViewBase;

public class MainVideoFrameView extends FrameViewBase {
	
	VideoView _video = null;
	Button _button = null;
	
	public MainVideoFrameView() {
		super("mainvideo");
		
		_video = (VideoView) GetComponent("backgroundvideo");
		String uriPath = "android.resource://" + MarsMain.Instance().GetActivity().getPackageName() + "/" + MarsMain.Instance().GetActivity().getResources().getIdentifier("video1", "raw", MarsMain.Instance().GetActivity().getPackageName());
		_video.setVideoURI(Uri.parse(uriPath));
		// Loop the background video
		_video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				_video.start();
			}
		});
		_video.start();
	}

	@Override
	public void DoVisible() {
		// Playback starts only when it is not already playing, so showing the frame again
		// continues from where DoHide paused it.
		if (_video != null) {
			if (!_video.isPlaying())
				_video.start();
		}
	}

	@Override
	public void DoHide() {
		if (_video != null) {
			if (_video.isPlaying())
				_video.pause();
		}
	}

	@Override
	public void DoDestroy() {
	}	
	
	@Override
	public boolean IsProtected() {
		return false;
	}

}
