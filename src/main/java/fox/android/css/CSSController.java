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
 * Process-wide controller that keeps UI and playback state in one Model. set* methods only write
 * the model. request* methods write the model first and then broadcast an event code, so listeners
 * that call query* see the new value. Every accessor reads this.model, which stays null until
 * open() has run.
 */
public class CSSController extends Controller
{
	/**
	 * Created eagerly when the class loads. The private constructor makes this the only instance.
	 */
	public static CSSController instance = new CSSController();

	private CSSController()
	{}

	// model
	private Model model;

	@Override
	public void open(Context _context)
	{
		DBG.msg("FSSEController.open");
		super.open(_context);

		// The model has to be loaded before PlaylistManager opens and before any query or set
		// call, since every accessor dereferences it.
		this.model = Model.load(_context);
		
		PlaylistManager.instance.open(_context);
	}

	@Override
	public void close()
	{
		// Managers are closed before super.close(), in the reverse of the order open() sets things
		// up. The model is not persisted here; that happens only through save().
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

	public void requestToggleSync()
	{
		setSync(!this.model.sync);
		broadcast(3022);
	}

	public void requestSync(boolean _sync)
	{
		setSync(_sync);
		broadcast(3022);
	}

	public void requestSyncToApp()
	{
		broadcast(3039);
	}

	public void requestSyncPopup()
	{
		broadcast(3040);
	}

	//
	// sliding panels
	//

	public void setRevealContents(boolean _reveal)
	{
		this.model.contentsrevealed = _reveal;
	}

	public void requestRevealContents()
	{
		this.model.contentsrevealed = true;
		broadcast(3001);
	}

	public void requestConcealContents()
	{
		this.model.contentsrevealed = false;
		broadcast(3002);
	}

	public void requestFocusContents()
	{
		broadcast(3003);
	}

	public void setRevealOptions(boolean _reveal)
	{
		this.model.optionsrevealed = _reveal;
	}

	public void requestRevealOptions()
	{
		this.model.optionsrevealed = true;
		broadcast(3004);
	}

	public void requestConcealOptions()
	{
		this.model.optionsrevealed = false;
		broadcast(3005);
	}

	public void requestFocusOptions()
	{
		broadcast(3006);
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
		return this.model.contents.get(_panel);
	}

	public void setContent(String _panel, Class<Content> _class)
	{
		// A null panel is ignored without notice.
		if (_panel != null)
		{
			this.model.contents.put(_panel, _class);
		}
	}

	public void requestContent(String _panel, Class<Content> _class)
	{
		setContent(_panel, _class);
		// Broadcasts even when setContent ignored a null panel.
		broadcast(3007);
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

	public void requestFeatureTimeMS(long _timems)
	{
		setFeatureTimeMS(_timems);
		broadcast(3008);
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
		broadcast(3009);
	}

	public PlaybackStatus queryPlaybackStatus()
	{
		return this.model.playbackstatus;
	}

	public void setPlaybackStatus(PlaybackStatus _status)
	{
		this.model.playbackstatus = _status;
	}

	public void requestPlaybackStatus(PlaybackStatus _status)
	{
		setPlaybackStatus(_status);
		broadcast(3016);
	}

	public void requestPopHelp(String _page)
	{
		this.model.pophelp = _page;
		broadcast(3060);
	}

	public String queryPopHelp()
	{
		return this.model.pophelp;
	}

	public void requestPopDownload(PopupDownloadAll.ACTION _type)
	{
		this.model.popdownload = _type;
		broadcast(3062);
	}

	public PopupDownloadAll.ACTION queryPopDownload()
	{
		return this.model.popdownload;
	}

	public void requestPopDownloadFirstView()
	{
		broadcast(3082);
	}

	public void requestPopDownloadFirstViewClose()
	{
		broadcast(3083);
	}

	public boolean isFeaturePlaylist(int _playlist)
	{
		// Inclusive range: 800 and 850 are feature playlists, 799 and 851 are not.
		return (_playlist >= 800 && _playlist <= 850);
	}

	public boolean isTopMenuPlaylist(int _playlist)
	{
		// Always false, whatever the ID.
		return false;
	}

	public boolean isRogueFeature()
	{
		// 801 falls inside the isFeaturePlaylist range, so a rogue feature also counts as a
		// feature playlist.
		return this.model.playbackstatus.playlistID == 801;
	}

	public boolean queryCanRemotePlayPause(int playlistID)
	{
		boolean result = false;
		// Play/pause is refused for IDs 233 through 243 inclusive and for 131 and 133. Example:
		// 232 and 244 give true, 233 and 243 give false.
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
		// Only IDs 325 and 326 are refused; every other ID, negatives included, is allowed.
		if (playlistID != 325 && playlistID != 326)
		{
			result = true;
		}
		return result;
	}

	public boolean queryCanRemoteSkipNext(int playlistID)
	{
		boolean result = false;
		// Same two refused IDs as queryCanRemoteTopMenu.
		if (playlistID != 325 && playlistID != 326)
		{
			result = true;
		}
		return result;
	}

	public void requestMessagePlayPause()
	{
		broadcast(3010);
	}

	public void requestMessageRate(float _rate)
	{
		this.model.messagerate = _rate;
		broadcast(3011);
	}

	public void requestMessageKey(int _keycode)
	{
		this.model.messagekeycode = _keycode;
		broadcast(3012);
	}

	public void requestMessageTime(long _timems)
	{
		this.model.messagetimems = _timems;
		broadcast(3013);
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
		broadcast(3024);
	}

	public void requestMessageStepForward()
	{
		broadcast(3025);
	}

	public int queryMessagePlaylistId()
	{
		return this.model.messageplaylistid;
	}

	public int queryMessagePlaylistMark()
	{
		return this.model.messageplaylistmark;
	}

	public void requestMessagePlaylist(int _playlistID, int _playlistmark)
	{
		this.model.messageplaylistid = _playlistID;
		this.model.messageplaylistmark = _playlistmark;
		broadcast(3035);
	}

	/**
	 * This overload sends the same event 3035 as the mark overload but writes messagetimems
	 * instead. messageplaylistmark keeps whatever value it last held. messagetimems is also shared
	 * with requestMessageTime.
	 */
	public void requestMessagePlaylist(int _playlistID, long _playlisttimems)
	{
		this.model.messageplaylistid = _playlistID;
		this.model.messagetimems = _playlisttimems;
		broadcast(3035);
	}

	public void requestCloseTalk()
	{
		broadcast(3052);
	}

	public void requestOpenTalk()
	{
		broadcast(3053);
	}

	public void requestResetTalk()
	{
		broadcast(3059);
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
		// Mode, feature and source are all set before the broadcast, so receivers of 3017 see a
		// consistent state. The source is the "panel" content at this moment, and it is null if no
		// content was ever set for "panel".
		setFullScreenMode(true);
		setFullScreenFeature(_fullscreenfeature);

		// remember the panel's content as the full screen source
		setFullScreenSource(queryContent("panel"));

		broadcast(3017);
	}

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

	public void requestConsoleMode(int _mode)
	{
		this.model.consolemode = _mode;
		broadcast(3021);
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
		// A null group is ignored entirely, with no state change and no broadcast.
		if (_group != null)
		{
			// The first group has no predecessor, so nothing is pushed for it. Requesting the same
			// group twice pushes a duplicate, which requestArchivePreviousGroup later skips.
			if (this.model.archivegroup != null)
			{
				// save previous group to the stack
				this.model.archival.push(this.model.archivegroup);
			}

			this.model.archivegroup = _group;

			// broadcast change
			broadcast(3018);
		}
	}

	public void requestArchiveCurrentGroup()
	{
		// broadcast change
		broadcast(3018);
	}

	public void requestArchivePreviousGroup()
	{
		// Pops entries until it finds one that is non-null and differs from the current group.
		// Entries equal to the current group are thrown away. Example: stack A,B,B with B on top
		// and current B gives current A and one broadcast. If the stack runs out, nothing changes
		// and nothing is broadcast.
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
					broadcast(3018);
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
		broadcast(3019);
	}

	public void requestEaster()
	{
		broadcast(3067);
	}

	public void requestBack()
	{
		broadcast(3020);
	}

	public void requestFling()
	{
		broadcast(3023);
	}

	public void requestPulse()
	{
		broadcast(3026);
	}

	public void requestVideoPlay()
	{
		broadcast(3029);
	}

	public void requestTimelineDuration(long duration_ms)
	{
		// Only logs the duration; nothing is stored and nothing is broadcast.
		DBG.msg("FSSEController.requestTimelineDuration " + duration_ms);
	}

	public String querySocialPostMethod()
	{
		return this.model.socialpostmethod;
	}

	public void requestSocialPost(int channel, String message)
	{
		// channel is not stored. Only the message is kept, in socialpostmethod.
		this.model.socialpostmethod = message;

		broadcast(3027);
	}

	public void requestWofPost(String message)
	{
		// Writes the same field as requestSocialPost but sends a different event.
		this.model.socialpostmethod = message;

		broadcast(3034);
	}

	public String queryLikeable()
	{
		return this.model.likeable;
	}

	public void requestLike(String _id)
	{
		this.model.likeable = _id;
		broadcast(3037);
	}

	// movie settings

	public boolean queryAutoPlay()
	{
		return this.model.autoplay;
	}

	public void requestAutoPlay(boolean _autoplay)
	{
		this.model.autoplay = _autoplay;
		broadcast(3030);
	}

	public boolean queryDownloadAll()
	{
		return this.model.downloadall;
	}

	public void requestDownloadAll(boolean _download)
	{
		this.model.downloadall = _download;
		broadcast(3031);
	}

	public void requestDownloadAllPop()
	{
		broadcast(3061);
	}

	public int queryManualSyncCode()
	{
		return this.model.manualsynccode;
	}

	public void setManualSyncCode(int mode)
	{
		this.model.manualsynccode = mode;
	}

	public void requestManualSyncFeature(int fileid)
	{
		//play normal sync
		this.model.manualmodefeature = fileid;

		// The feature ID is stored before requestManualSync broadcasts 3032, so listeners can read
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

	public void requestManualSync(int mode)
	{
		this.model.manualmode = true;
		this.model.manualsynccode = mode;
		broadcast(3032);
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

		broadcast(3032);
	}

	/**
	 * Returns null for a filter that was never set. Callers that unbox it to boolean must check
	 * for null first.
	 */
	public Boolean queryFilter(String _filter)
	{
		return this.model.filters.get(_filter);
	}

	public Map<String, Boolean> getFilters()
	{
		// This is the model's own map, not a copy, so changes through it change the model.
		return this.model.filters;
	}

	public void setFilter(String _filter, boolean _apply)
	{
		this.model.filters.put(_filter, _apply);
	}

	public void requestReflectFilters()
	{
		broadcast(3051);
	}

	public void requestApplyFilters()
	{
		broadcast(3033);
	}

	public void requestFeatureChange()
	{
		broadcast(3028);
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
		broadcast(3036);
	}

	public void requestFlingGesture(final FlingGesture flinggesture)
	{
		this.model.flinggesture = flinggesture;
		broadcast(3041);
	}

	public FlingGesture queryFlingGesture()
	{
		return this.model.flinggesture;
	}

	public void requestFavoritesFilter(String _filter)
	{
		this.model.favoritesfilter = _filter;
		// Same event code as requestFavorite and refreshFavorites, so receivers cannot tell from
		// the code alone which one fired.
		broadcast(3043);
	}

	public String getFavoritesFilter()
	{
		return this.model.favoritesfilter;
	}

	public void requestBookmark()
	{
		broadcast(3042);
	}

	public Favorite[] queryFavorites()
	{
		// A zero-length array lets toArray allocate one of the right size. An empty map gives an
		// empty array, never null. The order follows the map's iteration order.
		Favorite[] favorites = new Favorite[0];
		favorites = this.model.favorites.values().toArray(favorites);
		return favorites;
	}

	public Favorite getFavorite(String _id)
	{
		if (_id == null)
		{
			return null;
		}

		return this.model.favorites.get(_id);
	}

	public void addFavorite(Favorite _favorite)
	{
		// A favorite without an ID is dropped. An existing favorite with the same ID is replaced.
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
		// Broadcasts only when the favorite was actually added.
		if (_favorite != null && _favorite.id != null)
		{
			addFavorite(_favorite);
			broadcast(3043);
		}
	}

	public void setFavoriteStoreID(String _id, String _sql)
	{
		Favorite favorite = this.model.favorites.get(_id);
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
				if (favorite != null)
				{
					Favorite.refresh(favorite);
				}
			}
		}
		// Broadcasts even when there are no favorites. 3043 is the same event used by
		// requestFavorite and requestFavoritesFilter.
		broadcast(3043);
	}

	public void requestFavoriteSaveFile()
	{
		broadcast(3044);
	}

	public void requestFavoriteDeleteFile()
	{
		broadcast(3045);
	}

	public void requestFavoriteRemove()
	{
		broadcast(3046);
	}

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

	static public boolean isWifiAvailable()
	{
		boolean result = false;
		boolean haveConnectedWifi = false;
		// check
		ConnectivityManager cm = (ConnectivityManager) CSSApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Unlike isInternetAvailable, a connected mobile network does not count here.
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
		broadcast(3047);
	}

	public void requestHelp(int helpid)
	{
		this.model.helpid = helpid;
		broadcast(3048);
	}

	public int queryHelpId()
	{
		return this.model.helpid;
	}

	public void requestAlert(int alertid)
	{
		this.model.alertid = alertid;
		broadcast(3055);
	}

	public int queryAlertId()
	{
		return this.model.alertid;
	}

	public void requestTransitionArchives()
	{
		broadcast(3049);
	}

	public void requestTransitionSyncmovie()
	{
		broadcast(3050);
	}

	public boolean queryMutantsUpdated()
	{
		return this.model.mutantsupdated;
	}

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
		broadcast(3054);
	}

