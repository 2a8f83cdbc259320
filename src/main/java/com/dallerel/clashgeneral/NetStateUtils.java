/*
 * Turns the active network from ConnectivityManager into the small number that getAPNType
 * documents.
 */
package com.dallerel.clashgeneral;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetStateUtils {

    /**
     * 0 with no active network, 1 on Wi-Fi, 2 on any other (mobile) network.
     */
    public static int getAPNType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // A network that exists but is not connected yet counts as none, so it gives 0.
        if (networkInfo == null || !networkInfo.isConnected())
            return 0;
        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
            return 1;
        return 2;
    }
}
