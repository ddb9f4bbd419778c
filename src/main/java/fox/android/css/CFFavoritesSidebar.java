/*
 * Lists every favorites category and acts as a toggle filter. Tapping a row marks it selected and
 * asks the controller to filter favorites by that category. Tapping the selected row again
 * unselects it and clears the filter. The selected field holds the one row view that is selected
 * now.
 */
package fox.android.css;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import fox.android.css.models.WSSCategoryManager;

import jargon.android.x.DBG;

import java.util.ArrayList;
import java.util.Collections;

public class CFFavoritesSidebar extends Content implements AdapterView.OnItemClickListener {
	/**
	 * The row view currently selected, or null when no category filter is chosen.
	 */
	private View selected;
	private ListView list;
	private ArrayList<String> alist;
	private ArrayAdapter<String> adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate((Configuration.isLargeScreen() ? R.layout.favoritessidebar : R.layout.favoritessidebar_ms), container, false);
		// The large layout can be the list itself, while the other layout holds it under an id.
		// Both paths end in prepare().
		if (view instanceof ListView) {
			list = (ListView) view;
			prepare();
		} else {
			list = (ListView) view.findViewById(R.id.favoritessiderbar);
			prepare();
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onItemClick(AdapterView<?> aview, View view, int pos, long arg3) {
		if (view.isEnabled()) {
			try {
				boolean sel = true;
				String category = null;
				// Tapping the selected row again turns the filter off. Tapping another row moves
				// the selection to it.
				if (selected != null && view.equals(selected)) {
					/* unselect */
					sel = false;
					selected = null;
				} else {
					if (selected != null) selected.setSelected(false);
					selected = view;
					GoogleAnalyticsManager.logEvent("sbmfF", "" + pos, 0);
				}
				view.setSelected(sel);
				// The category at the tapped position, or null to show every favorite.
				category = (sel ? adapter.getItem(pos) : null);
				CSSController.instance.requestFavoritesFilter(category);
			} catch (Exception x) {
				DBG.msg(x);
			}
		}
	}


	private void prepare() {
		alist = new ArrayList<String>();
		// The categories come from WSSCategoryManager each time the view is created.
		Collections.addAll(alist, WSSCategoryManager.instance.getAllCategories()); 
		adapter = new CFFavoritesSidebarAdapter(getActivity(), alist);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
	}
	
}
