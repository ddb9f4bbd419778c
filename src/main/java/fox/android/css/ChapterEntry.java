/*
 * Holds a start time, resource ID and name, all final and set in the constructor.
 */
package fox.android.css;

class ChapterEntry
{
	final long starttime;
	final int resourceid;
	final String name;
	
	ChapterEntry(long _starttime, int _resourceid, String _name)
	{
		this.starttime = _starttime;
		this.resourceid = _resourceid;
		this.name = _name;
	}
}
