/*
 * Stand-in for the player-link library's ChatterHandler (com.jargon.talk, not served by any
 * registry): what a Chatter reports to its owner, written from the calls in Talker.
 */
package com.jargon.talk;

public interface ChatterHandler {

	/** A message from the player; input holds exactly inputsize bytes. */
	void digest(byte[] input, int inputsize);

	/** A participant at address:port answered (acknowledgment 1 = welcome). */
	void attendance(String address, int port, int acknowledgment);

	/** Link state: 1 once the player has answered. */
	void connection(int status);
}
