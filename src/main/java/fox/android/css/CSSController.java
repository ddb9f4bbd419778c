/*
 * Keeps the app's shared UI, playback and settings state in one Model and turns changes to that
 * state into broadcast actions. Most members follow one pattern: query methods read a model field,
 * set methods write it silently, and request methods write it and then call the inherited
 * broadcast with a CSS action, so whatever handles the action can read the new value back through
 * the matching query method. open must run first, since the model is only loaded there, and save
 * writes it back through Model.save. Two static helpers check network connectivity through the
 * application's ConnectivityManager.
 */
package fox.android.css;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import fox.android.css.models.CSSEventManager;
import fox.android.css.models.Favorite;
import fox.android.css.models.Model;
import fox.android.css.models.PlaybackStatus;
import fox.android.css.models.PlaylistManager;

import jargon.android.x.Controller;
import jargon.android.x.DBG;

import java.util.Map;

import twitter4j.auth.AccessToken;

/**
 * Extends Controller, which supplies open, close and the broadcast method used throughout.
 */
public class CSSController extends Controller
{
	/**
	 * Created eagerly when the class loads; the private constructor below keeps other classes from
	 * making more, so code reaches the controller through this field.
	 */
	public static CSSController instance = new CSSController();

	private CSSController()
	{}

	// model
	private Model model;

	/**
	 * Until this runs the model field is null, so any method that reads or writes it throws
	 * NullPointerException. Each call replaces the model with what Model.load returns, after
	 * super.open and before the playlist manager is opened.
	 */
	@Override
	public void open(Context _context)
	{
		DBG.msg("FSSEController.open");
		super.open(_context);

		this.model = Model.load(_context);
		
		PlaylistManager.instance.open(_context);
	}

	/**
	 * Closes the playlist and event managers before the base class, and does not call save, so
	 * persisting the model is left to save.
	 */
	@Override
	public void close()
	{
		PlaylistManager.instance.close();

		CSSEventManager.instance.close();

		super.close();

		DBG.msg("FSSEController.close");
	}

	// ---------
	// interface
	// ---------

	// modes
	public int queryMode()
	{
		return this.model.mode;
	}

	/**
	 * As with the other set methods here, this changes the model without broadcasting, so no
	 * handler is told about the new value.
	 */
	public void setMode(int _mode)
	{
		this.model.mode = _mode;
	}

	//
	// sync mode
	//

	public boolean isSync()
	{
		return this.model.sync;
	}

	public void setSync(boolean _sync)
	{
		this.model.sync = _sync;
	}

	/**
	 * Flips the stored flag and sends the same ACTION_SYNC as requestSync, so handlers cannot tell
	 * a toggle from an explicit value and should read isSync. Two quick calls put the flag back
	 * where it started but still send two broadcasts.
	 */
	public void requestToggleSync()
	{
		setSync(!this.model.sync);
		broadcast(CSS.ACTION_SYNC);
	}

	public void requestSync(boolean _sync)
	{
		setSync(_sync);
		broadcast(CSS.ACTION_SYNC);
	}

	/**
	 * Broadcasts only; no model field changes.
	 */
	public void requestSyncToApp()
	{
		broadcast(CSS.ACTION_SYNC_TO_APP);
	}

	public void requestSyncPopup()
	{
		broadcast(CSS.ACTION_SYNC_POPUP);
	}

	//
	// sliding panels
	//

	public void setRevealContents(boolean _reveal)
	{
		this.model.contentsrevealed = _reveal;
	}

	/**
	 * Reveal and conceal set the flag to a fixed value and each sends its own action, unlike sync,
	 * where one action covers both directions.
	 */
	public void requestRevealContents()
	{
		this.model.contentsrevealed = true;
		broadcast(CSS.ACTION_REVEAL_CONTENTS);
	}

	public void requestConcealContents()
	{
		this.model.contentsrevealed = false;
		broadcast(CSS.ACTION_CONCEAL_CONTENTS);
	}

	/**
	 * Asks for focus without changing the reveal flag, and nothing here checks that the contents
	 * panel is revealed.
	 */
	public void requestFocusContents()
	{
		broadcast(CSS.ACTION_FOCUS_CONTENTS);
	}

	public void setRevealOptions(boolean _reveal)
	{
		this.model.optionsrevealed = _reveal;
	}

	public void requestRevealOptions()
	{
		this.model.optionsrevealed = true;
		broadcast(CSS.ACTION_REVEAL_OPTIONS);
	}

	public void requestConcealOptions()
	{
		this.model.optionsrevealed = false;
		broadcast(CSS.ACTION_CONCEAL_OPTIONS);
	}

	public void requestFocusOptions()
	{
		broadcast(CSS.ACTION_FOCUS_OPTIONS);
	}

	public boolean queryContentsRevealed()
	{
		return this.model.contentsrevealed;
	}

