/*
 * A single action run with the Circumstance describing its context.
 */
package jargon.android.x;

public interface Command {

	public void invoke(final Circumstance circumstance);
	
}
