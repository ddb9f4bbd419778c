/*
 * Button that draws its text itself as centred lines, squeezing wide lines horizontally so they
 * fit. The constructor reads layout arguments from the Circumstance, splits the button text at
 * newlines into Sequence entries, and empties the view's own text. On each draw, a set dirty flag
 * makes format re-measure every line against the usable width from maxw. Lines that fit are kept
 * as they are; wider ones are split at spaces when breakable is set, and each piece is narrowed by
 * lowering its text scale. render then draws the lines stacked around the offset point.
 */
package fox.android.css.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;

import jargon.android.view.CommandHolderButton;
import jargon.android.x.Circumstance;
import jargon.android.x.DBG;

import java.util.LinkedList;
import java.util.List;

public class HVVCommandHolderButton extends CommandHolderButton
{
	/**
	 * Pixels taken off the usable width that maxw computes.
	 */
	private final static int	DEFAULT_XMARGIN		= 4;
	/**
	 * Lowest horizontal text scale that format will squeeze a line down to.
	 */
	private final static float	DEFAULT_MINSCALEX	= 0.5f;
	private final List<Sequence>	sequences	= new LinkedList<Sequence>();
	/**
	 * Set by adopt and setDirty, and cleared by render once format has run.
	 */
	private boolean					dirty;
	
	private float					minscalex	= DEFAULT_MINSCALEX;
	private int						xmargin		= DEFAULT_XMARGIN;
	/**
	 * Fractions of the width and height that give the anchor point of the text block; 0.5 centres
	 * it.
	 */
	private float					xoffset		= 0.5f;
	private float					yoffset		= 0.5f;
	private boolean					breakable	= true;
	
	
	public HVVCommandHolderButton(final Context context, final AttributeSet attributes)
	{
		super(context, attributes);
		
		arguments();
		adopt(getText());
		// The text now lives only in sequences, and the view's own text is emptied.
		setText("");
	}
	
	public void setDirty(final boolean d)
	{
		this.dirty = d;
	}
	
	// android.view.View (override)
	// android.view.View (override)
	// android.view.View (override)
	// android.view.View (override)
	
	@Override
	protected void onDraw(final Canvas canvas)
	{		
		super.onDraw(canvas);
		render(canvas);
	}
	
	private void arguments()
	{
		try
		{
			final Circumstance circumstance = getCircumstance();
			if (circumstance != null)
			{
				minscalex = circumstance.arguments.getArgumentFLOAT("minscalex", minscalex);
				// Negative argument values are made positive.
				minscalex = Math.abs(minscalex);
				xmargin = circumstance.arguments.getArgumentINT("xmargin", xmargin);
				xoffset = circumstance.arguments.getArgumentFLOAT("xoffset", xoffset);
				xoffset = Math.abs(xoffset);
				yoffset = circumstance.arguments.getArgumentFLOAT("yoffset", yoffset);
				yoffset = Math.abs(yoffset);
				breakable = circumstance.arguments.getArgumentBOOL("breakable", breakable);
			}
		}
		catch (final Exception x)
		{
			DBG.msg(x);
		}
	}
	
	private void adopt(final CharSequence cs)
	{
		if (sequences != null)
		{
			sequences.clear();
			if (cs != null)
			{
				final StringBuffer buffer = new StringBuffer(128);
				
				final int numcharacters = cs.length();
				for (int n = 0; n < numcharacters; n++)
				{
					final char character = cs.charAt(n);
					// Each newline closes a line, so "A\n\nB" gives "A", "", "B", while a trailing
					// newline adds no empty last line.
					if (character != '\n')
						buffer.append(character);
					else
					{
						final Sequence sequence = new Sequence(buffer.toString());
						sequences.add(sequence);
						buffer.setLength(0);
					}
				}
				
				if (buffer.length() > 0)
				{
					final Sequence sequence = new Sequence(buffer.toString());
					sequences.add(sequence);
				}
			}
			dirty = true;
		}
	}
	
