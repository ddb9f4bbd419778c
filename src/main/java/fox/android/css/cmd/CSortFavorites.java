/*
 * Translates the "sort" argument into a CFFavorites sort constant, logs the chosen sort and asks
 * the controller to re-sort favorites.
 */
package fox.android.css.cmd;

import fox.android.css.CFFavorites;
import fox.android.css.CSSController;
import fox.android.css.GoogleAnalyticsManager;

import jargon.android.x.Circumstance;
import jargon.android.x.Command;

public class CSortFavorites implements Command {

	@Override
	public void invoke(Circumstance cx) {
		
		String sort = cx.arguments.getArgument("sort");
		
		// Name sort is the default, so an unrecognised value still requests SORT_NAME but logs no
		// event.
		int type = CFFavorites.SORT_NAME;
		
		if (sort.equals("name")) {
			type = CFFavorites.SORT_NAME;
			GoogleAnalyticsManager.logEvent("sbmfsn");
		} else if (sort.equals("size")) {
			type = CFFavorites.SORT_SIZE;
			GoogleAnalyticsManager.logEvent("sbmfss");
		}
		
		CSSController.instance.requestSortFavorites(type);
	}

}
