/*
 * Home screen layout driven by broadcast action codes. It plays a transition video before opening
 * a content panel, switches the app into second-screen mode, and tracks an easter sequence that
 * unlocks the controller. It listens for Actions only while attached to a window. Panel changes
 * are posted to the view's message queue and go through the shared CSSController, with content
 * classes loaded by name. Any tap on the layout itself resets the easter progress.
 */
package fox.android.css.view;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import fox.android.css.AlertManager;
import fox.android.css.CFCustomize;
import fox.android.css.CFEmpty;
import fox.android.css.CFPick;
import fox.android.css.CFWof;
import fox.android.css.CSS;
import fox.android.css.CSSController;
import fox.android.css.Configuration;
import fox.android.css.Content;
import fox.android.css.GoogleAnalyticsManager;
import fox.android.css.R;
import fox.android.css.models.Easter;
import fox.android.css.models.PlaybackStatus;

import jargon.android.x.Actions;
import jargon.android.x.DBG;

public class HomeVideoView extends RelativeLayout implements Actions.Receiver, View.OnClickListener
{	
	/**
	 * Bound in onFinishInflate; the transition and pause actions use it, so they expect inflation
	 * to have finished.
	 */
	private android.widget.VideoView		transition;
			
	/**
	 * Easter progress: ACTION_EASTER advances it, and transitions and taps reset it.
	 */
	private final Easter	easter		= new Easter();
	
	
	public HomeVideoView(final Context context, final AttributeSet attributes)
	{
		super(context, attributes);
				
		// Skipped in the layout editor; the cast requires that the view was inflated with an
		// Activity context.
		if (!isInEditMode())
		{
			final DisplayMetrics dm = new DisplayMetrics();
			((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
			DBG.msg("DISPLAY " + dm.widthPixels + "x" + dm.heightPixels + " " + dm.densityDpi);
		}
	}
	
	// jargon.android.x.Actions.Receiver
	// jargon.android.x.Actions.Receiver
	// jargon.android.x.Actions.Receiver
	// jargon.android.x.Actions.Receiver
	
	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Paired with the unregister in onDetachedFromWindow, so actions only arrive while the
		// view is attached.
		Actions.register(getContext(), this);
	}

	@Override
	public void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		Actions.unregister(getContext(), this);
	}
		
	@Override
	public void action(final int acode)
	{
		// Codes other than these four are ignored. The two transitions reset the easter progress
		// before acting, and ACTION_EASTER advances it.
		switch (acode)
		{
			case CSS.ACTION_TRANS_ARCHIVE:
			{
				easter.fail();
				transition();
				break;
			}
			
			case CSS.ACTION_TRANS_SYNCMOVIE:
			{
				easter.fail();
				gosyncmovie();
				break;
			}
				
			case CSS.ACTION_ONPAUSE:
			{
				// If the app pauses while the transition is still playing, the panel is opened
				// right away.
				if (transition.isPlaying())
					gocerebro();
				break;
			}
							
			case CSS.ACTION_EASTER:
			{				
				easter.easter();
				if (easter.congrats())
				{
					// Once the sequence is complete, the controller is unlocked and the
					// congratulations view is revealed.
					CSSController.instance.setLocked(false);
					final View congrats = findViewById(R.id.home_congrats);
					if (congrats != null)
						congrats.setVisibility(VISIBLE);
				}
				break;
			}
		}
	}
			
	// android.view.View.OnClickListener
	// android.view.View.OnClickListener
	// android.view.View.OnClickListener
	// android.view.View.OnClickListener
	
	@Override
	public void onClick(final View target)
	{
		easter.fail();
	}
	
	// android.view.ViewGroup (override)
	// android.view.ViewGroup (override)
	// android.view.ViewGroup (override)
	// android.view.ViewGroup (override)
	
	@Override
	protected void onFinishInflate()
	{	
		super.onFinishInflate();
						
		transition = (android.widget.VideoView) findViewById(R.id.transition_view);
		// Taps on the layout background reset the easter progress through onClick.
		setOnClickListener(this);
		
		final View congrats = findViewById(R.id.home_congrats);
		// Once unlocked, the congratulations view is shown on every later inflation.
		if (congrats != null && !CSSController.instance.queryLocked())
			congrats.setVisibility(VISIBLE);
		
		// Warns when the internet is reachable but not over Wi-Fi.
		if (CSSController.isInternetAvailable() && !CSSController.isWifiAvailable())
			CSSController.instance.requestAlert(AlertManager.ALERT_3G4G);
	}
	
