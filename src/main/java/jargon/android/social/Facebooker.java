/*
 * Wraps the Facebook SDK for login, text and photo posts, likes, profile pictures and basic user
 * info. A post, like or picture request made while logged out is stored in a pending field, and
 * authFacebook starts a login whose success callback replays it. Results reach Listener objects
 * through copies of a synchronized list, and the outcomes of posts and likes raise CSSController
 * alerts. The hosting activity must pass its activity results to onFacebookResult so the
 * CallbackManager can deliver the login result.
 */
package jargon.android.social;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import fox.android.css.AlertManager;
import fox.android.css.CSSController;
import fox.android.css.GoogleAnalyticsManager;

import jargon.android.x.DBG;

import java.io.InputStream;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Facebooker
{
	public final static String FACEBOOKER_TAG = "BOOKER";
	public final static int FACEBOOK_REQUESTCODE = 110;

	//****************************************************************************************
    // Listener
    //****************************************************************************************
    public interface Listener
    {
    	public void onAuthorizationCompleted();
    	public void onUserInfoReady( final Bundle _bundle );
    	public void onAvatarBitmapReady( final String _id, final Bitmap _bmp );
    }
    
    //****************************************************************************************
    // CTor
    //****************************************************************************************
    public Facebooker( final String _appid, final Context _context )
    {
    	context = _context;
    	// The CallbackManager is created only after the SDK is initialized; it is the object that
    	// onFacebookResult feeds.
    	FacebookSdk.sdkInitialize(context);
    	FacebookSdk.setApplicationId(_appid);
    	callback = CallbackManager.Factory.create();		
    }
    
	//****************************************************************************************
	// Public Interface
	//****************************************************************************************
	public void addListener( final Listener _listener )
	{
		synchronized(listeners)
		{ 
			listeners.add(_listener);
		} 
	}
	
	public void removeListener( final Listener _listener )
	{
		synchronized(listeners)
		{ 
			listeners.remove(_listener);
		} 
	}

	public void onFacebookResult( final int _request, final int _result, final Intent _intent )
	{
		// Only forwards to the CallbackManager; without this call the login callback registered in
		// authFacebook is not reached.
		callback.onActivityResult(_request, _result, _intent);
	}
	
	public void login( final String[] _permissions )
	{
		authFacebook(_permissions);
	}

    public void logout()
    {
        try
        {
        	// Clears the cached user fields so the next getUserInfo fetches them again. Any
        	// exception is only logged.
        	userid = null;
        	username = null;
        	userurl = null;
            accesstoken = null;
            LoginManager.getInstance().logOut();
        }
        catch ( Exception _x )
        {
            Log.d( FACEBOOKER_TAG, _x.getLocalizedMessage() );
        }
    }

	public boolean isLoggedIn()
	{
        // Re-reads the SDK's current token on every call, so the field follows logins and logouts
        // made elsewhere. An expired token is dropped and counts as logged out.
        accesstoken = AccessToken.getCurrentAccessToken();
        if ( accesstoken != null && accesstoken.isExpired() ) accesstoken = null;
		return accesstoken != null;
	}
	
	public boolean canPost()
	{
		// Relies on isLoggedIn having just set accesstoken. It is true only when the granted
		// permissions include publish_actions.
		return isLoggedIn() ? accesstoken.getPermissions().contains("publish_actions") : false;
	}
	
	public void getUserInfo()
	{
        // When logged out, nothing happens. With cached fields, the listeners get a bundle with
        // userid, username and userurl at once. Otherwise fetchUserInfo fills the fields and calls
        // back here, so the listeners are reached on that second pass.
        if ( isLoggedIn() )
        {
        	if ( userid == null )
        	{
        		fetchUserInfo();
        	}
        	else
        	{
        		Bundle _userinfo = new Bundle();
                _userinfo.putString( "userid", userid );
                _userinfo.putString( "username", username );
                _userinfo.putString( "userurl", userurl );
                fireUserInfoListeners(_userinfo);
        	}
        }
	}

    public void post( final String _status )
	{
		if ( isLoggedIn() )
		{
			// Returns at once; the answer raises its alert when it comes.
			postToFacebook( _status );
			pendingstatus = null;
		}	
		else
		{
			// When logged out, the status is kept and a login with publish_actions is started; the
			// login success callback posts it.
			pendingstatus = _status;
			authFacebook(new String[]{"publish_actions"});
		}
	}

	public void post( final String _status, final byte[] _photo )
	{
		// A null status or photo makes the call do nothing, even when logged out.
		if ( _status != null && _photo != null )
		{
			if ( isLoggedIn() )
			{
				postToFacebook( _status, _photo );
				pendingstatus = null;
				pendingphoto = null;
			}	
			else
			{
				pendingstatus = _status;
				pendingphoto = _photo;
				authFacebook(new String[]{"publish_actions"});
			}
		}
	}
	
	public void like( final String _likeable )
	{
		if ( _likeable != null )
		{
			if ( isLoggedIn() )
			{
				likeOnFacebook( _likeable );
				pendinglikeable = null;
			}
			else
			{
				// The stored like is replayed through like() by the login success callback.
				pendinglikeable = _likeable;
				authFacebook(new String[]{"publish_actions"});
			}
		}
	}
	
	
	public String getAccessToken()
	{
		// Precondition: accesstoken is set, for example after isLoggedIn returned true.
		return accesstoken.getToken();
	}

	public void getProfilePicture( final String _userId )
	{
		if ( isLoggedIn() )
		{
			GraphRequest _request = GraphRequest.newGraphPathRequest( accesstoken,
					_userId + "/picture", new GraphRequest.Callback()
	    			  {
					      @Override
					      public void onCompleted( GraphResponse _response )
					      {
					    	  // Only an error-free response leads to a download. Errors are logged
					    	  // and no listener is called.
					    	  if ( _response.getError() == null )
					    	  {
					    		  // This callback runs on the UI thread, so the download runs on its own
					    		  // thread, which also calls the listeners.
					    		  new Thread( new Runnable() { @Override public void run() {
					    		  // The URL of the connection that answered the picture request is
					    		  // opened to fetch the image data. An exception while reading is
					    		  // logged and the listeners are not called.
					    		  try ( InputStream _in = (InputStream) _response.getConnection().getURL().getContent() )
					    		  {
							          Bitmap _photo = BitmapFactory.decodeStream(_in);
							          fireAvatarListeners(_userId,_photo);
					    		  }
					    		  catch ( Exception _x )
					    		  {
					    			  DBG.msg(_x);
					    		  }
					    		  } } ).start();
					    	  }
					    	  else
					    	  {
					    		  DBG.msg(_response.getError().getErrorMessage());
					    	  }
					      }
					  });			
			_request.executeAsync();
		}
		else
		{
			// pendinguserphoto is stored after login starts. This still works because the success
			// callback reads the field itself when login ends, rather than a snapshot, and clears
			// it after the retry.
			authFacebook(new String[]{"publish_actions"});
			pendinguserphoto = _userId;
		}
	}

	/**
	 * Blocks the calling thread on executeAndWait. Returns null when logged out, on a response
	 * error, or when reading the image fails.
	 */
	public Bitmap getProfilePictureSync( final String _userId )
	{
		Bitmap _photo = null;
		if ( isLoggedIn() )
		{
			GraphRequest _request = GraphRequest.newGraphPathRequest( accesstoken,
					_userId + "/picture", null );
			GraphResponse _response = _request.executeAndWait();
	    	if ( _response.getError() == null )
	    	{
	    		try ( InputStream _in = (InputStream) _response.getConnection().getURL().getContent() )
	    		{
	    			_photo = BitmapFactory.decodeStream(_in);
	    		}
	    		catch ( Exception _x )
	    		{
	    			DBG.msg(_x);
	    		}
	    	}
	    	else
	    	{
	    		DBG.msg(_response.getError().getErrorMessage());
	    	}
		}
		return _photo;
	}
	
	public void getProfilePicture()
	{
		getProfilePicture("me");
	}
	
	public String getPostsSync( final String _userId )
	{
		// There is no login check here: the current accesstoken field is used as is, and the raw
		// response body is returned unparsed.
		GraphRequest _request = GraphRequest.newGraphPathRequest( accesstoken,
				_userId + "/posts", null );
		GraphResponse _response = _request.executeAndWait();
    	return _response.getRawResponse();
	}

	public String getProfilePictureURLSync( final String _userId )
	{
		String _url = null;
        try
        {
            GraphRequest _request = GraphRequest.newGraphPathRequest( accesstoken,
            		_userId + "/picture", null );
            
            // Returns the URL that the picture request's connection points to rather than the
            // image. Any exception leaves the result null.
            _url = _request.executeAndWait().getConnection().getURL().toExternalForm();
        }
        catch ( Exception _x )
        {
        	DBG.msg(_x);
        }
        return _url;
	}
	
	void fetchUserInfo()
	{
		// With a cached SDK profile, the fields are filled from it. Otherwise the profile is
		// refreshed in the SDK, and a /me request fills the fields from the id, name and link in
		// its JSON.
		if ( Profile.getCurrentProfile() != null )
		{
			userid = Profile.getCurrentProfile().getId();
			username = Profile.getCurrentProfile().getName();
			// Only the path of the profile link is kept; a profile without a link leaves it null.
			userurl = Profile.getCurrentProfile().getLinkUri() != null ? Profile.getCurrentProfile().getLinkUri().getPath() : null;
			// userid is now set, so this call builds the bundle and fires the user-info listeners
			// instead of fetching again.
			getUserInfo();
		}
		else
		{
			Profile.fetchProfileForCurrentAccessToken();
	        GraphRequest _request = GraphRequest.newMeRequest( accesstoken,
	                new GraphRequest.GraphJSONObjectCallback()
	                {
	                    @Override
	                    public void onCompleted( JSONObject _user, GraphResponse _response )
	                    {
	                    	// An error response is ignored and a missing JSON key is logged; in
	                    	// both cases getUserInfo is not called.
	                    	if ( _response.getError() == null )
	                    	{
	                    		try
	                    		{
		                            userid = _user.getString("id");
		                            username = _user.getString("name");
		                            userurl = _user.getString("link");
		                            getUserInfo();
	                    		}
	                    		catch ( Exception _x )
	                    		{
	                    			DBG.msg(_x);
	                    		}
	                    	}
	                    }
	                });
	        _request.executeAsync();
		}
	}

	private void authFacebook( final String[] _permissions )
	{
        // Without a context nothing happens, and the pending values stay stored.
        if ( context == null ) return;
        
        if ( isLoggedIn() )
		{
			// When already logged in, listeners are told at once and no login is started; the
			// pending values are not replayed here.
			fireAuthListeners();
   		}
		else
		{
			// snapshot of the pending actions, replayed once login succeeds
			final String _pendingstatus = pendingstatus;
			final byte[] _pendingphoto = pendingphoto;
			final String _pendinglikeable = pendinglikeable;

			// Tells the SDK to log in without single sign-on through an installed Facebook app.
			LoginManager.getInstance().setLoginBehavior(LoginBehavior.SUPPRESS_SSO);
			LoginManager.getInstance().registerCallback(callback, new FacebookCallback<LoginResult>()
					{
						@Override
						public void onSuccess( LoginResult _result )
						{
							// The token is stored before fetchUserInfo, because its /me request
							// uses it. A pending photo post takes precedence over a text post.
							// Each replay goes back through post or like, which check the login
							// again.
							setAccess(_result.getAccessToken());
							fetchUserInfo();
							fireAuthListeners();
							if ( _pendingphoto != null )
							{
								post(_pendingstatus, _pendingphoto);
							}
							else if ( _pendingstatus != null )
							{
								post(_pendingstatus);
							} 
							if ( pendinguserphoto != null )
							{
								getProfilePicture(pendinguserphoto);
								pendinguserphoto = null;
							}
							if ( _pendinglikeable != null )
							{
								like(_pendinglikeable);
							}
						}

						// Cancelling does nothing, so the pending values stay stored for a later
						// login.
						@Override
						public void onCancel()
						{
						}

						@Override
						public void onError( FacebookException _error )
						{
					    	// ALERT_SOCIAL is the same alert raised for every failed post or like.
					    	CSSController.instance.requestAlert(AlertManager.ALERT_SOCIAL);
						}
					});
			
			// Login only starts when the context is an Activity; otherwise the callback is
			// registered but no login screen opens.
			if ( context instanceof Activity )
			{
                LoginManager.getInstance().logInWithPublishPermissions( (Activity)context, Arrays.asList(_permissions) );				
			}
		}
	}

	private void postToFacebook( final String _caption )
	{
    	// Text posts go to me/feed as a message parameter, and the answer is handled by
    	// RESPONSE_HANDLER.
    	Bundle _params = new Bundle();
    	_params.putString("message", _caption);
    	GraphRequest _request = new GraphRequest( accesstoken, "me/feed",
    			_params,
    			HttpMethod.POST,
    			RESPONSE_HANDLER);
    	_request.executeAsync();
	}

    private void postToFacebook( final String _caption, final byte[] _photo )
    {
    	final Bundle _params = new Bundle();
    	// The photo bytes are decoded into a Bitmap and sent to me/photos as the picture
    	// parameter, together with the caption. The callback raises ALERT_FBSENT and logs FP on
    	// success, and raises ALERT_SOCIAL otherwise.
    	final Bitmap _image = BitmapFactory.decodeByteArray(_photo,0,_photo.length);
    	_params.putParcelable("picture", _image );
    	_params.putString("caption", _caption );
    	final GraphRequest _request = GraphRequest.newGraphPathRequest( accesstoken,
    			"me/photos", new GraphRequest.Callback()
    			{
					@Override
					public void onCompleted( GraphResponse _response )
					{
				    	if ( _response.getError() == null )
				    	{
				    		CSSController.instance.requestAlert(AlertManager.ALERT_FBSENT);
				    		GoogleAnalyticsManager.logCerebro("FP");
				    	}
				    	else
				    	{
				    		CSSController.instance.requestAlert(AlertManager.ALERT_SOCIAL);
				    	}
					}
    			});
    	_request.setHttpMethod(HttpMethod.POST);
    	_request.setParameters(_params);
    	_request.executeAsync();
    }

	private void likeOnFacebook( final String _likeable )
	{
		// A like is a POST with no parameters to the object's likes edge, answered by
		// RESPONSE_HANDLER.
		GraphRequest _request = new GraphRequest( accesstoken,
				_likeable+"/likes", new Bundle(), HttpMethod.POST, RESPONSE_HANDLER );
		_request.executeAsync();
	}

	/**
	 * Answers a text post or a like when Facebook does.
	 */
	private static final GraphRequest.Callback RESPONSE_HANDLER = new GraphRequest.Callback()
	{
		@Override
		public void onCompleted( GraphResponse _response )
		{
			handleResponse(_response.getRawResponse());
		}
	};

	/**
	 * Any JSON without an "error" key counts as success; no response at all counts as a failure.
	 * A response that is not JSON is only logged and raises no alert.
	 */
	private static void handleResponse( final String _response )
	{
        try
        {
           if ( _response == null || new JSONObject(_response).has("error") )
           {
	    		CSSController.instance.requestAlert(AlertManager.ALERT_SOCIAL);
           }
           else
		   {
	    		CSSController.instance.requestAlert(AlertManager.ALERT_FBSENT);
		   }
           // The raw response, or null, is logged after the alert; a JSON parse error skips both.
           Log.d( FACEBOOKER_TAG, "" + _response );
        }
        catch ( JSONException _x )
        {
            Log.d( FACEBOOKER_TAG, "Json Exception", _x );
        }
	}
    
	void setAccess( final AccessToken _token )
	{
		// Only whether a token arrived is logged, never the token itself.
		DBG.msg("access token: " + (_token != null ? "received" : "null"));
		accesstoken = _token;
	}
	
	void generalError( final Throwable _x )
	{
        // Builds and shows a cancelable dialog with a centered title and the exception's message;
        // OK just dismisses it. context must be able to show a dialog, such as an Activity.
        TextView title = new TextView(context);
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        title.setText("Facebook Error");
        title.setTextSize(30);
                        
        AlertDialog.Builder _dialogbuilder = new AlertDialog.Builder(context);
        _dialogbuilder.setCustomTitle(title);
        _dialogbuilder.setMessage("Facebook error: " + _x.getLocalizedMessage());
        _dialogbuilder.setCancelable(true);
        final AlertDialog _dialog = _dialogbuilder.create();

        _dialog.setButton("OK", new DialogInterface.OnClickListener()
        {
        	@Override
        	public void onClick( DialogInterface di, int i )
        	{
        		di.dismiss();
        	}
        });
        _dialog.show();		
	}
	
	void fireAuthListeners()
	{
		// Listeners are copied under the lock and called outside it, so a listener may add or
		// remove listeners while being notified. FL is logged only when at least one listener was
		// registered.
		Listener[] _listeners = new Listener[]{};
		synchronized(listeners)
		{ 
			_listeners = listeners.toArray(_listeners);
		}
		for ( Listener _listener : _listeners )
		{
			if ( _listener != null )
			{
				_listener.onAuthorizationCompleted();
			}
		}
		
		if ( _listeners.length > 0 )
		{
			GoogleAnalyticsManager.logCerebro("FL");
		}
	}

	void fireAvatarListeners( final String _id, final Bitmap _bitmap )
	{
		// When reached from getProfilePicture, this runs on that method's download thread, so
		// avatar listeners may run off the UI thread.
		Listener[] _listeners = new Listener[]{};
		synchronized(listeners)
		{ 
			_listeners = listeners.toArray(_listeners);
		}
		for ( Listener _listener : _listeners )
		{
			if ( _listener != null )
			{
				_listener.onAvatarBitmapReady(_id, _bitmap);
			}
		}
	}

	void fireUserInfoListeners( final Bundle _bundle )
	{
		Listener[] _listeners = new Listener[]{};
		synchronized(listeners)
		{ 
			_listeners = listeners.toArray(_listeners);
		}
		for ( Listener _listener : _listeners )
		{
			if ( _listener != null )
			{
				_listener.onUserInfoReady(_bundle);
			}
		}
	}

	//****************************************************************************************
    // ResponseState
    //****************************************************************************************
    class ResponseState
    {
    	final static int STATE_PHOTOREQUEST = 1;
    	final static int STATE_PHOTOPOST = 2;
    	
    	int id;
        String info;
    	
    }

	//****************************************************************************************
	// Members
	//****************************************************************************************
	private AccessToken accesstoken;
	/**
	 * Pending values wait for a login to finish. pendinguserphoto is read by the login callback
	 * directly; the others are read through snapshots taken in authFacebook.
	 */
	private String pendingstatus,pendinglikeable;
	String pendinguserphoto;
	private byte[]  pendingphoto;
	private final Context context;
	private final CallbackManager callback;
	/**
	 * Also serves as the lock object for adding, removing and copying listeners.
	 */
	private List<Listener> listeners = new LinkedList<Listener>();
	
	/**
	 * Cached user fields, filled by fetchUserInfo and cleared by logout; a null userid means they
	 * have not been fetched yet.
	 */
	String userid,username,userurl;
}
