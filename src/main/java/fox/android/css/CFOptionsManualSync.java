/*
 * Reads an event code from a text field and asks CSSController to start manual sync with it. The
 * button label follows the controller's manual mode. The page listens for ACTION_MANUAL_SYNC while
 * resumed, and it also relabels the button on every resume, because actions sent while it was
 * paused never reach it.
 */
package fox.android.css;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import jargon.android.x.Actions;
import jargon.android.x.DBG;

/**
 * Manual-sync options page. The code entered is the id of the event the wheel syncs to; going
 * starts manual sync with it. The button shows whether manual mode is on.
 */
public class CFOptionsManualSync extends Content implements View.OnClickListener, Actions.Receiver {
	private EditText code;
	private Button go;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate((Configuration.isLargeScreen() ? R.layout.optionsmanualsync : R.layout.optionsmanualsync_ms), container, false);
		code = (EditText) view.findViewById(R.id.manualsynccode);
		go = (Button) view.findViewById(R.id.manualsyncgo);
		go.setOnClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		Actions.register(getActivity(), this);
		reflect();
	}

	@Override
	public void onPause() {
		super.onPause();
		Actions.unregister(getActivity(), this);
	}

	@Override
	public void onClick(View view) {
		// Spaces around the code are trimmed first: " 42 " syncs to 42, while "" or "4a" throws
		// NumberFormatException.
		try {
			// A code that is not a number is logged and starts nothing.
			CSSController.instance.requestManualSync(Integer.parseInt(code.getText().toString().trim()));
		} catch (Exception x) {
			// Catches every Exception, so one thrown by requestManualSync is logged in the same
			// way as a bad number.
			DBG.msg(x);
		}
	}

	@Override
	public void action(int action) {
		switch (action) {
		case CSS.ACTION_MANUAL_SYNC:
			reflect();
			break;
		default:
			break;
		}
	}

	private void reflect() {
		// The done label while manual mode is on, the sync label otherwise.
		go.setText(CSSController.instance.queryManualMode() ? R.string.optionsmanualsync_done : R.string.optionsmanualsync_sync);
	}
}
