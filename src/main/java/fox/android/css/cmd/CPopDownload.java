/*
 * Reads the popup's "button" argument, maps the names cancel, close, delete, start and resume onto
 * the matching PopupDownloadAll action, and passes that action to the shared controller.
 */
package fox.android.css.cmd;

import fox.android.css.CSSController;
import fox.android.css.PopupDownloadAll;

import jargon.android.x.Circumstance;
import jargon.android.x.Command;

public class CPopDownload implements Command {

	@Override
	public void invoke(Circumstance cx) {
		
		String button = cx.arguments.getArgument("button");
		
		// Any other button name leaves action null, and the null is still handed to
		// requestPopDownload.
		PopupDownloadAll.ACTION action = null;
		if (button.equals("cancel")) {
			action = PopupDownloadAll.ACTION.cancel;
		} else if (button.equals("close")) {
			action = PopupDownloadAll.ACTION.close;
		} else if (button.equals("delete")) {
			action = PopupDownloadAll.ACTION.delete;
		} else if (button.equals("start")) {
			action = PopupDownloadAll.ACTION.start;
		} else if (button.equals("resume")) {
			action = PopupDownloadAll.ACTION.resume;
		}
		
		CSSController.instance.requestPopDownload(action);
	}

}
