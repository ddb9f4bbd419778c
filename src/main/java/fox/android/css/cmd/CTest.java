/*
 * Logs the circumstance's arguments, reference id and user. It then calls getInstagramPosts with a
 * fixed id string and the number 100.
 */
package fox.android.css.cmd;

import fox.android.css.SocialManager;

import jargon.android.x.Circumstance;
import jargon.android.x.Command;
import jargon.android.x.DBG;

public class CTest implements Command {

	@Override
	public void invoke(Circumstance cx) {

		DBG.msg("CTest.invoke " + cx.arguments + " " + cx.referenceid + " " + cx.user);
		
		SocialManager.instance.getInstagramPosts("401420930", 100);
	}

}
