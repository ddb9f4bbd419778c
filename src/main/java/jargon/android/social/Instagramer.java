/*
 * Reads a user's recent Instagram media through the v1 REST API, sending the id given to the
 * constructor as client_id. getPosts downloads the whole response, takes its data array and turns
 * each entry into a Post with an embedded User via parsePost and parseUser. Any failure, including
 * a single bad entry, is logged and yields null instead of a partial list.
 */
package jargon.android.social;

import jargon.android.x.DBG;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Instagramer
{

	public Instagramer( final String _id )
	{
	    ID = _id;
	}

	public List<Post> getPosts( final String _user, final int _count )
	{
		// For example, user 42 with count 5 gives API_URL/users/42/media/recent?count=5&client_id=
		// followed by the id.
		final String _urlstr = API_URL + "/users/" + _user + "/media/recent?count=" + _count + "&client_id=" + ID;
        try
        {
        	InputStream _stream = new URL(_urlstr).openStream();
        	StringBuilder _json = new StringBuilder();
        	BufferedReader _reader = new BufferedReader(new InputStreamReader(_stream));
        	String _line;
        	// Lines are joined without their line breaks, which JSON parsing does not need.
        	while ( (_line = _reader.readLine()) != null )
        	{
        		_json.append(_line);
        	}
        	_reader.close();
        	_stream.close();
        	List<Post> _posts = new LinkedList<Post>();
        	final JSONObject _responsejson = new JSONObject(_json.toString());
        	final JSONArray _postjson = _responsejson.getJSONArray("data");
        	for ( int i=0; i<_postjson.length(); i++ )
        	{
        		_posts.add(parsePost(_postjson.getJSONObject(i)));
        	}
    		return _posts;
        }
        catch ( Exception _x )
        {
        	DBG.msg(_x);
        }
        return null;
	}
	
	
    private static Post parsePost( final JSONObject _json ) throws JSONException
    {
    	Post _post = new Post();
    	
    	// Tags, created_time, link, type, id, user and images.thumbnail.url are required. A
    	// missing one throws JSONException and fails the whole getPosts call.
    	final JSONArray _tagsjson = _json.getJSONArray("tags");
    	_post.tags = new String[_tagsjson.length()];
    	for (int i=0; i<_post.tags.length; i++)
    		_post.tags[i] = _tagsjson.getString(i);
    	
    	// created_time is in seconds
    	_post.created = new Date( _json.getLong("created_time") * 1000 );
    	_post.link = _json.getString( "link" );
    	try
    	{
    		// A missing or null caption object gives an empty caption rather than a failure.
    		_post.caption = _json.getJSONObject("caption").getString("text");
    	}
    	catch ( Exception _x )
    	{
    		_post.caption = "";
    	}
    	_post.type = _json.getString("type");
    	_post.id = _json.getString( "id" );
    	_post.user = parseUser( _json.getJSONObject("user") );
    	// Only the thumbnail image URL is kept.
    	_post.image = _json.getJSONObject( "images" ).getJSONObject( "thumbnail" ).getString( "url" );
    	
    	return _post;
    }
    
    private static User parseUser( final JSONObject _json ) throws JSONException
    {
    	User _user = new User();
    	// Every user field is required; a missing one fails the enclosing post.
    	_user.username   = _json.getString("username");
    	_user.picture    = _json.getString("profile_picture");
    	_user.fullname   = _json.getString("full_name");
    	_user.id		 = _json.getString("id");
    	return _user;
    }

	//****************************************************************************************
	// Post
	//****************************************************************************************
	static public class Post
	{
		public String[] tags;
		public String caption;
		public String type;
		public String id;
		public String image;
		public String link;
    	public Date created;
		public User user;
		
		public Post()
		{
			
		}
		
	}
	
	//****************************************************************************************
	// User
	//****************************************************************************************
	static public class User
	{
		public String fullname;
		public String id;
		public String picture;
		public String username;
	}
	
	
	private final String API_URL = "https://api.instagram.com/v1";
	private final String ID;
}
