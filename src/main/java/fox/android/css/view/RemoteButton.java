/*
 * Adds nothing to AnimatedCommandHolderButton except its own class name, for use in layouts.
 */
package fox.android.css.view;

import android.content.Context;
import android.util.AttributeSet;

import jargon.android.view.AnimatedCommandHolderButton;

public class RemoteButton extends AnimatedCommandHolderButton {
	public RemoteButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
