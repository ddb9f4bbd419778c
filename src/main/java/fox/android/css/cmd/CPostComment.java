/*
 * Hands the circumstance's reference id and its "method" argument to the controller's social post
 * request.
 */
package fox.android.css.cmd;

import fox.android.css.CSSController;

import jargon.android.x.Circumstance;
import jargon.android.x.Command;
import jargon.android.x.DBG;

public class CPostComment implements Command {

	@Override
	public void invoke(Circumstance cx) {
		// Any exception from reading the argument or posting is caught and only logged, so invoke
		// never throws.
		try {
			String method = cx.arguments.getArgument("method");
			CSSController.instance.requestSocialPost(cx.referenceid, method);
		} catch (Exception x) {
			DBG.msg(x);
		}
	}
}
