/*
 * Shows one modal popup at a time for a numbered help or sync situation. The popup comes from a
 * layout or, for the help id, from an HTML asset in a WebView whose links pass through redirect().
 * From show() until close() the object is an Actions receiver, so action() turns controller events
 * into button presses or retry pulses. Button handling follows the current id, and some branches
 * swap the layout in place and change id. A retry restarts the talk link and counts pulses until
 * playback status is fresh (sync layout) or more than six pulses arrive (Wi-Fi failure layout).
 */
package fox.android.css.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import fox.android.css.CFCustomize;
import fox.android.css.CFPick;
import fox.android.css.CFWof;
import fox.android.css.CSS;
import fox.android.css.CSSController;
import fox.android.css.Configuration;
import fox.android.css.Content;
import fox.android.css.GoogleAnalyticsManager;
import fox.android.css.R;
import fox.android.css.models.PlaybackStatus;
import fox.android.css.models.Playlist;
import fox.android.css.models.PlaylistManager;

import jargon.android.x.Actions;
import jargon.android.x.DBG;

@SuppressWarnings("unused")
public class PopupHelp implements DialogInterface.OnCancelListener, Actions.Receiver {
	///////////////////////////////////////////////////////////////////////////
	///////////////////////// PUBLIC STATIC INTERFACE /////////////////////////

	public static final int POPUP_HELP = 0;
	/**
	 * Popup ids, following POPUP_HELP at 0; show() keeps the one it gets in id, and that id picks
	 * the layout, the asset page and the button handling.
	 */
	public static final int POPUP_SS_NOSYNC = 1;
	public static final int POPUP_SS_MANSYNC = 2;
	public static final int POPUP_SS_WIFIFAIL = 3;
	public static final int POPUP_SS_SYNC = 4;
	public static final int POPUP_WIFI_LOST = 5;
	public static final int POPUP_SS_NODISC1 = 6;
	public static final int POPUP_FLING_FAIL = 7;
	public static final int POPUP_MUTLI_DISC = 8;
	public static final int POPUP_ARC_WIFI = 9;
	public static final int POPUP_ARC_NOWIFI = 10;
	public static final int POPUP_ARC_NODISC2 = 11;
	public static final int POPUP_ARC_SYNC = 12;
	public static final int POPUP_ARC_WIFIFAIL = 13;
	public static final int POPUP_GEN_SYNC = 14;
	public static final int POPUP_GEN_WIFIFAIL = 15;
	public static final int POPUP_SS_INSTRUCTIONS = 16;

	/**
	 * Action strings compared in button() against the value from queryPopHelp(); the
	 * POPUP_SS_INSTRUCTIONS branch compares the literal "close", which has the same text as
	 * ACTION_CLOSE.
	 */
	private static final String ACTION_CLOSE = "close";
	private static final String ACTION_MANUAL = "manual";
	private static final String ACTION_TRYAGAIN = "tryagain";
	private static final String ACTION_SYNCMOVIE = "sync";
	private static final String ACTION_ROGUE = "rogue";
	private static final String ACTION_THEATRICAL = "theatrical";

	/**
	 * Link URLs that redirect() intercepts in help pages; a link must match one of them exactly,
	 * trailing slashes included.
	 */
	private static final String REDIRECT_CLOSE = "close:///";
	private static final String REDIRECT_SYNCMOVIE = "sync:///";
	private static final String REDIRECT_ARCHIVE = "archive:///";
	private static final String REDIRECT_TRYAGAIN = "tryagain:///";
	private static final String REDIRECT_FLING = "fling:///";

	private Activity activity;
	private Dialog dialog;
	private int id;
	/**
	 * Id of the popup that started a running retry, or -1 when no retry is running; pulses are
	 * acted on only while it is 0 or above.
	 */
	private int tryagainid = -1;
	/**
	 * Pulses counted since the current retry began; tryagain() resets it to 0.
	 */
	private int ticks;
	private ProgressDialog progress;
	private ImageView flingoverlay;
	/**
	 * Stops showfling() from stacking a second overlay; show() clears it for each new popup.
	 */
	private boolean flingshown;
	

