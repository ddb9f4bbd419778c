/*
 * A Feature subtype that passes its constructor arguments straight to Feature.
 */
package fox.android.css;

public class FullScreenFeature extends Feature {

	public FullScreenFeature(int id_, int type_, String category_, String url_) {
		super(id_, type_, category_, url_);
	}
	
}
