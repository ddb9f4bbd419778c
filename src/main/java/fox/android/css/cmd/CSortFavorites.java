package fox.android.css.cmd;

import fox.android.css.CSSController;
import fox.android.css.GoogleAnalyticsManager;

import jargon.android.x.Circumstance;
import jargon.android.x.Command;

public class CSortFavorites implements Command {

	@Override
	public void invoke(Circumstance cx) {
		
		String sort = cx.arguments.getArgument("sort");
		
		// 0 sorts by name, 1 by size
		int type = 0;
		
		if (sort.equals("name")) {
			type = 0;
			GoogleAnalyticsManager.logEvent("sbmfsn");
		} else if (sort.equals("size")) {
			type = 1;
			GoogleAnalyticsManager.logEvent("sbmfss");
		}
		
		CSSController.instance.requestSortFavorites(type);
	}

}
