/*
 * PlaybackStatus is an immutable snapshot of a PlaybackStatusMessage, stamped with the wall-clock
 * time it was built, so fresh() can tell whether it is under 30 seconds old. The no-argument form
 * is an all-zero placeholder whose birth time is 0, so fresh() returns false for it.
 */
package fox.android.css.models;

import com.jargon.talk.messages.PlaybackStatusMessage;

public class PlaybackStatus {

	private static final long STALE = 30000;
	private static final int NANOS_PER_MS  = (int) Math.pow(10, 6);

	public final int audioStreamID;
	public final int flags;
	public final float gain;
	public final long mediaDuration;
	public final long mediaTimeNanos;
	public final long mediaTimeMS;
	public final int playlistID;
	public final float rate;
	public final int subtitleStreamID;
	private final long born;
	
	public PlaybackStatus() {
		audioStreamID = 0;
		flags = 0;
		gain = 0;
		mediaDuration = 0;
		mediaTimeNanos = 0;
		mediaTimeMS = 0;
		playlistID = 0;
		rate = 0;
		subtitleStreamID = 0;
		born = 0;
	}

	public PlaybackStatus(final PlaybackStatusMessage m) throws IllegalArgumentException {
		if (null == m) throw new IllegalArgumentException();
		audioStreamID = m.getAudioStreamId();
		flags = m.getFlags();
		gain = m.getGain();
		mediaDuration = m.getMediaDuration();
		mediaTimeNanos = m.getMediaTimeNanos();
		// Integer division truncates, so 2,999,999 ns gives 2 ms.
		mediaTimeMS = (mediaTimeNanos / NANOS_PER_MS);
		playlistID = m.getPlaylistId();
		rate = m.getRate();
		subtitleStreamID = m.getSubtitleStreamId();
		born = System.currentTimeMillis();
	}
	
	public boolean fresh() {
		return ((System.currentTimeMillis() - born) < STALE);
	}
}
