/*
 * Command that asks the controller to expand the ticker when isInternetAvailable reports a
 * connection. Otherwise it raises the ALERT_INTERNET alert instead.
 */
package fox.android.css.cmd;

import fox.android.css.AlertManager;
import fox.android.css.CSSController;

import jargon.android.x.Circumstance;
import jargon.android.x.Command;

public class CExpandTicker implements Command {
	@Override
	public void invoke(Circumstance circumstance) {
		if (CSSController.isInternetAvailable()) {
			CSSController.instance.requestExpandCBTicker();
		} else {
			CSSController.instance.requestAlert(AlertManager.ALERT_INTERNET);
		}
	}
}
