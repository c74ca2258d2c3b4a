/*
 * Relays every broadcast it receives to a single listener without looking at the intent's action
 * or extras, so the broadcasts that arrive depend on the filter it is registered with.
 */
package com.fenranix.auth.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Passes the Play billing service's PURCHASES_UPDATED broadcast on to its listener. */
public class IabBroadcastReceiver extends BroadcastReceiver {
    public interface IabBroadcastListener {
        void receivedBroadcast();
    }

    private final IabBroadcastListener listener;

    public IabBroadcastReceiver(IabBroadcastListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With a null listener, the receiver ignores the broadcast.
        if (listener != null) {
            listener.receivedBroadcast();
        }
    }
}
