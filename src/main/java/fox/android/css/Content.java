/*
 * Each lifecycle override calls the superclass method first and then passes the runtime subclass's
 * simple name and the event to DBG.msg.
 */
package fox.android.css;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import jargon.android.x.DBG;
import jargon.android.x.Util;

/**
 * Base fragment for console content; logs its lifecycle and releases its view on destroy.
 */

public abstract class Content extends Fragment{

  @Override public void onCreate(Bundle savedInstanceState){

    super.onCreate(savedInstanceState);

    DBG.msg(getClass().getSimpleName() + ".onCreate");
  }

  @Override public void onResume(){

    super.onResume();

    DBG.msg(getClass().getSimpleName() + ".onResume");
  }

  @Override public void onPause(){

    super.onPause();

    DBG.msg(getClass().getSimpleName() + ".onPause");
  }

  @Override public void onDestroy(){

    super.onDestroy();

    Util.release(getView());

    DBG.msg(getClass().getSimpleName() + ".onDestroy");
  }
  
  /**
   * Returns the fully qualified runtime name, so a subclass X in this package gives
   * fox.android.css.X instead of the simple name used in the lifecycle messages.
   */
  String analyticsPageName(){
		    
		return getClass().getName();
	}
}
