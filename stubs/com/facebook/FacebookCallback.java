package com.facebook;

/**
 * Stand-in for the Facebook SDK's FacebookCallback: the outcome of a login.
 */
public interface FacebookCallback<RESULT>
{
	public void onSuccess( RESULT _result );
	public void onCancel();
	public void onError( FacebookException _error );
}
