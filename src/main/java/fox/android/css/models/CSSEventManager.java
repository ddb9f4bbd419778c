package fox.android.css.models;

import android.content.Context;
import android.content.res.XmlResourceParser;

import fox.android.css.CSS;
import fox.android.css.CSSController;
import fox.android.css.Configuration;
import fox.android.css.R;

import jargon.android.x.DBG;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Event manager loads the xml documents describing the events that occur along the timeline. It represents the
 * source for all of the events that can possibly occur during timeline playback and provides means for event
 * queries based on navigational filters.
 * 
 */
public class CSSEventManager
{
  /**
   * Singleton. All lists are filled by open and emptied by close.
   */
  public static final CSSEventManager instance=new CSSEventManager();

  private final List<CSSEvent> masterlist=new LinkedList<>();
  private final List<CSSEvent> mastersecondscreenlist=new LinkedList<>();
  private final List<CSSEvent> mastersecondscreenroguelist=new LinkedList<>();
  private final List<CSSEvent> masterarchivelist=new LinkedList<>();

  /**
   * Placeholder that mode 1 inserts while the controller reports the locked state.
   */
  private final CSSEvent lockedevent=new CSSEvent(375,7349270,0,CSSEvent.TYPE_WEBVIEW,"locked","locked","","e000",false,"",false);

  /**
   * Private constructor.
   */
  private CSSEventManager()
  {}
  
  /**
   * Reads the event xml resources and creates a list of all of our
   * {@link CSSEvent} objects for querying later on.
   * 
   * @param context for viewing resources
   * 
   */
  public void open(Context context)
  {
    // Clearing first keeps a repeated open from duplicating events.
    close();

    switch (Configuration.getScreenSize())
    {
      default:
      {
        String s=Locale.getDefault().getISO3Language();

        //no localized event lists exist, every language loads the default events
        if(!"deu".equals(s)&&!"fra".equals(s))
        { "jpn".equals(s); }

        // Order matters: parse sends R.xml.events to the second-screen list and every other
        // resource to the rogue list.
        parse(context,R.xml.events);
        parse(context,R.xml.rogue_events);
        parseCerebro(context);

        break;
      }
    }
  }

  /**
   * Returns the events to display on the timeline screen based on the current navigational state held by the {@link CSSController}.
   * 
   * @return events to display on the timeline (taking into account filters, locking)
   */
  public List<CSSEvent> getCurrentEvents()
  {
    //get the currently applied filters
    Map<String,Boolean> expected=CSSController.instance.getFilters();
    // Categories mapped to FALSE are the ones left out of the result.
    List<String> filters=new LinkedList<String>();
    //loop through and see which filters are currently applied
    for(Map.Entry<String,Boolean> filterentry:expected.entrySet())
    { if(filterentry.getValue().equals(Boolean.FALSE)) filters.add(filterentry.getKey()); }

    //get the current console mode
    int mode=CSSController.instance.queryConsoleMode();
    
    //return the events based on the current configuration
    return getEvents(mode,filters);
  }
  
  /**
   * Returns the events to display on the timeline screen based on the navigational state passed in.
   * 
   * @param mode console mode
   * @param filters categories to leave out
   * @return events to display on the timeline (taking into account filters, locking)
   */
  public List<CSSEvent> getEvents(int mode,List<String> filters)
  {
    //the events selected for the requested mode
    List<CSSEvent> current=new LinkedList<CSSEvent>();
    boolean locked=CSSController.instance.queryLocked();
      
    //handle different mode requests
    switch (mode)
    {
      // Mode 1 is the second-screen timeline and mode 2 the archive. Any other mode returns an
      // empty list.
      case CSS.CONSOLE_MODE_SS:
      {
        //select the correct list depending on the sync/manual feature
        List<CSSEvent> source=mastersecondscreenlist;
      
        //this is the expected feature
        if(CSSController.instance.queryManualSyncFeature()==CSS.MANUAL_MODE_ROGUE)
        { source=mastersecondscreenroguelist; }
    	
        for(CSSEvent event:source)
        {
          //if locked and the event gets filtered by the locked filter, we skip it
          if(locked&&event.locked)
            continue;

          //lastly apply the filters if applicable
          boolean matches=false;
          // Null filters leave every event in.
          if(filters!=null)
          {
            for(String filter:filters)
            {
              if(event.supportsFilter(filter))
              {
                matches=true;
                break;
              }
            }
          }
          if(!matches)
          {
            current.add(event);
          }
        }

        //insert before the last event, or as the only one when nothing else is left
        if(locked)
        { current.add(Math.max(current.size()-1,0),lockedevent); }

        break;
      }

      //handle the archive mode case
      case CSS.CONSOLE_MODE_ARCHIVE:
      {
        //the archive list
        List<CSSEvent> source=masterarchivelist;

        // Filters and the locked state are ignored here. An event is shown only if a mutant with
        // the same id is discovered, so no matching mutant means it is hidden.
        for(CSSEvent event:source)
        {
          boolean discovered=false;

          //check to make sure this event has been unlocked before added to current active list
          for(CerebroMutant mutant:CerebroMutantManager.instance.getAllMutants())
          {
            // contentid is never null, because the event constructor stores it as a string.
            if(mutant.id.equals(event.contentid))
            {
              discovered=mutant.discovered;
              break;
            }
          }

          //if we passed the check then we go ahead and add the event to our active list
          if(discovered)
          { current.add(event); }
        }
        break;
      }
    }
    
    return current;
  }
  