	public boolean queryOptionsRevealed()
	{
		return this.model.optionsrevealed;
	}

	//
	// content windows
	//

	public Class<Content> queryContent(String _panel)
	{
		// Returns null for a panel name that was never set.
		return this.model.contents.get(_panel);
	}

	public void setContent(String _panel, Class<Content> _class)
	{
		// A null panel is dropped without error, but a null class is stored as given.
		if (_panel != null)
		{
			this.model.contents.put(_panel, _class);
		}
	}

	public void requestContent(String _panel, Class<Content> _class)
	{
		setContent(_panel, _class);
		// Broadcasts even when setContent ignored a null panel, so handlers may see ACTION_CONTENT
		// with nothing changed.
		broadcast(CSS.ACTION_CONTENT);
	}

	// ---------------
	// media interface
	// ---------------

	public long queryFeatureTimeMS()
	{
		return this.model.featuretimems;
	}

	public void setFeatureTimeMS(long _timems)
	{
		this.model.featuretimems = _timems;
	}

	/**
	 * Stores the feature time and then broadcasts ACTION_FEATURE_TIME; setFeatureTimeMS alone
	 * updates the value without notice.
	 */
	public void requestFeatureTimeMS(long _timems)
	{
		setFeatureTimeMS(_timems);
		broadcast(CSS.ACTION_FEATURE_TIME);
	}

	public float queryPlaybackRate()
	{
		return this.model.playbackrate;
	}

	public void setPlaybackRate(float _rate)
	{
		this.model.playbackrate = _rate;
	}

	public void requestPlaybackRate(float _rate)
	{
		setPlaybackRate(_rate);
		broadcast(CSS.ACTION_PLAYBACK_RATE);
	}

	public PlaybackStatus queryPlaybackStatus()
	{
		return this.model.playbackstatus;
	}

	public void setPlaybackStatus(PlaybackStatus _status)
	{
		this.model.playbackstatus = _status;
	}

	/**
	 * The status object is stored before ACTION_PLAYBACK_STATUS goes out, so isRogueFeature and
	 * queryPlaybackStatus already see it in the handler.
	 */
	public void requestPlaybackStatus(PlaybackStatus _status)
	{
		setPlaybackStatus(_status);
		broadcast(CSS.ACTION_PLAYBACK_STATUS);
	}

	/**
	 * pophelp keeps the last page requested; nothing in this class clears it.
	 */
	public void requestPopHelp(String _page)
	{
		this.model.pophelp = _page;
		broadcast(CSS.ACTION_POP_HELP);
	}

	public String queryPopHelp()
	{
		return this.model.pophelp;
	}

	/**
	 * The download type is stored first so the handler of ACTION_POP_DOWNLOAD can read it through
	 * queryPopDownload.
	 */
	public void requestPopDownload(PopupDownloadAll.ACTION _type)
	{
		this.model.popdownload = _type;
		broadcast(CSS.ACTION_POP_DOWNLOAD);
	}

	public PopupDownloadAll.ACTION queryPopDownload()
	{
		return this.model.popdownload;
	}

	public void requestPopDownloadFirstView()
	{
		broadcast(CSS.ACTION_POP_DOWNLOADFV);
	}

	public void requestPopDownloadFirstViewClose()
	{
		broadcast(CSS.ACTION_POP_DOWNLOADFV_CLOSE);
	}

	public boolean isFeaturePlaylist(int _playlist)
	{
		// Both bounds are inclusive: PLAYLISTID_FEATURE and PLAYLISTID_FEATUREMAX themselves count
		// as feature playlists.
		return (_playlist >= CSS.PLAYLISTID_FEATURE && _playlist <= CSS.PLAYLISTID_FEATUREMAX);
	}

	public boolean isTopMenuPlaylist(int _playlist)
	{
		// Ignores its argument and returns false for every playlist ID.
		return false;
	}

	public boolean isRogueFeature()
	{
		// Reads playlistID from the stored playback status, so playbackstatus must be non-null or
		// this throws NullPointerException.
		return this.model.playbackstatus.playlistID == CSS.PLAYLISTID_ROGUE;
	}

	public boolean queryCanRemotePlayPause(int playlistID)
	{
		boolean result = false;
		// True unless the ID lies in 233 to 243 inclusive or equals 131 or 133: for example 233
		// and 243 give false, 232 and 244 give true, 131 gives false and 132 gives true.
		if (((playlistID < 233) || (playlistID > 243)) &&
			playlistID != 131 &&
			playlistID != 133)
		{
			result = true;
		}
		return result;
	}

	public boolean queryCanRemoteTopMenu(int playlistID)
	{
		boolean result = false;
		// True for every ID except 325 and 326; queryCanRemoteSkipNext applies the identical test,
		// so the two answers match for any given ID.
		if (playlistID != 325 && playlistID != 326)
		{
			result = true;
		}
		return result;
	}

