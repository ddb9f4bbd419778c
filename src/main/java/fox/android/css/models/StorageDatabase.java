/*
 * Keeps one SQLite table of Store records so that stored files can be found again by store id or
 * by content URL. Every public method takes DBSYNC, opens the database through the helper, runs
 * one query or write, and closes the database before releasing the lock, so no connection is held
 * between calls. add performs an upsert: it first asks find for the row key of the same store id,
 * then updates that row or inserts a new one. Rows become Store objects only through read, which
 * also restores a missing file as null. Exceptions are passed to DBG.msg and swallowed, so callers
 * see null, an empty list or no change.
 */
package fox.android.css.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import jargon.android.x.DBG;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * Database for file store information
 *
 */
public class StorageDatabase extends SQLiteOpenHelper
{
    /**
     * Raising this number makes the helper call onUpgrade on existing installs, which drops and
     * recreates the table.
     */
    final private static int DATABASE_VERSION = 3;
    private static String DATABASE_NAME = "StorageDatabase.db";
    
    final private static String TABLE_NAME = "stores";
    /**
     * The integer primary key is used only by find and add to target an update; every other lookup
     * goes by store_id or store_url.
     */
    final private static String KEY_ID = "_ID";
    final private static String KEY_STORE_ID = "store_id";
    final private static String KEY_STORE_URL = "store_url";
    final private static String KEY_STORE_NAME = "store_name";
    final private static String KEY_STORE_FILE = "store_file";
    final private static String KEY_STORE_EXTRA = "store_extra";
    
    /**
     * Sentinel that find returns when the store is null, no row matches or the query throws; add
     * compares against it to choose insert over update.
     */
    final private static int NOT_FOUND = -99999;

    /**
     * Absolute path of the database file, built by hand under /data/data from the package name;
     * only backup reads it.
     */
    final private File dbfile;
    /**
     * One lock shared by every read and write, so the open, query and close sequences of different
     * threads do not interleave on the helper's shared database object.
     */
    final private Object DBSYNC = new Object();


    /**
     * C'tor
     * @param context
     */
    public StorageDatabase(Context context)
    {
        // The helper only records name and version here; the file itself is opened on the first
        // getReadableDatabase or getWritableDatabase call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        
        this.dbfile = new File("/data/data/" + context.getPackageName() + "/databases/" + DATABASE_NAME);
        // Forces that first open now, so onCreate or onUpgrade runs during construction instead of
        // inside the first add or get.
        this.create();
    }


