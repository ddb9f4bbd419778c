/*
 * Caches the console's header, navigation and sync-indicator views from the activity in static
 * fields and changes their visibility, labels and images. initialize must run before hideall,
 * showall or wsyncstatusdebug, which use the fields without null checks. wsyncstatus turns the
 * playback status from CSSController.instance into the indicator's enabled and selected states and
 * its looping animation. It notifies the controller when the animation starts or stops and when a
 * stale status first disables the indicator. setContentButtonText labels a header button after a
 * content class, and setBackground decodes the console background image.
 */
package fox.android.css;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import fox.android.css.models.PlaybackStatus;
import fox.android.css.view.PopupHelp;

import jargon.android.x.DBG;

/**
* Initialization and manipulation of the console views of the activity.
*/

class Consolation{

  /**
   * Hook that wsyncstatus calls after each fresh or stale playback status has been applied to the
   * indicator; while it is null, no call is made.
   */
  interface Idiosyncracy{

    void dirty();
  }

  static View contentsrevealbutton = null;
  static View optionsrevealbutton = null;
  static View optionsconcealbutton = null;
  static View contentsbackbutton = null;
  static View contentshomebutton = null;
  static View contentsheader = null;
  static View optionsheader = null;
  static View syncstatusindicator = null;

  static Button optionsheaderbutton = null;
  static Button contentstier1contentbutton = null;
  static Button contentstier2contentbutton = null;
  static Button contentsmscontentbutton = null;
  static View manifesttrackbutton = null;

  static Idiosyncracy idiosyncracy = null;

  static void initialize(Activity activity){

      try{

        // findViewById gives null for a missing id. The first exception, such as a failed Button
        // cast or a null indicator at setEnabled, skips the remaining assignments, which keep
        // their earlier values.
        contentsrevealbutton = activity.findViewById(R.id.contentsrevealbutton);
        optionsrevealbutton = activity.findViewById(R.id.optionsrevealbutton);
        optionsconcealbutton = activity.findViewById(R.id.optionsconcealbutton);
        contentsbackbutton = activity.findViewById(R.id.contentsbackbutton);
        contentshomebutton = activity.findViewById(R.id.contentshomebutton);
        contentsheader = activity.findViewById(R.id.contentsheader);
        optionsheader = activity.findViewById(R.id.optionsheader);
        syncstatusindicator = activity.findViewById(R.id.syncstatusindicator);
        spinner = null;
        // The indicator starts disabled, so when the first status wsyncstatus sees is stale, it
        // raises no notification or popup.
        syncstatusindicator.setEnabled(false);

        contentstier1contentbutton = (Button)activity.findViewById(R.id.contentstier1contentbutton);
        contentstier2contentbutton = (Button)activity.findViewById(R.id.contentstier2contentbutton);
		optionsheaderbutton = (Button)activity.findViewById(R.id.optionsheaderbutton);
        contentsmscontentbutton = (Button)activity.findViewById(R.id.contentsmscontentbutton);
        manifesttrackbutton = activity.findViewById(R.id.manifesttrackbutton);
      }
      catch(Exception x){
        DBG.msg(x);
      }
  }

  static void hideall(){
  
    contentsrevealbutton.setVisibility(View.INVISIBLE);
    optionsrevealbutton.setVisibility(View.INVISIBLE);
    optionsconcealbutton.setVisibility(View.GONE);
    contentsbackbutton.setVisibility(View.INVISIBLE);
    contentshomebutton.setVisibility(View.INVISIBLE);
    contentsheader.setVisibility(View.INVISIBLE);
    optionsheader.setVisibility(View.INVISIBLE);
    syncstatusindicator.setVisibility(View.INVISIBLE);

    contentstier1contentbutton.setVisibility(View.INVISIBLE);
    contentstier2contentbutton.setVisibility(View.INVISIBLE);
    optionsheaderbutton.setVisibility(View.INVISIBLE);
    manifesttrackbutton.setVisibility(View.GONE);
  }

  /**
   * optionsconcealbutton, manifesttrackbutton and contentsmscontentbutton are not touched here, so
   * they keep the state hideall or other code gave them.
   */
  static void showall(){
    
    contentsrevealbutton.setVisibility(View.VISIBLE);
    optionsrevealbutton.setVisibility(View.VISIBLE);
    contentsbackbutton.setVisibility(View.VISIBLE);
    contentshomebutton.setVisibility(View.VISIBLE);
    contentsheader.setVisibility(View.VISIBLE);
    optionsheader.setVisibility(View.VISIBLE);
    syncstatusindicator.setVisibility(View.VISIBLE);

    contentstier1contentbutton.setVisibility(View.VISIBLE);
    contentstier2contentbutton.setVisibility(View.VISIBLE);
    optionsheaderbutton.setVisibility(View.VISIBLE);
  }
  
  static void visible(View view){if(view != null) view.setVisibility(View.VISIBLE);}
  static void invisible(View view){if(view != null) view.setVisibility(View.INVISIBLE);}
  static void gone(View view){if(view != null) view.setVisibility(View.GONE);}

