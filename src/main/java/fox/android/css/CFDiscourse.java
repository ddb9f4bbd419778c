/*
 * Shows one discourse. It parses the current Discourse from the activity, shows its title, and
 * loads a bundled HTML page whose file name is the discourse ID padded with zeros to six digits.
 * The view is refreshed when ACTION_ARCHIVE_EVENT arrives. ACTION_BACK sends the panel back to the
 * recorded full-screen source. Actions arrive only between onResume and onPause.
 */
package fox.android.css;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import fox.android.css.models.Discourse;
import fox.android.css.models.DiscourseParser;

import jargon.android.x.Actions;
import jargon.android.x.DBG;

public class CFDiscourse extends Content implements Actions.Receiver {
	private TextView title;
	private WebView content;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		// A LARGE screen inflates the discourse layout alone. Any other size nests it inside the
		// contents_ms frame.
		int size = Configuration.getScreenSize();
		if (size == Configuration.LARGE) {
			view = inflater.inflate(R.layout.discource, container, false);
		} else {
			view = inflater.inflate(R.layout.contents_ms, container, false);
			ViewGroup contentsmframe = (ViewGroup) view.findViewById(R.id.contentsmsframe);
			// Inflating with a root and no attach flag adds the discourse layout into the frame,
			// so findViewById on the outer view still finds the title and web view.
			inflater.inflate(R.layout.discource, contentsmframe);
		}
		if (view != null) {
			title = (TextView) view.findViewById(R.id.discource_title);
			content = (WebView) view.findViewById(R.id.discourse_content);
			// Runs once the views are found, so the first discourse shows without waiting for an
			// action.
			updateDiscourse();
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered only while resumed.
		Actions.register(getActivity(), this);
	}

	@Override
	public void onPause() {
		super.onPause();
		Actions.unregister(getActivity(), this);
	}

	@Override
	public void action(int action) {
		switch (action) {
		case CSS.ACTION_ARCHIVE_EVENT:
			updateDiscourse();
			break;
		case CSS.ACTION_BACK:
			back();
			break;
		default:
			break;
		}
	}

	private void updateDiscourse() {
		Discourse discourse = DiscourseParser.parse(getActivity());
		// A null parse result leaves the title and page as they were.
		if (discourse != null) {
			if (title != null)
				title.setText(discourse.getTitle());
			String id = "" + discourse.getID();
			// Left padding with zeros: ID 42 becomes "000042", and IDs with six or more digits
			// stay unchanged.
			while (id.length() < 6)
				id = "0" + id;
			String path = getResources().getString(R.string.discoursepath) + id + ".html";
			if (content != null)
				content.loadUrl("file:///android_asset/" + path);
		}
	}

	/**
	 * With a LARGE screen this does nothing. Otherwise the panel returns to the recorded
	 * full-screen source.
	 */
	private static void back() {
		try {
			if(Configuration.getScreenSize() != Configuration.LARGE) {
				Class<Content> content = CSSController.instance.queryFullScreenSource();
				CSSController.instance.requestContent("panel", content);
			}
		} catch (Exception x) {
			DBG.msg(x);
		}
	}
}