	public void show(Activity activity, int helpid) {
		try {
			DBG.msg("HELP ID: " + helpid);
			boolean islarge = (Configuration.getScreenSize() == Configuration.LARGE);

			// Asking for the popup that is already open leaves it untouched; a different id closes
			// the current one, which also ends any retry, before the new dialog is built.
			if(dialog != null) {
				if(helpid == id)
					return;
				else
					onCancel(dialog);
			}

			flingshown = false;
			// activity must be set before getPathForId runs, because that method reads string
			// resources from it.
			this.activity = activity;
			String path = getPathForId(helpid);
			dialog = new Dialog(this.activity, R.style.transparent);

			switch(helpid) {
			case POPUP_SS_NOSYNC: {
				// This local id shadows the field; the field takes helpid only after the switch.
				int id = islarge ? R.layout.popup_ss_nosync : R.layout.popup_ss_nosync_ms;
				dialog.setContentView(id);
				break;
			}
			case POPUP_WIFI_LOST:
			case POPUP_GEN_WIFIFAIL: {
				
				GoogleAnalyticsManager.logEvent("wfsf");
				
				int id = islarge ? R.layout.popup_wifi_lost : R.layout.popup_wifi_lost_ms;
				dialog.setContentView(id);
				break;
			}
			case POPUP_HELP: {
				int id = Configuration.isLargeScreen() ? R.layout.popuphelp : R.layout.popuphelp_ms;
				dialog.setContentView(id);

				WebView webview = (WebView)dialog.findViewById(R.id.webvieww);
				webview.setWebViewClient(new WebViewClient() {
					public boolean shouldOverrideUrlLoading(WebView view, String wurl) {
						return redirect(view, wurl);
					}
				});
				// The tag is set before scaleAndPad reads it, where it selects the 953 page width;
				// redirect reads it later to tell which popup a link came from.
				webview.setTag(Integer.valueOf(helpid));
				webview.loadUrl("file:///android_asset/" + path);
				// Color 0 is fully transparent, so the dialog's own background shows through the
				// page.
				webview.setBackgroundColor(0);
				scaleAndPad(webview, islarge);
				break;
			}
			case POPUP_FLING_FAIL:
			case POPUP_ARC_WIFI:
			case POPUP_ARC_NOWIFI:
			case POPUP_ARC_NODISC2:
			case POPUP_ARC_SYNC:
			case POPUP_ARC_WIFIFAIL:
			case POPUP_SS_NODISC1:
			case POPUP_MUTLI_DISC:
			case POPUP_SS_MANSYNC:
			case POPUP_SS_WIFIFAIL:
			case POPUP_SS_SYNC:
			case POPUP_GEN_SYNC:
			case POPUP_SS_INSTRUCTIONS: {
				break;
			}
			}
			this.id = helpid;
			// close() unregisters with the same dialog context, so events reach this object only
			// while its dialog is up.
			Actions.register(dialog.getContext(), this);
			// Outside touches no longer dismiss, but the back key still cancels the dialog through
			// onCancel, because cancelable is left at its default.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnCancelListener(this);
			dialog.show();
		} catch(Exception x) {
			DBG.msg(x);
		}
	}

	/**
	 * The back key and any other cancel run the same cleanup as the close buttons.
	 */
	public void onCancel(final DialogInterface iface) {
		close();
	}

	private void close() {
		try {
			// A retry under way ends with its popup.
			if(progress != null)
				progress.dismiss();
			// Clearing tryagainid turns later pulses into no-ops.
			tryagainid = -1;
			if(dialog != null) {
				// Unregistering needs the dialog's context, so it happens before the reference is
				// dropped.
				Actions.unregister(dialog.getContext(), this);
				dialog.dismiss();
				// With dialog back to null, the next show() builds a new popup, even for the same
				// id.
				dialog = null;
			}
			activity = null;
		} catch(Exception x) {
			DBG.msg(x);
		}
	}