	public boolean queryCanRemoteSkipNext(int playlistID)
	{
		boolean result = false;
		if (playlistID != 325 && playlistID != 326)
		{
			result = true;
		}
		return result;
	}

	public void requestMessagePlayPause()
	{
		broadcast(CSS.ACTION_SEND_PLAYPAUSE);
	}

	public void requestMessageRate(float _rate)
	{
		// The message methods store an outgoing value in its own model field before broadcasting,
		// so the handler picks it up through queryMessageRate, queryMessageKey or
		// queryMessageTime.
		this.model.messagerate = _rate;
		broadcast(CSS.ACTION_SEND_RATE);
	}

	public void requestMessageKey(int _keycode)
	{
		this.model.messagekeycode = _keycode;
		broadcast(CSS.ACTION_SEND_KEY);
	}

	public void requestMessageTime(long _timems)
	{
		this.model.messagetimems = _timems;
		broadcast(CSS.ACTION_SEND_TIME);
	}

	public float queryMessageRate()
	{
		return this.model.messagerate;
	}

	public int queryMessageKey()
	{
		return this.model.messagekeycode;
	}

	public long queryMessageTime()
	{
		return this.model.messagetimems;
	}

	public void requestMessageStepBack()
	{
		broadcast(CSS.ACTION_SEND_STEPBACK);
	}

	public void requestMessageStepForward()
	{
		broadcast(CSS.ACTION_SEND_STEPFORWARD);
	}

	public int queryMessagePlaylistId()
	{
		return this.model.messageplaylistid;
	}

	public int queryMessagePlaylistMark()
	{
		return this.model.messageplaylistmark;
	}

	/**
	 * Sets the mark and leaves messagetimems unchanged. Java picks the overload by the static type
	 * of the second argument: requestMessagePlaylist(5, 12) calls this one with mark 12, while
	 * requestMessagePlaylist(5, 12L) calls the time overload below.
	 */
	public void requestMessagePlaylist(int _playlistID, int _playlistmark)
	{
		this.model.messageplaylistid = _playlistID;
		this.model.messageplaylistmark = _playlistmark;
		broadcast(CSS.ACTION_SEND_PLAYLIST);
	}

	/**
	 * This overload sends the same event as the mark overload but writes messagetimems
	 * instead. messageplaylistmark keeps whatever value it last held. messagetimems is also shared
	 * with requestMessageTime.
	 */
	public void requestMessagePlaylist(int _playlistID, long _playlisttimems)
	{
		this.model.messageplaylistid = _playlistID;
		this.model.messagetimems = _playlisttimems;
		broadcast(CSS.ACTION_SEND_PLAYLIST);
	}

	public void requestCloseTalk()
	{
		broadcast(CSS.ACTION_CLOSE_TALK);
	}

	public void requestOpenTalk()
	{
		broadcast(CSS.ACTION_OPEN_TALK);
	}

	public void requestResetTalk()
	{
		broadcast(CSS.ACTION_RESET_TALK);
	}

	public Feature queryFeature()
	{
		return this.model.feature;
	}

	public void setFeature(Feature _feature)
	{
		this.model.feature = _feature;
	}

	public FullScreenFeature queryFullScreenFeature()
	{
		return this.model.fullscreenfeature;
	}

	public void setFullScreenFeature(FullScreenFeature _fullscreenfeature)
	{
		this.model.fullscreenfeature = _fullscreenfeature;
	}

	public void requestFullScreenFeature(FullScreenFeature _fullscreenfeature)
	{
		// Mode, feature and source are all set before the broadcast, so its receivers see a
		// consistent state. The source is the "panel" content at this moment, and it is null if no
		// content was ever set for "panel".
		setFullScreenMode(true);
		setFullScreenFeature(_fullscreenfeature);

		// remember the panel's content as the full screen source
		setFullScreenSource(queryContent("panel"));

		broadcast(CSS.ACTION_FULLSCREEN_FEATURE);
	}

	/**
	 * requestFullScreenFeature sets this to true; within this class only setFullScreenMode can set
	 * it back to false.
	 */
	public boolean queryFullScreenMode()
	{
		return this.model.fullscreenmode;

	}

	public void setFullScreenMode(boolean _mode)
	{
		this.model.fullscreenmode = _mode;
	}

	public void setFullScreenGalleryIndex(int _index)
	{
		this.model.fullscreengalleryindex = _index;
	}

	public int queryFullScreenGalleryIndex()
	{
		return this.model.fullscreengalleryindex;
	}

	/**
	 * Holds the class captured from the "panel" content by requestFullScreenFeature.
	 */
	public void setFullScreenSource(Class<Content> _source)
	{
		this.model.fullscreensource = _source;
	}

	public Class<Content> queryFullScreenSource()
	{
		return this.model.fullscreensource;
	}

