/*
 * Shows a fixed menu whose labels and target class names come from two parallel string-array
 * resources, and changes the "panel" content when a row is tapped. onCreateView calls prepare,
 * which loads both arrays, blanks the first three labels and binds a CFPickAdapter over a list
 * copy of the labels. It also publishes this object as Consolation.idiosyncracy so other code can
 * call dirty. onResume and the registered action callback call refresh, which picks the home or
 * back mode from the console mode and the current panel content, then redraws. Taps on rows 0 and
 * 1 run the home/back and sync logic; any other row loads the class named at that index in
 * contents.
 */
package fox.android.css;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import fox.android.css.cmd.CHome;
import fox.android.css.models.PlaybackStatus;

import jargon.android.x.Actions;
import jargon.android.x.Circumstance;
import jargon.android.x.DBG;

import java.util.ArrayList;
import java.util.Collections;

public class CFPick extends Content implements AdapterView.OnItemClickListener , Actions.Receiver , Consolation.Idiosyncracy
{
    /**
     * Row positions shared with CFPickAdapter; they index both the pickitems and pickcontents
     * arrays, so those resources need matching order and at least four entries.
     */
    static final int HMBK = 0;
    static final int SYNC = 1;
    static final int OPTS = 2;
    static final int SSDC = 3;
    
    private ListView list;
    private CFPickAdapter adapter;
    
    /**
     * Empty until prepare runs; contents holds fully qualified class names that oncontent hands to
     * Class.forName.
     */
    private String[] contents = new String[0];
    private String[] items = new String[0];
    /**
     * Backing list handed to the adapter, so set() on it changes the label the row shows; it stays
     * null until prepare runs.
     */
    private ArrayList<String> alist;
    
    @Override
    public View onCreateView(LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.pick , container , false);
        
        // Setup happens only when the inflated root is a ListView; otherwise adapter stays null,
        // and refresh and onhmbk skip their work.
        if (view instanceof ListView)
        {
            list = (ListView) view;
            Consolation.idiosyncracy = this;
            prepare();
        }

        return view;
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        
        try
        {
            // In second-screen and archive modes the SSDC row is relabeled and pointed at
            // CFSecondScreen; other modes keep the resource values.
            switch (CSSController.instance.queryConsoleMode())
            {
            case CSS.CONSOLE_MODE_SS:
                alist.set(SSDC , CSSApplication.instance.getResources().getString(R.string.second_screen));
                contents[SSDC] = CFSecondScreen.class.getName();
                adapter.notifyDataSetChanged();
                break;
            case CSS.CONSOLE_MODE_ARCHIVE:
                alist.set(SSDC , CSSApplication.instance.getResources().getString(R.string.second_screen));
                contents[SSDC] = CFSecondScreen.class.getName();
                adapter.notifyDataSetChanged();
                break;
            }
            refresh();
        }
        catch (Exception x)
        {
            DBG.msg(x);
        }
        
        // Paired with the unregister in onPause, so actions arrive only while the fragment is
        // resumed.
        Actions.register(getActivity() , this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent , View view , int position , long id)
    {
        // Ignores taps on rows drawn disabled, which the adapter does to the SSDC row in archive
        // mode.
        if (view.isEnabled() == false) return;
        
        try
        {
            switch (position)
            {
            case HMBK:
                onhmbk();
                break;
            case SYNC:
                onsync();
                break;
            // Covers OPTS, SSDC and any further rows, each opening the class named at its index.
            default:
                oncontent(position);
                break;
            }
        }
        catch (Exception x)
        {
            DBG.msg(x);
        }
        
    }
    
    @Override
    public void action(int action)
    {
        switch (action)
        {
        case CSS.ACTION_CONTENT:
        case CSS.ACTION_ARCHIVE_GROUP:
        case CSS.ACTION_SYNCSTATE_CHANGE:
            refresh();
            break;
        default:
            break;
        }
    }
    
