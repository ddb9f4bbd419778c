/*
 * Immutable movie entry from the sources XML; the comma-separated tags text is split and
 * lower-cased, and tags stays null when absent.
 */
package fox.android.css;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

class SocialAggregatorMovie {
	SocialAggregatorMovie(String title, String name, String tags){
		this.title = title;
		this.name = name;
		if(tags!=null){
			// Parts are not trimmed: "Drama, Fox" gives "drama" and " fox".
			final String[] _tags = tags.split(",");
			this.tags = new LinkedList<String>();;
			for(String tag:_tags){
				this.tags.add(tag.toLowerCase(Locale.US));
			}
		}else{
			this.tags = null;
		}
	}	
	public final String title;
	public final String name;
	public final List<String> tags;
}
