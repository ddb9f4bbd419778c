package fox.android.css.models;

import android.annotation.SuppressLint;
import android.content.Context;

import jargon.android.x.DBG;
import jargon.android.x.Work;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The active cache library for storing downloaded content from a single image or a ZIP archive. All of the
 * outputs of parsed zip archives are contained together inside this cache's managed directory.
 *
 * @see Cache
 * @see ContentReference
 */
public class CacheManager
{
  public static final CacheManager instance=new CacheManager();

  /**
   * Callback listener for different cache events.
   */
  public interface Listener
  {
    /**
     * Fires when the cache has finished delivery and decompression of all of its files.
     *
     * @param cache
     */
    public void finished(Cache cache);

    /**
     * Fires when a file is available for the cache. Decompression will be ongoing and not fully completed at this time.
     *
     * @param cache
     * @param file
     */
    public void cached(Cache cache,File file);

    /**
     * Fires when an error was encountered during retrieval or decompression of the content. It is up to a listener
     * to interpret whether it's possible to retry a recoverable state.
     *
     * @param cache
     */
    public void failed(Cache cache);
  }
  
  /**
   * Keyed by content url, not by cache id, in insertion order.
   */
  @SuppressLint("UseSparseArrays")
  private final Map<String,Cache> cachemap=Collections.synchronizedMap(new LinkedHashMap<String,Cache>());

  private File cachedir;
  private final Work work=new Work("CacheManager");

  /**
   * Constructs an uninitialized singleton instance.
   */
  private CacheManager() 
  {}

  /**
   * Opens the manager for retrieving and managing cached content. A call to {@link #cache(String,String,Listener)}
   * must follow this method at some point to allow the content to gradually get unpacked. 
   *
   * @param context
   */
  public void open(Context context) 
  { 
    DBG.msg("CacheManager.open");

    //initialize the cache directory
    cachedir=context.getCacheDir(); 
    DBG.msg("CACHEDIR: "+cachedir);

    work.open(); 
  }

  /**
   * Schedules a new {@link ContentReference} for retrieval and decompression to its appropriate on-disk cache. The cache's
   * directory will be updated in the background as the retriever and unpacker feed it new content. The same cache will
   * be returned for any url whose cache is still active.
   *
   * @param id of the cache
   * @param url of the content
   * @param listener
   * @return the cache object with tracked directory content
   * 
   * @see ContentReference
   * @see Listener
   */
  public Cache cache(String id,String url,Listener listener) 
  {
    Cache cache;

    Cache temp=cachemap.get(url);

    //check to see if the content is already in progress and override with the same reference
    if(temp!=null&&temp.isActive())
    {
      cache=temp;
      //since we are reusing the same cache, there is no need to re initiate the fetch. however we should send the 
      //caller notification that the file has completely finished caching so it can update accordingly.
      if(listener!=null)
      { listener.finished(cache); }
    }
    //if it doesn't already exist then go ahead and create it
    else
    {
      // A missing or released cache is replaced in the map by a new one for the same url.
      cache=new Cache(id,new ContentReference(url));

      try
      {
        cachemap.put(url,cache);
        // Runs after the put; the new cache is active, so it is never purged here.
        prune();
        work.submit(new CMZIPFetcher(listener,cachedir,cache));
      }
      catch (Exception x)
      { DBG.msg(x); }
    }

    return cache; 
  }

  public String getFileName(Cache cache,File file)
  {
    String filename=null;

    if(cache!=null&&cache.path!=null&&file!=null)
    {
      try
      {
        // E.g. cachedir "/data/cache", path "7" and file "/data/cache/7/img/a.png" give
        // "img/a.png". A file outside the cache keeps its full path.
        String cachepath=new File(cachedir,cache.path).getAbsolutePath()+"/";

        filename=file.getAbsolutePath().replace(cachepath,"").trim();
      }
      catch(Exception x)
      { DBG.msg(x); }
    }

    return filename;
  }

  /**
   * Purged caches stay in the map until a later cache call replaces them.
   */
  public void prune()
  {
    for (Cache cache:cachemap.values())
    { if(!cache.isActive())
      {  cache.purge(cachedir); }
    }
  }

  /**
   * Purges every cache, whether active or not.
   */
  public void purge()
  {
    for (Cache cache:cachemap.values())
    { cache.purge(cachedir); }
  }
  
  /**
   * Closes the manager for retrieving and managing cached content.
   */
  public void close() 
  { 
    work.close(); 
    // Entries are dropped without purging, so their files stay on disk.
    cachemap.clear(); 
    DBG.msg("CacheManager.close");
  }
}