	public String queryBrowserUrl()
	{
		return this.model.browserurl;
	}

	public void requestOnResume()
	{
		broadcast(3058);
	}

	public void requestOnPause()
	{
		broadcast(3057);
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
		broadcast(3063);
	}

	public void notifySyncStateChange()
	{
		broadcast(3056);
	}

	public void requestSortFavorites(int sort)
	{
		this.model.favoritessort = sort;
		broadcast(3064);
	}

	public int querySortFavorites()
	{
		return this.model.favoritessort;
	}

	public void requestHideSwipeOverlay()
	{
		broadcast(3065);
	}

	public void requestFacebookLogout()
	{
		broadcast(3066);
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
		broadcast(3069);
	}

	public String queryCerebroTickerURL()
	{
		return this.model.cbtickerurl;
	}

	public void requestCerebroTickerURLClose()
	{
		broadcast(3068);
	}

	public void requestCerebroTickerURLBrowser()
	{
		broadcast(3072);
	}

	public void requestExpandCBTicker()
	{
		broadcast(3070);
	}

	public void requestContractCBTicker()
	{
		broadcast(3071);
	}

	public void requestCBAuthFacebook()
	{
		broadcast(3073);
	}

	public void requestCBAuthTwitter()
	{
		broadcast(3074);
	}

