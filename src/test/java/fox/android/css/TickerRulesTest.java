/*
 * Robolectric tests of the ticker's rules. CFCerebroTickerFilters.filter returns true when a post
 * is to be dropped, and it reads the network, account and movie switches set through
 * CSSController.instance. Movie tags come from the source list that load() has
 * SocialAggregatorManager fetch from a server on port 80. Other tests check that opens which
 * overlap, or a filters dialog opened again while the list is still loading, yield one copy of
 * each source and movie, and that pausing the activity sets the notification alarm from the chosen
 * frequency while resuming clears it. Host.end() runs after each test.
 */
package fox.android.css;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.view.ViewGroup;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The ticker's filter rule (network, account type, movie tags), the filters dialog's movie rows and the notification alarm's intervals. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class TickerRulesTest
{
    @After
    public void end()
    {
        Host.end();
    }

    @Test
    public void networkAndAccountFiltersDropPosts()
    {
        // With every switch on, posts are kept (false), including ones from networks whose posts
        // carry no tags.
        assertFalse(CFCerebroTickerFilters.filter(post("facebook", "official")));
        assertFalse(CFCerebroTickerFilters.filter(post("youtube", "cast")));
        CSSController.instance.setSocialFilter("facebook", false);
        CSSController.instance.setAccountFilter("cast", false);
        // Turning off one network and one account type drops posts matching either, while
        // youtube/official is still kept: the two switches act independently.
        assertTrue(CFCerebroTickerFilters.filter(post("facebook", "official")));
        assertTrue(CFCerebroTickerFilters.filter(post("youtube", "cast")));
        assertFalse(CFCerebroTickerFilters.filter(post("youtube", "official")));
    }

    @Test
    public void twitterInstagramTumblrNeedTheTagOfAShownMovie() throws Exception
    {
        // One load gives the filter the movies and their tags.
        load(1);
        // social/sources.xml: Movie 1 (movie1) has the tags movie1 and firstfilm, Movie 2 (movie2) has movie2.
        assertFalse(CFCerebroTickerFilters.filter(post("twitter", "filmmaker", "Other", "MOVIE1")));
        assertFalse(CFCerebroTickerFilters.filter(post("instagram", "cast", "firstfilm")));
        assertTrue(CFCerebroTickerFilters.filter(post("tumblr", "official", "other")));
        assertTrue(CFCerebroTickerFilters.filter(post("twitter", "official")));
        // With Movie 1 off, posts carrying either of its tags are dropped, Movie 2's posts still
        // pass, and facebook stays kept without tags.
        CSSController.instance.setMovieFilter("movie1", false);
        assertTrue(CFCerebroTickerFilters.filter(post("twitter", "filmmaker", "movie1")));
        assertTrue(CFCerebroTickerFilters.filter(post("instagram", "cast", "firstfilm")));
        assertFalse(CFCerebroTickerFilters.filter(post("tumblr", "official", "movie2")));
        assertFalse(CFCerebroTickerFilters.filter(post("facebook", "official")));
    }

    @Test
    public void opensThatMeetWhileTheListLoadsGetOneCopy() throws Exception
    {
        // The ticker and the social screen open the aggregator at once; both are told once it is loaded.
        load(2);
        // social/sources.xml lists six sources and two movies.
        assertEquals(6, SocialAggregatorManager.instance.getSources().size());
        // Exactly six and two, not twelve and four: the two overlapping opens did not load the
        // list twice.
        assertEquals(2, SocialAggregatorManager.instance.getMovies().size());
    }

    @Test
    public void filtersClosedAndOpenedAgainBeforeTheListLoadsShowEachMovieOnce() throws Exception
    {
        // The app starts with Host's network set to (false, false) before the launch.
        Host.network(false, false);
        CSSActivity activity = Host.launch().get();
        // Closed so that the next open of the aggregator has to fetch the list again.
        SocialAggregatorManager.instance.close();
        PopupTickerFilters filters = new PopupTickerFilters();
        // A slow server: the source list comes only after the dialog was closed and opened again.
        try (ServerSocket server = new ServerSocket(80)) {
            // accept() throws SocketTimeoutException if no request arrives within 5 s.
            server.setSoTimeout(5000);
            filters.show(activity);
            ShadowDialog.getLatestDialog().cancel();
            ShadowLooper.idleMainLooper();
            filters.show(activity);
            try (Socket asked = server.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(asked.getInputStream(), "UTF-8"));
                // Reads request header lines up to the empty line that ends them; the content is
                // ignored.
                while (!request.readLine().isEmpty()) { }
                // A bare HTTP/1.0 reply without Content-Length; the body ends when the socket is
                // closed at the end of the try block.
                asked.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n".getBytes("UTF-8"));
                asked.getOutputStream().write(Files.readAllBytes(Paths.get("src/test/standin/social/sources.xml")));
            }
        }
        ViewGroup rows = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ticker_filters_movies_movies);
        // Up to 50 rounds of 100 ms wait for the rows; then one more round runs so that a second,
        // late set of rows would show up before the exact count of 2 is checked.
        for (int i = 0; i < 50 && rows.getChildCount() < 2; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        assertEquals(2, rows.getChildCount());
    }

    @Test
    public void pauseSetsTheAlarmByFrequencyAndResumeCancelsIt()
    {
        Host.network(false, false);
        ActivityController<CSSActivity> controller = Host.launch();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) controller.get().getSystemService(Context.ALARM_SERVICE));
        // The index is the frequency value, so intervals[0] belongs to frequency 0, the off
        // setting, for which no alarm is expected.
        long[] intervals = { 0, AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_DAY, 7 * AlarmManager.INTERVAL_DAY };
        for (int frequency = 0; frequency < intervals.length; frequency++) {
            CSSController.instance.setNotificationFrequency(frequency);
            // Pause schedules the alarm for the frequency just set.
            controller.pause();
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
            if (frequency == CFCerebroTickerFilters.NOTIFICATION_FREQUENCY_OFF) {
                assertNull(alarm);
            } else {
                assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
                assertEquals(intervals[frequency], alarm.interval);
                // The first trigger is one interval from now, within a minute: hourly means about
                // now + 3,600,000 ms.
                assertTrue(Math.abs(alarm.triggerAtTime - intervals[frequency] - System.currentTimeMillis()) < 60000);
                // The alarm's PendingIntent targets CFCerebroTickerService.
                assertEquals(CFCerebroTickerService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
            }
            controller.resume();
            // Resume cancels the alarm, so every round starts with none scheduled.
            assertNull(alarms.getNextScheduledAlarm());
        }
    }

    /** Opens the aggregator this many times at once on the served source list and waits until each open is told it is loaded. */
    private static void load(int opens) throws Exception
    {
        // Closed first so that open() really fetches the list from the server started below.
        SocialAggregatorManager.instance.close();
        StandInServer server = new StandInServer(new File("src/test/standin"), 80);
        try {
            // Each open's callback counts the latch down once; await returns false after 5 s and
            // the assert fails if any callback is missing.
            CountDownLatch loaded = new CountDownLatch(opens);
            for (int i = 0; i < opens; i++)
                SocialAggregatorManager.instance.open(RuntimeEnvironment.getApplication(), loaded::countDown);
            assertTrue(loaded.await(5, TimeUnit.SECONDS));
        } finally {
            // Closed in finally so port 80 is free for the next test even after a failed assert.
            server.close();
        }
    }

    private static CFCerebroTicker.CFCTPost post(String source, String department, String... tags)
    {
        CFCerebroTicker.CFCTPost post = new CFCerebroTicker.CFCTPost();
        post.source = source;
        post.department = department;
        List<String> list = Arrays.asList(tags);
        // With no tags the field is null, not an empty list.
        post.tags = tags.length > 0 ? list : null;
        return post;
    }
}
