/*
 * Contract for views that show one group of an XML resource.
 */
package fox.android.css.view;

import android.content.Context;

public interface IArchiveGroupView
{
	public void			open(Context context, int xmlid, String groupid);
	public void			close();
}
