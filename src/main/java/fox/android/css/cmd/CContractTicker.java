/*
 * A Command that calls CSSController's requestContractCBTicker when invoked and ignores the
 * circumstance.
 */
package fox.android.css.cmd;

import fox.android.css.CSSController;

import jargon.android.x.Circumstance;
import jargon.android.x.Command;

public class CContractTicker implements Command {
	@Override
	public void invoke(Circumstance circumstance) {
		CSSController.instance.requestContractCBTicker();
	}
}
