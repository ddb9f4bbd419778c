/*
 * Shows a dialog for writing a tweet, filled in with the given text and a trailing space, and
 * posts the edited text through SocialManager when the share button is clicked. The cancel button,
 * the back key and a touch outside all close the dialog without posting.
 */
package fox.android.css;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import jargon.android.x.DBG;

class PopupTwitter implements DialogInterface.OnCancelListener, View.OnClickListener {

	private Dialog dialog;
	private EditText textbox;
	
	void show(Activity activity, String defaulttext){
		try {
			dialog = new Dialog(activity, R.style.transparent);
			dialog.setContentView(R.layout.popuptwitter);

			textbox = (EditText)dialog.findViewById(R.id.publishtext);
			textbox.setText(new StringBuilder(String.valueOf(defaulttext)).append(" ").toString());
			// Puts the cursor after the added space; for "Hi" the text becomes "Hi " and the
			// selection is at 3.
			textbox.setSelection(defaulttext.length() + 1);
			
			Button share = (Button)dialog.findViewById(R.id.publish_button);
			Button cancel = (Button)dialog.findViewById(R.id.cancel_button);
			
			cancel.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					close();
				}
			});
			share.setOnClickListener(this);
			
			dialog.setOnCancelListener(this);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		} catch (Exception x){DBG.msg(x);}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		close();
	}
	
	@Override
	public void onClick(View v) {
		SocialManager.instance.postToTwitter(textbox.getText().toString());
		close();
	}
	
	/**
	 * The null check makes repeat calls do nothing.
	 */
	private void close(){
		try {
			if (dialog != null){
				dialog.dismiss();
				dialog = null;
			}
		} catch (Exception x){DBG.msg(x);}
	}
}