	public void setEvent(int _event)
	{
		this.model.currentevent = _event;
	}

	public int queryCurrentEvent()
	{
		return this.model.currentevent;
	}

	/**
	 * The console mode is stored before ACTION_CONSOLE_MODE is sent, so queryConsoleMode returns
	 * the new mode inside the handler.
	 */
	public void requestConsoleMode(int _mode)
	{
		this.model.consolemode = _mode;
		broadcast(CSS.ACTION_CONSOLE_MODE);
	}

	public int queryConsoleMode()
	{
		return this.model.consolemode;
	}

	public String queryArchiveGroup()
	{
		return this.model.archivegroup;
	}

	public void requestArchiveGroup(String _group)
	{
		// A null group is ignored with no broadcast. Otherwise the current group, when there is
		// one, is pushed before being replaced, and duplicates are not filtered: requesting A,
		// then B, then B again leaves A and B on the stack with B current, and broadcasts three
		// times.
		if (_group != null)
		{
			if (this.model.archivegroup != null)
			{
				// save previous group to the stack
				this.model.archival.push(this.model.archivegroup);
			}

			this.model.archivegroup = _group;

			// broadcast change
			broadcast(CSS.ACTION_ARCHIVE_GROUP);
		}
	}

	/**
	 * Resends ACTION_ARCHIVE_GROUP with the group unchanged, so handlers can react to the current
	 * group again.
	 */
	public void requestArchiveCurrentGroup()
	{
		// broadcast change
		broadcast(CSS.ACTION_ARCHIVE_GROUP);
	}

	public void requestArchivePreviousGroup()
	{
		// Pops until it finds a non-null entry that differs from the current group; null and equal
		// entries are discarded on the way. Continuing the example above, the top B matches the
		// current B and is dropped, then A becomes current with one broadcast and the stack is
		// empty. The group being left is not pushed, and if the stack runs out with no match,
		// nothing changes and nothing is broadcast.
		while (!this.model.archival.isEmpty())
		{
			// get previous group
			String group = this.model.archival.pop();

			// does it exist?
			if (group != null)
			{
				// is it a different group?
				if (!group.equals(this.model.archivegroup))
				{
					// success!
					this.model.archivegroup = group;
					// broadcast change
					broadcast(CSS.ACTION_ARCHIVE_GROUP);
					// Stopping at the first match keeps older entries for later calls.
					break;
				}
			}
		}
	}

	public String queryArchiveEvent()
	{
		return this.model.archiveevent;
	}

	public void setArchiveEvent(String _event)
	{
		this.model.archiveevent = _event;
	}

	public void requestArchiveEvent(String _event)
	{
		setArchiveEvent(_event);
		broadcast(CSS.ACTION_ARCHIVE_EVENT);
	}

	public void requestEaster()
	{
		broadcast(CSS.ACTION_EASTER);
	}

	public void requestBack()
	{
		broadcast(CSS.ACTION_BACK);
	}

	public void requestFling()
	{
		broadcast(CSS.ACTION_FLING);
	}

	public void requestPulse()
	{
		broadcast(CSS.ACTION_PULSE);
	}

	public void requestVideoPlay()
	{
		broadcast(CSS.ACTION_VIDEO_PLAY);
	}

	public void requestTimelineDuration(long duration_ms)
	{
		// Only logs the duration; nothing is stored and no action is broadcast.
		DBG.msg("FSSEController.requestTimelineDuration " + duration_ms);
	}

	public String querySocialPostMethod()
	{
		return this.model.socialpostmethod;
	}

	public void requestSocialPost(int channel, String method)
	{
		// channel is not stored. Only the method is kept, in socialpostmethod.
		this.model.socialpostmethod = method;

		broadcast(CSS.ACTION_POST_SOCIAL);
	}

	public void requestWofPost(String method)
	{
		// Writes the same socialpostmethod field as requestSocialPost but sends ACTION_POST_WOF,
		// so whichever of the two ran last decides what querySocialPostMethod returns.
		this.model.socialpostmethod = method;

		broadcast(CSS.ACTION_POST_WOF);
	}

	public String queryLikeable()
	{
		return this.model.likeable;
	}

	public void requestLike(String _id)
	{
		this.model.likeable = _id;
		broadcast(CSS.ACTION_LIKE);
	}

	// movie settings

	public boolean queryAutoPlay()
	{
		return this.model.autoplay;
	}

	public void requestAutoPlay(boolean _autoplay)
	{
		this.model.autoplay = _autoplay;
		broadcast(CSS.ACTION_AUTOPLAY);
	}

	public boolean queryDownloadAll()
	{
		return this.model.downloadall;
	}

	public void requestDownloadAll(boolean _download)
	{
		this.model.downloadall = _download;
		broadcast(CSS.ACTION_DOWNLOADALL);
	}

