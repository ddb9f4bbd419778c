/*
 * Shows the synctopopup layout in a dialog that the back key or an outside touch cancels, and
 * cancelling calls close(). close() drops the dialog reference, so showing() reports false
 * afterwards.
 */
package fox.android.css.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import fox.android.css.R;

import jargon.android.x.DBG;

public class PopupSync implements DialogInterface.OnCancelListener {
	public PopupSync() {
	}

	public void show(Activity activity) {
		try {
			dialog = new Dialog(activity, R.style.dialog);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setOnCancelListener(this);
			dialog.setContentView(R.layout.synctopopup);
			dialog.show();
		} catch(Exception x) {
			DBG.msg(x);
		}
	}

	public void onCancel(DialogInterface dialoginterface) {
		close();
	}

	/**
	 * False both before the first show() and after close().
	 */
	public boolean showing() {
		return dialog != null && dialog.isShowing();
	}

	public void close() {
		try {
			if(dialog != null) {
				dialog.cancel();
				dialog.dismiss();
				dialog = null;
			}
		} catch(Exception x) {
			DBG.msg(x);
		}
	}
	private Dialog dialog;
}
