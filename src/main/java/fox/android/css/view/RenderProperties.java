/*
 * Package-private holder of a render scale factor and three flags.
 */
package fox.android.css.view;

class RenderProperties {
	float scalefactor = 1f;
	boolean connections = false;
	boolean useanchors = false;
	boolean debug = false;
}
