package fox.android.css.models;

import jargon.android.x.DBG;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Retrieves the file from {@link ContentReference} and unpacks its entries
 * one by one in a separate directory. The listener is notified of every cached
 * file, of download errors and of completion.
 *
 * @see CacheManager
 */
class CMZIPFetcher implements Runnable
{
  /**
   * Logged and acted on whenever the cache has been released while a fetch or unpack is still
   * running.
   */
  private static final String UNPACKABORTEDCACHEINACTIVE="[UNPACK STOPPED - CACHE INACTIVE]";

  private final CacheManager.Listener listener;
  private final File path;
  private final Cache cache;

  /**
   * Creates a new {@code CMZIPFetcher} to retrieve content from a {@link ContentReference}. The {@code Cache} object is used 
   * to communicate all of the downloaded files and directories.
   *
   * @param listener of events
   * @param cachedir local cache directory
   * @param cache for housing cached file details
   * 
   * @see ContentReference
   * @see Cache
   */
  CMZIPFetcher(CacheManager.Listener listener,File cachedir,Cache cache)
  {
    this.listener=listener;
    this.cache=cache;
    // The working directory is the cache directory plus the cache's path, which is its id as a
    // string.
    path=new File(cachedir,cache.path);

    // A failure here is only logged. Later writes into the missing directory throw, and the
    // listener then gets failed.
    try
    { path.mkdirs(); }
    catch (Exception x)
    { DBG.msg(x); }
  }

  /**
   * Retrieves the image file or decompresses the {@link ZipInputStream} from the stored copy or the {@link URL} of the
   * content reference and saves its entries to the cache directory. Listeners are alerted with
   * {@link CacheManager.Listener#finished(Cache)} upon completion or {@link CacheManager.Listener#failed(Cache)} if an
   * error is encountered during processing. 
   */ 
  @Override
  public void run()
  {
    DBG.msg("CacheManager task running...");

    URLConnection connection=null;
    InputStream input=null;
    BufferedInputStream bufferedinput=null;
    ZipInputStream zipinput=null;

    try 
    {
      // A stored copy takes precedence over the network. Its file URL is opened the same way as a
      // remote one.
      File file=StorageManager.instance.find(cache.contentreference);
      boolean fileisinstorage=file!=null&&file.exists();

      //check if the file we want is already stored or has to be retrieved from the network
      URL url=(fileisinstorage&&file!=null)?file.toURI().toURL():new URL(cache.contentreference.url);

      DBG.msg("CMZIPFetcher: url = "+url);

      //open the file and stream it out
      String _protocol=url.getProtocol();
      String _host=url.getHost();
      String _path=url.getPath();
      String _query=url.getQuery();

      // The connection is rebuilt from protocol, host, port and path only, so the query is never
      // sent. Instead the query names the single archive entry to unpack.
      connection=new URL(_protocol,_host,url.getPort(),_path).openConnection();
      // 25000 ms, so connecting gives up after 25 seconds.
      connection.setConnectTimeout(25000);
      connection.setUseCaches(false);
      connection.setDoInput(true);
      connection.connect();

      input=connection.getInputStream();
      bufferedinput=new BufferedInputStream(input,65536);

      //if we are dealing with a jpg then just cache it as is
      if(_path.endsWith(".jpg"))
      {
        // The last path segment becomes the file name, e.g. "/a/b/pic.jpg" gives "pic.jpg".
        String filename=_path.substring(_path.lastIndexOf("/")+1);
        //pipe the binary file to the cache directory
        download(bufferedinput,filename);
      }
      else 
      { 
        // A null query means every entry is unpacked.
        zipinput=new ZipInputStream(bufferedinput);
        //unpack/zip archive
        unpack(zipinput,_query);
      }  
    }
    catch (Exception x)
    {
      // An exception skips the finished call inside download or unpack, so failed is reported in
      // its place.
      if(listener!=null)
      { listener.failed(cache); }

      DBG.msg(x);
    }

    // These closes run after both success and a caught exception, outermost stream first. An Error
    // is not caught and skips them.
    if(zipinput!=null)
    {
      try
      { zipinput.close(); }
      catch (IOException x)
      {}
    }

    if(bufferedinput!=null)
    {
      try
      { bufferedinput.close(); }
      catch (IOException x)
      {}
    }

    if(input!=null)
    {
      try
      { input.close(); }
      catch (IOException x)
      {}
    }

    // Only HTTP connections hold anything to disconnect; a file URL does not.
    if(connection instanceof HttpURLConnection)
    { ((HttpURLConnection)connection).disconnect(); }

    DBG.msg("CacheManager task done.");
  }

