/*
 * A TextView that draws its text itself instead of through TextView's own drawing. The text is
 * split on newlines into Sequence lines, each centered horizontally and stacked around the
 * vertical middle, or placed from the top when the top argument is set. Formatting needs the view
 * width, so text changes only mark the view dirty and formatting happens at the next draw. A line
 * wider than the width minus xmargin is broken into one line per space-separated word, and each
 * word is squeezed horizontally until it fits or reaches minscalex.
 */
package jargon.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import fox.android.css.R;

import jargon.android.x.Arguments;
import jargon.android.x.DBG;

import java.util.LinkedList;
import java.util.List;

public class LabelView extends TextView
{

	private static final float DEFAULT_MINSCALEX	= 0.5f;
	private static final int   DEFAULT_XMARGIN		= 8;

	private final List<Sequence> sequences			= new LinkedList<Sequence>();
	/**
	 * When set, the first baseline sits at the font's top extent below the view's top instead of
	 * being centered.
	 */
	private boolean top								;
	private boolean dirty							;
	private float   minscalex						= DEFAULT_MINSCALEX;
	private int     xmargin							= DEFAULT_XMARGIN;
	private Paint.FontMetrics fontmetrics			= new Paint.FontMetrics();

	static class Sequence
	{

		float		scalex							= 1.f;
		final int	beg								;
		final int	end								;
		final String string							;

		/**
		 * A null string becomes empty; beg and end always cover the whole string.
		 */
		Sequence( String _string ) { string = _string != null ? _string : ""; beg = 0; end = string.length(); }

	}

	public LabelView(Context _context, AttributeSet _attributes) { this(_context, _attributes, 0); }
	public LabelView( Context _context, AttributeSet _attributes, int _defstyle )
	{
		super( _context, _attributes, _defstyle );

		if ( ! isInEditMode() )
		{
			TypedArray a = getContext().obtainStyledAttributes( _attributes, R.styleable.X );

			try
			{
				String  arguments	= a.getString(		R.styleable.X_arguments			);
				Arguments args		= new Arguments( arguments										);
						minscalex	= args.getArgumentFLOAT( "minscalex",	DEFAULT_MINSCALEX	);
						// Negative values are taken as positive.
						minscalex   = Math.abs( minscalex );
						xmargin		= args.getArgumentINT(   "xmargin",		DEFAULT_XMARGIN		);
						top			= args.getArgumentBOOL(  "top",			false				);
			}

			catch (Exception e) { DBG.msg( e ); }

			a.recycle();
		}

		adopt( getText() );
		dirty = true;   // Force re-rendering.
	}

	public void setDirty( boolean _dirty ) { dirty = _dirty; }
	
	@Override protected void onTextChanged( CharSequence _text, int _start, int _before, int _after )
	{
		super.onTextChanged( _text, _start, _before, _after );

		try { adopt( _text ); dirty = true; }

		catch (Exception e) { DBG.msg( e ); }
	}

	@Override protected void onDraw( Canvas _canvas )
	{ 
		try{
				_canvas.save();
					render(_canvas);
				_canvas.restore();
		}

		catch (Exception e) { DBG.msg( e ); }
	}

	/**
	 * Splits on newline. A, newline, newline, B gives three lines: A, an empty line and B. A
	 * trailing newline adds no empty line.
	 */
	private void adopt( CharSequence _text )
	{
		// Null while TextView's constructor runs, because field initializers run only after it
		// returns; the constructor adopts the text again once the fields exist.
		if ( sequences != null )
		{
					sequences.clear();
			if ( _text == null ) return;
			StringBuffer buffer	= new StringBuffer(128);
			int end				= _text.length();
			for ( int i=0; i<end; ++i )
			{
				   char c		= _text.charAt( i );
				   if ( c == '\n' )
				   {
						Sequence sequence = new Sequence( buffer.toString() );
						sequences.add( sequence );
					buffer.setLength( 0 );
				   }
				   
				   else buffer.append( c );
			}
			
				   if ( buffer.length() > 0 )
				   {
						Sequence sequence = new Sequence( buffer.toString() );
						sequences.add( sequence );
				   }
		}
	}

	private void render( Canvas _canvas )
	{
		if ( sequences.isEmpty() ) return;

		if ( dirty )
		{
			format();
			dirty = false;
		}

		Paint paint = getPaint();

							   paint.getFontMetrics( fontmetrics );
							   paint.setTextAlign( Paint.Align.CENTER );
	
		int vw				 = getWidth();
		int vh				 = getHeight();
		int lineheight		 = getLineHeight();
		int end				 = sequences.size();
		// With 3 lines of height 40 this is 20 - 2 × 20 = -20, so the first baseline sits 20 px
		// above the middle; a single line sits 20 px below it.
		int triangle		 = ( lineheight >> 1 ) - ( end - 1 )  * ( lineheight >> 1 );
		int x				 = vw >> 1;
		int y				 = ( vh >> 1 ) + triangle;
			y				 = top ? (int) -fontmetrics.top : y;

		for ( Sequence sequence : sequences )
			if ( sequence != null && sequence.string != null )
			{
				paint.setTextScaleX( sequence.scalex );
				// The color depends only on the enabled state; TextView's text color is not used.
				if ( isEnabled() ) paint.setColor( Color.WHITE );
				else			   paint.setColor( Color.GRAY );
				_canvas.drawText(	sequence.string, sequence.beg, sequence.end, x, y, paint );
				// Reset because getPaint returns TextView's own paint.
				paint.setTextScaleX( 1f );
				y += lineheight;
			}
	}

	private void format()
	{

		int maxw	= getWidth() - xmargin;
		Paint paint	= getPaint();

		Sequence[] array = sequences.toArray( new Sequence[0] );
					   sequences.clear();

		for ( Sequence sequence : array )
			if ( sequence != null && sequence.string != null )
			{
						 // Reset so that formatting again starts from full width.
						 sequence.scalex = 1.f;
				 Rect rect = new Rect();
					paint.getTextBounds( sequence.string, sequence.beg, sequence.end, rect );

				if ( rect.width() > maxw )
				{
					String[] split = TextUtils.split( sequence.string, " " );

					for ( String str : split )
					{
						Sequence _sequence = new Sequence( str );
								 format( _sequence );
						sequences.add( _sequence );
					}
				}

				   else sequences.add( sequence );
			}
	}

	private void format( Sequence _sequence )
	{
		 // A copy, so squeezing leaves the shared paint alone. The do-while always takes one step,
		 // so even a word that fits drops to 0.975. Starting from 1.0 in steps of 0.025, the
		 // default floor of 0.5 is reached after 20 steps.
		 Paint paint = new Paint( getPaint() );

		 int maxw = getWidth() - xmargin;
		 Rect rect = new Rect();
		 do { _sequence.scalex -= 0.025f;
			 paint.setTextScaleX( _sequence.scalex );
			    paint.getTextBounds( _sequence.string, _sequence.beg, _sequence.end, rect );
			 } while ( rect.width() > maxw && _sequence.scalex > minscalex );
	}

}
