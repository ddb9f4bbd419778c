/*
 * Calls the controller's requestPopDownloadFirstViewClose and reads nothing from the circumstance.
 */
package fox.android.css.cmd;

import fox.android.css.CSSController;

import jargon.android.x.Circumstance;
import jargon.android.x.Command;

public class CPopDownloadFirstView implements Command {

	@Override
	public void invoke(Circumstance cx) {
		
		CSSController.instance.requestPopDownloadFirstViewClose();
	}

}
