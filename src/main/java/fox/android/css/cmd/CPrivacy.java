/*
 * Passes the string "tracker_help_privacy_url" to the controller's browser launch request; the
 * arguments are ignored.
 */
package fox.android.css.cmd;

import fox.android.css.CSSController;

import jargon.android.x.Circumstance;
import jargon.android.x.Command;

public class CPrivacy implements Command {

	@Override
	public void invoke(Circumstance cx) {
		
		CSSController.instance.requestLaunchBrowser("tracker_help_privacy_url");
	}

}