    @Override
    public void dirty()
    {
        try
        {
            if (list != null)
            {
                // invalidateViews makes the list ask the adapter for its rows again, so the
                // home/back icon and SSDC state follow the current mode.
                list.refreshDrawableState();
                list.invalidate();
                list.invalidateViews();
                
                // The indicator is toggled only on screens that are not large and only while CFWof
                // is in the panel.
                if (!Configuration.isLargeScreen ())
                {
                    Class<? extends Content> current = CSSController.instance.queryContent("panel");

                    // Toggle visibility to force the sync indicator to redraw.
                    if (CFWof.class.equals(current) == true)
                    {
                        Consolation.syncstatusindicator.setVisibility(View.INVISIBLE);
                        Consolation.syncstatusindicator.setVisibility(View.VISIBLE);
                    }
                }
            }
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
    
    private void prepare()
    {
        try
        {
            items = getResources().getStringArray(R.array.pickitems);
            contents = getResources().getStringArray(R.array.pickcontents);
            
            // These rows show only icons or the sync indicator, which the adapter adds, so their
            // labels are blanked.
            items[HMBK] = "";
            items[SYNC] = "";
            items[OPTS] = "";

            alist = new ArrayList<String>();
            Collections.addAll(alist , items);
            
            list.setAdapter(adapter = new CFPickAdapter(getActivity() , alist));
            list.setOnItemClickListener(this);
        }
        catch (Exception x)
        {
            DBG.msg(x);
        }
    }
    
    private void onhmbk()
    {
        if (adapter == null)
            return;
        
        // Back mode is set by refresh in archive mode while CFWof or CFFavorites is shown; the
        // switch to CFArchives is posted to the view's queue and runs after this click handler
        // returns.
        int mode = adapter.getMode();
        switch (mode)
        {
        case CFPickAdapter.MODE_BACK:
            Runnable action = new Runnable()
            {
                @Override
                @SuppressWarnings("unchecked")
                public void run()
                {
                    try
                    {
                        Class<Content> content = (Class<Content>) Class.forName("fox.android.css.CFArchives");
                        CSSController.instance.requestConsoleMode(CSS.CONSOLE_MODE_ARCHIVE);
                        CSSController.instance.requestContent("panel" , content);
                    }
                    catch (Exception x)
                    {
                        DBG.msg(x);
                    }
                }
            };
            
            getView().post(action);
            break;
        case CFPickAdapter.MODE_HOME:
            // Home mode runs CHome with an empty Circumstance, and logs the analytics event only
            // outside archive mode.
            CHome chome = new CHome();
            chome.invoke(new Circumstance(0 , "" , 0));
            
            if (CSSController.instance.queryConsoleMode() != CSS.CONSOLE_MODE_ARCHIVE)
            {
            	GoogleAnalyticsManager.logEvent("ssh");
            }
            break;
        }
    }
    
    /**
     * Acts only when a fresh playback status exists, the console is in second-screen mode and the
     * status's playlist is a feature playlist; then it toggles sync when already synced, else asks
     * for the sync popup.
     */
    private static void onsync()
    {
        PlaybackStatus playbackstatus = CSSController.instance.queryPlaybackStatus();
        if (playbackstatus == null) return;

        // Ignore clicks unless the playback status is fresh.

        if (!playbackstatus.fresh())
        {
            return;
        }

        boolean ssmode = false;
        
        if (CSSController.instance.queryConsoleMode() == CSS.CONSOLE_MODE_SS)
            ssmode = true;

        boolean featureplaylist = CSSController.instance.isFeaturePlaylist(playbackstatus.playlistID);
        
        if ((ssmode == true) && (featureplaylist == true))
        {
            if (CSSController.instance.isSync())
                CSSController.instance.requestToggleSync();
            else
                CSSController.instance.requestSyncPopup();
        }
    }
    
    @SuppressWarnings("unchecked")
    private void oncontent(int position) throws ClassNotFoundException
    {
        Class<Content> content;
        
        // A name that is not a class throws ClassNotFoundException, which onItemClick catches, so
        // nothing changes.
        content = (Class<Content>) Class.forName(contents[position]);
        
        // Only these four destinations log an analytics event; any other class loads without one.
        if (CFSecondScreen.class.equals(content))
        {
        	GoogleAnalyticsManager.logEvent("sbss");
        }
        else
    	if (CFFavoritesSidebar.class.equals(content))
        {
    		GoogleAnalyticsManager.logEvent("sbmf");
        }
    	else
		if (CFRemote.class.equals(content))
		{
			GoogleAnalyticsManager.logEvent("sbr");
		}
		else
		if (CFSocial.class.equals(content))
		{
			GoogleAnalyticsManager.logEvent("sbsoc");
		}
        
        // Save the current panel content as the full screen source
        // before switching to the picked content.

        CSSController.instance.setFullScreenSource(CSSController.instance.queryContent("panel"));
        CSSController.instance.requestContent("panel" , content);
    }
    
	private void refresh()
    {
        try
        {
            if (adapter != null)
            {
                // Mode resets to home on each refresh; for example, archive mode with CFFavorites
                // shown sets back, so a tap on row 0 opens CFArchives.
                adapter.setMode(CFPickAdapter.MODE_HOME);
                
                switch (CSSController.instance.queryConsoleMode())
                {
                case CSS.CONSOLE_MODE_SS:
                    alist.set(SSDC , CSSApplication.instance.getResources().getString(R.string.second_screen));
                    contents[SSDC] = CFSecondScreen.class.getName();
                    break;
                case CSS.CONSOLE_MODE_ARCHIVE:
                    alist.set(SSDC , CSSApplication.instance.getResources().getString(R.string.second_screen));
                    contents[SSDC] = CFSecondScreen.class.getName();
                    
                    Class<? extends Content> current = CSSController.instance.queryContent("panel");
                    if (CFWof.class.equals(current) == true || CFFavorites.class.equals(current) == true)
                        adapter.setMode(CFPickAdapter.MODE_BACK);
                    break;
                }
            }
            
            // Runs even when adapter is null, so the list is still redrawn.
            dirty();
        }
        catch (Exception x)
        {
            DBG.msg(x);
        }
    }
}
