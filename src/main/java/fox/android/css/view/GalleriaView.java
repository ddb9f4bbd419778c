/*
 * A full-screen image pager. On construction it installs a GalleriaImageAdapter. If the controller
 * holds a full-screen feature, it shows a progress dialog and asks CacheManager to cache that
 * feature. The finished callback adds the cached files to the adapter on the UI thread, jumps to
 * any pending gallery index and dismisses the dialog; failed only logs and dismisses. A single tap
 * goes back while in full-screen mode.
 */
package fox.android.css.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import fox.android.css.CSS;
import fox.android.css.CSSController;
import fox.android.css.FullScreenFeature;
import fox.android.css.Messy;
import fox.android.css.models.Cache;
import fox.android.css.models.CacheManager;

import jargon.android.x.DBG;

import java.io.File;

public class GalleriaView extends ViewPager implements Messy, View.OnTouchListener, GestureDetector.OnGestureListener,
        GestureDetector.OnDoubleTapListener, CacheManager.Listener {
    
    private final GalleriaImageAdapter galleriaadapter;
    private final ProgressDialog progress;
    private GestureDetector gesturedetector;
    
    public GalleriaView(Context context) {
        super(context);
        // The adapter and dialog must exist before initialize, which uses both.
        this.galleriaadapter = new GalleriaImageAdapter();
        this.progress = new ProgressDialog(context);
        initialize();
    }
    
    public GalleriaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.galleriaadapter = new GalleriaImageAdapter();
        this.progress = new ProgressDialog(context);
        initialize();
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // onFinishInflate runs only for inflated views. A GalleriaView built with the Context-only
        // constructor keeps a null detector, and onTouch then returns false.
        gesturedetector = new GestureDetector(this);
        gesturedetector.setOnDoubleTapListener(this);
        setOnTouchListener(this);
    }
    
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (gesturedetector != null) {
            // Every gesture callback here returns false, so the listener returns false and
            // ViewPager's own touch handling still gets the events to page.
            return gesturedetector.onTouchEvent(event);
        }
        return false;
    }
    
    @Override
    public boolean onDown(MotionEvent event) {
        return false;
    }
    
    @Override
    public void onShowPress(MotionEvent event) {}
    
    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        // Fires on each quick tap, including the first tap of a double tap.
        goback();
        return false;
    }
    
    @Override
    public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
        return false;
    }
    
    @Override
    public void onLongPress(MotionEvent event) {}
    
    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        return false;
    }
    
    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        return false;
    }
    
    @Override
    public boolean onDoubleTap(MotionEvent event) {
        return false;
    }
    
    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        return false;
    }
    
    @Override
    public void cleanup() {
        // Empties the adapter's file list.
        galleriaadapter.clear();
    }
    
    @Override
    public void cached(Cache cache, File file) {

    }
    
    @Override
    public void failed(Cache cache) {
        DBG.msg("FAILED: " + cache);
        progress.dismiss();
    }
    
    @Override
    public void finished(final Cache cache) {

        final GalleriaView view = this;
        
        // Posted so that the adapter changes and setCurrentItem run on the UI thread.
        Runnable action = new Runnable() {

            @Override
            public void run() {
                if (galleriaadapter != null) {
                    for (File file : cache.getFiles()) {
                        galleriaadapter.add(file);
                    }
                    galleriaadapter.notifyDataSetChanged();
                }
                // A pending index is used once and then reset to -1. With 5 files, index 3 jumps
                // to the fourth page, while index 5 is ignored and left set.
                int index = CSSController.instance.queryFullScreenGalleryIndex();
                if (index >= 0 && index < galleriaadapter.getCount()) {
                    CSSController.instance.setFullScreenGalleryIndex(-1);
                    view.setCurrentItem(index);
                }
                progress.dismiss();
            }

        };
        post(action);
    }
    
    private void initialize() {
        setAdapter(galleriaadapter);
        FullScreenFeature fullscreenfeature = CSSController.instance.queryFullScreenFeature();
        if (fullscreenfeature != null) {
            // Shown before the cache request; finished() or failed() dismisses it.
            progress.show();
            // The cache key is the feature id as a string.
            CacheManager.instance.cache("" + fullscreenfeature.id, fullscreenfeature.url, this);
        }
    }
    
    private void goback() {
        try {
            // Taps do nothing outside full-screen mode; any error is logged.
            if (CSSController.instance.queryFullScreenMode()) {
                // In archive mode the current page index is reported as the event before going
                // back.
                if (CSSController.instance.queryConsoleMode() == CSS.CONSOLE_MODE_ARCHIVE) {
                    CSSController.instance.setEvent(getCurrentItem());
                }
                CSSController.instance.requestBack();
            }
        }
        catch (Exception x) {
            DBG.msg(x);
        }
    }
    
}
