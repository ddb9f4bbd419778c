/*
 * Fragment content that shows the archive as a stack of group views inside a ViewAnimator,
 * reacting to actions received through Actions while it is resumed. On resume it asks the
 * controller for the stored group, or "000" when there is none. An ACTION_ARCHIVE_GROUP action
 * makes archive build a view for the controller's current group, fade it in over the old one, and
 * then close and remove the old one. ACTION_BACK asks the controller for the previous group.
 * ACTION_ARCHIVE_EVENT records the chosen event's content id and requests CFWof content in the
 * panel.
 */
package fox.android.css;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ViewAnimator;

import fox.android.css.models.CSSEvent;
import fox.android.css.models.CSSEventManager;
import fox.android.css.view.GroupGraphView;
import fox.android.css.view.IArchiveGroupView;

import jargon.android.x.Actions;
import jargon.android.x.DBG;

public class CFArchives extends Content implements Actions.Receiver
 {
   /**
    * Taken from CSSController.instance at construction, so the fragment keeps whichever controller
    * existed at that moment.
    */
   private final CSSController controller;
   
   public CFArchives()
    { controller = CSSController.instance;
    }

// ------------------------------------------------------------------------------------------------
   	  
   @Override
   public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)
    { View view = inflater.inflate(R.layout.archives,container,false);  //  THIS: archives.xml
      return view;
    }
   
// ------------------------------------------------------------------------------------------------

   @Override
   public void onViewCreated(View view,Bundle savedInstanceState)
    { super.onViewCreated(view,savedInstanceState);
    }
   	  
// ------------------------------------------------------------------------------------------------
   	  
   @Override
   public void onResume()   
    { super.onResume();  
      // Registered here and unregistered in onPause, so actions reach this fragment only while it
      // is resumed.
      Actions.register(getActivity(),this);
      
      // show the stored group, or the groups overview when there is none
      String group = controller.queryArchiveGroup();
      // getGroupView also tests for "000", giving it the graph view even on small screens.
      controller.requestArchiveGroup(group!=null?group:"000");
    }
   	  
// ------------------------------------------------------------------------------------------------
   	  
   @Override
   public void action(int action)
    { switch (action)
       { case CSS.ACTION_ARCHIVE_GROUP:             String group = controller.queryArchiveGroup();
                                // The group id is read from the controller rather than carried by
                                // the action, and archive returns at once when it is null.
                                archive(group);
                                break;
                              
         case CSS.ACTION_ARCHIVE_EVENT:             event();
                                break;
                              
         case CSS.ACTION_BACK:             previous();
                                break;
                              
       }
    }
   	  
// ------------------------------------------------------------------------------------------------
   	  
   @Override
   public void onPause()
    { super.onPause();
      Actions.unregister(getActivity(),this);
      // Closes the group view currently on screen when the fragment leaves the screen. The view
      // itself stays in the animator.
      try
       { ViewAnimator viewanimator = (ViewAnimator)getView().findViewById(R.id.archiveviewanimator);
         View view = viewanimator.getCurrentView();
         close(view);
       }
	  catch (Exception x) { DBG.msg(x); };
    }
    
// ------------------------------------------------------------------------------------------------
	 
   @Override
   public void onDestroy()   
    { super.onDestroy();
    }

// ------------------------------------------------------------------------------------------------
   
   private void previous()
    { try
       { controller.requestArchivePreviousGroup();
       }
	  catch (Exception x) { DBG.msg(x); };
    }
      
