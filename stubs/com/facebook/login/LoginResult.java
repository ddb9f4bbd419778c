package com.facebook.login;

import com.facebook.AccessToken;

/**
 * Stand-in for the Facebook SDK's LoginResult: the token a login granted.
 */
public class LoginResult
{
	private final AccessToken token;

	/**
	 * Unlike the SDK's LoginResult, this one holds no recently granted or denied permission sets.
	 */
	public LoginResult( final AccessToken _token )
	{
		token = _token;
	}

	public AccessToken getAccessToken()
	{
		return token;
	}
}
