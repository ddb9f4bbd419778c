/*
 * A FrameLayout that is its own touch listener and returns false, so each touch still goes on to
 * the layout's normal touch handling.
 */
package fox.android.css.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class WOFComponentHolder extends FrameLayout implements View.OnTouchListener {
	
	public WOFComponentHolder(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOnTouchListener(this);
	}
	
	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		return false;
	}
}
