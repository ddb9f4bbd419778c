/*
 * Holds the process-wide application object: the constructor publishes it in a static field and
 * sets the log tag, onCreate starts CSSController, and onTerminate unregisters Actions receivers,
 * purges the cache and closes the controller.
 */
package fox.android.css;

import android.app.Activity;
import android.app.Application;

import fox.android.css.models.CacheManager;

import jargon.android.x.Actions;
import jargon.android.x.DBG;

import java.util.LinkedList;
import java.util.List;

public class CSSApplication extends Application {

  public static CSSApplication instance;

  public CSSApplication() {
    // Set in the constructor, so it is non-null before onCreate runs.
    instance = this;
    DBG.TAG = "css";
  }

  @Override
  public void onCreate() {
    super.onCreate();
    DBG.msg("cssApplication.onCreate");
    try {
      activityinstances.clear();
    } catch (Exception x) {
      DBG.msg(x);
    }
    CSSController.instance.open(this);
  }

  @Override
  public void onTerminate() {
    super.onTerminate();
    Actions.unregisterAll(this);
    CacheManager.instance.purge();
    CSSController.instance.close();
    DBG.msg("cssApplication.onTerminate");
  }

  static final List<Activity> activityinstances = new LinkedList<Activity>();
}
