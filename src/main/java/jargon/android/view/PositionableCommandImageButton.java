/*
 * An image button placed by an AndroidScaler, like its text counterpart, with a pressed-state tint
 * added. The constructor parses the command class, arguments, reference id, base rectangle, base
 * screen size and scaler mode from layout attributes and builds the scaler and one Circumstance.
 * On attach, the margin layout params are scaled from the base rectangle and reapplied. The view
 * listens to its own clicks, which invoke the command, and to its own touches, which darken or
 * restore the image.
 */
package jargon.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import fox.android.css.R;

import jargon.android.x.AndroidScaler;
import jargon.android.x.Circumstance;
import jargon.android.x.Command;
import jargon.android.x.DBG;

/**
 * An {@code ImageButton} that positions itself relative to an {@code AndroidScaler}
 * defined for its screen and invokes a {@code Command} on a 
 * {@code Circumstance} when clicked.
 */
public class PositionableCommandImageButton 
	extends ImageButton 
	implements View.OnClickListener, View.OnTouchListener {

	/**
	 * Built once in the constructor from the base screen size and mode, then used on every attach.
	 */
	final private AndroidScaler scaler;
	final private int reference;
	final private Command command;
	final private Circumstance circumstance;
	/**
	 * These hold left, top, width and height as parsed, not right and bottom.
	 */
	final private int basex;
	final private int basey;
	final private int basew;
	final private int baseh;

	public PositionableCommandImageButton(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		Command cmd = null;
		int ref = 0;
		int bx = 0;
		int by = 0;
		int bw = 0;
		int bh = 0;
		int sw = 0;
		int sh = 0;
		AndroidScaler.ScalerType type = AndroidScaler.ScalerType.FILL_SCREEN;
		String args = null;
		
		// Skipped in the layout editor, leaving zero sizes, no command and FILL_SCREEN.
		if (!this.isInEditMode()) {
			final int[] attrs = R.styleable.X;
			TypedArray ta = this.getContext().obtainStyledAttributes(attributeSet, attrs);
			try {
				String sc = ta.getString(R.styleable.X_command);
				if (null != sc) {
					// Requires an accessible no-argument constructor; a bad name or failed
					// creation is caught below and leaves cmd null.
					cmd = (Command) Class.forName(sc).newInstance();
				}
				args = ta.getString(R.styleable.X_arguments);
				ref = ta.getResourceId(R.styleable.X_reference,0);
				// "x,y,width,height" in base screen coordinates
				String s = ta.getString(R.styleable.X_baserect);
				// A missing attribute makes s null and the split throw, ending parsing; a string
				// without exactly four parts leaves all four values at zero.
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
				// Anything other than these two values, including an absent attribute, keeps
				// FILL_SCREEN.
				if ("fitScreen".equals(s)) {
					type = AndroidScaler.ScalerType.FIT_SCREEN;
				} else if ("scrolling".equals(s)) {
					type = AndroidScaler.ScalerType.SCROLLING;
				}
			} catch (Exception x) {
				// Values parsed before an exception are kept; everything after it keeps its
				// default.
				DBG.msg(x);
			}
			// The TypedArray is recycled whether or not parsing failed, because the catch does not
			// rethrow.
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
		this.reference = ref;
		this.command = cmd;
		// The same Circumstance is reused for every click.
		this.circumstance = new Circumstance(this.reference, args, 0);
		
		this.setOnClickListener(this);		
		// The same view is both click and touch listener, so onTouch sees events before the click
		// is handled.
		this.setOnTouchListener(this);		
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		try {
			// A parent whose params are not MarginLayoutParams causes a ClassCastException here,
			// which is logged, and the view is left unscaled.
			ViewGroup.MarginLayoutParams to = (ViewGroup.MarginLayoutParams) super.getLayoutParams();
			// This converts width and height to right and bottom; base 5,5,40,30 becomes
			// Rect(5,5,45,35).
			this.scaler.scale(to, new Rect(
				this.basex, 
				this.basey, 
				this.basex + this.basew, 
				this.basey + this.baseh));
			// Reapplying the params requests a layout with the scaled values.
			this.setLayoutParams(to);
		} catch (Exception x) {
			DBG.msg(x);
		}
	}
		
	@Override
	public void onClick(android.view.View src) {
		if (null != this.command) {
		    this.command.invoke(this.circumstance);			
		}
	}

	// Darkens the image while pressed; the event is not consumed so clicks still fire.
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		final int action = motionEvent.getAction();
		// Masking drops the pointer index bits, so multi-touch events still match the plain action
		// codes.
		final int code = action & MotionEvent.ACTION_MASK;

		// The cast holds because this listener is registered only on this ImageButton.
		ImageButton imageButton = (ImageButton) view;
		switch (code) { 
		case MotionEvent.ACTION_DOWN:
			// The tint is a partly opaque dark grey laid over the image.
			imageButton.setColorFilter(Color.argb(155, 55, 55, 55));
			this.invalidate();
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// A colour of 0 is fully transparent, so the image shows untinted; CANCEL is included
			// so the tint also clears when a press is aborted.
			imageButton.setColorFilter(0);
			this.invalidate();
			break;
		}
		return false;
	}
}
