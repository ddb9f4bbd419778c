/*
 * Helpers for converting between "HH:MM:SS" timecodes and milliseconds, releasing view trees,
 * checking the thread, and looking up string resources by name. Conversion failures are logged,
 * and the methods return 0 or an empty string in their place.
 */
package jargon.android.x;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import fox.android.css.R;

import java.util.StringTokenizer;

public class Util {
  
  public static final Latch startedactivity = new Latch();
  
  /**
   * Example: "01:02:03" gives (3600+120+3)*1000 = 3723000. If there are fewer than three
   * colon-separated fields, or a field is not an integer, the method returns 0.
   */
  public static long timecode2MS(String timecode) {
    long ms = 0;
    try {
      StringTokenizer st = new StringTokenizer(timecode, ":");
      
      String _hours = st.nextToken();
      String _minutes = st.nextToken();
      String _seconds = st.nextToken();
      
      float hours = Integer.parseInt(_hours);
      float minutes = Integer.parseInt(_minutes);
      float seconds = Integer.parseInt(_seconds);
      
      float milliseconds = (((hours * 3600) + (minutes * 60) + seconds) * 1000);
      ms = (long)milliseconds;
    }
    
    catch (Exception x) {
      DBG.msg(x);
    }
    
    return ms;
  }
  
  /**
   * Example: 3723000 gives 1.03 hours, 62.05 % 60 = 2 minutes and 3723 % 60 = 3 seconds, producing
   * "01:02:03". Hours are not wrapped, so 100 hours prints as "100".
   */
  public static String ms2TimeCode(long ms) {
    String timecode = "";
    
    float fhours = (float) ms / (float) (60 * 60 * 1000); 
    float fminutes = ((float) ms / (float) (60 * 1000)) % 60.0f;
    float fseconds = ((float) ms / (float) (1000)) % 60.0f;
    
    int wholehours = (int) fhours;
    
    try {
      String hours = as2Digit(wholehours);
      String minutes = as2Digit((int) fminutes);
      String seconds = as2Digit((int) fseconds);
      
      timecode = hours + ":" + minutes + ":" + seconds;
    }
    
    catch (Exception x) {
      DBG.msg(x);
    }
    
    return timecode;
  }
  
  /**
   * Pads values below 10 with one leading zero, so 5 gives "05" and 12 gives "12".
   */
  public static final String as2Digit(int number) {
    return (number < 10 ? "0" + number : "" + number); 
  }
  
  /**
   * Walks the view tree depth-first. It clears each background and its drawable callback, then
   * detaches the children.
   */
  public static void release(final View view) {
    if (view != null) {
      final Drawable background = view.getBackground();
      if (background != null) {
        background.setCallback(null);
      }
      view.setBackgroundDrawable(null);

      if (view instanceof android.view.ViewGroup) {
        final ViewGroup viewgroup = (ViewGroup) view;
        final int numviews = viewgroup.getChildCount();
        for (int n = 0; n < numviews; n++) {
          release(viewgroup.getChildAt(n));
        }
        try {
          // AdapterView does not support removeAllViews, so its children are released but left
          // attached.
          if (!(viewgroup instanceof AdapterView)) {
            viewgroup.removeAllViews();
          }
        }
        
        catch (final UnsupportedOperationException x) {
          DBG.msg(x);
        }
      }
    }
  }
  
  /**
   * Compares the current thread with the main looper's thread and throws a checked exception when
   * they differ.
   */
  public static void assertUIThread() throws Exception {
    try {
      final Thread looper = Looper.getMainLooper().getThread();
      
      if (looper != Thread.currentThread()) {
        throw new Exception("NOT UI THREAD");
      }
    }
    
    catch (final Exception x) {
      throw x;
    }
  }

  /**
   * Accepts "true" or "yes" in any case. Null and anything else give false.
   */
  public static boolean affirmative(final String string) {
    boolean affirmative = false;
    if (string != null) {
      affirmative = "true".equalsIgnoreCase(string) || "yes".equalsIgnoreCase(string);
    }
    return affirmative;
  }
  
  /**
   * Uses reflection to find the int field with this name in the app's generated string resource
   * class. An unknown name, or null, returns the default value.
   */
  public static String stringLookup(final Context context, final String name, String defaultvalue) {
    String value = defaultvalue;
    if (name != null) {
      try {
        final Class<?> clazz = R.string.class;
        int resourceid = clazz.getField(name).getInt(null);
        value = context.getResources().getString(resourceid);
      }
      catch (final Exception x) {
        DBG.msg(x);
      }
    }
    
    return value;
  }
  
	private Util() {		
	}

}
