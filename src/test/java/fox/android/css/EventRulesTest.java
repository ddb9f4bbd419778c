/*
 * Drives the wheel through the controller singleton, then checks which event ids the event manager
 * holds and the headers the wheel panes show. Each test starts from home with Wi-Fi only and
 * clicks into the second screen, so the wheel exists before any request. Controller requests post
 * work to the main looper, so idle() follows each one. Changes that wait on the player are polled
 * with waitFor.
 */
package fox.android.css;

import static fox.android.css.WheelTest.idle;
import static fox.android.css.WheelTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import fox.android.css.models.CSSEvent;
import fox.android.css.models.CSSEventManager;
import fox.android.css.models.CerebroMutantManager;

import standin.DiscPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Which events the wheel shows: category filters, the lock, the cut the player plays, archive mode.
 * The app starts locked with no player; "sync movie" opens the wheel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class EventRulesTest
{
	/**
	 * Kept so stop() can run the lifecycle down. Host.end() then skips this activity because it is
	 * already destroyed.
	 */
	private ActivityController<CSSActivity> controller;
	private CSSActivity activity;
	/**
	 * Set only by tests that connect a player; otherwise it stays null, which stop() checks.
	 */
	private DiscPlayer player;

	@Before
	public void start()
	{
		// Wi-Fi up and mobile down, set before launch so the app starts with this connectivity.
		Host.network(true, false);
		controller = Host.launch();
		activity = controller.get();
		// Opens the wheel before each test. idle() lets the work posted by the click run.
		activity.findViewById(R.id.homesecondscreen).performClick();
		idle();
	}

	@After
	public void stop()
	{
		controller.pause().stop().destroy();
		if (player != null)
			player.close();
		Host.end();
	}

	@Test
	public void filteredCategoriesLeaveTheWheel()
	{
		// Turning a category off only marks it; requestApplyFilters rebuilds the current list.
		// Compared with the locked list (1, 2, 3, 4, 5, 7, 9, 11, 375, 12), ids 2 and 11 drop out.
		CSSController.instance.setFilter("vfxsequence", false);
		CSSController.instance.requestApplyFilters();
		idle();
		assertEquals(Arrays.asList(1, 3, 4, 5, 7, 9, 375, 12), ids());
		// After the intro comes Event 3 now.
		assertEquals(activity.getString(R.string.cat_conceptart), text(R.id.wofpaneviewH1));
	}

	@Test
	public void lockedTimelineHidesLockfilteredEventsBehindThePlaceholder()
	{
		assertTrue(CSSController.instance.queryLocked());
		// While locked, the list lacks 6, 8 and 10 and carries 375 instead. Once unlocked, 375
		// goes and those three return.
		assertEquals(Arrays.asList(1, 2, 3, 4, 5, 7, 9, 11, 375, 12), ids());
		// With sync off, selecting 375 loads the locked help page into the web view.
		CSSController.instance.requestSync(false);
		CSSController.instance.requestSecondScreenEvent(375);
		idle();
		WebView page = (WebView) activity.findViewById(R.id.lockedwebview);
		assertEquals("file:///android_asset/help/locked.html", shadowOf(page).getLastLoadedUrl());
		// A status from the disc unlocks.
		player = player(800, 0);
		// waitFor polls until the condition holds, and assertTrue fails if it never does.
		assertTrue(waitFor(() -> !CSSController.instance.queryLocked()));
		assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12), ids());
	}

	@Test
	public void flagsEndingIn1OnPlaylist801FollowTheSecondCut()
	{
		// Playlist 801 with flags 1 at time 1850000 should select event 13 with manual sync
		// feature 1.
		player = player(801, 1);
		CSSController.instance.requestMessageTime(1850000);
		assertTrue(waitFor(() -> CSSController.instance.querySecondScreenEventId() == 13));
		assertEquals(1, CSSController.instance.queryManualSyncFeature());
		// The same flags on the theatrical playlist go back to its timeline: Event 4 at that time.
		CSSController.instance.requestMessagePlaylist(800, 1850000L);
		assertTrue(waitFor(() -> CSSController.instance.querySecondScreenEventId() == 4));
		assertEquals(0, CSSController.instance.queryManualSyncFeature());
	}

	@Test
	public void archiveModeShowsOnlyDiscoveredMutantsEvents()
	{
		// Marks the mutant at index 1 as discovered, so archive mode lists only its event 202.
		CerebroMutantManager.instance.getAllMutants().get(1).discovered = true;
		activity.findViewById(R.id.contentsbackbutton).performClick();
		idle();
		CSSController.instance.requestArchiveEvent("202");
		idle();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.panelfragment) instanceof CFWof);
		assertEquals(Arrays.asList(202), ids());
		assertEquals(activity.getString(R.string.c001_name), text(R.id.wofapaneview));
	}

	/**
	 * Gives the ids in the manager's order, so the whole-list comparisons catch changes in order
	 * and duplicates.
	 */
	private static List<Integer> ids()
	{
		List<Integer> ids = new ArrayList<Integer>();
		for (CSSEvent event : CSSEventManager.instance.getCurrentEvents())
			ids.add(event.id);
		return ids;
	}

	private String text(int pane)
	{
		// Every pane has a header with the same id, so the lookup is scoped to the given pane.
		return ((TextView) activity.findViewById(pane).findViewById(R.id.wofpaneheader)).getText().toString();
	}

	/**
	 * Connects a player and waits until the controller reports a fresh playback status. An
	 * IOException from the connect becomes an AssertionError.
	 */
	private static DiscPlayer player(int playlist, int flags)
	{
		try {
			DiscPlayer player = new DiscPlayer(playlist, flags);
			assertTrue(waitFor(() -> CSSController.instance.queryPlaybackStatus().fresh()));
			return player;
		} catch (java.io.IOException x) {
			throw new AssertionError(x);
		}
	}
}
