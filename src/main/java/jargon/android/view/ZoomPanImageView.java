/*
 * Feeds every touch to a ScaleGestureDetector and a GestureDetector, whose callbacks change one
 * private Matrix. The first zoom or pan copies the current image matrix and switches to the MATRIX
 * scale type, keeping the old type and scale in basetype and basescale. A double tap restores the
 * old type and clears basetype, so the next gesture takes over afresh. Every change ends in apply,
 * which moves the image back into bounds before setting the matrix.
 */
package jargon.android.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An <code>ImageView</code> whose image the user zooms with two fingers and pans by dragging. It
 * starts in the scale type set on it; the first gesture takes over its matrix, zoom stays between
 * that fit and four times it, and a double tap puts the fit back.
 */
public class ZoomPanImageView 
	extends ImageView {

	/**
	 * Top zoom as a multiple of the fitted scale.
	 */
	private static final float MAXZOOM = 4.0f;

	private final Matrix matrix = new Matrix();
	/**
	 * Scratch array for reading matrix values, reused for each gesture step.
	 */
	private final float[] values = new float[9];
	private final RectF bounds = new RectF();
	/**
	 * Non-null exactly while this view runs the matrix; holds the scale type to go back to.
	 */
	private ScaleType basetype;
	/**
	 * Scale of the fit at takeover, and the lower zoom limit.
	 */
	private float basescale = 1.0f;
	private ScaleGestureDetector scaler;
	private GestureDetector panner;

	public ZoomPanImageView(Context context) {
		super(context);
		initialize(context);
	}

	public ZoomPanImageView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		initialize(context);
	}

	private void initialize(Context context) {
		scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		panner = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent event) {
				// Returning true on down lets the detector go on to report scrolls and double taps
				// for the gesture.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
				// The distances are the previous position minus the current one, so they are
				// negated to move the image with the finger.
				pan(-distanceX, -distanceY);
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent event) {
				if (basetype != null) {
					setScaleType(basetype);
					basetype = null;
				}
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without an image, touches go to ImageView as usual; with one, every touch is consumed.
		if (getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		// Both detectors get every event, so a pinch and a drag can act in the same gesture.
		scaler.onTouchEvent(event);
		panner.onTouchEvent(event);
		return true;
	}

	/**
	 * Switches to a matrix of its own that starts where the current scale type put the image.
	 */
	private void takeover() {
		if (basetype == null) {
			basetype = getScaleType();
			// getImageMatrix is the matrix the current scale type produced, so the image does not
			// jump at the switch.
			matrix.set(getImageMatrix());
			basescale = scale();
			setScaleType(ScaleType.MATRIX);
		}
	}

	private float scale() {
		matrix.getValues(values);
		// MSCALE_X is the scale while the matrix has no rotation or skew, and zoom and pan add
		// neither.
		return values[Matrix.MSCALE_X];
	}

	private void zoom(float factor, float focusx, float focusy) {
		takeover();
		float current = scale();
		// Example: basescale 0.5 allows 0.5 to 2.0; at 1.8 a factor of 1.5 asks for 2.7, clamped
		// to 2.0, so the matrix is scaled by 2.0 / 1.8 about the focus.
		float target = Math.max(basescale, Math.min(basescale * MAXZOOM, current * factor));
		matrix.postScale(target / current, target / current, focusx, focusy);
		apply();
	}

	private void pan(float dx, float dy) {
		takeover();
		matrix.postTranslate(dx, dy);
		apply();
	}

	/**
	 * Centres the image on an axis where it is smaller than the view, and elsewhere keeps its edges
	 * from leaving the view's edges.
	 */
	private void apply() {
		Drawable drawable = getDrawable();
		if (drawable == null) return;
		bounds.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		matrix.mapRect(bounds);
		// The correction is a translation only, applied after the change, so the scale is kept.
		matrix.postTranslate(offset(bounds.left, bounds.right, getWidth()), offset(bounds.top, bounds.bottom, getHeight()));
		setImageMatrix(matrix);
	}

	private static float offset(float start, float end, int size) {
		// Example: view 1000 wide, image from 100 to 700; it fits, so the offset is (1000 - 600) /
		// 2 - 100 = 100, centring it at 200 to 800.
		if (end - start <= size) return (size - (end - start)) / 2 - start;
		// A wider image starting at 50 leaves a gap on the left, so it moves by -50.
		if (start > 0) return -start;
		// An image from -600 to 900 falls short of 1000, so it moves right by 100.
		if (end < size) return size - end;
		return 0;
	}
}
