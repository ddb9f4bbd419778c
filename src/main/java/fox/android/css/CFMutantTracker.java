/*
 * Runs the mutant tracker: a looping video where a tap hit-tests a point and the playback time to
 * find a mutant. A hit stops the loop, marks and unlocks the mutant, and plays its clip from local
 * storage or a stream. Finishing that clip, an error or the skip action all lead to skip, which
 * switches to archive mode with CFMutantProfile in contentstier1 and CFWof in the panel. The loop
 * position is saved in the controller, so a later loop resumes there. On the first visit the
 * download popup comes first, and a help overlay is shown once after a delay.
 */
package fox.android.css;

import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import fox.android.css.models.CSSEvent;
import fox.android.css.models.CerebroMutant;
import fox.android.css.models.CerebroMutantManager;
import fox.android.css.models.ContentReference;
import fox.android.css.models.FSSEContent;
import fox.android.css.models.FSSEContentManager;
import fox.android.css.models.StorageManager;
import fox.android.css.view.CenterScaleVideoView;
import fox.android.css.view.VideoMediaPlayerControl;

import jargon.android.x.Actions;
import jargon.android.x.DBG;

import java.io.File;

public class CFMutantTracker extends Content implements Actions.Receiver, View.OnTouchListener
{
	private CenterScaleVideoView video;
	private View help;
    private View skip;

	private final long delay = 5000;

    View progress;

    private final PopupDownloadFirstVisit download = new PopupDownloadFirstVisit();

    public CFMutantTracker()
	{
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.mutanttracker, container, false);
		help = view.findViewById(R.id.tracker_help_view);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		video = (CenterScaleVideoView)view.findViewById(R.id.mutant_video);
        progress = view.findViewById(R.id.progress);
        skip = view.findViewById(R.id.skip);
		video.centerInside();
		video.setOnTouchListener(this);

