/*
 * Builds the category list from string arrays chosen by the controller's manual sync mode, and
 * lets the user switch each category through CSSController. The list has a fixed header that
 * cannot be clicked, so list positions run one ahead of array indexes. A toggle asks the
 * controller to reflect and apply the filters; while resumed, the page listens for
 * ACTION_REFLECT_FILTERS and redraws its rows, so each check box shows the controller's state and
 * not one kept by the box.
 */
package fox.android.css;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import jargon.android.x.Actions;

/**
 * Event-category filter page. Each category of the current cut is a row with a check box; tapping
 * a row turns the category on or off, and the wheel and second-screen list apply the change.
 * Entries starting with "*" are headings, not categories.
 */
public class CFOptionsFilters extends Content implements AdapterView.OnItemClickListener, Actions.Receiver {
	/**
	 * filters[i] is the category key shown under the name localized[i]; both arrays keep the same
	 * order and length.
	 */
	private String[] filters = new String[] {};
	private String[] localized = new String[] {};
	private ListView list;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.optionsfilter, container, false);
		list = (ListView) view.findViewById(R.id.filterlist);
		View header = inflater.inflate(R.layout.optionsfilterheadingitem, list, false);
		((TextView) header.findViewById(R.id.filterheadingtext)).setText(R.string.filter_header);
		// isSelectable false keeps the header out of clicks, so onItemClick sees category rows
		// only.
		list.addHeaderView(header, null, false);
		// Needs list set above; it runs on every view creation, so the arrays follow the sync mode
		// in force at that moment.
		prepare();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with unregister in onPause, so reflect actions reach this page only while it is
		// resumed.
		Actions.register(getActivity(), this);
	}

	@Override
	public void onPause() {
		super.onPause();
		Actions.unregister(getActivity(), this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Subtracts the header count: with one header, a tap on list position 3 switches
		// filters[2].
		String filter = filters[position - list.getHeaderViewsCount()];
		// A category never set counts as on, as in CSSEventManager.getCurrentEvents.
		CSSController.instance.setFilter(filter, Boolean.FALSE.equals(CSSController.instance.queryFilter(filter)));
		// setFilter only records the switch; these two requests make the views redraw and the
		// event lists use the new set.
		CSSController.instance.requestReflectFilters();
		CSSController.instance.requestApplyFilters();
	}

	@Override
	public void action(int action) {
		switch (action) {
		case CSS.ACTION_REFLECT_FILTERS:
			// invalidateViews redraws every row, and getView reads each check box again from
			// queryFilter.
			list.invalidateViews();
			break;
		default:
			break;
		}
	}

	/**
	 * The rogue cut, whose events come from the rogue list, has its own categories.
	 */
	private void prepare() {
		boolean rogue = (CSSController.instance.queryManualSyncFeature() == CSS.MANUAL_MODE_ROGUE);
		// Both arrays are picked by the same flag, so filters and localized stay in step.
		filters = getResources().getStringArray(rogue ? R.array.rogue_filters : R.array.filters);
		localized = getResources().getStringArray(rogue ? R.array.rogue_filterslocalized : R.array.filterslocalized);
		list.setAdapter(new FilterAdapter(getActivity()));
		list.setOnItemClickListener(this);
	}

	private class FilterAdapter extends ArrayAdapter<String> {

		FilterAdapter(Context context) {
			super(context, R.layout.optionsfilteritem, localized);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is never reused; each call inflates a new row, so a heading row is never
			// handed back for a category position.
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view;
			if (!isEnabled(position)) {
				view = inflater.inflate(R.layout.optionsfilterheadingitem, parent, false);
				((TextView) view.findViewById(R.id.filterheadingtext)).setText(localized[position]);
			} else {
				view = inflater.inflate((Configuration.isLargeScreen() ? R.layout.optionsfilteritem : R.layout.optionsfilteritem_ms), parent, false);
				((TextView) view.findViewById(R.id.filtertext)).setText(localized[position]);
				((CheckBox) view.findViewById(R.id.filtercheck)).setChecked(!Boolean.FALSE.equals(CSSController.instance.queryFilter(filters[position])));
			}
			return view;
		}

		@Override
		public boolean isEnabled(int position) {
			// A key starting with "*" marks a heading: disabled, so the list reports no clicks on
			// it, and getView gives it the heading layout.
			return !filters[position].startsWith("*");
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Returning false makes the ListView ask isEnabled for each row.
			return false;
		}
	}
}
