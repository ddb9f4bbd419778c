/*
 * Stand-in for the player-link library's PlayMediaMessage (com.jargon.talk, not served by any
 * registry): asks the player to play a playlist from a start time in nanoseconds (0 when unset),
 * type 50003.
 */
package com.jargon.talk.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import com.jargon.talk.Message;

public class PlayMediaMessage extends Message {

	public static final int TYPE = 50003;

	private int playlistId;
	private long startNanos;

	public PlayMediaMessage() {
		super(TYPE);
	}

	public int getPlaylistId() { return playlistId; }
	public long getStartNanos() { return startNanos; }
	public void setPlaylistId(int value) { playlistId = value; }
	public void setStartNanos(long value) { startNanos = value; }

	@Override protected void write(DataOutputStream out) throws IOException {
		out.writeInt(playlistId);
		out.writeLong(startNanos);
	}

	@Override protected void read(DataInputStream in) throws IOException {
		playlistId = in.readInt();
		startNanos = in.readLong();
	}
}
