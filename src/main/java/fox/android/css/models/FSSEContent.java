/*
 * Describes one downloadable content item by id, section, size and two path and name pairs.
 * fullpath and streampath prepend the base URL held by FSSEContentManager, so they depend on that
 * manager having loaded its settings.
 */
package fox.android.css.models;

import fox.android.css.Identifiable;

public class FSSEContent extends Identifiable
{

	private static final long serialVersionUID = -1486243317805385932L;

	public final String path;
	public final String filename;
	public final String streamname;
	public final String streampath;
	public final int sectionid;
	public final long filesize;

	FSSEContent(String id_, int sectionid_, long filesize_, String path_, String filename_, String streamname_, String streampath_)
	{
		super(id_);

		sectionid = sectionid_;
		filesize = filesize_;
		// Concatenation turns a null attribute into the text "null".
		path = "" + path_;
		filename = "" + filename_;
		streamname = "" + streamname_;
		streampath = "" + streampath_;
	}

	public String fullpath()
	{
		return FSSEContentManager.instance.getBaseURL() + path + filename;
	}

	public String streampath()
	{
		return FSSEContentManager.instance.getBaseURL() + streampath + streamname;
	}

}
