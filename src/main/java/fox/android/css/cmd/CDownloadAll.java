/*
 * Command that logs sbmfda when the panel shows CFFavorites and sdla otherwise. In both cases it
 * then calls the controller's requestDownloadAllPop.
 */
package fox.android.css.cmd;

import fox.android.css.CFFavorites;
import fox.android.css.CSSController;
import fox.android.css.GoogleAnalyticsManager;

import jargon.android.x.Circumstance;
import jargon.android.x.Command;

public class CDownloadAll implements Command {
	@Override
	public void invoke(Circumstance circumstance) {
		if (CFFavorites.class.equals(CSSController.instance.queryContent("panel"))) {
			GoogleAnalyticsManager.logEvent("sbmfda");
		} else {
			GoogleAnalyticsManager.logEvent("sdla");
		}
		CSSController.instance.requestDownloadAllPop();
	}
}
