/*
 * Sizes the activity's four console frames to the display and records a screen-size class that the
 * rest of the app reads through the static getters. configure must run first: it measures the
 * display width dw, splits it into a side width sw for the contents and options frames and a panel
 * width pw for the panel and ticker frames, and then inflates each frame's layout. expand and
 * contract reuse the stored dw, sw and pw later, so before configure runs they see zeros. All of
 * this state is static and shared by every caller.
 */
package fox.android.css;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import jargon.android.x.DBG;

/**
* Device screen size considerations for main console frames.
*/

public class Configuration{

  /**
   * Screen-size classes held in screensize; configure picks LARGE only when both the proportional
   * side width and the physical screen size pass their thresholds.
   */
  public static final int LARGE = 1;
  public static final int MEDIUM = 2;
  public static final int SMALL = 3;

  static final int EXPAND_LEFT = 1;
  static final int EXPAND_RIGHT = 2;

  /**
   * Display width in pixels, side width and panel width; configure keeps pw equal to dw minus sw.
   */
  private static int dw;
  private static int sw;
  private static int pw;

  /**
   * Undoes expand: contents margin back to 0, and panel and ticker back to the pw that configure
   * gave them.
   */
  static void contract(Activity activity){
 
//  hide options
    
    FrameLayout contentsframe = (FrameLayout)activity.findViewById(R.id.contentsframe);
    FrameLayout panelframe = (FrameLayout)activity.findViewById(R.id.panelframe);
    FrameLayout tickerframe = (FrameLayout)activity.findViewById(R.id.tickerframe);

    LinearLayout.LayoutParams contentsparams = (LinearLayout.LayoutParams)contentsframe.getLayoutParams();
    ViewGroup.LayoutParams panelparams = panelframe.getLayoutParams();
    ViewGroup.LayoutParams tickerparams = tickerframe.getLayoutParams();

    contentsparams.leftMargin = 0;
    contentsframe.setLayoutParams(contentsparams);

    panelparams.width = pw;
    panelframe.setLayoutParams(panelparams);
    tickerparams.width = pw;
    tickerframe.setLayoutParams(tickerparams);
  }

  /**
   * Widens the panel and ticker frames to the full display width dw. With EXPAND_LEFT the contents
   * frame also gets a left margin of -sw, the width configure gave it, which shifts it left by its
   * whole width; any other value leaves the contents frame where it is.
   */
  static void expand(Activity activity, int expansion){

//  display options
    
    FrameLayout contentsframe = (FrameLayout)activity.findViewById(R.id.contentsframe);
    FrameLayout panelframe = (FrameLayout)activity.findViewById(R.id.panelframe);
    FrameLayout tickerframe = (FrameLayout)activity.findViewById(R.id.tickerframe);

    // The cast needs a LinearLayout parent, since only margin-aware params have leftMargin; any
    // other parent type throws ClassCastException, which nothing here catches.
    LinearLayout.LayoutParams contentsparams = (LinearLayout.LayoutParams)contentsframe.getLayoutParams();     
    ViewGroup.LayoutParams panelparams = panelframe.getLayoutParams();
    ViewGroup.LayoutParams tickerparams = tickerframe.getLayoutParams();

    if(expansion == EXPAND_LEFT){

      contentsparams.leftMargin = -sw;
      contentsframe.setLayoutParams(contentsparams);
    }

    panelparams.width = dw;
    panelframe.setLayoutParams(panelparams);
    tickerparams.width = dw;
    tickerframe.setLayoutParams(tickerparams);
  }

  /**
   * Hiding uses GONE rather than INVISIBLE, so the ticker frame also gives up its space in the
   * layout.
   */
  static void ticker(Activity activity, boolean show){

//  show or hide the ticker
    
    FrameLayout tickerframe = (FrameLayout)activity.findViewById(R.id.tickerframe);
    tickerframe.setVisibility(show ? View.VISIBLE : View.GONE);
  }

