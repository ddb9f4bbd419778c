package com.facebook;

import android.net.Uri;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's Profile: the logged-in user, read from the Graph "me" node.
 */
public final class Profile
{
	private static Profile current;

	private final String id;
	private final String name;
	private final Uri link;

	/**
	 * The SDK's Profile constructor also takes first, middle and last names; this stub keeps only
	 * id, name and link.
	 */
	public Profile( final String _id, final String _name, final Uri _link )
	{
		id = _id;
		name = _name;
		link = _link;
	}

	public static Profile getCurrentProfile()
	{
		return current;
	}

	public static void setCurrentProfile( final Profile _profile )
	{
		current = _profile;
	}

	/**
	 * Asks the Graph server for "me" in the background and keeps the answer as the current profile.
	 */
	public static void fetchProfileForCurrentAccessToken()
	{
		final AccessToken _token = AccessToken.getCurrentAccessToken();
		if ( _token == null )
		{
			setCurrentProfile(null);
			return;
		}
		GraphRequest.newMeRequest(_token, new GraphRequest.GraphJSONObjectCallback()
		{
			@Override
			public void onCompleted( final JSONObject _user, final GraphResponse _response )
			{
				if ( _user != null && _response.getError() == null )
				{
					setCurrentProfile(new Profile(_user.optString("id"), _user.optString("name"), Uri.parse(_user.optString("link"))));
				}
			}
		}).executeAsync();
	}

	public String getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public Uri getLinkUri()
	{
		return link;
	}
}
