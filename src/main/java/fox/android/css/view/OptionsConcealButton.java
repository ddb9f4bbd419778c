/*
 * Button type that adds no behaviour of its own and passes construction straight to
 * CommandHolderButton.
 */
package fox.android.css.view;

import android.content.Context;
import android.util.AttributeSet;

import jargon.android.view.CommandHolderButton;

public class OptionsConcealButton extends CommandHolderButton {
    // --------------------------------------------------
    public OptionsConcealButton(Context context, AttributeSet attributes) {
        super(context, attributes);
    }
}
