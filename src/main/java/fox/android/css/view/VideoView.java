/*
 * Plays one feature video on a SurfaceView inside this layout, taking the source from the
 * full-screen feature in full-screen mode and from the regular feature otherwise. Creating the
 * surface runs prepare(), which opens the player and prefetches a stored file or a stream URL. The
 * player's callbacks then run prepared() to start and seek to zero, seeked() to end the loading
 * state, and completed() to finish. The errored and tried latches are shared by prepare(), error()
 * and completed(), so a failed "854/" URL is retried once at "480/" before an alert is shown. Taps
 * and double taps lead to full screen, flings go to the controller, and destroying the surface
 * releases the player.
 */
package fox.android.css.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import jargon.android.x.DBG;

import fox.android.css.AlertManager;
import fox.android.css.CFFavorites;
import fox.android.css.CSS;
import fox.android.css.CSSController;
import fox.android.css.Content;
import fox.android.css.Device;
import fox.android.css.Feature;
import fox.android.css.FlingGesture;
import fox.android.css.FullScreenFeature;
import fox.android.css.GoogleAnalyticsManager;
import fox.android.css.R;
import fox.android.css.models.ContentReference;
import fox.android.css.models.FSSEContent;
import fox.android.css.models.FSSEContentManager;
import fox.android.css.models.StorageManager;

import jargon.android.x.Actions;
import jargon.android.x.Latch;
import jargon.android.x.XMediaPlayer;

import java.io.File;
import java.io.FileInputStream;

