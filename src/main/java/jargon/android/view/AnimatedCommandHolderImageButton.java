/*
 * A CommandHolderImageButton that darkens its image while pressed.
 */
package jargon.android.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

public class AnimatedCommandHolderImageButton extends CommandHolderImageButton implements View.OnTouchListener
{

	public AnimatedCommandHolderImageButton( Context _context, AttributeSet _attributes )
	{
		super( _context, _attributes );
		setOnTouchListener( this );
	}

	@Override public boolean onTouch( View _v, MotionEvent _event )
	{
		// Always returns false, so the view's own touch handling still runs and the base click
		// listener fires the command.
		boolean output		= false;
		// Masking drops the pointer index bits, so multi-touch down and up events still match the
		// cases below.
		int		masked		= _event.getAction() & MotionEvent.ACTION_MASK;
		ImageButton button	= (ImageButton) _v;

		switch ( masked )
		{
            case MotionEvent.ACTION_DOWN: 

				// Dark translucent tint while pressed, cleared on ACTION_UP or ACTION_CANCEL.
				button.setColorFilter( Color.argb(155, 55, 55, 55));
				invalidate();

                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:

				button.setColorFilter( 0 );
				invalidate();
				
				break;

		}

		return output;
	}

}
