/*
 * Drives a vertical "wheel" of events: one large active pane in the middle with up to three
 * smaller panes on each side, all filled from an event list (or, in gallery mode, from a list of
 * downloaded files). `position` indexes that list and is the state most methods share. Touch input
 * goes through a gesture detector to `up`, `down`, `tap` and `fling`. Broadcast actions go through
 * `action` to `_action`, which redraws with `update` or `galleryUpdate`. In second-screen mode the
 * feature time, or a handler pulse once a second during manual sync, selects the event whose start
 * time brackets it. Turntable content is downloaded through a cache whose completion callbacks
 * redraw the wheel.
 */
package fox.android.css;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fox.android.css.models.CSSEvent;
import fox.android.css.models.CSSEventManager;
import fox.android.css.models.Cache;
import fox.android.css.models.CacheManager;
import fox.android.css.models.ContentReference;
import fox.android.css.models.FSSEContent;
import fox.android.css.models.FSSEContentManager;
import fox.android.css.models.Favorite;
import fox.android.css.models.PlaybackStatus;
import fox.android.css.models.Playlist;
import fox.android.css.models.PlaylistManager;
import fox.android.css.models.StorageManager;
import fox.android.css.models.ThirdPartyManager;
import fox.android.css.view.PopupSync;
import fox.android.css.view.VideoView;
import fox.android.css.view.WOFAPaneView;
import fox.android.css.view.WOFPaneView;
import fox.android.css.view.WelcomeView;

import jargon.android.social.Facebooker;
import jargon.android.social.Twitterer;
import jargon.android.x.Actions;
import jargon.android.x.DBG;
import jargon.android.x.Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

/**
 * Screen content for the event wheel. It receives handler messages for the manual-sync pulse and
 * the sync-to-app poll, app-wide actions, social login callbacks and cache download callbacks.
 */
