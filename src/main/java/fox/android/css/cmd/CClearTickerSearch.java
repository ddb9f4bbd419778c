/*
 * Command that clears the controller's ticker search and then calls requestTickerFilter, always in
 * that order.
 */
package fox.android.css.cmd;

import fox.android.css.CSSController;

import jargon.android.x.Circumstance;
import jargon.android.x.Command;

public class CClearTickerSearch implements Command {
	@Override
	public void invoke(Circumstance circumstance) {
		CSSController.instance.clearTickerSearch();
		CSSController.instance.requestTickerFilter();
	}
}
