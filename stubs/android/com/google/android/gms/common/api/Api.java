// Stand-in for a Play services API key, naming the API a GoogleApiClient is built with.
package com.google.android.gms.common.api;

public final class Api<O> {
}
