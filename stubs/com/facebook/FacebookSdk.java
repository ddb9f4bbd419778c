/*
 * sdkInitialize reads no application ID from the manifest, unlike the SDK.
 */
package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's FacebookSdk (initialisation). Keeps the application context,
 * restores the saved access token and names the Graph server: the system property
 * facebook.graph.url, by default a stand-in server on this machine.
 */
public final class FacebookSdk
{
	static Context context;
	static String applicationid;

	public static void sdkInitialize( final Context _context )
	{
		context = _context.getApplicationContext() != null ? _context.getApplicationContext() : _context;
		AccessToken.load();
	}

	public static void setApplicationId( final String _applicationid )
	{
		applicationid = _applicationid;
	}

	static String getGraphUrl()
	{
		return System.getProperty("facebook.graph.url", "http://localhost/graph");
	}
}
