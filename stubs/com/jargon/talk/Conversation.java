/*
 * Stand-in for the player-link library's Conversation (com.jargon.talk, not served by any
 * registry): a joined topic; end() tells the player to stop talking to this chatter.
 */
package com.jargon.talk;

public class Conversation {

	private final Chatter chatter;
	private final String topic;

	Conversation(Chatter chatter_, String topic_) {
		chatter = chatter_;
		topic = topic_;
	}

	public void end() {
		byte[] frame = Message.frame(Message.LEAVE, topic);
		chatter.ingest(frame, frame.length);
	}
}
