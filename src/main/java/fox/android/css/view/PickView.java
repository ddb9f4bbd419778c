/*
 * Label view that loads the app's base font from the assets folder when it is built and applies it
 * in normal style, matching the typeface Node uses for its labels.
 */
package fox.android.css.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import jargon.android.view.LabelView;

//////////////////////////////////////////////////////////////////////////////
//
// P I C K   V I E W
//
//////////////////////////////////////////////////////////////////////////////
public class PickView extends LabelView {
    public PickView(Context context, AttributeSet attributes) {
        super(context, attributes);
        Typeface type=Typeface.createFromAsset(context.getAssets(), "fonts/base.ttf");
        setTypeface(type, Typeface.NORMAL);
    }
}
