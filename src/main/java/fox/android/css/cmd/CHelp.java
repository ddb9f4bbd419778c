/*
 * Command that parses "helpid" as an integer, logs sh only for PopupHelp.POPUP_HELP, and requests
 * that help.
 */
package fox.android.css.cmd;

import fox.android.css.CSSController;
import fox.android.css.GoogleAnalyticsManager;
import fox.android.css.view.PopupHelp;

import jargon.android.x.Circumstance;
import jargon.android.x.Command;

public class CHelp implements Command {
	@Override
	public void invoke(Circumstance circumstance) {
		String id = circumstance.arguments.getArgument("helpid");
		// A non-numeric id throws NumberFormatException, which this method does not catch.
		int helpid = Integer.parseInt(id);
		if (helpid == PopupHelp.POPUP_HELP) {
			GoogleAnalyticsManager.logEvent("sh");
		}
		CSSController.instance.requestHelp(helpid);
	}
}