	public void requestDownloadAllPop()
	{
		broadcast(CSS.ACTION_SHOW_DOWNLOAD);
	}

	public int queryManualSyncCode()
	{
		return this.model.manualsynccode;
	}

	public void setManualSyncCode(int code)
	{
		this.model.manualsynccode = code;
	}

	public void requestManualSyncFeature(int fileid)
	{
		//play normal sync
		this.model.manualmodefeature = fileid;

		// The feature ID is stored before requestManualSync broadcasts, so listeners can read
		// it. Sync code 0 is passed.
		requestManualSync(0);
	}

	public void setManualSyncFeature(int fileid)
	{
		this.model.manualmodefeature = fileid;
	}

	public int queryManualSyncFeature()
	{
		return this.model.manualmodefeature;
	}

	public void requestManualSync(int code)
	{
		// Turns manual mode on and stores the code before broadcasting; requestManualSyncFeature
		// passes through here with code 0.
		this.model.manualmode = true;
		this.model.manualsynccode = code;
		broadcast(CSS.ACTION_MANUAL_SYNC);
	}

	public void setManualMode(boolean _manual)
	{
		this.model.manualmode = _manual;
	}

	public boolean queryManualMode()
	{
		return this.model.manualmode;
	}

	public void requestManualSyncCancel()
	{
		//cancel manual
		this.model.manualmode = false;

		broadcast(CSS.ACTION_MANUAL_SYNC);
	}

	public Boolean queryFilter(String _filter)
	{
		// Returns a Boolean that is null for a filter never set, unlike getSocialFilter and its
		// siblings, which default to true; unboxing that null into a boolean throws
		// NullPointerException.
		return this.model.filters.get(_filter);
	}

	public Map<String, Boolean> getFilters()
	{
		// Returns the model's own map object, not a copy, so changes made through it go straight
		// into the model without any broadcast.
		return this.model.filters;
	}

	public void setFilter(String _filter, boolean _apply)
	{
		this.model.filters.put(_filter, _apply);
	}

	public void requestReflectFilters()
	{
		// Reflect and apply only broadcast; the filter values themselves live in the map written
		// by setFilter.
		broadcast(CSS.ACTION_REFLECT_FILTERS);
	}

	public void requestApplyFilters()
	{
		broadcast(CSS.ACTION_APPLY_FILTERS);
	}

	public void requestFeatureChange()
	{
		broadcast(CSS.ACTION_FEATURE);
	}

	public int querySecondScreenEventId()
	{
		return this.model.ssevent;
	}

	public void setSecondScreenEventId(int _ssevent)
	{
		this.model.ssevent = _ssevent;
	}

	public void requestSecondScreenEvent(final int eventid)
	{
		this.model.ssevent = eventid;
		broadcast(CSS.ACTION_SS_EVENT);
	}

	public void requestFlingGesture(final FlingGesture flinggesture)
	{
		this.model.flinggesture = flinggesture;
		broadcast(CSS.ACTION_GESTURE_FLING);
	}

	public FlingGesture queryFlingGesture()
	{
		return this.model.flinggesture;
	}

	public void requestFavoritesFilter(String _filter)
	{
		// Shares ACTION_FAVORITES with requestFavorite and refreshFavorites, so handlers cannot
		// tell a filter change from a list change by the action alone.
		this.model.favoritesfilter = _filter;
		broadcast(CSS.ACTION_FAVORITES);
	}

	public String getFavoritesFilter()
	{
		return this.model.favoritesfilter;
	}

	public void requestBookmark()
	{
		broadcast(CSS.ACTION_BOOKMARK);
	}

	public Favorite[] queryFavorites()
	{
		Favorite[] favorites = new Favorite[0];
		// Passing a zero-length array makes toArray allocate one of the right size; an empty map
		// yields an empty array, never null, and the order is the map's iteration order.
		favorites = this.model.favorites.values().toArray(favorites);
		return favorites;
	}

	public Favorite getFavorite(String _id)
	{
		// A null ID returns null before the map is consulted.
		if (_id == null)
		{
			return null;
		}

		return this.model.favorites.get(_id);
	}

	public void addFavorite(Favorite _favorite)
	{
		// Favorites are keyed by their id, so adding one whose id is already present replaces the
		// stored entry; a null favorite or a null id is ignored.
		if (_favorite != null && _favorite.id != null)
		{
			this.model.favorites.put(_favorite.id, _favorite);
		}
	}

	public void removeFavorite(Favorite _favorite)
	{
		if (_favorite != null && _favorite.id != null)
		{
			this.model.favorites.remove(_favorite.id);
		}
	}

	public void requestFavorite(Favorite _favorite)
	{
		// Broadcasts only when the favorite passes the same check addFavorite uses, so a rejected
		// one sends no event.
		if (_favorite != null && _favorite.id != null)
		{
			addFavorite(_favorite);
			broadcast(CSS.ACTION_FAVORITES);
		}
	}

