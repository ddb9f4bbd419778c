/*
 * Shows the files of one cached full-screen feature in a gallery that ignores all touch, scroll
 * and fling input. On construction it asks CSSController for the current feature and, if there is
 * one, shows a progress dialog and asks CacheManager to cache it with this view as listener. When
 * caching finishes, the files are added to the adapter on the UI thread, a pending selection index
 * from CSSController is applied once, and the dialog is dismissed. A failure only logs and
 * dismisses the dialog.
 */
package fox.android.css.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

import fox.android.css.CSSController;
import fox.android.css.FullScreenFeature;
import fox.android.css.Messy;
import fox.android.css.models.Cache;
import fox.android.css.models.CacheManager;

import jargon.android.x.DBG;

import java.io.File;

// ZoomGalleryView
public class ZoomGalleryView extends Gallery implements Messy, CacheManager.Listener
{

    public ZoomGalleryView( Context _context )
    {
        super(_context);
        // progress must be set before initialize(), which may show it. The adapter field is
        // already set at that point because field initializers run right after super() returns.
        this.progress = new ProgressDialog(_context);
        initialize();
    }

    public ZoomGalleryView( Context _context, AttributeSet attrs )
    {
        super(_context, attrs);
        this.progress = new ProgressDialog(_context);
        initialize();
    }

    //****************************************************************************************
    // Gallery / Messy
    //****************************************************************************************
    @Override
    public boolean onScroll( MotionEvent _e1, MotionEvent _e2, float x, float y )
    {
        // Returning false from the gesture and touch handlers means the user never moves the
        // gallery; the shown item changes only through setSelection.
        return false;
    }

    @Override
    public boolean onFling( MotionEvent _e1, MotionEvent _e2, float x, float y )
    {
        return false;
    }

    @Override
    public boolean onTouchEvent( MotionEvent _event )
    {
        return false;
    }

    @Override
    public void cleanup()
    {
        galleriaadapter.clear();
    }

    //****************************************************************************************
    // CacheManager.Listener
    //****************************************************************************************
    @Override
    public void cached( final Cache _cache, final File _file ) { }

    @Override
    public void finished( final Cache _cache )
    {
        final ZoomGalleryView _this = this;
        Runnable _r = new Runnable()
        {
            @Override
            public void run()
            { 
                if ( galleriaadapter != null )
                {
                    for ( File _file : _cache.getFiles() )
                    {
                        galleriaadapter.add(_file);
                    }
                    galleriaadapter.notifyDataSetChanged();
                }
                int _index = CSSController.instance.queryFullScreenGalleryIndex();
                if ( _index >= 0 && _index < galleriaadapter.getCount() )
                {
                    // The stored index is reset to -1 before selecting, so it is used only once.
                    // An index outside 0..count-1, such as 5 with 3 files, stays stored and
                    // nothing is selected.
                    CSSController.instance.setFullScreenGalleryIndex(-1);
                    _this.setSelection(_index);
                }
                progress.dismiss();
            }
        };
        // The adapter changes and setSelection are posted to run on this view's UI thread rather
        // than on the thread that reported the finish.
        post(_r);
    }

    @Override
    public void failed( final Cache _cache )
    {
        DBG.msg("FAILED: " + _cache);
        progress.dismiss();
    }

    private void initialize()
    {
        setAdapter(galleriaadapter);
        FullScreenFeature _fsf = CSSController.instance.queryFullScreenFeature();
        if ( _fsf != null )
        {
            progress.show();
            CacheManager.instance.cache(""+_fsf.id,_fsf.url,this);
        }
    }

    //****************************************************************************************
    // Members
    //****************************************************************************************
    private final ZoomGalleryAdapter    galleriaadapter = new ZoomGalleryAdapter();
    private final ProgressDialog        progress;

}