	/**
	 * Sets the WebView's initial zoom percent so that a page of fixed width fits the view. The
	 * value is view width / page width × 82 on phones or × 95 on large screens, truncated. For
	 * example, a 600 px wide help view on a phone gives 600 / 953 × 82 = 51.6, so the scale is 51.
	 */
	private static void scaleAndPad(WebView view, boolean islarge) {
		// Any tag that is not an Integer gives -1, which selects the 768 dialog page width.
		int tag = view.getTag() instanceof Integer ? ((Integer) view.getTag()).intValue() : -1;
		int pagewidth = tag == POPUP_HELP ? 953 : 768;
		if(!islarge) {
			Double dbl = Double.valueOf((double) view.getLayoutParams().width / pagewidth * 82D);
			view.setInitialScale(dbl.intValue());
		} else {
			Double dbl = Double.valueOf((double) view.getLayoutParams().width / pagewidth * 95D);
			view.setInitialScale(dbl.intValue());
		}
		DBG.msg("WEBVIEW WIDTH:" + view.getLayoutParams().width);
	}

	/**
	 * Returns the help index under the large-screen or phone help folder for POPUP_HELP, a fixed
	 * page under the dialog folder for the listed ids, and null for every other id.
	 */
	private String getPathForId(int helpid) {
		String helppath = null;
		if(Configuration.isLargeScreen()) {
			helppath = activity.getResources().getString(R.string.helppath) + "index.html";
		} else {
			helppath = activity.getResources().getString(R.string.helppathphone) + "index.html";
		}
		String dialogpath = activity.getResources().getString(R.string.dialogpath);

		switch(helpid) {
		case POPUP_HELP:
			break;
		case POPUP_GEN_SYNC:
		case POPUP_ARC_SYNC:
		case POPUP_SS_SYNC:
			helppath = dialogpath + "syncintro_wifisuccess.html";
			break;
		case POPUP_GEN_WIFIFAIL:
		case POPUP_ARC_WIFIFAIL:
		case POPUP_SS_WIFIFAIL:
			helppath = dialogpath + "syncintro_wififail.html";
			break;
		case POPUP_WIFI_LOST:
			helppath = dialogpath + "gen_connectionlost.html";
			break;
		case POPUP_FLING_FAIL:
			helppath = dialogpath + "gen_flingfail.html";
			break;
		case POPUP_SS_NODISC1:
			helppath = dialogpath + "syncintro_nodisc1.html";
			break;
		case POPUP_ARC_WIFI:
			helppath = dialogpath + "arcintro_flickdemo.html";
			break;
		case POPUP_ARC_NOWIFI:
			helppath = dialogpath + "arcintro_nosync.html";
			break;
		case POPUP_ARC_NODISC2:
			helppath = dialogpath + "arcintro_nodisc2.html";
			break;
		case POPUP_SS_NOSYNC:
			helppath = dialogpath + "syncintro_nosync.html";
			break;
		default:
			helppath = null;
			break;
		}
		return helppath;
	}

	/**
	 * Handles controller events while registered; any exception is logged and dropped.
	 */
	public void action(int action) {
		try {
			switch(action) {
			case CSS.ACTION_PULSE: {
				// connected() and stoptrying() reset this to -1, which ends pulsing.
				if(tryagainid >= 0) {
					pulse();
				}
				break;
			}
			case CSS.ACTION_POP_HELP: {
				// queryPopHelp() supplies the pressed button's action string; a null string makes
				// equals throw in button(), and the catch below logs it.
				button(CSSController.instance.queryPopHelp());
				break;
			}
			}
		} catch(Exception x) {
			DBG.msg(x);
		}
	}