	public void requestCBAuthClose()
	{
		broadcast(3075);
	}

	public void requestCBAccessClose()
	{
		broadcast(3076);
	}

	public void requestPopCBTickerFilters()
	{
		broadcast(3084);
	}

	public void requestPopCBTickerFiltersClose()
	{
		broadcast(3085);
	}

	public void requestTrackerHelp(boolean help)
	{
		this.model.trackerhelp = help;
		broadcast(3077);
	}

	public boolean queryTrackerHelp()
	{
		return this.model.trackerhelp;
	}

	public void requestCBReturnDialogClose()
	{
		broadcast(3078);
	}

	public void setMutantProfile(String _profile)
	{
		this.model.mutant_profile = _profile;
	}

	public void requestMutantProfile(String _profile)
	{
		setMutantProfile(_profile);
		broadcast(3080);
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
		setUnlockedMutant(_mutant);
		broadcast(3081);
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
		broadcast(3079);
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
	 * Package-private. This is the only place in this class that persists the model.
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
		this.model.tickerfilter = filter;

		broadcast(3086);
	}

	public void setTickerSearch(String filter)
	{
		this.model.tickerfilter = filter;
	}

	public void clearTickerSearch()
	{
		// Clearing stores an empty string, not null, and sends 3088 rather than the 3086 used by
		// requestTickerSearch.
		this.model.tickerfilter = "";

		broadcast(3088);
	}

	public String queryTickerSearch()
	{
		return this.model.tickerfilter;
	}

	public void requestTickerFilter()
	{
		broadcast(3087);

	}

	public void setSocialFilter(String filter, boolean state)
	{
		this.model.socialfilters.put(filter, state);
	}

	public boolean getSocialFilter(String name)
	{
		// The getter has a side effect. An unknown name is stored as true, so filters default to
		// enabled and the map grows with every new name queried. The same rule applies to
		// getAccountFilter and getMovieFilter.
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

	public boolean getMovieFilter(String name)
	{
		if (!this.model.moviefilters.containsKey(name))
		{
			this.model.moviefilters.put(name, true);
		}
		return this.model.moviefilters.get(name);

	}

	public void setNotificationFrequency(int frequency_minutes)
	{
		this.model.notificationfrequency = frequency_minutes;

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