  /**
   * Downloads and saves a single file to the cache directory.
   *
   * @param input stream
   * @param filename of the saved file
   * 
   * @throws any download error
   */
  private void download(BufferedInputStream input,String filename) throws Exception
  {
    // Returns without calling finished or failed, unlike unpack, which still reports finished when
    // it stops early.
    if(!cache.isActive())
    { DBG.msg(UNPACKABORTEDCACHEINACTIVE); return; }

    //check to see if the file exists in storage and if so, just immediately return it 
    File storagefile=StorageManager.instance.find(cache.contentreference);

    //this means that the file already exists so just go ahead and return it
    if(storagefile!=null&&storagefile.exists())
    {
      //add the file keeping track of it
      cache.add(storagefile);
      //notify the listener
      if(listener!=null)
      { listener.cached(cache,storagefile); }
    }
    //file does not exist so go ahead and create and save it
    else
    {
      //create the file
      File file=new File(path,filename);

      // On any failure the partial file is deleted and the exception is rethrown, so run reports
      // failed.
      try
      {
        //save the file
        FileOutputStream output=null;
        BufferedOutputStream bufferedoutput=null;
        try
        {
          //only write the file if it does not exist in this cache yet
          if(!file.exists())
          {
            //create output stream
            output=new FileOutputStream(file);
            bufferedoutput=new BufferedOutputStream(output,65536);

            //read all content out of stream
            byte[] buffer=new byte[65536];
            int size;

            //build the entire file together sequentially
            while ((size=input.read(buffer))!=-1)
            { bufferedoutput.write(buffer,0,size); }

            //flush the buffer
            bufferedoutput.flush();
          }

          //add the file keeping track of it
          cache.add(file);

          //notify the listener
          if(listener!=null)
          { listener.cached(cache,file); }
        }
        finally
        {
          //close buffered output stream
          if(bufferedoutput!=null)
          {
            try
            { bufferedoutput.close(); }
            catch (IOException x)
            {}
          }
          //close file output stream
          if(output!=null)
          {
            try
            { output.close(); }
            catch (IOException x)
            {}
          }
        }
      }
      catch (Exception x)
      {
        //check to see if the file exists and just delete it on error
        if(file.exists()) file.delete();
        throw x;
      }
    }
    // Reached after either the stored copy or the written file has been reported through cached.
    if(listener!=null)
    { listener.finished(cache); }
  }

  /**
   * Decompresses and saves a {@link ZipInputStream} to the cache directory.
   *
   * @param zipinput stream
   * @param filename of the only entry to unpack, or null for all entries
   * 
   * @throws any unpacking error
   */
  private void unpack(ZipInputStream zipinput,String filename) throws Exception
  {
    ZipEntry entry;
    File file;

    // Ends at the end of the archive, or earlier through a break, which still leads to finished.
    while((entry=zipinput.getNextEntry())!=null)
    {
      if(!cache.isActive())
      { DBG.msg(UNPACKABORTEDCACHEINACTIVE); break; }

      String entryname=entry.getName();

      // An entry must match the query name exactly.
      if(filename==null||entryname.equals(filename))
      {
        //check to see if we already have this file in storage
        ContentReference entryreference=new ContentReference(cache.contentreference+"?"+entryname);
        File storagefile=StorageManager.instance.find(entryreference);

        //this means that the file is already located in storage
        if(storagefile!=null&&storagefile.exists())
        {
          //add file to cache
          cache.add(storagefile);
                  
          //notify the listener
          if(listener!=null)
          { listener.cached(cache,storagefile); }
        }
        //else we make it
        else
        {
          //handle directories
          if(entry.isDirectory())
          {
            // resolveEntry throws for names that resolve outside the cache directory, which aborts
            // the whole unpack.
            file=resolveEntry(entryname);
            // Directory entries are created but never added to the cache or reported through
            // cached.
            file.mkdirs();
          }
          else
          {
            // Parent directories are created here, as an archive need not list them before their
            // files.
            file=resolveEntry(entryname);
            file.getParentFile().mkdirs();

            try
            { 
              //save the file
              FileOutputStream output=null;
              BufferedOutputStream bufferedoutput=null;

              try
              {
                //check to see if we are still active otherwise stop unpacking
                if(!cache.isActive())
                { DBG.msg(UNPACKABORTEDCACHEINACTIVE); break; }

                //only write the file if it does not exist yet
                if(!file.exists())
                {
                  //create output stream
                  output=new FileOutputStream(file);
                  bufferedoutput=new BufferedOutputStream(output,65536);

                  //read all content out of stream
                  byte[] data=new byte[65536];
                  int size;

                  // Returns -1 at the end of the current entry, not the end of the archive.
                  while ((size=zipinput.read(data))!=-1)
                  { bufferedoutput.write(data,0,size); }

                  //flush the buffer
                  bufferedoutput.flush();
                }

                //add the file keeping track of it
                cache.add(file);

                //notify the listener
                if(listener!=null)
                { listener.cached(cache,file); }
              }
              finally
              {
                //close buffered output stream
                if(bufferedoutput!=null)
                {
                  try 
                  { bufferedoutput.close(); }
                  catch (IOException x)
                  {}
                }
                //close file output stream
                if(output!=null)
                {
                  try 
                  { output.close(); }
                  catch (IOException x)
                  {}
                }
              }
            }
            catch (Exception x)
            {
              //check to see if the file exists and just delete it on error
              if(file.exists())
              { file.delete(); }

              throw x;
            }
          }
        }

        // In single-entry mode the rest of the archive is not read after the first match.
        if(filename!=null)
        { break; }
      }
    }

    if(listener!=null)
    { listener.finished(cache); }
  }

  /**
   * Resolves an archive entry name to a file inside the cache directory.
   *
   * @param entryname of the archive entry
   * @return the file for the entry
   *
   * @throws IOException if the entry resolves outside of the cache directory
   */
  private File resolveEntry(String entryname) throws IOException
  {
    // Canonical paths resolve ".." and symbolic links before the containment check.
    File file=new File(path,entryname);
    String base=path.getCanonicalPath();
    String target=file.getCanonicalPath();

    // Appending the separator keeps a sibling from passing, e.g. base "/c/1" must not accept
    // "/c/10/x". A target equal to the base is allowed.
    if(!target.equals(base)&&!target.startsWith(base.endsWith(File.separator)?base:base+File.separator))
    { throw new IOException("entry outside of cache directory: "+entryname); }

    return file;
  }

}
