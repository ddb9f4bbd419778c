/*
 * Checks that a launched CSSActivity on an extra-large landscape screen shows CFHome in its panel
 * and CFCerebroTicker in its ticker slot.
 */
package fox.android.css;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class StartTest
{
    @After
    public void end()
    {
        Host.end();
    }

    @Test
    public void launcherShowsHomeAndTicker()
    {
        Host.network(true, false);
        CSSActivity activity = Host.launch().get();
        // Runs queued main-looper tasks so the fragment transactions are committed before the
        // lookups.
        ShadowLooper.idleMainLooper();
        Fragment panel = activity.getSupportFragmentManager().findFragmentById(R.id.panelfragment);
        Fragment ticker = activity.getSupportFragmentManager().findFragmentById(R.id.tickerfragment);
        // On a type mismatch the message shows the fragment that was found, or null.
        assertTrue(String.valueOf(panel), panel instanceof CFHome);
        assertTrue(String.valueOf(ticker), ticker instanceof CFCerebroTicker);
    }
}
