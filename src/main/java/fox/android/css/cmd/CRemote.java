package fox.android.css.cmd;

import fox.android.css.CSSController;
import fox.android.css.GoogleAnalyticsManager;
import fox.android.css.models.PlaybackStatus;

import jargon.android.x.Circumstance;
import jargon.android.x.Command;
import jargon.android.x.DBG;

public class CRemote implements Command {

	@Override
	public void invoke(Circumstance cx) {
		
		DBG.msg("remote: " + cx.arguments.getArgument("function"));
		
		String function = cx.arguments.getArgument("function");
		
		// Status is read once up front; only playpause, next and topmenu consult it.
		PlaybackStatus ps = CSSController.instance.queryPlaybackStatus();
		
		// A function that is not recognized, or is missing, sends and logs nothing.
		if ("playpause".equals(function)) {
			
			// A missing or stale status does not block, so the request goes out unchecked. When
			// fresh, the controller decides per playlistID.
			if (ps == null || !ps.fresh() || CSSController.instance.queryCanRemotePlayPause(ps.playlistID)) {	
				CSSController.instance.requestMessagePlayPause();
				
				// Rate is read after the request; rate 0 logs 5001, any other rate logs 5002.
				float rate = CSSController.instance.queryPlaybackRate();
				if (rate == 0) {
					GoogleAnalyticsManager.logEvent("sbruop", "", 5001);
				} else {
					GoogleAnalyticsManager.logEvent("sbruop", "", 5002);
				}
			}
		}
		
		else if ("fwd".equals(function)) {
			// Forward and rewind send the same magnitude, 10 and -10, with distinct log codes.
			CSSController.instance.requestMessageRate(10);
			
			GoogleAnalyticsManager.logEvent("sbruop", "", 5003);
		}
		
		else if ("rew".equals(function)) {
			CSSController.instance.requestMessageRate(-10);
			
			GoogleAnalyticsManager.logEvent("sbruop", "", 5004);
		}
		
		else if ("prev".equals(function)) {
			// In the plain key branches the logged value equals the key code sent. Prev is sent
			// without the check that gates next.
			CSSController.instance.requestMessageKey(424);
		
			GoogleAnalyticsManager.logEvent("sbruop", "", 424);
		}
		
		else if ("next".equals(function)) {
			if (ps == null || !ps.fresh() || CSSController.instance.queryCanRemoteSkipNext(ps.playlistID)) {
				CSSController.instance.requestMessageKey(425);
				
				GoogleAnalyticsManager.logEvent("sbruop", "", 425);
			}
		}
		
		else if ("up".equals(function)) {
			CSSController.instance.requestMessageKey(38);
		
			GoogleAnalyticsManager.logEvent("sbruop", "", 38);
		}
		
		else if ("down".equals(function)) {
			CSSController.instance.requestMessageKey(40);
		
			GoogleAnalyticsManager.logEvent("sbruop", "", 40);
		}
		
		else if ("left".equals(function)) {
			CSSController.instance.requestMessageKey(37);
		
			GoogleAnalyticsManager.logEvent("sbruop", "", 37);
		}
		
		else if ("right".equals(function)) {
			CSSController.instance.requestMessageKey(39);
		
			GoogleAnalyticsManager.logEvent("sbruop", "", 39);
		}
		
		else if ("enter".equals(function)) {
			CSSController.instance.requestMessageKey(10);
		
			GoogleAnalyticsManager.logEvent("sbruop", "", 10);
		}
		
		else if ("red".equals(function)) {
			CSSController.instance.requestMessageKey(55551);
		
			GoogleAnalyticsManager.logEvent("sbruop", "", 55551);
		}
		
		else if ("grn".equals(function)) {
			CSSController.instance.requestMessageKey(55553);
		
			GoogleAnalyticsManager.logEvent("sbruop", "", 55553);
		}
		
		else if ("blu".equals(function)) {
			CSSController.instance.requestMessageKey(55552);
		
			GoogleAnalyticsManager.logEvent("sbruop", "", 55552);
		}
		
		else if ("yel".equals(function)) {
			CSSController.instance.requestMessageKey(55554);
		
			GoogleAnalyticsManager.logEvent("sbruop", "", 55554);
		}
		
		else if ("topmenu".equals(function)) {
			if (ps == null || !ps.fresh() || CSSController.instance.queryCanRemoteTopMenu(ps.playlistID)) {
				CSSController.instance.requestMessageKey(55555);
				
				GoogleAnalyticsManager.logEvent("sbruop", "", 55555);
			}
		}
		
		else if ("popmenu".equals(function)) {
			CSSController.instance.requestMessageKey(461);
			GoogleAnalyticsManager.logEvent("sbruop", "", 461);				
		}
		
		else if ("stepback".equals(function)) {
			// Step commands log 5006 and 5005 rather than a key code.
			CSSController.instance.requestMessageStepBack();
			
			GoogleAnalyticsManager.logEvent("sbruop", "", 5006);
		}
		
		else if ("stepforward".equals(function)) {
			CSSController.instance.requestMessageStepForward();
			
			GoogleAnalyticsManager.logEvent("sbruop", "", 5005);
		}
		
	}

}
