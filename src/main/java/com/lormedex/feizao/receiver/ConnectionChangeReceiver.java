/*
 * On each connectivity broadcast it reads the active network from ConnectivityManager and calls
 * exactly one listener method: none, Wi-Fi or mobile. Without a listener the broadcast is ignored.
 */
package com.lormedex.feizao.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Hears network changes (ConnectivityManager.CONNECTIVITY_ACTION) and tells its listener whether
 * the device is now on Wi-Fi, on a mobile network or on none.
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

    public interface NetworkStateListener {
        void onWifiConnected();

        void onNoConnected();

        void onGprsConnected();
    }

    private NetworkStateListener listener;

    public void setNetworkStateListener(NetworkStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Returns before querying the system service when no one would be told.
        if (listener == null) {
            return;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A missing active network and one not yet connected both count as no connection.
        if (info == null || !info.isConnected()) {
            listener.onNoConnected();
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            listener.onWifiConnected();
        } else {
            listener.onGprsConnected();
        }
    }
}
