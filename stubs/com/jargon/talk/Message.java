/*
 * Stand-in for the player-link library's Message (com.jargon.talk, not served by any registry).
 * Its own format: a 4-byte big-endian type id, then the fields of the message in a fixed order.
 * Types 1-4 are the link's own frames; 50000 is the playback status.
 */
package com.jargon.talk;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public abstract class Message {

	/** Link frames: a chatter says hello, the player welcomes it, a conversation joins and leaves. */
	public static final int HELLO = 1;
	public static final int WELCOME = 2;
	public static final int JOIN = 3;
	public static final int LEAVE = 4;

	private final int type;

	protected Message(int type_) {
		type = type_;
	}

	/** The type id of a packed message, without unpacking it. */
	public static int peek(byte[] input) {
		return ByteBuffer.wrap(input).getInt();
	}

	/** A link frame: the type id and, if given, a text. */
	public static byte[] frame(int type, String text) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(type);
			if (text != null) out.writeUTF(text);
			return bytes.toByteArray();
		} catch (IOException x) {
			throw new IllegalStateException(x);
		}
	}

	public byte[] pack() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(type);
		write(out);
		return bytes.toByteArray();
	}

	public void unpack(byte[] input) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(input));
		int found = in.readInt();
		if (found != type) throw new IOException("type " + found + " is not " + type);
		read(in);
	}

	protected abstract void write(DataOutputStream out) throws IOException;

	protected abstract void read(DataInputStream in) throws IOException;
}
