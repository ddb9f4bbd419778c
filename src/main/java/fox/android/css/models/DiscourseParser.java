/*
 * Finds the entry in the bundled discourse XML whose id matches the current archive event from
 * CSSController, and builds a Discourse from its attributes and body text. The last result is
 * cached in a static field and returned while the event id still matches, so the resource is
 * scanned only when the event changes.
 */
package fox.android.css.models;

import android.content.Context;
import android.content.res.XmlResourceParser;

import fox.android.css.CSSController;
import fox.android.css.R;

import jargon.android.x.DBG;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DiscourseParser
{
	private static Discourse discourse = null;

	public static Discourse parse(Context context_)
	{
		// The event id is parsed as an integer on each call and compared with the cached entry's
		// id.
		if(discourse != null && discourse.getID() == Integer.parseInt(CSSController.instance.queryArchiveEvent())) 
		{
			return discourse;
		}
		else
		{						
			// The cached discourse is of another event, so it is dropped.
			discourse = null;
			XmlResourceParser parser = context_.getResources().getXml(R.xml.discources);
							
			try
			{
				while (true)
				{
					int eventType = parser.next();
	
					if (eventType == XmlPullParser.END_DOCUMENT)
					{
						break;
					}
	
					switch (eventType)
					{			
					
					case XmlPullParser.START_DOCUMENT:
						// Intentional fall through
					case XmlPullParser.END_DOCUMENT:
						// Intentional fall through
					case XmlPullParser.TEXT:
						// Intentional fall through
					case XmlPullParser.END_TAG:
						break;
					case XmlPullParser.START_TAG:
					
						if (parser.getName().equalsIgnoreCase("discourse"))
						{	
							// Each discourse tag's id is compared with the current event; the
							// first match is built and returned, which ends the scan.
							int id = Integer.parseInt(parser.getAttributeValue(null, "id"));
							if(id == Integer.parseInt(CSSController.instance.queryArchiveEvent()))
							{
								discourse = new Discourse(
										Integer.parseInt(parser.getAttributeValue(null, "id")), 
										parser.getAttributeValue(null, "title"),
										parser.getAttributeValue(null, "header"), 
										parser.nextText());
								
								return discourse;
							}
						}
						
					}
				}
			}
			catch (XmlPullParserException e)
			{
				DBG.msg(e);
			}
			catch (IOException e)
			{
				DBG.msg(e);
			}
			catch (Exception e)
			{
				// Other exceptions return null at once, though the finally block still closes the
				// parser.
				return null;
			}
			finally
			{
				parser.close();
			}
		}
		
		// Reached when no entry matches or parsing fails; returns null, as the cache was dropped.
		return discourse;
	}
}
