/*
 * Shows a dialog with a WebView that loads the ticker URL from CSSController with JavaScript on,
 * and shows a progress dialog for each load. Links open inside the same WebView, and the progress
 * dialog is dismissed when a page finishes or fails. A fullscreen view requested by the page is
 * placed in a frame over the dialog, one at a time. close, which also runs on cancel, blanks the
 * page, detaches the WebView, releases any fullscreen view and dismisses the dialog.
 */
package fox.android.css;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import jargon.android.x.DBG;

public class PopupTickerWebview implements DialogInterface.OnCancelListener {

	private Dialog dialog;
	/**
	 * fullscreen is non-null while a custom view is shown, and its callback is kept so the page
	 * can be told when the view is hidden.
	 */
	WebChromeClient.CustomViewCallback fullscreencallback;
	View fullscreen;
	FrameLayout fullscreenframe;
	
	PopupTickerWebview() {}
	
	@SuppressLint("SetJavaScriptEnabled")
	void show(Context context){
		if (dialog == null){
			dialog = new Dialog(context, R.style.dialog);
			dialog.setContentView(R.layout.popup_ticker_webview);
			dialog.setOnCancelListener(this);

			fullscreenframe = (FrameLayout)dialog.findViewById(R.id.fullscreen_frame);
			
			ProgressDialog progress = new ProgressDialog(context);
			WebView webview = (WebView)dialog.findViewById(R.id.ticker_webview);
			webview.setWebViewClient(new WebViewClient(){
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
			        // Loading the URL here and returning true keeps navigation inside this
			        // WebView, and progress stays up until onPageFinished or onReceivedError.
			        view.loadUrl(url);
			        progress.show();
			        return true;
			    }
			    public void onPageFinished(WebView view, String url){
			    	progress.dismiss();
			    }
			    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
			    	DBG.msg("Ticker Webview error: " + description);
			    	progress.dismiss();
			    }
			});
			webview.setWebChromeClient(new WebChromeClient(){
				public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
					// A second fullscreen request while one is shown is refused by reporting it
					// hidden at once.
					if (fullscreen != null){
						callback.onCustomViewHidden();
                        return;
                    }
					fullscreen = view;
					fullscreenframe.addView(fullscreen);
					fullscreenframe.setVisibility(View.VISIBLE);
					fullscreencallback = callback;
                }
                public void onHideCustomView() {
                	if (fullscreen != null) {
   						fullscreenframe.setVisibility(View.GONE);
   						fullscreenframe.removeView(fullscreen);
   						fullscreencallback.onCustomViewHidden();
   						fullscreen = null;
                    }
				}
			});

			webview.getSettings().setJavaScriptEnabled(true);
			webview.getSettings().setUseWideViewPort(true);
			webview.getSettings().setLoadWithOverviewMode(true);

			webview.loadUrl(CSSController.instance.queryCerebroTickerURL());
			dialog.show();
			progress.show();
		}
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		close();
	}
	
	void close(){
		if (dialog != null){
			WebView webview = (WebView)dialog.findViewById(R.id.ticker_webview);
			// The page is replaced with a blank one before the WebView is removed from its parent
			// and the dialog is dismissed.
			webview.loadUrl("about:blank");
			
			ViewGroup parent = (ViewGroup)webview.getParent();
			parent.removeView(webview);
			// A fullscreen view still shown goes with the dialog; the page is told it is hidden.
			if (fullscreen != null){
				fullscreencallback.onCustomViewHidden();
				fullscreen = null;
			}
			dialog.dismiss();
			dialog = null;
		}
	}
}
