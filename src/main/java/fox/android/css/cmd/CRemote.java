/*
 * Turns a remote-control "function" argument into one controller message and one analytics event
 * under the "sbruop" name. The playback status is read once before dispatch. Only the playpause,
 * next and topmenu branches consult it. In those branches a fresh status whose playlist the
 * controller refuses suppresses both the message and the event. Arrow, colour, menu and skip
 * functions send a CSS key code and log that same code as the event value. Playpause, fwd, rew and
 * the two step functions send dedicated messages and log values from 5001 to 5006. A missing or
 * unmatched function only produces the debug line.
 */
package fox.android.css.cmd;

import fox.android.css.CSS;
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
		
		// ps may be null here; every branch that reads it tests for null before touching
		// playlistID.
		PlaybackStatus ps = CSSController.instance.queryPlaybackStatus();
		
		if ("playpause".equals(function)) {
			
			// A missing or stale status does not block, so the request goes out unchecked. When
			// fresh, the controller decides per playlistID.
			if (ps == null || !ps.fresh() || CSSController.instance.queryCanRemotePlayPause(ps.playlistID)) {	
				CSSController.instance.requestMessagePlayPause();
				
				// The rate is read after the play/pause request is sent. A rate of exactly 0 logs
				// 5001 and any other rate logs 5002.
				float rate = CSSController.instance.queryPlaybackRate();
				if (rate == 0) {
					GoogleAnalyticsManager.logEvent("sbruop", "", 5001);
				} else {
					GoogleAnalyticsManager.logEvent("sbruop", "", 5002);
				}
			}
		}
		
		else if ("fwd".equals(function)) {
			// Fast forward and rewind send a signed rate of 10 or -10 rather than a key code,
			// logged as 5003 and 5004.
			CSSController.instance.requestMessageRate(10);
			
			GoogleAnalyticsManager.logEvent("sbruop", "", 5003);
		}
		
		else if ("rew".equals(function)) {
			CSSController.instance.requestMessageRate(-10);
			
			GoogleAnalyticsManager.logEvent("sbruop", "", 5004);
		}
		
		else if ("prev".equals(function)) {
			// Skip back is sent without any playback status check, unlike skip next.
			CSSController.instance.requestMessageKey(CSS.VK_SKIPBACK);
		
			GoogleAnalyticsManager.logEvent("sbruop", "", CSS.VK_SKIPBACK);
		}
		
		else if ("next".equals(function)) {
			// A null or stale status lets skip next through. A fresh status defers to
			// queryCanRemoteSkipNext for its playlistID, and a refusal sends and logs nothing.
			if (ps == null || !ps.fresh() || CSSController.instance.queryCanRemoteSkipNext(ps.playlistID)) {
				CSSController.instance.requestMessageKey(CSS.VK_SKIPNEXT);
				
				GoogleAnalyticsManager.logEvent("sbruop", "", CSS.VK_SKIPNEXT);
			}
		}
		
		else if ("up".equals(function)) {
			CSSController.instance.requestMessageKey(CSS.VK_UP);
		
			GoogleAnalyticsManager.logEvent("sbruop", "", CSS.VK_UP);
		}
		
		else if ("down".equals(function)) {
			CSSController.instance.requestMessageKey(CSS.VK_DOWN);
		
			GoogleAnalyticsManager.logEvent("sbruop", "", CSS.VK_DOWN);
		}
		
		else if ("left".equals(function)) {
			CSSController.instance.requestMessageKey(CSS.VK_LEFT);
		
			GoogleAnalyticsManager.logEvent("sbruop", "", CSS.VK_LEFT);
		}
		
		else if ("right".equals(function)) {
			CSSController.instance.requestMessageKey(CSS.VK_RIGHT);
		
			GoogleAnalyticsManager.logEvent("sbruop", "", CSS.VK_RIGHT);
		}
		
		else if ("enter".equals(function)) {
			CSSController.instance.requestMessageKey(CSS.VK_ENTER);
		
			GoogleAnalyticsManager.logEvent("sbruop", "", CSS.VK_ENTER);
		}
		
		else if ("red".equals(function)) {
			CSSController.instance.requestMessageKey(CSS.VK_RED);
		
			GoogleAnalyticsManager.logEvent("sbruop", "", CSS.VK_RED);
		}
		
		else if ("grn".equals(function)) {
			CSSController.instance.requestMessageKey(CSS.VK_GREEN);
		
			GoogleAnalyticsManager.logEvent("sbruop", "", CSS.VK_GREEN);
		}
		
		else if ("blu".equals(function)) {
			CSSController.instance.requestMessageKey(CSS.VK_BLUE);
		
			GoogleAnalyticsManager.logEvent("sbruop", "", CSS.VK_BLUE);
		}
		
		else if ("yel".equals(function)) {
			CSSController.instance.requestMessageKey(CSS.VK_YELLOW);
		
			GoogleAnalyticsManager.logEvent("sbruop", "", CSS.VK_YELLOW);
		}
		
		else if ("topmenu".equals(function)) {
			// Top menu uses the same three-way gate as skip next, with queryCanRemoteTopMenu
			// deciding for a fresh status.
			if (ps == null || !ps.fresh() || CSSController.instance.queryCanRemoteTopMenu(ps.playlistID)) {
				CSSController.instance.requestMessageKey(CSS.VK_TOPMENU);
				
				GoogleAnalyticsManager.logEvent("sbruop", "", CSS.VK_TOPMENU);
			}
		}
		
		else if ("popmenu".equals(function)) {
			// Popup menu, unlike top menu, is sent without consulting the playback status.
			CSSController.instance.requestMessageKey(CSS.VK_POPUPMENU);
			GoogleAnalyticsManager.logEvent("sbruop", "", CSS.VK_POPUPMENU);				
		}
		
		else if ("stepback".equals(function)) {
			// Step back logs 5006 and step forward logs 5005.
			CSSController.instance.requestMessageStepBack();
			
			GoogleAnalyticsManager.logEvent("sbruop", "", 5006);
		}
		
		else if ("stepforward".equals(function)) {
			CSSController.instance.requestMessageStepForward();
			
			GoogleAnalyticsManager.logEvent("sbruop", "", 5005);
		}
		
	}

}
