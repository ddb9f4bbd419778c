/*
 * Stand-in for the player-link library's SetMediaTimeMessage (com.jargon.talk, not served by any
 * registry): asks the player to seek to a media time in nanoseconds, type 50002.
 */
package com.jargon.talk.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import com.jargon.talk.Message;

public class SetMediaTimeMessage extends Message {

	public static final int TYPE = 50002;

	private long nanos;

	public SetMediaTimeMessage() {
		super(TYPE);
	}

	public long getNanos() { return nanos; }
	public void setNanos(long value) { nanos = value; }

	@Override protected void write(DataOutputStream out) throws IOException {
		out.writeLong(nanos);
	}

	@Override protected void read(DataInputStream in) throws IOException {
		nanos = in.readLong();
	}
}
