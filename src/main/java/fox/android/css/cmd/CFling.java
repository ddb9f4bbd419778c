package fox.android.css.cmd;

import fox.android.css.AlertManager;
import fox.android.css.CSSController;
import fox.android.css.GoogleAnalyticsManager;
import fox.android.css.models.PlaybackStatus;

import jargon.android.x.Circumstance;
import jargon.android.x.Command;

public class CFling implements Command {
	@Override
	public void invoke(Circumstance circumstance) {
		
		int eventid = CSSController.instance.querySecondScreenEventId();
		// Every attempt is logged with the event id before any check, so failed attempts are
		// counted too.
		GoogleAnalyticsManager.logEvent("epftsE", "", eventid);
		
		// first, let's test if playback status exists and is fresh
		PlaybackStatus status = CSSController.instance.queryPlaybackStatus();
		if (status != null && status.fresh()) {
			// second, only fling while a feature or top-menu playlist is playing
			if (CSSController.instance.isFeaturePlaylist(status.playlistID) || CSSController.instance.isTopMenuPlaylist(status.playlistID)) {
				CSSController.instance.requestFling();
			}
		} else {
			// A missing or stale status shows alert 13 and logs the failure.
			CSSController.instance.requestAlert(AlertManager.ALERT_NODISC);
			GoogleAnalyticsManager.logEvent("ftseE", "", eventid);
		}
	}
}
