/*
 * Collects screen and memory facts about the running device through an Activity's window manager,
 * resources and ActivityManager. survey logs them all as one debug line, while the getters each
 * answer a single question. Every method refreshes one shared static DisplayMetrics from the
 * default display before reading it, so getDisplayMetrics returns whatever the latest call wrote.
 * Each method catches and logs its own exceptions and falls back to "?", false or zero.
 */
package fox.android.css;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;

import jargon.android.x.DBG;

public class Device {

	/**
	 * Shared and mutable: the object handed out by getDisplayMetrics changes in place whenever
	 * another method here refreshes it.
	 */
	private static final DisplayMetrics displaymetrics = new DisplayMetrics();
	
	static void survey(Activity launcher) {
		try {
			Display display = launcher.getWindowManager().getDefaultDisplay();
			display.getMetrics(displaymetrics);
			
			float screensize_inches 			= getScreenInches(launcher);			
			
			String configurationscreensize = "?";
			Configuration configuration 	= launcher.getResources().getConfiguration();      
			// The mask keeps only the size bits of screenLayout; a size with no case below, such
			// as extra large, leaves "?".
			int configurationscreenlayout 	= configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
			switch (configurationscreenlayout) {
				case Configuration.SCREENLAYOUT_SIZE_SMALL: 	configurationscreensize = "small";  	break;
				case Configuration.SCREENLAYOUT_SIZE_NORMAL: 	configurationscreensize = "normal";  	break;
				case Configuration.SCREENLAYOUT_SIZE_LARGE: 	configurationscreensize = "large";  	    break;
				case Configuration.SCREENLAYOUT_SIZE_UNDEFINED: configurationscreensize = "undefined";  	break;
			} 			
			
			int display_width	= display.getWidth();
			int display_height	= display.getHeight();
			
			// Rotation is the display's turn from its natural position, separate from the
			// configuration orientation, so a landscape-natural tablet reads ROTATION_0 yet
			// landscape.
			String rotation = "?";
			switch (display.getOrientation()) {
				case Surface.ROTATION_0:  rotation = "ROTATION_0";   break;
				case Surface.ROTATION_90:  rotation = "ROTATION_90";  break;
				case Surface.ROTATION_180: rotation = "ROTATION_180"; break;
				case Surface.ROTATION_270: rotation = "ROTATION_270"; break;
			}

			String configurationorientation = "?";
			switch (launcher.getResources().getConfiguration().orientation) {
				case Configuration.ORIENTATION_LANDSCAPE:  configurationorientation = "ORIENTATION_LANDSCAPE"; break;
				case Configuration.ORIENTATION_PORTRAIT:   configurationorientation = "ORIENTATION_PORTRAIT";  break;
				case Configuration.ORIENTATION_SQUARE:	   configurationorientation = "ORIENTATION_SQUARE";	   break;
				case Configuration.ORIENTATION_UNDEFINED:  configurationorientation = "ORIENTATION_UNDEFINED"; break;
			}
			
			ActivityManager activitymanager  = (ActivityManager) launcher.getSystemService(Activity.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo info  = new ActivityManager.MemoryInfo();
			activitymanager.getMemoryInfo(info);
			
			// The memory class is the per-app heap limit in megabytes, while availMem and
			// threshold are in bytes.
			int activitymanager_memoryclass = activitymanager.getMemoryClass();
			
			DBG.msg(
				"Device " +
				display_width 					+ "x" + display_height 		+ " " + 
				screensize_inches				+ " " + 
				configurationscreensize 		+ " " + 
				rotation 						+ " " + 
				configurationorientation 		+ " " + 
				activitymanager_memoryclass	    + " " + 
				info.availMem					+ " " +
				info.threshold );
		}
		catch (Exception x) { DBG.msg(x); }	
	}
	
	/**
	 * Only ORIENTATION_LANDSCAPE gives true; portrait, square, undefined or an exception all give
	 * false.
	 */
	public static boolean isConfigurationOrientationLandscape(Activity activity) {
		boolean b = false;
		try {
			switch (activity.getResources().getConfiguration().orientation) {
				case Configuration.ORIENTATION_LANDSCAPE:  b = true; break;
			}
		}
		catch (Exception x) { DBG.msg(x); }	
		return b;
	}
	
	public static DisplayMetrics getDisplayMetrics() {
		return displaymetrics;
	}
	
	/**
	 * Like the height and density getters, this refreshes the shared metrics first and returns 0
	 * if anything throws.
	 */
	public static int getScreenWidth(Activity a) {
		int i = 0;
		try {
			a.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			i = displaymetrics.widthPixels;
		}
		catch (Exception x) {
			DBG.msg(x);
		}
		return i;
	}

	public static int getScreenHeight(Activity a) {
		int i = 0;
		try {
			a.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			i = displaymetrics.heightPixels;
		}
		catch (Exception x) {
			DBG.msg(x);
		}
		return i;
	}

	public static int getDensityDPI(Activity a) {
		int i = 0;		
		try {
			a.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			i = displaymetrics.densityDpi;
		}
		catch (Exception x) {
			DBG.msg(x);
		}
		return i;
	}
	
	@SuppressLint("FloatMath")
	public static float getScreenInches(Activity a) {
		float i = 0.0f;		
		try {
			a.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			// Diagonal by Pythagoras on pixels over dots per inch per axis: 1080/420 = 2.571 and
			// 1920/420 = 4.571, so sqrt(6.61 + 20.90) ≈ 5.25 inches.
			i = (float) Math.sqrt(Math.pow(displaymetrics.widthPixels / displaymetrics.xdpi, 2) + Math.pow(displaymetrics.heightPixels / displaymetrics.ydpi, 2));
		}
		catch (Exception x) {
			DBG.msg(x);
		}
		return i;
	}	
	
	/**
	 * Only static members, so no instances are made.
	 */
	private Device() { }

}
