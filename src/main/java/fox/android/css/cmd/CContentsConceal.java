/*
 * Command that logs the sbc analytics event, then asks the controller to conceal the contents.
 */
package fox.android.css.cmd;

import fox.android.css.CSSController;
import fox.android.css.GoogleAnalyticsManager;

import jargon.android.x.Circumstance;
import jargon.android.x.Command;

public class CContentsConceal implements Command {
	@Override
	public void invoke(Circumstance circumstance) {
		GoogleAnalyticsManager.logEvent("sbc");
		CSSController.instance.requestConcealContents();
	}
}
