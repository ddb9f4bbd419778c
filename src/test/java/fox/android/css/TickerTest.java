/*
 * Robolectric tests that drive the ticker from the launched activity: rows and their pages, the
 * drawer, search, the filters dialog, sign-in popups and the notification service. start() clears
 * the Facebook token, closes the aggregator, starts the server on port 80 and launches the
 * activity, so each test begins signed out with the sign-in prompt as the latest dialog.
 * Background work is waited for with idle(), which advances the main looper in 50 ms steps with
 * short real sleeps, and waitFor(), which repeats idle() until a condition holds. posts() and
 * position() read the ticker list's adapter from position 1, since position 0 is never read as a
 * post in these helpers.
 */
package fox.android.css;

import static fox.android.css.Host.find;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The ticker's jobs from the app's start, with the stand-in server serving src/test/standin: the source
 * list (social/sources.xml) and, through the Graph stand-in (networks/facebook.json), the posts of its Facebook
 * pages, read once signed in. Other networks may answer too; the checks count the Facebook rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class TickerTest
{
    /**
     * Set in start() and used by the helpers; list is the ticker's ListView, whose adapter holds
     * the posts.
     */
    private StandInServer server;
    private ActivityController<CSSActivity> controller;
    private CSSActivity activity;
    private ListView list;

    @Before
    public void start() throws Exception
    {
        // Without a current token the launch shows the sign-in prompt, which the tests fetch as
        // the latest dialog.
        AccessToken.setCurrentAccessToken(null);
        SocialAggregatorManager.instance.close();
        server = new StandInServer(new File("src/test/standin"), 80);
        Host.network(true, false);
        controller = Host.launch();
        activity = controller.get();
        list = (ListView) activity.findViewById(R.id.ticker_list);
        // 300 ms of looper time lets the launch post its first work and show the prompt.
        idle(300);
    }

    @After
    public void stop()
    {
        server.close();
        Host.end();
    }

    @Test
    public void stripShowsPostsNewestFirstAndRowOpensItsPage() throws Exception
    {
        signInFacebook();
        List<CFCerebroTicker.CFCTPost> facebook = posts("facebook");
        assertEquals("Placeholder post one", facebook.get(0).text);
        assertEquals("Placeholder post two, more at http://localhost/social/page2.html", facebook.get(1).text);
        assertEquals("Cast member 1", facebook.get(2).user);
        // Starting at 2, each post is compared with the one above it; no later date may follow an
        // earlier one, so the order is newest first.
        for (int i = 2; i < list.getAdapter().getCount(); i++) {
            assertFalse(post(i).date.after(post(i - 1).date));
        }

        // The strip moves on by itself every ten seconds.
        int shown = list.getFirstVisiblePosition();
        // Ten seconds of looper time pass; the first visible row must then be a different one.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertNotEquals(shown, list.getFirstVisiblePosition());

        // A null convertView makes the adapter build a fresh row for this post.
        View row = list.getAdapter().getView(position(facebook.get(0)), null, list);
        assertEquals("Page 1", ((TextView) row.findViewById(R.id.ticker_user)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.ticker_date)).getText().length() > 0);
        assertNotNull(((ImageView) row.findViewById(R.id.ticker_avatar)).getDrawable());
        // The post's image loads off the main thread, so the test polls for it.
        waitFor(() -> ((ImageView) row.findViewById(R.id.ticker_image)).getDrawable() != null);
        View linked = list.getAdapter().getView(position(facebook.get(1)), null, list);
        // The URL in the second post's text becomes exactly one URL span.
        assertEquals(1, ((TextView) linked.findViewById(R.id.ticker_message)).getUrls().length);

        row.performClick();
        idle(100);
        Dialog page = dialog(R.id.ticker_webview);
        WebView web = (WebView) page.findViewById(R.id.ticker_webview);
        // Tapping a row opens a dialog whose WebView loads the post's link.
        assertEquals("https://www.facebook.com/1001/posts/11", shadowOf(web).getLastLoadedUrl());
        click(page.getWindow().getDecorView(), R.string.ticker_webview_open);
        idle(100);
        // The dialog's open button hands the same link to the browser as an ACTION_VIEW intent.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.facebook.com/1001/posts/11", browser.getDataString());
        click(page.getWindow().getDecorView(), R.string.ticker_webview_close);
        idle(100);
        assertFalse(page.isShowing());

        // A YouTube row opens the video's page in the browser.
        waitFor(() -> posts("youtube").size() == 1);
        list.getAdapter().getView(position(posts("youtube").get(0)), null, list).performClick();
        idle(100);
        browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.youtube.com/watch?v=video1", browser.getDataString());

        // Home again within ten minutes reloads nothing.
        long reloaded = CSSController.instance.queryTickerTimestamp();
        assertTrue(reloaded > 0);
        home();
        assertEquals(reloaded, CSSController.instance.queryTickerTimestamp());
        assertEquals(3, posts("facebook").size());
    }

    @Test
    public void rowShowsThePostNowAtItsPlaceAfterASort() throws Exception
    {
        // A standalone adapter over an empty list, independent of the launched ticker.
        CFCerebroTickerAdapter adapter = new CFCerebroTickerAdapter(activity, new ArrayList<CFCerebroTicker.CFCTPost>());
        adapter.add(picturePost("Placeholder older post", 1000));
        View row = adapter.getView(0, null, list);
        // The older post's image load finishes into this row before the row is reused.
        waitFor(() -> ((ImageView) row.findViewById(R.id.ticker_image)).getDrawable() != null);
        // A newer post sorts in above it: the top row now shows the newer one.
        adapter.add(picturePost("Placeholder newer post", 2000));
        adapter.sort();
        // The same row is passed back as convertView for position 0, which after the sort holds
        // the newer post.
        adapter.getView(0, row, list);
        // The message view shows the text with one space on each side.
        assertEquals(" Placeholder newer post ", ((TextView) row.findViewById(R.id.ticker_message)).getText().toString());
    }

    @Test
    public void linkInAPostOpensOnlyTheLink() throws Exception
    {
        signInFacebook();
        CFCerebroTicker.CFCTPost post = posts("facebook").get(1);
        TextView message = (TextView) list.getAdapter().getView(position(post), null, list).findViewById(R.id.ticker_message);
        // A tap on the link: the span LinkMovementMethod picks there, then the click the text gets.
        String shown = CSSController.instance.queryCerebroTickerURL();
        int at = message.getText().toString().indexOf("http://");
        ((Spanned) message.getText()).getSpans(at, at, ClickableSpan.class)[0].onClick(message);
        message.performClick();
        idle(100);
        assertEquals("http://localhost/social/page2.html", shadowOf(activity).getNextStartedActivity().getDataString());
        // The link went to the browser while the post's own URL stayed unchanged, so the click
        // after a link tap does not open the post.
        assertEquals(shown, CSSController.instance.queryCerebroTickerURL());
        // A tap on its words still opens the post.
        message.performClick();
        assertEquals(post.link, CSSController.instance.queryCerebroTickerURL());
    }

    @Test
    public void pageClosedInFullScreenGoesFullScreenWhenOpenedAgain() throws Exception
    {
        signInFacebook();
        // One flag per custom-view callback, so each opening of the page can be checked apart.
        boolean[] hidden = new boolean[2];
        // The page enters full screen; closing the dialog must call that callback, setting
        // hidden[0].
        shadowOf(openPage()).getWebChromeClient().onShowCustomView(new View(activity), () -> hidden[0] = true);
        click(dialog(R.id.ticker_webview).getWindow().getDecorView(), R.string.ticker_webview_close);
        idle(100);
        assertTrue(hidden[0]);
        shadowOf(openPage()).getWebChromeClient().onShowCustomView(new View(activity), () -> hidden[1] = true);
        // On the second opening the new callback is not called, and fullscreen_frame is visible at
        // once.
        assertFalse(hidden[1]);
        assertEquals(View.VISIBLE, dialog(R.id.ticker_webview).findViewById(R.id.fullscreen_frame).getVisibility());
    }

    @Test
    public void drawerExpandsAndContracts() throws Exception
    {
        View frame = activity.findViewById(R.id.tickerframe);
        // The drawer's height before expanding, which contracting must restore.
        int collapsed = frame.getLayoutParams().height;
        click(list.getRootView(), R.string.ticker_expand);
        // 700 ms covers the height animation.
        idle(700);
        assertEquals(Device.getScreenHeight(activity), frame.getLayoutParams().height);
        click(list.getRootView(), R.string.ticker_contract);
        idle(700);
        assertEquals(collapsed, frame.getLayoutParams().height);

        // Offline the drawer stays shut and alert 1 says so.
        Host.network(false, false);
        click(list.getRootView(), R.string.ticker_expand);
        idle(700);
        assertEquals(collapsed, frame.getLayoutParams().height);
        assertEquals(1, CSSController.instance.queryAlertId());
    }

    @Test
    public void searchFindsOnePostAndClearShowsAllAgain() throws Exception
    {
        signInFacebook();
        TextView search = (TextView) activity.findViewById(R.id.ticker_searchview);
        // The search is in capitals while the post text is not; the match still succeeds.
        search.setText("POST TWO");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A count of 2 is position 0 plus the one matching post.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Page 1", post(1).user);
        assertTrue(post(1).text.startsWith("Placeholder post two"));

        // The clear button empties the field and brings back all three Facebook rows.
        activity.findViewById(R.id.ticker_clear).performClick();
        waitFor(() -> posts("facebook").size() == 3);
        assertEquals("", search.getText().toString());

        // A search that finds nothing shows every post, says so and clears itself.
        search.setText("no such words");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle(200);
        // An empty result shows a toast, clears the field and the saved search, and keeps every
        // post shown.
        assertEquals(activity.getString(R.string.ticker_empty_search), ShadowToast.getTextOfLatestToast());
        assertEquals("", search.getText().toString());
        assertEquals("", CSSController.instance.queryTickerSearch());
        assertEquals(3, posts("facebook").size());
    }

    @Test
    public void filtersSavedOnCloseHideByTheRule() throws Exception
    {
        signInFacebook();
        Dialog filters = openFilters();
        ((CheckBox) filters.findViewById(R.id.ticker_filters_accounts_cast)).performClick();
        filters.findViewById(R.id.ticker_notifications_frequency_daily).performClick();
        filters.findViewById(R.id.ticker_notifications_sound_xmen).performClick();
        filters.findViewById(R.id.ticker_notifications_sound_vibrate).performClick();
        CheckBox movie1 = movie(filters, "Movie 1");
        assertTrue(movie1.isChecked());
        // Unchecking one movie clears the all-movies checkbox too.
        movie1.performClick();
        assertFalse(((CheckBox) filters.findViewById(R.id.ticker_filters_movies)).isChecked());
        // Settings are saved on close, and the list is filtered again: one Facebook post is
        // dropped, and no row from any network is from cast.
        click(filters.getWindow().getDecorView(), R.string.ticker_filters_close);
        waitFor(() -> posts("facebook").size() == 2);
        for (CFCerebroTicker.CFCTPost post : posts(null)) {
            assertFalse("cast".equals(post.department));
        }
        assertFalse(CSSController.instance.getAccountFilter("cast"));
        assertEquals(CFCerebroTickerFilters.NOTIFICATION_FREQUENCY_DAILY, CSSController.instance.getNotificationFrequency());
        assertEquals(CFCerebroTickerFilters.NOTIFICATION_SOUND_XMEN, CSSController.instance.getNotificationSound());
        assertTrue(CSSController.instance.getNotificationVibrate());

        // Opened again, the dialog shows what was saved: Movie 1 stays off.
        filters = openFilters();
        assertFalse(movie(filters, "Movie 1").isChecked());
        assertTrue(movie(filters, "Movie 2").isChecked());
        assertFalse(((CheckBox) filters.findViewById(R.id.ticker_filters_movies)).isChecked());
        assertFalse(((CheckBox) filters.findViewById(R.id.ticker_filters_accounts)).isChecked());
        click(filters.getWindow().getDecorView(), R.string.ticker_filters_close);
        idle(100);
        // Closing the second time saves again; Movie 1 stays off and Movie 2 on.
        assertFalse(CSSController.instance.getMovieFilter("movie1"));
        assertTrue(CSSController.instance.getMovieFilter("movie2"));
    }

    @Test
    public void signInPromptAndAccessPopups() throws Exception
    {
        // Shown at start because start() cleared the token.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertNotNull(find(prompt.getWindow().getDecorView(), activity.getString(R.string.ticker_social_auth)));
        click(prompt.getWindow().getDecorView(), R.string.ticker_auth_facebook);
        waitFor(() -> SocialManager.instance.isFacebookLoggedIn());

        // Tapping Facebook again while signed in opens the access popup instead.
        click(prompt.getWindow().getDecorView(), R.string.ticker_auth_facebook);
        idle(100);
        Dialog access = dialog(R.id.cer_smallpopup_close);
        assertNotNull(find(access.getWindow().getDecorView(), activity.getString(R.string.ticker_fb_access)));
        click(access.getWindow().getDecorView(), R.string.ticker_access_close);
        idle(100);
        assertFalse(access.isShowing());

        click(prompt.getWindow().getDecorView(), R.string.ticker_auth_close);
        idle(100);
        assertFalse(prompt.isShowing());
    }

    @Test
    public void alarmRunsServiceThatNotifiesNewPosts() throws Exception
    {
        // Kept before signing in so the same prompt can be used after the service has run.
        Dialog prompt = ShadowDialog.getLatestDialog();
        signInFacebook();
        // Only Facebook is shown, and the ticker last reloaded on 2 May 2024: its posts of 2 and 3 May are new.
        for (String network : new String[] { "twitter", "instagram", "tumblr", "youtube" }) {
            // Other networks are switched off so that only Facebook posts count as new.
            CSSController.instance.setSocialFilter(network, false);
        }
        // The pattern reads a date plus a zone offset, so the time is midnight UTC of that day.
        CSSController.instance.setTickerTimestamp(new SimpleDateFormat("yyyy-MM-ddZ", Locale.US).parse("2024-05-02+0000").getTime());
        CSSController.instance.setNotificationFrequency(CFCerebroTickerFilters.NOTIFICATION_FREQUENCY_HOURLY);
        CSSController.instance.setNotificationSound(CFCerebroTickerFilters.NOTIFICATION_SOUND_XMEN);
        CSSController.instance.setNotificationVibrate(true);
        // Pause schedules the alarm from the hourly frequency just set.
        controller.pause();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.interval);

        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        // The service is built from the alarm's saved intent, as the alarm would start it.
        Robolectric.buildService(CFCerebroTickerService.class, intent).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(manager).getAllNotifications().size() == 1);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The text starts with the count of new posts, 2.
        assertEquals("2 " + activity.getString(R.string.ticker_notification_message), shadowOf(notification).getContentText().toString());
        // The xmen sound choice plays the app's raw notification resource.
        assertEquals("android.resource://fox.android.css/" + R.raw.notification, notification.sound.toString());
        // The vibrate pattern waits 0 ms, then vibrates for 1000 ms.
        assertArrayEquals(new long[] { 0, 1000 }, notification.vibrate);
        // Tapping the notification opens CSSActivity.
        Intent open = shadowOf(notification.contentIntent).getSavedIntents()[0];
        assertEquals(CSSActivity.class.getName(), open.getComponent().getClassName());

        controller.resume();
        assertNull(alarms.getNextScheduledAlarm());
        // Back in the app after the service's run, the prompt still signs in.
        SocialTest.twitterSignIn(activity, () -> click(prompt.getWindow().getDecorView(), R.string.ticker_auth_twitter));
    }

    /**
     * Clicks the latest dialog's Facebook button, so the prompt must still be the latest dialog,
     * then waits for the three Facebook rows.
     */
    private void signInFacebook() throws InterruptedException
    {
        Dialog prompt = ShadowDialog.getLatestDialog();
        click(prompt.getWindow().getDecorView(), R.string.ticker_auth_facebook);
        waitFor(() -> posts("facebook").size() == 3);
    }

    /** Opens the first Facebook post's page; its WebView. */
    private WebView openPage() throws InterruptedException
    {
        // Clicking the first Facebook row opens the page dialog.
        list.getAdapter().getView(position(posts("facebook").get(0)), null, list).performClick();
        idle(100);
        return (WebView) dialog(R.id.ticker_webview).findViewById(R.id.ticker_webview);
    }

    private static CFCerebroTicker.CFCTPost picturePost(String text, long date)
    {
        CFCerebroTicker.CFCTPost post = new CFCerebroTicker.CFCTPost();
        post.source = "facebook";
        post.text = text;
        post.date = new Date(date);
        // url points at a picture the server serves, so the row loads an image.
        post.url = "http://localhost/social/picture1.png";
        return post;
    }

    private CFCerebroTicker.CFCTPost post(int position)
    {
        return (CFCerebroTicker.CFCTPost) list.getAdapter().getItem(position);
    }

    /** The rows shown from a network (null: all), top down. */
    private List<CFCerebroTicker.CFCTPost> posts(String network)
    {
        List<CFCerebroTicker.CFCTPost> posts = new ArrayList<>();
        // Starts at 1, leaving out position 0.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            if (network == null || network.equals(post(i).source)) {
                posts.add(post(i));
            }
        }
        return posts;
    }

    private int position(CFCerebroTicker.CFCTPost post)
    {
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            // Matched by identity, not equals; -1 when the post is not in the adapter.
            if (post(i) == post) {
                return i;
            }
        }
        return -1;
    }

    private void home() throws InterruptedException
    {
        // Requests the home content in the panel, as going home in the app does.
        CSSController.instance.requestContent("panel", (Class) CFHome.class);
        idle(100);
    }

    private Dialog openFilters() throws InterruptedException
    {
        // The filters button is found by its text anywhere in the activity's view tree.
        click(list.getRootView(), R.string.ticker_filters);
        idle(200);
        return dialog(R.id.ticker_filters_social);
    }

    /** The dialog shown last that holds the view. */
    private static Dialog dialog(int id)
    {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches from the newest shown dialog down and returns null when no shown dialog holds
        // the view.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).findViewById(id) != null) {
                return shown.get(i);
            }
        }
        return null;
    }

    private static CheckBox movie(Dialog filters, String name)
    {
        // Finds the view showing the movie's name, takes its parent row and returns that row's
        // checkbox.
        View row = (View) find(filters.findViewById(R.id.ticker_filters_movies_movies), name).getParent();
        return (CheckBox) row.findViewById(R.id.ticker_filters_movies_checkbox);
    }

    private static void idle(long ms) throws InterruptedException
    {
        // Runs one round per started 50 ms: idle(100) is two rounds of 50 ms looper time, each
        // followed by a 10 ms real sleep that gives worker threads time.
        for (long t = 0; t < ms; t += 50) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /** Waits up to about ten seconds for the app's worker threads. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        // Up to 1000 calls of idle(50), each sleeping 10 ms, so about ten seconds of real time
        // before the final assert fails.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            idle(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void click(View root, int text)
    {
        // Finds the view by its text read from resources and fails if no view shows it.
        View button = find(root, root.getResources().getString(text));
        assertNotNull(button);
        button.performClick();
    }

}
