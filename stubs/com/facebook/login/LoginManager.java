package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.Collection;
import java.util.UUID;

/**
 * Stand-in for the Facebook SDK's LoginManager. There is no Facebook sign-in here: a login grants
 * at once a new token with the permissions asked for, valid for 60 days, and reports it to the
 * registered callback on the main thread, where the SDK's login activity would have returned.
 */
public class LoginManager
{
	private static final LoginManager instance = new LoginManager();
	private static final long VALIDITY = 60L * 24 * 60 * 60 * 1000;

	private FacebookCallback<LoginResult> callback;

	public static LoginManager getInstance()
	{
		return instance;
	}

	/**
	 * The stand-in has one way to sign in, so the behaviour changes nothing.
	 */
	public void setLoginBehavior( final LoginBehavior _behavior )
	{
	}

	/**
	 * The CallbackManager is ignored. The SDK delivers the login result through it from
	 * onActivityResult, but this stub calls the callback directly, and a later registration
	 * replaces an earlier one.
	 */
	public void registerCallback( final CallbackManager _manager, final FacebookCallback<LoginResult> _callback )
	{
		callback = _callback;
	}

	public void logInWithPublishPermissions( final Activity _activity, final Collection<String> _permissions )
	{
		final AccessToken _token = new AccessToken(UUID.randomUUID().toString(), _permissions, System.currentTimeMillis() + VALIDITY);
		final FacebookCallback<LoginResult> _callback = callback;
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				AccessToken.setCurrentAccessToken(_token);
				if ( _callback != null ) _callback.onSuccess(new LoginResult(_token));
			}
		});
	}

	public void logOut()
	{
		AccessToken.setCurrentAccessToken(null);
		Profile.setCurrentProfile(null);
	}
}