  public void unlock()
  {
    
  }
  
  /**
   * Clears all loaded events.
   */
  public void close()
  {
    masterlist.clear();
    mastersecondscreenlist.clear();
    mastersecondscreenroguelist.clear();
    masterarchivelist.clear();
  }

  private void parse(Context context,int xml)
  {
    //cache the master category manager
    WSSCategoryManager categories=WSSCategoryManager.instance;

    XmlResourceParser parser=context.getResources().getXml(xml);

    try 
    {
      int event;

      while ((event=parser.next())!=XmlPullParser.END_DOCUMENT)
      {
        switch (event)
        {
          case XmlPullParser.START_TAG:
            if(parser.getName().equalsIgnoreCase("event"))
            {
              //get common attributes
              int id=Integer.parseInt(parser.getAttributeValue(null,"id"));
              long start=Long.parseLong(parser.getAttributeValue(null,"starttime"));
              // These events carry no separate unrated time, so it equals the start time.
              long unrated=start;

              //figure out the type
              int type=CSSEvent.TYPE_UNKNOWN;
              String stype=parser.getAttributeValue(null,"type");
              if(stype.equalsIgnoreCase("V"))
              { type=CSSEvent.TYPE_VIDEO; }
              else if(stype.equalsIgnoreCase("G"))
              { type=CSSEvent.TYPE_GALLERY; }
              else if(stype.equalsIgnoreCase("T"))
              { type=CSSEvent.TYPE_TURNTABLE; }
              else if(stype.equalsIgnoreCase("W"))
              { type=CSSEvent.TYPE_WEBVIEW; }

              //get the category
              String category=parser.getAttributeValue(null,"category");
              // The category manager's value is passed on as the header, and the event treats it
              // as a string resource name.
              String header=categories.getCategory(category);

              //get the playlistname and contentid
              String playlistname=parser.getAttributeValue(null,"playlistname");
              String contentid=parser.getAttributeValue(null,"contentid");

              //determines if the content pauses the timeline
              boolean pause=Boolean.parseBoolean(parser.getAttributeValue(null,"pausesfeature"));
              //determines the name of the event
              String name=parser.getAttributeValue(null,"name");

              //if is a locked event
              String lockfiltered=parser.getAttributeValue(null,"lockfiltered");
              boolean locked=lockfiltered!=null?Boolean.parseBoolean(lockfiltered):false;

              //create the event
              CSSEvent pevent=new CSSEvent(id,start,unrated,type,category,header,playlistname,contentid,pause,name,locked);
              masterlist.add(pevent);
              
              //for tracking based on the feature
              if(xml==R.xml.events)
                mastersecondscreenlist.add(pevent);
              else
                mastersecondscreenroguelist.add(pevent);
            }
            break;
        }
      }
    }
    catch(XmlPullParserException x)
    { DBG.msg(x); }
    catch(IOException x)
    { DBG.msg(x); }
    finally
    { parser.close(); }
  }

  private void parseCerebro(Context context)
  {
    XmlResourceParser parser=context.getResources().getXml(R.xml.cerebro_events);

    try 
    {
      int event;

      while ((event=parser.next())!=XmlPullParser.END_DOCUMENT)
      {
        switch (event)
        {
          case XmlPullParser.START_TAG:
            if(parser.getName().equalsIgnoreCase("event"))
            {
              //get common attributes
              int id=Integer.parseInt(parser.getAttributeValue(null,"id"));
              // Archive events have no place on the timeline, so they start at 0.
              long start=0;
              long unrated=start;

              String contentid=parser.getAttributeValue(null,"contentid");

              //figure out the type
              int type=CSSEvent.TYPE_UNKNOWN;
              String stype=parser.getAttributeValue(null,"type");
              if(stype.equalsIgnoreCase("V"))
              { type=CSSEvent.TYPE_VIDEO; }
              else if(stype.equalsIgnoreCase("G"))
              { type=CSSEvent.TYPE_GALLERY; }
              else if(stype.equalsIgnoreCase("T"))
              { type=CSSEvent.TYPE_TURNTABLE; }
              else if(stype.equalsIgnoreCase("W"))
              { type=CSSEvent.TYPE_WEBVIEW; }

              //get the category
              String category=parser.getAttributeValue(null,"category");

              //get the header
              String header=parser.getAttributeValue(null,"header");

              //no playlist for these events
              String playlistname="";

              //the content does not pause the timeline
              boolean pause=false;
              //determines the name of the event
              String name=parser.getAttributeValue(null,"name");
              //never a locked event
              boolean locked=false;

              //create the event
              CSSEvent pevent=new CSSEvent(id,start,unrated,type,category,header,playlistname,contentid,pause,name,locked);
              masterlist.add(pevent);
              // Only this list feeds the archive mode.
              masterarchivelist.add(pevent);
            }
            break;
        } 
      }
    }
    catch(XmlPullParserException x)
    { DBG.msg(x); }
    catch(IOException x)
    { DBG.msg(x); }
    finally
    { parser.close(); }
  }
}
