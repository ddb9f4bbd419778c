/*
 * Splits a string into at most three trimmed lines, stored as char arrays, and counts how many are
 * non-empty. A null string gives three empty lines and a count of 0.
 */
package fox.android.css.view;

import jargon.android.x.DBG;

class Label						
{
	final int					numlines;
	final char					line1[];
	final char					line2[];
	final char					line3[];
	
	Label(final String string)
	{
		String l1 = "";
		String l2 = "";
		String l3 = "";
		int numlines = 0;
		
		if (string != null)
			try
			{
				final int nln1 = string.indexOf('\n');
				if (nln1 > 0)
				{
					l1 = string.substring(0, nln1);
					final String rem1 = string.substring(nln1 + 1);
					final int nln2 = rem1.indexOf('\n');
					if (nln2 > 0)
					{
						l2 = rem1.substring(0, nln2);
						l3 = rem1.substring(nln2 + 1);
					}
					else
						l2 = rem1;
				}
				else
					l1 = string;
				
				l1 = l1.trim();
				l2 = l2.trim();
				l3 = l3.trim();
			}
			catch (final Exception x)
			{
				DBG.msg(x);
			}
		
		line1 = l1.toCharArray();
		line2 = l2.toCharArray();
		line3 = l3.toCharArray();
		
		if (line1.length > 0)
			numlines++;
		if (line2.length > 0)
			numlines++;
		if (line3.length > 0)
			numlines++;
		
		this.numlines = numlines;
	}
}
