/*
 * Builds each row of the content list by inflating a fresh item layout and showing the label at
 * that position with the sidebar item background.
 */
package fox.android.css;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

class CFCustomizeAdapter extends ArrayAdapter<String> {
	private final ArrayList<String> items;

	CFCustomizeAdapter(Context context, ArrayList<String> items) {
		super(context, R.layout.customizeitem, items);
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// convertView is ignored, so each call inflates a new row and nothing carries over from a
		// recycled row.
		View view = inflater.inflate(R.layout.customizeitem, parent, false);
		TextView textview = (TextView) view.findViewById(R.id.customizeitem);
		String item = items.get(position);
		textview.setBackgroundResource(R.drawable.look_sidebaritem);
		textview.setText(item);
		return view;
	}

	@Override
	public boolean isEnabled(int position) {
		// Every position reports enabled, so the list treats every row as clickable.
		return true;
	}
}
