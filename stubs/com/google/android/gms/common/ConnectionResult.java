// Stand-in for play-services' ConnectionResult (only passed to a connection-failure listener).
package com.google.android.gms.common;

public class ConnectionResult {
}
