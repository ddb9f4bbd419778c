/*
 * Grows or shrinks a view's height between two pixel values over 500 ms, resizing it on every
 * animation frame.
 */
package fox.android.css.anim;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

public class TickerDrawerAnimation extends Animation {
	private final View view;
	private final int from;
	private final int delta;
	
	public TickerDrawerAnimation(int from, int to, View view) {
		this.view = view;
		this.from = from;
		this.delta = to - from;
		setDuration(500);
	}
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {  
		// The view must carry RelativeLayout.LayoutParams; any other params type makes this cast
		// throw.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		// Linear in interpolatedTime: from 100 and to 300 give delta 200, so at time 0.5 the
		// height becomes 200.
		params.height = from + (int)(delta * interpolatedTime);     
		view.requestLayout();    
	}  
	
	@Override
	public boolean willChangeBounds() {
		return true;
	}  
}
