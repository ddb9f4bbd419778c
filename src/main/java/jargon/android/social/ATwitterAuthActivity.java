/*
 * Opens the URL passed in the "URL" extra in a JavaScript-enabled WebView and waits for the page
 * to navigate to a URL containing Twitterer.TWITTER_CALLBACK. It then copies that URL's
 * oauth_verifier query value into the starting intent, returns the intent with RESULT_OK and
 * closes.
 */
package jargon.android.social;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fox.android.css.R;

public class ATwitterAuthActivity extends Activity
{

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate( Bundle bundle )
	{
		super.onCreate(bundle);
		setContentView(R.layout.twitter);
		final Intent intent = getIntent();
		final String url = (String) intent.getExtras().get("URL");
		
		final WebView webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient()
				{
					@Override
					public boolean shouldOverrideUrlLoading( WebView view, String url )
					{
						if (url.contains(Twitterer.TWITTER_CALLBACK))
						{
							final Uri uri = Uri.parse(url);
							final String oauth_verifier = uri.getQueryParameter("oauth_verifier");
							intent.putExtra("oauth_verifier", oauth_verifier);
							setResult(Activity.RESULT_OK, intent);
							finish();
							return true;
						}
						// Any other URL is left for the WebView to load itself.
						return false;
					}
				});		

		webview.loadUrl(url);
	}

}
