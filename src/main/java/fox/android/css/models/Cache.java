package fox.android.css.models;

import fox.android.css.Identifiable;

import jargon.android.x.DBG;

import java.io.File;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

/**
 * Cache objects are used by {@link CacheManager} for storing and identifying temporary cache directories which
 * contain all of the downloaded or decompressed contents of a {@link ContentReference}.
 *
 * @see ContentReference
 * @see CacheManager
 */
public class Cache extends Identifiable
{
  private static final long serialVersionUID=3263092458593619648L;

  public final ContentReference contentreference;
  public final String path;

  private final Object activation=new Object();
  /**
   * Files are ordered by path, and adding the same file twice keeps one entry.
   */
  private final Set<File> files=Collections.synchronizedSet(new TreeSet<File>());
  /**
   * Only ever goes from true to false, so a released cache is never reactivated.
   */
  private boolean active=true;

  /**
   * Creates a new {@code Cache} which represents a directory of unpacked contents referenced in the passed in
   * {@link ContentReference}.
   *
   * @param id of the cache, also used as its directory name
   * @param contentreference
   */
  public Cache(String id,ContentReference contentreference)
  {
    super(id);
    this.contentreference=contentreference;
    // A null id gives the path "null".
    this.path=""+id;
  }

  /**
   * Returns all available cached {@link File}s which are represented by this cache's contents.
   *
   * @return this cache's files
   */
  public File[] getFiles() 
  {
    File[] a=files.toArray(new File[0]);
    if(a==null) a=new File[0];

    return a;
  }

  /**
   * Releases this cache and flags it as inactive so it can be purged.
   */
  public void release()
  {
    synchronized (activation)
    { active=false; }
  }

  /** @see Object#toString */
  @Override
  public String toString() 
  { return "C<"+id+","+contentreference+","+path+">"; }

  /**
   * Shares the lock with release, so a fetch thread sees the release.
   */
  boolean isActive()
  { synchronized (activation)
    { return active; }
  }

  void add(File file)
  { 
    files.add(file); 
  }

  /**
   * Errors are logged per file, so one failed delete does not stop the rest. Stored copies lie
   * outside this cache's folder and are kept.
   */
  void purge(File cachedir)
  {
    try
    {
      File root=new File(cachedir,path);
      for (File file:files)
      {
        try
        {
          if(file.exists()&&file.getPath().startsWith(root.getPath()+File.separator))
          { file.delete(); }
        }
        catch (Exception x)
        { DBG.msg(x); }
      }

      // File.delete removes a directory only when it is empty.
      if(root.exists())
      { root.delete(); }
    }
    catch (Exception x)
    { DBG.msg(x); }
  }
}
