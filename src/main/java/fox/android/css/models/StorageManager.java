/*
 * Keeps downloaded content in a private folder and records each stored file in StorageDatabase,
 * all through the single shared instance. open must run first: it picks the storage folder, sets
 * up the marker files, creates the database and opens the work queue; until then the database
 * field is null, and the methods that use it fail inside their catch blocks. store hands a new
 * Store to an SMFileFetcher on the work queue, and stored records a finished Store in the database
 * and forgets the fetcher. fetch, find, trash and clear read or delete through the database, and
 * close stops the queue and drops the database.
 */
package fox.android.css.models;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import jargon.android.x.DBG;
import jargon.android.x.Work;

import java.io.File;
import java.util.List;

/**
 * Manages storage (cache)
 *
 */
public class StorageManager
{
    public interface Listener
    {
        public void                 progress(/*@NotNull*/ final Store store, final int pct);
        public void                 stored(/*@NotNull*/ final Store store);
        public void                 failed(/*@NotNull*/ final Store store);
    }

    
    final private Work work = new Work("StorageManager");

    private StorageDatabase storagedatabase;
    private File storedir;

    /**
     * Only the most recently submitted fetcher is kept, so cancel can reach only that one; stored
     * clears it again.
     */
    private SMFileFetcher fetcher;
    
    /**
     * Created eagerly when the class loads; the private constructor does nothing, so all setup
     * waits for open.
     */
    public final static StorageManager instance = new StorageManager(); 

    
    private StorageManager()
    {
        ;
    }
    
    
    public void open(/*@NotNull*/ final Context context, final boolean debug, final boolean mediascanner)
    {
        DBG.msg("StorageManager.open");
        
        try
        {
            // Internal app storage comes first; the external path below is used only when
            // getFilesDir returns null.
            this.storedir = context.getFilesDir();
            
            if (this.storedir == null)
            {
                final File ed = Environment.getExternalStorageDirectory();
                // With debug set the folder ends in files/DCIM under the package's external data
                // folder; otherwise it ends at files/.
                final String folder = "/Android/data/" + context.getPackageName() + "/files/" + (debug ? "DCIM": "");
                
                this.storedir = new File(ed, folder);
                this.storedir.mkdirs();
            }
            
            DBG.msg("STOREDIR: " + this.storedir);
            
            // The steps run in order inside one try, so an exception stops every step after it,
            // including work.open.
            this.homestead(mediascanner);
            this.storagedatabase = new StorageDatabase(context);
            work.open();
        }
        catch (Exception x) { DBG.msg(x); }
    }

    
    public long getUsedSpace()
    {
        // Bytes used by all files under storedir, counted recursively; 0 if the folder cannot be
        // listed.
        return StorageManager.summary(this.storedir);
    }
    
    
    public long getAvailableSpace()
    {
        long as = -1L;
        
        try
        {
            // Uses the free blocks available to the app on the filesystem that holds storedir; the
            // result stays -1 if storedir is unset or StatFs fails.
            final StatFs stat = new StatFs(this.storedir.getPath());
            final long blocks = stat.getAvailableBlocks();
            // Both values are longs before multiplying, so for example 1,000,000 blocks of 4096
            // bytes give 4,096,000,000 without int overflow.
            final long bytes  = stat.getBlockSize();
            
            as = (blocks * bytes);
        }
        catch (Exception x) { DBG.msg(x); }
        
        return as;
    }
    

    /**
     * Store
     * @param id
     * @param contentreference
     * @param  pathname
     * @param listener
     */
    public void store(/*@NotNull*/ final String id, final ContentReference contentreference, /*@NotNull*/ final String pathname, final Listener listener)
    {
        DBG.msg("StorageManager.store " + id + "  " + contentreference + "  " + pathname);
        
        // A request with a null reference or pathname is dropped, and the listener is not called.
        if ((contentreference != null) &&
            (pathname         != null))
        {
            try
            {
                final Store store = new Store(id, contentreference, pathname);
                // The new fetcher replaces the stored reference; an earlier fetch keeps running on
                // the queue but can no longer be reached through cancel.
                work.submit(this.fetcher = new SMFileFetcher(listener, this.storedir, store, this));
            }
            catch (Exception x) { DBG.msg(x); }
        }
    }
    
    
    public Store fetch(final String id)
    {
        Store store = null;
        
        if (id != null)
        {
            try
            {
                // Returns null when no record matches, when the database query fails, or before
                // open has set storagedatabase.
                store = this.storagedatabase.get(id);
            }
            catch (Exception x) { DBG.msg(x); }
        }
        
        return store;
    }
    
    
    /**
     * Find associated, stored file
     * @param contentreference
     * @return
     */
    public /*@unbound*/ File find(final ContentReference contentreference)
    {
        File file = null;
        
        try
        {
            // Several stores can share one content url; the first one in row order that has a
            // non-null file wins.
            final List<Store> stores = this.storagedatabase.get(contentreference);
            if (stores != null)
                for (Store store : stores)
                    if (store != null)
                    {
                        final File _file = store.getFile();
                        if (_file != null)
                        {
                            file = _file;
                            break;
                        }
                    }
        }
        catch (Exception x) { DBG.msg(x); }
        
        return file;
    }

    
    public void trash(final String id)
    {
        if (id != null)
        {
            try
            {
                // The record is read first because its file path is needed before the row is
                // removed.
                final Store store = this.storagedatabase.get(id);
                
                if (store != null)
                {
                    final File file = store.getFile();
                    if (file != null)
                        StorageManager.cleanup(file);
                }
                
                // The row is removed even when the store had no file or the file could not be
                // deleted.
                this.storagedatabase.rmv(id);
            }
            catch (Exception x) { DBG.msg(x); }
        }
    }
    
    
    public void clear()
    {
        try
        {
            // Goes through trash for each store, so every file and its empty folders go along with
            // the row.
            final List<Store> stores = this.storagedatabase.all();
            
            for (Store store : stores)
                this.trash(store.id);
        }
        catch (Exception x) { DBG.msg(x); }
    }
    

