/*
 * Checks the console from a launched app: home buttons, panel and tier fragments, the sliding
 * contents and options frames, alerts, the help page's links and browser intents. Each test calls
 * start with wifi and mobile flags for Host.network, then acts through views or CContent commands.
 * The main looper is idled after every step, because fragment changes and dialogs are posted.
 * Process-wide state (AlertManager.dialog, the Songs singleton and Robolectric's shown dialogs) is
 * cleared before each test so one test's alert or song does not show up in the next; Host.end runs
 * after each test.
 */
package fox.android.css;

import static fox.android.css.Host.find;
import static fox.android.css.Host.showing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fox.android.css.cmd.CContent;

import jargon.android.x.Circumstance;

import java.util.Arrays;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Issue 3: home, console navigation, sidebars, alerts, help and browser links, from the launcher. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class ConsoleTest
{
    /**
     * Small landscape qualifier for the small-screen test; with it the console shows the pick
     * sidebar instead of the tier-1 parent.
     */
    private static final String SMALL = "w640dp-h360dp-normal-land-mdpi";

    private CSSActivity activity;

    @Before
    public void reset()
    {
        AlertManager.dialog = null;
        // Songs is a process-wide singleton, so ending it keeps isPlaying from seeing a song
        // started by an earlier test.
        Songs.getInstance().end();
        ShadowDialog.reset();
    }

    private void start(boolean wifi, boolean mobile)
    {
        Host.network(wifi, mobile);
        activity = Host.launch().get();
        idle();
    }

    private static void idle()
    {
        ShadowLooper.idleMainLooper();
    }

    private View view(int id)
    {
        return activity.findViewById(id);
    }

    private void click(int id)
    {
        click(view(id));
    }

    private static void click(View view)
    {
        // performClick returns false when no click listener ran, so a button that does nothing
        // fails here, with the view in the message.
        assertTrue(String.valueOf(view), view.performClick());
        idle();
    }

    private Class<?> in(int frame)
    {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(frame);
        // Gives null when the frame holds no fragment, so assertions can compare classes directly.
        return fragment == null ? null : fragment.getClass();
    }

    private void row(int frame, int position)
    {
        View view = activity.getSupportFragmentManager().findFragmentById(frame).getView();
        // The fragment's view is either the list itself or a group whose first child is the list.
        ListView list = (ListView) (view instanceof ListView ? view : ((ViewGroup) view).getChildAt(0));
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private String browsed()
    {
        // Takes the next intent the activity started; each call consumes one, so tests read it
        // right after the click that should start it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    private String string(int id)
    {
        return activity.getString(id);
    }

    @After
    public void end()
    {
        Host.end();
    }

    // Home

    @Test
    public void homePlaysMusicAndArchivesPlaysTransitionIntoTracker()
    {
        start(true, false);
        assertEquals(CFHome.class, in(R.id.panelfragment));
        // Home plays the menu song and shows the ticker. Archives stops the song, hides the ticker
        // and plays the transition video whose URI ends with the raw resource id.
        assertTrue(Songs.getInstance().isPlaying(R.raw.xmb_menu_audio_20_01));
        assertEquals(View.VISIBLE, view(R.id.tickerframe).getVisibility());

        click(R.id.archivesbutton);
        android.widget.VideoView transition = (android.widget.VideoView) view(R.id.transition_view);
        assertTrue(shadowOf(transition).getVideoURIString().endsWith("/" + R.raw.tran33));
        assertFalse(Songs.getInstance().isPlaying(R.raw.xmb_menu_audio_20_01));
        assertEquals(View.GONE, view(R.id.tickerframe).getVisibility());

        // Robolectric plays no video, so the completion listener is called by hand to end the
        // transition and bring up the tracker.
        shadowOf(transition).getOnCompletionListener().onCompletion(null);
        idle();
        assertEquals(CFMutantTracker.class, in(R.id.panelfragment));
        // The terms and privacy links, found under the panel by their strings, each start a view
        // intent with their URL string.
        click(find(view(R.id.panelfragment), string(R.string.tracker_help_terms)));
        assertEquals(string(R.string.tracker_help_terms_url), browsed());
        click(find(view(R.id.panelfragment), string(R.string.tracker_help_privacy)));
        assertEquals(string(R.string.tracker_help_privacy_url), browsed());
    }

    @Test
    public void syncMovieOpensWheelWithHelpAndFirstVisitPopupOnce()
    {
        start(true, false);
        click(R.id.homesecondscreen);
        assertEquals(CFWof.class, in(R.id.panelfragment));
        assertEquals(CFCustomize.class, in(R.id.contentstier1fragment));
        assertEquals(1, CSSController.instance.queryConsoleMode());
        // The first wheel visit shows both the sync-select help and the first-visit popup. After a
        // reset, a trip home and a second visit, the first-visit popup no longer shows.
        assertNotNull(showing(string(R.string.syncselect_cant)));
        assertNotNull(showing(string(R.string.downloadfirstview_continue)));

        ShadowDialog.reset();
        click(R.id.contentshomebutton);
        assertEquals(CFHome.class, in(R.id.panelfragment));
        click(R.id.homesecondscreen);
        assertNull(showing(string(R.string.downloadfirstview_continue)));
    }

    @Test
    public void easterUnlocksOnThreeTapsInARow()
    {
        start(true, false);
        assertTrue(CSSController.instance.queryLocked());
        // Two easter taps, a tap elsewhere, then two more leave it locked, because the tap on the
        // video restarts the streak; the third tap in a row unlocks it and shows the congrats
        // view.
        click(R.id.home_easter);
        click(R.id.home_easter);
        click(R.id.homevideo);
        click(R.id.home_easter);
        click(R.id.home_easter);
        assertTrue(CSSController.instance.queryLocked());
        assertEquals(View.INVISIBLE, view(R.id.home_congrats).getVisibility());
        click(R.id.home_easter);
        assertFalse(CSSController.instance.queryLocked());
        assertEquals(View.VISIBLE, view(R.id.home_congrats).getVisibility());
    }

    @Test
    public void mobileDataWarnsUntilRemembered()
    {
        start(false, true);
        // With mobile data only, start shows the alert_3g4g warning. Its negative button turns
        // showDataWarning false, so later trips home show no warning.
        AlertDialog alert = (AlertDialog) showing(string(R.string.alert_3g4g_body));
        assertNotNull(alert);
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(CSSController.instance.showDataWarning());
        ShadowDialog.reset();
        click(R.id.archivesbutton);
        click(R.id.contentshomebutton);
        assertNull(showing(string(R.string.alert_3g4g_body)));
    }

    // Panels and tiers

    @Test
    public void contentRules()
    {
        start(true, false);
        // Tier header: customize toggles with empty.
        assertEquals(CFCustomize.class, in(R.id.contentstier1fragment));
        click(R.id.contentstier1contentbutton);
        assertEquals(CFEmpty.class, in(R.id.contentstier1fragment));
        click(R.id.contentstier1contentbutton);
        assertEquals(CFCustomize.class, in(R.id.contentstier1fragment));
        // Tier 2's content button opens customize as well, and the button's text then reads the
        // customize string.
        click(R.id.contentstier2contentbutton);
        assertEquals(CFCustomize.class, in(R.id.contentstier2fragment));
        assertEquals(string(R.string.customize), ((TextView) view(R.id.contentstier2contentbutton)).getText().toString());
        // Options sub-pages open only from the main page; the header goes back to it.
        click(R.id.options_manualbutton);
        assertEquals(CFOptionsManualSync.class, in(R.id.optionsfragment));
        assertEquals(View.VISIBLE, view(R.id.optionsheaderback).getVisibility());
        // The command string names a container and a content class. Here it must leave the manual
        // sync page in place, and only the header button returns to the main page.
        new CContent().invoke(new Circumstance(0, "container=options,content=fox.android.css.CFOptionsFilters", 0));
        idle();
        assertEquals(CFOptionsManualSync.class, in(R.id.optionsfragment));
        click(R.id.optionsheaderbutton);
        assertEquals(CFOptionsMain.class, in(R.id.optionsfragment));
        assertEquals(View.GONE, view(R.id.optionsheaderback).getVisibility());
        // Archives switch to console mode 2.
        new CContent().invoke(new Circumstance(0, "container=panel,content=fox.android.css.CFArchives", 0));
        idle();
        assertEquals(2, CSSController.instance.queryConsoleMode());
        assertEquals(CFArchives.class, in(R.id.panelfragment));
    }

    @Test
    public void revealAndConcealSlideContentsAndOptions()
    {
        start(true, false);
        click(R.id.homesecondscreen);
        ShadowDialog.reset();
        View cpo = view(R.id.cpo);
        LinearLayout.LayoutParams contents = (LinearLayout.LayoutParams) view(R.id.contentsframe).getLayoutParams();
        // Concealed contents sit off screen with a negative left margin of one side width.
        // Revealing sets the margin to 0 and mode 0, and the header's first child conceals them
        // again in mode 1.
        assertEquals(-Configuration.sw(), contents.leftMargin);
        assertEquals(View.VISIBLE, view(R.id.contentsrevealbutton).getVisibility());

        click(R.id.contentsrevealbutton);
        assertEquals(0, ((LinearLayout.LayoutParams) view(R.id.contentsframe).getLayoutParams()).leftMargin);
        assertEquals(0, CSSController.instance.queryMode());
        assertEquals(View.INVISIBLE, view(R.id.contentsrevealbutton).getVisibility());

        click(((ViewGroup) view(R.id.contentsheader)).getChildAt(0));
        assertEquals(-Configuration.sw(), ((LinearLayout.LayoutParams) view(R.id.contentsframe).getLayoutParams()).leftMargin);
        assertEquals(1, CSSController.instance.queryMode());

        // Options slide by scrolling cpo right by one side width in mode 2; conceal scrolls back
        // to 0, returns to mode 1 and hides the conceal button.
        click(R.id.optionsrevealbutton);
        assertEquals(Configuration.sw(), cpo.getScrollX());
        assertEquals(2, CSSController.instance.queryMode());
        assertEquals(View.VISIBLE, view(R.id.optionsconcealbutton).getVisibility());

        click(R.id.optionsconcealbutton);
        assertEquals(0, cpo.getScrollX());
        assertEquals(1, CSSController.instance.queryMode());
        assertEquals(View.GONE, view(R.id.optionsconcealbutton).getVisibility());
    }

    @Test
    public void customizeSidebarOpensMyLibraryAndFavoritesWithBack()
    {
        start(true, false);
        String[] contents = activity.getResources().getStringArray(R.array.customizecontents);
        // Row order follows the customizecontents array, so the My library row is the index of its
        // class name there.
        row(R.id.contentstier1fragment, Arrays.asList(contents).indexOf(CFMyLibrary.class.getName()));
        assertEquals(CFMyLibrary.class, in(R.id.contentstier1fragment));

        click(R.id.mylibrary);
        assertEquals(CFFavorites.class, in(R.id.panelfragment));
        assertEquals(CFFavoritesSidebar.class, in(R.id.contentstier1fragment));
        assertEquals(CFEmpty.class, in(R.id.contentstier2fragment));
        // Favorites set the panel and tier 1, leave tier 2 empty even after its content button,
        // and show back, which returns home.
        assertEquals(View.VISIBLE, view(R.id.contentsbackbutton).getVisibility());
        // Tiers stay while favorites are shown.
        click(R.id.contentstier2contentbutton);
        assertEquals(CFEmpty.class, in(R.id.contentstier2fragment));

        click(R.id.contentsbackbutton);
        assertEquals(CFHome.class, in(R.id.panelfragment));
    }

    @Test
    @Config(qualifiers = SMALL)
    public void smallScreenPickSidebar()
    {
        // The first configure of a process classifies the screen before choosing the side width.
        ReflectionHelpers.setStaticField(Configuration.class, "screensize", Configuration.LARGE);
        start(true, false);
        assertTrue(Configuration.isSmallScreen());
        // A small screen uses a side width of 160, hides the tier-1 parent and leaves options
        // empty.
        assertEquals(160, Configuration.sw());
        assertEquals(View.GONE, view(R.id.contentstier1parent).getVisibility());
        assertEquals(CFEmpty.class, in(R.id.optionsfragment));

        click(R.id.homesecondscreen);
        ShadowDialog.reset();
        assertEquals(CFWof.class, in(R.id.panelfragment));
        assertEquals(CFPick.class, in(R.id.contentstier1fragment));
        // The pick sidebar shows the contents frame at margin 0, and its own indicator view
        // becomes Consolation's sync status indicator, compared by identity.
        assertEquals(0, ((LinearLayout.LayoutParams) view(R.id.contentsframe).getLayoutParams()).leftMargin);
        assertTrue(Consolation.syncstatusindicator == activity.findViewById(R.id.picksyncstatusindicator));

        // Rows picked by CFPick's constants lead to CFSecondScreen, back to CFWof through the
        // contents button, then to CFHome, and later to the options main page as a panel.
        row(R.id.contentstier1fragment, CFPick.SSDC);
        assertEquals(CFSecondScreen.class, in(R.id.panelfragment));
        click(R.id.contentsmscontentbutton);
        assertEquals(CFWof.class, in(R.id.panelfragment));
        row(R.id.contentstier1fragment, CFPick.HMBK);
        assertEquals(CFHome.class, in(R.id.panelfragment));

        click(R.id.homesecondscreen);
        row(R.id.contentstier1fragment, CFPick.OPTS);
        assertEquals(CFOptionsMain.class, in(R.id.panelfragment));
        click(find(view(R.id.panelfragment), string(R.string.optionshelp)));
        // On a small screen, help loads the helpphone asset page. The dialog is dismissed by hand
        // before the options sub-page is opened.
        WebView page = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webvieww);
        assertEquals("file:///android_asset/helpphone/index.html", shadowOf(page).getLastLoadedUrl());
        ShadowDialog.getLatestDialog().dismiss();
        click(R.id.options_manualbutton);
        assertEquals(CFOptionsManualSync.class, in(R.id.panelfragment));
    }

    // Alerts, help and browser

    @Test
    public void alertsShowTheirTextsAndButtons()
    {
        start(false, false);
        // With neither network, the internet alert shows at start and the ticker is hidden.
        assertNotNull(showing(string(R.string.alert_internet_body)));
        assertEquals(View.GONE, view(R.id.tickerframe).getVisibility());
        // Pairs of alert number and the body string its dialog must show. Each dialog is closed
        // with its positive button, and must stop showing, before the next number is requested.
        int[][] alerts = {
            {1, R.string.alert_internet_body}, {2, R.string.alert_connection_body}, {3, R.string.alert_disconnect_body},
            {4, R.string.alert_storage_body}, {5, R.string.alert_delete_body}, {6, R.string.alert_fbsent_body},
            {7, R.string.alert_twsent_body}, {8, R.string.alert_ggcheck_body}, {9, R.string.alert_nodisc2_body},
            {10, R.string.alert_nodisc1_body}, {11, R.string.alert_3g4g_body}, {12, R.string.alert_social_body},
            {13, R.string.alert_nodisc_body}, {14, R.string.feature_not_available}};
        for (int[] alert : alerts) {
            CSSController.instance.requestAlert(alert[0]);
            idle();
            AlertDialog dialog = (AlertDialog) showing(string(alert[1]));
            assertNotNull("alert " + alert[0], dialog);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertFalse(dialog.isShowing());
        }
        // The third party's own message comes first.
        CSSController.instance.setThirdPartyError("Placeholder error");
        // Once a third-party error is set, alert 14 shows that text instead of
        // feature_not_available, which the table checks.
        CSSController.instance.requestAlert(14);
        idle();
        assertNotNull(showing("Placeholder error"));
    }

    @Test
    public void helpPageLinks()
    {
        start(true, false);
        WebView page = help();
        assertEquals("file:///android_asset/help/index.html", shadowOf(page).getLastLoadedUrl());
        // Links are driven through the page's WebViewClient: close closes the dialog, and sync
        // opens the wheel in console mode 1.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "close:///");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        page = help();
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "sync:///");
        idle();
        assertEquals(CFWof.class, in(R.id.panelfragment));
        assertEquals(1, CSSController.instance.queryConsoleMode());

        page = help();
        // The dialog is kept before the http link so the archive link's closing can be checked on
        // that same dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();

        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://localhost/");
        idle();
        // An http link leaves for the browser as a view intent. The archive link closes the dialog
        // and opens the archives in console mode 2.
        assertEquals("http://localhost/", browsed());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "archive:///");
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(CFArchives.class, in(R.id.panelfragment));
        assertEquals(2, CSSController.instance.queryConsoleMode());
    }

    private WebView help()
    {
        // Opens help from the options fragment and returns the web view of the latest dialog.
        click(find(view(R.id.optionsfragment), string(R.string.optionshelp)));
        return (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webvieww);
    }

    @Test
    public void browserLinks()
    {
        start(true, false);
        click(R.id.homelearnmore);
        assertEquals(string(R.string.demo_url), browsed());
        click(R.id.homebanner);
        // The banner's URL only has to start with the store prefix. Three buy buttons share
        // buy_link_us, and the download button opens the download-all popup.
        assertTrue(browsed().startsWith("http://www.studio-store.example/"));
        click(R.id.homesellthru);
        assertEquals(string(R.string.buy_link_us), browsed());
        click(R.id.homesellthrutext);
        assertEquals(string(R.string.buy_link_us), browsed());
        click(R.id.homepreorder);
        assertEquals(string(R.string.buy_link_us), browsed());
        click(R.id.home_dl_button);
        assertNotNull(showing(string(R.string.downloadall_start)));
    }
}
