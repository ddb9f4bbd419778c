/*
 * Inflates its chrome into itself once its own XML is inflated, choosing the layout by screen
 * size.
 */
package fox.android.css.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import fox.android.css.Configuration;
import fox.android.css.R;

/**
 * A pane of the wheel: holds the pane chrome (header, bookmark, footer) for the screen size.
 */
public class WOFPaneView extends RelativeLayout {
	public WOFPaneView(Context context, AttributeSet atts) {
		super(context, atts);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The default for sizes other than SMALL and MEDIUM, which have their own layouts.
		int paneLayout = R.layout.wofpane;

		switch(Configuration.getScreenSize())
		{
			case Configuration.SMALL:
				paneLayout = R.layout.wofpane_s;
				break;
			case Configuration.MEDIUM:
				paneLayout = R.layout.wofpane_m;
				break;
		}
		// attachToRoot true appends the layout's content after any children declared in XML, so
		// those children draw beneath the chrome.
		LayoutInflater.from(getContext()).inflate(paneLayout, this, true);
	}
}
