/*
 * Robolectric tests of the rules around posting, liking and sharing. They cover switched-off
 * networks, a lost connection, a server that is gone, signing in before a Twitter post, and
 * Facebook answers that arrive late. Each test launches an activity against a StandInServer on
 * port 80 serving a directory, clicks views found by their text, and compares the current alert
 * text with string resources. The helpers reset, launch, click, alert, dismissAlert, openSocial,
 * twitterSignIn, signInPage, publish, waitFor and idle are SocialTest's static members. stop tears
 * the activity down, closes the server if it is still open, and ends Host.
 */
package fox.android.css;

import static fox.android.css.Host.find;
import static fox.android.css.SocialTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.facebook.Profile;

import java.io.File;
import java.nio.file.Files;

import standin.DiscPlayer;
import standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Issue 11: when posting, liking and sharing sign in first, and the alerts they end in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class SocialRulesTest
{
    /**
     * A fresh folder for each test, used to serve an edited copy of the third-party list.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Null when no server is running; a test that closes the server on purpose sets this to null
     * so that stop skips it.
     */
    StandInServer server;
    /**
     * Every test must set this, since stop uses it without a null check.
     */
    ActivityController<CSSActivity> app;

    @Before
    public void start()
    {
        reset();
    }

    @After
    public void stop()
    {
        app.pause().stop().destroy();
        if (server != null)
            server.close();
        Host.end();
    }

    /** Starts the app with the stand-in server serving src/test/standin. */
    private Activity served() throws Exception
    {
        // Serves src/test/standin unchanged, on port 80, before the launch.
        server = new StandInServer(new File("src/test/standin"), 80);
        app = launch();
        return app.get();
    }

    @Test
    public void switchedOffNetworksAlert14AndSignNothingIn() throws Exception
    {
        File served = folder.getRoot();
        // The edit is plain text replacement of the exact enabled="true" attribute after
        // "facebook" and after "twitter"; a list written any other way would be served unchanged.
        String list = new String(Files.readAllBytes(new File("src/test/standin/thirdpartys.xml").toPath()), "UTF-8");
        Files.write(new File(served, "thirdpartys.xml").toPath(),
                list.replace("\"facebook\" enabled=\"true\"", "\"facebook\" enabled=\"false\"").replace("\"twitter\" enabled=\"true\"", "\"twitter\" enabled=\"false\"").getBytes("UTF-8"));
        server = new StandInServer(served, 80);
        app = launch();
        Activity activity = app.get();
        // The error text the controller reports once this list is loaded is the alert that every
        // attempt below must show.
        String off = CSSController.instance.queryThirdPartyError();
        // A player is needed for a fresh status before the wheel opens; it is closed in finally so
        // that a failed check leaves no player running.
        DiscPlayer player = new DiscPlayer(800, 0);
        try {
            assertTrue(waitFor(() -> CSSController.instance.queryPlaybackStatus().fresh()));
            click(activity.findViewById(R.id.homesecondscreen));
            for (int text : new int[] { R.string.wof_facebook, R.string.wof_twitter }) {
                click(find(activity.getWindow().getDecorView(), activity.getString(text)));
                assertEquals(off, alert());
                dismissAlert();
            }
        } finally {
            player.close();
        }
        openSocial(activity);
        View screen = activity.findViewById(R.id.contentstier1fragment);
        // On the social screen, both posts and the like meet the same alert. Afterwards nobody is
        // signed in to Facebook and no sign-in screen was started for a result.
        for (int text : new int[] { R.string.post_facebook, R.string.post_twitter, R.string.social_like }) {
            click(find(screen, activity.getString(text)));
            assertEquals(off, alert());
            dismissAlert();
        }
        assertFalse(SocialManager.instance.isFacebookLoggedIn());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void postsOfflineAlert1AndFailedAlert12() throws Exception
    {
        Activity activity = served();
        twitterSignIn(activity, () -> openSocial(activity));
        View screen = activity.findViewById(R.id.contentstier1fragment);
        // While offline, a Facebook post stops at the internet alert.
        Host.network(false, false);
        click(find(screen, activity.getString(R.string.post_facebook)));
        assertEquals(activity.getString(R.string.alert_internet_body), alert());
        dismissAlert();
        Host.network(true, false);
        // With the network back but the server gone, both posts are written and published, and the
        // social failure alert is awaited. Setting server to null keeps stop from closing it a
        // second time.
        server.close();
        server = null;
        for (int text : new int[] { R.string.post_facebook, R.string.post_twitter }) {
            click(find(screen, activity.getString(text)));
            publish("Placeholder comment");
            assertTrue(waitFor(() -> activity.getString(R.string.alert_social_body).equals(alert())));
            dismissAlert();
        }
    }

    @Test
    public void twitterPostSignedOutSignsInThenPosts() throws Exception
    {
        Activity activity = served();
        // The sign-in page the screen opens is left.
        shadowOf(activity).receiveResult(signInPage(activity, () -> openSocial(activity)).intent, Activity.RESULT_CANCELED, null);
        // After the cancelled result, Twitter stays signed out.
        idle(100);
        assertFalse(SocialManager.instance.isTwitterLoggedIn());
        View screen = activity.findViewById(R.id.contentstier1fragment);
        // Clicking the Twitter post signs in first; the post then goes out, and the sent alert
        // follows.
        twitterSignIn(activity, () -> click(find(screen, activity.getString(R.string.post_twitter))));
        publish("Placeholder comment #movie1");
        assertTrue(waitFor(() -> activity.getString(R.string.alert_twsent_body).equals(alert())));
    }

    @Test
    public void twitterTextSignedOutSignsInThenPosts() throws Exception
    {
        Activity activity = served();
        // Posting text through SocialManager while signed out also signs in first.
        twitterSignIn(activity, () -> SocialManager.instance.postToTwitter("Placeholder comment three #movie1"));
        assertTrue(waitFor(() -> activity.getString(R.string.alert_twsent_body).equals(alert())));
    }

    @Test
    public void facebookPostAndLikeAnswerAfterTheyReturn() throws Exception
    {
        Activity activity = served();
        openSocial(activity);
        View screen = activity.findViewById(R.id.contentstier1fragment);
        // Offline first, so the alert last asked for is not the "sent" one.
        Host.network(false, false);
        click(find(screen, activity.getString(R.string.post_facebook)));
        dismissAlert();
        Host.network(true, false);
        click(find(screen, activity.getString(R.string.post_facebook)));
        // Waits until the latest dialog is showing and holds the publish text field.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.publishtext) != null));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.publishtext)).setText("Placeholder comment");
        // The post and the like return before Facebook answers; the answers bring the "sent" alert.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.publish_button).performClick());
        SocialManager.instance.likeOnFacebook("1001");
        // Right after both calls the alert id is still 1, left by the offline click, so neither
        // call has raised the sent alert yet.
        assertEquals(1, CSSController.instance.queryAlertId());
        assertTrue(waitFor(() -> activity.getString(R.string.alert_fbsent_body).equals(alert())));
    }

    @Test
    public void facebookSignInWithACachedProfileWithoutLink() throws Exception
    {
        served();
        // A cached profile with no link still lets sign-in succeed. The current profile is static,
        // so it is cleared at the end to keep it out of later tests.
        Profile.setCurrentProfile(new Profile("1001", "Placeholder user", null));
        SocialManager.instance.facebookLogin();
        idle(100);
        assertTrue(SocialManager.instance.isFacebookLoggedIn());
        Profile.setCurrentProfile(null);
    }
}
