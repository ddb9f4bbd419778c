/*
 * Runs the "download all" popup, which fetches each content item not yet in local storage one at a
 * time and shows the sizes, the progress and the buttons that fit the current state. show() builds
 * the dialog, catalogue() splits the contents into stored and missing items, and updateUI()
 * refreshes the views. Start and resume call nextFile(), which passes the head of the queue to
 * StorageManager with this object as listener. stored() then chains to the next item, while
 * cancel, close and failures go through onDownloadFailed().
 */
package fox.android.css;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import fox.android.css.models.ContentReference;
import fox.android.css.models.FSSEContent;
import fox.android.css.models.FSSEContentManager;
import fox.android.css.models.StorageManager;
import fox.android.css.models.Store;

import jargon.android.x.Actions;
import jargon.android.x.DBG;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class PopupDownloadAll implements DialogInterface.OnCancelListener, StorageManager.Listener, Actions.Receiver
{
  /**
   * Set only while the popup is open; show() does nothing while it is set, and updateButtons()
   * returns early once close() clears it.
   */
  private Dialog dialog;
  private TextView requiredLabel;
  private TextView usedLabel;
  private TextView availableLable;
  private ProgressBar progressView;
  /**
   * True from start or resume until the queue empties, a fetch fails or is cancelled, or storage
   * runs short; it decides which buttons show.
   */
  private boolean inprogress;
  /**
   * Items still to fetch, in content-manager order; the head is the one being fetched and leaves
   * the list only when stored() reports it.
   */
  private final List<FSSEContent> undownloadedcontent = new LinkedList<FSSEContent>();
  /**
   * downloadedsize counts stored files plus the bytes received so far for the current one,
   * totalsectionsize sums all file sizes, and startsize holds downloadedsize at the last start and
   * is reset to -1 once logged.
   */
  private long downloadedsize, totalsectionsize, startsize;
  /**
   * Bytes received for the current file, taken back from downloadedsize when that fetch is
   * abandoned.
   */
  private long currentsize;
  /**
   * Null when idle; progress and completion callbacks are ignored while it is null.
   */
  private FSSEContent currentdownload;
  
  public enum ACTION
  {
    start,
    resume,
    cancel,
    close,
    delete
  };

  PopupDownloadAll()
  {
  }
  
  void show(Activity activity)
  {
    try
    {
      if (this.dialog == null)
      {
        this.dialog = new Dialog(activity, R.style.transparent);
        
        int layout = Configuration.isLargeScreen() ? R.layout.popup_downloadall : R.layout.popup_downloadall_ms;
        
        this.dialog.setContentView(layout);
        
        // Must run before updateUI(), which posts through requiredLabel.
        this.getViews();
        
        this.catalogue();
        
        this.updateUI(false);
        
        Actions.register(this.dialog.getContext(), this);
        
        this.dialog.setOnCancelListener(this);
        
        this.dialog.setCanceledOnTouchOutside(true);
        
        this.dialog.show();
      }
    }
    catch (Exception x)
    {
      DBG.msg(x);
    }
  }
  
  @Override
  public void onCancel(DialogInterface dialog)
  {
    // The popup does not close itself here; the request goes to the controller, and action() runs
    // close() when queryPopDownload() returns close.
    CSSController.instance.requestPopDownload(ACTION.close);
  }

  @Override
  public void action(int i)
  {
    switch (i)
    {
    case CSS.ACTION_POP_DOWNLOAD:
      switch (CSSController.instance.queryPopDownload())
      {
      case cancel:
        // Logs the bytes fetched since the last start: a startsize of 10,000,000 and a
        // downloadedsize of 25,000,000 give 15,000,000. A negative difference becomes 0, and
        // setting startsize to -1 stops a second report for the same run.
        int v = 0;
        if (startsize >= 0)
        {
          v = (int) (downloadedsize - startsize);
          if (v < 0)
            v = 0;
          startsize = -1;
        }
        GoogleAnalyticsManager.logEvent("sdlap", "", v);
        this.cancelPressed();
        break;
      case close:
        // Only a running download reports a byte count; closing while idle is logged as a skip.
        v = 0;
        if (inprogress)
        {
          if (startsize >= 0)
          {
            v = (int) (downloadedsize - startsize);
            if (v < 0)
              v = 0;
            startsize = -1;
          }
          GoogleAnalyticsManager.logEvent("sdlac", "", v);
        }
        else
          GoogleAnalyticsManager.logEvent("sdlask");
        this.close();
        break;
      case delete:
        this.deletePressed();
        break;
      case resume:
        GoogleAnalyticsManager.logEvent("sdlar");
        this.startPressed();
        break;
      case start:
        GoogleAnalyticsManager.logEvent("sdlas");
        this.startPressed();
      }
    }
  }
  
  @Override
  public void stored(Store store)
  {
    this.onDownloadComplete();
  }
  
  @Override
  public void failed(Store store)
  {
    CSSController.instance.requestAlert(AlertManager.ALERT_SERVER);
    this.onDownloadFailed();
  }
  
  @Override
  public void progress(Store store, int bytes)
  {
    this.onDownloadProgress(bytes);
  }
  
  private void close()
  {
    try
    {
      if (this.dialog != null)
      {
        Actions.unregister(this.dialog.getContext(), this);
        
        CSSController.instance.refreshFavorites();
        this.inprogress = false;
        this.dialog.cancel();
        this.dialog.dismiss();
        this.dialog = null;
        // Runs after the dialog reference is cleared, so it stops any fetch and removes the
        // partial file, and updateButtons() then leaves the buttons alone.
        this.onDownloadFailed();
      }
    }
    catch (Exception x)
    {
      DBG.msg(x);
    }
  }

  private void getViews()
  {
    try
    {
      this.requiredLabel = (TextView) this.dialog.findViewById(R.id.required_mb);
      this.usedLabel = (TextView) this.dialog.findViewById(R.id.used_mb);
      this.availableLable = (TextView) this.dialog.findViewById(R.id.available_mb);
      this.progressView = (ProgressBar) this.dialog.findViewById(R.id.da_progress);
    }
    catch (Exception x)
    {
      DBG.msg(x);
    }
  }

  /**
   * Rebuilds all totals from scratch: files of 10, 20 and 30 MB with only the first stored give
   * totalsectionsize 60 MB, downloadedsize 10 MB and a queue holding the other two.
   */
  private void catalogue()
  {
    this.totalsectionsize = 0;
    this.downloadedsize = 0;
    
    this.undownloadedcontent.clear();
    List<FSSEContent> sources = FSSEContentManager.instance.getContents();
    for (FSSEContent source : sources)
    {
      this.totalsectionsize += source.filesize;
      ContentReference cr = new ContentReference(source.fullpath());
      File file = StorageManager.instance.find(cr);
      if (file != null)
        this.downloadedsize += source.filesize;
      else
        this.undownloadedcontent.add(source);
    }
    if (this.undownloadedcontent.isEmpty())
    {
      this.downloadedsize = this.totalsectionsize;
      this.inprogress = false;
    }
  }

  private void updateSizeLabels()
  {
    try
    {
      // Integer division truncates, so 1,572,864 bytes (1.5 MB) shows as "1 MB".
      long nMB = this.totalsectionsize / 1024 / 1024;
      this.requiredLabel.setText(nMB + " MB"); 
      nMB = this.downloadedsize / 1024 / 1024;
      this.usedLabel.setText(nMB + " MB");
      long size = StorageManager.instance.getAvailableSpace();
      nMB = size / 1024 / 1024;
      this.availableLable.setText(nMB + " MB");
    }
    catch (Exception x)
    {
      DBG.msg(x);
    }
  }

  private void updateProgressBar()
  {
    try
    {
      // 10 MB of 60 MB gives 0.1666 and a bar at 16. With totalsectionsize 0 the double division
      // gives NaN, which casts to 0 rather than throwing.
      double r = (double) this.downloadedsize / (double) this.totalsectionsize;
      int p = (int) (100.0 * r);
      this.progressView.setProgress(p);
    }
    catch (Exception x)
    {
      DBG.msg(x);
    }
  }

  private void updateButtons()
  {
    if (this.dialog == null)
      return;
    try
    {
      View startBtn = this.dialog.findViewById(R.id.da_start_btn);
      View resumeBtn = this.dialog.findViewById(R.id.da_resume_btn);
      View deleteBtn = this.dialog.findViewById(R.id.da_delete_btn);
      Button cancelBtn = (Button) this.dialog.findViewById(R.id.da_cancel_btn);
      Button closeBtn = (Button) this.dialog.findViewById(R.id.da_close_btn);
      
      boolean hide = false;
      
      // Start shows only before anything is stored; after that, Resume takes its place.
      hide = this.inprogress || this.downloadedsize > 0;
      startBtn.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
      
      // Resume shows only when idle with some, but not all, bytes stored.
      hide = this.inprogress || this.downloadedsize == 0 || this.downloadedsize == this.totalsectionsize;
      resumeBtn.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
      
      hide = !this.inprogress;
      cancelBtn.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
      cancelBtn.setText(hide ? R.string.downloadall_cancel : R.string.downloadall_pause);
      
      hide = this.inprogress;
      closeBtn.setText(hide ? R.string.downloadall_cancel : R.string.downloadall_close);
      
      // When idle with nothing stored, the close button reads as skip, overriding the label set
      // just above.
      hide = !this.inprogress && this.downloadedsize == 0;
      if (hide)
        closeBtn.setText(R.string.downloadall_skip);
      
      hide = this.inprogress || this.downloadedsize == 0;
      deleteBtn.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
    }
    catch (Exception x)
    {
      DBG.msg(x);
    }
  }

  private void startPressed()
  {
    // Repeated presses are ignored while a fetch runs, so only one chain of nextFile() calls
    // exists.
    if (!this.inprogress)
    {
      this.startsize = this.downloadedsize;
      this.inprogress = true;
      this.updateButtons();
      this.nextFile();
    }
  }
  
  private void cancelPressed()
  {
    this.onDownloadFailed();
  }

  private void deletePressed()
  {
    final Context context = this.dialog.getContext();
    AlertDialog.Builder dlg = new AlertDialog.Builder(context);
    dlg.setTitle(R.string.confirm_title);
    dlg.setMessage(R.string.confirm_message);
    dlg.setPositiveButton(R.string.confirm_yes, new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        final ProgressDialog progress = new ProgressDialog(context, R.style.transparent);
        progress.show();
        
        GoogleAnalyticsManager.logEvent("sdlad");
        
        try
        {
          // Clearing storage and re-cataloguing run off the UI thread; updateUI() posts the view
          // refresh back to it.
          Runnable run = new Runnable()
          {
            @Override
            public void run()
            {
              inprogress = false;
              if (currentdownload != null)
                StorageManager.instance.trash(currentdownload.id);
              currentdownload = null;
              
              StorageManager.instance.clear();
              
              // Counts against storage again after clearing, so the queue and totals reflect
              // whatever files remain.
              catalogue();
              updateUI(false);
              
              progress.dismiss();
            }
          };
          Thread t = new Thread(run);
          t.start();
        }
        catch (Exception x)
        {
          DBG.msg(x);
          if (progress.isShowing())
            progress.dismiss();
        }
      }
    });
    dlg.setNegativeButton(R.string.confirm_no, null);
    dlg.show();
  }

  private void nextFile()
  {
    if (this.undownloadedcontent.isEmpty())
    {
      this.inprogress = false;
      this.currentdownload = null;
      // Snaps the count to the total so the bar reads 100.
      this.downloadedsize = this.totalsectionsize;
      
      this.updateUI(false);
      
      GoogleAnalyticsManager.logEvent("sdlaf");
    }
    else
    {
      // Reads the head without removing it; the item stays queued until stored() confirms it.
      this.currentdownload = this.undownloadedcontent.get(0);
      
      if (this.currentdownload != null)
      {
        long free = StorageManager.instance.getAvailableSpace();
        // Only this file is checked against free space; when it does not fit, the run stops with a
        // storage alert and the file stays queued, so Resume retries it.
        if (this.currentdownload.filesize > free)
        {
          CSSController.instance.requestAlert(AlertManager.ALERT_STORAGE);
          this.inprogress = false;
          this.currentdownload = null;
          this.updateUI(false);
        }
        else
        {
          ContentReference cr = new ContentReference(this.currentdownload.fullpath());
          StorageManager.instance.store(this.currentdownload.id, cr, ContentReference.path(cr), this);
          // Counting restarts for each file, so abandoning it later takes back only this file's
          // bytes.
          this.currentsize = 0;
        }
      }
    }
  }
  
  private void onDownloadComplete()
  {
    if (this.currentdownload != null)
    {
      this.undownloadedcontent.remove(this.currentdownload);
      this.currentdownload = null;
      // updateUI(true) refreshes the views and then calls nextFile() on the UI thread, which keeps
      // the chain going.
      this.updateUI(true);;
    }
  }
  
  private void onDownloadFailed()
  {
    try
    {
      // The fetch is cancelled on the calling thread, before a resume can start the next one;
      // trashing the partial file happens on a worker thread.
      final FSSEContent download = this.currentdownload;
      if (download != null)
        StorageManager.instance.cancel();
      Runnable run = new Runnable()
      {
        @Override
        public void run()
        {
          if (download != null)
          {
            StorageManager.instance.trash(download.id);
          }
        }
      };
      Thread t = new Thread(run);
      t.start();
      
      // Takes back the abandoned file's partial bytes: 40 MB shown, with 5 MB of the current file
      // received, falls back to 35 MB.
      if (download != null)
        this.downloadedsize -= this.currentsize;
      this.currentdownload = null;
      this.inprogress = false;
      
      this.updateUI(false);
    }
    catch (Exception x)
    {
      DBG.msg(x);
    }
  }

  private void onDownloadProgress(int bytes)
  {
    // Progress that arrives after a cancel or close is dropped because currentdownload is already
    // null.
    if (this.currentdownload != null)
    {
      this.downloadedsize += bytes;
      this.currentsize += bytes;
      this.updateUI(false);
    }
  }

  private void updateUI(final boolean next)
  {
    Runnable action = new Runnable()
    {
      @Override
      public void run()
      {
        updateSizeLabels();
        updateProgressBar();
        updateButtons();
        
        if (next)
          nextFile();
      }
    };
    // Posting to requiredLabel's queue runs the refresh on the UI thread even when it is called
    // from the delete worker thread; requiredLabel must already be set by getViews().
    this.requiredLabel.post(action);
  }
}
