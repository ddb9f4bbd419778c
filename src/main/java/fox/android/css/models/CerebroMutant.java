/*
 * Holds one mutant entry: text keys, a time window in seconds, a pause point, and two rectangles,
 * one in base video pixels and one scaled to the screen. The constructor turns width and height
 * rectangles into edge rectangles and derives the pause point when none is given. hit then tests a
 * touch against the scaled rectangle inside the time window. A mutant built without a hit
 * rectangle is never discoverable.
 */
package fox.android.css.models;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.List;

public class CerebroMutant
{
	public final String id;
	public final String namekey;
	public final String identitykey;
	public final String teamkey;
	public final String abilitieskey;
	public final String connectionskey;

	final float starttime;
	final float endtime;

	public final float pausetime;

	public final boolean discoverable;

	public final Rect hitrect;
	private final Rect scaledrect;

	public boolean discovered;

	public final List<MutantFeatureLink> links;

	public CerebroMutant(String id_, String namekey_, float starttime_, float endtime_, float pausetime_, Rect hitrect_, Rect scaledrect_,
			boolean discovered_, String identitykey_, String teamkey_, String abilitieskey_, String connectionskey_, List<MutantFeatureLink> links_)
	{
		id = id_;
		namekey = namekey_;
		starttime = starttime_;
		endtime = endtime_;

		if (pausetime_ > 0)
		{
			pausetime = pausetime_;
		}
		else
		{
			// No positive pause time was given, so the window midpoint is used; for example, start
			// 10 and end 20 give 15.
			pausetime = starttime + (endtime - starttime) / 2;
		}

		if (hitrect_ != null)
		{
			// Incoming rectangles carry width and height in their right and bottom fields, so
			// these are added to left and top; for example, 100,50,200,80 becomes the edges
			// 100,50,300,130.
			hitrect = new Rect(hitrect_.left, hitrect_.top, hitrect_.left + hitrect_.right, hitrect_.top + hitrect_.bottom);
			scaledrect = new Rect(scaledrect_.left, scaledrect_.top, scaledrect_.left + scaledrect_.right, scaledrect_.top + scaledrect_.bottom);
		}
		else
		{
			hitrect = new Rect();
			scaledrect = new Rect();
		}

		discovered = discovered_;

		identitykey = identitykey_;
		teamkey = teamkey_;
		abilitieskey = abilitieskey_;
		connectionskey = connectionskey_;

		discoverable = hitrect_ != null;

		links = links_;
	}

	public boolean hit(Point pt, float seconds)
	{
		if (scaledrect.contains(pt.x, pt.y) && (seconds >= starttime) && (seconds <= endtime)) return true;
		return false;
	}

}
