/*
 * Shows an informational dialog whose text gets an inline options icon, and closes it when the
 * controller raises ACTION_POP_DOWNLOADFV_CLOSE. show() registers for actions before it builds the
 * dialog, and onCancel() undoes that registration, or the catch block does if the build fails.
 */
package fox.android.css;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import jargon.android.x.Actions;
import jargon.android.x.DBG;

public class PopupDownloadFirstVisit implements Actions.Receiver, DialogInterface.OnCancelListener
{
  private Dialog dialog;

  PopupDownloadFirstVisit()
  {
  }
  
  void show(Activity activity)
  {
    try
    {
      // A second show() while the dialog is open does nothing.
      if (this.dialog == null)
      {
        Actions.register(activity, this);
        
        this.dialog = new Dialog(activity, R.style.transparent);
        
        int layout = Configuration.isLargeScreen() ? R.layout.popup_downloadfirstvisit : R.layout.popup_downloadfirstvisit_ms;
        
        this.dialog.setContentView(layout);
        
        this.dialog.setOnCancelListener(this);
        
        final TextView text = (TextView) this.dialog.findViewById(R.id.downloadfirstview_text);
        SpannableString info = new SpannableString(activity.getString(R.string.downloadfirstview_text));
        // replace the "(icon)" placeholder with the options image
        ImageSpan icon = new ImageSpan(activity, R.drawable.options_reveal);
        // "(icon)" is six characters long, so the span covers exactly the placeholder; if the text
        // lacks it, indexOf gives -1, setSpan throws and the catch below runs.
        int ix = info.toString().indexOf("(icon)");
        info.setSpan(icon, ix, ix + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setText(info);
        
        this.dialog.show();
      }
    }
    catch (Exception x)
    {
      DBG.msg(x);
      // Never shown, so onCancel will not run: undo the registration here.
      Actions.unregister(activity, this);
      this.dialog = null;
    }
  }

  @Override
  public void action(int i)
  {
    switch (i)
    {
    case CSS.ACTION_POP_DOWNLOADFV_CLOSE:
      // cancel() fires onCancel(), which unregisters and clears the field.
      if (this.dialog != null)
        this.dialog.cancel();
      break;
    }
  }

  @Override
  public void onCancel(DialogInterface dialog)
  {
    Actions.unregister(this.dialog.getContext(), this);
    this.dialog = null;
  }
}