	/**
	 * Dispatches on the current popup id, which earlier presses may have changed in place.
	 */
	private void button(String action) {
		switch(id) {
		// POPUP_HELP and every id without its own case share this branch: "tryagain" retries and
		// any other string closes.
		case POPUP_HELP:
		default:
			if(action.equals(ACTION_TRYAGAIN)) {
				tryagain();
			} else {
				close();
			}
			break;
		case POPUP_SS_INSTRUCTIONS: {
			if(action.equals("close")) {
				CSSController.instance.setManualMode(false);
				CSSController.instance.setManualSyncCode(-1);
			} else {
				// Any string other than "close" confirms the instructions and requests the manual
				// sync feature that the controller reports.
				CSSController.instance.requestManualSyncFeature(CSSController.instance.queryManualSyncFeature());
			}
			close();
			break;
		}
		case POPUP_SS_MANSYNC: {
			// Rogue and theatrical set the manual mode, ask for the feature change and replace the
			// layout with the instructions in the same dialog; any other string is ignored.
			if(action.equals(ACTION_CLOSE)) {
				close();
			} else if(action.equals(ACTION_ROGUE)) {
				CSSController.instance.setManualSyncFeature(CSS.MANUAL_MODE_ROGUE);
				CSSController.instance.requestFeatureChange();
				id = POPUP_SS_INSTRUCTIONS;
				int id = Configuration.isLargeScreen() ? R.layout.popup_ss_instructions : R.layout.popup_ss_instructions_ms;
				dialog.setContentView(id);
			} else if(action.equals(ACTION_THEATRICAL)) {
				CSSController.instance.setManualSyncFeature(CSS.MANUAL_MODE_THEATRICAL);
				CSSController.instance.requestFeatureChange();
				id = POPUP_SS_INSTRUCTIONS;
				int id = Configuration.isLargeScreen() ? R.layout.popup_ss_instructions : R.layout.popup_ss_instructions_ms;
				dialog.setContentView(id);
			}
			break;
		}
		case POPUP_SS_NOSYNC: {
			if(action.equals(ACTION_CLOSE)) {
				GoogleAnalyticsManager.logEvent("cls");
				close();
			} else if(action.equals(ACTION_MANUAL)) {
				// Launch Manual Sync dialog:
				id = POPUP_SS_MANSYNC;
				int id = Configuration.isLargeScreen() ? R.layout.popup_ss_manual : R.layout.popup_ss_manual_ms;
				dialog.setContentView(id);
			} else if(action.equals(ACTION_SYNCMOVIE)) {
				PlaybackStatus status = CSSController.instance.queryPlaybackStatus();
				// A fresh playback status means sync already works, so the popup just closes;
				// otherwise a retry starts.
				if(status != null && status.fresh()) { 
					close();
				} else {
					tryagain();
				}
			}
			break;
		}
		case POPUP_SS_WIFIFAIL:
		case POPUP_WIFI_LOST:
		case POPUP_GEN_WIFIFAIL: {
			// "tryagain" logs and retries; every other string logs and closes.
			if(action.equals(ACTION_TRYAGAIN)) {
				GoogleAnalyticsManager.logEvent("wfsta");
				tryagain();
			} else {
				GoogleAnalyticsManager.logEvent("wfsc");
				close();
			}
			break;
		}
		case POPUP_SS_SYNC: {
			// Only close is handled; any other string leaves the success popup open.
			if(action.equals(ACTION_CLOSE)) {
				close();
			}
			break;
		}
		}
	}

