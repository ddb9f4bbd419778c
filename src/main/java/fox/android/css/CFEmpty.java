/*
 * A stateless placeholder fragment whose view comes from R.layout.empty and nowhere else.
 */
package fox.android.css;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The empty content of a contents tier or the options frame; inflates the empty layout only.
 */
public class CFEmpty extends Content
{
    public CFEmpty()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.empty, container, false);
    }


}
