/*
 * Shows the remote-control panel, choosing its layout by screen size. While resumed it listens for
 * actions: a playback-rate action swaps the play button between play and pause images, and a back
 * action on a screen that is not large returns the panel to the saved full-screen source.
 */
package fox.android.css;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import jargon.android.x.Actions;
import jargon.android.x.DBG;

public class CFRemote extends Content implements Actions.Receiver
{
    @Override
    public View onCreateView(LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState)
    {
    	View view;
    	
    	// A LARGE screen uses the plain remote layout. Other sizes nest remote_ms inside the
    	// contents_ms frame.
    	int screensize = Configuration.getScreenSize();
    	// Medium and small screens share the contents_ms frame used by other panels.
    	if (screensize == Configuration.LARGE)
    	{
        	view = inflater.inflate(R.layout.remote , container , false);
    	}
    	else
    	{
        	view = inflater.inflate(R.layout.contents_ms , container , false);
        	ViewGroup root = (ViewGroup) view.findViewById(R.id.contentsmsframe);
        	inflater.inflate(R.layout.remote_ms , root);
        }

        return view;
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
        switch (action)
        {
        case CSS.ACTION_PLAYBACK_RATE:
            ratechange();
            break;
        case CSS.ACTION_BACK:
            back();
            break;
        default:
            break;
        }
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        Actions.unregister(getActivity() , this);
    }
    
    private void ratechange()
    {
        // The image change is posted to the view's queue so it runs on the thread that owns the
        // view.
        Runnable action = new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // A rate of 0 shows the play image; any other rate shows pause, from the _ms
                    // drawables when the screen is not large.
                    float featurerate = CSSController.instance.queryPlaybackRate();
                    ImageButton remoteplaybutton = (ImageButton) getView().findViewById(R.id.remoteplaybutton);
                    
                    if (Configuration.isLargeScreen())
                    	remoteplaybutton.setImageResource(((featurerate == 0) ? R.drawable.remote_play : R.drawable.remote_pause));
                    else
                    	remoteplaybutton.setImageResource(((featurerate == 0) ? R.drawable.remote_play_ms : R.drawable.remote_pause_ms));
				}
				catch (Exception x)
				{
					DBG.msg(x);
				}
            }
        };
        
        View view = getView();
        // Nothing is posted once the fragment has no view.
        if (view != null)
        {
            view.post(action);
        }
    }
    
    private static void back()
    {
    	try
    	{
	    	int screensize = Configuration.getScreenSize();
	    	// Large screens ignore back; otherwise the panel returns to the content
	    	// CFPick.oncontent saved before opening this one.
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
