/*
 * Fills the profile sidebar's text fields and featured-film links from the CerebroMutant whose id
 * the controller reports, and falls back to c000 when none is set. onCreateView caches the views
 * and calls update once; later updates come through actions while the fragment is resumed. Each
 * text is looked up by resource name from the mutant's keys. Each link row logs an analytics event
 * when tapped, and opens the browser when the link has a URL.
 */
package fox.android.css;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fox.android.css.models.CerebroMutant;
import fox.android.css.models.CerebroMutantManager;
import fox.android.css.models.MutantFeatureLink;

import jargon.android.x.Actions;

/**
 * Sidebar profile for the mutant selected in the controller; rebuilt whenever
 * CSS.ACTION_MUTANT_PROFILE arrives.
 */
public class CFMutantProfile extends Content implements Actions.Receiver
{
    private TextView name;
    private TextView identity;
    private TextView team;
    private TextView abilities;
    private TextView connections;
    private ViewGroup films;
    private View purchase;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(Configuration.isLargeScreen() ? R.layout.profilesidebar : R.layout.profilesidebar_ms, container, false);
        name = (TextView)view.findViewById(R.id.profile_name);
        identity = (TextView)view.findViewById(R.id.profile_identity);
        team = (TextView)view.findViewById(R.id.profile_team);
        abilities = (TextView)view.findViewById(R.id.profile_abilities);
        connections = (TextView)view.findViewById(R.id.profile_connections);
        films = (ViewGroup)view.findViewById(R.id.featured_layout);
        purchase = view.findViewById(R.id.purchase_text);
        update();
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
    public void action(int type)
    {
        switch(type)
        {
            case CSS.ACTION_MUTANT_PROFILE:
                update();
                break;
        }
    }

    /**
     * Scans all mutants for the matching id. With no match, the views keep their previous text and
     * nothing is logged. A match rebuilds the whole film list.
     */
    private void update()
    {
        String mutantid = CSSController.instance.queryMutantProfile();
        // A null profile id falls back to mutant c000, so the sidebar is filled on first show.
        if (mutantid == null)
            mutantid = "c000";

        for(final CerebroMutant mutant : CerebroMutantManager.instance.getAllMutants())
        {
            if (mutant.id.equals(mutantid))
            {
                String skey = mutant.namekey;
                // These locals shadow the fields of the same names, which is why the setters below
                // use this.
                String name = getString(getResources().getIdentifier(skey, "string", getActivity().getPackageName()));
                skey = mutant.identitykey;
                String identity = getString(getResources().getIdentifier(skey, "string", getActivity().getPackageName()));
                skey = mutant.teamkey;
                String team = getString(getResources().getIdentifier(skey, "string", getActivity().getPackageName()));

                this.name.setText(name);
                this.identity.setText(identity);
                this.team.setText(team);

                skey = mutant.abilitieskey;
                String s_abilities = getString(getResources().getIdentifier(skey, "string", getActivity().getPackageName()));
                skey = mutant.connectionskey;
                String connections = getString(getResources().getIdentifier(skey, "string", getActivity().getPackageName()));

                abilities.setText(s_abilities);
                this.connections.setText(connections);

                // Clearing first stops repeated updates from stacking duplicate link rows.
                films.removeAllViews();
                LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                for(final MutantFeatureLink link : mutant.links)
                {
                    // Set inside the loop, so the last link decides whether purchase is shown. A
                    // mutant with no links leaves it as it was.
                    purchase.setVisibility(link.getLink()!=null?View.VISIBLE:View.GONE);
                    // Inflated with a null parent, so the item's layout_ attributes are dropped
                    // and addView applies default layout params.
                    TextView mlink = (TextView)inflater.inflate(R.layout.profile_featured_item, null);
                    mlink.setText(link.getFeature());
                    mlink.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // The event detail is the mutant id and the link's GA value joined by
                            // a comma. The browser opens only when the link has a URL.
                            GoogleAnalyticsManager.logCerebro("B", mutant.id + "," + link.getGA());
                            String url = link.getLink();
                            if(url!=null)
                                CSSController.instance.requestLaunchBrowser(url);
                        }
                    });
                    films.addView(mlink);
                }

                // Logged each time update finds the mutant, including repeats from
                // CSS.ACTION_MUTANT_PROFILE.
                GoogleAnalyticsManager.logCerebro("MP", mutant.id);
            }
        }
    }
}
