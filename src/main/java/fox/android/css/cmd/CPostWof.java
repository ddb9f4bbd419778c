/*
 * Passes the "method" argument to the controller's requestWofPost.
 */
package fox.android.css.cmd;

import fox.android.css.CSSController;

import jargon.android.x.Circumstance;
import jargon.android.x.Command;
import jargon.android.x.DBG;

public class CPostWof implements Command {

	@Override
	public void invoke(Circumstance cx) {
		// Exceptions from the lookup or the post are logged through DBG and go no further.
		try {
		String method = cx.arguments.getArgument("method");
		CSSController.instance.requestWofPost(method);
		} catch (Exception x) {
			DBG.msg(x);
		}
		
	}
}
