/*
 * Shared set-up and tear-down for the Robolectric tests. network() fakes connectivity, media
 * timing and URL content handling, launch() starts the activity and records it, and end() winds
 * down every recorded activity still alive. Tests call network() before launch(), and end() from
 * their after-hook. The launched list is static, so an activity not ended would carry over into
 * the next test in the same JVM. find() and showing() locate views and dialogs by their text.
 */
package fox.android.css;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * What a device gives the app and Robolectric leaves out: networks with their type names, media that plays,
 * and URLConnection.getContent() giving every answer as a stream (the JVM gives images as image producers).
 */
public final class Host
{
    private Host()
    {
    }

    /**
     * Every activity started by launch() since the last end(). It is static, so it outlives each
     * test instance.
     */
    private static final List<ActivityController<CSSActivity>> launched = new ArrayList<ActivityController<CSSActivity>>();

    /** Starts the launcher activity as Android does. */
    public static ActivityController<CSSActivity> launch()
    {
        // setup() runs create, start, postCreate, resume and visible, as a real launch does.
        ActivityController<CSSActivity> app = Robolectric.buildActivity(CSSActivity.class).setup();
        launched.add(app);
        return app;
    }

    /**
     * Ends the activities the test left running, as leaving the app does: their links to the player and
     * their workers would otherwise go on answering in later tests.
     */
    public static void end()
    {
        for (ActivityController<CSSActivity> app : launched) {
            // Activities a test already destroyed are skipped, so none is destroyed twice.
            if (app.get().isDestroyed()) continue;
            // Each step is tried on its own and its failure ignored, so one activity in a broken
            // state doesn't stop the others from being ended.
            try { app.pause(); } catch (RuntimeException x) { }
            try { app.stop(); } catch (RuntimeException x) { }
            try { app.destroy(); } catch (RuntimeException x) { }
        }
        // Cleared so the next test starts with an empty list.
        launched.clear();
    }

    public static void network(boolean wifi, boolean mobile)
    {
        // Every media file plays for 2 s, ready 10 ms after prepare.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 10));
        try {
            // The factory can be set only once per JVM, and later calls throw an Error. That Error
            // is ignored because the handler set first stays in place.
            URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
                @Override
                public Object getContent(URLConnection connection) throws IOException
                {
                    // Every content type, images included, comes back as the raw input stream.
                    return connection.getInputStream();
                }
            });
        } catch (Error alreadyset) {
        }
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing first removes the default networks, so only the two set below exist.
        shadowOf(cm).clearAllNetworks();
        // For example, network(true, false) gives a connected WIFI and a disconnected MOBILE.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(ConnectivityManager.TYPE_WIFI, "WIFI", wifi));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info(ConnectivityManager.TYPE_MOBILE, "MOBILE", mobile));
    }

    /** The view under root showing this text, or null. */
    public static View find(View view, String text)
    {
        // Depth-first, parent before children, so the first match in that order wins.
        // contentEquals compares against the CharSequence, so styled text matches too.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    /** The shown dialog holding a view with this text, or null. */
    public static Dialog showing(String text)
    {
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing() && find(dialog.getWindow().getDecorView(), text) != null)
                return dialog;
        return null;
    }

    private static NetworkInfo info(int type, String name, boolean connected)
    {
        // Always available with subtype 0. The connected flag picks both the detailed state and
        // the coarse state.
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        // The type name goes into the private field, because the factory above takes no name.
        ReflectionHelpers.setField(info, "mTypeName", name);
        return info;
    }
}
