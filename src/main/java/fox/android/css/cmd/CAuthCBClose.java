/*
 * Command that forwards any invocation to the controller's requestCBAuthClose, ignoring the
 * circumstance it receives.
 */
package fox.android.css.cmd;

import fox.android.css.CSSController;

import jargon.android.x.Circumstance;
import jargon.android.x.Command;

public class CAuthCBClose implements Command {
	@Override
	public void invoke(Circumstance circumstance) {
		CSSController.instance.requestCBAuthClose();
	}
}
