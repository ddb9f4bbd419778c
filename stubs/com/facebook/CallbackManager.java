/*
 * onActivityResult always gives false, whereas the SDK's manager routes results to registered
 * callbacks.
 */
package com.facebook;

import android.content.Intent;

/**
 * Stand-in for the Facebook SDK's CallbackManager. The stand-in login answers without a login
 * activity (see LoginManager), so no activity result belongs to it.
 */
public interface CallbackManager
{
	public boolean onActivityResult( int _request, int _result, Intent _data );

	public static class Factory
	{
		public static CallbackManager create()
		{
			return new CallbackManager()
			{
				@Override
				public boolean onActivityResult( final int _request, final int _result, final Intent _data )
				{
					return false;
				}
			};
		}
	}
}
