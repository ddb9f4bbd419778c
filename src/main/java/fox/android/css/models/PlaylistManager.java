/*
 * PlaylistManager is a singleton index from event names to playlists, loaded by open from the
 * R.xml.tsx and R.xml.rogue_tsx resources. parse walks each XML file and records each playlist
 * element by name in the map for that file. It also records the element's optional jpnid, keyed by
 * playlist id. getPlaylist chooses a map from the last digit of the current playback flags, so the
 * disc in play decides which table answers.
 */
package fox.android.css.models;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.SparseIntArray;

import fox.android.css.CSS;
import fox.android.css.CSSController;
import fox.android.css.R;

import jargon.android.x.DBG;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PlaylistManager {

	public static final PlaylistManager instance = new PlaylistManager();

	private final Map<String, Playlist> playlists = new HashMap<String, Playlist>(); // key is Event name
	/**
	 * Playlist id to jpnid; SparseIntArray.get returns 0 for an id with no entry, so
	 * getJpnPlaylist returns 0 then.
	 */
	private final SparseIntArray jpnplaylists = new SparseIntArray();
	private final Map<String, Playlist> rogueplaylists = new HashMap<String, Playlist>(); // key is Event name

	private PlaylistManager() {
	}

	/**
	 * Call open before any lookup, since the maps start empty.
	 */
	public void open(final Context context) {
		this.close();
		parse(context, R.xml.tsx);
		parse(context, R.xml.rogue_tsx);
	}

	public int getJpnPlaylist(final int playlistid) {
		return jpnplaylists.get(playlistid);
	}

	@SuppressLint("DefaultLocale")
	public Playlist getPlaylist(final String name) {
		Playlist playlist;
		final PlaybackStatus playbackstatus = CSSController.instance.queryPlaybackStatus();
		// flags % 10 is the last decimal digit, so flags 23 gives disc 3; CSS.DISCNUM_RERELEASE
		// selects the rogue table and any other digit selects the main one.
		final int disc = (playbackstatus.flags % 10);
		switch (disc) {
		case CSS.DISCNUM_RERELEASE:
			playlist = rogueplaylists.get(name);
			if (null == playlist) {
				// When the plain name is missing, the name with " ENG" appended is tried; null is
				// returned if neither is present.
				playlist = rogueplaylists.get(name + " ENG");
				if (null == playlist) {
					playlist = rogueplaylists.get(name);
				}
			}
			break;
		default:
			playlist = playlists.get(name);
			if (null == playlist) {
				playlist = playlists.get(name + " ENG");
				if (null == playlist) {
					playlist = playlists.get(name);
				}
			}
			break;
		}
		return playlist;
	}

	public void close() {
		playlists.clear();
	}

	private void parse(final Context context, final int which) {
		final XmlResourceParser parser = context.getResources().getXml(which);
		Playlist playlist;
		String name;
		int playlistid;
		int jpnplaylistid;
		try {
			int event;
			while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_TAG:
					if (parser.getName().equalsIgnoreCase("playlist")) {
						name = parser.getAttributeValue(null, "name");
						// A playlist element without a numeric id throws NumberFormatException,
						// which is not caught here, so it leaves open after finally closes the
						// parser.
						playlistid = Integer.parseInt(parser.getAttributeValue(null, "id"));
						final String s = parser.getAttributeValue(null, "jpnid");
						if (null != s) {
							jpnplaylistid = Integer.parseInt(s);
							jpnplaylists.put(playlistid, jpnplaylistid);
						}
						playlist = new Playlist(name, playlistid);
						// The resource id passed in decides which map gets the entry; a later
						// element with the same name replaces the earlier one.
						switch (which) {
						case R.xml.rogue_tsx:
							rogueplaylists.put(name, playlist);
							break;
						case R.xml.tsx:
							playlists.put(name, playlist);
							break;
						}
					}
					break;
				}
			}
		} catch (XmlPullParserException e) {
			DBG.msg(e);
		} catch (IOException e) {
			DBG.msg(e);
		} finally {
			parser.close();
		}
	}
}
