/*
 * A WOFPaneView that, after the base inflation, shows the bookmark view and hides both footer
 * views.
 */
package fox.android.css.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import fox.android.css.R;

import jargon.android.x.DBG;

public class WOFAPaneView extends WOFPaneView {
	public WOFAPaneView(Context context, AttributeSet atts) {
		super(context, atts);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// If a view is missing, the exception is logged and the views after it keep their state.
		try
		{
			findViewById(R.id.wofpanebookmark).setVisibility(View.VISIBLE);
			
			findViewById(R.id.wofpanefooter).setVisibility(View.INVISIBLE);
			findViewById(R.id.wofpanefooterbdid).setVisibility(View.INVISIBLE);
		}
		catch (Exception x)
		{
			DBG.msg(x);
		}
	}
}
