/*
 * Stand-in for the player-link library's Talk (com.jargon.talk, not served by any registry):
 * joins a chatter to a topic, after which the player sends it its status.
 */
package com.jargon.talk;

public class Talk {

	public static Conversation discuss(Chatter chatter, String topic) {
		String name = (topic == null) ? "" : topic;
		byte[] frame = Message.frame(Message.JOIN, name);
		chatter.ingest(frame, frame.length);
		return new Conversation(chatter, name);
	}
}
