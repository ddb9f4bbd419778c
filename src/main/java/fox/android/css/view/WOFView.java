/*
 * An AbsoluteLayout that recentres each child pane whenever its own bounds change, with custom
 * child drawing order enabled.
 */
package fox.android.css.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsoluteLayout;

import jargon.android.x.DBG;

public class WOFView extends AbsoluteLayout {
	
	public WOFView(Context context, AttributeSet atts) {
		super(context, atts);
		this.setChildrenDrawingOrderEnabled(true);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Unchanged bounds skip the recentring.
		if (changed)
			splay();
	}

	// centers every pane within this view
	private void splay() {
		try {
			int vw = getWidth();
			int vh = getHeight();
			// Halves are taken by shifting: for an 800x480 view and a 300x200 pane, x = 400 - 150
			// = 250 and y = 240 - 100 = 140.
			int hvw = vw >> 1;
			int hvh = vh >> 1;
			int numchildren = getChildCount();
			for (int n = 0; n < numchildren; ++n) {
				// Each child must be a WOFPaneView; any other child throws, which is logged and
				// ends the loop.
				WOFPaneView wofpaneview = (WOFPaneView) getChildAt(n);
				int pw = wofpaneview.getWidth();
				int ph = wofpaneview.getHeight();
				int hpw = pw >> 1;
				int hph = ph >> 1;
				AbsoluteLayout.LayoutParams wofpaneviewlayoutparams = (AbsoluteLayout.LayoutParams) wofpaneview.getLayoutParams();
				wofpaneviewlayoutparams.x = hvw - hpw;
				wofpaneviewlayoutparams.y = hvh - hph;
				// The panes were laid out before this, so they are laid out again at the new place.
				wofpaneview.setLayoutParams(wofpaneviewlayoutparams);
			}
		} catch (Exception x) {
			DBG.msg(x);
		}
	}
}
