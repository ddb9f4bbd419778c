/*
 * Drives the app end to end under Robolectric against a StandInServer on port 80: Facebook and
 * Twitter sign-in and sign-out, sharing from the wheel, the social screen's feed, likes and posts,
 * and the Tester activities. Each test starts from a reset state with a newly launched
 * CSSActivity, and restart() destroys and relaunches it to check what survives. Background work is
 * driven by idle() and waitFor(), which advance the main looper in 50 ms steps while letting real
 * threads run. click() asserts that a click was handled and then idles. The helpers read the feed
 * and ticker adapters' items and the server's JSON, so assertions check what actually reached the
 * networks.
 */
package fox.android.css;

import static fox.android.css.Host.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;

import jargon.android.social.ATwitterAuthActivity;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.DiscPlayer;
import standin.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Issue 11, each job from the app's start with the stand-in server up (its networks' accounts and
 * posts in src/test/standin/networks; the JVM settings for their https hosts as in pom.xml).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class SocialTest
{
    StandInServer server;
    /**
     * Reassigned by restart(), so stop() always tears down the activity that is current at the end
     * of the test.
     */
    ActivityController<CSSActivity> app;

    @Before
    public void start() throws Exception
    {
        // Runs before the server starts and the app launches, so the app comes up signed out, with
        // no cached sources and no alert left from an earlier test.
        reset();
        server = new StandInServer(new File("src/test/standin"), 80);
        app = launch();
    }

    @After
    public void stop()
    {
        // Tears down in the reverse order of start(): first the current activity's lifecycle, then
        // the server, then Host's state.
        app.pause().stop().destroy();
        server.close();
        Host.end();
    }

    @Test
    public void promptSignsInBothKeptOverRestartOptionsSignOut() throws Exception
    {
        Activity first = app.get();
        // Right after launch, the sign-in prompt is the latest dialog. ShadowDialog.reset() in
        // reset() keeps a dialog from another test from being picked up here.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        click(find(prompt.getWindow().getDecorView(), first.getString(R.string.ticker_auth_facebook)));
        // Asserted straight after click(), so the Facebook sign-in must have finished within
        // click's 100 ms of looper time.
        assertTrue(SocialManager.instance.isFacebookLoggedIn());
        // The prompt's Twitter button opens the sign-in page, and twitterSignIn walks it through
        // the server's redirect.
        twitterSignIn(first, () -> click(find(prompt.getWindow().getDecorView(), first.getString(R.string.ticker_auth_twitter))));
        assertNotNull(CSSController.instance.queryTwitterToken());
        // Both signed in: the prompt closes itself.
        assertTrue(waitFor(() -> !prompt.isShowing()));

        // Relaunching as a new activity shows that both sign-ins are kept across a restart.
        app = restart(app);
        Activity activity = app.get();
        assertTrue(SocialManager.instance.isFacebookLoggedIn());
        assertTrue(SocialManager.instance.isTwitterLoggedIn());

        click(find(activity.findViewById(R.id.optionsfragment), activity.getString(R.string.optionssocial)));
        // Child 1 of the social list is taken to be the Twitter row, so this depends on the list's
        // order.
        View twitter = ((ViewGroup) activity.findViewById(R.id.sociallist)).getChildAt(1);
        click(twitter);
        // Confirming the sign-out must clear both the login state and the stored token, and must
        // turn the row's label back to the login text.
        click(activity.findViewById(R.id.logout_yes));
        assertFalse(SocialManager.instance.isTwitterLoggedIn());
        assertNull(CSSController.instance.queryTwitterToken());
        assertEquals(activity.getString(R.string.login), ((TextView) twitter.findViewById(R.id.sociallogintext)).getText().toString());
    }

    @Test
    public void shareFromWheelReachesNetworksAndTicker() throws Exception
    {
        Activity activity = app.get();
        twitterSignIn(activity, () -> SocialManager.instance.twitterLogin());
        // Closed in finally so that a failed assertion does not leave the player running into the
        // next test.
        DiscPlayer player = new DiscPlayer(800, 0);
        try {
            // Waits until the controller reports fresh playback status before opening the second
            // screen.
            assertTrue(waitFor(() -> CSSController.instance.queryPlaybackStatus().fresh()));
            click(activity.findViewById(R.id.homesecondscreen));
            View wheel = activity.getWindow().getDecorView();
            // Facebook: signed in on first use, then the dialog; the post carries the event's picture.
            click(find(wheel, activity.getString(R.string.wof_facebook)));
            assertTrue(SocialManager.instance.isFacebookLoggedIn());
            Dialog dialog = ShadowDialog.getLatestDialog();
            String text = ((EditText) dialog.findViewById(R.id.publishtext)).getText().toString();
            // The dialog starts with the share text plus one trailing space. That exact text is
            // later matched against the post the server received.
            assertEquals(activity.getString(R.string.share_fb_text) + " ", text);
            click(dialog.findViewById(R.id.publish_button));
            assertTrue(waitFor(() -> activity.getString(R.string.alert_fbsent_body).equals(alert())));
            // Reads the first entry of the server's post list for 1001 and expects it to be the
            // one just published.
            JSONObject post = get("http://localhost/graph/1001/posts?access_token=a").getJSONArray("data").getJSONObject(0);
            assertEquals(text, post.getString("message"));
            // The post's picture URL must download with at least one byte.
            assertTrue(bytes(post.getString("picture")).length > 0);
            // Twitter: the text as edited, with the picture.
            click(find(wheel, activity.getString(R.string.wof_twitter)));
            // The text is replaced rather than appended to, so the tweet must match the edited
            // text exactly.
            publish(activity.getString(R.string.share_tw_text) + " #movie1");
            assertTrue(waitFor(() -> activity.getString(R.string.alert_twsent_body).equals(alert())));
            // Fetches the first tweet of tickeruser1 synchronously to compare its text and media.
            twitter4j.Status tweet = SocialManager.instance.getTwitterPostsSync("tickeruser1", 1).get(0);
            assertEquals(activity.getString(R.string.share_tw_text) + " #movie1", tweet.getText());
            assertTrue(bytes(tweet.getMediaEntities()[0].getMediaURL()).length > 0);
        } finally {
            player.close();
        }
        // Both show in the ticker's feed.
        app = restart(app);
        ListView ticker = (ListView) app.get().findViewById(R.id.ticker_list);
        // rows() keeps only CFCTPost items, so other row types in the ticker do not affect the
        // match.
        assertTrue(waitFor(() -> rows(ticker).contains(activity.getString(R.string.share_fb_text) + " ")
                && rows(ticker).contains(activity.getString(R.string.share_tw_text) + " #movie1")));
    }

    @Test
    public void socialScreenShowsFeedLikesAndPosts() throws Exception
    {
        Activity activity = app.get();
        // Opened signed out, it signs in to both on first use.
        twitterSignIn(activity, () -> openSocial(activity));
        assertTrue(SocialManager.instance.isFacebookLoggedIn());
        ListView feed = (ListView) activity.findViewById(R.id.socialmessagelist);
        // The five networks; a tweet with no movie's tag is left out, as the ticker's rule says.
        assertTrue(waitFor(() -> networks(feed).size() == 5));
        assertFalse(titles(feed).contains("Placeholder tweet two, no movie tag"));
        View screen = activity.findViewById(R.id.contentstier1fragment);
        // Clicks the first view showing the like text. The like is then checked on the server as a
        // record with id 1001.
        click(find(screen, activity.getString(R.string.social_like)));
        assertTrue(waitFor(() -> activity.getString(R.string.alert_fbsent_body).equals(alert())));
        assertEquals("1001", get("http://localhost/graph/1001/likes?access_token=a").getJSONArray("data").getJSONObject(0).getString("id"));
        // Dismissed so the next wait sees only a newly shown alert. alert() reads the latest
        // dialog, so the same Facebook message still open would satisfy the next check at once.
        dismissAlert();
        // A post to each network, text alone.
        click(find(screen, activity.getString(R.string.post_facebook)));
        publish("Placeholder comment one");
        assertTrue(waitFor(() -> activity.getString(R.string.alert_fbsent_body).equals(alert())));
        dismissAlert();
        click(find(screen, activity.getString(R.string.post_twitter)));
        publish("Placeholder comment two #movie1");
        assertTrue(waitFor(() -> activity.getString(R.string.alert_twsent_body).equals(alert())));
        // Both show in the feed when the screen opens again (the app restarts on it).
        app = restart(app);
        ListView again = (ListView) app.get().findViewById(R.id.socialmessagelist);
        assertTrue(waitFor(() -> titles(again).contains("Placeholder comment one") && titles(again).contains("Placeholder comment two #movie1")));
    }

    @Test
    public void socialFeedIsNewestFirst() throws Exception
    {
        Activity activity = app.get();
        twitterSignIn(activity, () -> openSocial(activity));
        ListView feed = (ListView) activity.findViewById(R.id.socialmessagelist);
        // Eight items from five sources is the full set served. Waiting for both keeps the order
        // check from running on a partial list.
        assertTrue(waitFor(() -> networks(feed).size() == 5 && feed.getAdapter().getCount() == 8));
        // Another half second of looper time lets any updates still queued land before the order
        // is read.
        idle(500);
        // Dates must be non-increasing: equal dates pass, and any item dated after the one before
        // it fails.
        for (int i = 1; i < feed.getAdapter().getCount(); i++)
            assertFalse(((CFSPost) feed.getAdapter().getItem(i)).date.after(((CFSPost) feed.getAdapter().getItem(i - 1)).date));
    }

    @Test
    public void testerFetchesInstagramPosts()
    {
        Tester tester = Robolectric.buildActivity(Tester.class).setup().get();
        // Cleared so that only log entries caused by the click below are inspected.
        ShadowLog.clear();
        click(find(tester.getWindow().getDecorView(), tester.getString(R.string.test)));
        // The fetch logs any failure of it.
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            assertFalse(item.msg, item.throwable != null && android.util.Log.getStackTraceString(item.throwable).contains("Instagramer"));
        // Only checks that FTester sets up and contains its fragment.
        FTester ftester = Robolectric.buildActivity(FTester.class).setup().get();
        assertNotNull(ftester.findViewById(R.id.ftesterfragment));
    }

    /** Signed out of both networks, no alert open, the source list not cached. */
    static void reset()
    {
        // Clearing the Facebook token and AlertManager's static dialog undoes state that would
        // otherwise carry over between tests in the same JVM.
        AccessToken.setCurrentAccessToken(null);
        AlertManager.dialog = null;
        ShadowDialog.reset();
        // Closing the aggregator drops its cached source list.
        SocialAggregatorManager.instance.close();
        Host.network(true, false);
    }

    static ActivityController<CSSActivity> launch()
    {
        // 300 ms of looper time lets the first screens and dialogs settle before a test reads
        // them.
        ActivityController<CSSActivity> app = Host.launch();
        idle(300);
        return app;
    }

    static ActivityController<CSSActivity> restart(ActivityController<CSSActivity> app)
    {
        // The old activity is fully destroyed before the new one launches, so only persisted state
        // carries over.
        app.pause().stop().destroy();
        return launch();
    }

    /** Opens the social screen from the customize list. */
    static void openSocial(Activity activity)
    {
        View item = find(activity.findViewById(R.id.contentstier1fragment), activity.getString(R.string.social));
        // The matched view is taken to be a direct child of the ListView; otherwise the cast
        // fails.
        ListView list = (ListView) item.getParent();
        int position = list.getPositionForView(item);
        // The row reacts to an item click rather than to performClick, so the list's item listener
        // is called with the row's position and id.
        list.performItemClick(item, position, list.getItemIdAtPosition(position));
        idle(300);
    }

    /**
     * Signs in to Twitter through the sign-in page that start opens; the page, the stand-in's,
     * sends the browser on to the app's callback.
     */
    static void twitterSignIn(Activity activity, Runnable start) throws Exception
    {
        ShadowActivity.IntentForResult started = signInPage(activity, start);
        ActivityController<ATwitterAuthActivity> page = Robolectric.buildActivity(ATwitterAuthActivity.class, started.intent).setup();
        WebView web = (WebView) page.get().findViewById(R.id.webview);
        // Redirects are not followed, so the server's Location header, which is the app's callback
        // URL, can be read. Reading the header is what sends the request.
        HttpURLConnection connection = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        connection.setInstanceFollowRedirects(false);
        // The app's WebViewClient must claim the callback URL by returning true, instead of
        // letting the WebView load it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, connection.getHeaderField("Location")));
        assertTrue(page.get().isFinishing());
        // Hands the page's result code and data back to the starting activity, as the system would
        // on finish, under the same request intent.
        shadowOf(activity).receiveResult(started.intent, shadowOf(page.get()).getResultCode(), shadowOf(page.get()).getResultIntent());
        assertTrue(waitFor(() -> SocialManager.instance.isTwitterLoggedIn()));
        idle(100);
    }

    /** The Twitter sign-in page start opens. */
    static ShadowActivity.IntentForResult signInPage(Activity activity, Runnable start)
    {
        ShadowActivity shadow = shadowOf(activity);
        start.run();
        // peek leaves the started intent queued until it appears, and get then consumes it so
        // later checks start empty.
        assertTrue(waitFor(() -> shadow.peekNextStartedActivityForResult() != null));
        return shadow.getNextStartedActivityForResult();
    }

    /** Types the text into the share dialog shown last and publishes it. */
    static void publish(String text)
    {
        // Waits for a showing dialog that holds the publish field, so text is never typed into a
        // sign-in or alert dialog shown first.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.publishtext) != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.publishtext)).setText(text);
        click(dialog.findViewById(R.id.publish_button));
    }

    /** The message of the alert open, or null. */
    static String alert()
    {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no alert was ever shown or the latest one is closed, so waitFor can
        // poll it.
        return dialog != null && dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : null;
    }

    static void dismissAlert()
    {
        // Needs an alert to exist: if getLatestAlertDialog returns null, click fails on the null
        // view.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
    }

    static Set<String> networks(ListView feed)
    {
        Set<String> codes = new HashSet<String>();
        for (int i = 0; i < feed.getAdapter().getCount(); i++)
            codes.add(((CFSPost) feed.getAdapter().getItem(i)).streamsource);
        return codes;
    }

    static List<String> titles(ListView feed)
    {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < feed.getAdapter().getCount(); i++)
            titles.add(((CFSPost) feed.getAdapter().getItem(i)).title);
        return titles;
    }

    static List<String> rows(ListView ticker)
    {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < ticker.getAdapter().getCount(); i++)
            if (ticker.getAdapter().getItem(i) instanceof CFCerebroTicker.CFCTPost)
                texts.add(((CFCerebroTicker.CFCTPost) ticker.getAdapter().getItem(i)).text);
        return texts;
    }

    /** A call to the stand-in server, as JSON. */
    static JSONObject get(String url) throws Exception
    {
        // The \A delimiter makes next() return the whole body as one token. An empty body throws
        // instead of parsing.
        try (InputStream in = new URL(url).openStream(); Scanner text = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(text.next());
        }
    }

    static byte[] bytes(String url) throws Exception
    {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    static void idle(long ms)
    {
        // Each step advances the main looper 50 ms and sleeps 10 ms so background threads can post
        // their results. ms is rounded up to a multiple of 50: idle(75) runs two steps, 100 ms.
        for (long t = 0; t < ms; t += 50) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException x) {
                throw new RuntimeException(x);
            }
        }
    }

    static boolean waitFor(BooleanSupplier condition)
    {
        // Tries at most 100 steps of 50 ms, which is 5 s of looper time, then checks once more and
        // returns that result, so the caller's assertTrue fails on timeout.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
            idle(50);
        return condition.getAsBoolean();
    }

    static void click(View view)
    {
        // Fails with the view's string, or "null", when the view is missing or performClick
        // returns false because no click listener ran.
        assertTrue(String.valueOf(view), view != null && view.performClick());
        idle(100);
    }

}
