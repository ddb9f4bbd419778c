/*
 * Stand-in for the player-link library's RemoteKeyMessage (com.jargon.talk, not served by any
 * registry): a remote-control key (code) and how it was used (idiom, 401 = pressed), type 50004.
 */
package com.jargon.talk.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import com.jargon.talk.Message;

public class RemoteKeyMessage extends Message {

	public static final int TYPE = 50004;

	private int keyCode;
	private int keyIdiom;

	public RemoteKeyMessage() {
		super(TYPE);
	}

	public int getKeyCode() { return keyCode; }
	public int getKeyIdiom() { return keyIdiom; }
	public void setKeyCode(int value) { keyCode = value; }
	public void setKeyIdiom(int value) { keyIdiom = value; }

	@Override protected void write(DataOutputStream out) throws IOException {
		out.writeInt(keyCode);
		out.writeInt(keyIdiom);
	}

	@Override protected void read(DataInputStream in) throws IOException {
		keyCode = in.readInt();
		keyIdiom = in.readInt();
	}
}
