/*
 * An ImageButton that builds a Command from a class name given in layout attributes. On click it
 * invokes the command with a Circumstance made of the reference id, arguments and flags.
 */
package jargon.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import fox.android.css.R;

import jargon.android.x.Circumstance;
import jargon.android.x.Command;
import jargon.android.x.CommandHolder;
import jargon.android.x.DBG;

public class CommandHolderImageButton extends ImageButton implements View.OnClickListener, CommandHolder
{

	private final Circumstance	circumstance;
	private final Command		command;

	public CommandHolderImageButton( Context _context, AttributeSet _attributes )
	{
		super( _context, _attributes );
		Command  _command	= null;
		int      refid		= 0;
		String   arguments	= null;
	 	int      mode		= 0;

		// Skipped in the layout editor preview, which leaves a null command.
		if ( ! isInEditMode() )
		{
			TypedArray a = getContext().obtainStyledAttributes( _attributes, R.styleable.X );

			try
			{
				String  command	= a.getString(		R.styleable.X_command		);
						// If the class cannot be loaded or created, the reference, arguments and
						// flags keep their defaults and clicks do nothing.
						_command	= (Command) Class.forName( command ).newInstance();
						refid		= a.getResourceId(	R.styleable.X_reference, 0	);
						arguments	= a.getString(		R.styleable.X_arguments		);
						mode		= a.getInt(			R.styleable.X_flags, 0	);
			}

			catch ( Exception e ) { DBG.msg( e ); }

			// Recycled outside the try so it runs even when reading fails.
			a.recycle();
		}

		command = _command;
		circumstance = new Circumstance( refid, arguments, mode );
		setOnClickListener( this );
	}

	public Circumstance getCircumstance() { return circumstance; }
	@Override public void onClick( View _v ) { if ( command != null ) command.invoke( circumstance ); }
	@Override public Command getCommand() { return command; }

}
