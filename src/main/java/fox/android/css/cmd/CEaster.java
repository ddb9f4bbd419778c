/*
 * Command that calls requestEaster only while the controller's queryLocked reports true; otherwise
 * invoking it has no effect.
 */
package fox.android.css.cmd;

import fox.android.css.CSSController;

import jargon.android.x.Circumstance;
import jargon.android.x.Command;

public class CEaster implements Command {
	@Override
	public void invoke(Circumstance circumstance) {
		if (CSSController.instance.queryLocked()) {
			CSSController.instance.requestEaster();
		}
	}
}