public class CFWof extends Content implements
	Handler.Callback,
	Actions.Receiver,
	Facebooker.Listener,
	Twitterer.Listener,
	CacheManager.Listener
{
	static private final float		SCREEN_BASE_WIDTH		= 1280;
	/**
	 * Fraction of the screen width given to the active pane. On a 1280 px wide screen, 1280 ×
	 * .6421875 = 822, which is WOF_BASE_WIDTH. The field is static and onCreateView overwrites it
	 * with .75 on screens that are not large, so every later pane sizing uses the new value.
	 */
	private static float			WOF_SCREEN_RATIO		= .6421875f;
	/**
	 * Pane height is its width times this ratio, so an 822 px wide pane is about 492 px high,
	 * matching WOF_BASE_HEIGHT.
	 */
	private static final float		WOF_ASPECT_RATIO		= .5985401f;
	private static final float		WOF_BASE_HEIGHT			= 492;
	private static final float		WOF_BASE_WIDTH			= 822;
	private static final float		WOF_SECOND_WIDTH		= 686;
	private static final float		WOF_THIRD_WIDTH			= 571;
	private static final float		WOF_FOURTH_WIDTH			= 476;
	/**
	 * Each neighbour ratio equals its width constant divided by the base width: 686/822 ≈ .83455,
	 * 571/822 ≈ .69465 and 476/822 ≈ .57908. Panes one, two and three steps from the active pane
	 * use these ratios.
	 */
	private static final float		WOF_SECOND_RATIO		= .8345499f;
	private static final float		WOF_THIRD_RATIO			= .6946472f;
	private static final float		WOF_FOURTH_RATIO		= .5790754f;
	
	/**
	 * Self-rescheduling message that advances the simulated feature time while manual sync runs.
	 */
	static final private int		MESSAGE_MANUAL_PULSE	= 501;
	/**
	 * Self-rescheduling message that polls, once a second, until the app's feature time reaches
	 * the requested event.
	 */
	static final private int		MESSAGE_SYNCTOAPP		= 502;
	
	/**
	 * Delay between pulses and between sync polls, in milliseconds.
	 */
	static final private long		PULSE_INTERVAL			= 1000;
	
	/**
	 * Current events shown on the wheel. Every access locks the list itself, and other methods
	 * work on array snapshots taken under that lock.
	 */
	private final List<CSSEvent>	eventlist				= new LinkedList<CSSEvent>();
	
	private TextView				f1footer;
	private TextView				f2footer;
	private TextView				f3footer;
	private TextView				aheader;
	private TextView				h1header;
	private TextView				h2header;
	private TextView				h3header;

	private TextView				abdid;
	private TextView				h1bdid;
	private TextView				h2bdid;
	private TextView				h3bdid;
	private TextView				f1bdid;
	private TextView				f2bdid;
	private TextView				f3bdid;
	
	/**
	 * Holds the active event's component (video, turntable, web view or placeholder). It is
	 * emptied and refilled on every update.
	 */
	private FrameLayout				componentholder;
	
	/**
	 * When this overlay is visible, an upward swipe flings the event instead of moving to the
	 * previous one. ACTION_FLING toggles it.
	 */
	private View					flickoverlay;
	private View					swipeoverlay;
	
	private Button					flingbutton;
	/**
	 * Shown 800 ms after a fling. While it is visible, onPause and update call unfling first.
	 */
	private View					postflick;
	
	/**
	 * Created in onCreate and set to null in onDestroy. Every post checks for null, so late
	 * callbacks do nothing after destruction.
	 */
	private Handler					handler;
	/**
	 * Busy indicator. While it is visible, taps, ACTION_FLING and ACTION_POST_WOF are ignored.
	 */
	private View					progress;
	
	private WOFPaneView				h3pane;
	private WOFPaneView				h2pane;
	private WOFPaneView				h1pane;
	private WOFAPaneView			apane;
	private WOFPaneView				f1pane;
	private WOFPaneView				f2pane;
	private WOFPaneView				f3pane;
	
	private ImageView				h3thumb;
	private ImageView				h2thumb;
	private ImageView				h1thumb;
	private ImageView				athumb;
	private ImageView				f1thumb;
	private ImageView				f2thumb;
	private ImageView				f3thumb;
	
	/**
	 * Download cache for the current turntable event. It is compared by URL in update and finished
	 * to decide whether a download is still wanted.
	 */
	private Cache					cache;
	
	/**
	 * When true, unfling unpauses the first VideoView in the component holder and then clears the
	 * flag.
	 */
	private boolean					videoplayfling;
	
	/**
	 * Fling progress: NONE → REQUESTED when fling() asks for a playlist, → STARTED when playback
	 * reports that playlist, → ENDED when playback moves off it.
	 */
	static final private int		FLING_STATE_NONE	= 0;
	static final private int		FLING_STATE_REQUESTED	= 1;
	static final private int		FLING_STATE_STARTED	= 2;
	static final private int		FLING_STATE_ENDED	= 3;
	
	private final PopupSync			syncpopup			= new PopupSync();
	
	/**
	 * Files from the last finished cache. In gallery mode `position` indexes this list, and every
	 * access locks it.
	 */
	private final List<File>		cachelist			= new LinkedList<File>();
	
	/**
	 * Index of the active pane in eventlist, or in cachelist during gallery mode. up/down can move
	 * it one past either end, and the update methods then wrap it or stop.
	 */
	private int						position;
	/**
	 * When true, positions and neighbour indices wrap around the ends of the list.
	 */
	private boolean					looping;
	/**
	 * Simulated feature time in ms while manual sync runs. -1 means manual sync is inactive, and
	 * manualsynctoevent uses that to decide whether to start the pulse.
	 */
	private long					manualsynctime			= -1;
	/**
	 * Wall-clock time of the previous manual pulse. The next pulse adds the difference to
	 * manualsynctime.
	 */
	private long					manualsyncdelay			= -1;
	/**
	 * Switches the wheel from events to the files in cachelist. In this mode event 0 is the event
	 * that owns the gallery.
	 */
	private boolean					archivegallery;
	/**
	 * In gallery mode, lets favorites be keyed per file ("eventid:filename") instead of per event.
	 */
	private boolean					allowsinglefavorites	= true;
	/**
	 * Set in onPause so that onResume reloads the event list. onViewCreated clears it, so the
	 * first resume does not reload twice.
	 */
	private boolean					apppause	= false;
	private int						flingstate			= FLING_STATE_NONE;
	/**
	 * Playlist id requested by the last fling. -1 means none.
	 */
	private int						flungplaylist		= -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The large layout is the default; the switch only overrides it for small and medium
		// screens.
		int wofLayout = R.layout.wof_l;

		switch(Configuration.getScreenSize())
		{
			case Configuration.SMALL:
				wofLayout = R.layout.wof_s;
				break;
			case Configuration.MEDIUM:
				wofLayout = R.layout.wof_m;
				break;
		}
		
		// Screens that are not large give the active pane 75% of the width instead of the
		// large-screen ratio.
		if (!Configuration.isLargeScreen()) WOF_SCREEN_RATIO = .75F;

		return inflater.inflate(wofLayout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		try
		{
			// open() binds views and loads events. The touch listener is then attached to the
			// active pane so that swipes and taps reach the gesture detector.
			apppause = false;
			open();
			
			flingsource(apane);
		}
		catch (Exception x)
		{
			DBG.msg(x);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);			

		// The handler runs handleMessage on this thread's looper. It must exist before onResume,
		// which may start manual sync.
		handler = new Handler(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		try
		{
			// Fling tracking is reset on every resume, so a fling started before pausing is not
			// followed.
			flingstate = FLING_STATE_NONE;
			flungplaylist = -1;
			
			Actions.register(getActivity(), this);
			
			// Restores the position that onPause saved into the controller.
			position = CSSController.instance.queryCurrentEvent();
			
			// The event list is reloaded only when returning from a pause, because open() has
			// already loaded it on first creation.
			if (apppause)	resetEvents();
			
			apppause	= false;
			
			// The manual sync code is read and cleared at once so it acts only on this resume.
			int manualcode = CSSController.instance.queryManualSyncCode();
			CSSController.instance.setManualSyncCode(-1);

			// Priority: a pending manual sync code first, then a pending second-screen event id (>
			// 0), otherwise a plain redraw at the restored position.
			if (manualcode >= 0)
			{
				manualsynctoevent(manualcode);
			}
			else
			{
				CSSController.instance.setManualMode(false);
				
				int eventid = CSSController.instance.querySecondScreenEventId();
				CSSController.instance.setSecondScreenEventId(-1);
				
				if (eventid > 0)
				{
					jumptoevent(eventid);
				}
				else
				{
					update();
				}
			}
		}
		catch (Exception x)
		{
			DBG.msg(x);
		}
	}

	@Override
	public boolean handleMessage(Message message)
	{
		if (message != null)
		{
			try
			{
				Util.assertUIThread();

				switch (message.what)
				{
					// Elapsed wall time since the previous pulse is added to the simulated time.
					// Example: manualsynctime 60000 and a pulse 1003 ms after the last gives
					// 61003. When manualsyncdelay is -1 the delta is 0.
					case MESSAGE_MANUAL_PULSE:

						long pulsetime		= System.currentTimeMillis();
						long pulsedelta		= 0;
						
						if (manualsyncdelay > 0)
						{
							pulsedelta = pulsetime - manualsyncdelay;
						}
						
						manualsyncdelay = pulsetime;
						
						manualsynctime = manualsynctime + pulsedelta;
						
						synceventtotime(manualsynctime);

						if (handler != null)
						{
							// Reschedules itself, forming a loop that ends only when
							// killManualSync or onDestroy removes the pending message.
							handler.sendEmptyMessageDelayed(MESSAGE_MANUAL_PULSE, PULSE_INTERVAL);
						}
						break;

					// Polls until the app's feature time is strictly within 5000 ms either side of
					// the active event's start. Example: start 120000 and feature time 116000 give
					// the range 111000–121000, so sync is requested and the spinner hidden.
					// Otherwise it polls again after a second.
					case MESSAGE_SYNCTOAPP:

						CSSEvent	event	= getEvent(position);
						
						if (event != null)
						{
							long	currentfeaturetime	= CSSController.instance.queryFeatureTimeMS();
							long	buffertop			= currentfeaturetime + 5000;
							long	bufferbottom		= currentfeaturetime - 5000;
							
							DBG.msg("check pending sync request: requested time = " + event.getStartTime() + " current time = " + currentfeaturetime);
							
							if (event.getStartTime() > bufferbottom && event.getStartTime() < buffertop)
							{
								if (progress != null)
								{
									progress.setVisibility(View.GONE);
								}
								
								CSSController.instance.requestSync(true);
							}
							else
							{
								if (handler != null)
								{
									handler.sendEmptyMessageDelayed(MESSAGE_SYNCTOAPP, PULSE_INTERVAL);
								}
							}
						}
						break;
				}
			}
			catch (Exception x)
			{
				DBG.msg(x);
			}
		}
		// Every message counts as handled, including null and unknown codes.
		return true;
	}

	@Override
	public void action(int action)
	{
		try
		{
			// Exceptions from any action handler are logged here instead of reaching the
			// broadcaster.
			_action(action);
		}
		catch (Exception x)
		{
			DBG.msg(x);
		}
	}

	@Override
	public void cached(Cache _cache, File file)
	{

	}

	@Override
	public void finished(final Cache _cache)
	{
		// A finished download is used only if no cache is held or it matches the held cache's URL.
		// A download for an event the user has already left is dropped.
		if ( cache == null || _cache.contentreference.url.equals(cache.contentreference.url) )
		{
			// The view work is posted to the view's thread because it touches views.
			Runnable action = new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						synchronized(cachelist)
						{
							// The file list is replaced as a whole under its lock, so readers see
							// either the old snapshot or the new one.
							cachelist.clear();
							for (File file : _cache.getFiles())
							{
								cachelist.add(file);
							}
						}
	
						if (progress != null)
						{
							progress.setVisibility(View.GONE);
						}
	
						// Redraws. For an event, update() now finds a cache with a matching URL
						// and inflates the turntable instead of starting another download.
						if (archivegallery)
						{
							galleryUpdate();
						}
						else
						{
							update();
						}
					}
					catch (Exception x)
					{
						DBG.msg(x);
					}
				}
			};
	
			try
			{
				View view = getView();
	
				// If the view is already gone, the result is not applied.
				if (view != null)
				{
					view.post(action);
				}
			}
			catch (Exception x)
			{
				DBG.msg(x);
			}
		}
	}

	@Override
	public void failed(Cache _cache)
	{
		// Only the spinner is hidden on the view thread. The server alert below is requested even
		// if no view exists.
		Runnable action = new Runnable()	
		{
			@Override
			public void run()
			{
				try
				{
					if (progress != null)
					{
						progress.setVisibility(View.GONE);
					}
				}
				catch (Exception x)
				{
					DBG.msg(x);
				}
			}
		};

		try
		{
			View view = getView();

			if (view != null)
			{
				view.post(action);
			}
		}
		catch (Exception x)
		{
			DBG.msg(x);
		}
		
		CSSController.instance.requestAlert(AlertManager.ALERT_SERVER);
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// Marks the pause so onResume reloads the event list.
		apppause	= true;
		
		Actions.unregister(getActivity(), this);

		try
		{
			// A visible post-fling overlay means a fling is shown. unfling undoes it before
			// leaving.
			if (postflick != null && postflick.getVisibility() == View.VISIBLE)
			{
				unfling();
			}
			
			// Saves the position for onResume to restore.
			CSSController.instance.setEvent(position);

			killManualSync();
			
			// WelcomeView children get their cleanup call before the screen goes away.
			for(int i=0;i<componentholder.getChildCount();++i){
				if (componentholder.getChildAt(i) instanceof WelcomeView){
					((WelcomeView)componentholder.getChildAt(i)).cleanup();
				}
			}
			
			// The cache is kept while the controller reports full-screen mode. Otherwise it is
			// released and dropped, so the next turntable update downloads again.
			if (!CSSController.instance.queryFullScreenMode() && cache != null)
			{
				cache.release();

				cache = null;
			}
		}
		catch (Exception x)
		{
			DBG.msg(x);
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Pending pulses and polls are removed and the handler cleared, so null checks elsewhere
		// stop any rescheduling.
		if (handler != null)
		{
			handler.removeMessages(MESSAGE_MANUAL_PULSE);
			handler.removeMessages(MESSAGE_SYNCTOAPP);
			
			handler = null;
		}
	}

	private void open()
	{
		videoplayfling = false;

		Activity context = getActivity();

		h3pane = (WOFPaneView)context.findViewById(R.id.wofpaneviewF3);
		h2pane = (WOFPaneView)context.findViewById(R.id.wofpaneviewF2);
		h1pane = (WOFPaneView)context.findViewById(R.id.wofpaneviewF1);
		f3pane = (WOFPaneView)context.findViewById(R.id.wofpaneviewH3);
		f2pane = (WOFPaneView)context.findViewById(R.id.wofpaneviewH2);
		f1pane = (WOFPaneView)context.findViewById(R.id.wofpaneviewH1);
		apane = (WOFAPaneView)context.findViewById(R.id.wofapaneview);
		
		// The active pane gets the full width ratio. Neighbours shrink with their distance from
		// it, and the same ratio is used for both sides.
		applyPaneSizing(apane, 1);
		applyPaneSizing(f1pane, WOF_SECOND_RATIO);
		applyPaneSizing(f2pane, WOF_THIRD_RATIO);
		applyPaneSizing(f3pane, WOF_FOURTH_RATIO);
		applyPaneSizing(h1pane, WOF_SECOND_RATIO);
		applyPaneSizing(h2pane, WOF_THIRD_RATIO);
		applyPaneSizing(h3pane, WOF_FOURTH_RATIO);
		
		ViewGroup.LayoutParams	params = apane.getLayoutParams();
		
		// Publishes the active pane size. The height excludes 42 px, the same amount setThumbnail
		// subtracts for the image area.
		CSSController.instance.setWofPaneWidth(params.width);
		CSSController.instance.setWofPaneHeight(params.height - 42);

		h3header = (TextView)h3pane.findViewById(R.id.wofpanefooter);
		h2header = (TextView)h2pane.findViewById(R.id.wofpanefooter);
		h1header = (TextView)h1pane.findViewById(R.id.wofpanefooter);
		f3footer = (TextView)f3pane.findViewById(R.id.wofpaneheader);
		f2footer = (TextView)f2pane.findViewById(R.id.wofpaneheader);
		f1footer = (TextView)f1pane.findViewById(R.id.wofpaneheader);
		aheader = (TextView)apane.findViewById(R.id.wofpaneheader);

		h3bdid = (TextView)h3pane.findViewById(R.id.wofpanefooterbdid);
		h2bdid = (TextView)h2pane.findViewById(R.id.wofpanefooterbdid);
		h1bdid = (TextView)h1pane.findViewById(R.id.wofpanefooterbdid);
		f3bdid = (TextView)f3pane.findViewById(R.id.wofpaneheaderbdid);
		f2bdid = (TextView)f2pane.findViewById(R.id.wofpaneheaderbdid);
		f1bdid = (TextView)f1pane.findViewById(R.id.wofpaneheaderbdid);
		abdid = (TextView)apane.findViewById(R.id.wofpaneheaderbdid);

		h3thumb = (ImageView)context.findViewById(R.id.woff3pane_thumb);
		h2thumb = (ImageView)context.findViewById(R.id.woff2pane_thumb);
		h1thumb = (ImageView)context.findViewById(R.id.woff1pane_thumb);
		f3thumb = (ImageView)context.findViewById(R.id.wofh3pane_thumb);
		f2thumb = (ImageView)context.findViewById(R.id.wofh2pane_thumb);
		f1thumb = (ImageView)context.findViewById(R.id.wofh1pane_thumb);
		athumb = (ImageView)context.findViewById(R.id.wofapane_thumb);
		
		
		// The active pane shows its bookmark in the header, so its footer bookmark is hidden.
		View afooterbm = apane.findViewById(R.id.wofpanefooterbookmark);
		if (afooterbm != null)
		{
			afooterbm.setVisibility(View.INVISIBLE);
		}

		flingbutton = (Button)context.findViewById(R.id.wofbutton_fling);
		componentholder = (FrameLayout)context.findViewById(R.id.wof_component_holder);

		// The spinner and overlays start hidden. Later code decides on input by checking their
		// visibility.
		progress = context.findViewById(R.id.wof_progress);
		progress.setVisibility(View.INVISIBLE);

		flickoverlay = apane.findViewById(R.id.wof_flingoverlay);
		flickoverlay.setVisibility(View.GONE);
		
		swipeoverlay = apane.findViewById(R.id.wof_turntable_swipe);
		swipeoverlay.setVisibility(View.INVISIBLE);

		postflick = apane.findViewById(R.id.wof_postfling);
		postflick.setVisibility(View.GONE);

		// Reset for a fresh view. onResume replaces it with the controller's saved position.
		position = 0;

		// All panes stay invisible until an update fills them. Panes without an event remain
		// invisible.
		apane.setVisibility(View.INVISIBLE);

		h1pane.setVisibility(View.INVISIBLE);
		h2pane.setVisibility(View.INVISIBLE);
		h3pane.setVisibility(View.INVISIBLE);
		f1pane.setVisibility(View.INVISIBLE);
		f2pane.setVisibility(View.INVISIBLE);
		f3pane.setVisibility(View.INVISIBLE);

		resetEvents();
	}
	
	private static void
	applyPaneSizing(
					View	pane,
					float	scale )
	{
		// Width is screen width × WOF_SCREEN_RATIO × scale, and height is width × aspect ratio.
		// Example: 1280 px wide, large screen, scale .8345499 → about 686 × 410.
		ViewGroup.LayoutParams layoutParams = pane.getLayoutParams();

		int screenwidth = Device.getDisplayMetrics().widthPixels;
		
		layoutParams.width = (int)(screenwidth*WOF_SCREEN_RATIO*scale);
		
		layoutParams.height = (int) (layoutParams.width * WOF_ASPECT_RATIO);

		pane.setLayoutParams(layoutParams);
	}

	private void resetEvents()
	{
		// Reloading events always leaves gallery mode.
		archivegallery = false;
		
		synchronized(eventlist)
		{
			// Copies the manager's current events under the list lock, so other readers never see
			// a half-filled list.
			eventlist.clear();
			
			eventlist.addAll( CSSEventManager.instance.getCurrentEvents() );
		}
		
		// A saved position outside the new list falls back to the first event.
		if (getEvent(position) == null)
		{
			position = 0;
			getEvent(position);
		}
		
		// When synced in second-screen mode, the wheel moves straight to the event covering the
		// current feature time.
		if (CSSController.instance.isSync() && CSSController.instance.queryConsoleMode() == CSS.CONSOLE_MODE_SS)
		{
			long	currentfeaturetime	= CSSController.instance.queryFeatureTimeMS();
			
			synceventtotime(currentfeaturetime);
		}
	}
	
	private void _action(int action)
	{	
		// In gallery mode the actions refer to event 0, the event that owns the gallery; otherwise
		// to the active event.
		CSSEvent event = getEvent(archivegallery? 0: position);

		switch (action)
		{
			case CSS.ACTION_CONTENT:
			{	
				Class<Content>	panel		= CSSController.instance.queryContent("panel");

				// Manual sync stops when the panel changes to full screen, home or archives.
				if (	CFFullScreenFeature.class.equals(panel) ||
						CFHome.class.equals(panel) || 
						CFArchives.class.equals(panel))
				{
					killManualSync();
				}
				
				break;
			}
			case CSS.ACTION_FEATURE_TIME:
			{
				// On each feature-time tick while synced, the wheel follows the time and the
				// countdown to the next event is refreshed.
				if (CSSController.instance.isSync())
				{
					long	currentfeaturetime	= CSSController.instance.queryFeatureTimeMS();
					
					synceventtotime(currentfeaturetime);
					
					updateheadertimer();
				}				
				break;
			}
			case CSS.ACTION_PLAYBACK_STATUS:
			{
				// Playback status changes drive the fling state machine and the fling button.
				updateflingstate();			
				break;
			}
			case CSS.ACTION_BACK:
			{			
				previous();			
				break;
			}
			case CSS.ACTION_CONSOLE_MODE:
			{
				// Switching to archive mode ends manual sync.
				if (CSSController.instance.queryConsoleMode() == CSS.CONSOLE_MODE_ARCHIVE)
				{
					killManualSync();
				}

				break;
			}
			case CSS.ACTION_SYNC:
			{
				if (syncpopup.showing())
				{
					GoogleAnalyticsManager.logEvent("sm");

					syncpopup.close();
				}

				break;
			}
			case CSS.ACTION_FLING:
			{	
				// ACTION_FLING toggles the flick overlay, but not while the spinner shows. Showing
				// the overlay pauses the first VideoView found; hiding it unpauses that view.
				if (progress.getVisibility() != View.VISIBLE && flickoverlay != null)
				{
					if (flickoverlay.getVisibility() == View.VISIBLE)
					{
						flickoverlay.setVisibility(View.INVISIBLE);
						
						//if it is a video, unpause it.
						for (int i=0; i< componentholder.getChildCount(); i++){
							if (componentholder.getChildAt(i) instanceof VideoView){
								VideoView vv = (VideoView)componentholder.getChildAt(i);
								vv.unpause();
								break;
							}
						}
					}
					else
					{
						flickoverlay.setVisibility(View.VISIBLE);
						
						//if it is a video, pause it.
						for (int i=0; i< componentholder.getChildCount(); i++){
							if (componentholder.getChildAt(i) instanceof VideoView){
								VideoView vv = (VideoView)componentholder.getChildAt(i);
								vv.pause();
								break;
							}
						}
						
					}
				}
				break;
			}
			case CSS.ACTION_FEATURE:
			case CSS.ACTION_APPLY_FILTERS:
			{
				// A new feature or filter set changes which events exist, so the list is reloaded
				// before redrawing.
				resetEvents();
				update();
				
				break;
			}
			case CSS.ACTION_MUTANT_EVENT:
			{
				update();			
				break;
			}
			case CSS.ACTION_POST_WOF:
			{
				if (progress.getVisibility() != View.VISIBLE)
				{
					socialpost();
				}
				break;
			}
			case CSS.ACTION_SYNC_POPUP:
			{
				syncpopup.show(getActivity());
				break;
			}
			case CSS.ACTION_SYNC_TO_APP:
			{
				// Asks the app to seek to the active event's start and shows the spinner. The
				// MESSAGE_SYNCTOAPP poll then waits for the feature time to arrive there. The
				// popup is closed in every case.
				if (CSSController.instance.queryConsoleMode() == CSS.CONSOLE_MODE_SS && event != null)
				{
					GoogleAnalyticsManager.logEvent("sa");
					
					CSSController.instance.requestMessageTime(event.getStartTime());

					if (progress != null)
					{
						progress.setVisibility(View.VISIBLE);
					}

					if (handler != null)
					{
						handler.sendEmptyMessageDelayed(MESSAGE_SYNCTOAPP, PULSE_INTERVAL);
					}
				}
				
				if (syncpopup.showing())
				{
					syncpopup.close();
				}	
				break;
			}
			case CSS.ACTION_MANUAL_SYNC:
			{
				// Manual sync is honoured only in second-screen mode.
				if (CSSController.instance.queryConsoleMode() == CSS.CONSOLE_MODE_SS)
				{
					manualsynctoevent( CSSController.instance.queryManualSyncCode() );
				}
				break;
			}
			case CSS.ACTION_SS_EVENT:
			{
				jumptoevent( CSSController.instance.querySecondScreenEventId() );
				break;
			}
			case CSS.ACTION_BOOKMARK:
			{
				bookmark();
				break;
			}
			case CSS.ACTION_FAVORITES:
			case CSS.ACTION_FAVORITE_REMOVE:
			{
				// Favorites changed, so only the active pane's bookmark state is refreshed.
				if (event != null)
				{
					setBookmarkIcon(apane, true, event);
				}
				break;
			}
			case CSS.ACTION_UNFLING:
			{
				unfling();
				break;
			}
			case CSS.ACTION_HIDE_SWIPE:
			{
				if (swipeoverlay != null)
				{
					swipeoverlay.setVisibility(View.INVISIBLE);
				}
				
				break;
			}
			case CSS.ACTION_GESTURE_FLING:
			{			
				// A fling captured elsewhere is passed in through the controller and handled as if
				// it happened on this pane.
				FlingGesture flingtmp = CSSController.instance.queryFlingGesture();
				if (flingtmp!=null){
					gesturedetectorlistener.onFling(flingtmp.event1, flingtmp.event2, flingtmp.velocityX, flingtmp.velocityY);
				}
				
				break;
			}
			default:
			{
				break;
			}
		}
	}

	/**
	 * Sets the bookmark icon of a pane. `header` chooses the header or footer icon. Only the
	 * active pane shows bookmark state, and only when the event has content; every other pane
	 * hides the icon.
	 */
	private void		setBookmarkIcon(
					WOFPaneView		view,
					boolean			header,
					CSSEvent		event)
	{
		try
		{
			View bookmarkicon;
	
			if (header)
			{
				bookmarkicon = view.findViewById(R.id.wofpanebookmark);
			}
			else
			{
				bookmarkicon = view.findViewById(R.id.wofpanefooterbookmark);
			}
	
			if (bookmarkicon != null)
			{				
				if (view instanceof WOFAPaneView)
				{				
					FSSEContent content = FSSEContentManager.instance.getContent(event);
					
					if (content != null)
					{
						bookmarkicon.setVisibility(View.VISIBLE);
						
						Favorite[] array = CSSController.instance.queryFavorites();
						
						// Favorites match per file in gallery mode, for example event 12 with file
						// "a.jpg" matches id "12:a.jpg"; otherwise they match by event id. The
						// first match turns the icon on.
						for (Favorite favorite : array)
						{						
							if (this.archivegallery && allowsinglefavorites)
							{
								if ( favorite.id.equals(event.id + ":" + this.currentfile()) )
								{
									bookmarkicon.setBackgroundResource (R.drawable.bookmark_on);
									
									return;
								}		
							}
							else
							{							
								if (favorite.getEventID() == event.id)
								{
									bookmarkicon.setBackgroundResource (R.drawable.bookmark_on);
									
									return;
								}
							}
						}
						
						// No favorite matched, so the icon is shown as off.
						bookmarkicon.setBackgroundResource (R.drawable.bookmark_off);
					}
					else
					{	
						bookmarkicon.setVisibility(View.INVISIBLE);
					}
				}
				else
				{
					bookmarkicon.setVisibility(View.INVISIBLE);
				}
			}
		}
		catch (Exception x)
		{
			DBG.msg(x);
		}
	}
	
	private void setHeader(TextView view, CSSEvent event)
	{
		// Type icons are set only in second-screen mode. Unknown types share the gallery icon, and
		// web-view events clear the icon.
		if (CSSController.instance.queryConsoleMode() == CSS.CONSOLE_MODE_SS)
		{
			switch (event.type)
			{
				case CSSEvent.TYPE_VIDEO:
				{
					view.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.video_icon), null, null, null);
					break;
				}
				case CSSEvent.TYPE_UNKNOWN:
					
				case CSSEvent.TYPE_GALLERY:
					
				{
					view.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.gallery_icon), null, null, null);
					break;
				}
				case CSSEvent.TYPE_TURNTABLE:
				{
					view.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.turntable_icon), null, null, null);
					break;
				}
				case CSSEvent.TYPE_WEBVIEW:
					{
						view.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
						break;
					}
			}
		}
		
		// Web-view events show no header text.
		if (event.type != CSSEvent.TYPE_WEBVIEW)	view.setText(event.headerstring);
		else view.setText("");
	}
	
	/**
	 * Fits the bitmap into the active pane's image area (pane height minus 42) with one scale
	 * factor for both axes. Example: an 822×492 pane gives an 822×450 area. A 640×360 bitmap has
	 * widthscale 1.284, and 360×1.284 ≈ 462 > 450, so heightscale 1.25 is used. A null bitmap
	 * shows the default background.
	 */
	private void setThumbnail(ImageView view, Bitmap bitmap)
	{
		if (bitmap != null)
		{
			int picwidth	= bitmap.getWidth();
			int picheight	= bitmap.getHeight();
			
			ViewGroup.LayoutParams	params = apane.getLayoutParams();
			
			int	width	= params.width;			
			int	height	= params.height - 42;
			
			float	widthscale	= (float)width/picwidth;
			float	heightscale	= (float)height/picheight;

			float	picscale;
			
			// Width scaling is used unless it would overflow the height, which keeps both
			// dimensions inside the area.
			if (picheight*widthscale > height)
			{
				picscale = heightscale;
			}
			else
			{
				picscale = widthscale;
			}
			
			view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			
			Matrix matrix = new Matrix();
			
			matrix.setScale(picscale, picscale);
			
			view.setImageMatrix(matrix);		
			view.setImageBitmap(bitmap);
			
			RelativeLayout.LayoutParams relativeparams = (RelativeLayout.LayoutParams)view.getLayoutParams();
			
			// The left margin pushes the image right so its scaled right edge meets the pane edge.
			// With the example above, 822 − 800 = 22.
			relativeparams.leftMargin = params.width - (int)(picwidth*picscale);
			
			view.setLayoutParams(relativeparams);
		}
		else
		{
			view.setImageResource(R.drawable.wof_bg);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void update()
	{
		// Redraws the whole wheel from eventlist at `position`. Nothing happens when the screen is
		// detached or the list is empty.
		if (getActivity() != null)
		{
			// Transient overlays from a previous event are cleared first. A fling still shown is
			// undone.
			if (flickoverlay != null)	flickoverlay.setVisibility(View.GONE);

			if (postflick != null && postflick.getVisibility() == View.VISIBLE)
			{
				unfling();
			}		
			
			if (progress != null)
			{
				progress.setVisibility(View.GONE);
			}
			
			int size;
	
			synchronized(eventlist)
			{
				size = eventlist.size();
			}
	
			if (size == 0)
			{
				return;
			}

			if (archivegallery)
			{
				galleryUpdate();
			}
			else
			{
				boolean	tier2			= CSSController.instance.queryConsoleMode() == CSS.CONSOLE_MODE_ARCHIVE;
				boolean	largeScreen		= Configuration.isLargeScreen();

				// A negative position wraps to the last event only when looping; otherwise the
				// wheel is left as it is.
				if (position < 0)
				{
					if (looping)
					{
						position = size-1;
					}
					else
					{
						return;
					}
				}
				else if (position > size-1 && looping)
				{
					position = 0;
				}

				// In archive mode, an unlocked mutant chosen elsewhere is consumed once. It
				// becomes the mutant profile and moves the wheel to the event with that content
				// id.
				if (tier2)
				{
					/* drive manifest selections from gui - checks if user selected a specific mutant */
					
					String		unlockedmutant = CSSController.instance.queryUnlockedMutant();
					
					if(unlockedmutant != null)
					{
						CSSController.instance.setUnlockedMutant(null);
						CSSController.instance.setMutantProfile(unlockedmutant);
	
						for(int i=0; i<eventlist.size(); i++)
						{
							CSSEvent	tmpevent = eventlist.get(i);
							
							if(tmpevent.contentid.equals(unlockedmutant))
							{
								position = i;
								CSSController.instance.setEvent(position);
								break;
							}
						}					
						
					}
	
					/* drive mutant profile changes from event selections */
					
					CSSController.instance.requestMutantProfile( getEvent(position).contentid );
				}

				int		h1pos			= position-1,
					    h2pos			= position-2,
					    h3pos			= position-3,
					  	f1pos			= position+1,
					    f2pos			= position+2,
					    f3pos			= position+3;
	
				// Neighbour indices wrap by a single list length. Example: size 5, position 0
				// gives h1 = 4, h2 = 3, h3 = 2. With size 2, h3 = −3 + 2 = −1 stays out of range,
				// so getEvent returns null and that pane is hidden.
				if(  looping )
				{
					if(  h1pos  < 0 ){ h1pos += size; } else if(  h1pos > (size-1) ){ h1pos -= size; }
					if(  h2pos  < 0 ){ h2pos += size; } else if(  h2pos > (size-1) ){ h2pos -= size; }
					if(  h3pos  < 0 ){ h3pos += size; } else if(  h3pos > (size-1) ){ h3pos -= size; }
	
					if(  f1pos  < 0 ){ f1pos += size; } else if(  f1pos > (size-1) ){ f1pos -= size; }
					if(  f2pos  < 0 ){ f2pos += size; } else if(  f2pos > (size-1) ){ f2pos -= size; }
					if(  f3pos  < 0 ){ f3pos += size; } else if(  f3pos > (size-1) ){ f3pos -= size; }
				}
				
				CSSEvent event = getEvent(position);
				
				apane.setVisibility(View.VISIBLE);				
				
				FSSEContent content = FSSEContentManager.instance.getContent(event);
	
				String	eventurl = null;
				
				if (content != null)
				{
					eventurl = content.fullpath();
				}			
				
				setHeader(aheader, event);
				
				// The event code appears only outside archive mode, and only in manual mode (see
				// updateheadercode).
				if (!tier2)
				{
					updateheadercode(event, abdid);
				}
				
				setThumbnail(athumb, loadThumb(event));
				
				setBookmarkIcon(apane, true, event);
				
				updatefling(event);

				// The component area is rebuilt from scratch, starting with an empty placeholder
				// layout.
				componentholder.removeAllViews();
				getActivity().getLayoutInflater().inflate(R.layout.empty, componentholder);

				Feature feature = new Feature(event.id, event.type, event.category, eventurl);

				swipeoverlay.setVisibility(View.INVISIBLE);
				apane.findViewById(R.id.wof_deletedscene_fling).setVisibility(View.INVISIBLE);
				
				switch (event.type)
				{
					case CSSEvent.TYPE_VIDEO:
					{
						CSSController.instance.setFeature(feature);
						int layout = R.layout.video;
						if (!largeScreen)
						{
							layout = R.layout.video_ms;
						}
						
						getActivity().getLayoutInflater().inflate(layout, componentholder);

						break;
					}
					case CSSEvent.TYPE_GALLERY:
					{
						CSSController.instance.setFeature(feature);

						getActivity().getLayoutInflater().inflate(R.layout.empty, componentholder);
						
						break;
					}
					case CSSEvent.TYPE_TURNTABLE:
					{
						// A turntable whose URL is not cached yet starts a download and shows the
						// spinner. finished() later calls update again, and that call takes the
						// else branch and inflates the turntable.
						if (cache == null || !cache.contentreference.url.equals(eventurl))
						{
							cache = CacheManager.instance.cache(event.id + "", eventurl, this);
							
							if (progress != null)
							{
								progress.setVisibility(View.VISIBLE);
							}
						}
						else
						{					
							CSSController.instance.setFeature(feature);
							
							getActivity().getLayoutInflater().inflate(R.layout.turntable, componentholder);
						}
						
						swipeoverlay.setVisibility(View.VISIBLE);

						break;
					}
					case CSSEvent.TYPE_WEBVIEW:
					{
						CSSController.instance.setFeature(feature);
						
						// Web content is scaled by pane width relative to the 822 px base, as a
						// percent. Example: 600 px wide → 72; 822 px → 100.
						int scale = (int) (apane.getLayoutParams().width/WOF_BASE_WIDTH*100.0);
						
						WebView wv;
						
						
						// Intro events use the welcome view, which reads the scale from the
						// controller.
						if("intro".equals(feature.category)){
							
							CSSController.instance.setWebviewScale(scale);
							
							getActivity().getLayoutInflater().inflate(R.layout.welcomeview, componentholder);
							
							break;
						}
						
						if("locked".equals(feature.category)){
							// Locked and other web events load an HTML asset named by the help
							// path plus the category plus ".html".
							final String helpfile = getResources().getString(R.string.helppath) + feature.category + ".html";
							getActivity().getLayoutInflater().inflate(R.layout.lockedview, componentholder);
							
							wv = (WebView)componentholder.findViewById(R.id.lockedwebview);
							wv.setHorizontalScrollBarEnabled(false);
							wv.setVerticalScrollBarEnabled(false);
							wv.setInitialScale(scale);
							wv.setBackgroundColor(Color.TRANSPARENT);	/* set transparent */
							wv.setOnTouchListener(
									new View.OnTouchListener()
									{
										@Override
										public boolean
										onTouch(
												View			_view,
												MotionEvent		_event )
										{
											try
											{
												// Touches on the web view go to the wheel's gesture
												// detector. Any exception there is swallowed and the
												// touch is consumed.
												return(ontouchlistener.onTouch( _view, _event ));
											}catch(Exception e)
											{
											}
											return(true);
										}
									});
							
							wv.loadUrl("file:///android_asset/"+helpfile);
							
							break;
						}
						// Other web events get a web view built here that fills the component
						// holder.
						wv = new WebView(getActivity());
						
						wv.setHorizontalScrollBarEnabled(false);
						wv.setVerticalScrollBarEnabled(false);
						
						componentholder.addView(wv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
						
						final String helpfile = getResources().getString(R.string.helppath) + feature.category + ".html";
					
						// The outro page gets a black background; the others are transparent over
						// the pane.
						if(	"outro".equals(feature.category))
							wv.setBackgroundColor(Color.BLACK);							
						else
							wv.setBackgroundColor(Color.TRANSPARENT);	/* set transparent */
						
						wv.setInitialScale(scale);
						
						wv.setOnTouchListener(new View.OnTouchListener()
												{
													@Override
													public boolean
													onTouch(
															View			_view,
															MotionEvent		_event )
													{
														return(ontouchlistener.onTouch( _view, _event ));
													}
												});						
						wv.loadUrl("file:///android_asset/"+helpfile);
						
						break;
					}
				}
				
				
				
				if (event.type != CSSEvent.TYPE_WEBVIEW)
				{
					for (int i=0; i<componentholder.getChildCount(); ++i){
						if (componentholder.getChildAt(i) instanceof WelcomeView){
							((WelcomeView)componentholder.getChildAt(i)).cleanup();
						}
					}
				}
				
				View buttonpanel = apane.findViewById(R.id.wofbutton_panel);
				// The button panel is hidden for web-view events.
				if (event.type == CSSEvent.TYPE_WEBVIEW)
				{
					buttonpanel.setVisibility(View.INVISIBLE);
				}
				else
				{
					buttonpanel.setVisibility(View.VISIBLE);
				}
				
				// Events marked to pause the feature pause it only while truly synced.
				if (trueSync() && event.pausefeature)
				{
					CSSController.instance.setFeaturePaused(true);
				}
				
				// With autoplay and true sync, events with content start their video. Events
				// without content play their named playlist from time 0. Without autoplay, a
				// stopped rate (0) while synced is set back to 1.
				if (CSSController.instance.queryAutoPlay() && trueSync())
				{
					if (content != null)
					{
						if (event.type == CSSEvent.TYPE_VIDEO)
						{
							CSSController.instance.requestVideoPlay();
						}
					}
					else
					{
						Playlist playlist = PlaylistManager.instance.getPlaylist( event.playlistname );
						
						if (playlist != null)
						{
							CSSController.instance.requestMessagePlaylist(playlist.playlistid, 0L);
						}
					}
				}
				else if (trueSync() && CSSController.instance.queryMessageRate() == 0)
				{
					CSSController.instance.requestMessageRate(1);
				}
				
				// Records the active event as the second-screen event.
				CSSController.instance.setSecondScreenEventId(event.id);
				
				// Each neighbour pane is filled if its index holds an event and hidden otherwise.
				// Thumbnails on neighbours load only on large screens.
				event = getEvent(h1pos);
				
				if (event != null)
				{
					setHeader(h1header, event);
					
					if (!tier2)
					{
						h1bdid.setText("");
						
						updateheadercode(event,h1bdid);
					}
					
					if (largeScreen)
					{
						h1thumb.setImageBitmap(loadThumb(event));
					}
					
					h1pane.setVisibility(View.VISIBLE);
					
					setBookmarkIcon(h1pane, false, event);

				}
				else
				{
					h1pane.setVisibility(View.INVISIBLE);
				}

				event = getEvent(h2pos);
				
				if (event != null)
				{
					setHeader(h2header, event);
					
					if (!tier2)
					{
						h2bdid.setText("");
						
						updateheadercode(event,h2bdid);
					}
					
					if (largeScreen)
					{
						h2thumb.setImageBitmap(loadThumb(event));
					}
					
					h2pane.setVisibility(View.VISIBLE);
					
					setBookmarkIcon(h2pane, false, event);

					
				}
				else
				{
					h2pane.setVisibility(View.INVISIBLE);
				}

				event = getEvent(h3pos);
				
				if (event != null)
				{
					setHeader(h3header, event);
					
					if (!tier2)
					{
						h3bdid.setText("");
						
						updateheadercode(event,h3bdid);
					}
					
					if (largeScreen)
					{
						h3thumb.setImageBitmap(loadThumb(event));
					}
					
					h3pane.setVisibility(View.VISIBLE);
					
					setBookmarkIcon(h3pane, false, event);

				}
				else
				{
					h3pane.setVisibility(View.INVISIBLE);
				}

				event = getEvent(f1pos);
				
				if (event != null)
				{
					setHeader(f1footer, event);
					
					if (!tier2) 
					{
						f1bdid.setText("");
						
						updateheadercode(event,f1bdid);
					}
										
					if (largeScreen)
					{
						f1thumb.setImageBitmap(loadThumb(event));
					}
					
					setBookmarkIcon(f1pane, true, event);

					f1pane.setVisibility(View.VISIBLE);
				}
				else
				{
					f1pane.setVisibility(View.INVISIBLE);
				}

				event = getEvent(f2pos);
				
				if (event != null)
				{
					setHeader(f2footer, event);
					
					if (!tier2)
					{
						f2bdid.setText("");
						
						updateheadercode(event,f2bdid);
					}
					
					setBookmarkIcon(f2pane, true, event);
					
					if (largeScreen)
					{
						f2thumb.setImageBitmap(loadThumb(event));
					}
					
					f2pane.setVisibility(View.VISIBLE);
				}
				else
				{
					f2pane.setVisibility(View.INVISIBLE);
				}

				event = getEvent(f3pos);
				
				if (event != null)
				{
					setHeader(f3footer, event);
					
					if (!tier2)
					{
						f3bdid.setText("");
						
						updateheadercode(event,f3bdid);
					}
					
					if (largeScreen)
					{
						f3thumb.setImageBitmap(loadThumb(event));
					}
					
					setBookmarkIcon(f3pane, true, event);
					
					f3pane.setVisibility(View.VISIBLE);
				}
				else
				{
					f3pane.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * Gallery counterpart of update: the panes show the downloaded files of event 0, each labelled
	 * with its 1-based position. The list is empty until a cache has finished, and then the method
	 * returns without drawing.
	 */
	private void galleryUpdate()
	{
		if (getActivity() != null)
		{
			File[] array = new File[0];

			synchronized(cachelist)
			{
				array = cachelist.toArray(array);
			}
			
			if (array.length == 0)
			{
				return;
			}
			
			CSSEvent event = getEvent(0);

			if (event == null)
			{
				return;
			}
			
			int size = array.length;
			String totalimages = ""  + size;

			while (totalimages.length() < 3)
			{
				totalimages = "0" + totalimages;
			}
			
			boolean	largeScreen = Configuration.isLargeScreen();

			// Unlike update, an out-of-range position at either end stops the redraw unless
			// looping.
			if (position < 0)
			{
				if (looping)
				{
					position = size-1;
				}
				else
				{
					return;
				}
			}
			else if (position > size-1)
			{
				if (looping)
				{
					position = 0;
				}
				else
				{
					return;
				}
			}

			int		h1pos = position-1,
				    h2pos = position-2,
				    h3pos = position-3,
				    f1pos = position+1,
				    f2pos = position+2,
				    f3pos = position+3;
			
			if (looping)
			{
				if (h1pos < 0)
				{
					h1pos = h1pos + size;
				}
				else if (h1pos > size-1) 
				{
					h1pos = h1pos - size;
				}
				if (h2pos < 0)
				{
					h2pos = h2pos + size;
				}
				else if (h2pos > size-1) 
				{
					h2pos = h2pos - size;
				}
				if (h3pos < 0)
				{
					h3pos = h3pos + size;
				}
				else if (h3pos > size-1) 
				{
					h3pos = h3pos - size;
				}

				if (f1pos < 0)
				{
					f1pos = f1pos + size;
				}
				else if (f1pos > size-1) 
				{
					f1pos = f1pos - size;
				}
				if (f2pos < 0)
				{
					f2pos = f2pos + size;
				}
				else if (f2pos > size-1) 
				{
					f2pos = f2pos - size;
				}
				if (f3pos < 0)
				{
					f3pos = f3pos + size;
				}
				else if (f3pos > size-1) 
				{
					f3pos = f3pos - size;
				}
			}

			String		header;
			// Only the active file is decoded on every screen size. Neighbour files are decoded
			// only on large screens.
			Bitmap		bitmap = buildBitmap(array[position]);
			
			apane.setVisibility(View.VISIBLE);
			
			header = "";
			// Header text appears only on large screens. Every pane shows the owning event's
			// header.
			if (Configuration.isLargeScreen()) {
				header = event.headerstring;
			}
			aheader.setText(header);
			
			abdid.setText(buildpositiontext(position, size));
			
			setThumbnail(athumb, bitmap);
			
			setBookmarkIcon(apane, true, event);

			if (event.type == CSSEvent.TYPE_TURNTABLE)
			{
				swipeoverlay.setVisibility(View.VISIBLE);
			}
			else
			{
				swipeoverlay.setVisibility(View.INVISIBLE);
			}
			
			// Flinging is not offered in gallery mode.
			flingbutton.setVisibility(View.GONE);
			
			componentholder.removeAllViews();
			getActivity().getLayoutInflater().inflate(R.layout.empty, componentholder);		
			
			// Neighbour panes are shown only for in-range indices. Wrapping covers one list
			// length, so galleries with fewer than four files can still hide panes.
			if (h1pos >= 0 && h1pos < size) 
			{
				h1pane.setVisibility(View.VISIBLE);
				header = "";
				if (Configuration.isLargeScreen()) {
					header = event.headerstring;
				}
				h1header.setText(header);
				
				h1bdid.setText(buildpositiontext(h1pos, size));
				
				if (largeScreen)
				{
					bitmap = buildBitmap(array[h1pos]);
					
					h1thumb.setImageBitmap(bitmap);
				}
			} 
			else 
			{
				h1pane.setVisibility(View.INVISIBLE);
			}
			
			if (h2pos >= 0 && h2pos < size) 
			{
				h2pane.setVisibility(View.VISIBLE);
				header = "";
				if (Configuration.isLargeScreen()) {
					header = event.headerstring;
				}
				h2header.setText(header);
				
				h2bdid.setText(buildpositiontext(h2pos, size));

				
				if (largeScreen)
				{
					bitmap = buildBitmap(array[h2pos]);
					
					h2thumb.setImageBitmap(bitmap);
				}
			} 
			else 
			{
				h2pane.setVisibility(View.INVISIBLE);
			}
			
			if (h3pos >= 0 && h3pos < size) 
			{
				h3pane.setVisibility(View.VISIBLE);
				header = "";
				if (Configuration.isLargeScreen()) {
					header = event.headerstring;
				}
				h3header.setText(header);
				
				h3bdid.setText(buildpositiontext(h3pos, size));

				
				if (largeScreen)
				{
					bitmap = buildBitmap(array[h3pos]);
					
					h3thumb.setImageBitmap(bitmap);
				}
			} 
			else 
			{
				h3pane.setVisibility(View.INVISIBLE);
			}
			
			if (f1pos >= 0 && f1pos < size) 
			{
				f1pane.setVisibility(View.VISIBLE);
				header = "";
				if (Configuration.isLargeScreen()) {
					header = event.headerstring;
				}
				f1footer.setText(header);
							
				f1bdid.setText(buildpositiontext(f1pos, size));
				
				if (largeScreen)
				{
					bitmap = buildBitmap(array[f1pos]);
					
					f1thumb.setImageBitmap(bitmap);
				}
			} 
			else 
			{
				f1pane.setVisibility(View.INVISIBLE);
			}
			
			if (f2pos >= 0 && f2pos < size) 
			{
				f2pane.setVisibility(View.VISIBLE);
				header = "";
				if (Configuration.isLargeScreen()) {
					header = event.headerstring;
				}
				f2footer.setText(header);
				
				f2bdid.setText(buildpositiontext(f2pos, size));
				
				if (largeScreen)
				{
					bitmap = buildBitmap(array[f2pos]);
					
					f2thumb.setImageBitmap(bitmap);
				}
			} 
			else 
			{
				f2pane.setVisibility(View.INVISIBLE);
			}
			
			if (f3pos >= 0 && f3pos < size) 
			{
				f3pane.setVisibility(View.VISIBLE);
				
				header = "";
				if (Configuration.isLargeScreen()) {
					header = event.headerstring;
				}
				f3footer.setText(header);
				
				f3bdid.setText(buildpositiontext(f3pos, size));
								
				if (largeScreen)
				{
					bitmap = buildBitmap(array[f3pos]);
					
					f3thumb.setImageBitmap(bitmap);
				}
			} 
			else 
			{
				f3pane.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Formats "current/total" with 1-based current, each zero-padded to three digits. Example: pos
	 * 3, size 12 → "004/012". Numbers over three digits are not truncated.
	 */
	private static String buildpositiontext(int pos, int size)
	{
		String totalimages = "" + size;

		while (totalimages.length() < 3)
		{
			totalimages = "0" + totalimages;
		}
		
		String currentimage = "" + (pos + 1);

		while (currentimage.length() < 3)
		{
			currentimage = "0" + currentimage;
		}
		
		return(currentimage + "/" + totalimages);
	}

	/**
	 * Moves the wheel to the event whose time slot contains `time`. This happens only in
	 * second-screen mode.
	 */
	private void synceventtotime(long time)
	{
		if (CSSController.instance.queryConsoleMode() != CSS.CONSOLE_MODE_SS)
		{
			return;
		}

		CSSEvent[] array	= new CSSEvent[0];
		
		int		eventindex = 0; 

		synchronized(eventlist)
		{
			array = eventlist.toArray(array);
		}
		
		// The slot of event i runs strictly between its start and the next event's start in list
		// order; the last event's slot is open-ended. Example: starts 0, 60000, 120000 and time
		// 90000 → index 1. A time exactly on a start time matches no event, so the wheel stays.
		for (; eventindex<array.length; eventindex++)
		{	
			CSSEvent	event = array[eventindex];
			long		nexteventstarttime;	
			
			if (eventindex+1 < array.length)
			{
				nexteventstarttime = array[eventindex+1].getStartTime();
			}
			else
			{
				nexteventstarttime = Long.MAX_VALUE;
			}
			
			if (event.getStartTime() < time && nexteventstarttime > time)
			{
				// The wheel redraws only when the slot differs from the current position. The log
				// key tells manual-sync moves from automatic ones.
				if (eventindex != position)
				{
					if (eventindex > position)
					{
						animateUp();
					}
					else
					{
						animateDown();
					}
					
					position = eventindex;
					
					update();

					if (CSSController.instance.queryManualMode())
					{
						GoogleAnalyticsManager.logEvent("mspE","",event.id);
					}
					else
					{
						GoogleAnalyticsManager.logEvent("wfspE","",event.id);
					}
				}
				
				break;
			}
		}
	}

	private void jumptoevent(int eventid)
	{
		// Jumping to an event ends manual sync. An unknown id keeps the current position but still
		// redraws.
		killManualSync();
		
		int forceposition = getEventIndex(eventid);
		
		if (forceposition >= 0)
		{
			position = forceposition;
		}
		
		update();
	}
	
	private void manualsynctoevent(int eventid)
	{
		// Clears the pending code first so onResume does not replay it.
		CSSController.instance.setManualSyncCode(-1);

		if (eventid >= 0)
		{
			int forceposition = getEventIndex(eventid);
			
			if (forceposition >= 0)
			{
				position = forceposition;
			}
			
			CSSEvent event = getEvent(position);
			
			if (event == null)	return;
			
			// A manualsynctime below zero means manual sync is just starting. Real sync is dropped
			// if it is active, and the first pulse comes after 50 ms (PULSE_INTERVAL/20). Later
			// calls only reposition.
			if (manualsynctime < 0)
			{
				/* if sync is true and mode is manual, kill advanced timer */
				
				if (trueSync())
				{
					CSSController.instance.setSync(false);
					CSSController.instance.requestCloseTalk();
					CSSController.instance.requestAlert(AlertManager.ALERT_MANUAL);
				}

				if (handler != null)
				{
					handler.sendEmptyMessageDelayed(MESSAGE_MANUAL_PULSE, PULSE_INTERVAL/20);
					
					manualsyncdelay = System.currentTimeMillis();
				}
				
				// resetEvents can call synceventtotime, but only while the controller is synced.
				// Real sync was turned off above in that case, so the reload does not move the
				// wheel.
				resetEvents();
			}

			update();
			
			// The simulated time restarts at the chosen event's start. Pulses then advance it from
			// there.
			manualsynctime = event.getStartTime();
		}
	}

	/**
	 * Stops manual sync. Resetting both times to -1 makes the next manualsynctoevent start a fresh
	 * pulse loop.
	 */
	private void killManualSync()
	{
		if (handler != null)
		{
			handler.removeMessages(MESSAGE_MANUAL_PULSE);
		}

		manualsynctime		= -1;
		manualsyncdelay		= -1;
		
		CSSController.instance.requestManualSyncCancel();
	}

	private void socialpost()
	{
		// Shares the active event through the method the controller names, "facebook" or
		// "twitter"; any other value does nothing. The share bitmap is stored with CFWofHelper
		// first, because posting can wait for a login that finishes in onAuthorizationCompleted.
		String method	= CSSController.instance.querySocialPostMethod();
		
		if ("facebook".equals(method))
		{
			if (!ThirdPartyManager.instance.isEnabled( ThirdPartyManager.ThirdParty.FACEBOOK ))
			{
				AlertManager.show(getActivity(), AlertManager.ALERT_THIRDPARTY);
			}
			else
			{
				Bitmap thumb = getShareBitmap();
				
				CFWofHelper.retain(getActivity(), thumb);

				// Without posting rights, this screen registers as a listener and starts a login;
				// the post happens after authorization completes.
				if (!SocialManager.instance.canFacebookPost())
				{
					SocialManager.instance.addFacebookListener(this);
					SocialManager.instance.facebookLogin();
				}
				else
				{
					facebookpost();
				}
			}
		}
		else if ("twitter".equals(method))
		{
			if (!ThirdPartyManager.instance.isEnabled( ThirdPartyManager.ThirdParty.TWITTER ))
			{
				AlertManager.show(getActivity(), AlertManager.ALERT_THIRDPARTY);
			}
			else
			{
				Bitmap thumb = getShareBitmap();
				
				CFWofHelper.retain(getActivity(), thumb);
				
				if (!SocialManager.instance.isTwitterLoggedIn())
				{
					SocialManager.instance.addTwitterListener(this);
					SocialManager.instance.twitterLogin();
				}
				else
				{
					twitterpost();
				}
			}
		}
	}
	
    // UNSAMPLED BITMAP
    private Bitmap loadThumb(CSSEvent event)
    {
    	BitmapFactory.Options o		= new BitmapFactory.Options();
    	
    	o.inInputShareable	= true;
    	o.inPurgeable		= true;

    	return(loadThumb(event, o));
    }
    
    // decoded with the caller's options
    private Bitmap loadThumb(CSSEvent event, BitmapFactory.Options o)
    {
    	Bitmap			thumb = null;
        
        // Web-view events have thumbnails only for the intro, outro and locked categories; others
        // return null.
        if (event.type != CSSEvent.TYPE_WEBVIEW || event.category.equals("intro") || event.category.equals("outro") || event.category.equals("locked"))
        {
	        InputStream 	is = null;		
			
	        try
	        {
				// The thumbnail name comes from the content id without its first character.
				// Outside archive mode, numbers of 152 or more have 5 subtracted and are prefixed
				// with "e": "e160" → "e155", "e20" stays "e20". Non-numeric ids are used
				// unchanged. An empty id fails in substring and ends up as null through the outer
				// catch.
				String shortid		= event.contentid.substring(1);
				String thumbname	= event.contentid;
				
				try
				{
					int id = Integer.parseInt(shortid);
					
					if (CSSController.instance.queryConsoleMode() != CSS.CONSOLE_MODE_ARCHIVE)
					{
						if (id >= 152)
						{
							id = id - 5;
							
							thumbname = "e" + id;
						}
					}
				}
				catch (NumberFormatException x) 
				{
					thumbname = event.contentid;
				}
				
				if (thumbname.length() > 0)
				{
					// In second-screen mode the thumbnail is a JPEG asset. Otherwise it is a
					// drawable looked up by name at run time.
					if (CSSController.instance.queryConsoleMode() == CSS.CONSOLE_MODE_SS)
					{
						is = getActivity().getAssets().open("ss_thumbs/" + thumbname + ".jpg");

						thumb = BitmapFactory.decodeStream(is, null, o);
					}
					else
					{
						thumb = BitmapFactory.decodeResource (
							 getResources(),
							 getResources().getIdentifier("manifest_thumb_" + thumbname, "drawable", getActivity().getPackageName()),
							 o);
					}
				}
	        }
	        catch (Exception x)
	        {
				DBG.msg(x);
			}
			
			// The asset stream is closed whether or not decoding succeeded.
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException x)
				{
				}
			}        	
        }

    	return(thumb);
    }
	
	private void
	facebookpost()
	{
		try{
			String	text;

			// The share text depends on whether the screen is in archive mode.
			if (CSSController.instance.queryConsoleMode() != CSS.CONSOLE_MODE_ARCHIVE)
			{
				text	= getResources().getString(R.string.share_fb_text);
			}
			else
			{
				text	= getResources().getString(R.string.share_fb_text_cerebro);
			}
			
			// Takes back the bitmap bytes stored by socialpost. With none, the dialog is shown
			// with text only.
			byte[] thumb = CFWofHelper.release(getActivity());

			if (thumb != null && thumb.length > 0)
			{
				SocialManager.instance.showFacebookDialog(text, thumb, getActivity());
			}
			else
			{
				SocialManager.instance.showFacebookDialog(text, getActivity());
			}
		}
		catch( Exception x )
		{
			DBG.msg( x );
		}
	}

	private void
	twitterpost()
	{
		try{
			String	text;

			// Same flow as facebookpost, with the Twitter texts and dialog.
			if (CSSController.instance.queryConsoleMode() != CSS.CONSOLE_MODE_ARCHIVE)
			{
				text	= getResources().getString(R.string.share_tw_text);
			}
			else
			{
				text	= getResources().getString(R.string.share_tw_text_cerebro);
			}

			byte[] thumb = CFWofHelper.release(getActivity());

			if (thumb != null && thumb.length > 0)
			{
				SocialManager.instance.showTwitterDialog(text, thumb, getActivity());
			}
			else
			{
				SocialManager.instance.showTwitterDialog(text, getActivity());
			}
		}
		catch( Exception x )
		{
			DBG.msg( x );
		}
	}

	/* BITMAP FOR SOCIAL SHARING */
	private Bitmap getShareBitmap()
	{
		Bitmap		thumb = null;

		try
		{
			BitmapFactory.Options o = new BitmapFactory.Options();
			
			o.outWidth	= 256;
			o.outHeight	= 144;
			
			// In gallery mode the current file is shared; otherwise the active event's thumbnail.
			// Any failure yields null, and the posts then go out as text only.
			if(archivegallery){
				File file = null;

				synchronized(cachelist)
				{
					file = cachelist.get(position);
				}
				if(file != null){
					thumb = BitmapFactory.decodeFile(file.getPath(), o);
				}
			}else{
				CSSEvent	event = getEvent(position);
				
				if (event == null)	return(null);
				
				thumb = loadThumb(event,o);
			}
		}catch(Exception e)
		{
			DBG.msg(e);
		}
		
		return(thumb);
	}

	/*
	 * SOCIAL MANAGER IMPLEMENTATION
	 */
	@Override
	public void onAuthorizationCompleted()
	{
		// Login finished. The post runs on the view's thread for the method currently selected,
		// and the listener is removed so a later login does not repost.
		View view = getView();

		if (view != null)
		{
			final CFWof wof = this;

			view.post(	new Runnable()
						{
							@Override
							public void run()
							{
								String method	= CSSController.instance.querySocialPostMethod();
								
								if ("facebook".equals(method))
								{
									SocialManager.instance.removeFacebookListener(wof);
									
									facebookpost();
								}
								else if ("twitter".equals(method))
								{
									SocialManager.instance.removeTwitterListener(wof);
									
									twitterpost();
								}
							}
						});
		}
	}
	
	@Override
	public void onAvatarBitmapReady(String user, Bitmap bitmap){}

	@Override
	public void onUserInfoReady(Bundle bundle){}

	private void animateUp()
	{
	}

	private void animateDown()
	{
	}

	private void
	flingsource(
					View	view )
	{
		// Routes the view's touches into the gesture detector.
		if (view != null) view.setOnTouchListener(ontouchlistener);
	}
	
	private void down()
	{
		// Moves one step back. Leaving a turntable event releases its cache, so the new event
		// starts its own download. Without looping it stops at index 0.
		if (!archivegallery && cache != null)
		{
			cache.release();

			cache = null;
		}

		// Any manual navigation turns off real sync and manual sync.
		CSSController.instance.requestSync(false);
		killManualSync();

		if (looping || position > 0)
		{
			position--;
			
			animateDown();
			
			update();
		}
	}

	private void up()
	{
		// Moves one step forward, with the same cache and sync handling as down().
		if (!archivegallery && cache != null)
		{
			cache.release();

			cache = null;
		}

		CSSController.instance.requestSync(false);
		killManualSync();

		int size;

		if (archivegallery)
		{
			synchronized(cachelist)
			{
				size = cachelist.size();
			}
		}
		else
		{
			synchronized(eventlist)
			{
				size = eventlist.size();
			}
		}
		
		// The last valid index bounds the move. Example: size 5 and position 4, not looping → no
		// move.
		size--;
		
		if (looping || position < size)
		{
			position++;
			
			animateUp();
			
			update();
		}
	}

	private void tap()
	{
		// Opens the active item full screen. This needs internet, except for event content already
		// found in storage. Taps are ignored while the spinner shows or when the event list is
		// empty, even in gallery mode.
		if (progress.getVisibility() != View.VISIBLE)
		{
			int size;

			synchronized(eventlist)
			{
				size = eventlist.size();
			}

			if (size == 0)
			{
				return;
			}

			if (position < 0)
			{
				return;
			}
			
			// A gallery tap opens event 0 full screen at the tapped file's index.
			if (archivegallery)
			{
				synchronized(cachelist)
				{
					if (position > cachelist.size()-1)
					{
						return;
					}
				}

				if (!CSSController.isInternetAvailable())
				{
					CSSController.instance.requestAlert(AlertManager.ALERT_INTERNET);
				}
				else
				{
					CSSEvent	event = getEvent(0);
					
					if (event != null)
					{
						FSSEContent content = FSSEContentManager.instance.getContent(event);
	
						String	eventurl = null;
						
						if (content != null)
						{
							eventurl = content.fullpath();
						}
						
						CSSController.instance.setFullScreenGalleryIndex(position);
						
						CSSController.instance.requestFullScreenFeature( new FullScreenFeature(event.id, event.type, event.category, eventurl) );
					}
				}
			}
			else
			{
				CSSEvent	event = getEvent(position);
				
				// Web-view events and events without content cannot be opened.
				if (event == null || event.type == CSSEvent.TYPE_WEBVIEW)	return;
				
				FSSEContent content = FSSEContentManager.instance.getContent(event);
	
				if (content == null)	return;
				
				File file = StorageManager.instance.find(new ContentReference( content.fullpath() ));
				
				if (!CSSController.isInternetAvailable() && file == null)
				{
					CSSController.instance.requestAlert( AlertManager.ALERT_INTERNET );
				}
				else
				{
					GoogleAnalyticsManager.logEvent("fsE","",event.id);
					
					CSSController.instance.requestFullScreenFeature( new FullScreenFeature(event.id, event.type, event.category, content.fullpath()) );
				}
			}			
		}
	}

	private void previous()
	{
		try
		{			
			// Returns to the archives. Nothing happens while the controller reports video
			// prefetch.
			if (CSSController.instance.queryVideoPrefetch())	return;
			
			Class<Content> archivesoptions	= (Class<Content>) Class.forName(CFArchives.class.getName());
			Class<Content> emptyoptions		= (Class<Content>) Class.forName(CFEmpty.class.getName());

			// Both contents tiers are emptied, whichever of the contents or options panel is
			// revealed gets concealed, and the console switches to archive mode before the
			// archives panel is requested.
			CSSController.instance.requestContent("contentstier1", emptyoptions);
			CSSController.instance.requestContent("contentstier2", emptyoptions);
			
			if (CSSController.instance.queryContentsRevealed())
			{
				CSSController.instance.requestConcealContents();
			}
			else if (CSSController.instance.queryOptionsRevealed())
			{
				CSSController.instance.requestConcealOptions();
			}
			
			CSSController.instance.requestConsoleMode( CSS.CONSOLE_MODE_ARCHIVE );

			CSSController.instance.requestContent("panel", archivesoptions);
		}
		catch (Exception x)
		{
			DBG.msg(x);
		}		
	}

	private void fling()
	{
		// Sends the event's playlist to playback and animates the active pane away. In archive
		// mode event 0 is used. Events without a known playlist do nothing.
		boolean temparchivemode = CSSController.instance.queryConsoleMode() == CSS.CONSOLE_MODE_ARCHIVE;

		CSSEvent event = getEvent( temparchivemode ? 0 : position );
		
		if (event != null)
		{	
			Playlist	playlist = PlaylistManager.instance.getPlaylist(event.playlistname);
			
			if (playlist != null)
			{
				GoogleAnalyticsManager.logEvent("ftsE","",event.id);
				
				long timems = 0;
				VideoView vv = null;
				
				// For video, the current media time of the first VideoView is passed so playback
				// continues from there, and the local view is reset.
				if (event.type == CSSEvent.TYPE_VIDEO)
				{
					try
					{
						for (int i=0; i<componentholder.getChildCount(); ++i)
						{
							if (componentholder.getChildAt(i) instanceof VideoView)
							{
								vv = (VideoView)componentholder.getChildAt(i);
								timems = vv.getMediaTime();
								
								break;
							}
						}
					}
					catch (Exception x)
					{}
					
					CSSController.instance.requestMessagePlaylist(playlist.playlistid, timems);
					
					if (vv != null)
					{
						vv.reset();
					}
				}
				else 
				{
					CSSController.instance.requestMessagePlaylist(playlist.playlistid, 0L);
				}
				
				// The request is recorded so updateflingstate can see when playback starts and
				// stops that playlist.
				this.flingstate		= FLING_STATE_REQUESTED;
				this.flungplaylist	= playlist.playlistid;
				
				// The pane slides 500 px up over 800 ms. After that the flick overlay is hidden
				// and the post-fling overlay is shown.
				TranslateAnimation		fling = new TranslateAnimation(0, 0, 0, -500);
				
				fling.setDuration(800);
				fling.setFillAfter(false);	
				
				apane.startAnimation(fling);
				
				getView().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						if (flickoverlay != null)
						{
							flickoverlay.setVisibility(View.GONE);
						}
		
						if (postflick != null)
						{
							postflick.setVisibility(View.VISIBLE);
						}
					}
				}, 800);
			}
		}
	}

	/**
	 * Decodes a whole image file with purgeable options. Returns null if decoding throws.
	 */
	static private Bitmap buildBitmap(File file)
	{
		Bitmap		bitmap = null;
		
		try
		{
			BitmapFactory.Options o = new BitmapFactory.Options();
			
			o.inInputShareable = true;
			o.inPurgeable = true;
			
			bitmap = BitmapFactory.decodeFile(file.getPath(), o);
		}
		catch (Exception x)
		{
			DBG.msg(x);
		}
		
		return(bitmap);
	}
	
	/**
	 * Toggles the favorite for the active event, or for the current file in gallery mode with
	 * per-file favorites. The favorite id is "eventid" or "eventid:filename", and the stored URL
	 * is the content path with "?filename" appended.
	 */
	private void bookmark()
	{
		try
		{	
			final CSSEvent event = getEvent(archivegallery? 0: position);
			
			if (event != null)
			{			
				String filename;
				
				if (this.archivegallery && allowsinglefavorites)
				{
					filename = currentfile();
				}
				else
				{
					filename = null;
				}
				
				final String id = event.id + (filename != null ? (":" + filename) : "");
				
				Favorite testfav = CSSController.instance.getFavorite(id);
	
				if (testfav != null)
				{
					CSSController.instance.removeFavorite(testfav);
	
					CSSController.instance.refreshFavorites();
					
					GoogleAnalyticsManager.logCerebro("BU", event.contentid);
				}
				else
				{			
					FSSEContent content = FSSEContentManager.instance.getContent(event);
					
					String eventurl = "";
					
					if (content != null)
					{
						eventurl = content.fullpath();
					}
					
					String url = eventurl + (filename != null ? ("?" + filename) : "");
					
					final Favorite favorite = new Favorite(id, url);
					
					favorite.setEventID(event.id);
					favorite.setType(event.type);
					favorite.setTitle(event.name);
		    	        
		    		// Thumbnail naming follows loadThumb: outside archive mode "e160" becomes
		    		// "ss_thumbs/e155.jpg". Archive mode uses the drawable name built from the
		    		// unadjusted content id.
		    		if (CSSController.instance.queryConsoleMode() != CSS.CONSOLE_MODE_ARCHIVE)
					{
						String shortid		= event.contentid.substring(1);
						String thumbname	= event.contentid;
						
						try
						{
							int contentid = Integer.parseInt(shortid);
							
							if (contentid >= 152)
							{
								contentid = contentid - 5;
								
								thumbname = "e" + contentid;
							}
						}
						catch (NumberFormatException x) 
						{
							thumbname = event.contentid;
						}
						
						favorite.setThumb( "ss_thumbs/" + thumbname + ".jpg" );
					}
					else
					{
						favorite.setThumb( "manifest_thumb_" + event.contentid );
					}
		    	        
					favorite.setCategory(event.category);
					
					favorite.setSaveable(true);
					
					// The favorite's size is measured inside the Busy run before it is requested,
					// and Busy is closed when the measuring is done.
					Runnable runnable = new Runnable()
					{
						@Override
						public void run()
						{
							favorite.setSize( ContentReference.getLength(favorite.contentreference));
							
							Busy.close();
							
							CSSController.instance.requestFavorite(favorite);
							
							GoogleAnalyticsManager.logCerebro("BA", event.contentid);
						}
					};
					
					Busy.open(getActivity(), runnable);			
				}
			}
		}
		catch (Exception x)
		{
			DBG.msg(x);
		}
	}

	/**
	 * Returns the cache file name of the current gallery file. Returns null when the list is empty
	 * or `position` is out of range, because the exception is caught.
	 */
	private String currentfile()
	{
		String	identifier = null;
		
		try
		{
            File file = null;
            
            synchronized(cachelist)
            {
	            if (!cachelist.isEmpty())
	            {
	            	file = cachelist.get(position);
	            }
            }
            
			if (file != null)
			{
				identifier = CacheManager.instance.getFileName(cache, file);
			}
		}
		catch (Exception x)
		{
			DBG.msg(x);
		}

		return(identifier);
	}
	
	/**
	 * True sync needs all four: second-screen mode, a fresh playback status, a requested sync and
	 * a feature playlist playing.
	 */
	private static boolean trueSync()
	{
		PlaybackStatus	status = CSSController.instance.queryPlaybackStatus();

		boolean	requestedsync		= CSSController.instance.isSync();
		boolean	featureplaylist		= CSSController.instance.isFeaturePlaylist(status.playlistID);
		boolean	syncmode			= CSSController.instance.queryConsoleMode() == CSS.CONSOLE_MODE_SS;
		
		return(syncmode && status.fresh() && requestedsync && featureplaylist);
	}
	
	private static void updateheadercode(CSSEvent event, TextView view)
	{
		// Manual mode shows the event id padded to three digits, for example 7 → "007". Otherwise
		// the code is blank.
		if (CSSController.instance.queryManualMode())
		{
			String id = event.id + "";
			
			while (id.length() < 3)
			{
				id = "0" + id;
			}
			
			view.setText(id);
		}
		else
		{
			view.setText("");
		}
	}
	
	/**
	 * While truly synced and not on the last event, shows the time until the next event's start as
	 * mm:ss. Example: start 185000 and media time 60000 → 125 s → "02:05". In any other case the
	 * text is cleared.
	 */
	private void updateheadertimer()
	{
		boolean		sync		= trueSync();

		int size;

		synchronized(eventlist)
		{
			size = eventlist.size();
		}
		
		boolean		moreevents	= position < size-1;
		
		if (sync && moreevents)
		{
			CSSEvent	nextevent	= null;
			
			PlaybackStatus status = CSSController.instance.queryPlaybackStatus();
			
			nextevent = getEvent(position+1);
			
			if (nextevent != null)
			{
				int timetonext = (int)(nextevent.getStartTime() - status.mediaTimeMS)/1000;
				
				int minints	= timetonext/60;
				int secints	= timetonext%60;
				
				String minstring;
				String secstring;
				
				if (minints < 10)	minstring = "0" + minints;
				else				minstring = "" + minints;
				
				if (secints < 10)	secstring = "0" + secints;
				else				secstring = "" + secints;

				String info = getResources().getString(R.string.galloptions_next);
				
				abdid.setText( info + "\n" + (minstring + ":" + secstring));
			}
		}
		else
		{
			abdid.setText("");
		}
	}
	
	private void unfling()
	{
		// Undoes a fling that was requested or started. In archive mode it plays the "App Flick
		// Screen" playlist. Otherwise it skips to the next item, but only if playback still shows
		// the flung playlist or the playlist getJpnPlaylist maps it to.
		if (flingstate == FLING_STATE_STARTED || flingstate == FLING_STATE_REQUESTED)
		{
			flingstate = FLING_STATE_NONE;
			
			int playlistid = flungplaylist;
			
			flungplaylist = -1;
			
			if (CSSController.instance.queryConsoleMode() == CSS.CONSOLE_MODE_ARCHIVE)
			{
				Playlist	playlist	= PlaylistManager.instance.getPlaylist("App Flick Screen");
				
				if (playlist != null)
				{
					CSSController.instance.requestMessagePlaylist(playlist.playlistid, -1L);
				}
			}
			else
			{
				// THIS IS THE OPPOSITE OF THE FLING
				PlaybackStatus status = CSSController.instance.queryPlaybackStatus();
				
				if (status.playlistID == playlistid || status.playlistID == PlaylistManager.instance.getJpnPlaylist(playlistid))
				{
					CSSController.instance.requestMessageKey(CSS.VK_SKIPNEXT);
				}
			}
		}
		
		// The overlay is hidden even when no fling was tracked.
		if (postflick != null)
		{
			postflick.setVisibility(View.GONE);
		}
		
		if (videoplayfling) {
			videoplayfling=false;
			for (int i=0; i<componentholder.getChildCount(); ++i){
				if (componentholder.getChildAt(i) instanceof VideoView){
					VideoView vv = (VideoView)componentholder.getChildAt(i);
					vv.unpause();
					break;
				}
			}
		}
	}

	/**
	 * Returns null for any index outside the list. update relies on this to hide neighbour panes.
	 */
	private CSSEvent getEvent(int pos)
	{
		CSSEvent event = null;

		try
		{
			synchronized(eventlist)
			{
				if (pos >= 0 && pos < eventlist.size())
				{
					event = eventlist.get(pos);
				}
			}
		}
		catch (Exception x)
		{
			DBG.msg(x);
		}

		return(event);
	}
	
	/**
	 * Returns the index of the first event with the id, or -1. Callers keep their position on -1.
	 */
	private int getEventIndex(int eventid)
	{
		try{
			CSSEvent[]	array	= new CSSEvent[0];
		
			int			eventindex = 0; 
	
			synchronized(eventlist)
			{
				array = eventlist.toArray(array);
			}
			
			for (; eventindex<array.length; eventindex++)
			{
				CSSEvent	event = array[eventindex];
				
				if(event.id == eventid)
				{
					return(eventindex);
				}
			}
		}catch(Exception e){
			DBG.msg(e);
		}
		
		return(-1);
	}
	
	private GestureDetector.SimpleOnGestureListener	gesturedetectorlistener	= new GestureDetector.SimpleOnGestureListener()
	{
		// Returning true on down lets the detector receive the rest of the gesture, so flings and
		// taps are reported.
		@Override
		public boolean onDown(MotionEvent e)
		{
			return true;
		}
		
		@Override
		public boolean onSingleTapUp(MotionEvent e)
		{
			tap();
			
			return super.onSingleTapUp(e);
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			boolean	result = true;
			// A downward drag over 50 px moves forward (up). An upward drag over 50 px flings when
			// the flick overlay is visible and otherwise moves back (down).
			float	deltaY	= e2.getY() - e1.getY();

			if (deltaY > 50)
			{
				up();
			}
			
			if (deltaY < -50)
			{
				if (flickoverlay != null && flickoverlay.getVisibility() == View.VISIBLE)
				{
					fling();
				}
				else
				{
					down();
				}
			}

			return(result);
		}
	};
	
	/**
	 * Declared after the listener, so the listener field is already set when this initializer
	 * runs.
	 */
	private GestureDetector	gesturedetector	= new GestureDetector(gesturedetectorlistener);
	
	private View.OnTouchListener	ontouchlistener	= new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View _view, MotionEvent event)
		{
			return(gesturedetector.onTouchEvent(event));
		}
	};
	
	// advances the fling state from the playback status
	private void updateflingstate()
	{
		// Advances REQUESTED to STARTED once playback shows the flung playlist. Once it shows
		// something else, STARTED moves to ENDED and the fling is undone. The button state is
		// refreshed in every case.
		PlaybackStatus playstat = CSSController.instance.queryPlaybackStatus();
		
		switch (flingstate)
		{
			case FLING_STATE_NONE:
			{
				break;
			}
			
			case FLING_STATE_REQUESTED:
			{
				if (playstat.playlistID == flungplaylist)
				{
					flingstate = FLING_STATE_STARTED;
				}			
				break;
			}
			case FLING_STATE_STARTED:
			{
				if (playstat.playlistID != flungplaylist)
				{
					flingstate = FLING_STATE_ENDED;
					
					flungplaylist = -1;
					
					unfling();
				}
				break;
			}
		}
		
		updatefling(getEvent(position));
	}
	
	private void updatefling(CSSEvent event)
	{
		// The button shows when the event names a playlist, the screen is outside archive mode,
		// and the event is not a video or turntable while the status flags' last decimal digit is
		// 1. It is enabled only while a feature or top-menu playlist plays with a fresh status and
		// manual mode is off.
		int	playlistid	= CSSController.instance.queryPlaybackStatus().playlistID;
		boolean flingplaylist = CSSController.instance.isFeaturePlaylist(playlistid) || CSSController.instance.isTopMenuPlaylist(playlistid);
		boolean freshplaystatus = CSSController.instance.queryPlaybackStatus().fresh();
		boolean tier2 = CSSController.instance.queryConsoleMode() == CSS.CONSOLE_MODE_ARCHIVE;
		boolean videoturntable = (event.type == CSSEvent.TYPE_VIDEO || event.type == CSSEvent.TYPE_TURNTABLE);
		boolean relposition = CSSController.instance.queryPlaybackStatus().flags%10 == 1;
		
		if (event.playlistname != null && !tier2 && !(videoturntable && relposition))
		{
			flingbutton.setVisibility(View.VISIBLE);

		    if (flingplaylist && freshplaystatus && !CSSController.instance.queryManualMode())
		    {
		    	flingbutton.setEnabled(true);
			}
			else
			{
				flingbutton.setEnabled(false);
			}
		}
		else
		{
			flingbutton.setVisibility(View.GONE);
		}
	}
}
