package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Api: the token of a service a GoogleApiClient is built for.
 */
public final class Api {
}