    public void cancel()
    {
        // Has no effect when nothing has been submitted or the last fetch has already reported
        // through stored.
        if (this.fetcher != null)
            this.fetcher.cancel();
    }
    
    
    public void stored(/*@NotNull*/ final Store store)
    {
        try
        {
            if (store != null)
            {
                DBG.msg("STORED " + store);
                
                if (this.storagedatabase != null)
                {
                    // Goes through add, so storing the same id again updates its row instead of
                    // adding a second one.
                    this.storagedatabase.add(store);
                }
                
                // The reference is cleared whichever store finished, even if a newer fetcher has
                // replaced it.
                this.fetcher = null;
            }
        }
        catch (Exception x) { DBG.msg(x); }
    }
    

    public void purge()
    {
        ;
    }
    
    
    public void close()
    {
        this.work.close();
        // Afterwards fetch and find return null, and trash and clear do nothing, until open runs
        // again.
        this.storagedatabase = null;
        DBG.msg("StorageManager.close");
    }
    
    
    //=== PRIVATE ===========================================
    
    
    static /*@unbound*/ File createfile(final File storedir, /*@NotNull*/ final String pathname, final boolean disambiguate)
    {
        File file = null;
        
        try
        {
            // Without disambiguate the plain path is returned even when a file already exists
            // there.
            file = new File(storedir, pathname);
            
            if (disambiguate && file.exists())
            {
                // Appends 1 to 99 directly to the name; for example "a.jpg" is tried as "a.jpg1",
                // then "a.jpg2". If all 99 exist, the original, already existing path is returned.
                for (int n = 1; n < 100; n++)
                {
                    final File _file = new File(storedir, pathname + n);
                    
                    if (_file.exists() == false)
                    {
                        file = _file;
                        break;
                    }
                }
            }
        }
        catch (Exception x) { DBG.msg(x); }
        
        return file;
    }    
    
    
    static boolean mounted()
    {
        boolean externalstorageavailable = false;
        boolean externalstoragewriteable = false;
        
        final String state = Environment.getExternalStorageState();

        // Only a writable mount counts; a read-only mount marks storage available but not
        // writeable, so the result is still false.
        if (Environment.MEDIA_MOUNTED.equals(state))
            externalstorageavailable = externalstoragewriteable = true;
        else
        if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
        {
            externalstorageavailable = true; externalstoragewriteable = false;
        }

        return (externalstorageavailable && externalstoragewriteable);
    }
    
    
    /**
     * Summary
     * @param folder
     * @return
     */
    static long summary(/*@unbound*/ final File folder)
    {
        long summary = 0L;
        
        try
        {
            // listFiles returns null for a plain file or an unreadable folder, which adds nothing
            // to the total.
            final File[] files = folder.listFiles();
            
            if (files != null)
            {
                for(File file : files)
                {
                    if (file != null)
                    {
                        if (file.isDirectory())
                            summary += StorageManager.summary(file); // recurse
                        else
                            summary += file.length();
                    }
                }
            }
        }
        catch (Exception x) { DBG.msg(x); }
        
        return summary;
    }
    
    
    /**
     * Cleanup (folders)
     * @param folder
     */
    private static void cleanup(/*@null*/ final File folder)
    {
        if (folder != null)
        {
            try
            {
                // A plain file lists as null and is deleted; a folder is deleted only when it has
                // no entries.
                final File[] files = folder.listFiles();
                
                if (files == null || files.length == 0)
                    folder.delete();
                
                final File parent = folder.getParentFile();
                
                // The recursion carries on past non-empty folders up to the filesystem root, where
                // getParentFile returns null.
                if (parent != null)
                    StorageManager.cleanup(parent); // recurse
            }
            catch (SecurityException x) { DBG.msg(x); }
        }
    }
    
    
    private void homestead(final boolean wantmediascanner)
    {
        try
        {
            // The marker files are written only when external storage is mounted writable, even
            // when storedir is internal storage.
            if (StorageManager.mounted())
            {
                final File media = new File(this.storedir, ".fsse");
                // createNewFile leaves an existing .fsse file in place.
                media.createNewFile();
                
                // .nomedia hides the folder from the media scanner unless scanning is wanted
                final File nomedia = new File(this.storedir, ".nomedia");
                if (wantmediascanner) nomedia.delete();
                else nomedia.createNewFile();
            }
        }
        catch (Exception x) { DBG.msg(x); }
    }
}
