/*
 * A VideoView that measures itself at a base resolution scaled by one uniform factor. The factor
 * is taken from the screen size. fitCenter picks the larger factor, so the view covers the screen
 * and may crop. centerInside picks the smaller, so the view fits within the screen. Both only
 * reset the stored size, which onMeasure reports on the next measure pass. All touches on the view
 * are consumed.
 */
package fox.android.css.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import fox.android.css.Device;
import fox.android.css.R;

/**
 * Scale to fit the video view into the bounds requested.
 */
public class CenterScaleVideoView extends VideoView implements View.OnTouchListener {

    /**
     * The larger and smaller of the width and height ratios from screen to base, fixed at
     * construction.
     */
    private final float maxscale;
    private final float minscale;
    private int width;
    private int height;
    private int basew;
    private int baseh;

    /**
     * basew and baseh come from basescreen as "w,h". The view is then sized to cover the
     * screen, like fitCenter.
     */
    public CenterScaleVideoView(Context context, AttributeSet attrs) {

        super(context, attrs);

        if (!isInEditMode()) {

            TypedArray att;

            att = getContext().obtainStyledAttributes(attrs, R.styleable.X);
            String[] dims = att.getString(R.styleable.X_basescreen).split(",");
            // Only an exact "w,h" pair is parsed; any other shape leaves basew and baseh at 0.
            if (dims != null && dims.length == 2) {
                basew = Integer.parseInt(dims[0]);
                baseh = Integer.parseInt(dims[1]);
            }
            att.recycle();
        }

        // The context is cast to Activity, so the view must be created with an Activity context.
        final int screenw = Device.getScreenWidth((Activity) context);
        final int screenh = Device.getScreenHeight((Activity) context);

        final float scalew = (float) screenw / basew;
        final float scaleh = (float) screenh / baseh;

        // Example: base 1280x720 on a 1920x1200 screen gives scalew 1.5 and scaleh 1.667. The max
        // gives about 2133x1200 (covers, width cropped) and the min gives 1920x1080 (fits inside).
        maxscale = Math.max(scalew, scaleh);
        minscale = Math.min(scalew, scaleh);

        width = (int) (maxscale * basew);
        height = (int) (maxscale * baseh);

        setOnTouchListener(this);

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every touch, so the VideoView's own touch handling never runs.
        return true;
    }


    public void fitCenter() {
        width = (int) (maxscale * basew);
        height = (int) (maxscale * baseh);
    }

    public void centerInside() {
        width = (int) (minscale * basew);
        height = (int) (minscale * baseh);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Parent measure specs are ignored; the size is always the stored width and height.
        setMeasuredDimension(width, height);
    }

}
