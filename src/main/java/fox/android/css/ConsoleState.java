/*
 * Captures the controller's mode, console mode and the content classes of four named slots in
 * final fields at construction, so later changes to the controller leave it unchanged; dump prints
 * each value.
 */
package fox.android.css;

import jargon.android.x.DBG;

/**
* Snapshot of the controller's console state.
*/

class ConsoleState{

  final int mode;
  final int consolemode;
  final Class<Content> contentstier1content;
  final Class<Content> contentstier2content;
  final Class<Content> options;
  final Class<Content> panel;

  /**
   * Any failure while querying is rethrown as an IllegalArgumentException without a cause, so no
   * partly filled snapshot is ever returned.
   */
  ConsoleState(CSSController controller) throws IllegalArgumentException{

    try{

      mode = controller.queryMode();
      consolemode = controller.queryConsoleMode();
      contentstier1content = controller.queryContent("contentstier1");
      contentstier2content = controller.queryContent("contentstier2");
      options = controller.queryContent("options");
      panel = controller.queryContent("panel");
    }
    catch(Exception x){

      DBG.msg(x);

      throw new IllegalArgumentException();
    }
  }

  void dump(){

    DBG.msg("mode: " + mode);
    DBG.msg("consolemode: " + consolemode);
    DBG.msg("contentstier1content: " + contentstier1content);
    DBG.msg("contentstier2content: " + contentstier2content);
    DBG.msg("options: " + options);
    DBG.msg("panel: " + panel);
  }
}
