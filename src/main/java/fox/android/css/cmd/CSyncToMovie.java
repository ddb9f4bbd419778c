/*
 * Calls the controller's requestSync with true; the circumstance is not read.
 */
package fox.android.css.cmd;

import fox.android.css.CSSController;

import jargon.android.x.Circumstance;
import jargon.android.x.Command;

public class CSyncToMovie implements Command {

	@Override
	public void invoke(Circumstance cx) {
		
		CSSController.instance.requestSync(true);
	}

}
