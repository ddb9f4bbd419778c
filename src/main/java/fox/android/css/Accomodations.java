/*
 * Reads the default display's pixel width, height and density from the window manager. It either
 * passes a one-line summary of them to DBG.msg or wraps them in a ScreenConfiguration. Both
 * methods catch any exception from the lookup and hand it to DBG.msg instead of throwing.
 */
package fox.android.css;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import jargon.android.x.DBG;

public class Accomodations {

 public static void survey(Context context)
  { try
     { WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
       Display display = wm.getDefaultDisplay();
       DisplayMetrics outMetrics = new DisplayMetrics();
       display.getMetrics(outMetrics);
       int width = outMetrics.widthPixels;
       int height = outMetrics.heightPixels;
       int dpi = outMetrics.densityDpi;
       // On a 1080 by 1920 pixel display at 480 dpi, the message reads "Accomodations 1080x1920
       // 480".
       DBG.msg("Accomodations "+width+"x"+height+" "+dpi);

     }
    catch (Exception x)
     { DBG.msg(x);
     }  
  }

// ------------------------------------------------------------------------------------------------
 
 public static ScreenConfiguration getScreenConfiguration(Context context)
  { ScreenConfiguration screenConfiguration = new ScreenConfiguration(0,0,0);  // never return null
    // If any step below throws, the zero-filled configuration made above is returned, so callers
    // get 0x0 at 0 dpi.
    try
	 { WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
       Display display = wm.getDefaultDisplay();
       DisplayMetrics outMetrics = new DisplayMetrics();
       display.getMetrics(outMetrics);
       int width = outMetrics.widthPixels;
       int height = outMetrics.heightPixels;
       int dpi = outMetrics.densityDpi;
       screenConfiguration = new ScreenConfiguration(width,height,dpi);
     }
    catch (Exception x)
     { DBG.msg(x);
     }
    return screenConfiguration;
  }
   
// ------------------------------------------------------------------------------------------------
 
 private Accomodations() { }
 
}
