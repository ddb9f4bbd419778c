/*
 * Reads the boolean "on" argument, with false as the fallback given to getArgumentBOOL, and passes
 * it to requestTrackerHelp.
 */
package fox.android.css.cmd;

import fox.android.css.CSSController;

import jargon.android.x.Circumstance;
import jargon.android.x.Command;

public class CTrackerHelp implements Command {

	@Override
	public void invoke(Circumstance cx) {
		
		boolean toggle = cx.arguments.getArgumentBOOL("on", false);
		
		CSSController.instance.requestTrackerHelp(toggle);
	}

}
