/*
 * A Button configured from layout attributes. It creates a Command from a class name, packs the
 * reference id, arguments and flags into a Circumstance, and invokes the command with it on click.
 * Outside archive mode, and unless the panel shows CFFavorites, it switches to the bundled base
 * font and shrinks the text by about two density-scaled pixels.
 */
package jargon.android.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;

import fox.android.css.CFFavorites;
import fox.android.css.CSS;
import fox.android.css.CSSController;
import fox.android.css.R;

import jargon.android.x.Circumstance;
import jargon.android.x.Command;
import jargon.android.x.CommandHolder;
import jargon.android.x.DBG;

public class CommandHolderButton extends Button implements View.OnClickListener, CommandHolder
{

	private final Circumstance	circumstance;
	private final Command		command;

	public CommandHolderButton( Context _context, AttributeSet _attributes )
	{
		super( _context, _attributes );
		Command  _command	= null;
		int      refid		= 0;
		String   arguments	= null;
	 	int      mode		= 0;

		// In the layout editor preview nothing is read, which leaves a null command and a default
		// Circumstance.
		if (  !isInEditMode() )
		{
			TypedArray a = getContext().obtainStyledAttributes( _attributes, R.styleable.X );

			try
			{
				String  command	= a.getString(		R.styleable.X_command		);
						// The class needs a public no-argument constructor. If loading fails, the
						// fields read after it keep their defaults and clicks do nothing.
						_command	= (Command) Class.forName( command ).newInstance();
						refid		= a.getResourceId(	R.styleable.X_reference, 0	);
						arguments	= a.getString(		R.styleable.X_arguments		);
						mode		= a.getInt(			R.styleable.X_flags, 0	);
			}

			catch (Exception e) { DBG.msg( e ); }

			// Recycled outside the try so it is released even when reading fails.
			a.recycle();
		}

		command = _command;
		circumstance = new Circumstance( refid, arguments, mode );

		setOnClickListener( this );

		if ( CSSController.instance.queryConsoleMode() != CSS.CONSOLE_MODE_ARCHIVE && !CFFavorites.class.equals( CSSController.instance.queryContent( CSS.CONTAINER_PANEL ) ) )
		{
					AssetManager am = _context.getAssets();
					Typeface tf = Typeface.createFromAsset( am, "fonts/base.ttf" );
					setTypeface( tf, Typeface.NORMAL );
					// Density is xdpi divided by 160; at 320 xdpi the text shrinks by round(2 × 2)
					// = 4 pixels.
					float density = _context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT;
					int   dpdiff  = Math.round( 2.0f * density );
		   setTextSize( TypedValue.COMPLEX_UNIT_PX, getTextSize() - dpdiff );
		}

	}

	public Circumstance getCircumstance() { return circumstance; }
	@Override public void onClick( View _v ) { if ( command != null ) command.invoke( circumstance ); }
	
	@Override public Command getCommand() { return command; }

}
