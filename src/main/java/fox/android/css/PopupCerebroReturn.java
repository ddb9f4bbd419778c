/*
 * Shows one dialog whose text carries an inline icon, built on show and discarded on close or
 * cancel.
 */
package fox.android.css;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

public class PopupCerebroReturn implements DialogInterface.OnCancelListener {
	
	private Dialog dialog;
	
	PopupCerebroReturn() {
	}

	void show(Context context, boolean directed) {
		// While a dialog exists, further show calls do nothing; close clears it so the next show
		// builds a fresh one.
		if (dialog == null) {
			dialog = new Dialog(context, R.style.dialog);
			dialog.setOnCancelListener(this);
			
			dialog.setContentView(R.layout.popup_cerebro_return);
			
			TextView tv = (TextView) dialog.findViewById(R.id.cerebro_return_text);
			SpannableString ss = new SpannableString(context.getString(directed ? R.string.cerebro_return_text : R.string.cerebro_return_all_text));
			ImageSpan is = new ImageSpan(context, R.drawable.manifest_track);
			// The chosen string must contain "(icon)": the image span covers exactly that text,
			// and without it indexOf gives -1 and setSpan throws.
			int start = ss.toString().indexOf("(icon)");
			int end = start + "(icon)".length();
			ss.setSpan(is, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv.setText(ss);
			
			dialog.show();
		}
	}
	
	void close() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		close();
	}
	
}
