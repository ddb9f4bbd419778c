/*
 * Keeps the ordered list of mutants, loaded from a bundled XML resource and a saved XML file in
 * app storage, and answers touch hits, list navigation and discovery checks from it. open must be
 * called first: it sets the file and fills the list through parse, which hands each event to
 * parseEvent. parseEvent either appends a new mutant or, in merge mode, only copies the discovered
 * flag onto the loaded mutant with the same id. close writes the list back through save before
 * clearing it. The base video size is shared through a static rectangle.
 */
package fox.android.css.models;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Xml;

import fox.android.css.CSSController;
import fox.android.css.Device;
import fox.android.css.GoogleAnalyticsManager;
import fox.android.css.R;

import jargon.android.x.DBG;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class CerebroMutantManager
{
	/**
	 * A single shared instance is used, and its list and file are reset on each open.
	 */
	public static final CerebroMutantManager instance = new CerebroMutantManager();

	private final List<CerebroMutant> mutantlist = new LinkedList<CerebroMutant>();

	private File mutantFile;
	/**
	 * The base video size comes from the mutant-list tag, with width and height in its right and
	 * bottom fields; it is used to scale hit rectangles and is written back on save.
	 */
	static final Rect basevideosize = new Rect();

	public void open(Context context_)
	{
		mutantFile = new File(context_.getFilesDir(), "mutants.xml");
		mutantlist.clear();

		parse(context_);
	}

	/**
	 * Returns the first mutant in list order whose scaled rectangle holds the point at that time,
	 * or null, so earlier entries win where they overlap.
	 */
	public CerebroMutant hitTest(Point point_, float seconds_)
	{
		for (CerebroMutant m : mutantlist)
		{
			if (m.hit(point_, seconds_)) return m;
		}
		return null;
	}

	public CerebroMutant firstMutant()
	{
		if (!mutantlist.isEmpty()) return mutantlist.get(0);
		return null;
	}

	public CerebroMutant mutantAfter(CerebroMutant mutant_)
	{
		// indexOf gives -1 for an unknown mutant, which becomes 0 and fails the check, and the
		// last mutant gives an index equal to the size; both cases return null.
		int idx = mutantlist.indexOf(mutant_);
		idx += 1;
		if ((idx > 0) && (idx < mutantlist.size())) return mutantlist.get(idx);
		return null;
	}

	public CerebroMutant mutantBefore(CerebroMutant mutant_)
	{
		// An unknown mutant gives -2 and the first mutant gives -1, so both cases return null.
		int idx = mutantlist.indexOf(mutant_);
		idx -= 1;
		if (idx >= 0) return mutantlist.get(idx);
		return null;
	}

	public List<CerebroMutant> getAllMutants()
	{
		// Returns the live list, so any change a caller makes changes the manager's state.
		return mutantlist;
	}

	/**
	 * Marks every undiscovered, non-discoverable mutant as discovered, and logs once, only when no
	 * discoverable mutant is left undiscovered. The loop stops at the first undiscovered
	 * discoverable mutant. For example, with A discovered and B undiscovered and not discoverable,
	 * B gets marked; if a later C is discoverable and undiscovered, nothing changes.
	 */
	public void checkDiscovered()
	{
		List<CerebroMutant> undiscoverables = new LinkedList<CerebroMutant>();

		boolean finished = false;
		for (CerebroMutant m : mutantlist)
		{
			if (!m.discovered)
			{
				if (!m.discoverable)
				{
					undiscoverables.add(m);
				}
				else
				{
					finished = true;
					break;
				}
			}
		}

		if (!finished && undiscoverables.size() > 0)
		{
			for (CerebroMutant m : undiscoverables)
			{
				m.discovered = true;
			}

			GoogleAnalyticsManager.logCerebro("MD");
		}
	}

	public void close()
	{
		// save reads the list, so it must run before the clear.
		save();
		mutantlist.clear();
	}

	private void parse(Context context_)
	{
		try
		{
			boolean updated = false;

			// When CSSController reports no update yet, the bundled resource is read first with
			// merge off, so it builds the list; the flag is then set and merge is on for the
			// second pass.
			if (!CSSController.instance.queryMutantsUpdated())
			{
				XmlPullParser parser = context_.getResources().getXml(R.xml.mutants);
				while (true)
				{
					int eventType = parser.next();
					if (eventType == XmlPullParser.END_DOCUMENT)
					{
						CSSController.instance.setMutantsUpdated();
						updated = true;
						break;
					}

					parseEvent(eventType, parser, context_, updated);
				}
			}

			FileReader reader = null;

			XmlPullParser parser;

			// A saved file, if present, is read next. In merge mode it only restores discovered
			// flags onto the bundled list; otherwise it builds the list itself.
			if (mutantFile.exists())
			{
				reader = new FileReader(mutantFile);
				parser = XmlPullParserFactory.newInstance().newPullParser();
				parser.setInput(reader);
			}
			else
			{
				// Without a saved file the bundled resource is read again, which in merge mode
				// leaves the list as it was.
				parser = context_.getResources().getXml(R.xml.mutants);
				CSSController.instance.setMutantsUpdated();
			}

			while (true)
			{
				int eventType = parser.next();
				if (eventType == XmlPullParser.END_DOCUMENT)
				{
					if (reader != null) reader.close();
					return;
				}

				parseEvent(eventType, parser, context_, updated);
			}

		}
		catch (Throwable t_)
		{
			// Any failure is logged and ends loading, keeping whatever entries were added so far.
			DBG.msg(t_);
		}
	}

	private void parseEvent(int eventType_, XmlPullParser parser_, Context context_, boolean updated_)
	{
		switch (eventType_)
		{
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				if (parser_.getName().equalsIgnoreCase("mutant-list"))
				{
					// Expected as "width,height"; any other shape leaves the previous size in
					// place. This tag must come before the mutant tags, as they scale by this
					// size.
					String adim = parser_.getAttributeValue(null, "basevideosize");
					if (adim != null)
					{
						String[] pieces = adim.split(",");
						if (pieces != null && pieces.length == 2)
						{
							int width = Integer.parseInt(pieces[0]);
							int height = Integer.parseInt(pieces[1]);
							basevideosize.set(0, 0, width, height);
						}
					}
				}
				else if (parser_.getName().equalsIgnoreCase("mutant"))
				{
					String id = parser_.getAttributeValue(null, "id");
					// The upper-cased id is the name key unless a name attribute is given.
					String namekey = id.toUpperCase(Locale.getDefault());
					try
					{
						String name = parser_.getAttributeValue(null, "name");
						if (name != null)
						{
							namekey = name;
						}
					}
					catch (Exception e)
					{
					}

					// Each time stays -1 when its attribute is missing or fails to parse.
					float starttime = -1;
					try
					{
						String starttimetext = parser_.getAttributeValue(null, "starttime");
						if (starttimetext != null)
						{
							starttime = Float.parseFloat(starttimetext);
						}
					}
					catch (Throwable throwable)
					{
						DBG.msg(throwable);
					}

					float endtime = -1;
					try
					{
						String endtimetext = parser_.getAttributeValue(null, "endtime");
						if (endtimetext != null)
						{
							endtime = Float.parseFloat(endtimetext);
						}
					}
					catch (Throwable throwable)
					{
						DBG.msg(throwable);
					}

					float pausetime = -1;
					try
					{
						String pausetimetext = parser_.getAttributeValue(null, "pausetime");
						if (pausetimetext != null)
						{
							pausetime = Float.parseFloat(pausetimetext);
						}
					}
					catch (Throwable throwable)
					{
						DBG.msg(throwable);
					}

					Rect hitrect = null;
					Rect scaledrect = null;
					try
					{
						String rect = parser_.getAttributeValue(null, "hitrect");
						if (rect != null)
						{
							// Expected as "left,top,width,height" in base video pixels; any other
							// count leaves both rectangles null, which makes the mutant not
							// discoverable.
							String[] pieces = rect.split(",");
							if (pieces != null && pieces.length == 4)
							{
								int left = Integer.parseInt(pieces[0]);
								int top = Integer.parseInt(pieces[1]);
								int width = Integer.parseInt(pieces[2]);
								int height = Integer.parseInt(pieces[3]);

								int deviceWidth = Device.getScreenWidth((Activity) context_);
								int deviceHeight = Device.getScreenHeight((Activity) context_);

								float ratiox = (deviceWidth * 1.0f) / basevideosize.right;
								float ratioy = (deviceHeight * 1.0f) / basevideosize.bottom;

								// The smaller ratio scales both axes, as the tracker shows the
								// video centerInside, e.g. base 1280x720 on a 1920x1200 screen
								// gives 1.5 and 1.667, so 1.5 is used.
								float ratio = Math.min(ratiox, ratioy);

								// These rectangles hold width and height in their right and bottom
								// fields, which CerebroMutant turns into edges.
								hitrect = new Rect(left, top, width, height);
								// For example, 100,50,200,80 at ratio 1.5 scales to
								// 150,75,300,120.
								scaledrect = new Rect((int) (left * ratio), (int) (top * ratio), (int) (width * ratio), (int) (height * ratio));
							}
						}
					}
					catch (Throwable throwable)
					{
						DBG.msg(throwable);
					}

					String identity = parser_.getAttributeValue(null, "identity");
					String team = parser_.getAttributeValue(null, "team");
					String abilities = parser_.getAttributeValue(null, "abilities");
					String connections = parser_.getAttributeValue(null, "connections");

					// A missing value, or any value other than "true", parses as false.
					boolean discovered = Boolean.parseBoolean(parser_.getAttributeValue(null, "discovered"));

					List<MutantFeatureLink> links = new LinkedList<MutantFeatureLink>();
					String featurelinks = parser_.getAttributeValue(null, "filmlinks");
					// Each comma-separated key becomes one link.
					String[] links_params = featurelinks.split(",");
					for (int i = 0; i < links_params.length; i++)
					{
						links.add(new MutantFeatureLink(context_, links_params[i]));
					}

					CerebroMutant mutant = new CerebroMutant(id, namekey, starttime, endtime, pausetime, hitrect, scaledrect, discovered, identity,
							team, abilities, connections, links);

					// In merge mode only the discovered flag of an already loaded mutant with the
					// same id changes, and ids with no match are dropped.
					if (updated_)
					{
						for (CerebroMutant m : mutantlist)
						{
							if (m.id.equals(mutant.id))
							{
								m.discovered = mutant.discovered;
							}
						}
					}
					else
					{
						mutantlist.add(mutant);
					}

				}

				break;
			case XmlPullParser.END_TAG:
				break;
			case XmlPullParser.TEXT:
				break;
		}
	}

	private void save()
	{
		XmlSerializer xmlSerializer = Xml.newSerializer();
		try
		{
			FileOutputStream fileos = new FileOutputStream(mutantFile);

			xmlSerializer.setOutput(fileos, "UTF-8");
			xmlSerializer.startDocument("UTF-8", null);

			xmlSerializer.startTag(null, "mutant-list");

			xmlSerializer.attribute(null, "basevideosize", basevideosize.right + "," + basevideosize.bottom);

			for (CerebroMutant mutant : mutantlist)
			{
				xmlSerializer.startTag(null, "mutant");

				xmlSerializer.attribute(null, "id", mutant.id);

				xmlSerializer.attribute(null, "name", mutant.namekey);

				// Times and the rectangle are written only for discoverable mutants, so
				// non-discoverable ones load back without a hit rectangle. The scaled rectangle is
				// never written and is rebuilt from the screen size on load.
				if (mutant.discoverable)
				{
					xmlSerializer.attribute(null, "starttime", mutant.starttime + "");
					xmlSerializer.attribute(null, "endtime", mutant.endtime + "");
					xmlSerializer.attribute(null, "pausetime", mutant.pausetime + "");
					// Written as left, top, width and height, the same shape parseEvent reads; for
					// example, the edges 100,50,300,130 are written as 100,50,200,80.
					xmlSerializer.attribute(null, "hitrect", mutant.hitrect.left + "," + mutant.hitrect.top + "," + mutant.hitrect.width() + ""
							+ "," + mutant.hitrect.height());
				}

				xmlSerializer.attribute(null, "discovered", mutant.discovered + "");

				xmlSerializer.attribute(null, "identity", mutant.identitykey);
				xmlSerializer.attribute(null, "team", mutant.teamkey);
				xmlSerializer.attribute(null, "abilities", mutant.abilitieskey);
				xmlSerializer.attribute(null, "connections", mutant.connectionskey);

				String filmlinks = "";
				for (MutantFeatureLink link : mutant.links)
				{
					filmlinks += link.key + ",";
				}

				// Drops the trailing comma left by the loop.
				filmlinks = filmlinks.substring(0, filmlinks.length() - 1);

				xmlSerializer.attribute(null, "filmlinks", filmlinks);

				xmlSerializer.endTag(null, "mutant");
			}

			xmlSerializer.endTag(null, "mutant-list");

			xmlSerializer.endDocument();

			xmlSerializer.flush();

			fileos.close();
		}
		catch (Exception x)
		{
			// Failures are logged, and saving never changes the list.
			DBG.msg(x);
		}
	}

}
