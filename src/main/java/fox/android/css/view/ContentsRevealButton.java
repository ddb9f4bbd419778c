/*
 * Subclass of CommandHolderButton that only forwards its constructor arguments, with no behavior
 * of its own.
 */
package fox.android.css.view;

import android.content.Context;
import android.util.AttributeSet;

import jargon.android.view.CommandHolderButton;

public class ContentsRevealButton extends CommandHolderButton
{

    public ContentsRevealButton(Context context, AttributeSet attributes)
    {
        super(context, attributes);
    }

}
