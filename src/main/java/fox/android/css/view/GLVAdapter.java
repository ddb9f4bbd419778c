/*
 * Adapts a list of GroupListView.Node to rows of the grouplistviewitem layout. Each row shows the
 * node's label flattened onto one line, in a smaller size when the label is long.
 */
package fox.android.css.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import fox.android.css.R;

import jargon.android.x.DBG;

import java.util.ArrayList;

class GLVAdapter extends ArrayAdapter<GroupListView.Node> {

    private final ArrayList<GroupListView.Node> nodes;

    GLVAdapter(Context context, ArrayList<GroupListView.Node> nodes) {
        super(context, R.layout.grouplistviewitem, nodes);
        this.nodes = nodes;
    }

    @Override
    public View getView(int currentposition, View convertView, ViewGroup parent) {

        View view = null;
        try {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // convertView is ignored, so a new row is inflated on every call.
            view = inflater.inflate(R.layout.grouplistviewitem, parent, false);
            TextView textview = (TextView) view.findViewById(R.id.grouplistviewitem);

            GroupListView.Node node = nodes.get(currentposition);
            // The regex turns each newline into a space, so a label such as "A\nB" shows as "A B".
            String text = node.label.replaceAll("\n", " ");

            // Labels over 50 characters drop to 10 (scaled pixels, the default unit of
            // setTextSize(float)).
            if (text != null && text.length() > 50) {
                textview.setTextSize(10f);
            }

            textview.setText(text);
        }
        catch (Exception x) {
            DBG.msg(x);
        }

        return view;
    }
}
