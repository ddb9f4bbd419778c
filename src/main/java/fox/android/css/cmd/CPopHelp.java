/*
 * Passes the "button" argument unchanged to the controller's help popup request, with no check of
 * its value.
 */
package fox.android.css.cmd;

import fox.android.css.CSSController;

import jargon.android.x.Circumstance;
import jargon.android.x.Command;

public class CPopHelp implements Command {

	@Override
	public void invoke(Circumstance cx) {
		
		CSSController.instance.requestPopHelp(cx.arguments.getArgument("button"));
	}

}
