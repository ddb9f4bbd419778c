/*
 * Immutable account entry from the sources XML: network type, account name, item limit and
 * department.
 */
package fox.android.css;

class SocialAggregatorSource {
	public static final String TYPE_FACEBOOK = "facebook";
	public static final String TYPE_TWITTER = "twitter";
	public static final String TYPE_TUMBLR = "tumblr";
	public static final String TYPE_INSTAGRAM = "instagram";
	public static final String TYPE_YOUTUBE = "youtube";
	
	public static final String DEPT_OFFICIAL = "official";
	public static final String DEPT_FILMMAKER = "filmmaker";
	public static final String DEPT_CAST = "cast";
	
	/**
	 * max is 0 when the XML omits it; the Twitter fetch passes it on as the post count.
	 */
	SocialAggregatorSource(String type, String username, int max, String department){
		this.type = type;
		this.username = username;
		this.max = max;
		this.department = department;
	}
	public final String type;
	public final String username;
	public final int max;
	public final String department;
}
