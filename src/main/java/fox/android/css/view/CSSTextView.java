/*
 * A TextView that, when built outside archive mode and outside a CFFavorites panel, switches to
 * the bundled fonts/base.ttf typeface and shrinks its text by a few pixels that scale with the
 * screen's horizontal dpi.
 */
package fox.android.css.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.TextView;

import fox.android.css.CFFavorites;
import fox.android.css.CSS;
import fox.android.css.CSSController;

public class CSSTextView extends TextView
{

    public CSSTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // The font and size change apply only outside archive mode and when the panel content is
        // not CFFavorites.
        if (CSSController.instance.queryConsoleMode() != CSS.CONSOLE_MODE_ARCHIVE
                && !CFFavorites.class.equals(CSSController.instance.queryContent("panel"))) {
            Typeface type = Typeface.createFromAsset(context.getAssets(), "fonts/base.ttf");
            setTypeface(type, Typeface.NORMAL);

            // Two units at the default 160 dpi, scaled by the physical xdpi. For example, xdpi 320
            // gives round(2 * 2) = 4, so the text shrinks by 4 px.
            int px = Math.round(2.0F * (context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
            // getTextSize is in pixels, so the new size is also set in pixel units.
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize() - px);
        }

    }

}
