package fox.android.css;

/**
 * Adds no behaviour to Feature; only its type sets it apart.
 */
public class FullScreenFeature extends Feature {

	public FullScreenFeature(int uuid_, int weight_, String title_, String url_) {
		super(uuid_, weight_, title_, url_);
	}
	
}
