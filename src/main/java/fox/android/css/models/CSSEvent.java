package fox.android.css.models;

import fox.android.css.CSSApplication;
import fox.android.css.R;

import jargon.android.x.DBG;
import jargon.android.x.Util;

/**
 * This class represents an individual event and its associated data.
 * 
 */
public class CSSEvent
{
  /**
   * When true, the header string gets start and unrated time codes appended.
   */
  private static boolean debug=false;
  
  public static final int TYPE_UNKNOWN=-1;
  public static final int TYPE_VIDEO=0;
  public static final int TYPE_GALLERY=1;
  public static final int TYPE_TURNTABLE=2;
  public static final int TYPE_WEBVIEW=3;
  
  public final int id;

  private final long starttime;
  private final long unratedtime;

  public final int type;
  public final String category;
  public final String header;
  public final String headerstring;

  public final String playlistname;
  public final String contentid;
  public final boolean pausefeature;
  public final String name;
  public final boolean locked;

  /**
   * Creates an {@link CSSEvent} with the supplied parameters.
   * 
   * @param id
   * @param starttime
   * @param unratedtime
   * @param type
   * @param category
   * @param header
   * @param playlistname
   * @param contentid
   * @param pausefeature
   * @param name
   * @param locked
   */
  public CSSEvent(int id,long starttime,long unratedtime,int type,String category,String header,String playlistname,String contentid,boolean pausefeature,String name,boolean locked)
  {
    this.id=id;
    this.starttime=starttime;
    this.unratedtime=unratedtime;
    this.type=type;
    this.category=category;
    // The header is the name of a string resource. The category is used when the header is empty
    // or no such resource exists.
    String resource=(header!=null&&header.length()>0)?_getResourceForString(header):null;
    this.header=resource!=null?resource:category;
    // Must follow the header assignment, because the header string is built from it.
    this.headerstring=_buildHeaderString();
    this.playlistname=playlistname;
    // Never null; a null content id becomes the text "null".
    this.contentid=""+contentid;
    this.pausefeature=pausefeature;
    this.name=name;
    this.locked=locked;
  }

  /**
   * Used to test whether this event should be returned as part of a filter query.
   * 
   * @param filter to test
   * 
   * @return if filter is supported
   */
  public boolean supportsFilter(String filter)
  {
    // A null filter never matches. The comparison is exact and case-sensitive.
    return filter==null?false:filter.equals(category);
  }

  public long getStartTime()
  {
    return starttime;
  }
  
  /**
   * Builds the displayed header text, with start and unrated time codes appended in debug mode.
   * 
   * @return the header string
   */
  private String _buildHeaderString()
  {
    String s="";

    s+=header;

    if(debug)
    { s+="  start[" +Util.ms2TimeCode(starttime)+"] - unrated["+Util.ms2TimeCode(unratedtime)+"]"; }
    
    return s;
  }

  /**
   * Returns the string resource whose name is passed in.
   * 
   * @param resourcename name of the string resource
   * @return the resource text, or null if it cannot be found
   */
  private String _getResourceForString(String resourcename)
  {
    int rid=0;

    // An unknown name leaves rid at 0, which yields null.
    try
    { rid=R.string.class.getField(resourcename).getInt(null); }
    catch(Exception x)
    { DBG.msg("error getting string for "+resourcename); }
    
    return rid>0?CSSApplication.instance.getResources().getString(rid):null;
  }
  
  @Override
  public String toString()
  { return header; }
}
