/*
 * Stand-in for the player-link library's PlaybackStatusMessage (com.jargon.talk, not served by
 * any registry): the player's state, type 50000. Fields in packing order: playlist id, media
 * time (ns), media duration (ns), rate, flags, audio stream, subtitle stream, gain.
 */
package com.jargon.talk.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import com.jargon.talk.Message;

public class PlaybackStatusMessage extends Message {

	public static final int TYPE = 50000;

	private int playlistId;
	private long mediaTimeNanos;
	private long mediaDuration;
	private float rate;
	private int flags;
	private int audioStreamId;
	private int subtitleStreamId;
	private float gain;

	public PlaybackStatusMessage() {
		super(TYPE);
	}

	public int getPlaylistId() { return playlistId; }
	public long getMediaTimeNanos() { return mediaTimeNanos; }
	public long getMediaDuration() { return mediaDuration; }
	public float getRate() { return rate; }
	public int getFlags() { return flags; }
	public int getAudioStreamId() { return audioStreamId; }
	public int getSubtitleStreamId() { return subtitleStreamId; }
	public float getGain() { return gain; }

	public void setPlaylistId(int value) { playlistId = value; }
	public void setMediaTimeNanos(long value) { mediaTimeNanos = value; }
	public void setMediaDuration(long value) { mediaDuration = value; }
	public void setRate(float value) { rate = value; }
	public void setFlags(int value) { flags = value; }
	public void setAudioStreamId(int value) { audioStreamId = value; }
	public void setSubtitleStreamId(int value) { subtitleStreamId = value; }
	public void setGain(float value) { gain = value; }

	@Override protected void write(DataOutputStream out) throws IOException {
		out.writeInt(playlistId);
		out.writeLong(mediaTimeNanos);
		out.writeLong(mediaDuration);
		out.writeFloat(rate);
		out.writeInt(flags);
		out.writeInt(audioStreamId);
		out.writeInt(subtitleStreamId);
		out.writeFloat(gain);
	}

	@Override protected void read(DataInputStream in) throws IOException {
		playlistId = in.readInt();
		mediaTimeNanos = in.readLong();
		mediaDuration = in.readLong();
		rate = in.readFloat();
		flags = in.readInt();
		audioStreamId = in.readInt();
		subtitleStreamId = in.readInt();
		gain = in.readFloat();
	}
}
