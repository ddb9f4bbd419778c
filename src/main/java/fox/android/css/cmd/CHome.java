/*
 * Command that shows CFHome in the panel. It logs ssh unless the console is in archive mode. The
 * event is logged even when the switch is then skipped because queryVideoPrefetch reports true.
 * Any exception is caught and only logged.
 */
package fox.android.css.cmd;

import fox.android.css.CFHome;
import fox.android.css.CSS;
import fox.android.css.CSSController;
import fox.android.css.Content;
import fox.android.css.GoogleAnalyticsManager;

import jargon.android.x.Circumstance;
import jargon.android.x.Command;
import jargon.android.x.DBG;

public class CHome implements Command {
	@SuppressWarnings("unchecked")
	@Override
	public void invoke(Circumstance circumstance) {
		try {
			if (CSSController.instance.queryConsoleMode() != CSS.CONSOLE_MODE_ARCHIVE) {
				GoogleAnalyticsManager.logEvent("ssh");
			}
			if (CSSController.instance.queryVideoPrefetch()) {
				return;
			}
			Class<Content> home = (Class<Content>) Class.forName(CFHome.class.getName());
			CSSController.instance.requestContent("panel", home);
		} catch (Exception x) {
			DBG.msg(x);
		}
	}
}
