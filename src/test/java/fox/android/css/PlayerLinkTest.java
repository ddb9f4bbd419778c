/*
 * Robolectric tests of the link between the app and a DiscPlayer: the lock its status clears, the
 * sync indicator, the remote's keys and the playlist rules that hold some keys back. They also
 * cover the sync popup and the retry of the help dialogs. The player's answers are awaited in real
 * time: await sleeps and idles the looper until a condition holds, or fails after 10 s. idle and
 * pulse only move the looper's clock, pulse by the console's 5 s period. start keeps the
 * ActivityController in app so that tearDown and recreate can use it, and dialogs are found by the
 * text they show.
 */
package fox.android.css;

import static fox.android.css.Host.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import fox.android.css.models.PlaybackStatus;
import fox.android.css.models.PlaylistManager;
import fox.android.css.view.PopupHelp;

import jargon.android.x.Actions;

import standin.DiscPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The link to the disc player (issue 5): status, remote, sync and the help popup's retry, with the stand-in player. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class PlayerLinkTest
{
    /**
     * Set by start; it stays null in a test that fails before launching, which tearDown allows
     * for.
     */
    private ActivityController<CSSActivity> app;
    /**
     * Built by each test that needs a player; a test may close it and build another, and tearDown
     * closes whichever is current.
     */
    private DiscPlayer player;

    @After
    public void tearDown()
    {
        if (app != null) app.pause().stop().destroy();
        if (player != null) player.close();
        Host.end();
    }

    // The status clears the saved lock; Talker publishes time and rate; the indicator shows connected and synced on the pulse.
    @Test
    public void statusUnlocksAndLightsTheSyncIndicator() throws Exception
    {
        CSSActivity activity = start();
        // Before any player exists the app starts locked; building the player is what lets the
        // wait below end.
        assertTrue(CSSController.instance.queryLocked());
        player = new DiscPlayer(800, 0);
        await(() -> !CSSController.instance.queryLocked());
        // Player time is in nanoseconds and the controller's in milliseconds: 65000000000 ns
        // divided by 1000000 is 65000 ms. The 1500 ms delta allows for the player's clock moving
        // on between the two reads.
        assertEquals(player.getMediaTimeNanos() / 1000000, CSSController.instance.queryFeatureTimeMS(), 1500);
        assertEquals(1, CSSController.instance.queryPlaybackRate(), 0);

        activity.findViewById(R.id.homesecondscreen).performClick();
        // The indicator is read after a pulse, the point at which it shows connected and synced.
        pulse();
        View indicator = activity.findViewById(R.id.syncstatusindicator);
        assertTrue(indicator.isEnabled());
        assertTrue(indicator.isSelected());
    }

    // After the activity is recreated while synced, the new indicator's spinner runs.
    @Test
    public void recreatedActivityAnimatesItsOwnSyncIndicator() throws Exception
    {
        // Here the player exists before the launch, so the status can become fresh without a lock
        // to clear first.
        player = new DiscPlayer(800, 0);
        start().findViewById(R.id.homesecondscreen).performClick();
        await(() -> CSSController.instance.queryPlaybackStatus().fresh());
        pulse();
        // recreate builds a new activity, so after another pulse the indicator is looked up again
        // through app.get() instead of reusing the old view.
        app.recreate();
        pulse();
        View indicator = app.get().findViewById(R.id.syncstatusindicator);
        assertTrue(indicator.isSelected());
        // The background's current drawable is an AnimationDrawable; isRunning proves that the new
        // indicator's spinner was started, not just that it is selected.
        assertTrue(((android.graphics.drawable.AnimationDrawable) indicator.getBackground().getCurrent()).isRunning());
    }

    // Each remote key reaches the player; the play key's icon follows the rate.
    @Test
    public void remoteKeysDriveThePlayer() throws Exception
    {
        player = new DiscPlayer(800, 0);
        View remote = remote(start());
        CSSController.instance.requestMessageTime(600000); // 10 min in: the rewind below has room before the disc's start stops it
        ImageButton play = (ImageButton) remote.findViewById(R.id.remoteplaybutton);

        // The player plays at rate 1, so the first press pauses. The wait covers both the player's
        // rate and the rate the controller took from its status.
        play.performClick();
        await(() -> player.getRate() == 0 && CSSController.instance.queryPlaybackRate() == 0);
        // idle(0) runs the icon update posted after the rate change: while paused, the key shows
        // the play icon.
        idle(0);
        assertEquals(R.drawable.remote_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        // The paused time is kept. One step forward must add exactly 43478260 ns, first in the
        // player and then in the status, and a step back must return to the paused time exactly.
        long paused = CSSController.instance.queryPlaybackStatus().mediaTimeNanos;
        click(remote, R.string.remote_stepforward);
        await(() -> player.getMediaTimeNanos() == paused + 43478260L);
        await(() -> CSSController.instance.queryPlaybackStatus().mediaTimeNanos == paused + 43478260L);
        click(remote, R.string.remote_stepback);
        await(() -> player.getMediaTimeNanos() == paused);

        // Pressing play again resumes at rate 1, and the icon becomes pause.
        play.performClick();
        await(() -> player.getRate() == 1 && CSSController.instance.queryPlaybackRate() == 1);
        idle(0);
        assertEquals(R.drawable.remote_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        // Fast forward and rewind show up as player rates of 10 and -10.
        click(remote, R.string.remote_fwd);
        await(() -> player.getRate() == 10);
        click(remote, R.string.remote_rew);
        await(() -> player.getRate() == -10);

        // Each pair is a remote label and the key code the player must report as its last key
        // after that label is clicked.
        int[][] keys = {{R.string.remote_prev, 424}, {R.string.remote_next, 425}, {R.string.remote_up, 38}, {R.string.remote_down, 40},
            {R.string.remote_left, 37}, {R.string.remote_right, 39}, {R.string.remote_enter, 10}, {R.string.remote_red, 55551},
            {R.string.remote_green, 55553}, {R.string.remote_blue, 55552}, {R.string.remote_yellow, 55554},
            {R.string.remote_topmenu, 55555}, {R.string.remote_popmenu, 461}};
        for (int[] key : keys) {
            click(remote, key[0]);
            // Each await waits for its own key, so a key that never arrives fails with a timeout
            // at that pair.
            await(() -> player.getLastKey() == key[1]);
        }
    }

    // Playlists 325/326 refuse skip-next and top menu, 233-243 play/pause; a status that is not fresh lets them through.
    @Test
    public void remoteKeysFollowThePlaylistRules() throws Exception
    {
        player = new DiscPlayer(325, 0);
        View remote = remote(start());
        // The player is on playlist 325. Previous is let through, so its 424 becomes the player's
        // last key.
        click(remote, R.string.remote_prev);
        await(() -> player.getLastKey() == 424);
        click(remote, R.string.remote_next);
        click(remote, R.string.remote_topmenu);
        // Next and top menu are refused. Fast forward is clicked after them; once its rate of 10
        // shows, a last key still at 424 shows that neither refused key reached the player.
        click(remote, R.string.remote_fwd);
        await(() -> player.getRate() == 10);
        assertEquals(424, player.getLastKey());

        // Switching to playlist 235 brings in the play/pause rule; the wait makes sure the
        // controller's status already names the new playlist.
        CSSController.instance.requestMessagePlaylist(235, 0L);
        await(() -> CSSController.instance.queryPlaybackStatus().playlistID == 235);
        ((ImageButton) remote.findViewById(R.id.remoteplaybutton)).performClick();
        // The play click just before was refused: enter reaches the player while the rate is still
        // 1, so no pause was sent.
        click(remote, R.string.remote_enter);
        await(() -> player.getLastKey() == 10);
        assertEquals(1, player.getRate(), 0);

        // A player that sends no status: the app's status goes stale, and the keys go out unchecked.
        player.close();
        // The old player is closed and a new one built. The empty PlaybackStatus replaces the
        // controller's status, so the rules no longer apply: the play click pauses the player and
        // top menu gets through.
        player = new DiscPlayer(235, 0);
        CSSController.instance.setPlaybackStatus(new PlaybackStatus());
        ((ImageButton) remote.findViewById(R.id.remoteplaybutton)).performClick();
        await(() -> player.getRate() == 0);
        click(remote, R.string.remote_topmenu);
        await(() -> player.getLastKey() == 55555);
    }

    // Sync asks for a fresh status: the wheel opens with the no-sync help and the sync button does nothing until the player answers.
    @Test
    public void syncWaitsForAFreshStatus() throws Exception
    {
        // No player is built before this point.
        CSSActivity activity = start();
        activity.findViewById(R.id.homesecondscreen).performClick();
        idle(100);
        // Opening the wheel without a fresh status shows the help saying that sync cannot be made.
        assertNotNull(dialog(R.string.syncselect_cant));
        View indicator = activity.findViewById(R.id.syncstatusindicator);
        indicator.performClick();
        idle(100);
        // Without a status, the indicator click sets sync on but opens no sync popup.
        assertTrue(CSSController.instance.isSync());
        assertNull(dialog(R.string.sync_toapp));

        player = new DiscPlayer(800, 0);
        await(() -> CSSController.instance.queryPlaybackStatus().fresh());
        // Once a fresh status has come in, the same click turns sync off.
        indicator.performClick();
        idle(100);
        assertFalse(CSSController.instance.isSync());
    }

    // While synced, the second cut (playlist 801, flags ending in 1) turns the manual feature on and another feature playlist turns it off.
    @Test
    public void rogueFlagsSwitchTheFeatureWhileSynced() throws Exception
    {
        // The player starts on playlist 801 with flags 11.
        player = new DiscPlayer(801, 11);
        CSSActivity activity = start();
        await(() -> !CSSController.instance.queryLocked());
        assertEquals(0, CSSController.instance.queryManualSyncFeature());
        // Once the app is unlocked, the playlist named App Flick Screen is known with id 901.
        assertEquals(901, PlaylistManager.instance.getPlaylist("App Flick Screen").playlistid);

        activity.findViewById(R.id.homesecondscreen).performClick();
        // Opening the wheel while synced on 801 turns the manual feature on; moving the player to
        // playlist 800 turns it off again.
        await(() -> CSSController.instance.queryManualSyncFeature() == 1);
        CSSController.instance.requestMessagePlaylist(800, 0L);
        await(() -> CSSController.instance.queryManualSyncFeature() == 0);
    }

    // The sync popup: the movie follows the wheel's event (sync to app), or the wheel the movie (sync to movie).
    @Test
    public void syncPopupSyncsEitherWay() throws Exception
    {
        // The status is made fresh first, so opening the wheel starts synced.
        player = new DiscPlayer(800, 0);
        CSSActivity activity = start();
        await(() -> CSSController.instance.queryPlaybackStatus().fresh());
        activity.findViewById(R.id.homesecondscreen).performClick();
        idle(100);
        assertTrue(CSSController.instance.isSync());

        // Moving the wheel by hand leaves sync; the indicator then offers the popup.
        swipe(activity.findViewById(R.id.wofapaneview), 200);
        assertFalse(CSSController.instance.isSync());
        View indicator = activity.findViewById(R.id.syncstatusindicator);
        indicator.performClick();
        idle(100);
        // Sync to app makes the player jump to the wheel's event; the wait ends once the player
        // reports at least 240000000000 ns, that is 240 s.
        click(dialog(R.string.sync_toapp), R.string.sync_toapp);
        await(() -> player.getMediaTimeNanos() >= 240000000000L);
        assertNull(dialog(R.string.sync_toapp));
        // await's own idle(0) never moves the clock, so each check idles 1000 ms itself; sync
        // returns only as looper time passes.
        await(() -> { idle(1000); return CSSController.instance.isSync(); });

        // Clicking the indicator while synced turns sync off. Clicking it again offers the popup,
        // and sync to movie turns sync back on and closes the popup.
        indicator.performClick();
        idle(100);
        assertFalse(CSSController.instance.isSync());
        indicator.performClick();
        idle(100);
        click(dialog(R.string.sync_tomovie), R.string.sync_tomovie);
        idle(100);
        assertTrue(CSSController.instance.isSync());
        assertNull(dialog(R.string.sync_tomovie));

        // Flicking the event's clip to the player sends the clip's own start, not the time sync to app sent.
        activity.findViewById(R.id.wofbutton_fling).performClick();
        idle(100);
        // The fling button shows the overlay. The upward drag then flicks the event's clip, which
        // lands the player on playlist 101 within its first 30 s.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.wof_flingoverlay).getVisibility());
        swipe(activity.findViewById(R.id.wofapaneview), -200);
        await(() -> player.getPlaylistId() == 101);
        assertTrue(player.getMediaTimeNanos() < 30000000000L);
    }

    // Retry closes and reopens the link and polls on the pulse: it gives up after 7 pulses, and a fresh status shows synced for good.
    @Test
    public void helpRetryReopensTheLink() throws Exception
    {
        // No player exists here, so opening the wheel shows the no-sync help; its start-wifi
        // button starts a retry.
        CSSActivity activity = start();
        activity.findViewById(R.id.homesecondscreen).performClick();
        idle(100);
        click(dialog(R.string.syncselect_cant), R.string.syncselect_startwifi);
        // Seven pulses, 35 s of looper time, exhaust the retry and bring up the try-again failure
        // dialog, whose button starts another retry.
        for (int i = 0; i < 7; i++) pulse();
        click(dialog(R.string.wifisync_fail_tryagain), R.string.wifisyncfail_tryagain);

        // The player appears during the second retry; once its status is fresh, a single pulse
        // shows the synced dialog.
        player = new DiscPlayer(800, 0);
        idle(2000);
        await(() -> CSSController.instance.queryPlaybackStatus().fresh());
        pulse();
        assertNotNull(dialog(R.string.syncselect_synced));
        // Seven more pulses, as many as it took to give up before, still leave the synced dialog
        // and bring no failure dialog.
        for (int i = 0; i < 7; i++) pulse();
        assertNotNull(dialog(R.string.syncselect_synced));
        assertNull(dialog(R.string.wifisync_fail_tryagain));
    }

    // The retry link of the help page (help id 0) polls too.
    @Test
    public void helpPageRetryPolls() throws Exception
    {
        helpLink("tryagain:///");
        player = new DiscPlayer(800, 0);
        idle(2000);
        await(() -> CSSController.instance.queryPlaybackStatus().fresh());
        pulse();
        assertNotNull(dialog(R.string.syncselect_synced));
    }

    // A popup that takes the place of one under retry ends the retry: its spinner goes and the pulses leave the new popup be.
    @Test
    public void anotherPopupEndsTheRetry() throws Exception
    {
        helpLink("tryagain:///");
        // Right after the link, the latest dialog is the retry's spinner.
        Dialog progress = ShadowDialog.getLatestDialog();
        // A no-sync help request takes the place of the popup under retry. The spinner closes, and
        // seven pulses later the help still shows with no failure dialog.
        CSSController.instance.requestHelp(PopupHelp.POPUP_SS_NOSYNC);
        idle(100);
        assertFalse(progress.isShowing());
        for (int i = 0; i < 7; i++) pulse();
        assertNotNull(dialog(R.string.syncselect_cant));
        assertNull(dialog(R.string.wifisync_fail_tryagain));
    }

    // The help page's flick demo switches to the archive once, however often its overlay is touched.
    @Test
    public void flickDemoSwitchesOnce() throws Exception
    {
        Dialog help = helpLink("fling:///");
        ViewGroup content = (ViewGroup) help.findViewById(android.R.id.content);
        // The flick demo's overlay is the last child of the help dialog's content view.
        View overlay = content.getChildAt(content.getChildCount() - 1);
        int[] switches = {0};
        // The receiver counts actions with id 3007 sent through the help dialog's context, and it
        // is removed before the assertion.
        Actions.Receiver count = id -> { if (id == 3007) switches[0]++; };
        Actions.register(help.getContext(), count);
        // Three separate down events hit the overlay; the idle afterwards lets any posted action
        // arrive before the count is checked.
        for (int i = 0; i < 3; i++) overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        idle(1000);
        Actions.unregister(help.getContext(), count);
        assertEquals(1, switches[0]);
    }

    private CSSActivity start()
    {
        // The network is set through Host before the launch. The controller is kept in app for
        // tearDown and recreate, and idle(0) runs the work the launch posted.
        Host.network(true, false);
        app = Host.launch();
        idle(0);
        return app.get();
    }

    /** Opens the help page from the start and follows a link of it; the help dialog. */
    private Dialog helpLink(String link)
    {
        // The help entry is found anywhere in the activity's window.
        click(start().getWindow().getDecorView(), R.string.optionshelp);
        idle(100);
        Dialog help = ShadowDialog.getLatestDialog();
        WebView page = (WebView) help.findViewById(R.id.webvieww);
        // The link goes straight to the page's WebViewClient; a true result means the client
        // handled the link instead of letting the page load it.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link));
        return help;
    }

    private static View remote(CSSActivity activity) throws InterruptedException
    {
        // The unlock is awaited first; then the remote row is clicked in the ListView that is the
        // first child of the tier-1 fragment's view.
        await(() -> !CSSController.instance.queryLocked());
        ListView rows = (ListView) ((ViewGroup) activity.getSupportFragmentManager().findFragmentById(R.id.contentstier1fragment).getView()).getChildAt(0);
        shadowOf(rows).clickFirstItemContainingText(activity.getString(R.string.remote));
        idle(100);
        // The container is looked up again after the click, so this returns the view of the
        // fragment now in it, the remote.
        return activity.getSupportFragmentManager().findFragmentById(R.id.contentstier1fragment).getView();
    }

    private static void idle(long ms)
    {
        // Moves the main looper's clock by ms and runs whatever falls due; idle(0) only runs what
        // is already due.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** The Console's pulse comes every 5 s. */
    private static void pulse()
    {
        idle(5000);
    }

    private static void await(BooleanSupplier ok) throws InterruptedException
    {
        // The condition is checked before the deadline, so a condition that is already true never
        // idles. Each failed check idles the looper and sleeps 20 ms of real time; after about 500
        // rounds the 10 s deadline fails the test with the message timed out.
        for (long end = System.currentTimeMillis() + 10000; !ok.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(0);
        }
    }

    private static void click(View root, int text)
    {
        // Unlike the click in OptionsTest, this one ignores performClick's result; a text that is
        // not found fails the test with the text itself as the message.
        View view = find(root, root.getContext().getString(text));
        assertNotNull(root.getContext().getString(text), view);
        view.performClick();
        idle(0);
    }

    /** The showing dialog holding a text, or null. */
    private static View dialog(int text)
    {
        // The list can hold dialogs that no longer show, hence the isShowing check. The decor view
        // is returned so that a caller can search that window, as click does.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (Dialog d : dialogs) {
            View root = d.getWindow().getDecorView();
            if (d.isShowing() && find(root, root.getContext().getString(text)) != null) return root;
        }
        return null;
    }

    /** A drag by dy: downward the wheel moves on by one event, upward it flicks. */
    private static void swipe(View view, int dy)
    {
        // With dy 200 the touch goes down at y 300, moves to 400 and lifts at 500 over 20 ms; dy
        // -200 gives 300, 200 and 100. The idle lets the wheel react.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 300 + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 300 + dy, 0));
        idle(100);
    }
}
