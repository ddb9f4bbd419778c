/*
 * Builds a manifest row for each CerebroMutant, with a name and a thumbnail. Both are resolved at
 * runtime from resource names. Undiscovered mutants are dimmed.
 */
package fox.android.css;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fox.android.css.models.CerebroMutant;

import java.util.List;

class CFMutantManifestAdapter extends ArrayAdapter<CerebroMutant>
{
    private final List<CerebroMutant> items;

    CFMutantManifestAdapter(Context context, List<CerebroMutant> i)
    {
        super(context, R.layout.mutant_manifest_item, i);
        items = i;
    }

    @Override
    public View getView(int i, View v, ViewGroup parent)
    {
        View view = null;
        // A position outside the list returns null instead of a row.
        if (i >= 0 && i < items.size())
        {
            LayoutInflater layoutinflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutinflater.inflate(R.layout.mutant_manifest_item, parent, false);
            TextView textview = (TextView) view.findViewById(R.id.mutant_name);
            ImageView thumb = (ImageView)view.findViewById(R.id.mutant_thumb);

            CerebroMutant mutant = items.get(i);

            // getIdentifier returns 0 when no string is named namekey. setText(0) then throws
            // Resources.NotFoundException.
            int nameid = view.getResources().getIdentifier(mutant.namekey, "string", view.getContext().getPackageName());
            textview.setText(nameid);

            // undiscovered mutants are shown dimmed
            if(!items.get(i).discovered)
            {
                textview.setTextColor(0xffcccccc);
                thumb.setAlpha(0x55);
            }

            // Example: id c000 gives manifest_thumb_c000_disc. Undiscovered mutants use the same
            // image, only at the reduced alpha set above.
            String imgname = "manifest_thumb_" + mutant.id + "_disc";
            int imgid = view.getResources().getIdentifier(imgname, "drawable", view.getContext().getPackageName());
            thumb.setImageResource(imgid);
        }
        return view;
    }

    @Override
    public boolean isEnabled(int i)
    {
        return true;
    }
}
