/*
 * A home screen fragment that shows the homevideo layout and plays a menu audio clip while it is
 * resumed. The clip starts in onResume and ends in onPause. It also ends early when an archive
 * transition, ticker webview or ticker expand action arrives while the fragment is registered.
 */
package fox.android.css;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jargon.android.x.Actions;

public class CFHome extends Content implements Actions.Receiver
{
    public CFHome()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = null;

        // Both branches inflate the same layout, so screen size makes no difference to the result.
        if (Configuration.isLargeScreen())
            view = inflater.inflate(R.layout.homevideo, container, false);
        else
            view = inflater.inflate(R.layout.homevideo, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Songs.getInstance().play(getActivity(), R.raw.xmb_menu_audio_20_01, false);
        Actions.register(getActivity(), this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        Actions.unregister(getActivity(), this);

        // Ending the clip after unregistering means a paused home screen cannot restart it through
        // actions.
        Songs.getInstance().end();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void action(int what)
    {
        switch (what)
        {
            case CSS.ACTION_TRANS_ARCHIVE:
            case CSS.ACTION_CB_TICKER_WEBVIEW:
            case CSS.ACTION_CB_TICKER_EXPAND:
                Songs.getInstance().end();
                break;
        }
    }



}
