/*
 * Reports whether the device has a connected active network, asking the system connectivity
 * service afresh on each call through the context given at construction.
 */
package com.velbeto.dp.bbm.humor.AppConnectivityManager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityManagers {

    private Context context;

    public ConnectivityManagers(Context context) {
        this.context = context;
    }

    public boolean GetNetworkInformation() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives a null here, which yields false instead of throwing.
        return networkInfo != null && networkInfo.isConnected();
    }
}
