/*
 * A fragment that only inflates the mylibrary layout. It keeps no state and handles no actions or
 * lifecycle events of its own.
 */
package fox.android.css;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class CFMyLibrary extends Content
{
    public CFMyLibrary()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.mylibrary, container, false);
    }


}
