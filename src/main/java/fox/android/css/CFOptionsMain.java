/*
 * Shows the autoplay toggle, starting from the controller's current value, and sends every change
 * back as a request; the page keeps no state of its own.
 */
package fox.android.css;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

/**
 * Main options page. The autoplay toggle sets the controller's autoplay flag; the other rows are
 * command buttons that open the filter, manual-sync and social pages, the download pop-up and help.
 */
public class CFOptionsMain extends Content implements CompoundButton.OnCheckedChangeListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate((Configuration.isLargeScreen() ? R.layout.optionsmain : R.layout.optionsmain_ms), container, false);
		CompoundButton autoplay = (CompoundButton) view.findViewById(R.id.optionsautocheck);
		// Set before the listener is attached, so the starting value is not sent back to the
		// controller as a request.
		autoplay.setChecked(CSSController.instance.queryAutoPlay());
		autoplay.setOnCheckedChangeListener(this);
		return view;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		// Fires on user taps and on any setChecked made while the listener is attached.
		CSSController.instance.requestAutoPlay(checked);
	}
}
