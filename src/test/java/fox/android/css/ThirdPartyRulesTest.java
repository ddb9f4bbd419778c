/*
 * Tests ThirdPartyManager's switches and error message, and the RalnevanSDK geofence cycle,
 * against a StandInServer serving files built per test in a temporary folder. reset() uses
 * reflection to return every singleton involved to its unstarted state and clears the registered
 * geofences, so each open() or SDK start runs from scratch. cycle() writes the regions to serve,
 * starts the SDK, waits for its update to finish and checks that the registered geofences match
 * the regions the SDK saved. The default locale is captured at construction and restored after
 * each test.
 */
package fox.android.css;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.location.LocationServices;
import com.ralnevan.sdk.SdkData;
import com.ralnevan.sdk.api.RalnevanSDK;
import com.ralnevan.sdk.location.GeofenceManager;
import com.ralnevan.sdk.location.RalnevanGeofence;

import fox.android.css.models.ThirdPartyManager;
import fox.android.css.models.ThirdPartyManager.ThirdParty;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The rules under the switches and the geofences: absent means enabled, the message's language, the region diff. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyRulesTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured before any test changes the default, and restored in stop().
     */
    private final Locale locale = Locale.getDefault();
    private StandInServer server;

    @Before
    public void reset() throws Exception
    {
        // Closing first drops the switches loaded by an earlier test.
        ThirdPartyManager.instance.close();
        ReflectionHelpers.setStaticField(AlertManager.class, "dialog", null);
        // With the singleton and the started flag cleared, the next getInstance and start build a
        // new manager and run a full start.
        ReflectionHelpers.setStaticField(GeofenceManager.class, "instance", null);
        ReflectionHelpers.setStaticField(RalnevanSDK.class, "started", false);
        // Removes every registered geofence so each test starts with none.
        LocationServices.GeofencingApi.removeGeofences(null, LocationServices.GeofencingApi.getRequestIds());
    }

    @After
    public void stop()
    {
        Locale.setDefault(locale);
        // Tests that close the server themselves set it to null, so it is never closed twice here.
        if (server != null) server.close();
    }

    @Test
    public void absentOrUnreachableMeansEnabled() throws Exception
    {
        // Under the document served here, YouTube must read as enabled and Tumblr as disabled.
        server = new StandInServer(ThirdPartyTest.served(folder.getRoot(),
                "<thirdparty name=\"youtube\" enabled=\"true\"/>", "",
                "\"tumblr\" enabled=\"true\"", "\"tumblr\" enabled=\"false\""), 80);
        ThirdPartyManager.instance.open(app);
        assertTrue(ThirdPartyManager.instance.isEnabled(ThirdParty.YOUTUBE));
        assertFalse(ThirdPartyManager.instance.isEnabled(ThirdParty.TUMBLR));

        server.close();
        server = null;
        ThirdPartyManager.instance.close();
        // Reopened with no server reachable, every switch must read as enabled.
        ThirdPartyManager.instance.open(app);
        for (ThirdParty party : ThirdParty.values()) assertTrue(party.name(), ThirdPartyManager.instance.isEnabled(party));
    }

    @Test
    public void errorMessageIsTheDeviceLanguagesElseEnglishElseTheAppsOwn() throws Exception
    {
        server = new StandInServer(ThirdPartyTest.SERVED, 80);
        // French has its own message, while German falls back to the English one.
        Locale.setDefault(Locale.FRENCH);
        ThirdPartyManager.instance.open(app);
        assertEquals("Placeholder (fr): this service is switched off.", CSSController.instance.queryThirdPartyError());
        Locale.setDefault(Locale.GERMAN);
        ThirdPartyManager.instance.open(app);
        assertEquals("Placeholder: this service is switched off.", CSSController.instance.queryThirdPartyError());
        server.close();

        // With no error element served, the query returns null and the alert uses the app's own
        // string.
        server = new StandInServer(ThirdPartyTest.served(folder.getRoot(), "<error ", "<none "), 80);
        ThirdPartyManager.instance.open(app);
        assertNull(CSSController.instance.queryThirdPartyError());
        AlertManager.show(Robolectric.buildActivity(Activity.class).setup().get(), AlertManager.ALERT_THIRDPARTY);
        assertEquals(app.getString(R.string.feature_not_available), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void eachCycleRegistersTheServedRegionsAndDropsTheRest() throws Exception
    {
        server = new StandInServer(folder.getRoot(), 80);
        // Sets the passive provider's last known location to 10.0, 20.0.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, ThirdPartyTest.at(10.0, 20.0));

        // Each cycle registers exactly the served regions: going from a,b to b,c drops a and adds
        // c, and an empty list drops all.
        assertEquals(Arrays.asList("a", "b"), cycle("a", "b"));
        assertEquals(Arrays.asList("b", "c"), cycle("b", "c"));
        assertEquals(Arrays.asList(), cycle());
        assertEquals(Arrays.asList("b", "c"), cycle("b", "c"));

        // After a restart of the device nothing is registered: the first start restores the saved regions.
        LocationServices.GeofencingApi.removeGeofences(null, LocationServices.GeofencingApi.getRequestIds());
        ReflectionHelpers.setStaticField(RalnevanSDK.class, "started", false);
        // d is served, but after this first start the saved b and c are what get registered.
        assertEquals(Arrays.asList("b", "c"), cycle("d"));

        // A request the server can't answer leaves the regions as they are.
        server.close();
        server = null;
        // The file for e is written but the server is down, so the regions stay b and c.
        assertEquals(Arrays.asList("b", "c"), cycle("e"));
    }

    /** Serves these regions, starts the SDK and waits for its cycle: the registered ids, checked against the saved ones. */
    private List<String> cycle(String... ids) throws Exception
    {
        StringBuilder regions = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            // Latitude is the text 10.0 followed by the index, so ids a and b get 10.00 and 10.01.
            // Longitude and radius are fixed.
            regions.append(i > 0 ? "," : "").append("{\"regionId\":\"").append(ids[i]).append("\",\"latitude\":10.0").append(i).append(",\"longitude\":20.0,\"radius\":100}");
        }
        // Written as locations.json at the root of the folder the server serves.
        Files.write(new File(folder.getRoot(), "locations.json").toPath(), ("{\"locations\":[" + regions + "]}").getBytes("UTF-8"));
        RalnevanSDK.start(app, "key", "project");
        final GeofenceManager manager = GeofenceManager.getInstance(app);
        // Waits on the manager's private in-progress flag, read through reflection, before reading
        // the results.
        ThirdPartyTest.await(() -> !(Boolean) ReflectionHelpers.getField(manager, "updatingGeofencesInProgress"));
        List<String> saved = new ArrayList<String>();
        for (RalnevanGeofence region : GeofenceManager.getGeofenceInfoFromResponse(SdkData.getCurrentRegions(app))) saved.add(region.getRegionId());
        // The registered request ids must equal the saved regions, in the same order.
        assertEquals(saved, LocationServices.GeofencingApi.getRequestIds());
        return saved;
    }
}
