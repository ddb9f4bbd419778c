/*
 * An image view with zoom and pan that, on construction, loads the controller's full-screen
 * feature image. If a feature is set, it shows a progress dialog. A background thread then decodes
 * either the locally stored copy found by StorageManager or the image downloaded from the feature
 * URL. The result is posted to the UI thread, and a decode or fetch failure raises ALERT_SERVER.
 */
package fox.android.css.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import fox.android.css.AlertManager;
import fox.android.css.CSSController;
import fox.android.css.FullScreenFeature;
import fox.android.css.R;
import fox.android.css.models.ContentReference;
import fox.android.css.models.StorageManager;

import jargon.android.view.ZoomPanImageView;
import jargon.android.x.DBG;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

public class GalleryView extends ZoomPanImageView {
    
    final ProgressDialog progress;
    
    public GalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Uses the transparent style for the loading dialog.
        progress = new ProgressDialog(context, R.style.transparent);
        setScaleType(ImageView.ScaleType.FIT_CENTER);
        open();
    }
    
    private void open() {
        final FullScreenFeature fullscreenfeature = CSSController.instance.queryFullScreenFeature();
        if (fullscreenfeature != null) {
            progress.show();
            Runnable run = new Runnable() {
                public void run() {
                    try {
                        String url = fullscreenfeature.url;
                        // A local copy is looked up by the URL's content reference; null means it
                        // is not stored.
                        File file = StorageManager.instance.find(new ContentReference(url));
                        final Bitmap bitmap;
                        if (file != null) {
                            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        }
                        else {
                            URL wurl = new URL(fullscreenfeature.url);
                            // getContent is cast to InputStream. Any other type throws, which
                            // lands in the catch and raises the alert.
                            InputStream is = (InputStream) wurl.getContent();
                            bitmap = BitmapFactory.decodeStream(is);
                            is.close();
                        }
                        // The bitmap is applied on the UI thread. A null bitmap, meaning the data
                        // could not be decoded, raises ALERT_SERVER instead.
                        Runnable post = new Runnable() {
                            public void run() {
                                if (bitmap != null) {
                                    setImageBitmap(bitmap);
                                }
                                else {
                                    CSSController.instance.requestAlert(AlertManager.ALERT_SERVER);
                                }
                            }
                        };
                        post(post);
                        // The dialog is dismissed right after posting, so it can close before the
                        // bitmap appears.
                        progress.dismiss();
                    }
                    catch (Exception x) {
                        DBG.msg(x);
                        // A failed fetch ends the spinner and raises the same alert as a bad image.
                        progress.dismiss();
                        CSSController.instance.requestAlert(AlertManager.ALERT_SERVER);
                    }
                }
            };
            // Disk and network reads run off the UI thread, on a new thread for each constructed
            // view.
            new Thread(run).start();
        }
    }
    
}
