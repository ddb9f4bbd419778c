/*
 * Adapts a MediaPlayer to MediaController.MediaPlayerControl by forwarding each call. Any
 * exception, such as one from a player in the wrong state or a null player, becomes a no-op or a
 * zero or false result. The player is only read and steered, never released here.
 */
package fox.android.css.view;

import android.media.MediaPlayer;
import android.widget.MediaController;

/**
 * Drives a MediaController from a MediaPlayer that someone else owns: its listeners are left as
 * they are. A null or released player reads as stopped at 0.
 */
public class VideoMediaPlayerControl implements MediaController.MediaPlayerControl {

	/**
	 * Not owned: start, pause and seekTo are passed through, but its lifecycle stays with whoever
	 * made it.
	 */
	private final MediaPlayer player;

	public VideoMediaPlayerControl(MediaPlayer player) {
		this.player = player;
	}

	@Override
	public void start() {
		try {
			// Exceptions are swallowed without a log, so after a failed start the controller shows
			// whatever isPlaying then reports.
			player.start();
		} catch (Exception x) {
		}
	}

	@Override
	public void pause() {
		try {
			player.pause();
		} catch (Exception x) {
		}
	}

	@Override
	public int getDuration() {
		try {
			return player.getDuration();
		} catch (Exception x) {
			return 0;
		}
	}

	@Override
	public int getCurrentPosition() {
		try {
			return player.getCurrentPosition();
		} catch (Exception x) {
			return 0;
		}
	}

	@Override
	public void seekTo(int pos) {
		try {
			player.seekTo(pos);
		} catch (Exception x) {
		}
	}

	@Override
	public boolean isPlaying() {
		try {
			return player.isPlaying();
		} catch (Exception x) {
			return false;
		}
	}

	/**
	 * MediaPlayer reports buffering only to its own listener, which belongs to the owner, so no
	 * buffered share is shown.
	 */
	@Override
	public int getBufferPercentage() {
		return 0;
	}

	@Override
	public boolean canPause() {
		// Pause and both seek directions are always offered; whether they work depends on the
		// player's state, and failures are ignored.
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public int getAudioSessionId() {
		try {
			return player.getAudioSessionId();
		} catch (Exception x) {
			return 0;
		}
	}
}
