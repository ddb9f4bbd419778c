/*
 * Shows a dialog with an editable post prefilled with a link; the publish button sends the edited
 * text to SocialManager, while the cancel button, back or an outside touch close it without
 * posting.
 */
package fox.android.css;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import jargon.android.x.DBG;

class PopupFacebook implements DialogInterface.OnCancelListener, View.OnClickListener
{
  private Dialog dialog;
  private EditText textbox;

  void show(Activity activity, String url)
  {
    try
    {
      // There is no check for an open dialog: each call builds a new one and replaces the
      // reference.
      this.dialog = new Dialog(activity, R.style.transparent);
      this.dialog.setContentView(R.layout.popupfacebook);
      this.textbox = (EditText) this.dialog.findViewById(R.id.publishtext);
      this.textbox.setText(url + " ");
      // Places the cursor after the added space, so a 20-character URL puts it at 21, the end of
      // the text.
      this.textbox.setSelection(url.length() + 1);
      
      Button publishButton = (Button) this.dialog.findViewById(R.id.publish_button);
      Button cancelButton = (Button) this.dialog.findViewById(R.id.cancel_button);
      cancelButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          PopupFacebook.this.close();
        }
      });
      publishButton.setOnClickListener(this);
      this.dialog.setOnCancelListener(this);
      this.dialog.setCanceledOnTouchOutside(true);
      this.dialog.setCancelable(true);
      this.dialog.show();
    }
    catch (Exception x)
    {
      DBG.msg(x);
    }
  }

  @Override
  public void onCancel(DialogInterface dialog)
  {
    this.close();
  }
  
  @Override
  public void onClick(View v)
  {
    String txt = this.textbox.getText().toString();
    SocialManager.instance.postToFacebook(txt);
    this.close();
  }

  private void close()
  {
    try
    {
      // The null check makes a second close harmless, and dismiss() does not fire onCancel().
      if (this.dialog != null)
      {
        this.dialog.dismiss();
        this.dialog = null;
      }
    }
    catch (Exception x)
    {
      DBG.msg(x);
    }
  }
}
