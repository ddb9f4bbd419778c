/*
 * Wraps a Jumblr client built from an OAuth consumer key and secret; getTumblrPosts returns the
 * named blog's posts from it.
 */
package jargon.android.social;

import com.tumblr.jumblr.JumblrClient;
import com.tumblr.jumblr.types.Post;

import java.util.List;

public class Tumblrer
{
  
  public Tumblrer( final String _key, final String _secret )
  {
    client = new JumblrClient(_key, _secret);
  }
  
  public List<Post> getTumblrPosts( final String _blogname )
  {
    return client.blogPosts(_blogname);
  }
  
  private final JumblrClient client;
  
}
