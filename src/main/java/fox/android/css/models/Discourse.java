/*
 * Holds one text entry whose title and header arrive as string resource names and are resolved to
 * text once, in the constructor; the body text is kept as given.
 */
package fox.android.css.models;

import fox.android.css.CSSApplication;
import fox.android.css.R;

import jargon.android.x.DBG;

public class Discourse
{
	// Data
	private final int id;
	private final String header;
	private final String title;
	private final String text;

	// Constructor
	public Discourse(int id_, String title_, String header_, String text_)
	{
		id = id_;

		int titleid = 0;
		int headerid = 0;

		try
		{
			// The names are looked up as fields of R.string by reflection. A failed header lookup
			// skips the title lookup, so both stay unresolved.
			if (header_.length() > 0) headerid = R.string.class.getField(header_).getInt(null);
			if (title_.length() > 0) titleid = R.string.class.getField(title_).getInt(null);
		}
		catch (Exception x)
		{
			DBG.msg(x);
		}

		// An empty or unresolved name gives an empty string.
		if (headerid > 0)
			header = CSSApplication.instance.getResources().getString(headerid);
		else
			header = "";
				
		if (titleid > 0)
			title = CSSApplication.instance.getResources().getString(titleid);
		else
			title = "";

		text = text_;
	}

	// Getters
	public int getID()
	{
		return id;
	}

	public String getTitle()
	{
		return title;
	}

	public String getHeader()
	{
		return header;
	}

	public String getText()
	{
		return text;
	}
}
