/*
 * Shows an object turning round as a run of image frames. The constructor asks CacheManager to
 * cache the current feature by id and url, and finished() loads the cached files on the UI thread
 * and shows the first. show() is the one place that changes the frame: it wraps the index, decodes
 * the file and moves the slider, and both drags and the slider call it. Touches go to a
 * GestureDetector for taps and flings, then to the drag code, which shares the dragged flag with
 * the tap handler so a drag does not count as a tap.
 */
package fox.android.css.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import fox.android.css.CSSController;
import fox.android.css.Feature;
import fox.android.css.FlingGesture;
import fox.android.css.FullScreenFeature;
import fox.android.css.Messy;
import fox.android.css.R;
import fox.android.css.models.Cache;
import fox.android.css.models.CacheManager;

import jargon.android.x.DBG;

import java.io.File;

/**
 * Turns an object round: the frames cached for the current feature (full-screen or wheel) are
 * shown one at a time, dragging across the view or moving the turntable_slider of the same layout
 * steps through them, and the first move of each drag asks for the swipe hint to go
 * (ACTION_HIDE_SWIPE). A tap on the wheel's turntable opens it full screen, and a swipe up or down
 * goes to the wheel.
 */
public class TurntableView extends RelativeLayout implements Messy, CacheManager.Listener, SeekBar.OnSeekBarChangeListener {

	private final ImageView frame;
	/**
	 * Empty until the cache finishes and again after cleanup; every use checks for length 0.
	 */
	private File[] frames = new File[0];
	/**
	 * Index of the frame shown, kept between 0 and frames.length - 1 by show.
	 */
	private int index;
	/**
	 * State of the current drag, set on ACTION_DOWN: the frame and x position where it began, and
	 * whether it has moved at least one frame.
	 */
	private int downindex;
	private float downx;
	private boolean dragged;
	/**
	 * Null when the parent has no SeekBar with the slider id; every use checks.
	 */
	private SeekBar slider;
	private final GestureDetector gestures;

	public TurntableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		frame = new ImageView(context);
		frame.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Added at index 0, so any other children draw above the frame.
		addView(frame, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// A tap on the wheel's turntable opens it full screen, as a tap on the pane does.
				if (!dragged && !CSSController.instance.queryFullScreenMode()) {
					Feature f = CSSController.instance.queryFeature();
					// The full-screen request is built from the wheel feature's own fields.
					if (f != null)
						CSSController.instance.requestFullScreenFeature(new FullScreenFeature(f.id, f.type, f.category, f.url));
				}
				// The return values of both handlers are unused, because onTouchEvent ignores what
				// the detector reports.
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// A swipe up or down moves the wheel, as flings over its other panes do.
				if (Math.abs(velocityY) > Math.abs(velocityX) && !CSSController.instance.queryFullScreenMode())
					CSSController.instance.requestFlingGesture(new FlingGesture(e1, e2, velocityX, velocityY));
				return false;
			}
		});
		Feature feature;
		// In full-screen mode the view shows the full-screen feature, otherwise the wheel's.
		if (CSSController.instance.queryFullScreenMode())
			feature = CSSController.instance.queryFullScreenFeature();
		else
			feature = CSSController.instance.queryFeature();
		if (feature != null) {
			// The wheel has already cached it, in which case finished() comes at once.
			CacheManager.instance.cache("" + feature.id, feature.url, this);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The slider sits in this view or beside it in the turntable layout.
		View view = ((View) getParent()).findViewById(R.id.turntable_slider);
		// Any other view with that id, or none, leaves slider null and the view works without it.
		if (view instanceof SeekBar) {
			slider = (SeekBar) view;
			slider.setOnSeekBarChangeListener(this);
			// A range of 0 to length - 1 matches frame indexes; with no frames yet it is 0 to 0,
			// and finished() sets it again.
			slider.setMax(Math.max(0, frames.length - 1));
			slider.setProgress(index);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestures.onTouchEvent(event);
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downx = event.getX();
				downindex = index;
				// Reset so a tap after an earlier drag still counts as a tap.
				dragged = false;
				return true;

			case MotionEvent.ACTION_MOVE:
				if (frames.length > 0 && getWidth() > 0) {
					// One drag across the whole width turns the object once round.
					int steps = (int) ((event.getX() - downx) * frames.length / getWidth());
					// Example: 36 frames over a 720-pixel width gives one step per 20 pixels, so a
					// drag 50 pixels right makes steps 2 (2.5 cut toward zero). The first nonzero
					// step marks the gesture as a drag and hides the swipe hint, once per drag.
					if (steps != 0 && !dragged) {
						dragged = true;
						CSSController.instance.requestHideSwipeOverlay();
					}
					// Measured from downindex and not from the last frame, so each move shows the
					// frame for the whole distance dragged; a drag to the right turns back through
					// the frames.
					show(downindex - steps);
				}
				return true;

			case MotionEvent.ACTION_UP:
				// Up is consumed and needs no action; the drag ends where it is.
				return true;
		}
		// Any other action, such as cancel, goes to RelativeLayout.
		return super.onTouchEvent(event);
	}

	@Override
	public void onProgressChanged(SeekBar seekbar, int progress, boolean fromuser) {
		// Only user moves show a frame; setProgress calls from show() arrive with fromuser false,
		// so the two do not loop.
		if (fromuser)
			show(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekbar) {
		// Grabbing the slider hides the swipe hint, just as a drag does.
		CSSController.instance.requestHideSwipeOverlay();
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekbar) {
	}

	@Override
	public void cleanup() {
		// With frames empty, show and drags do nothing until finished delivers new frames.
		frames = new File[0];
		frame.setImageDrawable(null);
	}

	@Override
	public void cached(Cache cache, File file) {
	}

	@Override
	public void failed(Cache cache) {
		DBG.msg("FAILED: " + cache);
	}

	@Override
	public void finished(final Cache cache) {
		// Posted so the frames change on the UI thread, whichever thread finished the cache.
		post(new Runnable() {
			@Override
			public void run() {
				// The order getFiles returns is the frame order.
				frames = cache.getFiles();
				if (slider != null)
					slider.setMax(Math.max(0, frames.length - 1));
				// The turn starts again at the first frame.
				show(0);
			}
		});
	}

	/**
	 * Shows frame i, counted round so that turning past the last frame starts again at the first.
	 */
	private void show(int i) {
		if (frames.length == 0)
			return;
		int shown = index;
		// The double modulo keeps negatives in range: with 36 frames, -2 gives ((-2 % 36) + 36) %
		// 36 = 34, and 37 gives 1.
		index = ((i % frames.length) + frames.length) % frames.length;
		// Skips decoding when the index is unchanged and an image is showing, which happens on
		// every move within the same step.
		if (index == shown && frame.getDrawable() != null)
			return;
		try {
			// The file is decoded on the UI thread on every change; an exception is logged and the
			// slider still moves to the new index.
			frame.setImageBitmap(BitmapFactory.decodeFile(frames[index].getPath()));
		} catch (Exception x) {
			DBG.msg(x);
		}
		if (slider != null)
			slider.setProgress(index);
	}
}
