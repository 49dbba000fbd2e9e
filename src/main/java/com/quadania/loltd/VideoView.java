/*
 * Shows one video asset in a SurfaceView. The constructor registers the view for its own surface
 * callbacks, and setVideo supplies the asset. When the surface appears, surfaceCreated builds and
 * starts a MediaPlayer on it. At the end of playback, onCompletion takes the view off its parent,
 * and surfaceDestroyed releases the player. setVideo must therefore be called before the surface
 * is created.
 */
package com.quadania.loltd;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * Plays one video asset over the game once its surface exists, and leaves its parent when the
 * video ends.
 */
public class VideoView extends SurfaceView implements SurfaceHolder.Callback, MediaPlayer.OnCompletionListener {
	private final int m_videoID;
	private AssetFileDescriptor m_video = null;
	private MediaPlayer m_player = null;

	public VideoView(Context context, int videoID) {
		super(context);
		m_videoID = videoID;
		getHolder().addCallback(this);
	}

	public void setVideo(AssetFileDescriptor video) {
		m_video = video;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			m_player = new MediaPlayer();
			m_player.setDataSource(m_video.getFileDescriptor(), m_video.getStartOffset(), m_video.getLength());
			m_player.setDisplay(holder);
			m_player.setOnCompletionListener(this);
			// prepare runs synchronously on the calling thread, so start on the next line finds
			// the player ready.
			m_player.prepare();
			m_player.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (m_player != null) {
			// Clearing the field after release means a later surface builds a fresh player rather
			// than reusing a released one.
			m_player.release();
			m_player = null;
		}
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		((ViewGroup) getParent()).removeView(this);
	}
}
