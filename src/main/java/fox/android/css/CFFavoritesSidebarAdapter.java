/*
 * Turns a list of category strings into sidebar rows and picks the row layout by screen size. Each
 * item is first mapped through WSSCategoryManager. When R.string has a field with the mapped name,
 * the item becomes that localized string. Otherwise the item keeps the mapped name. Last, the
 * second-screen and discourse labels are swapped to match whether the console is in archive mode.
 */
package fox.android.css;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import fox.android.css.models.WSSCategoryManager;

import java.lang.reflect.Field;
import java.util.ArrayList;

class CFFavoritesSidebarAdapter extends ArrayAdapter<String>
{
    private final ArrayList<String> items;

    CFFavoritesSidebarAdapter(Context context, ArrayList<String> list)
    {
        super(context, R.layout.customizeitem, list);
        items = list;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        boolean archivemode = false;
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int n = 0;
        if (Configuration.isLargeScreen())
            n = R.layout.customizeitem;
        else
            n = R.layout.customizeitem_ms;

        // A fresh row is inflated on every call, and the recycled view passed in is ignored.
        view = inflater.inflate(n, parent, false);
        TextView textview = (TextView)view.findViewById(R.id.customizeitem);
        String item = items.get(position);
        try
        {
            // map the category to its localized string resource, if one exists
            Class<R.string> strings = R.string.class;
            Field fld = null;
            item = WSSCategoryManager.instance.getCategory(item);
            // getField throws when no R.string field has this name. The catch then leaves item
            // holding the mapped category name from the line above.
            fld = strings.getField(item);
            item = CSSApplication.instance.getResources().getString(fld.getInt(null));
        }
        catch(Exception x)
        {
            ;
        }
        textview.setBackgroundResource(R.drawable.look_sidebaritem);
        textview.setText(item);

        if(CSSController.instance.queryConsoleMode() == CSS.CONSOLE_MODE_ARCHIVE)
            archivemode = true;

        // The comparison is case-insensitive against the localized text. So the swap only happens
        // when the resource lookup above produced that text, or when the item already held it.
        if(item.equalsIgnoreCase(CSSApplication.instance.getResources().getString(R.string.second_screen)) && (archivemode))
            textview.setText(CSSApplication.instance.getResources().getString(R.string.discourse));
        else if(item.equalsIgnoreCase(CSSApplication.instance.getResources().getString(R.string.discourse)) && (!archivemode))
            textview.setText(CSSApplication.instance.getResources().getString(R.string.second_screen));

        return view;
    }


    @Override
    public boolean isEnabled(int position)
    {
        return true;
    }


}
