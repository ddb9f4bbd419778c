/*
 * Sends "archives" or "syncmovie" destinations to their transition requests. Any other value,
 * including a missing one, does nothing, because the literal is the receiver of equals.
 */
package fox.android.css.cmd;

import fox.android.css.CSSController;

import jargon.android.x.Circumstance;
import jargon.android.x.Command;

public class CTransition implements Command {

	@Override
	public void invoke(Circumstance cx) {
		
		String destination = cx.arguments.getArgument("destination");
		
		if ("archives".equals(destination)) {
			
			CSSController.instance.requestTransitionArchives();
		}
		
		else if ("syncmovie".equals(destination)) {
			
			CSSController.instance.requestTransitionSyncmovie();
		}
	}

}
