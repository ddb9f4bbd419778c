/*
 * Lets an object expose the Command it carries.
 */
package jargon.android.x;

public interface CommandHolder {

	public Command getCommand();

}
