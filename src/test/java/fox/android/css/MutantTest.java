/*
 * Walks the mutant tracker from the home screen. The archives button plays a transition and then
 * the tracker's loop video, where a tap at the right place and loop time discovers a mutant, plays
 * its video and lands on the wheel with the profile beside it. Nothing plays in the test, so the
 * helpers call each listener a real video would, and each ends with idle() so posted work runs
 * before the next assertion. Other tests read the manifest list and popups, and check that
 * discoveries and data in mutants.xml outlast pause and resume. The hit-test rules are checked
 * directly on the manager.
 */
package fox.android.css;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import fox.android.css.models.CerebroMutant;
import fox.android.css.models.CerebroMutantManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Issue 8: the mutant tracker, its profile and manifest, from the app's start (tablet). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class MutantTest
{
    /**
     * Same Wi-Fi-only set-up as the other tests, but the app stays on home. The controller is
     * returned so a test can drive the lifecycle.
     */
    static ActivityController<CSSActivity> start()
    {
        Host.network(true, false);
        ActivityController<CSSActivity> controller = Host.launch();
        idle();
        return controller;
    }

    static void idle()
    {
        // Runs only the work due now. Delayed work needs idleMainLooper with a duration, as in the
        // help test.
        ShadowLooper.idleMainLooper();
    }

    static Fragment fragment(CSSActivity activity, int id)
    {
        return activity.getSupportFragmentManager().findFragmentById(id);
    }

    /**
     * Clicks the first view under root whose text contains the given text, ignoring case. If none
     * does, the assertion fails and names the text.
     */
    static void click(View root, String text)
    {
        ArrayList<View> views = new ArrayList<View>();
        root.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        assertFalse(text, views.isEmpty());
        views.get(0).performClick();
        idle();
    }

    /** The dialog on screen that holds the view with this id, if any. */
    static Dialog dialog(int id)
    {
        // Matches on a view id rather than on text, unlike Host.showing.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing() && dialog.getWindow().getDecorView().findViewById(id) != null)
                return dialog;
        return null;
    }

    static MediaPlayer player() throws Exception
    {
        // Any source name works, because Host.network gives every source media info, so prepare()
        // succeeds.
        MediaPlayer player = new MediaPlayer();
        player.setDataSource("media");
        player.prepare();
        return player;
    }

    /** Home's Archives: the transition plays, then the tracker. */
    static VideoView tracker(CSSActivity activity, boolean first) throws Exception
    {
        View home = fragment(activity, R.id.panelfragment).getView();
        home.findViewById(R.id.archivesbutton).performClick();
        idle();
        // The transition's end is signalled by calling its completion listener directly. Only then
        // does the tracker replace home.
        shadowOf((VideoView) home.findViewById(R.id.transition_view)).getOnCompletionListener().onCompletion(null);
        idle();
        return loop(activity, first);
    }

    /** The tracker's loop starts (on the first visit only once its popup is continued) and plays. */
    static VideoView loop(CSSActivity activity, boolean first) throws Exception
    {
        Fragment tracker = fragment(activity, R.id.panelfragment);
        assertTrue(String.valueOf(tracker), tracker instanceof CFMutantTracker);
        VideoView video = (VideoView) tracker.getView().findViewById(R.id.mutant_video);
        Dialog popup = dialog(R.id.downloadfirstview_text);
        assertEquals(first, popup != null);
        if (first) {
            // On the first visit the loop has no URI until the popup is continued.
            assertNull(shadowOf(video).getVideoURIString());
            click(popup.getWindow().getDecorView(), activity.getString(R.string.downloadfirstview_continue));
        }
        // The loop is a raw resource, so its URI ends in the resource id.
        assertTrue(shadowOf(video).getVideoURIString().endsWith("/" + R.raw.cerebro_loop));
        // Hands the prepared listener a real prepared player, as a video that has become ready
        // would.
        shadowOf(video).getOnPreparedListener().onPrepared(player());
        return video;
    }

    /** A tap on the looping video at the given loop time (ms); a hit starts the mutant's video. */
    static void tap(VideoView video, int ms, int x, int y)
    {
        // The seek sets the loop position the tap is judged against. Only an ACTION_UP is sent, at
        // view coordinates x and y.
        video.seekTo(ms);
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The mutant's video becomes ready and plays to its end. */
    static void end(VideoView video) throws Exception
    {
        MediaPlayer player = player();
        // Prepared and completed back to back. The mutant's video reaching its end is what moves
        // the panel to the wheel.
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        shadowOf(video).getOnCompletionListener().onCompletion(player);
        idle();
    }

    static CerebroMutant mutant(String id)
    {
        // Linear search by id. Returns null when no mutant has that id.
        for (CerebroMutant mutant : CerebroMutantManager.instance.getAllMutants())
            if (mutant.id.equals(id))
                return mutant;
        return null;
    }

    /** The header of the event in the wheel's middle pane. */
    static String wheel(CSSActivity activity)
    {
        // The middle pane holds the selected event.
        View pane = fragment(activity, R.id.panelfragment).getView().findViewById(R.id.wofapaneview);
        return text(pane, R.id.wofpaneheader);
    }

    static String text(View root, int id)
    {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @After
    public void end()
    {
        Host.end();
    }

    @Test
    public void tapAtMutantsPlaceAndTimeDiscoversItPlaysItsVideoThenProfileAndWheel() throws Exception
    {
        CSSActivity activity = start().get();
        VideoView video = tracker(activity, true);
        // At 1.5 s the point misses, because c000's window ends at 1 s (see the hit-test test). At
        // 0.5 s it is inside, so the second tap discovers c000.
        tap(video, 1500, 100, 100);
        assertFalse(mutant("c000").discovered);
        tap(video, 500, 100, 100);
        assertTrue(mutant("c000").discovered);
        // A hit switches the same VideoView over to the mutant's video, loaded from a localhost
        // URL.
        assertEquals("http://localhost/content/mutants/1280/c000.mp4", shadowOf(video).getVideoURIString());
        end(video);

        assertTrue(fragment(activity, R.id.panelfragment) instanceof CFWof);
        assertEquals(2, CSSController.instance.queryConsoleMode());
        assertEquals("Mutant One", wheel(activity));
        View profile = fragment(activity, R.id.contentstier1fragment).getView();
        assertEquals("Mutant One", text(profile, R.id.profile_name));
        assertEquals("Placeholder identity one", text(profile, R.id.profile_identity));
        assertEquals("Team A", text(profile, R.id.profile_team));
        assertEquals("Placeholder abilities one", text(profile, R.id.profile_abilities));
        assertEquals("Placeholder connections one", text(profile, R.id.profile_connections));
    }

    @Test
    public void helpShowsOnceFiveAndAHalfSecondsIntoTheLoopWithTermsAndPrivacy() throws Exception
    {
        CSSActivity activity = start().get();
        tracker(activity, true);
        View help = fragment(activity, R.id.panelfragment).getView().findViewById(R.id.tracker_help_view);
        // Five seconds of delayed work leave the help hidden. One more second passes the 5.5 s
        // mark and shows it.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(View.GONE, help.getVisibility());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, help.getVisibility());

        // Each link starts an activity that the shadow records. getNextStartedActivity takes them
        // in order, so each one is read right after its click.
        click(help, activity.getString(R.string.tracker_help_terms));
        assertEquals("https://example.com/terms", shadowOf(activity).getNextStartedActivity().getDataString());
        click(help, activity.getString(R.string.tracker_help_privacy));
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("https://example.com/privacy", privacy.getDataString());
        // OK hides the help, and the later visit checks that it never returns.
        click(help, activity.getString(R.string.alert_ok));
        assertEquals(View.GONE, help.getVisibility());

        click(fragment(activity, R.id.panelfragment).getView(), activity.getString(R.string.home));
        // The second visit has no download popup, and after 6 s the help is still hidden.
        tracker(activity, false);
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        help = fragment(activity, R.id.panelfragment).getView().findViewById(R.id.tracker_help_view);
        assertEquals(View.GONE, help.getVisibility());
    }

    @Test
    public void skipOpensProfileWhoseFilmLinksOpenTheBrowser() throws Exception
    {
        CSSActivity activity = start().get();
        VideoView video = tracker(activity, true);
        // A hit on the right half at 1.5 s. The mutant's video is made ready but not finished,
        // which is when skip shows.
        tap(video, 1500, 1000, 100);
        shadowOf(video).getOnPreparedListener().onPrepared(player());
        View skip = fragment(activity, R.id.panelfragment).getView().findViewById(R.id.skip);
        assertEquals(View.VISIBLE, skip.getVisibility());
        // Skipping lands on the same wheel and profile as letting the video end.
        skip.performClick();
        idle();

        assertTrue(fragment(activity, R.id.panelfragment) instanceof CFWof);
        View profile = fragment(activity, R.id.contentstier1fragment).getView();
        assertEquals("Mutant Two", text(profile, R.id.profile_name));
        // The film link and the purchase button open the same buy URL with ACTION_VIEW.
        click(profile, "Film 2");
        Intent buy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, buy.getAction());
        assertEquals("https://example.com/buy/us", buy.getDataString());
        click(profile, activity.getString(R.string.profile_purchase_text));
        assertEquals("https://example.com/buy/us", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void manifestDimsUndiscoveredAndMovesTheWheelToADiscoveredOne() throws Exception
    {
        CSSActivity activity = start().get();
        VideoView video = tracker(activity, true);
        tap(video, 500, 100, 100);
        end(video);
        ListView manifest = manifest(activity);
        // Discovered rows are opaque white and undiscovered ones grey. Only row 0 is found after
        // the first tap.
        assertEquals(0xffffffff, row(manifest, 0).getCurrentTextColor());
        assertEquals(0xffcccccc, row(manifest, 1).getCurrentTextColor());
        assertEquals(0xffcccccc, row(manifest, 2).getCurrentTextColor());
        // Selecting an undiscovered row opens a return popup instead of moving the wheel. Rows 1
        // and 2 each start with a different hint.
        select(manifest, 1);
        Dialog popup = dialog(R.id.cerebro_return_text);
        assertTrue(text(popup.getWindow().getDecorView(), R.id.cerebro_return_text).startsWith("Not discovered yet. Keep watching"));
        click(popup.getWindow().getDecorView(), activity.getString(R.string.cerebro_return_ok));
        assertFalse(popup.isShowing());
        select(manifest, 2);
        popup = dialog(R.id.cerebro_return_text);
        assertTrue(text(popup.getWindow().getDecorView(), R.id.cerebro_return_text).startsWith("Not discovered yet. Track the others"));
        click(popup.getWindow().getDecorView(), activity.getString(R.string.cerebro_return_ok));
        assertFalse(popup.isShowing());

        // The second discoverable mutant found, the one no tap can find is found too.
        activity.findViewById(R.id.manifesttrackbutton).performClick();
        idle();
        video = loop(activity, false);
        tap(video, 1500, 1000, 100);
        end(video);
        // Once the tap finds the second mutant, c002 is marked discovered too, although hitTest
        // never returns it.
        assertTrue(mutant("c002").discovered);
        assertEquals("Mutant Two", wheel(activity));
        manifest = manifest(activity);
        assertEquals(0xffffffff, row(manifest, 2).getCurrentTextColor());
        // Selecting a discovered row moves the wheel to that mutant.
        select(manifest, 0);
        assertEquals("Mutant One", wheel(activity));
    }

    static ListView manifest(CSSActivity activity)
    {
        // Opens the manifest in the contents panel. Tests call this again after the tracker
        // because that panel's fragment changes in between.
        activity.findViewById(R.id.contentstier1contentbutton).performClick();
        idle();
        Fragment manifest = fragment(activity, R.id.contentstier1fragment);
        assertTrue(String.valueOf(manifest), manifest instanceof CFMutantManifest);
        return (ListView) manifest.getView().findViewById(R.id.favoritessiderbar);
    }

    static TextView row(ListView manifest, int position)
    {
        // Builds a fresh row view from the adapter instead of reading the list's children, so no
        // layout pass is needed.
        return (TextView) manifest.getAdapter().getView(position, null, manifest).findViewById(R.id.mutant_name);
    }

    static void select(ListView manifest, int position)
    {
        // Clicks the row as a list item, passing its position as the id too.
        manifest.performItemClick(manifest.getAdapter().getView(position, null, manifest), position, position);
        idle();
    }

    @Test
    public void discoveriesSurvivePauseAndResume() throws Exception
    {
        ActivityController<CSSActivity> controller = start();
        CSSActivity activity = controller.get();
        // Only the tap happens, with no video end. The pause alone must write mutants.xml.
        tap(tracker(activity, true), 500, 100, 100);
        controller.pause();
        assertTrue(new File(activity.getFilesDir(), "mutants.xml").exists());
        controller.resume();
        idle();
        // After resume the manager still has c000 found and c001 not, so the discovered state went
        // through the file.
        assertTrue(mutant("c000").discovered);
        assertFalse(mutant("c001").discovered);
    }

    @Test
    public void aGivenPauseTimeSurvivesPauseAndResume() throws Exception
    {
        ActivityController<CSSActivity> controller = start();
        controller.pause();
        // The mutant data is replaced while paused. The extra pause and resume check that the
        // loaded pausetime outlasts another save and reload, not just the first load.
        Files.write(new File(controller.get().getFilesDir(), "mutants.xml").toPath(), ("<mutant-list basevideosize=\"1280,720\"><mutant id=\"c000\" "
                + "starttime=\"0.0\" endtime=\"1.0\" pausetime=\"0.25\" hitrect=\"0,0,640,720\" identity=\"i\" team=\"t\" abilities=\"a\" connections=\"c\" "
                + "filmlinks=\"x1_name\"/></mutant-list>").getBytes("UTF-8"));
        controller.resume().pause().resume();
        idle();
        // Compared with zero delta, so the value must come back exactly.
        assertEquals(0.25f, mutant("c000").pausetime, 0f);
    }

    @Test
    public void hitTestTakesTheRectOnTheShownVideoAndTheTimeBounds() throws Exception
    {
        start();
        CerebroMutantManager mutants = CerebroMutantManager.instance;
        assertEquals("c000", mutants.hitTest(new Point(100, 100), 0f).id);
        // Both ends of c000's window count: (639, 719) still hits at 1 s, while 1.01 s misses.
        assertEquals("c000", mutants.hitTest(new Point(639, 719), 1f).id);
        assertNull(mutants.hitTest(new Point(100, 100), 1.01f));
        // The video shows 1280x720 on 1280x800 (centerInside): x 660 is the right half.
        assertEquals("c001", mutants.hitTest(new Point(660, 100), 1f).id);
        // The same point at 0.5 s is outside c001's window. At 2.5 s even the far right edge
        // misses.
        assertNull(mutants.hitTest(new Point(660, 100), 0.5f));
        assertNull(mutants.hitTest(new Point(1279, 100), 2.5f));
        // c002 has neither rect nor times.
        assertNull(mutants.hitTest(new Point(0, 0), -1f));
    }
}
