/*
 * A ListView whose scrolling can be switched off. While scrollable is false, move and up events
 * are swallowed, and the down event still reaches the ListView.
 */
package fox.android.css.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class CerebroTickerListView extends ListView
{
    private boolean scrollable;

    public CerebroTickerListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        scrollable = true;
    }

    /**
     * Package-private, so only views in this package can lock or unlock scrolling.
     */
    void setScrollable(boolean scrollable)
    {
        this.scrollable = scrollable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int action = event.getAction();

        // && binds tighter than ||, so this reads as (!scrollable and MOVE) or (!scrollable and
        // UP).
        if (!scrollable && action == MotionEvent.ACTION_MOVE || !scrollable && action == MotionEvent.ACTION_UP)
            return true;

        return super.onTouchEvent(event);
    }
}
