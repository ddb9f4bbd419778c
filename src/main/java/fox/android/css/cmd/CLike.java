/*
 * Command that passes the "likeid" argument to the controller's requestLike. Any exception thrown
 * along the way is caught and only logged through DBG.
 */
package fox.android.css.cmd;

import fox.android.css.CSSController;

import jargon.android.x.Circumstance;
import jargon.android.x.Command;
import jargon.android.x.DBG;

public class CLike implements Command {
	@Override
	public void invoke(Circumstance circumstance) {
		try {
			String likeable = circumstance.arguments.getArgument("likeid");
			CSSController.instance.requestLike(likeable);
		} catch (Exception x) {
			DBG.msg(x);
		}
	}
}