  static void background(View view, int rid){

    if(view != null)
      view.setBackgroundResource(rid);
  }

  /**
   * Non-null only while a sync animation has been started; it is cleared when sync ends or a new
   * indicator replaces the one it was taken from.
   */
  static AnimationDrawable spinner;

  /**
   * Does nothing when the indicator was not found or the controller returns no status. A fresh
   * status means sync only if sync is requested and the status's playlist is a feature playlist.
   * For example, requested sync on any other playlist leaves the indicator enabled but not
   * selected, and the animation stops.
   */
  static void wsyncstatus(){

    if(syncstatusindicator != null){

      // On large screens the indicator's visibility is left as it is; on smaller screens this
      // method makes it visible on every call.
      if(!Configuration.isLargeScreen())
        syncstatusindicator.setVisibility(View.VISIBLE);

      PlaybackStatus playbackstatus = CSSController.instance.queryPlaybackStatus();

      if(playbackstatus != null){

        if(playbackstatus.fresh()){

          boolean requestedsync = CSSController.instance.isSync();
          boolean featureplaylist = CSSController.instance.isFeaturePlaylist(playbackstatus.playlistID);
          boolean sync = requestedsync && featureplaylist;

          syncstatusindicator.setEnabled(true);
          syncstatusindicator.setSelected(sync);

          if(sync){

            // A cached animation that is already running is left alone, so the controller is
            // notified only when the loop actually restarts.
            if(spinner != null){

              if(!spinner.isRunning()){

                // start has no effect on an AnimationDrawable that is already running, so stop
                // comes first to restart it from the first frame; setOneShot(false) makes it loop.
                spinner.setOneShot(false);
                spinner.stop();
                spinner.start();
                spinner.invalidateSelf();

                CSSController.instance.notifySyncStateChange();
              }
            }
            else{

              Drawable background = syncstatusindicator.getBackground();

              StateListDrawable drawable = null;

              if(background instanceof StateListDrawable)
                drawable = (StateListDrawable)background;
              else
                {
                if(syncstatusindicator instanceof ImageView){

                  ImageView view = (ImageView)syncstatusindicator;
                  background = view.getDrawable();

                  if(background instanceof StateListDrawable)
                    drawable = (StateListDrawable)background;
                }
              }

              if(drawable != null){

                Drawable current = drawable.getCurrent();

                // Only an AnimationDrawable current item is cached. Any other drawable leaves
                // spinner null, so the lookup runs again on the next call.
                if(current instanceof AnimationDrawable){

                  spinner = (AnimationDrawable)current;
                  spinner.setOneShot(false);
                  spinner.stop();
                  spinner.start();
                  spinner.invalidateSelf();

                  CSSController.instance.notifySyncStateChange();
                }
              }
            }
          }
          else
            if(spinner != null){

              // Leaving sync stops a running animation with one notification. The reference is
              // dropped either way, so the next sync looks the animation up again.
              if(spinner.isRunning()){

                spinner.stop();

                CSSController.instance.notifySyncStateChange();
              }

              spinner = null;
            }
          }
          else{

            // Only the change from enabled to stale, outside manual mode, notifies and requests
            // POPUP_GEN_WIFIFAIL help. Disabling the indicator below keeps later stale statuses
            // from requesting it again.
            if(syncstatusindicator.isEnabled() && !CSSController.instance.queryManualMode()){

              CSSController.instance.notifySyncStateChange();
              CSSController.instance.requestHelp(PopupHelp.POPUP_GEN_WIFIFAIL);
            }

            syncstatusindicator.setEnabled(false);
            syncstatusindicator.setSelected(false);
          }

          // refreshDrawableState reapplies the enabled and selected states to the drawables, and
          // postInvalidate queues a redraw through the UI thread.
          syncstatusindicator.refreshDrawableState();
          syncstatusindicator.postInvalidate();

          if(idiosyncracy != null)
            idiosyncracy.dirty();
        }
      }
    }

  /**
   * Logs the indicator's flags under tag SYNC as four columns: E enabled, P pressed, S selected, V
   * shown, with a space for each false flag. For example, enabled and shown only gives "E  V".
   */
  static void wsyncstatusdebug(){

    boolean enabled = syncstatusindicator.isEnabled();
    boolean pressed = syncstatusindicator.isPressed();
    boolean selected = syncstatusindicator.isSelected();
    boolean shown = syncstatusindicator.isShown();

    String message = ((enabled) ? "E" : " ") + ((pressed) ? "P" : " ") + ((selected) ? "S" : " ") + ((shown) ? "V" : " ");

    Log.d("SYNC", message +"  "+ syncstatusindicator);
  }