public class VideoView extends RelativeLayout implements
		View.OnTouchListener,
		GestureDetector.OnGestureListener,
		GestureDetector.OnDoubleTapListener,
		SurfaceHolder.Callback,
		Actions.Receiver,
		XMediaPlayer.Listener,
		View.OnClickListener {
	
	/**
	 * Id of the feature being played, set in prepare() and sent with the full-screen and play-end
	 * analytics events.
	 */
	private int vidid;
	private final XMediaPlayer xmplayer = new XMediaPlayer();
	/**
	 * Tripped by error() and cleared at each prepare() and before the lower-resolution retry.
	 */
	private final Latch errored = new Latch();
	/**
	 * Tripped when a retry has been made or the device was offline, so completed() does not retry
	 * again.
	 */
	private final Latch tried = new Latch();
	/**
	 * Receives touches only until seeked() creates a MediaController.
	 */
	private final GestureDetector gd = new GestureDetector(this);
	private ProgressBar videoprogress;
	private SurfaceView videosurface;
	private View videoplay;
	private MediaController controller;
	/**
	 * Full-screen play/pause button; its tag holds control_pause or control_play and says what the
	 * next click does.
	 */
	private ImageButton control;
	private final int control_pause = 0;
	private final int control_play = 1;
	/**
	 * Set by pause() while a prefetch is flagged; seeked() then pauses the player and clears it.
	 */
	private boolean flickpause;
	/**
	 * Becomes 1 when the player reports completion and 0 after each prepare(); sent as the value
	 * of the play-end event.
	 */
	private int compid = 0;

	public VideoView(Context context, AttributeSet atts) {
		super(context, atts);
		DBG.msg("VideoView");
		setOnTouchListener(this);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		DBG.msg("VideoView.onFinishInflate");
		try {
			// Panel
			videoprogress = (ProgressBar) findViewById(R.id.videoprogress);
			videosurface = (SurfaceView) findViewById(R.id.videosurface);
			videoplay = findViewById(R.id.videoplay);
			control = (ImageButton) findViewById(R.id.videocontrol);
			// Only in full-screen mode does the button get a listener and a starting tag, so its
			// first click pauses.
			if (CSSController.instance.queryFullScreenMode()) {
				videoplay.setVisibility(View.INVISIBLE);
				control.setTag(control_pause);
				control.setOnClickListener(this);
			}
			videoprogress.setVisibility(View.INVISIBLE);
			SurfaceHolder holder = videosurface.getHolder();
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			// Removing first keeps a repeated inflate from registering this callback twice.
			holder.removeCallback(this);
			holder.addCallback(this);
		} catch (Exception x) {
			DBG.msg(x);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		Actions.register(getContext(), this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Actions.unregister(getContext(), this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {
		boolean result;
		// Once a MediaController exists, every touch just shows it and is consumed, so taps and
		// flings stop reaching the detector.
		if (controller == null)
			result = gd.onTouchEvent(e);
		else {
			controller.show();
			result = true;
		}
		return result;
	}
	
	public int getMediaTime()
	{
		return xmplayer.getCurrentPosition();
	}
	
	public void unpause() {
		xmplayer.play();
	}
	
	public void pause()
	{
		// Pausing during a prefetch is deferred until seeked() rather than sent to the player now.
		if (CSSController.instance.queryVideoPrefetch())
			flickpause = true;
		else {
			xmplayer.pause();
		}
	}
	
	public void reset()
	{
		// Runs the completion path as if playback had ended; compid is left unchanged.
		completed();
	}
	
	// GESTURE -----------------------------------------------------------------

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true here lets GestureDetector go on to report taps, flings and double taps
		// for this gesture.
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		togglecontroller();
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distX, float distY) {
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velX, float velY) {
		return fling(e1, e2, velX, velY);
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		togglefullscreen();
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	// SurfaceHolder.Callback --------------------------------------------------

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Preparation waits for the surface so the player has a holder to attach to.
		prepare(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		release();
	}

	// XMediaPlayer.Listener ---------------------------------------------------

	@Override
	public void xmpBuffered(int percent) {
		DBG.msg("BUFFERED: " + percent);
	}

	@Override
	public void xmpPrepared() {
		prepared();
	}

	@Override
	public void xmpResized(int width, int height) {
		// Fits the surface to the video's aspect ratio inside the screen or pane limit: a 1280x720
		// video in 800x600 gets 800x450; in 800x400 the height 450 exceeds 400, so it becomes
		// 711x400.
		int limitw = 0;
		int limith = 0;
		if (CSSController.instance.queryFullScreenMode()) 
		{
			limitw = Device.getScreenWidth((Activity) this.getContext());
			limith = Device.getScreenHeight((Activity) this.getContext());
		}
		else
		{
			limitw = CSSController.instance.queryWofPaneWidth();
			limith = CSSController.instance.queryWofPaneHeight();
		}
		
		ViewGroup.LayoutParams l = videosurface.getLayoutParams();
		l.width = limitw;
		l.height = (int) (((float) height / (float) width) * limitw);
		if (l.height > limith) {
			l.height = limith;
			l.width = (int) (((float) width / (float) height) * limith);
		}
		videosurface.setLayoutParams(l);
	}

	@Override
	public void xmpCompleted() {
		// Marks a natural end before the shared completion path runs.
		compid = 1;
		completed();
	}

	@Override
	public void xmpErrored(final int code) {
		error(code);
	}

	@Override
	public void xmpSeeked() {
		seeked();
	}

	// Receiver ----------------------------------------------------------------

	@Override
	public void action(int id) {
		switch (id) {
			case CSS.ACTION_VIDEO_PLAY:
				play();
				break;
			
			case CSS.ACTION_ONPAUSE:
				xmplayer.pause();
				// The button is set so its next click resumes playback.
				control.setImageResource(R.drawable.vid_play);
				control.setTag(control_play);
				break;
		}
	}
	
	// Clicker ----------------------------------------------------------------
	
	@Override
	public void onClick(View v)
	{
		if (v == control)
		{
			// Each branch acts on the tag, then flips both image and tag to the opposite state.
			switch ((Integer)control.getTag())
			{
			case control_pause:
				xmplayer.pause();
				control.setImageResource(R.drawable.vid_play);
				control.setTag(control_play);
				break;
			
			case control_play:
				xmplayer.play();
				control.setImageResource(R.drawable.vid_pause);
				control.setTag(control_pause);
				break;
			}
		}
	}

	// STATE -------------------------------------------------------------------
	
	public boolean isProgressShowing()
	{
		// False before inflation has found the bar; while true, flings and full-screen toggles are
		// ignored.
		return ((videoprogress != null) && (videoprogress.getVisibility() == View.VISIBLE));
	}

	// ACTIONS -----------------------------------------------------------------

	private void prepare(SurfaceHolder holder)
	{
		try {
			// Clearing both latches keeps a previous video's failure or retry from affecting this
			// one.
			errored.reset();
			tried.reset();

			xmplayer.open(this);
			xmplayer.attach(holder);
			FileInputStream fis = null;
			// This flag is cleared again by seeked() or completed().
			CSSController.instance.setVideoPrefetch(true);
			String p = null;
			int id = 0;
			if (CSSController.instance.queryFullScreenMode())
			{
				FullScreenFeature f = CSSController.instance.queryFullScreenFeature();
				if (f != null)
				{
					p = f.url;
					id = f.id;
				}
			}
			else
			{
				Feature f = CSSController.instance.queryFeature();
				if (f != null)
				{
					p = f.url;
					id = f.id;
				}
			}
			GoogleAnalyticsManager.logEvent("plyE", "", id);
			// A stored copy is preferred; its descriptor goes to the player and the stream is
			// closed once prefetch returns.
			File file = StorageManager.instance.find(new ContentReference(p));
			if (file != null)
			{
				fis = new FileInputStream(file);
				try {
					xmplayer.prefetch(fis.getFD());
				} finally {
					fis.close();
				}
			}
			else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			{
				// Before Honeycomb the feature URL is streamed as is.
				if (CSSController.isInternetAvailable())
				{
					xmplayer.prefetch(p);
				}
				else
				{
					// Offline: both latches are tripped, so completed() skips the retry and goes
					// straight to the alert and the reset of the view.
					errored.trip();
					tried.trip();
					completed();
				}
			}
			else
			{
				if (CSSController.isInternetAvailable())
				{
					// From Honeycomb on, the content manager's stream path is used when it knows
					// the URL, otherwise the URL itself.
					FSSEContent fc = FSSEContentManager.instance.getContent(p);
					String s = null;
					if (fc != null)
						s = fc.streampath();
					else
						s = p;
					xmplayer.prefetch(s);
				}
				else
				{
					errored.trip();
					tried.trip();
					completed();
				}
			}

			// Set only after the source is chosen; an earlier exception leaves the previous
			// values.
			vidid = id;
			compid = 0;
		} catch (Exception x) {
			DBG.msg(x);
		}
		// an error may have been reported while prefetching; where tried is tripped (offline),
		// completed() has already run
		if (errored.tripped() && !tried.tripped())
			completed();
	}

	private void play() {
		try {
			// While the feature is paused, the message rate is set to zero during playback;
			// completed() sets it back to one.
			if (CSSController.instance.queryFeaturePaused())
			{
				CSSController.instance.requestMessageRate(0f);
			}
			
			showPlay(false);
			showProgress(true);
			super.setBackgroundColor(Color.BLACK);
			videosurface.setVisibility(View.VISIBLE);
		} catch (Exception x) {
			DBG.msg(x);
		}
	}

	/**
	 * Starts playback at the start; the player's seek callback then leads to seeked().
	 */
	private void prepared() {
		try {
			xmplayer.play();
			xmplayer.seek(0);
		} catch (Exception x) {
			DBG.msg(x);
		}
	}

	private void seeked() {
		// When the view is not shown, the progress bar and prefetch flag are left as they are.
		if (isShown()) {
			showProgress(false);
			CSSController.instance.setVideoPrefetch(false);
			
			if (flickpause)
			{
				xmplayer.pause();
				flickpause = false;
			}

			if (CSSController.instance.queryFullScreenMode())
			{
				controller = new MediaController(getContext(), false);
				final View me = this;
				Runnable controllerize = new Runnable() {
					@Override
					public void run() {
						controller.setAnchorView(me);
						// The controller drives the player's underlying MediaPlayer through a
						// VideoMediaPlayerControl.
						controller.setMediaPlayer(new VideoMediaPlayerControl(xmplayer.getMediaPlayer()));
						controller.setEnabled(true);
						controller.show();
					}
				};
				controller.post(controllerize);
			}
		}
	}

	private boolean fling(MotionEvent e1, MotionEvent e2, float velX, float velY) {
		if (!isProgressShowing()) {
			try {
				FlingGesture fling = new FlingGesture(e1, e2, velX, velY);
				CSSController.instance.requestFlingGesture(fling);
			} catch (Exception x) {
				DBG.msg(x);
			}
		}
		// Always false, whether or not the fling was sent.
		return false;
	}

	private void togglecontroller() {
		if (!CSSController.instance.queryFullScreenMode())
		{
			// not looking at full screen - encourage it!
			togglefullscreen();
		}
		if (!xmplayer.isPlaying()) {
		}
	}

	/**
	 * Ignored while loading; in full screen it asks to go back, otherwise it opens the current
	 * feature full screen and logs it.
	 */
	private void togglefullscreen() {
		if (!isProgressShowing()) {
			try {
				if (CSSController.instance.queryFullScreenMode()) {
					CSSController.instance.requestBack();
				} else {
					Feature f = CSSController.instance.queryFeature();
					if (f != null)
					{
						CSSController.instance.requestFullScreenFeature(new FullScreenFeature(f.id, f.type, f.category, f.url));
						GoogleAnalyticsManager.logEvent("fsE", "", vidid);
					}
				}
			} catch (Exception x) {
				DBG.msg(x);
			}
		}
	}

	/**
	 * Shared end path for natural completion, reset(), offline failure and prefetch errors.
	 */
	private void completed() {
		try {
			CSSController.instance.setVideoPrefetch(false);
			if (CSSController.instance.queryFeaturePaused())
			{
				CSSController.instance.setFeaturePaused(false);
				CSSController.instance.requestMessageRate(1f);
			}
			if (errored.tripped()) {
				String url = null;
				if (CSSController.instance.queryFullScreenMode())
				{
					FullScreenFeature f = CSSController.instance.queryFullScreenFeature();
					if (f != null)
						url = f.url;
				}
				else
				{
					Feature f = CSSController.instance.queryFeature();
					if (f != null)
						url = f.url;
				}
				boolean foundhighquality = false;
				if (url != null)
					foundhighquality = url.contains("854/");
				// A URL such as ".../854/clip.mp4" becomes ".../480/clip.mp4"; the return leaves
				// the view in its loading state for the new prefetch.
				if (foundhighquality && !tried.tripped()) {
					tried.trip();
					// retry once at the lower resolution
					url = url.replace("854/", "480/");
					errored.reset();
					xmplayer.prefetch(url);
					return;
				}
				// A final failure requests the server alert, then falls through to the normal
				// reset.
				showPlay(false);
				showProgress(false);
				showToast();
			}
			showPlay(true);
			showProgress(false);

			// Hiding the surface and raising the play view readies the panel for another play.
			videosurface.setVisibility(View.GONE);
			videoplay.bringToFront();
			// Leaves full screen when done, unless the console is in SS mode and sync is on.
			if (CSSController.instance.queryFullScreenMode() && 
					(CSSController.instance.queryConsoleMode() != CSS.CONSOLE_MODE_SS || !CSSController.instance.isSync())) {
				try {
					@SuppressWarnings("unchecked")
					Class<Content> sourcecontent = CSSController.instance.queryFullScreenSource();
					// Contents are revealed first when the full-screen source class is assignable
					// from CFFavorites.
					if (sourcecontent.isAssignableFrom(CFFavorites.class))
					{
						CSSController.instance.requestRevealContents();
					}
					CSSController.instance.setFullScreenMode(false);
					CSSController.instance.requestContent("panel", sourcecontent);
				} catch (Exception x) {
					DBG.msg(x);
				}
			}
		} catch (Exception x) {
			DBG.msg(x);
		}
	}

	private void error(int code)
	{
		// The code is ignored; the failure is handled later through completed().
		errored.trip();
	}

	private void showPlay(final boolean value) {
		// The background always goes transparent; the play view only changes outside full screen,
		// posted to its own queue.
		super.setBackgroundColor(Color.TRANSPARENT);
		if (!CSSController.instance.queryFullScreenMode()) {
			Runnable setplay = new Runnable() {
				public void run() {
					if (videoplay != null)
						videoplay.setVisibility((value) ? View.VISIBLE : View.INVISIBLE);
				}
			};
			if (videoplay != null)
				videoplay.post(setplay);
		}
	}

	private void showProgress(final boolean value) {
		// Posted to the bar's queue, with a layout request so the visibility change is applied.
		Runnable setprogress = new Runnable() {
			public void run() {
				if (videoprogress != null) {
					videoprogress.setVisibility((value) ? View.VISIBLE : View.INVISIBLE);
					videoprogress.requestLayout();
				}
			}
		};
		if (videoprogress != null)
			videoprogress.post(setprogress);
	}

	private static void showToast() {
		CSSController.instance.requestAlert(AlertManager.ALERT_SERVER);
	}

	public void release() {
		DBG.msg("VV RELEASE");
		// Logs the play-end event with the feature id and completion flag before closing the
		// player; also called when the surface is destroyed.
		GoogleAnalyticsManager.logEvent("plyeE", "" + vidid, compid);
		xmplayer.close();
	}
}
