/*
 * Stand-in for the player-link library's SetMediaRateMessage (com.jargon.talk, not served by any
 * registry): asks the player to play at a rate (0 pauses, 1 plays, 10/-10 wind), type 50001.
 */
package com.jargon.talk.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import com.jargon.talk.Message;

public class SetMediaRateMessage extends Message {

	public static final int TYPE = 50001;

	private float rate;

	public SetMediaRateMessage() {
		super(TYPE);
	}

	public float getRate() { return rate; }
	public void setRate(float value) { rate = value; }

	@Override protected void write(DataOutputStream out) throws IOException {
		out.writeFloat(rate);
	}

	@Override protected void read(DataInputStream in) throws IOException {
		rate = in.readFloat();
	}
}
