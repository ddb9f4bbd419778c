/*
 * Playlist is an immutable pair of a name and its numeric id.
 */
package fox.android.css.models;

public class Playlist {

	public final String name;
	public final int playlistid;

	public Playlist(final String name, final int playlistid) {
		this.name = name;
		this.playlistid = playlistid;
	}
}
