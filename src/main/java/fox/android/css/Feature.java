/*
 * An immutable holder whose four public final fields are set once by the constructor.
 */
package fox.android.css;

/**
 * The event or screen the console is showing: its id, type, category and content url.
 */
public class Feature {

	public final int id;
	public final int type;
	public final String category;
	public final String url;

	public Feature(int id_, int type_, String category_, String url_) {
		id = id_;
		type = type_;
		category = category_;
		url = url_;
	}
}
