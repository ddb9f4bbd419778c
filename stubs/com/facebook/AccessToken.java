/*
 * The constructor takes only a token, permissions and an expiry in milliseconds, and the current
 * token lives in a static field saved to the "facebook" preferences, rather than in the SDK's
 * token manager.
 */
package com.facebook;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Facebook SDK's AccessToken: the current login, its permissions and expiry.
 * The current token is saved in the app's preferences, as the SDK keeps it between runs.
 */
public final class AccessToken
{
	private static AccessToken current;

	private final String token;
	private final Set<String> permissions;
	private final long expires;

	public AccessToken( final String _token, final Collection<String> _permissions, final long _expires )
	{
		token = _token;
		permissions = Collections.unmodifiableSet(new HashSet<String>(_permissions));
		expires = _expires;
	}

	public static AccessToken getCurrentAccessToken()
	{
		return current;
	}

	public static void setCurrentAccessToken( final AccessToken _token )
	{
		current = _token;
		final SharedPreferences _preferences = preferences();
		if ( _preferences == null ) return;
		if ( _token == null )
		{
			_preferences.edit().clear().apply();
		}
		else
		{
			_preferences.edit().putString("token", _token.token)
				.putString("permissions", TextUtils.join(",", _token.permissions))
				.putLong("expires", _token.expires).apply();
		}
	}

	public boolean isExpired()
	{
		return System.currentTimeMillis() >= expires;
	}

	public Set<String> getPermissions()
	{
		return permissions;
	}

	public String getToken()
	{
		return token;
	}

	static void load()
	{
		final SharedPreferences _preferences = preferences();
		final String _token = _preferences.getString("token", null);
		if ( _token != null )
		{
			final String _permissions = _preferences.getString("permissions", "");
			current = new AccessToken(_token, _permissions.length() > 0 ? Arrays.asList(_permissions.split(",")) : Collections.<String>emptyList(),
					_preferences.getLong("expires", 0));
		}
	}

	private static SharedPreferences preferences()
	{
		return FacebookSdk.context != null ? FacebookSdk.context.getSharedPreferences("facebook", 0) : null;
	}
}
