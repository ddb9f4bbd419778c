/*
 * Shows the controller's current full-screen feature (gallery, video or turntable) inside a frame
 * container. While synced in second-screen mode, it follows the feature time. loadcurrentfeature
 * inflates the layout for the feature type and keeps the resulting view in contentview; reloads
 * and onDestroy call cleanup on that view when it is Messy. Actions arrive only between onResume
 * and onPause. ACTION_BACK returns to the source content. ACTION_FEATURE_TIME hands the time to
 * synceventtotime, which switches to the event that spans it and reloads.
 */
package fox.android.css;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import jargon.android.x.DBG;

import fox.android.css.models.CSSEvent;
import fox.android.css.models.CSSEventManager;
import fox.android.css.models.FSSEContent;
import fox.android.css.models.FSSEContentManager;
import fox.android.css.view.VideoView;

import jargon.android.x.Actions;

import java.util.List;

public class CFFullScreenFeature extends Content implements Actions.Receiver
{
    private View contentview;


    public CFFullScreenFeature()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fullscreenfeature, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Runs here rather than in onCreateView because loadcurrentfeature finds its container
        // through getView(), which is set once onCreateView has returned.
        loadcurrentfeature();

        InputMethodManager keyboard = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void action(int what)
    {
        switch (what)
        {
            case CSS.ACTION_BACK:
                back();
                break;

            case CSS.ACTION_FEATURE_TIME:
            {
                //dont sync when in favorites mode
                if ((!CSSController.instance.queryFullScreenSource().isAssignableFrom(CFFavorites.class)))
                    if (CSSController.instance.isSync() && (CSSController.instance.queryConsoleMode() == CSS.CONSOLE_MODE_SS))
                    {
                        long featuretimems = CSSController.instance.queryFeatureTimeMS();
                        synceventtotime(featuretimems);
                    }
            }
            break;
        }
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
    public void onDestroy()
    {

        // The content view from the last load gets its cleanup call here as well as on every
        // reload, so whichever view is current when the fragment is destroyed is covered.
        if(contentview instanceof Messy)
            ((Messy)contentview).cleanup();

        super.onDestroy();
    }


    private void loadcurrentfeature()
    {
        //load layout from controller
        try
        {
            //view loads into frame container
            ViewGroup container = (ViewGroup) this.getView().findViewById(R.id.fullscreenfeaturegalleriaframe);

            FullScreenFeature fullscreenfeature = CSSController.instance.queryFullScreenFeature();

            // The previous content is cleaned up and removed before a new layout is inflated into
            // the same container.
            if (contentview instanceof Messy)
                ((Messy) contentview).cleanup();
            container.removeAllViews();

            if (fullscreenfeature != null)
            {
                // A type other than these three leaves the container empty, and contentview keeps
                // pointing at the previous view, which was already cleaned up.
                switch (fullscreenfeature.type)
                {
                    case CSSEvent.TYPE_GALLERY:
                    {
                        getActivity().getLayoutInflater().inflate(R.layout.galleria, container);
                        contentview = this.getView().findViewById(R.id.galleria);
                    }
                    break;

                    case CSSEvent.TYPE_VIDEO:
                    {
                        getActivity().getLayoutInflater().inflate(R.layout.video, container);
                        contentview = this.getView().findViewById(R.id.video);
                        // Playback is requested from the controller only for the video type, after
                        // its layout is in place.
                        CSSController.instance.requestVideoPlay();
                    }
                    break;

                    case CSSEvent.TYPE_TURNTABLE:
                    {
                        getActivity().getLayoutInflater().inflate(R.layout.turntable, container);
                        contentview = this.getView().findViewById(R.id.turntableview);
                    }
                    break;
                }

            }
        }
        catch(Exception x)
        {
            // Any exception is logged and swallowed. That includes getView() being null once the
            // view is gone. The container stays in whatever state it reached.
            DBG.msg(x);
        }

    }


    /**
     * While a video view still shows its progress indicator, back is ignored. In synced
     * second-screen mode, leaving a video requests message rate 1.0. Full-screen mode is turned
     * off before the source class is requested for the panel. Reveals are requested only when that
     * source is CFFavorites-compatible.
     */
    private void back()
    {
        try
        {

            if (contentview instanceof VideoView)
            {
                VideoView vv = (VideoView)contentview;
                if(vv.isProgressShowing())
                {
                    //stay while the video is still loading
                    return;
                }
            }

            if (CSSController.instance.isSync() && (CSSController.instance.queryConsoleMode() == CSS.CONSOLE_MODE_SS))
            {
                FullScreenFeature fullscreenfeature = CSSController.instance.queryFullScreenFeature();

                if (fullscreenfeature != null)
                    if (fullscreenfeature.type == CSSEvent.TYPE_VIDEO)
                        CSSController.instance.requestMessageRate(1.0f);
            }

            Class<Content> content = CSSController.instance.queryFullScreenSource();
            CSSController.instance.setFullScreenMode(false);

            //only schedule favorite reveals when we're coming back to favs
            if (content.isAssignableFrom(CFFavorites.class))
                CSSController.instance.requestRevealContents();

            CSSController.instance.requestContent("panel", content);
        }
        catch(Exception x)
        {
            DBG.msg(x);
        }
    }



    /**
     * Finds the event that starts strictly before featuretimems and whose following list entry
     * starts strictly after it; the last event is open-ended. Example: with starts 0, 10000 and
     * 20000, a time of 15000 selects index 1. A time of exactly 10000 matches nothing, because
     * index 0 fails on next > time and index 1 fails on start < time, so nothing changes.
     */
    private void synceventtotime(long featuretimems)
    {
        List<CSSEvent> eventlist = CSSEventManager.instance.getCurrentEvents();
        FullScreenFeature fullscreenfeature = CSSController.instance.queryFullScreenFeature();

        for (CSSEvent e : eventlist)
        {
            // indexOf returns the first equal element, so each event is compared only with
            // whatever follows that first occurrence in list order.
            int eventindex = eventlist.indexOf(e);
            int nextindex = eventindex + 1;

            long nexteventstart;

            if(nextindex < eventlist.size())
                nexteventstart = eventlist.get(nextindex).getStartTime();
            else
                nexteventstart = Long.MAX_VALUE;

            long eventstart = e.getStartTime();

            if (eventstart < featuretimems)
            {
                if (nexteventstart > featuretimems)
                {
                    // Precondition: the controller holds a current full-screen feature, because
                    // its id is read here directly. When the spanning event is already shown,
                    // nothing is reloaded.
                    if (e.id != fullscreenfeature.id)
                    {
                        CSSController.instance.setEvent(eventindex);
                        final FSSEContent content = FSSEContentManager.instance.getContent(e);
                        // Without content for the event, the controller's event index has already
                        // moved, but the displayed feature stays as it was.
                        if (content != null)
                        {
                            FullScreenFeature newfullscreenfeature = new FullScreenFeature(e.id, e.type, e.category, content.fullpath());
                            CSSController.instance.setFullScreenFeature(newfullscreenfeature);
                            loadcurrentfeature();
                        }
                    }
                    // Stops at the first event that spans the time, whether or not anything
                    // changed.
                    break;
                }
            }
        }
    }



}
