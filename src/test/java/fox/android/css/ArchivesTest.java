/*
 * Drives the archive groups screen through its views and checks where CSSController ends up.
 * Helpers open the archives panel, draw the group graph once and tap it at points scaled from a
 * fixed design size, press back, or select list rows. Each test reads the current group or event
 * back from CSSController.instance, so every action is followed by MutantTest.idle before anything
 * is read. Host.end runs after each test.
 */
package fox.android.css;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import fox.android.css.models.DiscourseParser;
import fox.android.css.view.GroupGraphView;
import fox.android.css.view.GroupListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Issue 7: the archive groups, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class ArchivesTest
{
    /** Home's Archives opens the tracker, whose Archives button opens the groups at "000". */
    static CSSActivity archives() throws Exception
    {
        // Starts the app and passes true to MutantTest.tracker before opening the archives. The
        // test that needs discovered mutants calls open directly after its own tracker session
        // instead.
        CSSActivity activity = MutantTest.start().get();
        MutantTest.tracker(activity, true);
        return open(activity);
    }

    static CSSActivity open(CSSActivity activity)
    {
        // The panel fragment must own an archivesbutton. After the click, the panel must be
        // CFArchives in console mode 2 at the root group "000", so every caller starts from the
        // root.
        MutantTest.fragment(activity, R.id.panelfragment).getView().findViewById(R.id.archivesbutton).performClick();
        MutantTest.idle();
        assertTrue(MutantTest.fragment(activity, R.id.panelfragment) instanceof CFArchives);
        assertEquals(2, CSSController.instance.queryConsoleMode());
        assertEquals("000", CSSController.instance.queryArchiveGroup());
        return activity;
    }

    static View group(CSSActivity activity)
    {
        // The animator's current child is the view showing the group: a GroupGraphView on the
        // large screen, or a container holding a GroupListView and its header on the small one.
        return ((ViewAnimator) activity.findViewById(R.id.archiveviewanimator)).getCurrentView();
    }

    /** A frame of the group graph is drawn, then a tap at a point of its domain (w x h). */
    static void tap(CSSActivity activity, int x, int y, int w, int h)
    {
        View graph = group(activity);
        assertTrue(String.valueOf(graph), graph instanceof GroupGraphView);
        // One frame is drawn into a throwaway bitmap only for its effect on the view, and the
        // touch comes after it.
        graph.draw(new Canvas(Bitmap.createBitmap(graph.getWidth(), graph.getHeight(), Bitmap.Config.ARGB_8888)));
        // Scales from the w x h domain into view pixels, multiplying before the integer division.
        // In a 1280 x 720 domain, x 190 on a 2560-pixel-wide view becomes 190 * 2560 / 1280 = 380.
        touch(graph, x * graph.getWidth() / w, y * graph.getHeight() / h);
    }

    static void touch(View view, float x, float y)
    {
        // A down and an up at the same point with zero times make a tap with no movement between
        // them.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        MutantTest.idle();
    }

    static void back(CSSActivity activity)
    {
        View back = activity.findViewById(R.id.contentsbackbutton);
        // The back button must be visible before the click, so a test fails here if it is already
        // at the first group, where the button is GONE.
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        MutantTest.idle();
    }

    @After
    public void end()
    {
        Host.end();
    }

    @Test
    public void nodesOpenTheirGroupsAndBackReturnsGroupByGroupToTheRoot() throws Exception
    {
        CSSActivity activity = archives();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.contentshomebutton).getVisibility());
        // In the 1280 x 720 domain, (190, 360) opens 001 and (940, 360) then opens 002; back
        // returns one step, to 001.
        tap(activity, 190, 360, 1280, 720);
        assertEquals("001", CSSController.instance.queryArchiveGroup());
        tap(activity, 940, 360, 1280, 720);
        assertEquals("002", CSSController.instance.queryArchiveGroup());
        back(activity);
        assertEquals("001", CSSController.instance.queryArchiveGroup());
        // A node that opens nothing (the group's root) goes back as well.
        tap(activity, 640, 110, 1280, 720);
        assertEquals("000", CSSController.instance.queryArchiveGroup());
        // At the root, back is hidden while home stays visible, and home leaves the archives for
        // CFHome.
        assertEquals(View.GONE, activity.findViewById(R.id.contentsbackbutton).getVisibility());
        View home = activity.findViewById(R.id.contentshomebutton);
        assertEquals(View.VISIBLE, home.getVisibility());
        home.performClick();
        MutantTest.idle();
        assertTrue(MutantTest.fragment(activity, R.id.panelfragment) instanceof CFHome);
    }

    @Test
    public void anEventOfANodesPopupOpensInTheWheelInArchiveMode() throws Exception
    {
        CSSActivity activity = MutantTest.start().get();
        android.widget.VideoView video = MutantTest.tracker(activity, true);
        // Mutant Two is discovered first, then Mutant One: the wheel was last on the first event.
        MutantTest.tap(video, 1500, 1000, 100);
        MutantTest.end(video);
        // After each manifest track click, MutantTest.loop with false returns the video view for
        // the next discovery tap.
        activity.findViewById(R.id.manifesttrackbutton).performClick();
        MutantTest.idle();
        video = MutantTest.loop(activity, false);
        MutantTest.tap(video, 500, 100, 100);
        MutantTest.end(video);
        activity.findViewById(R.id.manifesttrackbutton).performClick();
        MutantTest.idle();
        MutantTest.loop(activity, false);
        open(activity);
        // In the 1280 x 720 domain, (790, 360) opens group 003, whose root node is then tapped at
        // (640, 110) to show its popup.
        tap(activity, 790, 360, 1280, 720);
        assertEquals("003", CSSController.instance.queryArchiveGroup());
        // The root's events follow its child nodes in the data: its popup lists them below it.
        tap(activity, 640, 110, 1280, 720);
        View graph = group(activity);
        // Uses touch rather than tap, so no frame is drawn first. The point is half the width and
        // 290 of 720 of the height, scaled to view pixels.
        touch(graph, graph.getWidth() / 2, 290 * graph.getHeight() / 720);
        // Event 202 opens in the wheel fragment while console mode stays 2 for archives.
        assertEquals("202", CSSController.instance.queryArchiveEvent());
        assertTrue(MutantTest.fragment(activity, R.id.panelfragment) instanceof CFWof);
        assertEquals(2, CSSController.instance.queryConsoleMode());
        assertEquals("Mutant Two", MutantTest.wheel(activity));
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-normal-land-mdpi")
    public void smallScreensListSubgroupsWhoseHeaderGoesBack() throws Exception
    {
        CSSActivity activity = archives();
        // On the small qualifier the domain is 854 x 480, and the opened group shows as a list
        // whose header names it.
        tap(activity, 127, 240, 854, 480);
        assertEquals("001", CSSController.instance.queryArchiveGroup());
        View list = group(activity);
        GroupListView rows = (GroupListView) list.findViewById(R.id.grouplistview);
        TextView header = (TextView) list.findViewById(R.id.grouplistviewheader);
        assertEquals("Art", header.getText().toString());
        assertEquals(2, rows.getAdapter().getCount());
        // A row of several events lists them under its label.
        select(rows, 0);
        assertEquals("Hair and\nmake-up", header.getText().toString());
        assertEquals(2, rows.getAdapter().getCount());
        // The header acts as back. From a label's event rows it returns to the group's rows; from
        // a group it returns to the previous group, until the root shows the graph again.
        header.performClick();
        MutantTest.idle();
        list = group(activity);
        rows = (GroupListView) list.findViewById(R.id.grouplistview);
        assertEquals("Art", ((TextView) list.findViewById(R.id.grouplistviewheader)).getText().toString());
        // Row 1 of Art is a subgroup, so selecting it opens 002 instead of listing events.
        select(rows, 1);
        assertEquals("002", CSSController.instance.queryArchiveGroup());
        group(activity).findViewById(R.id.grouplistviewheader).performClick();
        MutantTest.idle();
        assertEquals("001", CSSController.instance.queryArchiveGroup());
        group(activity).findViewById(R.id.grouplistviewheader).performClick();
        MutantTest.idle();
        assertEquals("000", CSSController.instance.queryArchiveGroup());
        assertTrue(group(activity) instanceof GroupGraphView);
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-normal-land-mdpi")
    public void aListOpenedOnAShorterGroupListsOnlyItsNodes() throws Exception
    {
        CSSActivity activity = archives();
        tap(activity, 127, 240, 854, 480);
        GroupListView rows = (GroupListView) group(activity).findViewById(R.id.grouplistview);
        // Calls open directly on the same GroupListView for two groups of archive_content_ms: 5
        // rows for 000, then 2 for 003. The second count shows no rows remain from the longer
        // group.
        rows.open(activity, R.xml.archive_content_ms, "000");
        assertEquals(5, rows.getAdapter().getCount());
        rows.open(activity, R.xml.archive_content_ms, "003");
        assertEquals(2, rows.getAdapter().getCount());
    }

    static void select(ListView rows, int position)
    {
        // Passes a freshly built row view, with the position as the id, so the listener gets what
        // a real click would give it without a touch.
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
        MutantTest.idle();
    }

    @Test
    public void anEventWithoutADiscourseHasNoneAfterOneThatHasOne() throws Exception
    {
        CSSActivity activity = MutantTest.start().get();
        // Parsing 201 and then 204 checks that 204 gives null rather than the discourse left from
        // 201.
        CSSController.instance.setArchiveEvent("201");
        assertEquals(201, DiscourseParser.parse(activity).getID());
        CSSController.instance.setArchiveEvent("204");
        assertNull(DiscourseParser.parse(activity));
    }

    @Test
    public void backSkipsRepeatedGroupsAndStopsAtTheFirst() throws Exception
    {
        MutantTest.start();
        CSSController controller = CSSController.instance;
        // Requesting 001 twice records a repeat. Previous-group requests skip repeats, so two
        // steps back from 002 reach 000, and a third stays at 000 instead of going past the first
        // group.
        controller.requestArchiveGroup("000");
        controller.requestArchiveGroup("001");
        controller.requestArchiveGroup("001");
        controller.requestArchiveGroup("002");
        controller.requestArchivePreviousGroup();
        assertEquals("001", controller.queryArchiveGroup());
        controller.requestArchivePreviousGroup();
        assertEquals("000", controller.queryArchiveGroup());
        controller.requestArchivePreviousGroup();
        assertEquals("000", controller.queryArchiveGroup());
    }
}
