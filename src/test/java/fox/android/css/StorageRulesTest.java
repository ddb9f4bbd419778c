/*
 * Tests the storage, cache and favorites rules against the server and activity shared through
 * ContentTest's static helpers, which serve() and start() set up and end() tears down. store() and
 * cache() turn StorageManager's and CacheManager's listener callbacks into blocking calls with a
 * latch, so a test can assert directly on a stored file or a cache's files. Free space is faked
 * with ShadowStatFs. The server is closed, moved to another port or pointed at a temporary folder
 * to check offline use, port handling and archives built during the test. The favorites checks
 * drive the favorites list and its category sidebar through the UI.
 */
package fox.android.css;

import static fox.android.css.ContentTest.*;
import static fox.android.css.Host.find;
import static fox.android.css.Host.showing;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import fox.android.css.models.Cache;
import fox.android.css.models.CacheManager;
import fox.android.css.models.ContentReference;
import fox.android.css.models.FSSEContent;
import fox.android.css.models.FSSEContentManager;
import fox.android.css.models.Favorite;
import fox.android.css.models.StorageManager;
import fox.android.css.models.Store;
import fox.android.css.models.WSSCategoryManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

/** Issue 9: the rules under storage, cache and favorites (space, ZIP entries, stored copies, sort and filter). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class StorageRulesTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void reset() throws Exception
    {
        ContentTest.serve();
    }

    @After
    public void close()
    {
        ContentTest.end();
    }

    /** Stores a URL as the favorites do; the store, or null when it failed. */
    static Store store(String id, String url) throws InterruptedException
    {
        ContentReference reference = new ContentReference(url);
        // A one-slot array lets the anonymous listener hand back the store. It stays null when
        // failed() fires instead.
        Store[] stored = {null};
        CountDownLatch done = new CountDownLatch(1);
        StorageManager.instance.store(id, reference, ContentReference.path(reference), new StorageManager.Listener() {
            public void progress(Store store, int bytes) {}
            public void stored(Store store) { stored[0] = store; done.countDown(); }
            public void failed(Store store) { done.countDown(); }
        });
        // Fails the test if neither callback arrives within 10 seconds.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return stored[0];
    }

    static Cache cache(String id, String url) throws InterruptedException
    {
        CountDownLatch done = new CountDownLatch(1);
        // The Cache is returned whether it finished or failed, so callers judge it by its files.
        Cache cache = CacheManager.instance.cache(id, url, new CacheManager.Listener() {
            public void finished(Cache cache) { done.countDown(); }
            public void cached(Cache cache, File file) {}
            public void failed(Cache cache) { done.countDown(); }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return cache;
    }

    @Test
    public void downloadAllAlertsOfflineWithoutSpaceAndOnFailure() throws Exception
    {
        start(true);
        FSSEContent first = FSSEContentManager.instance.getContents().get(0);
        // With the network off, the download button must raise the no-internet alert and must not
        // open the download popup.
        Host.network(false, false);
        click(activity.findViewById(R.id.home_dl_button));
        assertNotNull(showing(string(R.string.alert_internet_body)));
        assertNull(showing(string(R.string.downloadall_required)));

        Host.network(true, false);
        // Zero free and zero available blocks, so starting the download must fail the space check,
        // keep the start button and store nothing.
        ShadowStatFs.registerStats(activity.getFilesDir(), 2560, 0, 0);
        Dialog popup = popup();
        click(popup.findViewById(R.id.da_start_btn));
        assertNotNull(showing(string(R.string.alert_storage_body)));
        assertTrue(visible(popup, R.id.da_start_btn));
        assertNull(StorageManager.instance.fetch(first.id));

        // Space is restored but the server is closed, so the failure now comes from the connection
        // and still leaves nothing stored.
        ShadowStatFs.registerStats(activity.getFilesDir(), 2560, 2560, 2560);
        server.close();
        server = null;
        click(popup.findViewById(R.id.da_start_btn));
        // Polled with until() because the connection failure arrives from background work.
        until(() -> showing(string(R.string.alert_connection_body)) != null);
        assertTrue(visible(popup, R.id.da_start_btn));
        assertNull(StorageManager.instance.fetch(first.id));
    }

    @Test
    public void aQueryNamesTheOneZipEntryStored() throws Exception
    {
        start(true);
        String gallery = FSSEContentManager.instance.getBaseURL() + "gallery/e003.bundle.zip";
        File source = new File("src/test/standin/content/gallery/e003.bundle/e003.bundle/002.jpg");
        // The query after the archive URL names a single entry. Only that entry is stored, under
        // the files dir at the entry's own path.
        File file = store("3:e003.bundle/002.jpg", gallery + "?e003.bundle/002.jpg").getFile();
        assertEquals(new File(activity.getFilesDir(), "e003.bundle/002.jpg"), file);
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(file.toPath()));
        // getLength reports the named entry's size, which equals the source file's length, not the
        // archive's size.
        assertEquals(source.length(), ContentReference.getLength(new ContentReference(gallery + "?e003.bundle/002.jpg")));

        // An entry the archive lacks is a failure and leaves no record.
        assertNull(store("3:e003.bundle/009.jpg", gallery + "?e003.bundle/009.jpg"));
        assertNull(StorageManager.instance.fetch("3:e003.bundle/009.jpg"));
        assertFalse(new File(activity.getFilesDir(), "e003.bundle/009.jpg").exists());
    }

    @Test
    public void aReferenceOnAnotherPortIsFetchedFromThatPort() throws Exception
    {
        start(true);
        server.close();
        // Reopened on 8080 with nothing left on port 80, so success shows that the reference's own
        // port was used.
        server = new StandInServer(new File("src/test/standin"), 8080);
        String gallery = "http://localhost:8080/content/gallery/e003.bundle.zip?e003.bundle/002.jpg";
        assertEquals(new File("src/test/standin/content/gallery/e003.bundle/e003.bundle/002.jpg").length(), ContentReference.getLength(new ContentReference(gallery)));
        assertEquals(4, cache("4", "http://localhost:8080/content/turntable/e004.zip").getFiles().length);
    }

    @Test
    public void entriesUnpackIntoFoldersTheArchiveDoesNotList() throws Exception
    {
        start(true);
        // Builds an archive with a file entry and no directory entry for e010/.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(folder.newFile("e010.zip")))) {
            zip.putNextEntry(new ZipEntry("e010/001.jpg"));
            zip.write(1);
        }
        server.close();
        // Serves the temporary folder, so the archive is fetched from the server's root path.
        server = new StandInServer(folder.getRoot(), 80);
        // The cache unpacks under cacheDir/<id>/ and creates e010/ itself, giving
        // cacheDir/10/e010/001.jpg.
        assertArrayEquals(new File[] {new File(activity.getCacheDir(), "10/e010/001.jpg")}, cache("10", "http://localhost/e010.zip").getFiles());
    }

    @Test
    public void theCacheTakesStoredCopiesFirstAndClosingKeepsThem() throws Exception
    {
        start(true);
        String base = FSSEContentManager.instance.getBaseURL();
        String gallery = base + "gallery/e003.bundle.zip", turntable = base + "turntable/e004.zip", image = base + "images/e009.jpg";
        // Stores one gallery entry, the whole turntable archive and a lone image as copies that
        // the later cache calls should reuse.
        File entry = store("3:e003.bundle/002.jpg", gallery + "?e003.bundle/002.jpg").getFile();
        File zip = store("e004", turntable).getFile();
        File jpg = store("e009", image).getFile();
        File dir3 = new File(activity.getCacheDir(), "3"), dir4 = new File(activity.getCacheDir(), "4");

        // The stored entry stands in for its unpacked copy.
        Cache cache = cache("3", gallery);
        // In the expected set, 001 and 003 are unpacked into dir3 while 002 is the stored file
        // itself. Comparing as sets ignores the order of getFiles.
        assertEquals(new HashSet<>(Arrays.asList(new File(dir3, "e003.bundle/001.jpg"), entry, new File(dir3, "e003.bundle/003.jpg"))),
                new HashSet<>(Arrays.asList(cache.getFiles())));
        // Without the server the stored archive and image are used.
        offline();
        // Offline, the stored archive is unpacked into dir4: 4 files, including 01.jpg.
        assertEquals(4, cache("4", turntable).getFiles().length);
        assertTrue(new File(dir4, "01.jpg").exists());
        // A plain image needs no unpacking, so the cache returns the stored file itself.
        assertArrayEquals(new File[] {jpg}, cache("9", image).getFiles());

        // Closing the app purges the cache folders, not the stored files.
        end();
        assertTrue(entry.exists() && zip.exists() && jpg.exists());
        assertFalse(new File(dir3, "e003.bundle/001.jpg").exists());
        assertFalse(dir4.exists());
    }

    static void favorite(String id, String title, long size, String category)
    {
        // Every favorite points at the same video and thumbnail. Only id, title, size and category
        // differ, and those are what sorting and filtering use.
        Favorite favorite = new Favorite(id, FSSEContentManager.instance.getBaseURL() + "video/854/e002.mp4");
        favorite.setTitle(title);
        favorite.setSize(size);
        favorite.setCategory(category);
        favorite.setThumb("ss_thumbs/e001.jpg");
        CSSController.instance.requestFavorite(favorite);
    }

    static List<String> titles()
    {
        // Titles come in the list's current display order, so sort and filter results can be
        // compared as lists.
        ListView list = (ListView) activity.findViewById(R.id.favelist);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            titles.add(((Favorite) list.getAdapter().getItem(i)).getTitle());
        return titles;
    }

    @Test
    public void favoritesSortByNameOrSizeFilterByCategoryAndCheckSpace() throws Exception
    {
        start(true);
        favorite("2", "Event 2", 300, "vfxsequence");
        favorite("3", "Event 3", 100, "conceptart");
        favorite("11", "event 11", 200, "vfxsequence");
        favorites();
        View panel = activity.findViewById(R.id.favelist).getRootView();
        // By size, ascending: sizes 100, 200, 300 give Event 3, event 11, Event 2.
        click(find(panel, string(R.string.favorites_size)));
        assertEquals(Arrays.asList("Event 3", "event 11", "Event 2"), titles());
        // By name the order ignores case and compares character by character. event 11 sorts
        // before Event 2 because 1 comes before 2, whereas a case-sensitive sort would put event
        // 11 last.
        click(find(panel, string(R.string.favorites_name)));
        assertEquals(Arrays.asList("event 11", "Event 2", "Event 3"), titles());

        // A category row filters; tapping it again shows all.
        ListView sidebar = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.contentstier1fragment).getView().findViewById(R.id.favoritessiderbar);
        // The sidebar row is assumed to sit at the category's index in getAllCategories.
        int position = Arrays.asList(WSSCategoryManager.instance.getAllCategories()).indexOf("vfxsequence");
        // The row view is built through the adapter, and the same position is passed as the item
        // id.
        View row = sidebar.getAdapter().getView(position, null, sidebar);
        sidebar.performItemClick(row, position, position);
        idle();
        // The filter keeps the name order and leaves only the two vfxsequence favorites.
        assertEquals(Arrays.asList("Event 2", "event 11"), titles());
        sidebar.performItemClick(row, position, position);
        idle();
        assertEquals(3, titles().size());

        // Saving needs the favorite's size free.
        ShadowStatFs.registerStats(activity.getFilesDir(), 2560, 0, 0);
        touchAndClick(row(0).findViewById(R.id.fave_save_file));
        assertNotNull(showing(string(R.string.alert_storage_body)));
        assertNull(StorageManager.instance.fetch("2"));
    }
}
