/*
 * Wraps a twitter4j client for three-legged OAuth login, posting text or photo tweets and reading
 * user timelines. The constructor restores a saved access token from CSSController and, when
 * online, verifies it on a background thread, logging out on any failure. login fetches a request
 * token off the UI thread and starts ATwitterAuthActivity for a result. The host activity must
 * forward that result to onTwitterResult, which trades the verifier for an access token, saves it,
 * notifies listeners and sends any tweet queued while logged out. The shared progress dialog is
 * shown by login and tweetToTwitter and dismissed on success, error or cancel.
 */
package jargon.android.social;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import jargon.android.x.DBG;

import fox.android.css.AlertManager;
import fox.android.css.CSSController;
import fox.android.css.GoogleAnalyticsManager;

import jargon.android.x.Util;

import java.io.ByteArrayInputStream;
import java.util.LinkedList;
import java.util.List;

import twitter4j.Paging;
import twitter4j.ResponseList;
import twitter4j.Status;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class Twitterer
{

	private final String TWITTER_KEY				;
	private final String TWITTER_SECRET			;
	 		   /**
	 		    * Static but assigned by every constructor, so the most recently constructed
	 		    * instance sets the callback that login sends.
	 		    */
	 		   static String TWITTER_CALLBACK		;
	/**
	 * Passed to startActivityForResult by login; onTwitterResult ignores results that carry any
	 * other request code.
	 */
	public	static final int	TWITTER_REQUESTCODE	= 111;
	public	static final String TWITTER_TAG			= "TWEETER";

	public interface Listener { public void onAuthorizationCompleted(); }
	/**
	 * Guarded by synchronizing on the list itself; fireListeners copies it under that lock before
	 * calling out.
	 */
	private List<Listener> listeners					= new LinkedList<Listener>();

	private final Context context						;
	private final ProgressDialog progress				;

	/**
	 * Set by tweet while logged out, then sent or cleared once onTwitterResult finishes.
	 */
	private byte[]	pendingphoto						;
	private String	pendingtweet						;

	/**
	 * Replaced by logout; methods that start threads copy it into a final local first, so a worker
	 * keeps the instance it began with.
	 */
	private Twitter	twitter								= new TwitterFactory().getInstance();
	private AccessToken accesstoken						;
	/**
	 * Kept across login calls and reused until logout clears it.
	 */
	RequestToken		requesttoken					;	// 3-legged authentication.

	public Twitterer( final String _key, final String _secret, final String _callback, Context _context )
	{
		TWITTER_KEY			= _key;
		TWITTER_SECRET		= _secret;
		TWITTER_CALLBACK	= _callback;
		context				= _context;

		twitter.setOAuthConsumer( TWITTER_KEY, TWITTER_SECRET );
		// May be null when nothing was saved, in which case isLoggedIn reports false.
		accesstoken	= CSSController.instance.queryTwitterToken();
		twitter.setOAuthAccessToken( accesstoken );
		progress	= new ProgressDialog( _context );

		// The network check runs off the UI thread; any exception, including a dropped connection,
		// clears the saved token through logout.
		if ( CSSController.isInternetAvailable() )
			   new Thread( new Runnable() { @Override public void run() { try { twitter.verifyCredentials(); } catch (Exception e) { logout(); } } } ).start();
	}

	public void addListener ( Listener _listener ) { synchronized ( listeners ) { listeners.add   ( _listener ); } }
	public void removeListener( Listener _listener ) { synchronized ( listeners ) { listeners.remove( _listener ); } }

	/**
	 * The host activity must forward its activity result here. Anything but RESULT_OK, such as the
	 * user backing out, drops the queued tweet and photo and hides the dialog.
	 */
	public void onTwitterResult( int _reqcode, int _rescode, final Intent _data )
	{
		if ( _reqcode != TWITTER_REQUESTCODE )
			 return;

		if ( _rescode == Activity.RESULT_OK )
		{
			Thread thread = new Thread( new Runnable() { @Override public void run()
				{
					Bundle extras = _data.getExtras();
					if ( extras != null )
					{
						String oauth_verifier = (String) extras.get( "oauth_verifier" );

						try
						{
							 // Swaps the request token and verifier for an access token and saves
							 // it through CSSController, so the next constructor restores the
							 // login.
							 accesstoken = twitter.getOAuthAccessToken( requesttoken, oauth_verifier );
							 CSSController.instance.setTwitterToken( accesstoken );
							 fireListeners();

							 // tweetToTwitter takes over the dialog that is still showing and
							 // dismisses it itself, so the dialog is dismissed here only when
							 // nothing was queued.
							 if ( pendingtweet != null ) { tweetToTwitter( pendingtweet, pendingphoto ); pendingtweet = null; pendingphoto = null; }
							 else												  			  		progress.dismiss();
						}
								
						catch ( TwitterException e ) { Log.d( TWITTER_TAG, "get oauth access token exception", e ); twitterError( e ); pendingtweet = null; pendingphoto = null; }
						catch ( Exception exception ) { logout(); pendingtweet = null; pendingphoto = null; progress.dismiss(); if ( exception instanceof IllegalStateException ) CSSController.instance.requestAlert( AlertManager.ALERT_SOCIAL ); }
					}
				}

				} );

			thread.start();
		}

		else { pendingtweet = null; pendingphoto = null; progress.dismiss(); }
	}

	/**
	 * Does nothing unless the context is an Activity, because the auth screen has to be started
	 * for a result.
	 */
	public void login()
	{
		if ( context instanceof Activity )
		{
			final Twitter _twitter = twitter;
			final Activity _activity = (Activity) context;

			progress.show();

			Runnable runner = new Runnable()
			{

				@Override public void run()
				{
					try
					{
						// Fetched once; a retried login reuses it with the same callback.
						if ( requesttoken == null ) requesttoken = _twitter.getOAuthRequestToken( TWITTER_CALLBACK ); // No request token obtained yet.
						Intent intent = new Intent( _activity, ATwitterAuthActivity.class );
							   intent.putExtra( "URL", requesttoken.getAuthorizationURL() );
							   Util.startedactivity.trip();
						_activity.startActivityForResult( intent, TWITTER_REQUESTCODE );
					}

					catch ( TwitterException e ) { Log.d( TWITTER_TAG, "get oauth request token exception", e ); twitterError( e );  }
				}
			};

			Thread thread = new Thread( runner );
				   thread.start();
		}
	}

	/**
	 * Persists the null token, then builds a fresh client that carries only the consumer key and
	 * secret, so no access or request token survives.
	 */
	public void logout()
	{
		accesstoken = null;
		requesttoken = null;
		CSSController.instance.setTwitterToken( accesstoken );
		twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer( TWITTER_KEY, TWITTER_SECRET );
	}

	/**
	 * True as soon as a token is held, even before the constructor's background check finishes;
	 * that check may clear it later.
	 */
	public boolean isLoggedIn() { return accesstoken != null; }

	/**
	 * Makes network calls on the calling thread. Returns an empty Bundle when logged out or on any
	 * failure; otherwise it fills the keys userid, username, avatarurl, userusername and userurl.
	 */
	public Bundle getUserInfo()
	{
		Bundle bundle = new Bundle();

		if ( isLoggedIn() )
		{
			try
			{
				User user = twitter.showUser( twitter.getId() );

				bundle.putString( "userid",		user.getId() + ""							);
				bundle.putString( "username",	user.getName()								);
				String avatarurl = user.getOriginalProfileImageURL(); bundle.putString( "avatarurl", avatarurl != null ? avatarurl.toString() : "" );
				bundle.putString( "userusername", user.getScreenName()							);
				// Without a profile URL, the entry falls back to the profile address built from
				// the screen name.
				String userurl = user.getURL(); bundle.putString( "userurl", userurl != null ? userurl.toString() : "http://www.twitter.com/"+user.getScreenName() );
			}

			catch ( Exception exception ) { Log.d( TWITTER_TAG, exception.getLocalizedMessage() ); }
		}

		return bundle;
	}

	/**
	 * Ignored while another tweet is waiting for login. When logged out, the text is queued and
	 * login is started; onTwitterResult sends it afterwards.
	 */
	public void tweet( final String _tweet )
	{
		if ( pendingtweet != null ) return;

		// The current token is set on the client again before posting.
		if ( accesstoken == null ) { pendingtweet = _tweet; login(); }
		else						   { twitter.setOAuthAccessToken( accesstoken ); tweetToTwitter( _tweet, null ); }
	}

	/**
	 * Needs both text and photo, and is ignored while a photo is waiting for login.
	 */
	public void tweet( final String _tweet, final byte[] _photo )
	{
		if ( _tweet == null || _photo == null ) return;
		if ( pendingphoto != null ) return;

		if ( accesstoken == null ) { pendingtweet = _tweet; pendingphoto = _photo; login(); }
		else						   { twitter.setOAuthAccessToken( accesstoken ); tweetToTwitter( _tweet, _photo ); }
	}

	/**
	 * A synchronous network call. A count of 0 asks for page 1 at the server's default size, while
	 * 20 asks for the newest 20 statuses. Returns null on TwitterException.
	 */
	public ResponseList<Status> getPostsSync( String _user, int _mcount )
	{
		ResponseList<Status> statuses = null;

		try
		{
			Paging paging = _mcount == 0 ? new Paging( 1 ) :
							new Paging( 1, _mcount );
				   statuses = twitter.getUserTimeline( _user, paging );
		}
		
		catch (TwitterException e) { Log.d( TWITTER_TAG, "error getting statuses for user", e ); }

		return statuses;
	}

	/**
	 * Returns silently when the text is null; without a photo the text is tweeted alone. The upload
	 * runs on a background thread, reading the caller's array through the stream created here.
	 */
	void tweetToTwitter( final String _tweet, final byte[] _photo )
	{
		if ( _tweet == null ) return;

		try
		{
			// Copied to locals so the worker keeps this client and dialog even if logout replaces
			// the client meanwhile.
			final Twitter _twitter = twitter;
			final ProgressDialog _progress = progress;

			_progress.show();

			final ByteArrayInputStream bis = _photo != null ? new ByteArrayInputStream( _photo ) : null;
			Runnable runner = new Runnable()
			{
				@Override public void run()
				{
					try
					{
						StatusUpdate status = new StatusUpdate( _tweet );
						if ( bis != null ) status.setMedia( "i", bis );

						_twitter.updateStatus( status );

						// Dismissed here on success; on failure twitterError dismisses it instead.
						_progress.dismiss();
						CSSController.instance.requestAlert( AlertManager.ALERT_TWSENT );
						GoogleAnalyticsManager.logCerebro( "TP" );
					}

					catch ( TwitterException e ) { Log.d( TWITTER_TAG, "status update exception", e ); twitterError( e ); }

				}
		
				};

			Thread thread = new Thread( runner );
				   thread.start();
		}
		
		catch ( Exception exception ) { twitterError( exception ); }
	}

	/**
	 * Reached from worker threads as well as callers' threads. Clears only the pending text, hides
	 * the dialog and requests the social alert.
	 */
	void twitterError( Exception _exception )
	{
				   DBG.msg( _exception );
			pendingtweet = null;
		progress.dismiss();
		CSSController.instance.requestAlert( AlertManager.ALERT_SOCIAL );
	}

	/**
	 * Listeners are copied under the lock so a listener may add or remove listeners during its
	 * callback. Null entries are skipped, and the analytics event is logged only when at least one
	 * listener was registered.
	 */
	private void fireListeners() { Listener[] array = new Listener[0]; synchronized( listeners ) { array = listeners.toArray( array ); } int length = array.length; for ( int i=0; i<length; ++i ) { Listener listener = array[i]; if ( listener != null ) listener.onAuthorizationCompleted(); } if ( array.length > 0 ) GoogleAnalyticsManager.logCerebro( "TL" ); }

}
