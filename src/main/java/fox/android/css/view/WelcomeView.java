/*
 * Shows an intro help page from the app's assets in a WebView and passes fling gestures to the
 * controller. All setup happens in onFinishInflate, which creates the gesture detector and
 * configures the page. The static interrupt flag is cleared on inflate and set by cleanup() and on
 * detach.
 */
package fox.android.css.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import fox.android.css.CSSController;
import fox.android.css.FlingGesture;
import fox.android.css.Messy;
import fox.android.css.R;

import jargon.android.x.DBG;

public class WelcomeView extends RelativeLayout implements Messy, View.OnTouchListener, GestureDetector.OnGestureListener {
	
	/**
	 * Static, so one flag is shared by every instance.
	 */
	static boolean interrupt;
	private WebView webview;
	private GestureDetector gesturedetector;
	private String helppath;

	public WelcomeView(Context context, AttributeSet atts) {
		super(context, atts);
	}

	// GESTURE -----------------------------------------------------------------

	@Override
	public boolean onTouch(View view, MotionEvent e) {
		// Until onFinishInflate creates the detector, touches are not consumed.
		return (gesturedetector != null) ? gesturedetector.onTouchEvent(e) : false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true lets the detector go on to report flings.
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		FlingGesture fling = new FlingGesture(e1, e2, velocityX, velocityY);
		CSSController.instance.requestFlingGesture(fling);
		return false;
	}

	@Override
	public void cleanup() {
		interrupt = true;
	}

	// ACTIONS -----------------------------------------------------------------

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		try {
			interrupt = false;
			
			// The same listener is put on the WebView below, so flings over the page are seen too.
			gesturedetector = new GestureDetector(this);
			this.setOnTouchListener(this);
			
			webview = (WebView) findViewById(R.id.welcomewebview);
			if (webview != null) {
				webview.setHorizontalScrollBarEnabled(false);
				webview.setVerticalScrollBarEnabled(false);
				webview.setBackgroundColor(Color.TRANSPARENT);
				webview.getSettings().setJavaScriptEnabled(true);
				webview.getSettings().setUseWideViewPort(true);
				webview.getSettings().setLoadWithOverviewMode(true);
				webview.setPadding(0, 0, 0, 0);
				// The controller supplies the page's initial zoom.
				webview.setInitialScale(CSSController.instance.queryWebviewScale());
				webview.setOnTouchListener(this);
				helppath = "file:///android_asset/" + this.getResources().getString(R.string.helppath);
				if (CSSController.instance.queryManualMode())
				{
					webview.loadUrl(helppath + "introManualSync.html");					
				}
				else
				{
					webview.loadUrl(helppath + "intro.html");					
				}
			}
		} catch (Exception x) {
			DBG.msg(x);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		interrupt = true;
	}
}
