/*
 * Builds a MutantFeatureLink for the "x1_name" key from the application's base context and opens
 * its link in the browser.
 */
package fox.android.css.cmd;

import fox.android.css.CSSApplication;
import fox.android.css.CSSController;
import fox.android.css.GoogleAnalyticsManager;
import fox.android.css.models.MutantFeatureLink;

import jargon.android.x.Circumstance;
import jargon.android.x.Command;

public class CPreOrder implements Command {

	@Override
	public void invoke(Circumstance cx) {
		
		MutantFeatureLink link = new MutantFeatureLink(CSSApplication.instance.getBaseContext(), "x1_name");
		
		// With no link, nothing is opened and no analytics event is logged.
		if (link.getLink() != null ) {
			CSSController.instance.requestLaunchBrowser(link.getLink());
			GoogleAnalyticsManager.logCerebro("B", "xg");
		}
	}
}
