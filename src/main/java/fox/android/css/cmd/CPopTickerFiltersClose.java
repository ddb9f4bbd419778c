/*
 * Calls the controller's requestPopCBTickerFiltersClose with no arguments; the circumstance passed
 * in is not read.
 */
package fox.android.css.cmd;

import fox.android.css.CSSController;

import jargon.android.x.Circumstance;
import jargon.android.x.Command;

public class CPopTickerFiltersClose implements Command {

	@Override
	public void invoke(Circumstance cx) {
	
		CSSController.instance.requestPopCBTickerFiltersClose();
	}

}
