/*
 * Command that forwards any invocation to the controller's requestFavoriteSaveFile, ignoring its
 * circumstance.
 */
package fox.android.css.cmd;

import fox.android.css.CSSController;

import jargon.android.x.Circumstance;
import jargon.android.x.Command;

public class CFavoriteSaveFile implements Command {
	@Override
	public void invoke(Circumstance circumstance) {
		CSSController.instance.requestFavoriteSaveFile();
	}
}
