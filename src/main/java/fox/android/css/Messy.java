package fox.android.css;

/**
 * A Messy Record is a subject that must be cleaned up manually as opposed to one
 * that is cleaned up by the JVM when no longer needed.
 */
public interface Messy {
		
	/**
	 * Clean any resources released from memory and all references recursively 
	 * to contained classes so that the GC can clean them up.
	 */
	public abstract void cleanup();
}
