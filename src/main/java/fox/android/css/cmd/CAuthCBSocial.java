/*
 * Command that reads the "source" argument and starts the controller's Facebook sign-in for "fb"
 * or its Twitter sign-in for "tw".
 */
package fox.android.css.cmd;

import fox.android.css.CSSController;

import jargon.android.x.Circumstance;
import jargon.android.x.Command;

public class CAuthCBSocial implements Command {
	@Override
	public void invoke(Circumstance circumstance) {
		String source = circumstance.arguments.getArgument("source");
		// The match is exact and case-sensitive; any other value, such as "FB", makes no call.
		if (source.equals("fb")) {
			CSSController.instance.requestCBAuthFacebook();
		} else if (source.equals("tw")) {
			CSSController.instance.requestCBAuthTwitter();
		}
	}
}
