/*
 * Shows a modal progress dialog styled by R.style.busy, optionally while a Runnable runs on a
 * daemon thread named BUSY, and dismisses it in close. All methods share the one static dialog
 * field, so open and close are meant to pair up. A second open replaces the reference, and close
 * then dismisses only the newer dialog.
 */
package fox.android.css;

import android.app.ProgressDialog;
import android.content.Context;

import jargon.android.x.DBG;
import jargon.android.x.Util;

public class Busy
 { static ProgressDialog progressdialog;
  
   public static void open(Context context)
    { try
       { Util.assertUIThread();
    	 progressdialog = new ProgressDialog(context,R.style.busy);  // theme style in resource
         progressdialog.setCanceledOnTouchOutside(false);
         progressdialog.show();
       }
	  catch (Exception x) { DBG.msg(x); };
     }

// ------------------------------------------------------------------------------------------------
	   
   public static void open(Context context,Runnable p)
    { try
       { Util.assertUIThread();
    	 progressdialog = new ProgressDialog(context,R.style.busy);          // theme style in resource
         progressdialog.setCanceledOnTouchOutside(false);
         progressdialog.show();
         // The runnable runs off the UI thread and open returns without waiting for it. The dialog
         // stays up until something calls close.
         Thread t = new Thread(p,"BUSY");
         t.setDaemon(true);
         t.start();
       }
	  catch (Exception x) { DBG.msg(x); };
     }

// ------------------------------------------------------------------------------------------------
     
   public static void close()
    { try
       { if (progressdialog!=null) progressdialog.dismiss();
       }
	  catch (Exception x) { DBG.msg(x); };
	   // This is set outside the try, so the field resets even when dismiss throws.
	   progressdialog=null;
     }

// ------------------------------------------------------------------------------------------------
	  
   private Busy() { }    
	    
 }
