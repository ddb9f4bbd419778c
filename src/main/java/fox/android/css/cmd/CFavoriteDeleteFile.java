/*
 * Command that deletes nothing itself. It only raises the ALERT_DELETE alert through the
 * controller.
 */
package fox.android.css.cmd;

import fox.android.css.AlertManager;
import fox.android.css.CSSController;

import jargon.android.x.Circumstance;
import jargon.android.x.Command;

public class CFavoriteDeleteFile implements Command {
	@Override
	public void invoke(Circumstance circumstance) {
		CSSController.instance.requestAlert(AlertManager.ALERT_DELETE);
	}
}
