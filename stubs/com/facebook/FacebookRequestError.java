/*
 * Keeps only a message, without the SDK's error codes.
 */
package com.facebook;

/**
 * Stand-in for the Facebook SDK's FacebookRequestError: why a Graph request failed.
 */
public class FacebookRequestError
{
	private final String message;

	FacebookRequestError( final String _message )
	{
		message = _message;
	}

	public String getErrorMessage()
	{
		return message;
	}
}
