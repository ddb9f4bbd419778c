/*
 * Shows a list of content choices and, when one is tapped, places the chosen content into the
 * first or second content tier. The choice depends on which container holds this fragment. Row
 * labels and class names come from two resource arrays read in step, so row i's label pairs with
 * the class named at index i. A tap turns that name into a class and logs an analytics event for
 * four known classes. Favorites gets extra handling, and the same content is kept from filling
 * both tiers. The fragment listens for actions only between onResume and onPause, and
 * ACTION_CONTENT redraws the rows.
 */
package fox.android.css;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import jargon.android.x.Actions;
import jargon.android.x.DBG;

import java.util.ArrayList;
import java.util.Collections;

public class CFCustomize extends Content implements AdapterView.OnItemClickListener, Actions.Receiver {
	/**
	 * Row labels, empty until prepare() reads them from resources.
	 */
	private String[] items = new String[] {};
	/**
	 * Fully qualified class names parallel to items, resolved with Class.forName on click.
	 */
	private String[] contents = new String[] {};
	private ArrayList<String> alist;
	private ListView list;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.customize, container, false);
		// prepare() runs only when the inflated root is itself a ListView, so list stays unset
		// otherwise.
		if (view instanceof ListView) {
			list = (ListView) view;
			prepare();
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered only while resumed, so actions reach this fragment only while it is in the
		// foreground.
		Actions.register(getActivity(), this);
	}

	@Override
	public void onPause() {
		super.onPause();
		Actions.unregister(getActivity(), this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (view.isEnabled()) {
			try {
				// An unknown class name or a position past the array end throws and lands in the
				// catch below.
				Class<Content> c = (Class<Content>) Class.forName(contents[position]);
				
//				 analytics logging
				Class<CFFavoritesSidebar> f = CFFavoritesSidebar.class;
				Class<CFSecondScreen> s = CFSecondScreen.class;
				Class<CFSocial> social = CFSocial.class;
				Class<CFRemote> r = CFRemote.class;
				
				if(f.equals(c)) {
					GoogleAnalyticsManager.logEvent("sbmf");
					// The current panel content is recorded as the full-screen source first, so
					// CFFavorites can later send the panel back to it. Then the panel shows
					// CFFavorites and tier 2 is emptied.
					CSSController.instance.setFullScreenSource(CSSController.instance.queryContent("panel"));
					CSSController.instance.setContent("panel", (Class<Content>) Class.forName("fox.android.css.CFFavorites"));
					CSSController.instance.setContent("contentstier2", (Class<Content>) Class.forName("fox.android.css.CFEmpty"));
				}
				else if (s.equals(c)) {
					GoogleAnalyticsManager.logEvent("sbss");
				}
				else if (r.equals(c)) {
					GoogleAnalyticsManager.logEvent("sbr");
				}
				else if (social.equals(c)) {
					GoogleAnalyticsManager.logEvent("sbsoc");
				}
				
				
				// getId() gives this fragment's id, which for a fragment added into a container is
				// that container's id, so it tells which tier this list drives.
				switch (getId()) {
				case R.id.contentstier1fragment:
					// If tier 2 already shows the chosen class, tier 1 gets CFEmpty instead. For
					// example, tapping a class that tier 2 already holds leaves tier 1 blank.
					if (c.equals(CSSController.instance.queryContent("contentstier2"))) {
						c = (Class<Content>) Class.forName("fox.android.css.CFEmpty");
					}
					
					/* if favorites, remove from cont 2 */
					if (c.isAssignableFrom(CFFavoritesSidebar.class)) {
						// isAssignableFrom is true when c is CFFavoritesSidebar or one of its
						// supertypes.
						CSSController.instance.setContent("contentstier2", (Class<Content>) Class.forName("fox.android.css.CFEmpty"));
					}
					
					CSSController.instance.requestContent("contentstier1", c);
					break;
				case R.id.contentstier2fragment:
					if (c.equals(CSSController.instance.queryContent("contentstier1"))) {
						c = (Class<Content>) Class.forName("fox.android.css.CFEmpty");
					}
					
					/* if favorites, remove from cont 2 and move to cont 1*/
					if (c.isAssignableFrom(CFFavoritesSidebar.class)) {
						CSSController.instance.setContent("contentstier2", (Class<Content>) Class.forName("fox.android.css.CFEmpty"));
						// The break skips the tier 2 request below, so favorites is placed in tier
						// 1 even though this list drives tier 2.
						CSSController.instance.requestContent("contentstier1", c);
						break;
					}
					
					CSSController.instance.requestContent("contentstier2", c);
					break;
				// Ids other than the two tier containers place nothing.
				default:
					break;
				}
			} catch (Exception x) {
				// Steps already taken, such as analytics logging or the favorites panel switch,
				// stay in effect when a later step throws.
				DBG.msg(x);
			}
		}
	}

	@Override
	public void action(final int action) {
		switch (action) {
		case CSS.ACTION_CONTENT:
			// invalidateViews redraws every visible row without changing the adapter data.
			list.invalidateViews();
			break;
		default:
			break;
		}
	}

	private void prepare() {
		items = getResources().getStringArray(R.array.customizeitems);
		contents = getResources().getStringArray(R.array.customizecontents);
		alist = new ArrayList<String>();
		// alist is a copy of items, and the adapter reads its rows from it.
		Collections.addAll(alist, items);
		list.setAdapter(new CFCustomizeAdapter(getActivity(), alist));
		list.setOnItemClickListener(this);
	}
}
