/*
 * Plays one audio clip at a time for a TextView, and turns off whatever clip is already playing. A
 * single static AudioController, shared by all instances, tracks the active player together with
 * its display handler and progress timer. play(), the completion listener and stop() tear it down
 * the same way: stop and release the player, send message 1 to the display, cancel the progress
 * timer and clear the reference. A clip is read from the configured audio folder on external
 * storage when a file of that name exists there; otherwise it is streamed from its URL while a
 * FileDownloader saves a copy to that path.
 */
package com.obdera.chinaacc.assistant.faqbbs.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Environment;
import android.widget.TextView;

import com.obdera.chinaacc.assistant.faqbbs.model.AudioController;
import com.obdera.frame.config.AppConfig;

import java.io.File;

/**
 * 音频播放类
 */
public class AudioPlayer {
	private MediaPlayer mediaPlayer;
	private Context context;
	/**
	 * Static so that stop() and every AudioPlayer instance see the one clip that is active; it is
	 * assigned only inside the onPrepared callbacks.
	 */
	private static AudioController playback;

	public AudioPlayer(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Works as a toggle: if a clip is playing it is stopped, and a new clip starts only when the
	 * request comes from a different TextView, so a second tap on the same view just stops it.
	 */
	public void play(final String url, final TextView textView) {
		if (playback != null && playback.getMediaPlayer().isPlaying()) {
			playback.getMediaPlayer().stop();
			playback.getMediaPlayer().release();
			playback.setMediaPlayer(null);
			playback.getDisplay().sendEmptyMessage(1);
			playback.getDisplay().removeCallbacks(playback.getProgressTimer());
			// A different view means another clip was picked, so playback is cleared before
			// recursing, which sends the recursive call into the else branch to start the new URL.
			if (textView != playback.getDisplay().getTextView()) {
				playback = null;
				play(url, textView);
			}
			playback = null;
		} else {

			// The local copy is named after the last URL segment; for example a URL ending in
			// /a/b.mp3 gives <external root>/<audiopath>/b.mp3.
			String fileName = url.substring(url.lastIndexOf("/") + 1);
			String rootPath = Environment
					.getExternalStorageDirectory().getAbsolutePath();
			String audioPath = AppConfig.getInstance().getProperties()
					.getProperty("audiopath");
			String mp3Path = rootPath + File.separator + audioPath
					+ File.separator + fileName;
			final File audioFile = new File(mp3Path);
			try {
				// Releases the previous player only when the controller does not hold it, so a
				// player still owned by playback is not released here.
				if (mediaPlayer != null && (playback == null
						|| playback.getMediaPlayer() != mediaPlayer)) {
					mediaPlayer.release();
				}
				mediaPlayer = new MediaPlayer();
				// A local file is prepared synchronously; a missing one is streamed while it is
				// downloaded at the same time.
				if (audioFile.exists()) {
					mediaPlayer.setDataSource(mp3Path);
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mediaPlayer.prepare();
					mediaPlayer
							.setOnPreparedListener(new OnPreparedListener() {
								@Override
								public void onPrepared(MediaPlayer mp) {
									if (mediaPlayer != null) {
										mediaPlayer.start();
									}
									playback = new AudioController(url,
											mediaPlayer, context, textView);
									playback.getDisplay().postDelayed(
											playback.getProgressTimer(), 0);

								}

							});
				} else {
					mediaPlayer.setDataSource(url);
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					// prepareAsync returns at once; the player starts and the controller is built
					// in onPrepared below, with the progress timer posted with no delay.
					mediaPlayer.prepareAsync();
					mediaPlayer
							.setOnPreparedListener(new OnPreparedListener() {
								@Override
								public void onPrepared(MediaPlayer mp) {
									if (mediaPlayer != null) {
										mediaPlayer.start();
									}
									playback = new AudioController(url,
											mediaPlayer, context, textView);
									playback.getDisplay().postDelayed(
											playback.getProgressTimer(), 0);
								}

							});
					// The download writes to the same path that the exists() check above reads, so
					// later plays of this URL use the local file.
					FileDownloader fileDownloader = new FileDownloader(url,
							mp3Path);
					fileDownloader.download();
				}
				// On completion mediaPlayer is cleared as well as playback, so the next play()
				// finds nothing left to release.
				mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						if (playback != null && playback.getMediaPlayer() != null) {
							playback.getMediaPlayer().stop();
							playback.getMediaPlayer().release();
							playback.setMediaPlayer(null);
							mediaPlayer = null;
							playback.getDisplay().sendEmptyMessage(1);

							playback.getDisplay().removeCallbacks(
									playback.getProgressTimer());
							playback = null;
						}
					}
				});
			} catch (Exception e) {
				// Deletes the local file on any failure so the next call does not reuse it and
				// streams the URL instead.
				if (audioFile.exists()) {
					audioFile.delete();
				}
				if (mediaPlayer != null) {
					mediaPlayer.release();
					mediaPlayer = null;
				}
				e.printStackTrace();
			}
		}
	}

	/**
	 * Static so a screen can silence playback without holding an AudioPlayer, for example from
	 * onStop; it does nothing when no clip is active.
	 */
	public static void stop() {
		if (playback != null) {
			playback.getMediaPlayer().stop();
			playback.getMediaPlayer().release();
			playback.setMediaPlayer(null);
			playback.getDisplay().sendEmptyMessage(1);
			playback.getDisplay().removeCallbacks(playback.getProgressTimer());
			playback = null;
		}
	}
}
