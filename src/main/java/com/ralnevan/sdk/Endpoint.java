/*
 * Gives every caller the same Endpoint, whose only job is to report the base URL of the cloud's
 * 2.0+ REST API.
 */
package com.ralnevan.sdk;

/**
 * Where the Ralnevan cloud is. The base URL of its 2.0+ REST API is a setting: the system
 * property "ralnevan.url", by default a server on this machine.
 */
public class Endpoint {

	public static final String URL_PROPERTY = "ralnevan.url";
	public static final String DEFAULT_URL = "http://localhost/ralnevan/2.0";

	private static final Endpoint instance = new Endpoint();

	public static Endpoint getInstance() {
		return instance;
	}

	public String getTwoPlusURL() {
		// Read on every call and not cached, so setting the property later changes the URL for all
		// following requests.
		return System.getProperty(URL_PROPERTY, DEFAULT_URL);
	}

	private Endpoint() {
	}
}
