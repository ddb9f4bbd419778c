/*
 * Exercises downloads, storage, cache and favorites against a StandInServer over src/test/standin.
 * Static fields hold the server, the activity controller and the activity so that helpers can
 * share them. serve runs before each test and end plus Host.end after it, while a test that
 * restarts the app or goes offline replaces them mid-test. Work on the app's worker threads is
 * awaited with until, which idles the main looper and polls a condition for at most 10 s, or with
 * settled, which waits until no thread runs a class with a given name prefix. Free storage is
 * pinned with ShadowStatFs.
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
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import fox.android.css.models.CacheManager;
import fox.android.css.models.FSSEContent;
import fox.android.css.models.FSSEContentManager;
import fox.android.css.models.Favorite;
import fox.android.css.models.StorageManager;
import fox.android.css.models.Store;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

/** Issue 9: downloads, storage, cache and favorites from the launcher, with the stand-in content server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class ContentTest
{
    static StandInServer server;
    static ActivityController<CSSActivity> controller;
    static CSSActivity activity;

    @Before
    public void reset() throws Exception
    {
        serve();
    }

    @After
    public void close()
    {
        end();
        Host.end();
    }

    /** Clears the cache map, alerts and dialogs, and serves src/test/standin. */
    static void serve() throws Exception
    {
        // CacheManager and AlertManager keep process-wide state, so both are cleared before a new
        // server starts on port 80.
        CacheManager.instance.close();
        AlertManager.dialog = null;
        ShadowDialog.reset();
        server = new StandInServer(new File("src/test/standin"), 80);
    }

    /** Stops the server and closes the app (which purges the cache and closes storage). */
    static void end()
    {
        // The null checks let end run after offline has already closed the server, or when start
        // was never called.
        if (server != null)
            server.close();
        server = null;
        if (controller != null)
            controller.pause().stop().destroy();
        controller = null;
    }

    /** Starts the app with 10 MB free for storage. */
    static void start(boolean wifi)
    {
        Host.network(wifi, false);
        controller = Host.launch();
        activity = controller.get();
        // Robolectric's StatFs uses 4096-byte blocks, so 2560 free and available blocks give 2560
        // * 4096 = 10,485,760 bytes, the "10 MB" the popup shows.
        ShadowStatFs.registerStats(activity.getFilesDir(), 2560, 2560, 2560);
        idle();
    }

    static void idle()
    {
        ShadowLooper.idleMainLooper();
    }

    static void click(View view)
    {
        assertTrue(String.valueOf(view), view.performClick());
        idle();
    }

    /** A row button: the touch first picks the row, as on a device. */
    static void touchAndClick(View view)
    {
        // Only a DOWN is sent before the click, letting the row pick itself; no UP follows.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        click(view);
    }

    /** Idles the main looper until done, waiting for the app's worker threads (10 s at most). */
    static void until(BooleanSupplier done) throws InterruptedException
    {
        // The deadline is checked before each 10 ms sleep, so the loop idles roughly a thousand
        // times at most before the assert fails.
        long end = System.currentTimeMillis() + 10000;
        for (idle(); !done.getAsBoolean(); idle()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Waits until no thread runs code of classes named so. */
    static void settled(String prefix) throws InterruptedException
    {
        // Scans every live thread's stack for a frame whose class name starts with the prefix.
        // Inner classes and lambdas of that class share the prefix, so they count too.
        until(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack ->
                java.util.Arrays.stream(stack).anyMatch(frame -> frame.getClassName().startsWith(prefix))));
    }

    static String string(int id)
    {
        return activity.getString(id);
    }

    static Class<?> in(int frame)
    {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(frame);
        return fragment == null ? null : fragment.getClass();
    }

    static boolean visible(Dialog dialog, int id)
    {
        return dialog.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Opens the download-all popup from home. */
    static Dialog popup()
    {
        click(activity.findViewById(R.id.home_dl_button));
        // The popup is found by its downloadall_required text, so the dialog shown must carry that
        // string.
        return showing(string(R.string.downloadall_required));
    }

    /** No network and no server. */
    static void offline()
    {
        // With the server closed and no network, later success shows that data came from storage.
        server.close();
        server = null;
        Host.network(false, false);
    }

    static File stored(String id)
    {
        // Gives null when no store exists for the id, so tests can assert deletion with
        // assertNull.
        Store store = StorageManager.instance.fetch(id);
        return store == null ? null : store.getFile();
    }

    /** Opens the wheel from home and moves it on by the given number of events. */
    static void wheel(int steps)
    {
        click(activity.findViewById(R.id.homesecondscreen));
        // Dialogs shown on entering the wheel, such as the first-visit popup, are dismissed so the
        // pane gets the touches.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            dialog.dismiss();
        idle();
        // Each step is a vertical drag of 200 pixels over 40 ms on the pane, and each drag moves
        // the wheel on by one event.
        for (int i = 0; i < steps; i++) {
            View pane = activity.findViewById(R.id.wofapaneview);
            long t = SystemClock.uptimeMillis();
            pane.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
            pane.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 200, 0));
            pane.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 300, 0));
            idle();
        }
    }

    /** From the wheel, My library in the customize sidebar, then favorites. */
    static void favorites()
    {
        String[] contents = activity.getResources().getStringArray(R.array.customizecontents);
        View view = activity.getSupportFragmentManager().findFragmentById(R.id.contentstier1fragment).getView();
        // The fragment's view is either the list itself or a group whose first child is the list.
        ListView list = (ListView) (view instanceof ListView ? view : ((ViewGroup) view).getChildAt(0));
        int position = java.util.Arrays.asList(contents).indexOf(CFMyLibrary.class.getName());
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
        click(activity.findViewById(R.id.mylibrary));
        assertEquals(CFFavorites.class, in(R.id.panelfragment));
    }

    static View row(int position)
    {
        ListView list = (ListView) activity.findViewById(R.id.favelist);
        // Builds a fresh row from the adapter on each call instead of reading a shown child, so
        // the row reflects the favorite as it is now.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void downloadAllStoresEveryFileAndDeletesThemAfterConfirming() throws Exception
    {
        start(true);
        Dialog popup = popup();
        // Sums filesize over all contents and shows it in whole MB by integer division; 5,500,000
        // bytes would read 5 MB.
        long total = 0;
        for (FSSEContent content : FSSEContentManager.instance.getContents())
            total += content.filesize;
        assertNotNull(find(popup.findViewById(R.id.required_mb), total / 1024 / 1024 + " MB"));
        assertNotNull(find(popup.findViewById(R.id.used_mb), "0 MB"));
        assertNotNull(find(popup.findViewById(R.id.available_mb), "10 MB"));
        click(popup.findViewById(R.id.da_start_btn));
        assertTrue(visible(popup, R.id.da_cancel_btn));
        // The download runs off the main thread, and the delete button appearing marks its end,
        // with progress at 100.
        until(() -> visible(popup, R.id.da_delete_btn));
        assertEquals(100, ((ProgressBar) popup.findViewById(R.id.da_progress)).getProgress());
        for (FSSEContent content : FSSEContentManager.instance.getContents())
            assertTrue(content.id, stored(content.id).equals(new File(activity.getFilesDir(), "content/" + content.path + content.filename)) && stored(content.id).exists());

        click(popup.findViewById(R.id.da_delete_btn));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Delete asks with an alert showing confirm_message; its positive button deletes, and the
        // start button's return marks that every store is gone.
        assertEquals(string(R.string.confirm_message), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> visible(popup, R.id.da_start_btn));
        for (FSSEContent content : FSSEContentManager.instance.getContents())
            assertNull(content.id, stored(content.id));

        click(popup.findViewById(R.id.da_close_btn));
        assertFalse(popup.isShowing());
    }

    @Test
    public void downloadAllPausesAndResumes() throws Exception
    {
        start(true);
        // The second file is held by the server until the download is paused.
        java.util.List<FSSEContent> contents = FSSEContentManager.instance.getContents();
        FSSEContent held = contents.get(1);
        CountDownLatch asked = new CountDownLatch(1), go = new CountDownLatch(1);
        // The handler counts down asked when the request arrives and blocks until go, then serves
        // the exchange normally, so the second file cannot finish early.
        server.handle("/content/" + held.path + held.filename, exchange -> {
            asked.countDown();
            try {
                go.await();
            } catch (InterruptedException x) {
            }
            server.handle(exchange);
        });
        Dialog popup = popup();
        click(popup.findViewById(R.id.da_start_btn));
        until(() -> asked.getCount() == 0);
        click(popup.findViewById(R.id.da_cancel_btn));
        // Waits for the popup's threads after cancel, then releases the held request and waits for
        // the fetcher, so the paused state is checked with no transfer running.
        settled("fox.android.css.PopupDownloadAll");
        go.countDown();
        settled("fox.android.css.models.SMFileFetcher");
        assertTrue(visible(popup, R.id.da_resume_btn));
        assertFalse(visible(popup, R.id.da_cancel_btn));
        // The first file is stored and the held one is not; resume fetches the rest until every
        // file exists.
        assertNotNull(stored(contents.get(0).id));
        assertNull(stored(held.id));

        click(popup.findViewById(R.id.da_resume_btn));
        until(() -> visible(popup, R.id.da_delete_btn));
        for (FSSEContent content : contents)
            assertTrue(content.id, stored(content.id).exists());
    }

    @Test
    public void firstVisitPopupThenAStoredMutantVideoPlaysWithoutTheServer() throws Exception
    {
        start(true);
        Dialog download = popup();
        click(download.findViewById(R.id.da_start_btn));
        until(() -> visible(download, R.id.da_delete_btn));
        click(download.findViewById(R.id.da_close_btn));
        // Every file is stored before the server goes away, so the mutant video below must come
        // from storage.
        offline();

        click(activity.findViewById(R.id.archivesbutton));
        android.widget.VideoView transition = (android.widget.VideoView) activity.findViewById(R.id.transition_view);
        // The transition's completion is called by hand, since Robolectric plays no video.
        shadowOf(transition).getOnCompletionListener().onCompletion(null);
        idle();
        assertEquals(CFMutantTracker.class, in(R.id.panelfragment));
        // The first visit shows where downloads are (the options icon in the text); closing it starts the loop.
        Dialog popup = showing(string(R.string.downloadfirstview_continue));
        CharSequence text = ((TextView) popup.findViewById(R.id.downloadfirstview_text)).getText();
        assertEquals(1, ((Spanned) text).getSpans(0, text.length(), ImageSpan.class).length);
        click(find(popup.getWindow().getDecorView(), string(R.string.downloadfirstview_continue)));
        assertFalse(popup.isShowing());

        android.widget.VideoView video = (android.widget.VideoView) activity.findViewById(R.id.mutant_video);
        // A single UP on the video starts a mutant, whose URI must be the file URI of the stored
        // c000.
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        File file = stored("c000");
        assertEquals(android.net.Uri.fromFile(file).toString(), shadowOf(video).getVideoURIString());
    }

    @Test
    public void turntableIsUnpackedUnderItsCacheFolder() throws Exception
    {
        start(true);
        // Welcome, event 2 (video), event 3 (gallery), event 4 (turntable)
        wheel(3);
        until(() -> activity.findViewById(R.id.turntable_slider) != null);
        // Frames are unpacked into cacheDir/4, and the listing order is unspecified, so they are
        // sorted before comparing. Four frames give a slider max of 3, one step per frame after
        // the first.
        String[] frames = new File(activity.getCacheDir(), "4").list();
        java.util.Arrays.sort(frames);
        assertEquals("[01.jpg, 02.jpg, 03.jpg, 04.jpg]", java.util.Arrays.toString(frames));
        assertEquals(3, ((android.widget.SeekBar) activity.findViewById(R.id.turntable_slider)).getMax());
    }

    // A recycled row of a favorite without a thumb keeps neither the icon nor the click of the favorite it showed before.
    @Test
    public void recycledFavoriteRowWithoutThumbShowsNoOtherIcon() throws Exception
    {
        start(true);
        java.util.ArrayList<Favorite> items = new java.util.ArrayList<Favorite>();
        // Two favorites with thumbs "back" and "", so row 0 has an icon to recycle.
        for (String thumb : new String[] {"back", ""}) {
            Favorite favorite = new Favorite("f" + items.size(), "http://localhost/content/f.mp4");
            favorite.setThumb(thumb);
            items.add(favorite);
        }
        ListView list = new ListView(activity);
        CFFavoritesAdapter adapter = new CFFavoritesAdapter(null, activity, items);
        View row = adapter.getView(0, null, list);
        android.widget.ImageView icon = (android.widget.ImageView) row.findViewById(R.id.fave_icon);
        assertNotNull(icon.getDrawable());
        // The first row view is passed as convertView for position 1, so the same icon object is
        // checked after rebinding.
        adapter.getView(1, row, list);
        assertNull(icon.getDrawable());
        assertFalse(icon.performClick());
    }

    @Test
    public void favoriteFromTheWheelIsSavedOpenedOfflineDeletedAndRemoved() throws Exception
    {
        start(true);
        wheel(1);
        click(find(activity.findViewById(R.id.wofapaneview), string(R.string.wof_bookmark)));
        // The bookmark is stored off the main thread, so the test waits until one favorite exists.
        until(() -> CSSController.instance.queryFavorites().length == 1);
        Favorite favorite = CSSController.instance.queryFavorites()[0];
        assertEquals(1843, favorite.getSize());

        favorites();
        View row = row(0);
        assertEquals("Event 2", ((TextView) row.findViewById(R.id.fave_title)).getText().toString());
        touchAndClick(row.findViewById(R.id.fave_save_file));
        // Saving sets the favorite's store id once the file is stored; the store is then looked up
        // by the favorite's id, and the row offers delete.
        until(() -> favorite.getStoreID() != null);
        File file = stored(favorite.id);
        assertTrue(file.exists());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.fave_delete_file).getVisibility());

        // A restart keeps the favorite and its saved file.
        controller.pause().stop().destroy();
        // The application's onTerminate and onCreate run between the destroy and a new start, so
        // the favorite and its store id must come back from storage.
        RuntimeEnvironment.getApplication().onTerminate();
        RuntimeEnvironment.getApplication().onCreate();
        start(true);
        assertEquals(1, CSSController.instance.queryFavorites().length);
        assertEquals(favorite.id, CSSController.instance.queryFavorites()[0].getStoreID());
        assertTrue(file.exists());

        // Offline and without the server the saved video plays full screen.
        offline();
        favorites();
        ListView list = (ListView) activity.findViewById(R.id.favelist);
        list.performItemClick(row(0), 0, 0);
        idle();
        assertEquals(CFFullScreenFeature.class, in(R.id.panelfragment));
        SurfaceView surface = (SurfaceView) activity.findViewById(R.id.videosurface);
        // Robolectric creates no surface, so surfaceCreated is called by hand on each registered
        // callback to let playback begin.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
            callback.surfaceCreated(surface.getHolder());
        // After 100 ms of looper time the panel must still be full screen with no connection
        // alert, which shows the stored file played without the server.
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(CFFullScreenFeature.class, in(R.id.panelfragment));
        assertNull(showing(string(R.string.alert_connection_body)));
        CSSController.instance.requestBack();
        idle();

        // Delete asks first (alert 5, its negative button deletes).
        assertEquals(CFFavorites.class, in(R.id.panelfragment));
        touchAndClick(row(0).findViewById(R.id.fave_delete_file));
        AlertDialog alert = (AlertDialog) showing(string(R.string.alert_delete_body));
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(file.exists());
        // Deleting clears the store id and the row offers save again. Removing the favorite then
        // empties the list and shows favorites_empty.
        assertNull(CSSController.instance.queryFavorites()[0].getStoreID());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.fave_save_file).getVisibility());

        touchAndClick(row(0).findViewById(R.id.fave_remove_favorite));
        assertEquals(0, CSSController.instance.queryFavorites().length);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.favorites_empty).getVisibility());
    }
}
