/*
 * Sends one POST per call over HttpURLConnection, writes the body as UTF-8 and returns the status
 * code and body text in a Response. The connection is disconnected in finally, whether the call
 * returns or throws.
 */
package com.ralnevan.sdk.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP calls to the Ralnevan cloud.
 */
public class HttpHelper {

	/**
	 * Milliseconds, used for both connecting and reading, so a stalled server fails the call with
	 * an IOException after about 15 seconds in either phase.
	 */
	private static final int TIMEOUT = 15000;

	/**
	 * POSTs the body with the content type "application/<type>" (e.g. "json") and returns the
	 * status code with the response body (the error body for codes of 400 and up).
	 */
	public static Response post(String url, String body, String type) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setRequestMethod("POST");
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			// Without this, getOutputStream throws ProtocolException instead of giving a stream
			// for the body.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/" + type + "; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			try {
				out.write(body.getBytes("UTF-8"));
			}
			finally {
				out.close();
			}
			// Reading the code finishes the request; a failure to connect or a timeout comes out
			// here as an IOException.
			int code = connection.getResponseCode();
			// getInputStream throws for codes of 400 and up, so those bodies come from the error
			// stream, which can be null when the server sent none; the Response then holds a null
			// body.
			InputStream in = (code < 400) ? connection.getInputStream() : connection.getErrorStream();
			return new Response(code, (in == null) ? null : read(in));
		}
		finally {
			connection.disconnect();
		}
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Copies 4096 bytes at a time until read returns -1, so the whole body is held in
			// memory.
			for (int n; (n = in.read(buffer)) != -1; ) {
				bytes.write(buffer, 0, n);
			}
			// Always decoded as UTF-8, whatever charset the response declares.
			return bytes.toString("UTF-8");
		}
		finally {
			in.close();
		}
	}

	public static class Response {

		private final int httpResponseCode;
		private final String responseMessage;

		Response(int httpResponseCode, String responseMessage) {
			this.httpResponseCode = httpResponseCode;
			this.responseMessage = responseMessage;
		}

		public int getHttpResponseCode() {
			return httpResponseCode;
		}

		/**
		 * The response body.
		 */
		public String getResponseMessage() {
			return responseMessage;
		}
	}

	private HttpHelper() {
	}
}
