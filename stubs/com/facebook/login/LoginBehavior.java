package com.facebook.login;

/**
 * Stand-in for the Facebook SDK's LoginBehavior (web dialog instead of the Facebook app).
 */
public enum LoginBehavior
{
	SUPPRESS_SSO
}
