/*
 * Sends app events to Google Analytics and times two kinds of sync from controller broadcasts.
 * open configures the shared tracker, starts its session and registers for actions; close sends
 * running timings, stops the session and unregisters. The static opened flag gates every log
 * method, so events before open or after close are dropped. action reads controller state on each
 * broadcast to start or end a wifi sync timer and a manual sync timer, each counted as running
 * while its start time is above zero.
 */
package fox.android.css;

import android.app.Activity;
import android.content.Context;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import fox.android.css.models.PlaybackStatus;

import jargon.android.x.Actions;
import jargon.android.x.DBG;

public class GoogleAnalyticsManager implements Actions.Receiver {
	
	private static final String 			GA_ACCOUNT	 			= "UA-00000000-0";
	private static final int 	 			GA_DISPATCH_INTERVAL 	= 20;
	private static final GoogleAnalyticsTracker tracker   	 		= GoogleAnalyticsTracker.getInstance();
			
	/**
	 * Static, so every instance and the static log methods share one open state.
	 */
	private static boolean opened;
	/**
	 * True while a new wifi sync timing may begin; cleared when one starts and set again when that
	 * sync ends.
	 */
	private boolean firstsync = true;
	private long wifisyncstart;
	private long manualsyncstart;
	
	void open(Activity activity) {
		opened = true;
		tracker.setAnonymizeIp(true);
		tracker.setSampleRate(100);
		tracker.startNewSession(GA_ACCOUNT, GA_DISPATCH_INTERVAL, activity);	
		logDeviceInfo();
		Actions.register(activity, this);
	}

	void close(Context context) {
		// Running timings are logged while the session is still open.
		if (wifisyncstart > 0) logWifi();
		if (manualsyncstart > 0) logManual();
		opened = false;
		tracker.stopSession();
		Actions.unregister(context, this);
	}
	
	@Override
	public void action(int action) {
		switch (action) {

			// Wifi timing starts once per cycle, only for a feature playlist in second-screen mode
			// with a panel assignable from CFWof.
			case CSS.ACTION_PLAYBACK_STATUS: {
				PlaybackStatus ps = CSSController.instance.queryPlaybackStatus();
				int mode 	= CSSController.instance.queryConsoleMode();
				Class<Content> panel = CSSController.instance.queryContent("panel");

				if (firstsync && CSSController.instance.isFeaturePlaylist(ps.playlistID) && mode == CSS.CONSOLE_MODE_SS && panel.isAssignableFrom(CFWof.class)) {
					firstsync = false;
					wifisyncstart = System.currentTimeMillis();
					logEvent("wfss");
				}
			}
			break;
			
			case CSS.ACTION_SYNC:
			case CSS.ACTION_PULSE: {   
				PlaybackStatus ps = CSSController.instance.queryPlaybackStatus();
				// A status no longer fresh after timing began marks the end of the wifi sync and
				// re-arms the next one.
				if (ps.fresh() == false && firstsync == false) { 
					firstsync = true; 
					if (wifisyncstart > 0)
					logWifi();
				}
			}
			break;
			
			case CSS.ACTION_MANUAL_SYNC: {
				// Manual mode on starts the manual timer; a broadcast with it off ends a running
				// one.
				if (CSSController.instance.queryManualMode()) {
					logEvent("mss");
					manualsyncstart = System.currentTimeMillis();
				}
				else {
					if (manualsyncstart > 0)
					logManual();
				}
			}
			break;
			
			case CSS.ACTION_CONTENT: {   
				Class<Content> panel = CSSController.instance.queryContent("panel");			
				if (panel.isAssignableFrom(CFHome.class) && firstsync == false) { 
					firstsync = true; 
					if (wifisyncstart > 0) logWifi();
				}				
				// Switching to home or favorites while manual mode is still on ends the manual
				// timing.
				if ((panel.isAssignableFrom(CFHome.class) || panel.isAssignableFrom(CFFavorites.class)) && CSSController.instance.queryManualMode() && manualsyncstart > 0) {
					logManual();
				}
			}
			break;
			
		}
	}
	
	public static void logUnlock() {
	}
	
	public static void logEvent(String action) {
		logEvent(action, "", 0);
	}
	public static void logEvent(String action, String label, int value) {
		if (opened) {
			try {
				tracker.trackEvent("SSxg", action, label, value);
				DBG.msg("SS Event: " + action + "," + label + "," + value);
			}
			catch (Exception x) { 
				DBG.msg(x); 
			}			
		}
	}
	
	public static void logCerebro(String action) {
		logCerebro(action, "", 0);
	}
	public static void logCerebro(String action, String label) {		
		logCerebro(action, label, 0);
	}
	public static void logCerebro(String action, String label, int value) {
		if (opened) {
			try {
				tracker.trackEvent("C", action, label, value);
				DBG.msg("Cerebro Analytics: " + action + "," + label + "," + value);
			}
			catch (Exception x) { 
				DBG.msg(x); 
			}
		}
	}

	private static void logDeviceInfo() {
	}
	
	private void logWifi() {
		// Sends elapsed milliseconds as the value, e.g. start 1000 and now 4500 gives 3500, then
		// zeroes the start so it is not sent twice.
		logEvent("wfse", "", (int) (System.currentTimeMillis() - wifisyncstart));
		wifisyncstart = 0L;
	}
	
	private void logManual() {
		long now = System.currentTimeMillis();
		long ms = now - manualsyncstart;
		manualsyncstart = 0L;
		logEvent("mse", "", (int) ms);
	}
	
}
