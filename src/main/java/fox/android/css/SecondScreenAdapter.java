/*
 * Supplies list rows for a list of SecondScreenEntry items, where positions in the chapters set
 * are chapter headers and the rest are items. Chapter rows use their own layout and are disabled.
 * The two view types make recycled views get reused only for the same kind of row. updateTimes
 * rewrites each item's info as a countdown in minutes and refreshes the list only when some text
 * changed.
 */
package fox.android.css;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.TreeSet;

class SecondScreenAdapter extends BaseAdapter {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_CHAPTER = 1;
    /**
     * The list uses view types as indexes, so the count must be one more than the highest type.
     */
    private static final int TYPE_MAX_COUNT = TYPE_CHAPTER + 1;
 
    /**
     * Holds positions in items, not entries. Both collections are kept by reference from the
     * constructor, so the caller's later changes show up here.
     */
    private final TreeSet<Integer> chapters;
    private final ArrayList<SecondScreenEntry> items;
    private final LayoutInflater inflater;

    @Override
    public int getCount(){
        return items.size();
    }
 
    @Override
    public Object getItem(int position){
        return items.get(position);
    }
 
    @Override
    public long getItemId(int position) {
    	return position;
    }
 
    @Override
    public int getItemViewType(int position){
        return chapters.contains(position) ? TYPE_CHAPTER : TYPE_ITEM;
    }

    @Override
    public boolean isEnabled(int position){
    	return !chapters.contains(position);
    }
    
    @Override
    public int getViewTypeCount(){
        return TYPE_MAX_COUNT;
    } 
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent){
    	ViewHolder holder;
    	View retview = convertView;
    	int type = getItemViewType(position);
    	
    	SecondScreenEntry entry = items.get(position);

    	// Chapter rows have no info text, so infotext stays null and is skipped below. The layout
    	// variant depends on Configuration.isLargeScreen.
    	if (convertView == null){
        	holder = new ViewHolder();
        	switch (type){
        	case TYPE_ITEM:
        		retview = inflater.inflate(Configuration.isLargeScreen() ? R.layout.secondscreenitem : R.layout.secondscreenitem_ms, parent, false);
        		holder.headertext = (TextView)retview.findViewById(R.id.secondscreentitle);
        		holder.infotext = (TextView)retview.findViewById(R.id.secondscreentimer);
        		holder.icon = (ImageView)retview.findViewById(R.id.secondscreenicon);
        		break;
    		case TYPE_CHAPTER:
    			retview = inflater.inflate(Configuration.isLargeScreen() ? R.layout.secondscreenchapter : R.layout.secondscreenchapter_ms, parent, false);
    			holder.headertext = (TextView)retview.findViewById(R.id.sschapternum);
        		holder.infotext = null;
    			holder.icon = (ImageView)retview.findViewById(R.id.sschapterthumb);
    			break;
        	}
        	if (retview != null) retview.setTag(holder);
        } else {
            // Recycling passes back only a view of the same type, so the holder's fields match
            // this row.
            holder = (ViewHolder)convertView.getTag();
        }

    	holder.headertext.setText(entry.header);
    	if (holder.infotext != null) holder.infotext.setText(entry.info);
    	holder.icon.setBackgroundResource(entry.iconresource);
    	
        return retview;
    }
    
    void updateTimes(long milis){
    	boolean changed = false;
    	for (SecondScreenEntry entry : items){
    		// The position is needed to check the chapters set, because it stores indexes.
    		int pos = items.indexOf(entry);
        	if (getItemViewType(pos) == TYPE_ITEM){
        		String info = "";
        		// Minutes are truncated, so a start 150000 ms ahead shows 2. An entry whose start
        		// time has passed gets empty info.
        		if (entry.starttime > milis){
        			int remainingmins = (int)((entry.starttime - milis) / 60000);
        			String prefix = CSSApplication.instance.getResources().getString(R.string.secondscreen_time_prefix);
        			String suffix = CSSApplication.instance.getResources().getString(R.string.secondscreen_time_suffix);
        			info = new StringBuilder(prefix).append(" ").append(remainingmins).append(" ").append(suffix).toString();
        		}
        		// The list is refreshed only if at least one info text actually changed.
        		if (!info.equals(entry.info)){
        			entry.info = info;
        			changed = true;
        		}
        	}
        }
    	if (changed) notifyDataSetChanged();
    }
    
    SecondScreenAdapter(Context context, ArrayList<SecondScreenEntry> items, TreeSet<Integer> chapters){
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.chapters = chapters;
    }
 
    static class ViewHolder {
    	public TextView headertext;
    	public TextView infotext;
        public ImageView icon;
    }
}
