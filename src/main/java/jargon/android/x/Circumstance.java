/*
 * Bundles a reference id, parsed arguments and flags as the input to a Command. The user field is
 * left free for attached data.
 */
package jargon.android.x;

public class Circumstance {

	public final int referenceid;
	public final Arguments arguments;
	public final int flags;
	
	public Object user;

	public Circumstance(final int referenceid, final String arguments, final int flags) {
		this.referenceid = referenceid;
		// The raw string is parsed once here, so a null or malformed string gives an empty
		// Arguments object.
		this.arguments = new Arguments(arguments);
		this.flags = flags;
	}
}
