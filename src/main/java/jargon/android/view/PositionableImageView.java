/*
 * An image view that places itself by an AndroidScaler, with no command handling. The constructor
 * parses a base rectangle, a base screen size and a scaler mode from layout attributes, unless
 * running in the layout editor, and builds the scaler. On attach, it gives its margin layout
 * params and base rectangle to the scaler and reapplies the params.
 */
package jargon.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import fox.android.css.R;

import jargon.android.x.AndroidScaler;
import jargon.android.x.DBG;

/**
 * An <code>ImageView</code> that positions itself relative to an {@code AndroidScaler}
 * defined for its screen.
 */
public class PositionableImageView 
	extends ImageView {

	final private AndroidScaler scaler;
	final private int basex;
	final private int basey;
	final private int basew;
	/**
	 * The base rectangle is kept as left, top, width and height.
	 */
	final private int baseh;

	public PositionableImageView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		int bx = 0;
		int by = 0;
		int bw = 0;
		int bh = 0;
		int sw = 0;
		int sh = 0;
		AndroidScaler.ScalerType type = AndroidScaler.ScalerType.FILL_SCREEN;
		
		if (!this.isInEditMode()) {
			final int[] attrs = R.styleable.X;
			TypedArray ta = this.getContext().obtainStyledAttributes(attributeSet, attrs);
			try {
				// "x,y,width,height" in base screen coordinates
				String s = ta.getString(R.styleable.X_baserect);
				// An absent attribute leaves s null, so split throws and parsing ends; only a
				// four-part string sets the values.
				String[] split = s.split(",");
				if ((null != split) && (split.length == 4)) {
					bx = Integer.parseInt(split[0]);
					by = Integer.parseInt(split[1]);
					bw = Integer.parseInt(split[2]);
					bh = Integer.parseInt(split[3]);
				}
				// "width,height" of the base screen
				s = ta.getString(R.styleable.X_basescreen);
				split = s.split(",");
				if ((null != split) && (split.length == 2)) {
					sw = Integer.parseInt(split[0]);
					sh = Integer.parseInt(split[1]);
				}
				s = ta.getString(R.styleable.X_scalerType);
				// Unrecognised or missing values keep FILL_SCREEN.
				if ("fitScreen".equals(s)) {
					type = AndroidScaler.ScalerType.FIT_SCREEN;
				} else if ("scrolling".equals(s)) {
					type = AndroidScaler.ScalerType.SCROLLING;
				}
			} catch (Exception x) {
				// Values read before the exception stay set; the rest keep their zero or default
				// values.
				DBG.msg(x);
			}
			ta.recycle();
		}
		
		this.basex = bx;
		this.basey = by;
		this.basew = bw;
		this.baseh = bh;
		this.scaler = new AndroidScaler(
				this.getContext(),
				new Rect(0, 0, sw, sh),
				type
		);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		try {
			// Non-margin params make this cast throw, and the view stays unscaled.
			ViewGroup.MarginLayoutParams to = (ViewGroup.MarginLayoutParams) super.getLayoutParams();
			// For example, base 0,0,320,48 becomes Rect(0,0,320,48) as left, top, right, bottom.
			this.scaler.scale(to, new Rect(
				this.basex, 
				this.basey, 
				this.basex + this.basew, 
				this.basey + this.baseh));
			// Setting the params again makes the layout use the scaled values.
			this.setLayoutParams(to);
		} catch (Exception x) {
			DBG.msg(x);
		}
	}
}
