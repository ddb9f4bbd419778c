/*
 * Holds one node event: an id, a display label and a box rectangle. toString prints the id and
 * label for logging.
 */
package fox.android.css.view;

import android.graphics.Rect;

class Event
{

    String id;
    String label;
    final Rect box;

    Event()
    {
        box = new Rect();
    }

    @Override
    public String toString()
    {
        return "E<" + id + "," + label + ">";
    }

}