	public void setFavoriteStoreID(String _id, String _sql)
	{
		Favorite favorite = this.model.favorites.get(_id);
		// An ID with no stored favorite finds nothing and the call returns without change.
		if (favorite != null)
		{
			favorite.setStoreID(_sql);
		}
	}

	public void refreshFavorites()
	{
		if (!this.model.favorites.values().isEmpty())
		{
			for (Favorite favorite : this.model.favorites.values())
			{
				// Null values in the map are skipped rather than passed to Favorite.refresh.
				if (favorite != null)
				{
					Favorite.refresh(favorite);
				}
			}
		}
		// Broadcasts even when there are no favorites. It is the same event used by
		// requestFavorite and requestFavoritesFilter.
		broadcast(CSS.ACTION_FAVORITES);
	}

	public void requestFavoriteSaveFile()
	{
		broadcast(CSS.ACTION_FAVORITE_SAVEFILE);
	}

	public void requestFavoriteDeleteFile()
	{
		broadcast(CSS.ACTION_FAVORITE_DELETEFILE);
	}

	public void requestFavoriteRemove()
	{
		broadcast(CSS.ACTION_FAVORITE_REMOVE);
	}

	/**
	 * Walks every NetworkInfo from ConnectivityManager.getAllNetworkInfo and returns true when any
	 * network whose type name is "WIFI" or "MOBILE", compared case-insensitively, is connected;
	 * connected networks of other types do not count. CSSApplication.instance must already exist,
	 * since it supplies the system service.
	 */
	static public boolean isInternetAvailable()
	{
		boolean result = false;

		// if no cellular net, and no connected wifi
		boolean haveConnectedWifi = false;
		boolean haveConnectedMobile = false;

		// check
		ConnectivityManager cm = (ConnectivityManager) CSSApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		for (NetworkInfo ni : netInfo)
		{
			if (ni.getTypeName().equalsIgnoreCase("WIFI"))
				if (ni.isConnected())
					haveConnectedWifi = true;
			if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
				if (ni.isConnected())
					haveConnectedMobile = true;
		}

		if (haveConnectedWifi || haveConnectedMobile)
		{
			result = true;
		}

		return result;

	}

	/**
	 * Same walk as isInternetAvailable, but only a connected "WIFI" network counts, so a device on
	 * mobile data alone gets false.
	 */
	static public boolean isWifiAvailable()
	{
		boolean result = false;
		boolean haveConnectedWifi = false;
		// check
		ConnectivityManager cm = (ConnectivityManager) CSSApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		for (NetworkInfo ni : netInfo)
		{
			if (ni.getTypeName().equalsIgnoreCase("WIFI"))
				if (ni.isConnected())
					haveConnectedWifi = true;
		}
		if (haveConnectedWifi)
		{
			result = true;
		}
		return result;
	}

	public boolean queryIntroVideoPlayed()
	{
		return this.model.introplayed;
	}

	public void setIntroVideoPlayed(boolean played)
	{
		this.model.introplayed = played;

	}

	public void requestUnFling()
	{
		broadcast(CSS.ACTION_UNFLING);
	}

	public void requestHelp(int helpid)
	{
		this.model.helpid = helpid;
		broadcast(CSS.ACTION_SHOW_HELP);
	}

	public int queryHelpId()
	{
		return this.model.helpid;
	}

	public void requestAlert(int alertid)
	{
		this.model.alertid = alertid;
		broadcast(CSS.ACTION_SHOW_ALERT);
	}

	public int queryAlertId()
	{
		return this.model.alertid;
	}

	public void requestTransitionArchives()
	{
		broadcast(CSS.ACTION_TRANS_ARCHIVE);
	}

	public void requestTransitionSyncmovie()
	{
		broadcast(CSS.ACTION_TRANS_SYNCMOVIE);
	}

	public boolean queryMutantsUpdated()
	{
		return this.model.mutantsupdated;
	}

	/**
	 * One-way: nothing in this class sets mutantsupdated back to false, and disableDataWarning and
	 * setDownloadAllVisited are one-way in the same sense.
	 */
	public void setMutantsUpdated()
	{
		this.model.mutantsupdated = true;
	}

	public void disableDataWarning()
	{
		this.model.showdatawarning = false;
	}

	public boolean showDataWarning()
	{
		return this.model.showdatawarning;
	}

	public boolean queryLocked()
	{
		return this.model.locked;
	}

	public void setLocked(boolean _locked)
	{
		this.model.locked = _locked;
	}

	public void requestLaunchBrowser(String _url)
	{
		this.model.browserurl = _url;
		broadcast(CSS.ACTION_LAUNCH_BROWSER);
	}

	public String queryBrowserUrl()
	{
		return this.model.browserurl;
	}

