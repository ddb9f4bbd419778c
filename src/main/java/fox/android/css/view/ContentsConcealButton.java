/*
 * Subclass of CommandHolderImageButton that only passes its constructor arguments through and adds
 * no behavior.
 */
package fox.android.css.view;

import android.content.Context;
import android.util.AttributeSet;

import jargon.android.view.CommandHolderImageButton;

public class ContentsConcealButton extends CommandHolderImageButton
{

    public ContentsConcealButton(Context context, AttributeSet attributes)
    {
        super(context, attributes);
    }

}
