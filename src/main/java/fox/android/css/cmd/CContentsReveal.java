/*
 * Command that logs the sbo analytics event, then asks the controller to reveal the contents.
 */
package fox.android.css.cmd;

import fox.android.css.CSSController;
import fox.android.css.GoogleAnalyticsManager;

import jargon.android.x.Circumstance;
import jargon.android.x.Command;

public class CContentsReveal implements Command {
	@Override
	public void invoke(Circumstance circumstance) {
		GoogleAnalyticsManager.logEvent("sbo");
		CSSController.instance.requestRevealContents();
	}
}
