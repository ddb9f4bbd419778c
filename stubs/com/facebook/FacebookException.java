/*
 * Only the message constructor exists, unlike in the SDK.
 */
package com.facebook;

/**
 * Stand-in for the Facebook SDK's FacebookException.
 */
public class FacebookException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public FacebookException( final String _message )
	{
		super(_message);
	}
}