	public void requestOnResume()
	{
		broadcast(CSS.ACTION_ONRESUME);
	}

	public void requestOnPause()
	{
		broadcast(CSS.ACTION_ONPAUSE);
	}

	public void setCastMemberView(boolean _cast)
	{
		this.model.castmemberview = _cast;
	}

	public boolean queryCastMemberView()
	{
		return this.model.castmemberview;
	}

	public void requestCastBack()
	{
		broadcast(CSS.ACTION_CAST_BACK);
	}

	public void notifySyncStateChange()
	{
		broadcast(CSS.ACTION_SYNCSTATE_CHANGE);
	}

	public void requestSortFavorites(int sort)
	{
		// Stores the sort value before ACTION_SORT_FAVORITES so handlers read it with
		// querySortFavorites.
		this.model.favoritessort = sort;
		broadcast(CSS.ACTION_SORT_FAVORITES);
	}

	public int querySortFavorites()
	{
		return this.model.favoritessort;
	}

	public void requestHideSwipeOverlay()
	{
		broadcast(CSS.ACTION_HIDE_SWIPE);
	}

	public void requestFacebookLogout()
	{
		broadcast(CSS.ACTION_FB_LOGOUT);
	}

	public void setDownloadAllVisited()
	{
		this.model.downloadvisited = true;
	}

	public boolean queryDownloadAllVisted()
	{
		return this.model.downloadvisited;
	}

	public void setFeaturePaused(boolean _pause)
	{
		this.model.featurepaused = _pause;
	}

	public boolean queryFeaturePaused()
	{
		return this.model.featurepaused;
	}

	public void setVideoPrefetch(boolean _prefetch)
	{
		this.model.videoprefetch = _prefetch;
	}

	public boolean queryVideoPrefetch()
	{
		return this.model.videoprefetch;
	}

	public void requestCerebroTickerURL(String _url)
	{
		this.model.cbtickerurl = _url;
		broadcast(CSS.ACTION_CB_TICKER_WEBVIEW);
	}

	public String queryCerebroTickerURL()
	{
		return this.model.cbtickerurl;
	}

	public void requestCerebroTickerURLClose()
	{
		broadcast(CSS.ACTION_CB_TICKER_WEB_CLOSE);
	}

	public void requestCerebroTickerURLBrowser()
	{
		broadcast(CSS.ACTION_CB_TICKER_BROWSER);
	}

	public void requestExpandCBTicker()
	{
		broadcast(CSS.ACTION_CB_TICKER_EXPAND);
	}

	public void requestContractCBTicker()
	{
		broadcast(CSS.ACTION_CB_TICKER_CONTRACT);
	}

	public void requestCBAuthFacebook()
	{
		broadcast(CSS.ACTION_CB_AUTH_FB);
	}

	public void requestCBAuthTwitter()
	{
		broadcast(CSS.ACTION_CB_AUTH_TW);
	}

	public void requestCBAuthClose()
	{
		broadcast(CSS.ACTION_CB_AUTH_CLOSE);
	}

	public void requestCBAccessClose()
	{
		broadcast(CSS.ACTION_CB_ACCESS_CLOSE);
	}

	public void requestPopCBTickerFilters()
	{
		broadcast(CSS.ACTION_POP_CB_TICKER_FILTERS);
	}

	public void requestPopCBTickerFiltersClose()
	{
		broadcast(CSS.ACTION_POP_CB_TICKER_FILTERS_CLOSE);
	}

	public void requestTrackerHelp(boolean help)
	{
		// The flag is stored before ACTION_TRACKER_HELP is sent, so queryTrackerHelp tells the
		// handler which way it was set.
		this.model.trackerhelp = help;
		broadcast(CSS.ACTION_TRACKER_HELP);
	}

	public boolean queryTrackerHelp()
	{
		return this.model.trackerhelp;
	}

	public void requestCBReturnDialogClose()
	{
		broadcast(CSS.ACTION_CB_RETURN_CLOSE);
	}

	public void setMutantProfile(String _profile)
	{
		this.model.mutant_profile = _profile;
	}

	public void requestMutantProfile(String _profile)
	{
		setMutantProfile(_profile);
		broadcast(CSS.ACTION_MUTANT_PROFILE);
	}

	public String queryMutantProfile()
	{
		return this.model.mutant_profile;
	}

	public void setUnlockedMutant(String _mutant)
	{
		this.model.unlockedmutant = _mutant;
	}

	public String queryUnlockedMutant()
	{
		return this.model.unlockedmutant;
	}

	public void requestMutantEvent(String _mutant)
	{
		// Stores the mutant name first so the handler of ACTION_MUTANT_EVENT reads it through
		// queryUnlockedMutant.
		setUnlockedMutant(_mutant);
		broadcast(CSS.ACTION_MUTANT_EVENT);
	}

