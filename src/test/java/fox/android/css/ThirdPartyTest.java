/*
 * Robolectric tests that launch the activity against a local HTTP server on port 80 and check the
 * third-party switch list, the analytics tracker and the geofence regions. The server serves
 * src/test/standin, or a temporary copy made by served() in which chosen text of thirdpartys.xml
 * is replaced. reset() puts the app's and the SDKs' static state back before every test, so a
 * session, SDK start or geofence left by one test is not seen by the next. stop() closes the
 * server and Host after every test. Work that finishes on background threads is waited for with
 * await(), which keeps the main looper running while it polls.
 */
package fox.android.css;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.gms.location.LocationServices;
import com.ralnevan.sdk.SdkData;
import com.ralnevan.sdk.api.RalnevanSDK;
import com.ralnevan.sdk.location.GeofenceIntentService;
import com.ralnevan.sdk.location.GeofenceManager;

import fox.android.css.models.ThirdPartyManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.Locations;
import standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The third-party switches, analytics and geofences, from the app's start with the stand-in server up. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class ThirdPartyTest
{
    /**
     * A relative path, so it resolves against the working directory; the tests must run from the
     * module root to find the served files.
     */
    static final File SERVED = new File("src/test/standin");

    /**
     * A fresh folder for each test, deleted afterwards, so the switch list written by served()
     * never carries over to another test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Stays null in any test that fails before starting a server, which is why stop() checks it.
     */
    private StandInServer server;

    @Before
    public void reset()
    {
        // Each reset step stands in for a fresh process: statics survive between tests in the same
        // JVM, so without them one test's open session or started SDK would make another test's
        // asserts pass or fail.
        ThirdPartyManager.instance.close();
        ReflectionHelpers.setStaticField(AlertManager.class, "dialog", null);
        ReflectionHelpers.setStaticField(GoogleAnalyticsManager.class, "opened", false);
        GoogleAnalyticsTracker.getInstance().stopSession();
        ReflectionHelpers.setStaticField(GeofenceManager.class, "instance", null);
        ReflectionHelpers.setStaticField(RalnevanSDK.class, "started", false);
        // Removes every registered request id, so the id list checked after launch holds only the
        // regions this test's launch registered.
        LocationServices.GeofencingApi.removeGeofences(null, LocationServices.GeofencingApi.getRequestIds());
        // All tests here start with Host's network set to (true, false); the tests below rely on
        // the app reaching the server.
        Host.network(true, false);
    }

    @After
    public void stop()
    {
        if (server != null) server.close();
        Host.end();
    }

    /** A folder served like src/test/standin, with the switch list changed as given (pairs of text to replace). */
    static File served(File into, String... changes) throws Exception
    {
        // Each pair (find, replace) is applied with String.replace, which is literal and replaces
        // every match. An odd number of arguments makes changes[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        String list = new String(Files.readAllBytes(new File(SERVED, "thirdpartys.xml").toPath()), "UTF-8");
        for (int i = 0; i < changes.length; i += 2) list = list.replace(changes[i], changes[i + 1]);
        Files.write(new File(into, "thirdpartys.xml").toPath(), list.getBytes("UTF-8"));
        // locations.json is copied unchanged. Files.copy throws if the target already exists, so
        // into must not already hold that file.
        Files.copy(new File(SERVED, "locations.json").toPath(), new File(into, "locations.json").toPath());
        return into;
    }

    /**
     * Polls for up to 5000 ms of wall time and fails with "timed out" once that has passed while
     * done still returns false.
     */
    static void await(Callable<Boolean> done) throws Exception
    {
        long end = System.currentTimeMillis() + 5000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round advances the main looper by 100 ms so posted callbacks run, then sleeps
            // 20 ms so worker threads can progress.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    @Test
    public void switchedOffNetworksShowAlert14AndStartNothing() throws Exception
    {
        // All three switches are turned off by rewriting enabled="true" to enabled="false" for
        // facebook, ralnevan and analytics.
        server = new StandInServer(served(folder.getRoot(),
                "\"facebook\" enabled=\"true\"", "\"facebook\" enabled=\"false\"",
                "\"ralnevan\" enabled=\"true\"", "\"ralnevan\" enabled=\"false\"",
                "\"analytics\" enabled=\"true\"", "\"analytics\" enabled=\"false\""), 80);
        Host.launch();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);

        // The ticker's sign-in prompt (Twitter is still on): its Facebook button meets the switch.
        Dialog auth = ShadowDialog.getLatestDialog();
        // The button is found by its visible label, read from resources, in the prompt's whole
        // view tree.
        Button facebook = findButton(auth.getWindow().getDecorView(), RuntimeEnvironment.getApplication().getString(R.string.ticker_auth_facebook));
        facebook.performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("Placeholder: this service is switched off.", shadowOf(alert).getMessage().toString());

        // With those switches off, launch leaves RalnevanSDK without an app key and the tracker
        // without an open session.
        assertNull(RalnevanSDK.getAppKey(RuntimeEnvironment.getApplication()));
        assertFalse(GoogleAnalyticsTracker.getInstance().isSessionOpen());
    }

    @Test
    public void analyticsEventsReachTheTrackerBetweenResumeAndPause() throws Exception
    {
        // The unchanged list is served, so analytics is on and the session is open right after
        // launch.
        server = new StandInServer(SERVED, 80);
        ActivityController<CSSActivity> controller = Host.launch();
        GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
        assertTrue(tracker.isSessionOpen());
        View reveal = controller.get().findViewById(R.id.contentsrevealbutton);
        // Only events added by the click are compared, since launch may already have logged some.
        int before = tracker.getEvents().size();
        reveal.performClick();
        // The click adds exactly one event, compared literally.
        assertEquals(Arrays.asList("SSxg,sbo,,0"), tracker.getEvents().subList(before, tracker.getEvents().size()));

        // After pause the session is closed, and a second click adds nothing: the count stays at
        // before + 1.
        controller.pause();
        assertFalse(tracker.isSessionOpen());
        reveal.performClick();
        assertEquals(before + 1, tracker.getEvents().size());
    }

    @Test
    public void servedRegionsAreRegisteredAndAnEnteredOneReported() throws Exception
    {
        server = new StandInServer(SERVED, 80);
        final Application app = RuntimeEnvironment.getApplication();
        // The passive provider reports (10.0, 20.0) before launch, so a position exists when the
        // app starts.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, at(10.0, 20.0));
        Host.launch();
        // Regions arrive from the server on another thread; the test waits until SdkData holds
        // them.
        await(() -> SdkData.getCurrentRegions(app) != null);
        assertEquals(Arrays.asList("region-1", "region-2", "region-3"), LocationServices.GeofencingApi.getRequestIds());

        // A move of 0.0005 degrees of latitude, about 55 m, makes the geofencing API report a
        // transition and start GeofenceIntentService.
        LocationServices.GeofencingApi.updateLocation(at(10.0005, 20.0));
        Intent transition = shadowOf(app).getNextStartedService();
        assertEquals(GeofenceIntentService.class.getName(), transition.getComponent().getClassName());
        // Robolectric only records started services, so the test builds and runs the service
        // itself with the captured intent.
        Robolectric.buildService(GeofenceIntentService.class, transition).create().startCommand(0, 1);
        await(() -> !Locations.reports().isEmpty());
        // Exactly one report is expected, built from the key, the event, the region id and this
        // app's Xid.
        assertEquals(Arrays.asList("YOUR_RALNEVAN_PROD_KEY enter region-1 " + SdkData.getXid(app)), Locations.reports());
    }

    static Location at(double latitude, double longitude)
    {
        Location location = new Location(LocationManager.PASSIVE_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    private static Button findButton(View view, String text)
    {
        // Depth-first in child order; the first matching button wins, and null comes back when
        // none matches. contentEquals compares the label as a CharSequence, so styled text still
        // matches.
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
