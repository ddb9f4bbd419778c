/*
 * Lacks the SDK's getRequest and getJSONArray, and getJSONObject parses the raw text again on
 * every call.
 */
package com.facebook;

import java.net.HttpURLConnection;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's GraphResponse: the connection a Graph request used, the text the
 * server answered, and an error when the request failed or the answer holds one. A request that
 * reached no server answers in the Graph's own error form, {"error":{"message":...}}.
 */
public class GraphResponse
{
	private final HttpURLConnection connection;
	private final String raw;
	private final FacebookRequestError error;

	GraphResponse( final HttpURLConnection _connection, final String _raw, final String _failure )
	{
		connection = _connection;
		String _message = _failure;
		String _text = _raw;
		final JSONObject _json = parse(_raw);
		if ( _json != null && _json.optJSONObject("error") != null )
		{
			_message = _json.optJSONObject("error").optString("message", _failure != null ? _failure : "error");
		}
		else if ( _raw == null )
		{
			_text = "{\"error\":{\"message\":" + JSONObject.quote(_failure) + "}}";
		}
		raw = _text;
		error = _message != null ? new FacebookRequestError(_message) : null;
	}

	public FacebookRequestError getError()
	{
		return error;
	}

	public HttpURLConnection getConnection()
	{
		return connection;
	}

	public String getRawResponse()
	{
		return raw;
	}

	/**
	 * The answer as a JSON object, or null when it is none or the request failed.
	 */
	public JSONObject getJSONObject()
	{
		return error == null ? parse(raw) : null;
	}

	private static JSONObject parse( final String _text )
	{
		try
		{
			return _text != null ? new JSONObject(_text) : null;
		}
		catch ( Exception _x )
		{
			return null;
		}
	}
}