        // On the first visit the download popup shows and the loop waits for
        // CSS.ACTION_POP_DOWNLOADFV_CLOSE.
        if(!CSSController.instance.queryDownloadAllVisted())
        {
            CSSController.instance.setDownloadAllVisited();
            download.show(getActivity());
        }
        else
        {
            startLoop();
        }
	}

	@Override
	public void onResume()
	{
		super.onResume();

        // video stays null until onViewCreated has found it.
        if(video != null)
    		video.start();

        Actions.register(getActivity(), this);
	}

	@Override
	public void onPause()
	{
		super.onPause();

        if(video != null)
		    video.pause();

        Actions.unregister(getActivity(), this);

        // Help is hidden on pause; it is only shown again through CSS.ACTION_TRACKER_HELP.
        help.setVisibility(View.GONE);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		if(event.getAction() == MotionEvent.ACTION_UP)
			mutant(CerebroMutantManager.instance.hitTest(new Point((int)event.getX(), (int)event.getY()), video.getCurrentPosition()/1000.0f));
		// Consumes every touch so only ACTION_UP triggers a hit test.
		return true;
	}

	@Override
	public void action(int type)
	{
		switch(type)
		{
            case CSS.ACTION_POP_DOWNLOADFV_CLOSE:
                startLoop();
            break;

            case CSS.ACTION_TRACKER_HELP:
				help();
			break;

            case CSS.ACTION_SKIP:
                skip();
            break;
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

    /**
     * Static, so the completion and error listeners can call it whatever state the fragment is in.
     * Archive mode is requested first, then CFMutantProfile is placed in contentstier1, and only
     * then is CFWof requested for the panel. Class.forName on a class's own name returns that same
     * class.
     */
    static void skip()
    {
        try
        {
            //show the profile in the sidebar, then the wall in the panel
            Class<Content> content = (Class<Content>)Class.forName(CFMutantProfile.class.getName());
            CSSController.instance.requestConsoleMode(CSS.CONSOLE_MODE_ARCHIVE);
            CSSController.instance.setContent("contentstier1", content);
            content = (Class<Content>)Class.forName(CFWof.class.getName());
            CSSController.instance.requestContent("panel",content);
        }
        catch(Exception x)
        {
            DBG.msg(x);
        }
    }

	/**
	 * Reads the saved loop position and resets it to 0 so it is used only once. The prepared
	 * listener seeks there, so a saved 42000 restarts the loop at 42 s.
	 */
	private void startLoop()
	{
		if(video != null)
		{
            final int position = CSSController.instance.queryTrackerPosition();
            CSSController.instance.setTrackerPosition(0);
            progress.setVisibility(View.VISIBLE);
			video.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
			{
				@Override
				public void onPrepared(MediaPlayer mp)
				{
					mp.setLooping(true);
					mp.start();
                    mp.seekTo(position);
                    // Clearing the listener keeps this setup from running again on any later
                    // prepare of the same view.
                    mp.setOnPreparedListener(null);
                    progress.setVisibility(View.INVISIBLE);

                    if(!CSSController.instance.queryHelpShown())
                    {
                        getView().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Checked again after the 5.5 s delay because the help action may
                                // have shown the overlay in the meantime.
                                if(!CSSController.instance.queryHelpShown())
                                {
                                    CSSController.instance.setHelpShown(true);
                                    CSSController.instance.requestTrackerHelp(true);//show
                                }
                            }
                        }, 5500L);
                    }
				}
			});

            String uri = "android.resource://" + getActivity().getPackageName() + "/" + R.raw.cerebro_loop;
			video.setVideoURI(Uri.parse(uri));
		}
	}

	private void mutant(CerebroMutant mutant)
	{
		if(mutant != null)
		{
            GoogleAnalyticsManager.logCerebro("MT", mutant.id);

            final View view = getView();
            final View skipView = skip;

            // Taps are detached first so no second hit test can start. The position is saved
            // before stopPlayback so startLoop can resume the loop from the same place.
            video.setOnTouchListener(null);
            CSSController.instance.setTrackerPosition(video.getCurrentPosition());
			video.stopPlayback();

			progress.setVisibility(View.VISIBLE);

            // Marks the mutant discovered and unlocked, and requests its profile, before
            // checkDiscovered runs.
            mutant.discovered = true;
            CSSController.instance.setUnlockedMutant(mutant.id);
			CSSController.instance.requestMutantProfile(mutant.id);
            CerebroMutantManager.instance.checkDiscovered();

			try
			{
                // Final copies are needed so the anonymous listeners below can reach the video and
                // the media controller.
                final VideoView videoView = video;
                final MediaController controller = new MediaController(getActivity(), false);
                controller.setAnchorView(video);

                video.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
				{
					@Override
					public void onPrepared(final MediaPlayer mp)
					{
						controller.setMediaPlayer(new VideoMediaPlayerControl(mp));
						// Once the clip is prepared, a touch only shows the media controls and no
						// longer hit-tests.
						videoView.setOnTouchListener(new View.OnTouchListener()
                        {
                            @Override
                            public boolean onTouch(View v, MotionEvent event)
                            {
                                controller.show();
                                return true;
                            }
                        });

                        // The video and the skip button are raised above the other views, and the
                        // layout is redrawn before playback starts.
                        videoView.bringToFront();

                        skipView.bringToFront();
                        skipView.setVisibility(View.VISIBLE);

                        view.requestLayout();
                        view.invalidate();

                        progress.setVisibility(View.INVISIBLE);
						videoView.setOnPreparedListener(null);
						videoView.start();
					}
				});

				video.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
				{
					@Override
					public void onCompletion(MediaPlayer mp)
					{
                        try
                        {
                            skip();
                        }
                        catch(Exception x)
                        {
                            DBG.msg(x);
                        }
					}
				});

				video.setOnErrorListener(new MediaPlayer.OnErrorListener()
				{
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra)
					{
						// On error, the server alert is raised and the flow moves on as if the video
						// had finished.
						CSSController.instance.requestAlert(AlertManager.ALERT_SERVER);
						skip();
						return true;
					}
				});

                // A CSSEvent carrying the mutant id is built only to look up the mutant's content.
                CSSEvent event = new CSSEvent(0,0,0,0,"","","",mutant.id,false,"", false);
                FSSEContent content = FSSEContentManager.instance.getContent(event);
                File file = StorageManager.instance.find(new ContentReference(content.fullpath()));
                // A locally stored file is preferred. Otherwise, before Honeycomb the fullpath is
                // used, and from Honeycomb on the streampath.
                if(file != null)
                    video.setVideoURI(Uri.fromFile(file));
                else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                    video.setVideoURI(Uri.parse(content.fullpath()));
                else
                    video.setVideoURI(Uri.parse(content.streampath()));
			}
			catch(Exception x)
			{
				// Exceptions, including missing content, are logged. The progress indicator then
				// stays visible and the loop stays stopped with taps detached.
				DBG.msg(x);
			}
		}
	}

    /**
     * Shows or hides the overlay from the controller's flag. Showing it records help as shown and
     * pauses the video; hiding it starts the video again.
     */
    private void help()
    {
        boolean on = CSSController.instance.queryTrackerHelp();
        help.setVisibility(on?View.VISIBLE:View.GONE);

        if(on)
        {
            CSSController.instance.setHelpShown(true);
            video.pause();
        }
        else
        {
            video.start();
        }

    }
}