	private void render(final Canvas canvas)
	{
		if (!sequences.isEmpty())
		{
			if (dirty)
			{
				format();
				dirty = false;
			}
			
			final int vw = getWidth();
			final int vh = getHeight();
			final int lineheight = getLineHeight();
			final int numsequences = sequences.size();
			// Centres the block on the anchor: with lineheight 20 and 3 lines, ystart = 10 - 2*10
			// = -10, so the baselines fall at -10, +10 and +30 from the anchor.
			final int ystart = (lineheight >> 1) - (numsequences - 1) * (lineheight >> 1);
			
			final int x = (int) (vw * xoffset);
			int y = ystart + (int) (vh * yoffset);
			
			final Paint paint = getPaint();
			paint.setTextAlign(Paint.Align.CENTER);
			
			for (final Sequence sequence : sequences)
				if (sequence != null)
					if (sequence.string != null)
					{
						paint.setTextScaleX(sequence.scalex);
						canvas.drawText(sequence.string, sequence.beg, sequence.end, x, y, paint);
						// The scale is reset because the view's own paint is shared with other
						// drawing.
						paint.setTextScaleX(1f);
						y += lineheight;
					}
		}
	}
	
	private void format()
	{
		Sequence[] array = new Sequence[0];
		// Snapshot the lines, then rebuild the list, because long lines are replaced by their
		// split pieces.
		array = sequences.toArray(array);
		
		final Paint paint = getPaint();
		final int maxw = maxw();
		
		sequences.clear();
		
		for (final Sequence sequence2 : array)
			if (sequence2 != null)
				if (sequence2.string != null)
				{
					sequence2.scalex = 1f;
					final Rect bounds = new Rect();
					paint.getTextBounds(sequence2.string, sequence2.beg, sequence2.end, bounds);
					if (bounds.width() > maxw)
					{
						final String strings[];
						if (breakable)
							strings = TextUtils.split(sequence2.string, " ");
						else
							strings = new String[] { sequence2.string };
						
						for (final String string : strings)
						{
							final Sequence newsequence = new Sequence(string);
							format(newsequence);
							sequences.add(newsequence);
						}
					}
					else
						sequences.add(sequence2);
				}
	}
	
	private void format(final Sequence sequence)
	{
		// A copy of the paint, so changing its scale does not touch the view's paint.
		final Paint paint = new Paint(getPaint());
		final Rect bounds = new Rect();
		final int maxw = maxw();
		
		while (true)
		{
			// The scale drops by 0.025 before the first measurement, so a piece ends at 0.975 or
			// lower even if it already fit. The loop stops once the piece fits or the scale is no
			// longer above minscalex; with minscalex 0.5 that takes about 20 steps.
			sequence.scalex -= 0.025f;
			paint.setTextScaleX(sequence.scalex);
			paint.getTextBounds(sequence.string, sequence.beg, sequence.end, bounds);
			
			if (bounds.width() > maxw)
			{
				if (sequence.scalex > minscalex)
					continue;
				else
					break;
			}
			else
				break;
		}
	}
	
	/**
	 * Width of the widest span centred on the anchor that stays inside the view, minus the margin.
	 * Example: width 200 and xoffset 0.5 give 200 - 4 = 196; xoffset 0.75 gives cx 150 and span
	 * 50..200, so 150 - 4 = 146.
	 */
	private int maxw()
	{
		final int w = getWidth();
		final int hw = w >> 1;
		final int cx = (int) (w * xoffset);
		final int x1 = Math.max(cx - hw, 0);
		final int x2 = Math.min(cx + hw, w);
		final int ww = x2 - x1;
		return ww - xmargin;
	}
	
	
	
	/**
	 * One drawn line with its horizontal scale; beg and end always cover the whole string.
	 */
	static class Sequence
	{
		float					scalex	= 1f;
		final String			string;
		final int				beg;
		final int				end;
		
		Sequence(final String string)
		{
			this.string = (string != null) ? string : "";
			beg = 0;
			end = this.string.length();
		}
	}
	
}