	/**
	 * Returning true keeps the WebView from loading the URL itself; unmatched URLs return false
	 * and load in the view.
	 */
	private boolean redirect(WebView view, String wurl) {
		boolean override = false;
		if(REDIRECT_CLOSE.equals(wurl)) {
			override = true;
			close();
		} else if(REDIRECT_SYNCMOVIE.equals(wurl)) {
			int tag = view.getTag() instanceof Integer ? ((Integer) view.getTag()).intValue() : -1;
			// Only POPUP_SS_NOSYNC requests manual sync before switching.
			if(tag == POPUP_SS_NOSYNC) {
				CSSController.instance.requestManualSync(1);
			}
			// gosyncmovie reads id to decide whether to clear the manual sync code, and then
			// close() tears down the popup.
			override = true;
			gosyncmovie();
			close();
		} else if(REDIRECT_ARCHIVE.equals(wurl)) {
			override = true;
			goarchive();
			close();
		} else if(REDIRECT_TRYAGAIN.equals(wurl)) {
			override = true;
			tryagain();
		} else if(REDIRECT_FLING.equals(wurl)) {
			override = true;
			showfling();
		} else if(wurl.contains("http://")) {
			override = true;
			CSSController.instance.requestLaunchBrowser(wurl);
		}
		return override;
	}

	/**
	 * Goes straight to the sync layout when playback status is already fresh. Otherwise it starts
	 * a retry: it shows a progress spinner, closes the talk link and reopens it 2000 ms later, and
	 * pulses then decide the outcome.
	 */
	private void tryagain() {
		try {
			PlaybackStatus status = CSSController.instance.queryPlaybackStatus();
			if(status != null && status.fresh()) {
				connected();
			} else {
				// Records which popup started the retry, so action() forwards pulses while
				// tryagainid is 0 or above.
				tryagainid = id;
				ticks = 0;
				progress = new ProgressDialog(dialog.getContext(), R.style.transparent);
				progress.show();

				CSSController.instance.requestCloseTalk();
				Runnable runnable = new Runnable() {
					public void run() {
						CSSController.instance.requestOpenTalk();
					}
				};
				// A Handler built here posts to the calling thread's looper, so the reopen runs on
				// this thread after the delay.
				Handler handler = new Handler();
				handler.postDelayed(runnable, 2000l);
			}
		} catch(Exception x) {
			DBG.msg(x);
		}
	}

	/**
	 * Each pulse adds one tick. Pulses 1 to 6 check the status, and pulse 7 makes ticks 7 > 6 and
	 * gives up, so seven pulses without a fresh status lead to stoptrying().
	 */
	private void pulse() {
		ticks++;
		if(ticks > 6) {
			stoptrying();
		} else {
			PlaybackStatus status = CSSController.instance.queryPlaybackStatus();
			if(status != null && status.fresh())
				connected();
		}
	}

	/**
	 * After the switch to POPUP_SS_SYNC, later buttons respond only to close.
	 */
	private void connected() {
		if(progress != null)
			progress.dismiss();
		tryagainid = -1;
		id = POPUP_SS_SYNC;
		int id = Configuration.isLargeScreen() ? R.layout.popup_ss_sync : R.layout.popup_ss_sync_ms;
		dialog.setContentView(id);
	}

	/**
	 * Switching id to POPUP_SS_WIFIFAIL lets the failure layout's try-again button start another
	 * retry.
	 */
	private void stoptrying() {
		try {
			if(progress != null)
				progress.dismiss();
			GoogleAnalyticsManager.logEvent("wfsf");
			tryagainid = -1;
			id = POPUP_SS_WIFIFAIL;
			int id = Configuration.isLargeScreen() ? R.layout.popup_ss_wififail : R.layout.popup_ss_wififail_ms;
			dialog.setContentView(id);
		} catch(Exception x) {
			DBG.msg(x);
		}
	}

	/**
	 * Lays the flick image over the current layout and routes touches on it to flinganim.
	 */
	private void showfling() {
		if(!flingshown) {
			try {
				flingshown = true;
				flingoverlay = new ImageView(dialog.getContext());
				flingoverlay.setImageResource(R.drawable.flick_overlay);
				flingoverlay.setScaleType(ImageView.ScaleType.CENTER);
				// MATCH_PARENT for both sides, so the overlay covers the whole dialog.
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				dialog.addContentView(flingoverlay, params);
				flingoverlay.setOnTouchListener(ontouchlistener);
			} catch(Exception x) {
				DBG.msg(x);
			}
		}
	}

