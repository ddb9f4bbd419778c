/*
 * Lists second-screen events with chapter header rows placed between them, built from
 * CSSEventManager events and two chapter XML resources. onViewCreated binds the adapter, parses
 * both chapter files, builds the list with init and, in second-screen mode, scrolls to the current
 * event. init runs again on feature, manual-sync and filter actions, and a pulse while synced
 * hands the feature time to the adapter. Tapping a row turns sync off, requests that event and, on
 * small or medium screens, shows CFWof in the panel.
 */
package fox.android.css;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import fox.android.css.models.CSSEvent;
import fox.android.css.models.CSSEventManager;
import fox.android.css.models.PlaybackStatus;

import jargon.android.x.Actions;
import jargon.android.x.DBG;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CFSecondScreen extends Content implements Actions.Receiver , AdapterView.OnItemClickListener
{
    
    /**
     * Filled from chapter_times; rcchapterlist is filled from rogue_chapters, and init picks one
     * by the manual sync feature.
     */
    private final List<ChapterEntry> chapterlist = new LinkedList<ChapterEntry>();
    private final List<ChapterEntry> rcchapterlist = new LinkedList<ChapterEntry>();
    private final List<CSSEvent> eventlist = new LinkedList<CSSEvent>();

    private final ArrayList<SecondScreenEntry> items = new ArrayList<SecondScreenEntry>();

    private SecondScreenAdapter adapter;
    /**
     * Positions in items of the chapter header rows, shared with the adapter so it can tell
     * headers from events.
     */
    private final TreeSet<Integer> chapters = new TreeSet<Integer>();
    
    private ListView listview;
    private int position;
	
	@Override
    public View onCreateView(LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState)
    {
        View view = null;
	    
		int screensize = Configuration.getScreenSize();
    	
		if (screensize == Configuration.LARGE)
    	{
	    	view = inflater.inflate(R.layout.secondscreen , container , false);
    	}
    	else
    	{
        	view = inflater.inflate(R.layout.contents_ms , container , false);
        	ViewGroup root = (ViewGroup) view.findViewById(R.id.contentsmsframe);
        	inflater.inflate(R.layout.secondscreen , root);
    	}
        
        return view;
    }
    
    @Override
    public void onViewCreated(View view , Bundle savedInstanceState)
    {
        super.onViewCreated(view , savedInstanceState);
	    listview = (ListView)view.findViewById(R.id.sslist);
	    adapter = new SecondScreenAdapter(getActivity(), items, chapters);
	    listview.setAdapter(adapter);
	    listview.setOnItemClickListener(this);
	    
	    try
	    {
	        // Chapters are parsed before init because init places chapter headers from these
	        // lists.
	        parseChapters(R.xml.chapter_times);
	        parseChapters(R.xml.rogue_chapters);
	        init();
	        position = 0;
	        
	        if (CSSController.instance.queryConsoleMode() == CSS.CONSOLE_MODE_SS)
	        {
	        	int eventid = CSSController.instance.querySecondScreenEventId();
	        	
	        	DBG.msg("CFSS Event ID: " + eventid);
	        	
	        	// If no entry has the requested id, position stays 0 and the list starts at the
	        	// top.
	        	for (SecondScreenEntry event : items)
	        	{
	        		if (event.id == eventid)
	        		{
	        			position = items.indexOf(event);
	        			break;
	        		}
	        	}
	        }
	        
	        listview.setSelection(position);
	    }
	    catch (Exception x)
	    {
	    	DBG.msg(x);
	    }
	    
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        Actions.unregister(getActivity() , this);
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        Actions.register(getActivity() , this);
    }
    
    @Override
    public void action(int action)
    {
        try
        {
            switch (action)
            {
            case CSS.ACTION_BACK:
                back();
                break;
            case CSS.ACTION_FEATURE:
            case CSS.ACTION_MANUAL_SYNC:
            case CSS.ACTION_APPLY_FILTERS:
                init();
                break;
            case CSS.ACTION_PULSE:
                PlaybackStatus status = CSSController.instance.queryPlaybackStatus();
                // Only update the times while synced to a fresh feature playlist.
                if (CSSController.instance.isSync() && status.fresh() && CSSController.instance.isFeaturePlaylist(status.playlistID))
            	{
            		long featuretimems = CSSController.instance.queryFeatureTimeMS();
            		adapter.updateTimes(featuretimems);
            	}
                break;
            default:
                break;
            }
        }
        catch (Exception x)
        {
    		DBG.msg(x);
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent , View view , int position , long id)
    {
    	SecondScreenEntry entry = (SecondScreenEntry) adapter.getItem(position);
        
        // Sync is switched off before the event is requested.
        CSSController.instance.requestSync(false);
        CSSController.instance.requestSecondScreenEvent(entry.id);
        GoogleAnalyticsManager.logEvent("sbssE" , "" , entry.id);
        
        if (Configuration.isMediumScreen() || Configuration.isSmallScreen())
        {
	        try
	        {
	        	@SuppressWarnings("unchecked")
				Class<Content> content
				= (Class<Content>) Class.forName(CFWof.class.getName());
	            CSSController.instance.requestContent("panel" , content);
	        }
	        catch (Exception x)
	        {
	        	DBG.msg(x);
	        }
        }
    }
    
    private void init()
    {
    	items.clear();
    	chapters.clear();
    	eventlist.clear();
    		
    	Map<String , Boolean> filters = CSSController.instance.getFilters();
    	List<String> appliedfilters = new LinkedList<String>();
    		
    	for (Map.Entry<String , Boolean> entry : filters.entrySet())
    	{
    		// A filter whose value is false is passed to getEvents as applied.
    		if (entry.getValue().equals(false)) appliedfilters.add(entry.getKey());
    	}
    		
    	// Events are always requested for second-screen mode, whatever the current mode is.
    	int consolemode = CSS.CONSOLE_MODE_SS;
    	
    	eventlist.addAll(CSSEventManager.instance.getEvents(consolemode, appliedfilters));
    		
    	// Merges chapters into the events: before each event at most one header is added, for the
    	// next unused chapter whose start is at or before the event's. Example: chapters at 0 and
    	// 600000 with events at 100000 and 700000 give Chapter 1, event, Chapter 2, event.
    	int chapterindex = 0;
    	for (CSSEvent event : eventlist)
    	{
    		SecondScreenEntry ssentry = new SecondScreenEntry(event.id);
    			
    		ssentry.header = event.header;
    		ssentry.info = "";
    			
    		switch (event.type)
    		{
    		case CSSEvent.TYPE_UNKNOWN:
    			ssentry.iconresource = R.drawable.ssc_galleryicon;
    			break;
    		case CSSEvent.TYPE_VIDEO:
    			ssentry.iconresource = R.drawable.ssc_videoicon;
    			break;
    		case CSSEvent.TYPE_GALLERY:
    			ssentry.iconresource = R.drawable.ssc_galleryicon;
    			break;
    		case CSSEvent.TYPE_TURNTABLE:
    			ssentry.iconresource = R.drawable.ssc_turntableicon;
    			break;
    		// Webview events are skipped outright, with no row and no chapter check.
    		case CSSEvent.TYPE_WEBVIEW:
    			continue;
    		}
    			
    		ssentry.starttime = event.getStartTime();
    			
    		List<ChapterEntry> activechapterlist;
    		if (CSSController.instance.queryManualSyncFeature() == CSS.MANUAL_MODE_ROGUE)
    			activechapterlist = rcchapterlist;
    		else
    			activechapterlist = chapterlist;
    			
    		if (chapterindex < activechapterlist.size() )
    		{
    			ChapterEntry chapter = activechapterlist.get(chapterindex);
    				
    			if (chapter.starttime <= ssentry.starttime)
    			{
    				SecondScreenEntry chapterentry = new SecondScreenEntry(-1);
    					
    				String chap = getResources().getString(R.string.secondscreen_chapter);
    					
    				// Chapter numbers count from 1, while chapterindex counts from 0.
    				chapterentry.header = chap + " " + (chapterindex + 1);
    				chapterentry.info = chapter.name;
    				chapterentry.iconresource = chapter.resourceid;
    					
    				items.add(chapterentry);
    				// Records the index of the header just added.
    				chapters.add(items.size() - 1);
    					
    				chapterindex++;
    			}
    		}
    		items.add(ssentry);
    	}

    	adapter.notifyDataSetChanged();
    	adapter.notifyDataSetInvalidated();
   }
    
    /**
     * Parse an XML resource of chapters into the matching chapter list.
     * @param xml Resource ID of chapter XML
     */
    private void parseChapters(int xml)
    {
    	
    	Context context = getActivity();
    	
    	XmlResourceParser parser = context.getResources().getXml(xml);
    	try
    	{
    		for (int eventtype = parser.next();
    				eventtype != XmlPullParser.END_DOCUMENT;
    				eventtype = parser.next())
    		{

    			switch (eventtype)
    			{
    			case XmlPullParser.START_TAG:
    				String elementname = parser.getName();
    				if (elementname.equalsIgnoreCase("chapter"))
    				{
    					String starttimestring = parser.getAttributeValue(null, "starttime");
    					// A missing or non-numeric starttime throws NumberFormatException, which
    					// these catches do not handle, so parsing stops and onViewCreated logs it.
    					long start = Long.parseLong(starttimestring);
    					String name = parser.getAttributeValue(null, "name");
    					String thumbnail = parser.getAttributeValue(null, "thumbnail");
    					int drawableid = 0;
    					try
    					{
    						// The thumbnail attribute is looked up as a field name of R.drawable;
    						// a missing name leaves the id at 0.
    						drawableid = R.drawable.class.getField(thumbnail).getInt(null);
    					} catch (Exception x)
    					{
    						DBG.msg(x);
    					}
    					
    					ChapterEntry entry= new ChapterEntry(start, drawableid, name);
    					
    					// The resource id picks the target list; any other resource is parsed but
    					// stores nothing.
    					switch (xml)
		    			{
		    			case R.xml.chapter_times:
		    				chapterlist.add(entry);
		    				break;
		    			case R.xml.rogue_chapters:
		    			    rcchapterlist.add(entry);
		    			    break;
		    			}
    				}

    				break;
    			}
    		}
    	} catch (XmlPullParserException e)
    	{
    		DBG.msg(e);
    	} catch (IOException e)
    	{
    		DBG.msg(e);
    	} finally
    	{
    		parser.close();
    	}
    }

    private static void back()
    {
    	try
    	{
	    	int screensize = Configuration.getScreenSize();
	    	// Large screens ignore back; otherwise the panel returns to the content saved as the
	    	// full-screen source.
	    	if (screensize != Configuration.LARGE)
	        {
	        	Class<Content> content = CSSController.instance.queryFullScreenSource(); 
	            CSSController.instance.requestContent("panel" , content);
	        }
    	}
    	catch (Exception x)
    	{
    		DBG.msg(x);
    	}
    }
}
