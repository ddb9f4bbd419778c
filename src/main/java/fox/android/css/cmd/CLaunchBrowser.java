/*
 * Command that passes the "url" argument straight to the controller's requestLaunchBrowser,
 * without checking its value first.
 */
package fox.android.css.cmd;

import fox.android.css.CSSController;

import jargon.android.x.Circumstance;
import jargon.android.x.Command;

public class CLaunchBrowser implements Command {
	@Override
	public void invoke(Circumstance circumstance) {
		String url = circumstance.arguments.getArgument("url");
		CSSController.instance.requestLaunchBrowser(url);
		url.equals("demo_url");
	}
}