  @SuppressLint("NewApi") static void configure(Activity activity){

    // Any exception ends configure early and is handed to DBG.msg. Fields set before the failure,
    // such as dw, keep their new values, later ones stay as they were, and no layouts are
    // inflated.
    try {

      FrameLayout contentsframe = (FrameLayout)activity.findViewById(R.id.contentsframe);
      FrameLayout panelframe = (FrameLayout)activity.findViewById(R.id.panelframe);
      FrameLayout tickerframe = (FrameLayout)activity.findViewById(R.id.tickerframe);
      FrameLayout optionsframe = (FrameLayout)activity.findViewById(R.id.optionsframe);

      ViewGroup.LayoutParams contentsparams = contentsframe.getLayoutParams();
      ViewGroup.LayoutParams panelparams = panelframe.getLayoutParams();
      ViewGroup.LayoutParams tickerparams = tickerframe.getLayoutParams();
      ViewGroup.LayoutParams optionsparams = optionsframe.getLayoutParams();

      DisplayMetrics displaymetrics = new DisplayMetrics();

      // From API 17, getRealMetrics reports the full physical display, including areas such as the
      // navigation bar. Older devices fall back to getMetrics, which reports only the area the app
      // can use.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(displaymetrics);
      else
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

      Configuration.dw = displaymetrics.widthPixels;

      int sidethreshold = activity.getResources().getInteger(R.integer.sidethreshold);
      // The float cast happens before the division by 100; integer division would give 0 for any
      // percentage below 100. For example, a percentage of 30 gives side 0.3.
      float side = (float)activity.getResources().getInteger(R.integer.sidepercentage) / 100;
      int sideminimum = activity.getResources().getInteger(R.integer.sideminimumlarge);

      int screenthresholdmedium = activity.getResources().getInteger(R.integer.screenthresholdmedium);
      int screenthresholdsmall = activity.getResources().getInteger(R.integer.screenthresholdsmall);

      // The proportional split is computed first, e.g. dw 1080 with side 0.3 gives sw 324 and pw
      // 756; the test below decides whether it is kept.
      Configuration.sw = (int)(Configuration.dw * side);
      Configuration.pw = Configuration.dw - Configuration.sw;

      float screeninches = Device.getScreenInches(activity); 

/**
* Side frame too narrow or screen too small for the proportional layout: use the minimum side width.
*/

      if(!(Configuration.sw >= sidethreshold && screeninches >= screenthresholdmedium)){

/**
* Flag screen size for phone-sized device as a function of length measure.
*/

        if(screeninches >= screenthresholdsmall)
          Configuration.screensize = Configuration.MEDIUM;
        else
          Configuration.screensize = Configuration.SMALL;

        // The minimum side width follows the class just set.
        switch(Configuration.getScreenSize()){

          // Each smaller class swaps in its own minimum side width; the default case keeps
          // sideminimumlarge.
          case Configuration.MEDIUM:
            sideminimum = activity.getResources().getInteger(R.integer.sideminimummedium);
            break;
          case Configuration.SMALL:
            sideminimum = activity.getResources().getInteger(R.integer.sideminimumsmall);
            break;
          default:
            break;
        }

        // The resource value is in density-independent pixels, and applyDimension scales it by the
        // display density. For example, 200 at density 2.0 gives 400 px, truncated by the int
        // cast, so pw becomes dw minus 400.
        int sideminimumdip = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sideminimum, displaymetrics);

        Configuration.sw = sideminimumdip;
        Configuration.pw = Configuration.dw - Configuration.sw;

        // In both branches the contents and options frames share the side width, and the panel and
        // ticker frames share the panel width.
        contentsparams.width = Configuration.sw;
        contentsframe.setLayoutParams(contentsparams);

        panelparams.width = Configuration.pw;
        panelframe.setLayoutParams(panelparams);
        tickerparams.width = Configuration.pw;
        tickerframe.setLayoutParams(tickerparams);

        optionsparams.width = Configuration.sw;
        optionsframe.setLayoutParams(optionsparams);
      }
      else{
/**
* Proportional layout: side frame takes sw, panel and ticker take the rest.
*/
        contentsparams.width = Configuration.sw;
        contentsframe.setLayoutParams(contentsparams);

        panelparams.width = Configuration.pw;
        panelframe.setLayoutParams(panelparams);
        tickerparams.width = Configuration.pw;
        tickerframe.setLayoutParams(tickerparams);

        optionsparams.width = Configuration.sw;
        optionsframe.setLayoutParams(optionsparams);

        Configuration.screensize = Configuration.LARGE;
      }
      
      DBG.msg("Configuration.configure: dw=" + Configuration.dw + " sw=" + Configuration.sw + " pw=" + Configuration.pw + " ss:" + screensize(Configuration.screensize));

//    inflate sources for contents and options
          
      activity.getLayoutInflater().inflate(R.layout.contents, contentsframe);
      activity.getLayoutInflater().inflate(R.layout.panel, panelframe);
      activity.getLayoutInflater().inflate(R.layout.ticker, tickerframe);
      activity.getLayoutInflater().inflate(R.layout.options, optionsframe);
    }
    catch(Exception x){

      DBG.msg(x);
    }
  }

  /**
   * Starts as LARGE, so the getters report LARGE until configure picks a class, including when
   * configure fails before reaching that choice.
   */
  private static int screensize = LARGE;

  public static boolean isLargeScreen(){ return Configuration.screensize == LARGE; }
  public static boolean isMediumScreen(){ return Configuration.screensize == MEDIUM; }
  public static boolean isSmallScreen(){ return Configuration.screensize == SMALL; }

  public static int getScreenSize(){ return Configuration.screensize; }

  public static int sw(){ return Configuration.sw; }

  /**
   * Turns a size class into its name for the debug message; any value other than the three classes
   * gives "UNKNOWN".
   */
  private static String screensize(int size){

    String _size = "UNKNOWN";

    switch(size){

      case LARGE: _size = "LARGE"; break;
      case MEDIUM: _size = "MEDIUM"; break;
      case SMALL: _size = "SMALL"; break;
    }

    return _size;
  }

  private Configuration(){}
}