	/**
	 * Loads the archive class by name, switches the console to archive mode and asks for that
	 * class in "panel"; failures are only logged.
	 */
	private static void goarchive() {
		try {
			@SuppressWarnings("unchecked")
			Class<Content> content = (Class<Content>) Class.forName("fox.android.css.CFArchives");
			CSSController.instance.requestConsoleMode(CSS.CONSOLE_MODE_ARCHIVE);
			CSSController.instance.requestContent("panel", content);
		} catch(Exception x) {
			DBG.msg(x);
		}
	}

	/**
	 * Moves the console to the sync screen. It resets the event, fills tier 1 with customize
	 * content on large screens or pick content on phones, then loads the sync content into
	 * "panel".
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private void gosyncmovie() {
		try {
			Class<Content> sscontent = (Class<Content>) Class.forName(CFWof.class.getName());
			CSSController.instance.requestConsoleMode(CSS.CONSOLE_MODE_SS);
			CSSController.instance.setEvent(0);
			// The manual sync code is kept only when the instructions popup led here.
			if(id != POPUP_SS_INSTRUCTIONS) {
				CSSController.instance.setManualSyncCode(-1);
			}
			if(Configuration.isLargeScreen()) {
				CSSController.instance.setContent("contentstier1",
					(Class) Class.forName(CFCustomize.class.getName()));
			} else {
				CSSController.instance.setContent("contentstier1",
					(Class) Class.forName(CFPick.class.getName()));
			}
			CSSController.instance.requestContent("panel", sscontent);
		} catch(Exception x) {
			DBG.msg(x);
		}
	}

	/**
	 * Does nothing unless the "App Flick Screen" playlist exists. If it does, it messages the
	 * playlist, slides the overlay 500 px up over 800 ms, and after the same 800 ms delay opens
	 * the archive and closes.
	 */
	private void flinganim() {
		try {
			final Playlist playlist = PlaylistManager.instance.getPlaylist("App Flick Screen");
			if(playlist != null) {
				CSSController.instance.requestMessagePlaylist(playlist.playlistid, 0L);
				TranslateAnimation anim = new TranslateAnimation(0, 0, 0, -500);
				anim.setDuration(800);
				// With fill-after off, the overlay returns to its starting position once the
				// animation ends.
				anim.setFillAfter(false);
				if(flingoverlay != null) {
					// One flick per overlay: later touches no longer reach this listener.
					flingoverlay.setOnTouchListener(null);
					flingoverlay.startAnimation(anim);
					flingoverlay.postDelayed(new Runnable() {
						public void run() {
							goarchive();
							close();
						}
					}, 800);
				} else {
					// Without an overlay, the archive opens at once.
					goarchive();
					close();
				}
			}
		} catch(Exception x) {
			DBG.msg(x);
		}
	}

	/**
	 * A touch on the overlay starts flinganim, which unhooks this listener once it flicks; the
	 * same event is also passed to the gesture detector.
	 */
	private final View.OnTouchListener ontouchlistener = new View.OnTouchListener() {
		public boolean onTouch(View view, MotionEvent event) {
			flinganim();
			return gesturedetector.onTouchEvent(event);
		}
	};

	/**
	 * A fling on the overlay also runs flinganim; returning true marks the fling as handled.
	 */
	private final GestureDetector.SimpleOnGestureListener gesturedetectorlistener =
		new GestureDetector.SimpleOnGestureListener() {
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				flinganim();
				return true;
			}
		};

	/**
	 * ontouchlistener refers to this field although it is declared earlier; that works because the
	 * field is read only when a touch arrives, after construction.
	 */
	private final GestureDetector gesturedetector = new GestureDetector(gesturedetectorlistener);
}
