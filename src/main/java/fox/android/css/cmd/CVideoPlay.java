/*
 * Calls the controller's requestVideoPlay, ignoring the circumstance and its arguments.
 */
package fox.android.css.cmd;

import fox.android.css.CSSController;

import jargon.android.x.Circumstance;
import jargon.android.x.Command;

public class CVideoPlay implements Command {

	@Override
	public void invoke(Circumstance circumstance) {
		
		CSSController.instance.requestVideoPlay();
	}

}
