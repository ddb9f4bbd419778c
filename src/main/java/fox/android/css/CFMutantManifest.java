/*
 * Shows every mutant from CerebroMutantManager in a sidebar list, built once when the view is
 * created. Tapping a discovered mutant asks the controller for that mutant's event. Tapping an
 * undiscovered one opens the return popup with its discoverable value. The popup closes when
 * CSS.ACTION_CB_RETURN_CLOSE arrives while the fragment is resumed.
 */
package fox.android.css;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import fox.android.css.models.CerebroMutant;
import fox.android.css.models.CerebroMutantManager;

import jargon.android.x.Actions;

import java.util.List;

public class CFMutantManifest extends Content implements ListView.OnItemClickListener, Actions.Receiver
{
    private List<CerebroMutant> mutants;
    private ListView list;

    private final PopupCerebroReturn cbreturn = new PopupCerebroReturn();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = null;

        view = inflater.inflate((Configuration.isLargeScreen() ? R.layout.manifestsidebar : R.layout.manifestsidebar_ms), container, false);

        // The layout root may itself be the ListView. Otherwise the list is looked up by id inside
        // the root.
        if(view instanceof ListView)
        {
            list = (ListView) view;
            prepare();
        }
        else
        {
            ListView lv = (ListView)view.findViewById(R.id.favoritessiderbar);

            list = lv;
            prepare();
        }

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Actions.register(getActivity(), this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        Actions.unregister(getActivity(), this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id)
    {
        // mutants is the same list object handed to the adapter in prepare, so position indexes
        // the tapped row's mutant.
        CerebroMutant mutant = mutants.get(position);

        if(!mutant.discovered)
            cbreturn.show(getActivity(),mutant.discoverable );
        else
            CSSController.instance.requestMutantEvent(mutant.id);
    }

    @Override
    public void action(int type)
    {
        switch(type)
        {
            // CSS.ACTION_CB_RETURN_CLOSE closes the return popup.
            case CSS.ACTION_CB_RETURN_CLOSE:
                cbreturn.close();
            break;
        }
    }


    /**
     * Called from onCreateView, before this fragment's view is attached, so it uses only the list
     * field and getActivity().
     */
    private void prepare()
    {
        mutants = CerebroMutantManager.instance.getAllMutants();

        CFMutantManifestAdapter adapter = new CFMutantManifestAdapter(getActivity(), mutants);
        list.setAdapter(adapter);

        list.setOnItemClickListener(this);
    }
}
