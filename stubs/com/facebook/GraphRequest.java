/*
 * Requests go to FacebookSdk.getGraphUrl plus the path rather than to the SDK's own Graph host,
 * and a single Bitmap parameter switches the whole POST to multipart.
 */
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's GraphRequest: one HTTP request to the Graph server named by
 * FacebookSdk (GET with the parameters in the query, POST as a form, or as multipart when a
 * parameter is a Bitmap, sent as JPEG), with the token as access_token.
 */
public class GraphRequest
{
	public interface Callback
	{
		public void onCompleted( GraphResponse _response );
	}

	public interface GraphJSONObjectCallback
	{
		public void onCompleted( JSONObject _object, GraphResponse _response );
	}

	private final AccessToken token;
	private final String path;
	private final Callback callback;
	private Bundle parameters;
	private HttpMethod method;

	public GraphRequest( final AccessToken _token, final String _path, final Bundle _parameters, final HttpMethod _method, final Callback _callback )
	{
		token = _token;
		path = _path;
		parameters = _parameters != null ? _parameters : new Bundle();
		method = _method != null ? _method : HttpMethod.GET;
		callback = _callback;
	}

	public static GraphRequest newGraphPathRequest( final AccessToken _token, final String _path, final Callback _callback )
	{
		return new GraphRequest(_token, _path, null, HttpMethod.GET, _callback);
	}

	public static GraphRequest newMeRequest( final AccessToken _token, final GraphJSONObjectCallback _callback )
	{
		return new GraphRequest(_token, "me", null, HttpMethod.GET, _callback == null ? null : new Callback()
		{
			@Override
			public void onCompleted( final GraphResponse _response )
			{
				_callback.onCompleted(_response.getJSONObject(), _response);
			}
		});
	}

	public void setHttpMethod( final HttpMethod _method )
	{
		method = _method;
	}

	public void setParameters( final Bundle _parameters )
	{
		parameters = _parameters;
	}

	public GraphResponse executeAndWait()
	{
		HttpURLConnection _connection = null;
		try
		{
			final Bundle _fields = new Bundle(parameters);
			if ( token != null ) _fields.putString("access_token", token.getToken());
			final String _boundary = UUID.randomUUID().toString();
			boolean _multipart = false;
			final StringBuilder _query = new StringBuilder();
			for ( String _key : _fields.keySet() )
			{
				final Object _value = _fields.get(_key);
				if ( _value instanceof Bitmap ) _multipart = true;
				else if ( _value != null ) _query.append(_query.length() > 0 ? "&" : "").append(URLEncoder.encode(_key, "UTF-8")).append('=').append(URLEncoder.encode(String.valueOf(_value), "UTF-8"));
			}

			final String _url = FacebookSdk.getGraphUrl() + "/" + path;
			_connection = (HttpURLConnection) new URL(method == HttpMethod.GET && _query.length() > 0 ? _url + "?" + _query : _url).openConnection();
			_connection.setRequestMethod(method.name());
			if ( method == HttpMethod.POST )
			{
				_connection.setDoOutput(true);
				_connection.setRequestProperty("Content-Type", _multipart ? "multipart/form-data; boundary=" + _boundary : "application/x-www-form-urlencoded");
				final OutputStream _out = _connection.getOutputStream();
				if ( _multipart ) writeMultipart(_out, _fields, _boundary);
				else _out.write(_query.toString().getBytes("UTF-8"));
				_out.close();
			}

			final int _status = _connection.getResponseCode();
			final String _raw = read(_status < 400 ? _connection.getInputStream() : _connection.getErrorStream());
			return new GraphResponse(_connection, _raw, _status < 400 ? null : "HTTP " + _status);
		}
		catch ( IOException _x )
		{
			return new GraphResponse(_connection, null, _x.toString());
		}
	}

	/**
	 * Runs the request on a background thread and hands the response to the callback on the main
	 * thread.
	 */
	public void executeAsync()
	{
		// Starts a plain Thread for each call and returns nothing, unlike the SDK's executeAsync,
		// which returns a GraphRequestAsyncTask.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				final GraphResponse _response = executeAndWait();
				if ( callback != null ) new Handler(Looper.getMainLooper()).post(new Runnable()
				{
					@Override
					public void run()
					{
						callback.onCompleted(_response);
					}
				});
			}
		}).start();
	}

	private static void writeMultipart( final OutputStream _out, final Bundle _fields, final String _boundary ) throws IOException
	{
		for ( String _key : _fields.keySet() )
		{
			final Object _value = _fields.get(_key);
			if ( _value == null ) continue;
			_out.write(("--" + _boundary + "\r\nContent-Disposition: form-data; name=\"" + _key + "\"").getBytes("UTF-8"));
			if ( _value instanceof Bitmap )
			{
				_out.write(("; filename=\"" + _key + ".jpg\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
				((Bitmap) _value).compress(Bitmap.CompressFormat.JPEG, 90, _out);
			}
			else
			{
				_out.write(("\r\n\r\n" + _value).getBytes("UTF-8"));
			}
			_out.write("\r\n".getBytes("UTF-8"));
		}
		_out.write(("--" + _boundary + "--\r\n").getBytes("UTF-8"));
	}

	private static String read( final InputStream _in ) throws IOException
	{
		if ( _in == null ) return "";
		final ByteArrayOutputStream _bytes = new ByteArrayOutputStream();
		final byte[] _buffer = new byte[4096];
		for ( int _n = _in.read(_buffer); _n > 0; _n = _in.read(_buffer) ) _bytes.write(_buffer, 0, _n);
		_in.close();
		return _bytes.toString("UTF-8");
	}
}
