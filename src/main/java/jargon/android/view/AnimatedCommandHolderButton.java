/*
 * A CommandHolderButton that fades its background while pressed and runs its command on release.
 * It uses the bundled base font unless the console is in archive mode.
 */
package jargon.android.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import fox.android.css.CSS;
import fox.android.css.CSSController;

public class AnimatedCommandHolderButton extends CommandHolderButton implements View.OnTouchListener
{

	public AnimatedCommandHolderButton( Context _context, AttributeSet _attributes )
	{
		super( _context, _attributes );
		setOnTouchListener( this );
		
		if ( CSSController.instance.queryConsoleMode() != CSS.CONSOLE_MODE_ARCHIVE )
		{
					AssetManager am = _context.getAssets();
					Typeface tf = Typeface.createFromAsset( am, "fonts/base.ttf" );
					setTypeface( tf, Typeface.NORMAL );
		}
	}

	@Override public boolean onTouch( View _v, MotionEvent _event )
	{
		// Returns true for its own view and so consumes every event, which is why onClick is
		// called directly on ACTION_UP. Down sets alpha to 75 of 255; up or cancel restores 255,
		// and only up runs the command.
		boolean output = _v == this;

		if ( output )
		{
			if		( _event.getAction() == MotionEvent.ACTION_DOWN ) _v.getBackground().setAlpha( 75 );
			else if	( _event.getAction() != MotionEvent.ACTION_MOVE ) { _v.getBackground().setAlpha( 255 ); if ( _event.getAction() == MotionEvent.ACTION_UP ) { onClick( this ); } }

			invalidate();
		}

		return output;
	}

}
