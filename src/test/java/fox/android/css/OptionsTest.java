/*
 * Robolectric tests of the console's options pages (main, filter, manual sync and social) on a
 * large landscape screen. Before each test, start clears static state that outlives an activity:
 * the alert dialog, the Facebook token, ThirdPartyManager and the recorded dialogs. It then
 * launches a fresh CSSActivity. Tests click views found by their text and idle the main looper, so
 * posted work has run before they assert. Results are read back from singletons such as
 * CSSController.instance, SocialManager.instance and CSSEventManager.instance, and the wheel's
 * event list is read from its fragment by reflection.
 */
package fox.android.css;

import static fox.android.css.Host.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;

import fox.android.css.models.CSSEvent;
import fox.android.css.models.CSSEventManager;
import fox.android.css.models.ThirdPartyManager;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Issue 4: the options pages, opened from the options frame of the console. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class OptionsTest
{
    /**
     * A new activity is launched for every test in start, and every helper reads its views from
     * it.
     */
    private CSSActivity activity;

    @Before
    public void start()
    {
        // These statics live longer than any activity, so they are cleared before the launch
        // rather than after it. The new activity then starts without an alert, token or
        // third-party session left by an earlier test.
        AlertManager.dialog = null;
        AccessToken.setCurrentAccessToken(null);
        ThirdPartyManager.instance.close();
        ShadowDialog.reset();
        Host.network(true, false);
        activity = Host.launch().get();
        // Runs what the launch posted to the main looper, so the options frame and its first page
        // exist before a test looks for them.
        ShadowLooper.idleMainLooper();
    }

    private View options()
    {
        return activity.findViewById(R.id.optionsfragment);
    }

    /**
     * The fragment now in the options container; its class tells which options page is showing.
     */
    private Fragment page()
    {
        return activity.getSupportFragmentManager().findFragmentById(R.id.optionsfragment);
    }

    /**
     * Opens a page by clicking the entry whose text is the title. It then checks that the header
     * shows that title and the back button is visible, so a test fails here if the page never
     * opened.
     */
    private void open(int title)
    {
        click(find(options(), activity.getString(title)));
        assertEquals(activity.getString(title), ((TextView) activity.findViewById(R.id.optionsheaderbutton)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.optionsheaderback).getVisibility());
    }

    /**
     * performClick returns false when the view has no click listener, so a view that ignores
     * clicks fails the test with the view's toString as the message. The idle then runs what the
     * click posted.
     */
    private static void click(View view)
    {
        assertTrue(String.valueOf(view), view.performClick());
        ShadowLooper.idleMainLooper();
    }

    /**
     * True when any event supports the category's filter; an empty list gives false. The wheel
     * tests use it to see whether a category still reaches the wheel.
     */
    private static boolean shows(List<CSSEvent> events, String category)
    {
        for (CSSEvent event : events)
            if (event.supportsFilter(category))
                return true;
        return false;
    }

    @After
    public void end()
    {
        Host.end();
    }

    @Test
    public void mainPageTogglesAutoplayAndOpensDownloads()
    {
        assertEquals(CFOptionsMain.class, page().getClass());
        assertFalse(CSSController.instance.queryAutoPlay());
        // No idle follows this click: the flag is expected to change within the click itself.
        options().findViewById(R.id.optionsautocheck).performClick();
        assertTrue(CSSController.instance.queryAutoPlay());

        // Finding the download-all start text in the latest dialog's window proves the download
        // entry opened that dialog and not another one.
        click(find(options(), activity.getString(R.string.optionsdownload)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(find(dialog.getWindow().getDecorView(), activity.getString(R.string.downloadall_start)));
    }

    @Test
    public void filterPageTurnsCategoriesOffAndOnForTheWheel()
    {
        // The wheel must be open for its fragment to sit in the panel container; the reset forgets
        // the dialogs that opening it showed.
        click(activity.findViewById(R.id.homesecondscreen));
        ShadowDialog.reset();
        Fragment wof = activity.getSupportFragmentManager().findFragmentById(R.id.panelfragment);
        // The private list is read by reflection and kept. The checks below only pass if the
        // fragment changes this same list when a filter changes, not if it swaps in a new list.
        List<CSSEvent> wheel = ReflectionHelpers.getField(wof, "eventlist");
        open(R.string.optionsfilter);
        ListView list = (ListView) options().findViewById(R.id.filterlist);
        List<String> filters = Arrays.asList(activity.getResources().getStringArray(R.array.filters));
        // Adapter positions count header views before the array's entries: with one header and
        // conceptart at index 3 of the array, row is 4.
        int row = list.getHeaderViewsCount() + filters.indexOf("conceptart");
        assertTrue(shows(wheel, "conceptart"));

        // The row view is built fresh for the click, and the same row is passed as position and
        // id; a click toggles the category, here from on to off.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        ShadowLooper.idleMainLooper();
        // queryFilter returns a Boolean object, so the stored off value is compared with
        // Boolean.FALSE.
        assertEquals(Boolean.FALSE, CSSController.instance.queryFilter("conceptart"));
        assertFalse(((CheckBox) list.getAdapter().getView(row, null, list).findViewById(R.id.filtercheck)).isChecked());
        // Only conceptart leaves the wheel; events of another category such as animatic still
        // show.
        assertFalse(shows(wheel, "conceptart"));
        assertTrue(shows(wheel, "animatic"));

        // A second click on the same row turns the category back on.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        ShadowLooper.idleMainLooper();
        assertTrue(shows(wheel, "conceptart"));
    }

    @Test
    public void filterRule()
    {
        open(R.string.optionsfilter);
        ListView list = (ListView) options().findViewById(R.id.filterlist);
        String[] filters = activity.getResources().getStringArray(R.array.filters);
        for (int i = 0; i < filters.length; i++) {
            // Headings ("*") are no categories: not clickable, not in the defaults.
            assertEquals(filters[i], !filters[i].startsWith("*"), list.getAdapter().isEnabled(list.getHeaderViewsCount() + i));
            // Every real category is switched off through the controller; headings are skipped.
            if (!filters[i].startsWith("*"))
                CSSController.instance.setFilter(filters[i], false);
        }
        // A heading never gets a stored value, so its query gives null, not false.
        assertEquals(null, CSSController.instance.queryFilter("*production"));
        // Every category off leaves the events no filter names (intro, outro) and, while locked,
        // the locked placeholder before the last one.
        List<CSSEvent> events = CSSEventManager.instance.getEvents(1, Arrays.asList(filters));
        // The size check matters because the loop below would also pass on an empty list.
        assertTrue(events.size() > 0);
        for (CSSEvent event : events)
            assertTrue(event.category, Arrays.asList("intro", "outro", "locked").contains(event.category));
        assertEquals("locked", events.get(events.size() - 2).category);
        // A category never set counts as on.
        CSSController.instance.getFilters().remove("costumes");
        assertTrue(((CheckBox) list.getAdapter().getView(list.getHeaderViewsCount() + Arrays.asList(filters).indexOf("costumes"), null, list).findViewById(R.id.filtercheck)).isChecked());
    }

    @Test
    public void manualSyncPageMovesTheWheelToTheEventCode()
    {
        // The wheel is opened first and the dialogs that opening it showed are forgotten, as in
        // the filter test.
        click(activity.findViewById(R.id.homesecondscreen));
        ShadowDialog.reset();
        open(R.string.optionsmanualsync);
        ((EditText) options().findViewById(R.id.manualsynccode)).setText("not a code");
        // Text that is not a number leaves manual mode off.
        click(options().findViewById(R.id.manualsyncgo));
        assertFalse(CSSController.instance.queryManualMode());

        ((EditText) options().findViewById(R.id.manualsynccode)).setText("4");
        // A code of 4 turns manual mode on and moves the second screen to event 4. The stored sync
        // code goes back to -1, and the button shows the done text.
        click(options().findViewById(R.id.manualsyncgo));
        assertTrue(CSSController.instance.queryManualMode());
        assertEquals(4, CSSController.instance.querySecondScreenEventId());
        assertEquals(-1, CSSController.instance.queryManualSyncCode());
        assertEquals(activity.getString(R.string.optionsmanualsync_done), ((TextView) options().findViewById(R.id.manualsyncgo)).getText().toString());
    }

    @Test
    public void socialPageLogsInAndOutWithConfirmation()
    {
        // Row 0 of the social list is Facebook and row 1 is Twitter; with the token cleared in
        // start, both rows show the login text.
        open(R.string.optionssocial);
        ViewGroup list = (ViewGroup) options().findViewById(R.id.sociallist);
        View facebook = list.getChildAt(0);
        assertEquals(activity.getString(R.string.ticker_filters_social_tw), ((TextView) list.getChildAt(1).findViewById(R.id.socialloginname)).getText().toString());
        TextView state = (TextView) facebook.findViewById(R.id.sociallogintext);
        assertEquals(activity.getString(R.string.login), state.getText().toString());
        assertEquals(activity.getString(R.string.login), ((TextView) list.getChildAt(1).findViewById(R.id.sociallogintext)).getText().toString());

        // Clicking a signed-out row signs in at once, and the row's text turns to the logout text.
        click(facebook);
        assertTrue(SocialManager.instance.isFacebookLoggedIn());
        assertEquals(activity.getString(R.string.logout_yes), state.getText().toString());

        View confirm = options().findViewById(R.id.sociallogout);
        // Clicking a signed-in row does not sign out; it shows a confirmation with the Facebook
        // logout question.
        click(facebook);
        assertEquals(View.VISIBLE, confirm.getVisibility());
        assertEquals(activity.getString(R.string.fblogout_confirm), ((TextView) confirm.findViewById(R.id.sociallogouttext)).getText().toString());
        // No hides the confirmation and keeps the login.
        click(confirm.findViewById(R.id.logout_no));
        assertTrue(SocialManager.instance.isFacebookLoggedIn());
        assertEquals(View.GONE, confirm.getVisibility());

        // Yes signs out, and the row shows the login text again.
        click(facebook);
        click(confirm.findViewById(R.id.logout_yes));
        assertFalse(SocialManager.instance.isFacebookLoggedIn());
        assertEquals(activity.getString(R.string.login), state.getText().toString());
    }
}
