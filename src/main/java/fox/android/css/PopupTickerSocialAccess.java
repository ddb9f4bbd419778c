/*
 * Shows one dialog about access for Facebook or Twitter, with its layout chosen by the Source
 * passed to show. show does nothing while a dialog is open; close dismisses it and clears the
 * field, and cancelling calls close.
 */
package fox.android.css;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class PopupTickerSocialAccess implements DialogInterface.OnCancelListener {

	public enum Source {FACEBOOK, TWITTER};
	
	private Dialog dialog;

	PopupTickerSocialAccess() {}
	
	void show(Context context, Source source){
		if (dialog == null){
			dialog = new Dialog(context, R.style.dialog);
			dialog.setOnCancelListener(this);
			switch (source){
			case FACEBOOK: dialog.setContentView(R.layout.popup_ticker_fb_access); break;
			case TWITTER: dialog.setContentView(R.layout.popup_ticker_tw_access); break;
			}

			dialog.show();
		}
	}
	
	void close(){
		if (dialog != null){
			dialog.dismiss();
			dialog = null;
		}
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		close();
	}
}
