/*
 * Holds one fling's two motion events and velocities; obtain copies each event, since the
 * framework may recycle those passed to a gesture callback.
 */
package fox.android.css;

import android.view.MotionEvent;

public class FlingGesture {
	
    final MotionEvent event1;
    final MotionEvent event2;
    final float velocityX;
    final float velocityY;
    
    public FlingGesture(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
		this.event1 	= MotionEvent.obtain(event1);
		this.event2 	= MotionEvent.obtain(event2);
	    this.velocityX 	= velocityX;
	    this.velocityY 	= velocityY;
	}
		
}
