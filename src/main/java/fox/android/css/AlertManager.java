/*
 * Shows one of fourteen numbered alert dialogs on an Activity, picking the title, message and
 * button string resources for each id in show. The last dialog and its id are kept in static
 * fields, so a repeated request for the alert already on screen is ignored, while a different id
 * opens a new dialog over it. Every positive button dismisses the dialog and clears the stored
 * reference. The delete and data-warning alerts add a negative button whose listener also calls
 * back into CSSController.
 */
package fox.android.css;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class AlertManager
 { static AlertDialog dialog;
  
   public static final int ALERT_INTERNET = 1;
   public static final int ALERT_SERVER = 2;
   public static final int ALERT_MANUAL = 3;
   public static final int ALERT_STORAGE = 4;
   public static final int ALERT_DELETE = 5;
   public static final int ALERT_FBSENT = 6;
   public static final int ALERT_TWSENT = 7;
   public static final int ALERT_GGSENT = 8;
   public static final int ALERT_NODISC2 = 9;
   public static final int ALERT_NODISC1 = 10;
   public static final int ALERT_3G4G = 11;  
   public static final int ALERT_SOCIAL = 12;
   public static final int ALERT_NODISC = 13;
   public static final int ALERT_THIRDPARTY = 14;
	 
   /**
    * Id of the alert most recently shown, compared with the requested id in show.
    */
   private static int id;
	 	    
   public static void show(Activity owner,int alertid)
    { if ((dialog!=null && dialog.isShowing()) && alertid==id) return;  
      // A titleid or nobuttonid of 0 means no title or no negative button, and the positive button
      // reads "ok" unless a case changes it. An id matching no case keeps messageid at 0, and
      // setMessage still receives it below.
      int titleid=0,messageid=0,yesbuttonid=R.string.alert_ok,nobuttonid=0;
      String message = null;
      DialogInterface.OnClickListener nolistener=null;   
      switch(alertid)
       { case ALERT_INTERNET:  titleid=R.string.alert_internet_header;
	                           messageid=R.string.alert_internet_body;
							   break;
	     case ALERT_SERVER:  
		                           // Before the server alert is built, "errE" and the controller's
		                           // current event are passed to GoogleAnalyticsManager.logEvent.
		                           GoogleAnalyticsManager.logEvent("errE","", CSSController.instance.queryCurrentEvent());
		                           titleid=R.string.alert_connection_header;   
		                           messageid=R.string.alert_connection_body;
		                           break;
	     case ALERT_MANUAL: 
	    	                       titleid=R.string.alert_disconnect_header;
		                           messageid=R.string.alert_disconnect_body;
								   break;
	     case ALERT_STORAGE: titleid=R.string.alert_storage_header;
                             messageid=R.string.alert_storage_body;
		                     break;
	     case ALERT_DELETE: titleid=R.string.alert_delete_header;
                            messageid=R.string.alert_delete_body;
                            // Here the roles swap: the positive button only cancels, while the
                            // negative button carries the delete label and calls
                            // requestFavoriteDeleteFile.
                            nobuttonid=R.string.alert_delete;
                            yesbuttonid=R.string.alert_cancel;
                            nolistener = new DialogInterface.OnClickListener() { public void onClick(DialogInterface _dialog, int which) { _dialog.dismiss(); dialog=null; CSSController.instance.requestFavoriteDeleteFile(); } };
                            break;
	     case ALERT_FBSENT: titleid=R.string.alert_fbsent_header;
                            messageid=R.string.alert_fbsent_body;
                            break;
         case ALERT_TWSENT: titleid=R.string.alert_twsent_header;
                            messageid=R.string.alert_twsent_body;
                            break;
         case ALERT_GGSENT: titleid=R.string.alert_ggcheck_header;
	                        messageid=R.string.alert_ggcheck_body;
	                        break;
         case ALERT_NODISC2: titleid=R.string.alert_nodisc2_header;
	                         messageid=R.string.alert_nodisc2_body;
	                         break;
         case ALERT_NODISC1: titleid=R.string.alert_nodisc1_header;
	                         messageid=R.string.alert_nodisc1_body;
	                         break;
         case ALERT_3G4G:    if (CSSController.instance.showDataWarning()==false) return;  // warning disabled, nothing to show
        	                 titleid=R.string.alert_3g4g_header;
	                         messageid=R.string.alert_3g4g_body;
	                         // The negative "remember" button calls disableDataWarning, so later
	                         // ALERT_3G4G requests return early at the check above. The positive
	                         // "forget" button only dismisses.
	                         nobuttonid=R.string.alert_3g4g_remember;
	                         yesbuttonid=R.string.alert_3g4g_forget;
	                         nolistener = new DialogInterface.OnClickListener() { public void onClick(DialogInterface _dialog, int which) { _dialog.dismiss(); dialog=null; CSSController.instance.disableDataWarning(); } };
	                         break;
	     case ALERT_SOCIAL: titleid=R.string.alert_social_header;
                            messageid=R.string.alert_social_body;
                            break;
	     case ALERT_NODISC: titleid=R.string.alert_nodisc_header;
                            messageid=R.string.alert_nodisc_body;
                            break;
	     // A negative title id skips the title, and the message text comes from the controller
	     // rather than from a resource, unless the controller has none.
	     case ALERT_THIRDPARTY: titleid=-1;
	                            message=CSSController.instance.queryThirdPartyError();
	                            messageid=R.string.feature_not_available;
	                            break;
	                            
	   }
      // Clears dialog but leaves id unchanged, so the next show sees no dialog on screen and does
      // not suppress that id.
      DialogInterface.OnClickListener yeslistener   = new DialogInterface.OnClickListener() { public void onClick(DialogInterface _dialog, int which) { _dialog.dismiss(); dialog=null; } }; 
      AlertDialog.Builder builder = new AlertDialog.Builder(owner);
      // Testing for greater than zero means both the default 0 and the -1 from ALERT_THIRDPARTY
      // skip the title.
      if (titleid>0) builder.setTitle(titleid);  
      if (message!=null) builder.setMessage(message); else builder.setMessage(messageid);
      builder.setPositiveButton(yesbuttonid,yeslistener);
      if (nobuttonid>0) builder.setNegativeButton(nobuttonid,nolistener);
      // The builder builds and displays the dialog in one call, and the id is recorded afterwards
      // for the duplicate check on the next call.
      dialog = builder.show(); 
      id=alertid;  
    }
      
 }
