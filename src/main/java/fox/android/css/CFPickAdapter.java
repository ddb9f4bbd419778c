/*
 * Builds the rows of CFPick's menu, keeping one inflated view per position in a fixed array
 * instead of reusing convertView. The SYNC row gets the sync status indicator inflated into it,
 * and that view becomes the shared Consolation.syncstatusindicator. Each getView call sets the
 * label, then adjusts the row by position: the HMBK icon follows the mode that CFPick.refresh
 * sets, and the SSDC row is greyed and disabled in archive mode, matching what isEnabled reports.
 */
package fox.android.css;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import jargon.android.view.LabelView;
import jargon.android.x.DBG;

import java.util.ArrayList;

class CFPickAdapter extends ArrayAdapter<String>
{
	final static int MODE_HOME = 0;
	final static int MODE_BACK = 1;

	/**
	 * One cached row per position, sized once from the list length at construction.
	 */
	private final View[] views;
    private final ArrayList<String> items;
    private int mode = MODE_HOME;
    
    CFPickAdapter(Context context , ArrayList<String> items)
    {
        super(context , R.layout.pickitem , items);
        
        this.items = items;
        this.views = new View[items.size()];
    }
    
    @Override
    public View getView(int position , View convertView , ViewGroup parent)
    {
        View view = null;
        
        try
        {
            // Because rows are cached, each position is inflated once, so the sync indicator setup
            // below runs only on the first request for that row.
            view = views[position];
            
            if (view == null)
            {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                view = inflater.inflate(R.layout.pickitem , parent , false);
                views[position] = view;

                if (position == CFPick.SYNC)
                {
                	FrameLayout pickitemholder = (FrameLayout) view.findViewById(R.id.pickitemholder);
                	((Activity) getContext()).getLayoutInflater().inflate(R.layout.picksyncstatusindicator , pickitemholder );

                	View picksyncstatusindicator = pickitemholder.findViewById(R.id.picksyncstatusindicator);
                	picksyncstatusindicator.requestFocus();
                	picksyncstatusindicator.setEnabled(false);
                	
                	// Hides any previous indicator before replacing the shared reference, so the
                	// one in this row becomes the live indicator; the spinner reference is cleared
                	// with it.
                	if (Consolation.syncstatusindicator != null)
                		Consolation.invisible(Consolation.syncstatusindicator);
                	
                	Consolation.syncstatusindicator = picksyncstatusindicator;
                	Consolation.spinner = null;
                }
            }
            String text        = items.get(position);
            
            boolean secondscreen   = text.equalsIgnoreCase(CSSApplication.instance.getResources().getString(R.string.second_screen));
            boolean archivemode    = ((CSSController.instance.queryConsoleMode() == CSS.CONSOLE_MODE_ARCHIVE) ? true : false);

            if (secondscreen == true && archivemode == true)
            {
                text = "" + CSSApplication.instance.getResources().getString(R.string.second_screen);
            }
            
            LabelView labelview = (LabelView) view.findViewById(R.id.pickitemlabelview);
            // Re-enabled on every call; adjust_ssdc may disable it again for the SSDC row.
            labelview.setText       (text);
            labelview.setEnabled    (true);
            
            switch (position)
            {
            case CFPick.HMBK:
                adjust_hmbk(view);
                break;
            case CFPick.SYNC:
                adjust_sync(view);
                break;
            case CFPick.OPTS:
                adjust_opts(view);
                break;
            case CFPick.SSDC:
                adjust_ssdc(view , labelview);
                break;
            }
            
        }
        catch (Exception x)
        {
            DBG.msg(x);
        }
        
        return (view);
    }
    
    @Override
    public boolean isEnabled(int position)
    {
        boolean archivemode    = ((CSSController.instance.queryConsoleMode() == CSS.CONSOLE_MODE_ARCHIVE) ? true : false);

        // Only the SSDC row in archive mode reports disabled; for example, position 3 in archive
        // mode gives false, position 0 gives true.
        return (archivemode == true && position == CFPick.SSDC) ? false : true;
    }
    
    int getMode()
    {
        return (mode);
    }
    
    void setMode(int mode)
    {
        this.mode = mode;
    }
    
    private void adjust_hmbk(View view)
    {
        ImageView pickimageview = (ImageView) view.findViewById(R.id.pickimageview);
        
        // A mode other than these two leaves the image as it was.
        switch (mode)
        {
        case MODE_HOME:
            pickimageview.setImageResource(R.drawable.home);
            break;
        case MODE_BACK:
            pickimageview.setImageResource(R.drawable.back);
            break;
        }
    }
    
    private void adjust_sync(View view)
    {
    }
    
    private static void adjust_ssdc(View view , LabelView labelview)
    {   	
    	boolean archivemode = CSSController.instance.queryConsoleMode() == CSS.CONSOLE_MODE_ARCHIVE;
    	if (archivemode)
    	{
    		view.setEnabled(false);
    		// An alpha of 127 out of 255 draws the background at about half opacity; 255 restores
    		// it fully.
    		view.getBackground().setAlpha(127);
    		labelview.setEnabled(false);
    	}
    	else
    	{
    		view.setEnabled(true);
    		view.getBackground().setAlpha(255);
    		labelview.setEnabled(true);
    	}
    }
    
    private static void adjust_opts(View view)
    {
        ImageView pickimageview = (ImageView) view.findViewById(R.id.pickimageview);
        pickimageview.setImageResource(R.drawable.options_conceal);
    }
}
