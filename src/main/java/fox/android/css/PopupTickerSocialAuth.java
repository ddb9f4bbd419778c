/*
 * Shows a social sign-in dialog and listens to SocialManager for Facebook and Twitter events while
 * it is open. The listeners are added in show and removed in close, which cancelling also calls.
 * The dialog closes itself once an authorization completes with both services logged in, and user
 * info and avatar callbacks are ignored.
 */
package fox.android.css;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;

import jargon.android.social.Facebooker;
import jargon.android.social.Twitterer;

public class PopupTickerSocialAuth implements DialogInterface.OnCancelListener, Facebooker.Listener, Twitterer.Listener {

	private Dialog dialog;

	PopupTickerSocialAuth() {}
	
	void show(Context context){
		if (dialog == null){
			SocialManager.instance.addFacebookListener(this);
			SocialManager.instance.addTwitterListener(this);

			dialog = new Dialog(context, R.style.dialog);
			dialog.setOnCancelListener(this);
			dialog.setContentView(R.layout.popup_ticker_social_auth);
			dialog.show();
		}
	}
	
	void close(){
		if (dialog != null){
			SocialManager.instance.removeFacebookListener(this);
			SocialManager.instance.removeTwitterListener(this);

			dialog.dismiss();
			dialog = null;
		}
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		close();
	}

	@Override
	public void onUserInfoReady(Bundle info) {}
	@Override
	public void onAvatarBitmapReady(String username, Bitmap avatar) {}

	@Override
	public void onAuthorizationCompleted() {
		// If only one service is logged in, the dialog stays open until the other also reports in.
		if (SocialManager.instance.isFacebookLoggedIn() && SocialManager.instance.isTwitterLoggedIn()) close();
	}
}
