/*
 * Binds a list of CFSPost items to rows inflated from socialitem, each showing the post's avatar,
 * author, title and date with a source icon before it. The constructor hands the same list to
 * ArrayAdapter and keeps it for sort and getView, so reordering it changes what the adapter shows.
 */
package fox.android.css;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

class CFSocialAdapter extends ArrayAdapter<CFSPost> {

  CFSocialAdapter(Context context,ArrayList<CFSPost> posts) {
    super(context,R.layout.socialitem,posts);
    this.posts = posts;
  }

  /**
   * Sorts in place by CFSPost's natural order; the list view redraws only after
   * notifyDataSetChanged is called.
   */
  public void sort() {
    Collections.sort(posts);
  }

  @Override
  public View getView(int position, View view, ViewGroup parent) {
    LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // A new row is inflated on every call instead of reusing the view passed in.
    view = inflater.inflate(R.layout.socialitem,parent,false);
    CFSPost post = posts.get(position);
    ImageView imageviewavatar = (ImageView)view.findViewById(R.id.socialitemavatar);
    imageviewavatar.setBackgroundDrawable(post.avatardrawable);
    TextView textviewheader = (TextView)view.findViewById(R.id.socialitemheader);
    textviewheader.setText(post.author);
    TextView textviewbody = (TextView)view.findViewById(R.id.socialitembody);
    textviewbody.setText(post.title);
    TextView textviewfooter = (TextView)view.findViewById(R.id.socialitemfooter);
    textviewfooter.setCompoundDrawablesWithIntrinsicBounds(post.streamsourcedrawable,null,null,null);
    textviewfooter.setText("" + post.date);
    return view;
  }

  private final ArrayList<CFSPost> posts;
}