  /**
   * Does nothing if button or content is null. After the common style is applied, the text comes
   * from the first listed class that content is assignable from, meaning content equals that class
   * or is a supertype of it. So the order of the tests decides the label for a supertype of
   * several classes, and unlisted classes get press_to_customize.
   */
  static void setContentButtonText(Activity activity, Button button, Class<Content> content){

    if((button != null) && (content!= null)){

      button.setBackgroundColor(Color.TRANSPARENT);

      if(Configuration.isLargeScreen())
        button.setTextColor(Color.parseColor("#3CBFF8"));
      else
        button.setTextColor(Color.parseColor("#FFFFFF"));

      button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

      // The font is loaded from assets on every call, outside the try below, so a failure to load
      // it reaches the caller.
      Typeface type = Typeface.createFromAsset(activity.getAssets(), "fonts/base.ttf");
      button.setTypeface(type, Typeface.NORMAL);

      try{

        if(content.isAssignableFrom(CFFavoritesSidebar.class)){

          button.setText(R.string.favoritessidebar);
          button.setTypeface(null);
        }
        else
          if(content.isAssignableFrom(CFMyLibrary.class)){
          
//          library content keeps the button text unchanged
          }
        else
          if(content.isAssignableFrom(CFSecondScreen.class)){
          
            button.setText(R.string.second_screen);
          }
        else
          if(content.isAssignableFrom(CFRemote.class)){
          
            button.setText(R.string.remote);
          }
        else
          if(content.isAssignableFrom(CFSocial.class)){
          
            button.setText(R.string.social);
          }
        else
          if(content.isAssignableFrom(CFDiscourse.class)){
          
            button.setText(R.string.discourse);
          }
        else
          if(content.isAssignableFrom(CFOptionsMain.class)){
          
            // The options header back arrow is hidden on the main options page and shown on the
            // options sub-pages handled below.
            button.setText(R.string.optionstitle);
            ImageView backarrow = (ImageView)activity.findViewById(R.id.optionsheaderback);
            if(backarrow != null)
              backarrow.setVisibility(View.GONE);
          }
        else
          if(content.isAssignableFrom(CFOptionsSocial.class)){
          
            button.setText(R.string.optionssocial);
            ImageView backarrow = (ImageView)activity.findViewById(R.id.optionsheaderback);
            if(backarrow != null)
              backarrow.setVisibility(View.VISIBLE);
          }
        else
          if(content.isAssignableFrom(CFOptionsManualSync.class)){
          
            button.setText(R.string.optionsmanualsync);
            ImageView backarrow = (ImageView)activity.findViewById(R.id.optionsheaderback);
            if(backarrow != null)
              backarrow.setVisibility(View.VISIBLE);
          }
        else
          if(content.isAssignableFrom(CFOptionsFilters.class)){
          
            button.setText(R.string.optionsfilter);
            ImageView backarrow = (ImageView)activity.findViewById(R.id.optionsheaderback);
            if(backarrow != null)
              backarrow.setVisibility(View.VISIBLE);
          }
        else
          if(content.isAssignableFrom(CFMutantManifest.class)){
          
            // Manifest and profile buttons replace the common style: a button_01_n background,
            // white text at 12 dip and the default typeface.
            button.setText(R.string.manifest);
            button.setBackgroundResource(R.drawable.button_01_n);
            button.setTextColor(Color.WHITE);
            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            button.setTypeface(null);
          }
        else
          if(content.isAssignableFrom(CFMutantProfile.class)){
          
            button.setText(R.string.profile);
            button.setBackgroundResource(R.drawable.button_01_n);
            button.setTextColor(Color.WHITE);
            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            button.setTypeface(null);
          }
        else
          if(content.isAssignableFrom(CFCustomize.class)){
          
            button.setText(R.string.customize);
          }
        else{
          button.setText(R.string.press_to_customize);
        }
      }
      catch(Exception x){

        DBG.msg(x);
      }
    }
  }

  /**
   * Replaces the console background image with the decoded resource resid. Any Throwable,
   * including OutOfMemoryError, is caught, so after a failed decode the view is left with no
   * image.
   */
  static void setBackground(Activity activity, int resid){

    Bitmap bitmap = null;

    ImageView view = null;

    try{

      view = (ImageView)activity.findViewById(R.id.console_bg);
      // The old image is dropped and a collection is requested before decoding, so the previous
      // bitmap can be freed instead of being held alongside the new one.
      view.setImageDrawable(null);
      System.gc();

      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inInputShareable = true;
      options.inPurgeable = true;
      
			if (Configuration.isSmallScreen()){
			  // A sample size of 2 halves each dimension, e.g. a 2048x1536 image decodes to
			  // 1024x768, a quarter of the pixel memory.
			  options.inSampleSize = 2;
			}

      bitmap = BitmapFactory.decodeResource(activity.getResources(), resid, options);
      view.setImageDrawable(new BitmapDrawable(bitmap));
    }
    catch(Throwable t ){

      DBG.msg(t);

      if(view != null)
        view.setBackgroundDrawable(null);

      if(bitmap != null)
        bitmap.recycle();

      System.gc();
    }
  }
}