	void gocerebro()
	{
		// Posted, so the content switch runs after the current UI event has been handled.
		final Runnable action = new Runnable()
		{
			@SuppressWarnings("unchecked")
			@Override
			public void run()
			{
				try
				{
					// Both classes are looked up by name; a lookup failure is only logged, and no
					// content changes.
					final Class<Content> content = (Class<Content>) Class.forName("fox.android.css.CFMutantTracker");										
					final Class<Content> empty = (Class<Content>) Class.forName(CFEmpty.class.getName());										
										
					// The tier-2 slot is cleared with the empty content before the panel is
					// requested.
					CSSController.instance.setContent("contentstier2", empty);
					CSSController.instance.requestContent("panel", content);
				}
				catch (final Exception x)
				{
					DBG.msg(x);
				}
			}
		};
		
		post(action);
	}
	
	private void transition()
	{
		final String path = "android.resource://" + getContext().getPackageName() + "/" + R.raw.tran33;
		
		// A final copy so the nested listeners can reach the video view.
		final android.widget.VideoView _transition = transition;
		
		transition.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
			@Override
			public void onPrepared(final MediaPlayer mp)
			{
				// bring the video to front only once playback has actually started
				postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						// First checked 600 ms after preparation, then every 100 ms until the
						// video is playing.
						if (_transition.isPlaying())
						{
							_transition.bringToFront();
							requestLayout();
							invalidate();
						}
						else
							postDelayed(this, 100L);
					}
				}, 600L);
				
			}
		});
		
		transition.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		    @Override
		    public void onCompletion(MediaPlayer mp) {
		        // When the video ends, the panel is opened.
		        gocerebro();
		    }
		});

		transition.setVideoURI(Uri.parse(path));
		transition.start();
	}

	private void gosyncmovie()
	{
		GoogleAnalyticsManager.logEvent("hss");

		final PlaybackStatus status = CSSController.instance.queryPlaybackStatus();
		// Every path ends in wheel; the help popup is shown unless the status is fresh and its
		// playlist is a feature playlist.
		if (status.fresh())
		{
			final boolean isfeatureplaylist = CSSController.instance.isFeaturePlaylist(status.playlistID);
			if (isfeatureplaylist)
				wheel();
			else
			{
				CSSController.instance.requestHelp(PopupHelp.POPUP_SS_NOSYNC);
				wheel();
			}
		}
		else
		{
			CSSController.instance.requestHelp(PopupHelp.POPUP_SS_NOSYNC);
			wheel();
		}
		
		// The first-visit popup appears once; the flag is set before the popup is requested.
		if (!CSSController.instance.queryDownloadAllVisted())
		{
			CSSController.instance.setDownloadAllVisited();			
			CSSController.instance.requestPopDownloadFirstView();
		}
	}
	
	private void wheel()
	{
		final Runnable action = new Runnable()
		{
			@SuppressWarnings("unchecked")
			@Override
			public void run()
			{
				try
				{
					final Class<Content> sscontent = (Class<Content>) Class.forName(CFWof.class.getName());					
															
					// Console mode is set and the event, second-screen id and manual sync code are
					// reset before the panel is requested.
					CSSController.instance.requestConsoleMode(CSS.CONSOLE_MODE_SS);
					CSSController.instance.setEvent(0);
					CSSController.instance.setSecondScreenEventId(0);
					CSSController.instance.setManualSyncCode(-1);
										
					// Large screens get CFCustomize in tier 1; the others get CFPick.
					if (Configuration.isLargeScreen())
						CSSController.instance.setContent("contentstier1", (Class<Content>) Class.forName(CFCustomize.class.getName()));										
					else
						CSSController.instance.setContent("contentstier1", (Class<Content>) Class.forName(CFPick.class.getName()));
										
					CSSController.instance.requestContent("panel", sscontent);
				}
				catch (final Exception x)
				{
					DBG.msg(x);
				}
			}
		};
		
		post(action);		
	}
}
