/*
 * Acts only when a fresh playback status exists, the console mode is CONSOLE_MODE_SS and the
 * current playlist is a feature playlist.
 */
package fox.android.css.cmd;

import fox.android.css.CSS;
import fox.android.css.CSSController;
import fox.android.css.models.PlaybackStatus;

import jargon.android.x.Circumstance;
import jargon.android.x.Command;

public class CSync implements Command {

	@Override
	public void invoke(Circumstance cx) {
		
		PlaybackStatus ps = CSSController.instance.queryPlaybackStatus();
		
		if (ps == null || !ps.fresh()) {return;}
		
		boolean onspectator = (CSSController.instance.queryConsoleMode() == CSS.CONSOLE_MODE_SS);
		boolean onfeature = CSSController.instance.isFeaturePlaylist(ps.playlistID);
				
		if (!onspectator || !onfeature) {return;}
		
		// When sync is already on, the request toggles it; otherwise the sync popup is requested
		// instead.
		if (CSSController.instance.isSync()) {
			CSSController.instance.requestToggleSync();
		} else {
			CSSController.instance.requestSyncPopup();
		}
	}

}