// ------------------------------------------------------------------------------------------------
   
   private void archive(String groupid)
    { if (groupid==null) return;  
      // The current view is captured before the new one is added, so the animation callback knows
      // which view to close and remove.
      try
       { final ViewAnimator viewanimator = (ViewAnimator)getView().findViewById(R.id.archiveviewanimator);
    	 final View oldview = viewanimator.getCurrentView();  
    	 final View newview = getGroupView(groupid);
    	 // Large screens load R.xml.archive_content and other screens load
    	 // R.xml.archive_content_ms into the new view.
    	 if (Configuration.isLargeScreen())
          { open(newview,R.xml.archive_content,groupid);
          }
         else    
          { open(newview,R.xml.archive_content_ms,groupid);
          }
         // A 750 ms linear fade-in runs against a 500 ms fade-out, and fillAfter keeps each view
         // at its final alpha when its animation ends.
         Animation inanimation = new AlphaAnimation(0.0f,1.0f);
       	 inanimation.setFillAfter(true);
       	 inanimation.setDuration(750);
       	 inanimation.setRepeatCount(0);
       	 inanimation.setInterpolator(new LinearInterpolator());
       	 Animation outanimation = new AlphaAnimation(1.0f,0.0f);
       	 outanimation.setDuration(500);
       	 outanimation.setRepeatCount(0);
       	 outanimation.setFillAfter(true);
       	 outanimation.setInterpolator(new LinearInterpolator());
       	 Animation.AnimationListener inanimationlistener = new Animation.AnimationListener()
       	   { public void onAnimationStart(Animation animation) { }
       	     // Cleanup is posted to the animator's queue rather than done inside the callback, so
       	     // the hierarchy changes only after the callback returns. It clears both animations
       	     // and closes and removes the replaced view.
       	     public void onAnimationEnd(Animation animation) { Runnable action = new Runnable() 
       	      { public void run() 
       	         { viewanimator.setInAnimation(null); 
       	           viewanimator.setOutAnimation(null); 
       	           if (oldview!=null) { close(oldview); viewanimator.removeView(oldview); }
       	         }  
       	      }; 
       	      viewanimator.post(action); 
       	     } 
       	     public void onAnimationRepeat(Animation animation) { } 
       	   };
         inanimation.setAnimationListener(inanimationlistener);  
         viewanimator.setInAnimation(inanimation);
         viewanimator.setOutAnimation(outanimation);
         // Adding the view and then calling showNext switches to the next child, which runs both
         // animations set above.
         viewanimator.addView(newview);
         viewanimator.showNext();
       }
	  catch (Exception x) { DBG.msg(x); };
    }
   
// ------------------------------------------------------------------------------------------------
   
   private void event()
    { // The wheel in archive mode opens on the event of the unlocked mutant, so the chosen event's is handed on.
      // Every current event whose id, as a string, equals the stored archive event id sets the
      // unlocked mutant, so among duplicates the last match wins.
      for (CSSEvent e : CSSEventManager.instance.getCurrentEvents())
        if (String.valueOf(e.id).equals(controller.queryArchiveEvent())) controller.setUnlockedMutant(e.contentid);
      try
       { @SuppressWarnings("unchecked")
		 Class<Content> clazz = (Class<Content>)Class.forName(CFWof.class.getName());
	     controller.requestContent("panel",clazz);  
      }
	  catch (Exception x) { DBG.msg(x); };	 
    }
   
// ------------------------------------------------------------------------------------------------
   
   private View getGroupView(String groupid)   // list view for subgroups on small screens, graph view otherwise
    { View view = null;
      // On a small screen, "000" gets a GroupGraphView and any other id gets the inflated
      // grouplistview layout. On a large screen, every id gets a GroupGraphView.
      boolean uselistview = Configuration.isLargeScreen()?false:"000".equals(groupid)?false:true;
      if (uselistview) 
       { view = getActivity().getLayoutInflater().inflate(R.layout.grouplistview,null);
       }
      else
       { view = new GroupGraphView(getActivity());
       }
      return view;
    }
   
// ------------------------------------------------------------------------------------------------
   	  
   private void open(View view,int resource,String groupid)
    { try
       { IArchiveGroupView grapharchiveview = null;
         // A GroupGraphView is itself the IArchiveGroupView. For the inflated layout, the
         // interface is the child with id grouplistview, and if that is not found nothing is
         // opened.
         if (view instanceof GroupGraphView) 
          { grapharchiveview = (IArchiveGroupView)view;
          }
         else
          { grapharchiveview = (IArchiveGroupView)view.findViewById(R.id.grouplistview);
          }
         if (grapharchiveview!=null) 
          { grapharchiveview.open(getActivity(),resource,groupid);     
          }
       }
     catch (Exception x) { DBG.msg(x); }       
    }
	  
// ------------------------------------------------------------------------------------------------
	 
   private static void close(View view)
    { try
       { IArchiveGroupView graphlistview = null;
         // Uses the same lookup as open but also checks for null, since onPause passes whatever
         // the animator currently shows.
         if (view instanceof GroupGraphView)
          { graphlistview = (IArchiveGroupView)view;
          }
         else if (view!=null)
          { graphlistview = (IArchiveGroupView)view.findViewById(R.id.grouplistview);
          }
         if (graphlistview!=null) 
          { graphlistview.close();
          }
         }
      catch (Exception x) { DBG.msg(x); }
     }
   
 }
