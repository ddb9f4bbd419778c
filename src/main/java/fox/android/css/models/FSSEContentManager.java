/*
 * Loads the content list from one of three bundled XML resources, chosen by screen width, and
 * serves lookups from it. The list is parsed only when empty. The constructor, open and each
 * lookup all call xml, but it reparses only after close or open has cleared the list. The settings
 * tag supplies the base URL that FSSEContent puts before its paths.
 */
package fox.android.css.models;

import android.content.res.XmlResourceParser;
import android.os.Build;

import fox.android.css.CSSApplication;
import fox.android.css.Device;
import fox.android.css.R;

import jargon.android.x.DBG;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FSSEContentManager
{
	public static final FSSEContentManager instance = new FSSEContentManager();

	private final List<FSSEContent> contents = new LinkedList<FSSEContent>();
	private String baseurl;

	private FSSEContentManager()
	{
		xml();
	}

	public void open()
	{
		contents.clear();
		xml();
	}

	public List<FSSEContent> getContents()
	{
		return contents;
	}

	public String getBaseURL()
	{
		return baseurl;
	}

	public FSSEContent getContent(CSSEvent csse_)
	{
		if (csse_ == null) return null;
		// A content id given as the text "null" also counts as absent.
		if (csse_.contentid == null || csse_.contentid.equals("null")) return null;			

		xml();
		for (FSSEContent content : contents)
		{
			if (content.id.equals(csse_.contentid))
				return content;
		}
		return null;
	}
	
	public FSSEContent getContent(String fullpath)
	{
		if (fullpath != null)
		{
	
			xml();
			for (FSSEContent content : contents)
			{
				// Compares against each item's full URL, base URL included.
				if (content.fullpath().equals(fullpath))
					return content;
			}
		}
		return null;
	}

	public void close()
	{
		contents.clear();
	}

	private void xml()
	{
		// For example, width 1920 picks content1920 and 1280 picks content1280; on Amazon devices
		// any width below 1900 falls back to content854.
		int xml = R.xml.content854;
		if (Device.getDisplayMetrics().widthPixels > 1000)
			xml = R.xml.content1280;
		if (Device.getDisplayMetrics().widthPixels > 1800)
			xml = R.xml.content1920;
		
		if (Build.MANUFACTURER.equalsIgnoreCase("Amazon") && Device.getDisplayMetrics().widthPixels < 1900)
			xml = R.xml.content854;
		
		if (contents.isEmpty())
		{
			parse(CSSApplication.instance.getResources().getXml(xml), contents);
		}
	}

	private void parse(XmlResourceParser parser_, List<FSSEContent> output_)
	{
		try
		{
			while (true)
			{
				int eventType = parser_.next();

				if (eventType == XmlPullParser.END_DOCUMENT)
				{
					break;
				}

				switch (eventType)
				{
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.END_DOCUMENT:
					break;
				case XmlPullParser.TEXT:
					break;
				case XmlPullParser.END_TAG:
					break;
				case XmlPullParser.START_TAG:

					String name = parser_.getName();

					if (name.equalsIgnoreCase("settings"))
					{
						baseurl = parser_.getAttributeValue(null, "baseurl");
					}
					else if (name.equalsIgnoreCase("content"))
					{
						String id = parser_.getAttributeValue(null, "id");
						// A missing or non-numeric sectionid or filesize throws out of parse once
						// the finally block has closed the parser, and the items read so far stay
						// in the list.
						int sectionid = Integer.parseInt(parser_.getAttributeValue(null, "sectionid"));
						long filesize = Long.parseLong(parser_.getAttributeValue(null, "filesize"));
						String path = parser_.getAttributeValue(null, "path");
						String filename = parser_.getAttributeValue(null, "filename");
						String streamname = parser_.getAttributeValue(null, "streamname");
						String streampath = parser_.getAttributeValue(null, "streampath");
						FSSEContent content = new FSSEContent(id, sectionid, filesize, path, filename, streamname, streampath);
						output_.add(content);
					}
				}

			}
		}
		catch (XmlPullParserException e)
		{
			// Parse and read errors are logged, keeping the items read before the error.
			DBG.msg(e);
		}
		catch (IOException e)
		{
			DBG.msg(e);
		}
		finally
		{
			parser_.close();
		}
	}
}
