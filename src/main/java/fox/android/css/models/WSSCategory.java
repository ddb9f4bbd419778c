/*
 * An immutable value for one category, package-private so only the models package creates and
 * reads it.
 */
package fox.android.css.models;

/**
 * One "category" row of R.xml.categories: its index, the name events refer to and the
 * localizationkey, the name of the string resource shown as its header.
 */
class WSSCategory {
	WSSCategory(int index, String name, String key){
		this.index = index;
		this.name = name;
		this.key = key;
	}
	public final int index;
	public final String name;
	public final String key;
}