	public void setHelpShown(boolean help)
	{
		this.model.helpshown = help;
	}

	public boolean queryHelpShown()
	{
		return this.model.helpshown;
	}

	public void requestSkip()
	{
		broadcast(CSS.ACTION_SKIP);
	}

	public void setTwitterToken(AccessToken token)
	{
		this.model.twittertoken = token;
	}

	public AccessToken queryTwitterToken()
	{
		return this.model.twittertoken;
	}

	public void setTrackerPosition(int position)
	{
		this.model.trackerposition = position;
	}

	public int queryTrackerPosition()
	{
		return this.model.trackerposition;
	}

	/**
	 * Package-private, and the only method in this class that hands the model to Model.save; open
	 * and close do not call it.
	 */
	void save(Context _context)
	{
		Model.save(_context, this.model);
	}

	public void setThirdPartyError(String message)
	{
		this.model.thirdpartyerrormessage = message;
	}

	public String queryThirdPartyError()
	{
		return this.model.thirdpartyerrormessage;
	}

	public void setTickerTimestamp(long __timestamp)
	{
		this.model.tickertimestamp = __timestamp;
	}

	public long queryTickerTimestamp()
	{
		return this.model.tickertimestamp;
	}

	public void requestTickerSearch(String filter)
	{
		// Stores the filter and sends ACTION_CB_TICKER_SEARCH; setTickerSearch writes the same
		// field without a broadcast, and clearTickerSearch sets it to an empty string under a
		// different action.
		this.model.tickerfilter = filter;

		broadcast(CSS.ACTION_CB_TICKER_SEARCH);
	}

	public void setTickerSearch(String filter)
	{
		this.model.tickerfilter = filter;
	}

	public void clearTickerSearch()
	{
		// Clearing stores an empty string, not null, and sends ACTION_CB_TICKER_CLEAR_SEARCH rather
		// than the ACTION_CB_TICKER_SEARCH used by requestTickerSearch.
		this.model.tickerfilter = "";

		broadcast(CSS.ACTION_CB_TICKER_CLEAR_SEARCH);
	}

	public String queryTickerSearch()
	{
		return this.model.tickerfilter;
	}

	public void requestTickerFilter()
	{
		broadcast(CSS.ACTION_CB_TICKER_FILTER);

	}

	public void setSocialFilter(String filter, boolean state)
	{
		this.model.socialfilters.put(filter, state);
	}

	/**
	 * Reading an unknown name first stores true for it, so this getter can add entries: the first
	 * getSocialFilter("x") stores and returns true, and after setSocialFilter("x", false) it
	 * returns false.
	 */
	public boolean getSocialFilter(String name)
	{
		if (!this.model.socialfilters.containsKey(name))
		{
			this.model.socialfilters.put(name, true);
		}
		return this.model.socialfilters.get(name);

	}

	public void setAccountFilter(String filter, boolean state)
	{
		this.model.accountfilters.put(filter, state);
	}

	/**
	 * Same default-to-true insertion as getSocialFilter, applied to the account filter map.
	 */
	public boolean getAccountFilter(String name)
	{
		if (!this.model.accountfilters.containsKey(name))
		{
			this.model.accountfilters.put(name, true);
		}
		return this.model.accountfilters.get(name);

	}

	public void setMovieFilter(String filter, boolean state)
	{
		this.model.moviefilters.put(filter, state);

	}

	/**
	 * Same default-to-true insertion as getSocialFilter, applied to the movie filter map.
	 */
	public boolean getMovieFilter(String name)
	{
		if (!this.model.moviefilters.containsKey(name))
		{
			this.model.moviefilters.put(name, true);
		}
		return this.model.moviefilters.get(name);

	}

	public void setNotificationFrequency(int frequency)
	{
		this.model.notificationfrequency = frequency;

	}

	public int getNotificationFrequency()
	{
		return this.model.notificationfrequency;

	}

	public void setNotificationSound(int sound)
	{
		this.model.notificationsound = sound;
	}

	public int getNotificationSound()
	{
		return this.model.notificationsound;
	}

	public void setNotificationVibrate(boolean vibrate)
	{
		this.model.notificationvibrate = vibrate;
	}

	public boolean getNotificationVibrate()
	{
		return this.model.notificationvibrate;
	}

	public void setWebviewScale(int webviewscale)
	{
		this.model.webviewscale = webviewscale;
	}

	public int queryWebviewScale()
	{
		return this.model.webviewscale;
	}

	public void setWofPaneWidth(int width)
	{
		this.model.wofpanewidth = width;
	}

	public int queryWofPaneWidth()
	{
		return this.model.wofpanewidth;
	}

	public void setWofPaneHeight(int height)
	{
		this.model.wofpaneheight = height;
	}

	public int queryWofPaneHeight()
	{
		return this.model.wofpaneheight;
	}
}
