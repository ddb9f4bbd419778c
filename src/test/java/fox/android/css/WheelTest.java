package fox.android.css;

import static org.junit.Assert.*;

import android.app.ProgressDialog;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import fox.android.css.view.GalleriaView;
import fox.android.css.view.TurntableView;
import fox.android.css.view.VideoView;
import fox.android.css.view.WelcomeView;

import jargon.android.x.Actions;

import standin.DiscPlayer;
import standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import static org.robolectric.Shadows.shadowOf;

/**
 * The wheel, the second-screen list, discourse and the full-screen feature, from the app's start
 * with the stand-in server and the stand-in disc player (feature playlist 800) running.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class WheelTest
{
	private StandInServer server;
	private DiscPlayer player;
	private ActivityController<CSSActivity> controller;
	private CSSActivity activity;

	@Before
	public void start() throws Exception
	{
		Host.network(true, false);
		server = new StandInServer(new File("src/test/standin"), 80);
		player = new DiscPlayer(800, 0);
		controller = Host.launch();
		activity = controller.get();
		// Fails start if the controller gets no fresh playback status within waitFor's 10 s, so
		// every test begins with the player answering.
		assertTrue(waitFor(() -> CSSController.instance.queryPlaybackStatus().fresh()));
		activity.findViewById(R.id.homesecondscreen).performClick();
		// Runs the work posted by the click, so the wheel panel is in place before any test body
		// runs.
		idle();
	}

	@After
	public void stop()
	{
		controller.pause().stop().destroy();
		player.close();
		server.close();
		Host.end();
	}

	@Test
	public void syncMovieOpensWheelOnFirstEvent()
	{
		assertTrue(panel() instanceof CFWof);
		assertTrue(CSSController.instance.isSync());
		// Child 1 of the component holder is where these tests find the current event's view: a
		// WelcomeView before the first event, and a VideoView, WebView or turntable once the
		// player has passed one.
		assertTrue(holder().getChildAt(1) instanceof WelcomeView);
		// The next event (Event 2, a video) shows in the pane above.
		assertEquals(activity.getString(R.string.cat_vfxsequence), text(R.id.wofpaneviewH1, R.id.wofpaneheader));
	}

	@Test
	public void wheelFollowsPlayerTime()
	{
		seek(250000);
		assertEquals(activity.getString(R.string.cat_vfxsequence), text(R.id.wofapaneview, R.id.wofpaneheader));
		// 250000 ms is 4:10, so Event 2 is current and the pane counts down 470000 ms to Event 3
		// at 12:00 (720000 ms), showing 07:50; only the "07:" prefix is checked because the clock
		// moves on during the test.
		assertTrue(holder().getChildAt(1) instanceof VideoView);
		// Counts down to Event 3 at 12:00.
		assertTrue(text(R.id.wofapaneview, R.id.wofpaneheaderbdid).startsWith(activity.getString(R.string.galloptions_next) + "\n07:"));
		// 800000 ms (13:20) is past 12:00, so Event 3 is current.
		seek(800000);
		assertEquals(activity.getString(R.string.cat_conceptart), text(R.id.wofapaneview, R.id.wofpaneheader));
		assertEquals(3, CSSController.instance.querySecondScreenEventId());
	}

	@Test
	public void swipeMovesWheelAndEndsSync()
	{
		View apane = activity.findViewById(R.id.wofapaneview);
		// A 200 px downward swipe (y 100 to 300) moves the wheel from Event 1 to Event 2 and ends
		// sync; the upward swipe after it goes back to Event 1.
		touch(apane, 100, 300);
		assertEquals(2, CSSController.instance.querySecondScreenEventId());
		assertFalse(CSSController.instance.isSync());
		touch(apane, 300, 100);
		assertEquals(1, CSSController.instance.querySecondScreenEventId());
	}

	@Test
	public void tapOpensVideoFullScreenThatFollowsTheMovie()
	{
		seek(250000);
		tap(activity.findViewById(R.id.wofapaneview));
		assertTrue(panel() instanceof CFFullScreenFeature);
		VideoView video = (VideoView) frame().getChildAt(0);
		// The video's surface is created by hand before waiting for its progress indicator to go,
		// because Robolectric's SurfaceView never creates one itself.
		surface(video);
		assertTrue(waitFor(() -> !video.isProgressShowing()));
		// The movie reaches Event 3: the gallery replaces the video and shows its cached images.
		seek(800000);
		// A single child means the gallery took the video's place rather than being added beside
		// it.
		assertEquals(1, frame().getChildCount());
		GalleriaView gallery = (GalleriaView) frame().getChildAt(0);
		assertTrue(waitFor(() -> gallery.getChildCount() > 0));
		ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) gallery.getChildAt(0)).getLastLoadDataWithBaseURL();
		// Because the leading .* is greedy, the capture is the last src attribute in the page;
		// with no src at all, replaceAll leaves the whole page as name and the file check below
		// fails.
		String name = page.data.replaceAll("(?s).*src=\"([^\"]*)\".*", "$1");
		assertTrue(page.baseUrl + name, new File(page.baseUrl.substring("file://".length()), name).isFile());
		activity.findViewById(R.id.contentsbackbutton).performClick();
		assertTrue(waitFor(() -> panel() instanceof CFWof));
	}

	@Test
	public void wheelCentresItsPanes()
	{
		View wof = activity.findViewById(R.id.wofview);
		View apane = activity.findViewById(R.id.wofapaneview);
		// Centring in whole pixels: a 1280 px wheel and a 500 px pane give 640 - 250 = 390 for the
		// left edge, and each half rounds down on odd sizes.
		assertEquals(wof.getWidth() / 2 - apane.getWidth() / 2, apane.getLeft());
		assertEquals(wof.getHeight() / 2 - apane.getHeight() / 2, apane.getTop());
	}

	@Test
	public void videoOfflineRaisesOneAlert()
	{
		seek(250000);
		// A one-element array lets the lambda count, since it can't assign a captured local; only
		// alert id 3055 is counted.
		int[] alerts = {0};
		Actions.Receiver count = id -> { if (id == 3055) alerts[0]++; };
		Actions.register(activity, count);
		// The network goes off only after the seek, so the event is already current when starting
		// its video meets the missing network.
		Host.network(false, false);
		surface(holder().findViewById(R.id.video));
		idle();
		// The receiver is unregistered before the check so that later alerts can't change the
		// count; two alerts fail the test just as none would.
		Actions.unregister(activity, count);
		assertEquals(1, alerts[0]);
	}

	@Test
	public void galleryWhoseDownloadFailsDropsItsSpinner()
	{
		// The server is closed before the gallery event is reached, so the gallery's download
		// fails.
		server.close();
		seek(800000);
		tap(activity.findViewById(R.id.wofapaneview));
		assertTrue(frame().getChildAt(0) instanceof GalleriaView);
		// Passes once no ProgressDialog among the dialogs ever shown is still showing.
		assertTrue(waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing())));
	}

	@Test
	public void webEventShowsItsPageInWheel()
	{
		// 3400000 ms is 56:40, where the current event is a web page held as child 1 of the
		// holder.
		seek(3400000);
		WebView page = (WebView) holder().getChildAt(1);
		assertEquals("file:///android_asset/help/classification.html", shadowOf(page).getLastLoadedUrl());
		// A tap on a web event's pane keeps the wheel panel, unlike the video tap, which opens
		// CFFullScreenFeature.
		tap(activity.findViewById(R.id.wofapaneview));
		assertTrue(panel() instanceof CFWof);
	}

	@Test
	public void listJumpsWheelAndPulseShowsMinutes()
	{
		ListView customize = (ListView) activity.findViewById(R.id.customize);
		customize.performItemClick(customize.getChildAt(0), 0, 0);
		idle();
		assertTrue(tier1() instanceof CFSecondScreen);
		ListView list = (ListView) activity.findViewById(R.id.sslist);
		// Five seconds of looper time let the list's timed updates run and fill in each row's
		// info.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		SecondScreenEntry entry = (SecondScreenEntry) list.getAdapter().getItem(1);
		assertEquals(2, entry.id);
		// Event 2 starts at 240000 ms, and the integer division rounds down: a feature time of 0
		// gives 4 minutes, and one of 30000 gives 3.
		long minutes = (240000 - CSSController.instance.queryFeatureTimeMS()) / 60000;
		assertEquals(activity.getString(R.string.secondscreen_time_prefix) + " " + minutes + " " + activity.getString(R.string.secondscreen_time_suffix), entry.info);
		// performItemClick needs no view for position 4; afterwards the wheel must show that row's
		// event id.
		list.performItemClick(null, 4, 0);
		idle();
		assertEquals(((SecondScreenEntry) list.getAdapter().getItem(4)).id, CSSController.instance.querySecondScreenEventId());
	}

	@Test
	public void turntableTurnsOnDragAndHandsSwipesToWheel()
	{
		// 1400000 ms is 23:20, inside the turntable event; the test waits for the turntable view
		// to appear before using it.
		seek(1400000);
		assertTrue(waitFor(() -> holder().findViewById(R.id.turntableview) != null));
		TurntableView turntable = (TurntableView) holder().findViewById(R.id.turntableview);
		View hint = activity.findViewById(R.id.wof_turntable_swipe);
		assertEquals(View.VISIBLE, hint.getVisibility());
		ImageView frame = (ImageView) turntable.getChildAt(0);
		// The first child is the turntable's picture; the test waits for its drawable so that the
		// drag acts on a loaded image.
		assertTrue(waitFor(() -> frame.getDrawable() != null));
		// A purely horizontal drag hides the swipe hint.
		drag(turntable);
		assertEquals(View.INVISIBLE, hint.getVisibility());
		int event = CSSController.instance.querySecondScreenEventId();
		// A swipe down over the picture moves the wheel on; one up over the pane comes back.
		touch(turntable, 100, 300);
		assertEquals(event + 1, CSSController.instance.querySecondScreenEventId());
		touch(activity.findViewById(R.id.wofapaneview), 300, 100);
		assertEquals(event, CSSController.instance.querySecondScreenEventId());
		// Coming back to the event builds the turntable again, so the view is looked up afresh
		// before the tap.
		assertTrue(waitFor(() -> holder().findViewById(R.id.turntableview) != null));
		tap(holder().findViewById(R.id.turntableview));
		assertTrue(frame().getChildAt(0).findViewById(R.id.turntableview) instanceof TurntableView);
	}

	@Test
	public void discourseShowsTheArchiveEventsPage()
	{
		// From the wheel, the back button leads to CFArchives, where the controller reports
		// console mode 2.
		activity.findViewById(R.id.contentsbackbutton).performClick();
		idle();
		assertTrue(panel() instanceof CFArchives);
		assertEquals(2, CSSController.instance.queryConsoleMode());
		// The archive view's node for event 203, then the discourse row of the customize list.
		CSSController.instance.requestArchiveEvent("203");
		idle();
		// The tier 1 content button brings up the customize list, and its row 1 opens CFDiscourse
		// for the archive event requested above.
		activity.findViewById(R.id.contentstier1contentbutton).performClick();
		idle();
		ListView customize = (ListView) activity.findViewById(R.id.customize);
		customize.performItemClick(customize.getChildAt(1), 1, 1);
		idle();
		assertTrue(tier1() instanceof CFDiscourse);
		assertEquals(activity.getString(R.string.discourse_title_203), ((TextView) activity.findViewById(R.id.discource_title)).getText().toString());
		WebView page = (WebView) activity.findViewById(R.id.discourse_content);
		// The page name pads event 203 to six digits.
		assertEquals("file:///android_asset/discourse/000203.html", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void flickPlaysEventOnPlayerAndUndoReturnsToFeature()
	{
		seek(250000);
		Button flick = (Button) activity.findViewById(R.id.wofbutton_fling);
		assertTrue(flick.isEnabled());
		// The click shows the fling overlay, and the upward swipe on the pane that follows hands
		// the event to the player as playlist 101.
		flick.performClick();
		idle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.wof_flingoverlay).getVisibility());
		touch(activity.findViewById(R.id.wofapaneview), 300, 100);
		// Clip 1 plays from the pane video's time (0), not from the time last asked of the player.
		assertTrue(waitFor(() -> player.getPlaylistId() == 101));
		// 10,000,000,000 ns is 10 s, so clip 101 must have started near its beginning rather than
		// near the feature's 250 s.
		assertTrue(player.getMediaTimeNanos() < 10000000000L);
		View postfling = activity.findViewById(R.id.wof_postfling);
		assertTrue(waitFor(() -> postfling.getVisibility() == View.VISIBLE));
		((ViewGroup) postfling).getChildAt(0).performClick();
		// The first child of the post-fling bar returns the player to feature playlist 800 and
		// hides the bar.
		assertTrue(waitFor(() -> player.getPlaylistId() == 800));
		assertEquals(View.GONE, postfling.getVisibility());
	}

	@Test
	public void autoplayPausesTheFeatureWhileAPausingEventPlays()
	{
		// Autoplay is switched on before the seek, so the event at 2100000 ms (35:00) pauses the
		// feature as soon as it becomes current.
		activity.findViewById(R.id.optionsautocheck).performClick();
		seek(2100000);
		assertTrue(CSSController.instance.queryFeaturePaused());
		surface(holder().findViewById(R.id.video));
		// Rate 0 is the player paused; it returns to 1 once the event's video ends.
		assertTrue(waitFor(() -> player.getRate() == 0));
		// The 2-s video ends and the feature goes on.
		assertTrue(waitFor(() -> player.getRate() == 1));
		assertFalse(CSSController.instance.queryFeaturePaused());
	}

	@Test
	public void manualSyncJumpsToTheCodeAndLeavesThePlayersTime()
	{
		activity.findViewById(R.id.options_manualbutton).performClick();
		idle();
		((EditText) activity.findViewById(R.id.manualsynccode)).setText("4");
		// Code "4" jumps to event 4, which the pane shows padded as "004", and leaves sync off.
		activity.findViewById(R.id.manualsyncgo).performClick();
		idle();
		assertEquals(activity.getString(R.string.cat_costumes), text(R.id.wofapaneview, R.id.wofpaneheader));
		assertEquals("004", text(R.id.wofapaneview, R.id.wofpaneheaderbdid));
		assertFalse(CSSController.instance.isSync());
	}

	@Test
	public void bookmarkTogglesTheEventsFavorite()
	{
		seek(250000);
		ViewGroup buttons = (ViewGroup) activity.findViewById(R.id.wofbutton_panel);
		// Child 1 of the button panel toggles the favourite of the current event (event 2 at this
		// time); the record appears after a wait, and idle then lets the pane's icon update.
		buttons.getChildAt(1).performClick();
		assertTrue(waitFor(() -> CSSController.instance.getFavorite("2") != null));
		idle();
		View icon = activity.findViewById(R.id.wofapaneview).findViewById(R.id.wofpanebookmark);
		assertEquals(R.drawable.bookmark_on, shadowOf(icon.getBackground()).getCreatedFromResId());
		assertTrue(CSSController.instance.getFavorite("2").getSize() > 0);
		buttons.getChildAt(1).performClick();
		idle();
		// A second click removes the favourite entirely, so the lookup gives null and the icon
		// returns to bookmark_off.
		assertNull(CSSController.instance.getFavorite("2"));
		assertEquals(R.drawable.bookmark_off, shadowOf(icon.getBackground()).getCreatedFromResId());
	}

	/**
	 * Advances the main looper by 50 ms in five 10 ms steps, running the tasks due at each step;
	 * it never sleeps, so background threads get no wall-clock time here.
	 */
	static void idle()
	{
		for (int i = 0; i < 5; i++)
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
	}

	/**
	 * The 10 s limit is wall-clock time, not looper time.
	 */
	static boolean waitFor(BooleanSupplier condition)
	{
		return waitFor(condition, 10000);
	}

	/** Lets the app's threads and the main looper run until the condition holds or the time is up. */
	private static boolean waitFor(BooleanSupplier condition, long ms)
	{
		// Each pass advances the looper by 50 ms and sleeps 20 ms, so 10 s allows at most about
		// 500 passes, and looper time runs up to 2.5 times faster than the clock.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end && !condition.getAsBoolean()) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(20);
			} catch (InterruptedException x) {
				// An interrupt ends the wait early; the final check below still decides the
				// result.
				break;
			}
		}
		// Checking once more lets a condition that became true on the last pass, or at the
		// deadline, still count.
		return condition.getAsBoolean();
	}

	/** Asks the player for a media time as "sync to app" does and waits for its status. */
	private void seek(long ms)
	{
		CSSController.instance.requestMessageTime(ms);
		// The tolerance is 2000 ms: seek(250000) accepts any reported feature time from 248001 to
		// 251999 ms.
		assertTrue(waitFor(() -> Math.abs(CSSController.instance.queryFeatureTimeMS() - ms) < 2000));
		// A condition that is never true makes this a fixed 100 ms wait for the views to react to
		// the new time; its false result is ignored.
		waitFor(() -> false, 100);
	}

	private Fragment panel()
	{
		// Tests compare this fragment's class to tell which screen the main panel shows.
		return activity.getSupportFragmentManager().findFragmentById(R.id.panelfragment);
	}

	private Fragment tier1()
	{
		return activity.getSupportFragmentManager().findFragmentById(R.id.contentstier1fragment);
	}

	private ViewGroup frame()
	{
		return (ViewGroup) activity.findViewById(R.id.fullscreenfeaturegalleriaframe);
	}

	/** Creates the video's surface, as the device's compositor does once the surface shows. */
	private static void surface(View video)
	{
		// The cast fails unless the view contains a SurfaceView with id videosurface.
		SurfaceView view = (SurfaceView) video.findViewById(R.id.videosurface);
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(view.getHolder());
	}

	private ViewGroup holder()
	{
		return (ViewGroup) activity.findViewById(R.id.wof_component_holder);
	}

	private String text(int pane, int id)
	{
		// The id is looked up inside the given pane, because several panes use the same header
		// ids.
		return ((TextView) activity.findViewById(pane).findViewById(id)).getText().toString();
	}

	private void drag(View view)
	{
		long t = SystemClock.uptimeMillis();
		// Down at (10, 10), then a move and an up at half the width on the same row, 10 ms apart.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, view.getWidth() / 2, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, view.getWidth() / 2, 10, 0));
		idle();
	}

	private void tap(View view)
	{
		touch(view, 100, 100);
	}

	private void touch(View view, float y0, float y1)
	{
		long t = SystemClock.uptimeMillis();
		// x stays at 100 and only y moves, so y0 < y1 is a downward swipe and y0 > y1 an upward
		// one.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
		// Equal y values skip the move, which turns the gesture into a tap.
		if (y1 != y0)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, (y0 + y1) / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, y1, 0));
		// Idling after the up lets the view's response run before the caller checks it.
		idle();
	}
}
