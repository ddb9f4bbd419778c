package fox.android.css;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fox.android.css.models.ThirdPartyManager;

import jargon.android.social.Facebooker;
import jargon.android.social.Twitterer;
import jargon.android.x.Actions;
import jargon.android.x.DBG;

/**
 * Social screen: it gets action codes through Actions and login callbacks as a Facebook and Twitter
 * listener.
 * A post or like asked for before login is kept in a field and carried out in
 * onAuthorizationCompleted.
 */
public class CFSocial extends Content implements Actions.Receiver,Facebooker.Listener,Twitterer.Listener {
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
    View view = null;
    // A LARGE screen inflates the social layout on its own. Any other size nests it inside the
    // multiscreen frame.
    if(Configuration.getScreenSize()==Configuration.LARGE) //regular
      view = inflater.inflate(R.layout.social,container,false);
    else { //multiscreen
      view = inflater.inflate(R.layout.contents_ms, container, false);
      ViewGroup multiscreenframe = (ViewGroup)view.findViewById(R.id.contentsmsframe);
      // This attaches to the frame, so the view returned is the outer contents_ms root.
      inflater.inflate(R.layout.social, multiscreenframe);
    }
    return view;
  }

  @Override
  public void onViewCreated(View view,Bundle savedInstanceState) {
    super.onViewCreated(view,savedInstanceState);
    // Opened here and closed in onDestroy. The Actions registration is paired the same way.
    thismoment.open(getActivity());
    SocialManager.instance.addFacebookListener(this);
    SocialManager.instance.addTwitterListener(this);
    Actions.register(getActivity(),this);
  }

  @Override
  public void onAvatarBitmapReady(String type,Bitmap bitmap) {
  }

  @Override
  public void onUserInfoReady(Bundle bundle) {
  }

  @Override
  public void onAuthorizationCompleted() {
    // A request is carried out here only if it is still pending after login.
    if(method!=null)
      post();
    if(likeable!=null)
      like();
  }

  @Override
  public void action(int code) {
    switch(code) {
      case CSS.ACTION_LIKE: {
        if(!ThirdPartyManager.instance.isEnabled(ThirdPartyManager.ThirdParty.FACEBOOK))
          AlertManager.show(getActivity(),AlertManager.ALERT_THIRDPARTY);
        else {
          // Stored before any login so the like can still be sent once authorization completes.
          likeable = CSSController.instance.queryLikeable();
          if(!SocialManager.instance.isFacebookLoggedIn()) {
            Runnable runnable = new Runnable() {
              @Override
              public void run() {
                SocialManager.instance.facebookLogin();
              }
            };
            // Login is queued on the view's message queue, so it runs after this action call
            // returns.
            getView().post(runnable);
          }
          else {
            like();
          }
        }
        break;
      }
      case CSS.ACTION_POST_SOCIAL: {
        if(!CSSController.isInternetAvailable())
          CSSController.instance.requestAlert(AlertManager.ALERT_INTERNET);
        else {
          // Stays set while a login is in progress. Values other than "facebook" and "twitter"
          // start nothing here but remain stored.
          method = CSSController.instance.querySocialPostMethod();
          if ("facebook".equals(method)) { //social post facebook
            if(!ThirdPartyManager.instance.isEnabled(ThirdPartyManager.ThirdParty.FACEBOOK))
              AlertManager.show(getActivity(),AlertManager.ALERT_THIRDPARTY);
            else if(!SocialManager.instance.isFacebookLoggedIn()) {
              Runnable runnable = new Runnable() {
                @Override
                public void run() {
                  SocialManager.instance.facebookLogin();
                }
              };
              getView().post(runnable);
            }
            else {
              post();
            }
          } else if("twitter".equals(method)) { //social post twitter
            if(!ThirdPartyManager.instance.isEnabled(ThirdPartyManager.ThirdParty.TWITTER))
              AlertManager.show(getActivity(),AlertManager.ALERT_THIRDPARTY);
            else if(!SocialManager.instance.isTwitterLoggedIn()) {
              Runnable runnable = new Runnable() {
                @Override
                public void run() {
                  SocialManager.instance.twitterLogin();
                }
              };
              getView().post(runnable);
            }
            else {
              post();
            }
          }
        }
        break;
      }
      case CSS.ACTION_BACK: {
        back();
        break;
      }
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Actions.unregister(getActivity(),this);
    thismoment.close();
    SocialManager.instance.removeTwitterListener(this);
    SocialManager.instance.removeFacebookListener(this);
  }

  private void post() {
    // The chosen network's dialog makes the post. A Twitter login reports on its own thread, so
    // the dialog is shown on the UI thread.
    final String network = method;
    method = null;
    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if("facebook".equals(network))
          SocialManager.instance.showFacebookDialog("",getActivity());
        else if("twitter".equals(network))
          SocialManager.instance.showTwitterDialog("",getActivity());
      }
    });
  }

  private void like() {
    // Does nothing when no likeable is pending. Clearing it afterwards sends each queried likeable
    // at most once.
    if(likeable!=null) {
      SocialManager.instance.likeOnFacebook(likeable);
      likeable = null;
    }
  }

  private static void back() {
    try {
      // Only multiscreen layouts restore the full-screen source into the panel. On a LARGE screen
      // this does nothing. Errors are logged, not thrown.
      if(Configuration.getScreenSize()!=Configuration.LARGE) {
        Class<Content> source = CSSController.instance.queryFullScreenSource();
        CSSController.instance.requestContent(CSS.CONTAINER_PANEL,source);
      }
    } catch(Exception x) {
      DBG.msg(x);
    }
  }

  private final SocialAggregator thismoment = new SocialAggregator();
  private String method;
  private String likeable;
}
