/*
 * Command whose invoke does nothing and ignores its circumstance.
 */
package fox.android.css.cmd;

import jargon.android.x.Circumstance;
import jargon.android.x.Command;

public class CNull implements Command {
	@Override
	public void invoke(Circumstance circumstance) {
	}
}
