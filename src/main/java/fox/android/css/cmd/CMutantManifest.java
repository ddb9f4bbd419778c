/*
 * Command that switches the console to archive mode, places CFMutantManifest in the first tier,
 * then requests CFWof in the panel.
 */
package fox.android.css.cmd;

import fox.android.css.CFMutantManifest;
import fox.android.css.CFWof;
import fox.android.css.CSS;
import fox.android.css.CSSController;
import fox.android.css.Content;

import jargon.android.x.Circumstance;
import jargon.android.x.Command;
import jargon.android.x.DBG;

public class CMutantManifest implements Command {
	@SuppressWarnings("unchecked")
	@Override
	public void invoke(Circumstance circumstance) {
		try {
			// forName is given the name of a class already referenced here, so it resolves.
			// ClassNotFoundException is caught only because the language requires checked
			// exceptions to be handled.
			Class<Content> content = (Class<Content>) Class.forName(CFMutantManifest.class.getName());

			CSSController.instance.requestConsoleMode(CSS.CONSOLE_MODE_ARCHIVE);
			CSSController.instance.setContent("contentstier1", content);

			content = (Class<Content>) Class.forName(CFWof.class.getName());
			CSSController.instance.requestContent("panel", content);
		} catch (ClassNotFoundException e) {
			DBG.msg(e);
		}
	}
}