    /*
     * (non-Javadoc)
     * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
     */
    @Override
    public void onCreate(SQLiteDatabase database)
    {
        // A failed CREATE is caught here, and later queries on the missing table then fail inside
        // their own catch blocks.
        try
        {
            // Every store field is TEXT, including the file path, which read turns back into a
            // File.
            String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(" + 
                    " " + KEY_ID + " INTEGER PRIMARY KEY," + 
                    " " + KEY_STORE_ID + " TEXT," + 
                    " " + KEY_STORE_URL + " TEXT," + 
                    " " + KEY_STORE_NAME + " TEXT," + 
                    " " + KEY_STORE_FILE + " TEXT," +
                    " " + KEY_STORE_EXTRA + " TEXT" +
                    " );";
            
            database.execSQL(CREATE_TABLE);
        }
        catch (Exception x) { DBG.msg(x); } 
    }
    

    /*
     * (non-Javadoc)
     * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldversion, int newversion)
    {
        try
        {
            DBG.msg("UPGRRADE: V3 DROP TABLE");
            
            String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME ;
            
            // Every existing row is discarded on a version change; the files those rows pointed to
            // are not touched here and stay on disk.
            database.execSQL(DROP_TABLE);
            // Recreating through onCreate keeps a single schema definition for fresh installs and
            // upgrades.
            this.onCreate(database);
        }
        catch (Exception x) { DBG.msg(x); }
    }
    
    
    /**
     * Store
     * @param store
     */
    public void add(Store store)
    {
        // A null store is ignored without touching the database.
        if (store != null)
        {
            ContentValues contentvalues = new ContentValues();
            contentvalues.put(KEY_STORE_ID,    store.id);
            // This line sits outside the try block, so a store whose contentreference is null
            // makes add throw to its caller.
            contentvalues.put(KEY_STORE_URL,   store.contentreference.url);
            contentvalues.put(KEY_STORE_NAME,  store.pathname);
            // A missing file is written as the text "null", which read maps back to a null File.
            contentvalues.put(KEY_STORE_FILE,  (store.getFile() != null ? store.getFile().getPath(): "null"));
            contentvalues.put(KEY_STORE_EXTRA, store.getExtra());
            
            // find takes and releases DBSYNC on its own before this method takes it below, so the
            // lookup and the write are two separately locked steps.
            int _ID = find(store);
            String[] wherevalues = { "" + _ID };
            
            try
            {
                synchronized (DBSYNC)
                {
                    SQLiteDatabase database = this.getWritableDatabase();
                    
                    // Example: if find returned 7, the row with _ID 7 is overwritten with these
                    // values; with NOT_FOUND a new row is inserted and SQLite assigns its key.
                    if (_ID != NOT_FOUND) database.update(TABLE_NAME, contentvalues, KEY_ID + "=?", wherevalues);
                    else database.insert(TABLE_NAME, null, contentvalues);
                    
                    // Closing after each write means the next call reopens the file through the
                    // helper.
                    database.close();
                }
            }
            catch (Exception x) { DBG.msg(x); }
        }
    }
    
    
    /**
     * Get
     * @param id
     * @return
     */
    public Store get(String id)
    {
        Store store = null;
        
        if (id != null)
        {
            String[] wherevalues = { "" + id };
            
            try
            {
                synchronized (DBSYNC)
                {
                    SQLiteDatabase database = this.getReadableDatabase();
                    
                    // Selects all columns of the rows whose store_id equals id; when several rows
                    // match, only the first is turned into a Store.
                    Cursor cursor = database.query(TABLE_NAME, null, KEY_STORE_ID + "=?", wherevalues, null, null, null);
                    
                    if (cursor != null)
                    {
                        if (cursor.getCount() > 0)
                        {
                            cursor.moveToFirst();
                            // read picks columns by name, so it works with the full projection
                            // used here.
                            store = StorageDatabase.read(cursor);
                        }
                        
                        cursor.close();
                    }
                    
                    database.close();
                }
            }
            catch (Exception x) { DBG.msg(x); }
        }
        
        // null when id is null, no row matches or the query throws.
        return store;
    }
    
    
    /**
     * Get
     * @param contentreference
     * @return
     */
    public List<Store> get(ContentReference contentreference)
    {
        List<Store> stores;
        
        // A null reference yields an empty list, never null, so callers can iterate the result
        // directly.
        if (contentreference == null) stores = new LinkedList<Store>();
        else
        {
            stores = new LinkedList<Store>();
            
            String[] wherevalues = { "" + contentreference.url };
            
            try
            {
                synchronized (DBSYNC)
                {
                    SQLiteDatabase database = this.getReadableDatabase();
                    
                    // Several stores may share one url, so every matching row is collected, not
                    // just the first.
                    Cursor cursor = database.query(TABLE_NAME, null, KEY_STORE_URL + "=?", wherevalues, null, null, null);
                    
                    if (cursor != null)
                    {
                        if (cursor.getCount() > 0)
                        {
                            cursor.moveToFirst();
                            
                            // Walks each matching row in cursor order; read returns null only for
                            // a null cursor, so each row here adds one Store.
                            while (cursor.isAfterLast() == false)
                            {
                                Store store = StorageDatabase.read(cursor);
                                if (store != null) stores.add(store);
                                cursor.moveToNext();
                            }
                        }
                        
                        cursor.close();
                    }
                    
                    database.close();
                }
            }
            catch (Exception x) { DBG.msg(x); }
        }
        
        // If the query throws partway, the list holds only the rows read before the failure,
        // possibly none.
        return stores;
    }
    
    
    /**
     * All
     * @return
     */
    public List<Store> all()
    {
        List<Store> stores = new LinkedList<Store>();
        
        try
        {
            synchronized (DBSYNC)
            {
                SQLiteDatabase database = this.getReadableDatabase();
                
                // No selection and no ordering, so rows come back in whatever order SQLite yields.
                Cursor cursor = database.query(TABLE_NAME, null, null, null, null, null, null);
                
                if (cursor != null)
                {
                    if (cursor.getCount() > 0)
                    {
                        cursor.moveToFirst();
                        
                        while (cursor.isAfterLast() == false)
                        {
                            Store store = StorageDatabase.read(cursor);
                            if (store != null) stores.add(store);
                            cursor.moveToNext();
                        }
                    }
                    
                    cursor.close();
                }
                
                database.close();
            }
        }
        catch (Exception x) { DBG.msg(x); }
        
        return stores;
    }

    
    /**
     * Remove
     * @param id
     */
    public void rmv(String id)
    {
        // A null id deletes nothing.
        if (id != null)
        {
            String[] wherevalues = { "" + id };

            try
            {
                synchronized (DBSYNC) 
                {
                    SQLiteDatabase database = this.getWritableDatabase();
                    
                    // Deletes every row with this store_id, whereas get(String) reads only the
                    // first such row.
                    database.delete(TABLE_NAME, KEY_STORE_ID + "=?", wherevalues);
                    
                    database.close();
                }
            }
            catch (Exception x) { DBG.msg(x); }
        }
    }
    
    
    /**
     * Backup (debug only)
     * @param folder
     */
    public void backup(File folder)
    {
        // The streams are declared outside the try so both can be closed after any failure during
        // the copy.
        FileInputStream  fis = null;
        FileOutputStream fos = null;
        
        try
        {
            // The backup keeps the database file name, so an earlier backup in the same folder is
            // overwritten.
            File dbbackupfile = new File(folder, DATABASE_NAME);
            
            DBG.msg("*");
            DBG.msg("*");
            DBG.msg("* WARNING");
            DBG.msg("* WARNING: DB BACKUP FOR DEBUG PURPOSES ONLY !");
            DBG.msg("* " + dbfile.getPath() + " -> " + dbbackupfile.getPath());
            DBG.msg("* WARNING");
            DBG.msg("*");
            DBG.msg("*");
            
            fis = new FileInputStream(dbfile);
            fos = new FileOutputStream(dbbackupfile);
            
            byte[] chunk = new byte[4096];
            int    nbr;
            
            // Copies the raw file in 4096-byte chunks, writing only the nbr bytes actually read,
            // until read returns -1 at end of file.
            while ((nbr = fis.read(chunk)) != -1)
                fos.write(chunk, 0, nbr);
        }
        catch (Exception e) { DBG.msg(e); }
        
        // Each close runs on its own, so a failure closing fis does not stop fos from being
        // closed; close errors are ignored.
        if (fis != null) try { fis.close(); } catch (IOException iox) { ; }
        if (fos != null) try { fos.close(); } catch (IOException iox) { ; }
    }
    
    
    //=== PRIVATE ===========================================================
    
    
    /**
     * Find
     * @param store
     * @return
     */
    int find(Store store)
    {
        // Package-private so add can call it; returns the integer _ID of the first row whose
        // store_id equals store.id, otherwise NOT_FOUND.
        int _ID = NOT_FOUND;
        
        if (store != null)
        {
            String[] wherevalues = { store.id };
            
            try
            {
                synchronized (DBSYNC)
                {
                    SQLiteDatabase database = this.getReadableDatabase();
                    
                    // Projects only the _ID column, because the row key is all that add needs for
                    // its update.
                    Cursor cursor = database.query(TABLE_NAME, new String[] { KEY_ID }, KEY_STORE_ID + "=?", wherevalues, null, null, null);
                    
                    if (cursor != null)
                    {
                        if (cursor.getCount() > 0)
                        {
                            cursor.moveToFirst();
                            _ID = cursor.getInt(cursor.getColumnIndex(KEY_ID));
                        }
                        
                        cursor.close();
                    }
                    
                    database.close();
                }
            }
            catch (Exception x) { DBG.msg(x); }
        }
        
        return _ID;
    }
    
    
    /**
     * Create
     */
    private void create()
    {
        SQLiteDatabase database;
        
        try
        {
            // Opening for writing is what triggers onCreate or onUpgrade; the handle is closed
            // right away because only that side effect is needed.
            database = this.getWritableDatabase();
        }
        catch (Exception x) { DBG.msg(x); return; }
        
        if (database != null) database.close();
    }
    
    
    /**
     * Builds a Store from the cursor's current row, so the caller must first have moved the cursor
     * onto a row.
     */
    private static Store read(Cursor cursor)
    {
        Store store = null;
        
        if (cursor != null)
        {
            String id     = cursor.getString(cursor.getColumnIndex(KEY_STORE_ID));
            String url    = cursor.getString(cursor.getColumnIndex(KEY_STORE_URL));
            String name   = cursor.getString(cursor.getColumnIndex(KEY_STORE_NAME));
            String file   = cursor.getString(cursor.getColumnIndex(KEY_STORE_FILE));
            String extra  = cursor.getString(cursor.getColumnIndex(KEY_STORE_EXTRA)); // may be null

            // The url column becomes a new ContentReference, so a Store read back does not share a
            // reference object with the Store passed to add.
            store = new Store(id, new ContentReference(url), name);
            // Both SQL NULL and the text "null" written by add mean there is no file.
            store.setFile((file == null || "null".equals(file)) ? null: new File(file));
            store.setExtra(extra);
        }
        
        return store;
    }
}
