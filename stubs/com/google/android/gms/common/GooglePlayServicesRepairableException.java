// Stand-in for play-services' GooglePlayServicesRepairableException.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
    /**
     * Takes only a message in this stub; the real exception also carries a connection status code
     * and a repair intent.
     */
    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}
