/*
 * Command that opens the favorites screen. It records the panel's current class as the full-screen
 * source, sets CFFavoritesSidebar in the first tier and CFEmpty in the second, then requests
 * CFFavorites in the panel.
 */
package fox.android.css.cmd;

import fox.android.css.CFEmpty;
import fox.android.css.CFFavorites;
import fox.android.css.CFFavoritesSidebar;
import fox.android.css.CSSController;
import fox.android.css.Content;

import jargon.android.x.Circumstance;
import jargon.android.x.Command;
import jargon.android.x.DBG;

public class CHomeFavorites implements Command {
	@SuppressWarnings("unchecked")
	@Override
	public void invoke(Circumstance circumstance) {
		try {
			// This must be read before the panel request below, so it holds the class shown before
			// favorites opened.
			CSSController.instance.setFullScreenSource(CSSController.instance.queryContent("panel"));
			CSSController.instance.setContent("contentstier1", (Class<Content>) Class.forName(CFFavoritesSidebar.class.getName()));
			CSSController.instance.setContent("contentstier2", (Class<Content>) Class.forName(CFEmpty.class.getName()));
			CSSController.instance.requestContent("panel", (Class<Content>) Class.forName(CFFavorites.class.getName()));
		} catch (Exception x) {
			DBG.msg(x);
		}
	}
}
